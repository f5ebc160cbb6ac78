package auth

/**
 * A public client exchanges the code itself (PKCE); a confidential one gets the code back.
 */
internal enum class ClientType {
    PUBLIC,
    CONFIDENTIAL
}
