package web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.platform.CustomTabsUtil
import com.selviren.mobile.sdk.activity.KlarnaRedirectLauncherActivity
import com.selviren.mobile.sdk.activity.KlarnaRedirectLauncherActivity.DestinationType

/**
 * Opens URLs in a custom tab. With an [AuthorizationCallback] the tab is opened through
 * [KlarnaRedirectLauncherActivity], and the callback gets its result (the redirect back to the
 * app, a cancel or an error); one such browser is open at a time.
 */
internal object CustomTabsFeature {

    private var inProgress = false

    fun isInProgress(): Boolean = inProgress

    fun openCustomTab(
        activity: Activity,
        url: String,
        ephemeral: Boolean = false,
        authorizationCallback: AuthorizationCallback? = null
    ): Boolean {
        if (authorizationCallback == null) {
            return try {
                val uri = Uri.parse(url)
                CustomTabsUtil.buildCustomTabIntent(uri).launchUrl(activity, uri)
                true
            } catch (e: Exception) {
                false
            }
        }
        val registry = (activity as? ComponentActivity)?.activityResultRegistry ?: run {
            authorizationCallback.onActivityStartFailed("The activity can't start a browser for a result.")
            return false
        }
        val intent = Intent(activity, KlarnaRedirectLauncherActivity::class.java)
            .putExtra(KlarnaRedirectLauncherActivity.EXTRA_URL, url)
            .putExtra(
                KlarnaRedirectLauncherActivity.EXTRA_DESTINATION_TYPE,
                (if (ephemeral) DestinationType.CUSTOM_TAB_PRIVATE else DestinationType.CUSTOM_TAB).name
            )
        return try {
            var unregister: () -> Unit = {}
            val launcher = registry.register(RESULT_KEY, ActivityResultContracts.StartActivityForResult()) { result ->
                inProgress = false
                unregister()
                authorizationCallback.onActivityResult(result.resultCode, result.data)
            }
            unregister = launcher::unregister
            launcher.launch(intent)
            inProgress = true
            authorizationCallback.onActivityStarted()
            true
        } catch (e: Exception) {
            inProgress = false
            authorizationCallback.onActivityStartFailed(e.message)
            false
        }
    }

    private const val RESULT_KEY = "msdk_redirect_launcher"
}
