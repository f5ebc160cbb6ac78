/*
 * Runs runtime permission requests, each tied to a request code. requestPermissions takes the next
 * code from a shared counter, stores the callback under it, and hands off to dispatchRequest. That
 * method reports all granted, prompts through PermissionPrompter for a FragmentActivity, or
 * reports all denied for any other activity. Each branch reports through deliverResult, which
 * removes the stored callback and splits the permissions into granted and denied lists.
 * hasPermissions checks what the manifest declares, not what the user has granted.
 */
package app.platform

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import logging.error
import logging.warning
import permissions.PermissionPrompter

/*
 * Requests runtime permissions and reports the outcome to a callback registered under a request code.
 * Permissions that are already granted are not asked for again.
 */
object PermissionRequester {

    /**
     * The first code handed out is 1001, because nextRequestCode increments the counter before
     * returning it.
     */
    @JvmField
    var requestCodeCounter = 1000

    /**
     * Holds callbacks that are waiting for a result, keyed by request code; deliverResult removes
     * each entry before invoking it, so a callback runs at most once.
     */
    @JvmField
    val requestCallbacks =
        SparseArray<((allGranted: Boolean, requestCode: Int, granted: List<String>, denied: List<String>) -> Unit)?>()

    fun deliverResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: Array<Int>?,
    ) {
        // Returns without reporting anything when no callback is stored for the code, which
        // includes a code whose result was already delivered.
        val callback = requestCallbacks[requestCode] ?: return
        requestCallbacks.remove(requestCode)

        val (granted, denied) = partitionPermissions(permissions, grantResults)
        // allGranted depends only on grantResults. A null array gives false and an empty array
        // gives true, even when partitionPermissions returns two empty lists because the sizes
        // differ.
        val allGranted = grantResults?.all { it == PackageManager.PERMISSION_GRANTED } ?: false
        callback(allGranted, requestCode, granted, denied)
    }

    fun partitionPermissions(
        permissions: Array<String>?,
        results: Array<Int>?,
    ): Pair<List<String>, List<String>> {
        // Null or mismatched inputs give two empty lists instead of a partial pairing; for
        // example, two permissions with one result yield ([], []).
        if (permissions == null || results == null || permissions.size != results.size) {
            return emptyList<String>() to emptyList()
        }
        // Input order is kept: ["a", "b"] with [GRANTED, DENIED] gives (["a"], ["b"]).
        val (granted, denied) = permissions.zip(results)
            .partition { (_, r) -> r == PackageManager.PERMISSION_GRANTED }
        return granted.map { it.first } to denied.map { it.first }
    }

    fun nextRequestCode(): Int = ++requestCodeCounter

    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        callback: ((allGranted: Boolean, requestCode: Int, granted: List<String>, denied: List<String>) -> Unit)?,
    ) {
        // The callback must be stored before dispatching, because the auto-grant and
        // non-FragmentActivity branches deliver at once and would otherwise find no callback.
        val requestCode = nextRequestCode()
        requestCallbacks.put(requestCode, callback)
        dispatchRequest(activity, permissions, requestCode)
    }

    fun dispatchRequest(activity: Activity, permissions: Array<String>, requestCode: Int) {
        when {
            isAutoGranted() -> {
                deliverGranted(permissions, requestCode)
            }

            else -> when (activity) {
                is FragmentActivity -> requestWithRationale(activity, permissions, requestCode)
                else -> {
                    warning("activity is not a FragmentActivity")
                    deliverDenied(requestCode, permissions)
                }
            }
        }
    }

    /**
     * This returns false, so dispatchRequest always goes on to the activity-type check.
     */
    fun isAutoGranted(): Boolean = false

    fun deliverDenied(requestCode: Int, permissions: Array<String>) {
        val denied = Array(permissions.size) { PackageManager.PERMISSION_DENIED }
        deliverResult(requestCode, permissions, denied)
    }

    fun deliverGranted(permissions: Array<String>, requestCode: Int) {
        val granted = Array(permissions.size) { PackageManager.PERMISSION_GRANTED }
        deliverResult(requestCode, permissions, granted)
    }

    fun requestWithRationale(
        fragmentActivity: FragmentActivity,
        permissions: Array<String>,
        requestCode: Int,
    ) {
        // When every requested permission is already granted, success is reported without showing
        // a prompt.
        val deniedAsked = getDeniedPermissions(fragmentActivity, permissions)
        if (deniedAsked.isEmpty()) {
            deliverGranted(permissions, requestCode)
            return
        }

        PermissionPrompter().request(
            fragmentActivity,
            requestCode,
            permissions,
        ) { _: Boolean, resultRequestCode: Int, granted: Collection<String>, _: Collection<String> ->
            val results = IntArray(permissions.size) { i ->
                if (granted.contains(permissions[i])) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            // Results are rebuilt in the original permission order from the granted collection
            // alone, so any permission not listed there counts as denied. The prompter's own
            // allGranted and denied arguments are ignored.
            this@PermissionRequester.deliverResult(resultRequestCode, permissions, results.toTypedArray())
        }
    }

    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        val manifestPermissions = getManifestPermissions(context)
        // Returns true only if every name is declared in the manifest, and false when the lookup
        // failed. It says nothing about runtime grants, and it returns true when no names are
        // passed.
        return permissions.all { perm -> manifestPermissions?.contains(perm) == true }
    }

    fun getManifestPermissions(context: Context): Array<out String>? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_PERMISSIONS
            )
            packageInfo.requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            error("Failed to get manifest permissions: ${e.message}")
            null
        }
    }

    fun getDeniedPermissions(context: Context, requiredPermissions: Array<out String>): Array<String> {
        val missing = mutableListOf<String>()
        for (permission in requiredPermissions) {
            // Each permission is checked against its current grant state, and the returned array
            // keeps the input order.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission)
            }
        }
        return missing.toTypedArray()
    }
}
