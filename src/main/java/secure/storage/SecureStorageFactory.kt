package secure.storage

import app.datastore.DataStoreImpl
import app.keystore.AesGcmCipher
import app.keystore.AesKeyProvider
import app.keystore.EncryptionManager
import app.keystore.KeystoreEncryptionManager
import browser.messages.DependencyContainer

/**
 * Factory to create secure data repository instances.
 */
internal object SecureStorageFactory {

    /**
     * Creates a secure data repository with all required dependencies.
     *
     * @param dependencyContainer Dependency container
     * @param keyAlias Alias of the encryption key
     * @param legacyPreferencesName Legacy preferences name
     * @param dataStoreName Name of the data store
     * @return Configured EncryptedDataRepository implementing StorageRepository
     */
    fun create(
        dependencyContainer: DependencyContainer,
        keyAlias: String = "KlarnaMobileSdkSecureKeyAlias",
        legacyPreferencesName: String = "KlarnaMobileSdkLegacySecureKeyStorage",
        dataStoreName: String = "KlarnaMobileSdkSecureDataStore"
    ): EncryptedDataRepository {
        // Pick the encryption manager implementation
        val encryptionManager = createEncryptionManager(
            dependencyContainer = dependencyContainer,
            legacyPreferencesName = legacyPreferencesName,
            keyAlias = keyAlias
        )

        // Create data storage
        val dataStore = app.datastore.DataStoreImpl(
            dependencyContainer = dependencyContainer,
            fileName = dataStoreName
        )

        // Return data repository with all dependencies injected
        return EncryptedDataRepository(
            encryptionManager = encryptionManager,
            dataStoreRepository = dataStore
        )
    }

    /**
     * legacyPreferencesName and dependencyContainer are used only on the fallback path; the AES
     * branch builds its manager from keyAlias alone.
     */
    fun createEncryptionManager(
        dependencyContainer: DependencyContainer,
        legacyPreferencesName: String,
        keyAlias: String
    ): EncryptionManager {
        // This is decided at runtime on every call: AesKeyProvider is used only where AesGcmCipher
        // reports support.
        return if (AesGcmCipher.isSupported()) {
            // Supported: use AesKeyProvider
            AesKeyProvider(keyAlias)
        } else {
            // Otherwise: use KeystoreEncryptionManager
            createKeyStoreManager(
                dependencyContainer = dependencyContainer,
                legacyPreferencesName = legacyPreferencesName,
                keyAlias = keyAlias
            )
        }
    }

    /**
     * Returns the concrete KeystoreEncryptionManager type rather than the interface and builds a
     * new instance on every call.
     */
    fun createKeyStoreManager(
        dependencyContainer: DependencyContainer,
        legacyPreferencesName: String,
        keyAlias: String
    ): KeystoreEncryptionManager =
        KeystoreEncryptionManager(
            dependencyContainer = dependencyContainer,
            legacyPreferencesName = legacyPreferencesName,
            keyAlias = keyAlias
        )
}
