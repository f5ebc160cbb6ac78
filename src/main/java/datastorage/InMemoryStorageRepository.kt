package datastorage

import app.utils.failure

/**
 * A [StorageRepository] that keeps its values for the life of the process only.
 */
internal class InMemoryStorageRepository : StorageRepository {

    private val values = HashMap<String, String>()

    override suspend fun fetchData(key: String?): Result<Any?> {
        if (key == null) return failure("Missing key")
        return synchronized(values) { Result.success(values[key]) }
    }

    override suspend fun storeData(key: String?, value: String?): Result<Any?> {
        if (key == null) return failure("Missing key")
        synchronized(values) {
            if (value == null) values.remove(key) else values[key] = value
        }
        return Result.success(value)
    }
}
