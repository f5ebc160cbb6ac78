package app.keystore

/**
 * Encrypts the values secure storage keeps.
 */
internal interface EncryptionManager {
    suspend fun encrypt(input: String): Result<String>

    suspend fun decrypt(input: String): Result<String>
}
