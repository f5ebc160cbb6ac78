package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep

/** Puts the consent web view, which may already hold the loaded page, into a new frame. */
@Keep
class WebViewContainer(private val webView: View) {
    fun createContainer(activity: Activity): View {
        (webView.parent as? ViewGroup)?.removeView(webView)
        return FrameLayout(activity).apply {
            addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
