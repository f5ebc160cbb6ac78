package app.keystore

import android.content.Context
import android.util.Base64
import browser.messages.DependencyContainer
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Encryption for devices without an AndroidKeyStore: an AES key kept in the app's private
 * preferences [legacyPreferencesName] under [keyAlias].
 */
internal class KeystoreEncryptionManager(
    dependencyContainer: DependencyContainer,
    private val legacyPreferencesName: String,
    private val keyAlias: String,
) : EncryptionManager {

    private val context: Context = dependencyContainer.context.applicationContext

    override suspend fun encrypt(input: String): Result<String> = runCatching { AesGcmCipher.encrypt(input, key()) }

    override suspend fun decrypt(input: String): Result<String> = runCatching { AesGcmCipher.decrypt(input, key()) }

    @Synchronized
    private fun key(): SecretKey {
        val preferences = context.getSharedPreferences(legacyPreferencesName, Context.MODE_PRIVATE)
        preferences.getString(keyAlias, null)?.let {
            return SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES")
        }
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        preferences.edit().putString(keyAlias, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
        return key
    }
}
