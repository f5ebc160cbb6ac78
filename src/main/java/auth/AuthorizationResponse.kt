package auth

internal sealed class AuthorizationResponse {
    class Code(val code: String) : AuthorizationResponse()

    class TokenResponse(val tokens: AuthorizationToken) : AuthorizationResponse()
}
