package persistence

import datastorage.StorageRepository
import java.util.Date

/**
 * A [StorageRepository] that keeps its values on the device, each until its [PersistenceMetadata]
 * expiry.
 */
internal interface PersistentStorageRepository : StorageRepository {
    suspend fun storeData(key: String?, value: String?, metadata: PersistenceMetadata): Result<Any?>
}

/**
 * How long a stored value is kept: until [expiry], or for good if it is null.
 */
data class PersistenceMetadata(val expiry: Date? = null) {
    fun date(): Date? = expiry
}
