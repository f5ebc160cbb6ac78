// Stand-in for the Flutter engine (not served by any registry here): only the members the app calls.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    Activity getActivity();

    /** The activity's androidx Lifecycle, hidden behind Object as in Flutter; read it through FlutterLifecycleAdapter. */
    Object getLifecycle();

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
