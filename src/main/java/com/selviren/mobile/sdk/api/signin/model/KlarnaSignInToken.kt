package com.selviren.mobile.sdk.api.signin.model

/**
 * The tokens a completed sign-in hands to the merchant.
 */
data class KlarnaSignInToken(
    val accessToken: String?,
    val refreshToken: String?,
    val idToken: String?,
    val expiresIn: String?,
    val scope: String?,
    val tokenType: String?
)
