package datastorage

/**
 * A key-value store of text the pages keep through putData and getData.
 */
internal interface StorageRepository {
    suspend fun fetchData(key: String?): Result<Any?>

    suspend fun storeData(key: String?, value: String?): Result<Any?>
}
