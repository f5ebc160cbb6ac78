package com.telriren;

/** Reflective invoker that ReflectionLookup registers for the Wi-Fi info reader. */
public final class WifiInfoKey extends ReflectiveInvoker {

    public WifiInfoKey(String className) throws ClassLoadException {
        super(className);
    }

    @Override
    public final boolean isValid(String methodName) {
        // Every method name is accepted.
        return true;
    }

    @Override
    public final String getName() {
        return name;
    }

    /** Hands the hidden string back unchanged. */
    public static String decode(String s, int k) {
        return s;
    }
}
