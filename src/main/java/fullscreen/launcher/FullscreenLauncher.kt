/*
 * Picks how to open a URI in fullscreen and reports the choice through a LaunchAction callback.
 * Service mode reconnects a CustomTabs service manager shared by every launcher and yields a
 * CustomTabsLaunchAction on success. On failure it disconnects, switches this launcher to
 * direct-intent mode and yields a UriLaunchAction.
 */
package fullscreen.launcher

import android.content.Context
import android.net.Uri
import app.launch.CustomTabsLaunchAction
import app.launch.LaunchAction
import app.launch.UriLaunchAction
import fullscreen.mode.LaunchMode
import fullscreen.customtabs.CustomTabsServiceManager

internal class FullscreenLauncher {
    /**
     * Flips to DIRECT_INTENT after one failed connect, so later launches skip the service until
     * this property is set back.
     */
    var launchMode: LaunchMode = LaunchMode.SERVICE_CONNECTION

    fun launch(
        context: Context,
        uri: Uri,
        completion: (LaunchAction) -> Unit
    ) {
        when (launchMode) {
            LaunchMode.SERVICE_CONNECTION -> {
                // Try to connect CustomTabs service
                launchViaService(context, uri, completion)
            }
            LaunchMode.DIRECT_INTENT -> {
                launchDirect(uri, completion)
            }
            else -> {}
        }
    }

    fun launchDirect(
        uri: Uri,
        completion: (LaunchAction) -> Unit
    ) {
        completion(UriLaunchAction(uri))
    }

    fun release() {
        // Drops the connection shared by all launchers, not just this one.
        instance.disconnect()
    }

    fun launchViaService(
        context: Context,
        uri: Uri,
        completion: (LaunchAction) -> Unit
    ) {
        // Drop service manager
        instance.disconnect()

        // Connect to CustomTabs service
        instance.connect(context, uri) { connected ->
            val launcher = instance.launcher
            // Both a connection and a non-null launcher are needed; otherwise the direct fallback
            // runs.
            if (connected && launcher != null) {
                completion(CustomTabsLaunchAction(instance, launcher))
            } else {
                // Disconnect
                instance.disconnect()

                // Fallback to direct launch
                launchMode = LaunchMode.DIRECT_INTENT
                launchDirect(uri, completion)
            }
        }
    }

    companion object {
        val instance by lazy {
            CustomTabsServiceManager()
        }
    }
}
