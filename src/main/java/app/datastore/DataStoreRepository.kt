package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import browser.messages.DependencyContainer
import kotlinx.coroutines.flow.first

/**
 * Text values kept in a file on the device.
 */
internal interface DataStoreRepository {
    suspend fun read(key: String): Result<String?>

    suspend fun write(key: String, value: String): Result<Unit>

    suspend fun delete(key: String): Result<Unit>
}

/**
 * A [DataStoreRepository] over a Preferences DataStore in the file [fileName].
 */
internal class DataStoreImpl(dependencyContainer: DependencyContainer, fileName: String) : DataStoreRepository {

    private val dataStore: DataStore<Preferences> = synchronized(stores) {
        stores.getOrPut(fileName) {
            DataStoreFactory.createDataStore(dependencyContainer.context.applicationContext, fileName)
        }
    }

    override suspend fun read(key: String): Result<String?> =
        runCatching { dataStore.data.first()[stringPreferencesKey(key)] }

    override suspend fun write(key: String, value: String): Result<Unit> =
        runCatching { dataStore.edit { it[stringPreferencesKey(key)] = value }; Unit }

    override suspend fun delete(key: String): Result<Unit> =
        runCatching { dataStore.edit { it.remove(stringPreferencesKey(key)) }; Unit }

    private companion object {
        /** DataStore allows one instance per file in a process. */
        val stores = HashMap<String, DataStore<Preferences>>()
    }
}
