package com.branono.ar.helper

import android.app.Activity
import android.widget.Toast

/** Shows a message to the user on the UI thread. */
class SnackbarHelper {
    fun showError(activity: Activity, errorMessage: String) {
        activity.runOnUiThread { Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show() }
    }
}
