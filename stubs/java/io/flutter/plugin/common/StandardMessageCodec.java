// Stand-in for the Flutter engine (not served by any registry here): only the members the app calls.
package io.flutter.plugin.common;

/** Here messages cross as Java objects (null, Boolean, Number, String, List, Map) without bytes. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
