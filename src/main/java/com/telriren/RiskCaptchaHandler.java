/*
 * Acts as the InvocationHandler behind a dynamic proxy and turns calls on the proxy into calls on
 * a TDRiskCaptchaCallback. Each incoming method name is compared with strings built by the local
 * decode. Three names are answered from the proxy itself: its class string, its class hash code,
 * and identity with the first argument. Three more are forwarded to the callback's ready, success
 * and failure methods. Success and failure also clear the shared CaptchaState.running flag.
 */
package com.telriren;

import com.telriren.mobrisk.TDRiskCaptchaCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class RiskCaptchaHandler implements InvocationHandler {
    public final TDRiskCaptchaCallback callback;

    public RiskCaptchaHandler(TDRiskCaptchaCallback callback) {
        this.callback = callback;
    }

    // Decodes a hex string whose bytes are chained with XOR
    public static String decode(int key, String encoded) {
        try {
            String alphabet = "0123456789abcdef";
            // Each pair of hex digits becomes one byte, so a trailing odd character is ignored,
            // and an uppercase or non-hex digit makes indexOf return -1 and yields a garbled byte
            // rather than an error.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int base = i * 2;
                int high = alphabet.indexOf(chars[base]) << 4;
                bytes[i] = (byte) (alphabet.indexOf(chars[base + 1]) | high);
            }
            // The key is folded into one byte, so key 19 gives 19 ^ 0x02 = 0x11; each later byte
            // is XORed with the already decoded previous byte and this key byte, so one wrong
            // input byte corrupts every byte after it.
            byte keyByte = (byte) (key ^ 0x02);
            byte previous = (byte) (bytes[0] ^ 0x68);
            bytes[0] = previous;
            for (int i = 1; i < length; i++) {
                previous = (byte) (previous ^ bytes[i] ^ keyByte);
                bytes[i] = previous;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // An empty input fails at bytes[0] and, like any other failure, yields an empty
            // string, which never equals a real method name.
            return "";
        }
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals(decode(19, "1c0a2d36170a1618"))) {
            return proxy.getClass().toString();
        }
        String name2 = method.getName();
        if (name2.equals(decode(125, "00766d645453747e"))) {
            return proxy.getClass().hashCode();
        }
        String name3 = method.getName();
        if (name3.equals(decode(102, "0d706070697b"))) {
            // With no arguments this returns false; otherwise it compares the proxy and the first
            // argument by reference.
            return args != null && proxy == args[0];
        }
        // With no callback, every name other than the three above falls through to return null.
        if (callback != null) {
            String name4 = method.getName();
            if (name4.equals(decode(99, "07605d5665647c"))) {
                callback.onReady();
            } else if (method.getName().equals(decode(94, "075d617a4a5c5a4a5c")) && args.length == 1) {
                callback.onSuccess(String.valueOf(args[0]));
                // Only success and failure clear CaptchaState.running; the ready notification
                // leaves the flag as it was.
                CaptchaState.running = false;
            } else if (method.getName().equals(decode(110, "076d444b6469656d")) && args.length == 2) {
                // The first argument must be an Integer; unboxing null or another type throws out
                // of invoke.
                int errorCode = (Integer) args[0];
                callback.onFailed(errorCode, String.valueOf(args[1]));
                CaptchaState.running = false;
            }
        }
        return null;
    }
}
