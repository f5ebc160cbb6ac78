package secure.storage

import app.datastore.DataStoreRepository
import app.keystore.EncryptionManager
import app.utils.isPast
import entry.EntryMetadata
import entry.StoredEntry
import app.utils.JsonHolder
import app.utils.failure
import persistence.PersistenceMetadata
import persistence.PersistentStorageRepository

/**
 * Encrypted data repository that combines encryption with storage operations
 * Implements [StorageRepository] interface for general data store usage
 */
internal class EncryptedDataRepository(
    private val encryptionManager: EncryptionManager,
    private val dataStoreRepository: DataStoreRepository
) : PersistentStorageRepository {
    /**
     * Read a value from data store and decrypt it
     */
    suspend fun readValue(key: String): Result<String?> {
        // Expiry checks and decryption errors are handled in loadEntry, so callers only ever see
        // the stored string or null.
        return loadEntry(key).map { it?.value }
    }
    /**
     * Save a value with optional metadata for automatic expiration.
     * Encrypts and stores the value using EncryptionManager and DataStore.
     * If the value is null or blank, it will be deleted from storage.
     */
    suspend fun writeValue(key: String, value: String?, metadata: PersistenceMetadata): Result<Unit> {
        // Blank counts as absent, so a whitespace-only value removes the key instead of being
        // stored.
        return if (value.isNullOrBlank()) {
            // Deleting entry
            dataStoreRepository.delete(key)
            Result.success(Unit)
        } else {
            // Saving entry
            val entry = StoredEntry(
                value = value,
                metadata = EntryMetadata(
                    date = metadata.date()
                )
            )
            encryptAndStore(key, entry)
        }
    }
    /**
     * Save a value without metadata.
     * This is a convenience method that calls writeValue with default metadata.
     */
    suspend fun saveValue(key: String, value: String?): Result<Unit> {
        return writeValue(key, value, PersistenceMetadata())
    }
    suspend fun encryptAndStore(key: String, entry: StoredEntry): Result<Unit> {
        return try {
            val json = JsonHolder.json.encodeToString(
                StoredEntry.serializer(),
                entry
            )
            // Encryption failure is turned into an exception so the catch below reports it with
            // the key attached.
            val encryptedValue = encryptionManager.encrypt(json).getOrThrow()
            dataStoreRepository.write(key, encryptedValue)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to store data for key: $key", e))
        }
    }
    suspend fun loadEntry(key: String): Result<StoredEntry?> {
        return try {
            // A missing key is a normal miss: it returns success(null) without touching the
            // cipher. A failed read throws here and is wrapped with the key below.
            val encryptedValue = dataStoreRepository.read(key).getOrThrow() ?: return Result.success(null)
            val json = encryptionManager.decrypt(encryptedValue).getOrThrow()
            val entry = JsonHolder.json.decodeFromString(StoredEntry.serializer(), json)

            // Check expiration
            entry.metadata.date?.let { date ->
                if (date.isPast()) {
                    // Entry has expired, delete and return null
                    dataStoreRepository.delete(key)
                    // Expired entries are removed on first read, so an expired key reads as
                    // absent, the same as a key never written.
                    return Result.success(null)
                }
            }

            Result.success(entry)
        } catch (e: Exception) {
            Result.failure(Exception("Failed to load data for key: $key", e))
        }
    }

    override suspend fun fetchData(key: String?): Result<Any?> =
        if (key == null) failure("Missing key") else readValue(key)

    override suspend fun storeData(key: String?, value: String?): Result<Any?> =
        if (key == null) failure("Missing key") else saveValue(key, value)

    override suspend fun storeData(key: String?, value: String?, metadata: PersistenceMetadata): Result<Any?> =
        if (key == null) failure("Missing key") else writeValue(key, value, metadata)
}
