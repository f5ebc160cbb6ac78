/*
 * Builds a DataStorage backed either by secure storage or by an in-memory repository. It takes the
 * lifecycle scope of the container's context, or no scope when that context is null.
 */
package datastorage

import app.platform.lifecycleScope
import browser.messages.DependencyContainer
import secure.storage.SecureStorageFactory

internal object DataStorageFactory {
    fun createDataStorage(useSecureStorage: Boolean, dependencyContainer: DependencyContainer): DataStorage {
        val storage = if (useSecureStorage) {
            SecureStorageFactory.create(dependencyContainer)
        } else {
            InMemoryStorageRepository()
        }
        val context = dependencyContainer.context
        return DataStorage(storage, context?.lifecycleScope, dependencyContainer.analyticsLoggerDelegate)
    }
}
