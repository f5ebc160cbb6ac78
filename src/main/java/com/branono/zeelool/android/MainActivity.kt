package com.branono.zeelool.android

import android.content.Intent
import android.os.Bundle
import com.adyen.checkout.redirect.RedirectUtil
import com.branono.plugin.AdyenPayPlugin
import com.branono.zeelool.FirebaseTraceRecorder
import com.branono.zeelool.InstadeskActivity
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import org.json.JSONObject

class MainActivity : FlutterFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Flutter_Home_init stops this trace once the home page is up.
        FirebaseTraceRecorder.instance.startColdStartTrace()
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Super is not called, so plugins get registered here explicitly.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        AdyenPayPlugin.setup(this, flutterEngine.dartExecutor.binaryMessenger)
    }

    /** Opens the support chat page on the URL that Flutter passes as "insta_url". */
    fun openInstadeskChat(params: JSONObject) {
        val intent = Intent(this, InstadeskActivity::class.java)
        intent.putExtra("insta_url", params.optString("insta_url"))
        startActivity(intent)
    }

    /** The Google Pay sheet answers under AdyenPayPlugin.REQUEST_CODE. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AdyenPayPlugin.REQUEST_CODE) {
            AdyenPayPlugin.googlePayComponent?.handleActivityResult(resultCode, data)
        }
    }

    /** A redirect (or 3DS) payment comes back here through the return URL. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.data?.toString()?.startsWith(RedirectUtil.REDIRECT_RESULT_SCHEME) == true) {
            AdyenPayPlugin.redirectComponent?.handleIntent(intent)
        }
    }
}
