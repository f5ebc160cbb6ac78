package com.branono.ar.helper

import android.app.Activity
import android.view.WindowManager
import com.google.ar.core.TrackingState

/** Keeps the screen on while the camera is tracking, and lets it turn off otherwise. */
class TrackingStateHelper(private val activity: Activity) {
    private var previousTrackingState: TrackingState? = null

    fun updateKeepScreenOnFlag(trackingState: TrackingState) {
        if (trackingState == previousTrackingState) return
        previousTrackingState = trackingState
        activity.runOnUiThread {
            if (trackingState == TrackingState.TRACKING) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }
}
