package com.branono.zeelool.android

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Super is not called, so plugins get registered here explicitly.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }
}
