/*
 * Reacts to package broadcasts by re-running AR session setup on the newest AR view whenever the
 * AR core package changes.
 */
package com.branono.ar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

class ArBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
        // A null intent or null data yields the string "null", so this check simply fails.
        if (intent?.data.toString() == "package:com.google.ar.core") {
            // ar核心服务被安装或者被卸载后，检查平台是否支持ar
            Log.d("ArBroadcastReceiver", "监听到ar core package change")
            GoogleArPlugin.arFaceFactory?.checkArSupport()
        }
    }
}
