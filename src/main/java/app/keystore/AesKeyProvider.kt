/*
 * Encrypts and decrypts strings with an AES key kept in the Android Keystore under the given
 * alias, passing the actual cipher work to AesGcmCipher on the IO dispatcher. Both operations
 * first get the key through getOrCreateKey, which loads or generates it once and then keeps it in
 * memory. Any exception becomes a failed Result wrapping SecurityException, so callers never see a
 * throw.
 */
package app.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import browser.messages.CoroutineDispatchers
import app.utils.maskSensitive
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class AesKeyProvider(private val keyAlias: String) : EncryptionManager {

    /**
     * Null until the first successful load; written only while holding the mutex, then returned on
     * later calls without taking the lock.
     */
    private var cachedKey: SecretKey? = null
    private val mutex = Mutex()
    override suspend fun encrypt(input: String): Result<String> =
        withContext(CoroutineDispatchers.io()) {
            try {
                val key = getOrCreateKey()
                Result.success(AesGcmCipher.encrypt(input, key))
            } catch (e: Exception) {
                // The input is masked out of the message before it is reported.
                val message = e.message?.maskSensitive(input) ?: "Unknown Error."
                Result.failure(SecurityException("Encryption failed: $message"))
            }
        }
    override suspend fun decrypt(input: String): Result<String> =
        withContext(CoroutineDispatchers.io()) {
            try {
                val key = getOrCreateKey()
                Result.success(AesGcmCipher.decrypt(input, key))
            } catch (e: Exception) {
                val message = e.message?.maskSensitive(input) ?: "Unknown Error."
                Result.failure(SecurityException("Decryption failed: $message"))
            }
        }

    // Checks the cached key again under the lock so only one caller loads or creates it.
    private suspend fun getOrCreateKey(): SecretKey {
        cachedKey?.let { return it }
        mutex.withLock {
            cachedKey?.let { return it }
            val key = withContext(CoroutineDispatchers.io()) {
                if (keyStore.containsAlias(keyAlias)) {
                    // The Android Keystore needs no password here; a missing entry or an entry
                    // that is not a secret key makes this cast throw, which encrypt or decrypt
                    // turns into a failure.
                    keyStore.getKey(keyAlias, null) as SecretKey
                } else {
                    createKey()
                }
            }
            cachedKey = key
            return key
        }
    }

    /**
     * Generating through the AndroidKeyStore provider also stores the key under keyAlias, so later
     * lookups find it; the key is usable only in GCM mode with no padding.
     */
    internal fun createKey(): SecretKey {
        val keyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val keySpec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGenerator.init(keySpec)
        return keyGenerator.generateKey()
    }

    private val keyStore: KeyStore by lazy {
        // The keystore must be loaded before any lookup; lazy creation defers this to the first
        // key request.
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    }
}
