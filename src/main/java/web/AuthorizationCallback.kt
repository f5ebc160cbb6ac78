package web

import android.content.Intent

/**
 * Told how a browser started for a result went: whether it opened, and the result it gave back.
 */
internal interface AuthorizationCallback {
    fun onActivityStarted()

    fun onActivityStartFailed(errorMessage: String?)

    fun onActivityResult(resultCode: Int, intent: Intent?)
}
