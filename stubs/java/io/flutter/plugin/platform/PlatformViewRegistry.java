// Stand-in for the Flutter engine (not served by any registry here): only the members the app calls.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false when a factory is already registered under viewTypeId. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
