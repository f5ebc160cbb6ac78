package io.flutter.plugins;

import com.branono.ar.GoogleArPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import net.norrorel.cmp_sdk.ConsentPlugin;

/**
 * Registers the app's Flutter plugins with the engine (the file Flutter's tool writes for the app).
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ConsentPlugin());
        flutterEngine.getPlugins().add(new GoogleArPlugin(flutterEngine));
    }
}
