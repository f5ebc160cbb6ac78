package permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

/**
 * Asks the user for runtime permissions through the activity's result registry and reports, under
 * the caller's request code, which of them were granted and which denied.
 */
internal class PermissionPrompter {

    fun request(
        activity: FragmentActivity,
        requestCode: Int,
        permissions: Array<String>,
        callback: (allGranted: Boolean, requestCode: Int, granted: Collection<String>, denied: Collection<String>) -> Unit,
    ) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // Registered without a lifecycle owner, so it works on a started activity; it is
        // unregistered once the answer came.
        launcher = activity.activityResultRegistry.register(
            "permissions-$requestCode",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher?.unregister()
            val (granted, denied) = permissions.partition { results[it] == true }
            callback(denied.isEmpty(), requestCode, granted, denied)
        }
        launcher.launch(permissions)
    }
}
