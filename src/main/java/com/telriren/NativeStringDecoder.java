package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

public class NativeStringDecoder {
    /**
     * Never returns null. A null or empty native result becomes "", and any other result is cast
     * to String.
     */
    public static String decode(String obfuscatedName) {
        Object clazz = HelperJNI.callNative(52, new Object[]{obfuscatedName});
        if (clazz == null) {
            return "";
        }

        String trimmedClazz = (String) clazz;
        if (TextUtils.isEmpty(trimmedClazz)) {
            return "";
        }

        return trimmedClazz;
    }
}
