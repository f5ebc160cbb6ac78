/*
 * Answers two questions about an Activity's launch context: whether the app has several tasks, and
 * which activity, if any, started it for a result.
 */
package app.platform

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import app.utils.DeviceInfo
import logging.error

/**
 * Counts this app's tasks through ActivityManager.appTasks. Any thrown error is logged by its
 * message, if it has one, and the function returns false.
 */
internal fun Activity.hasMultipleTasks(): Boolean {
    return try {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks = activityManager.appTasks
        appTasks.size > 1
    } catch (error: Throwable) {
        error.message?.let { error(it) }
        false
    }
}

internal fun Activity.hasCallingActivity(): Boolean {
    return callingActivity != null
}

/**
 * Returns true when there is no calling activity or no package name. Otherwise the caller's
 * package must equal DeviceInfo.packageName.
 */
internal fun Activity.isCallerTrusted(): Boolean {
    return callingActivity?.packageName?.let { callingActivityPackage ->
        callingActivityPackage == DeviceInfo.packageName
    } ?: true
}
