// Stand-in for the Flutter engine (not served by any registry here): only the members the app calls.
package io.flutter.plugin.common;

/** Encodes the messages of a channel or the creation parameters of a platform view. */
public interface MessageCodec<T> {
}
