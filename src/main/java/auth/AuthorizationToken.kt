/*
 * Value type that carries the fields of an authorization token response, each of which may be
 * null.
 */
package auth

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
public data class AuthorizationToken(val accessToken: String?, val refreshToken: String?, val idToken: String?, val expiresIn: Long?, val scope: String?, val tokenType: String?)
