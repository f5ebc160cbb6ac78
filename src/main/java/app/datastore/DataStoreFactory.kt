/*
 * Builds a Preferences DataStore backed by the app's preferences file for the given name; when
 * that file is corrupt, the handler logs the name and replaces the content.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import logging.debug

internal object DataStoreFactory {
    fun createDataStore(
        context: Context,
        name: String,
    ): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(
            corruptionHandler =
                ReplaceFileCorruptionHandler {
                    debug("DataStore corruption detected for $name. Empty preferences will be used.")
                    // Returning empty preferences drops every stored value for this name instead
                    // of failing reads.
                    emptyPreferences()
                },
        ) {
            context.preferencesDataStoreFile(name)
        }
}
