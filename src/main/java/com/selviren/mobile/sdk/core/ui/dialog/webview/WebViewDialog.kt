package com.selviren.mobile.sdk.core.ui.dialog.webview

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import lifecycle.DialogLifecycleCallback

/**
 * The dialog a web view is shown in over an activity. Its content is made by the lifecycle
 * callback when it is created, and its owner is told when it goes away.
 */
internal class WebViewDialog(activity: Activity, themeResId: Int, private val owner: DialogInterface) :
    Dialog(activity, themeResId) {

    private var lifecycleCallback: DialogLifecycleCallback? = null

    init {
        setOnDismissListener { owner.dismiss() }
    }

    /** Sets the callback that fills the dialog in when it is created. */
    fun setLifecycleCallback(callback: DialogLifecycleCallback) {
        lifecycleCallback = callback
    }

    /** True if this dialog is already showing over [activity]. */
    fun isShowingOver(activity: Activity, tag: String): Boolean = isShowing && ownerActivity == activity

    /** Shows this dialog over [activity]. */
    fun showOver(activity: Activity, tag: String) {
        setOwnerActivity(activity)
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleCallback?.onCreate(this, savedInstanceState)
    }
}
