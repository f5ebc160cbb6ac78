// Stand-in for the Flutter engine (not served by any registry here): only the members the app calls.
package io.flutter.plugin.common;

/** Carries method calls between the Dart side and the native side, by channel name. */
public interface BinaryMessenger {
    /** Sets (or with null clears) the native handler of a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the native side to the Dart side; the reply comes back through reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
