package config

import app.utils.WeakDelegate
import assets.BundledFile
import browser.messages.DependencyContainer
import java.io.File

/**
 * The scripts injected into the SDK's pages: the message bridge and the wrapper's init script.
 * Each is read from the copy the asset updater stored in the app's files, else from the copy
 * bundled in the app's assets; null if neither exists.
 */
internal open class ScriptConfiguration(dependencyContainer: DependencyContainer?) {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    fun messageBridgeInitScript(debug: Boolean): String? = read(BundledFile.MessageBridge)

    fun wrapperInitScript(debug: Boolean): String? = read(BundledFile.InitScript)

    private fun read(file: BundledFile): String? {
        val context = dependencyContainer?.context ?: return null
        val stored = File(context.filesDir, file.path)
        if (stored.isFile) return stored.readText()
        return try {
            context.assets.open(file.path).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }
}
