/*
 * Acts as the InvocationHandler of a dynamic proxy that forwards calls to a
 * TDRiskLivenessCallback. invoke compares each called method's name against decoded strings. Three
 * names are answered from the proxy itself: its class's string form, its class's hash code, and
 * whether the first argument is the proxy. A matching one-argument method goes to onSuccess and a
 * matching three-argument method to onError, with every argument turned into text by
 * String.valueOf.
 */
package com.telriren;

import com.telriren.mobrisk.TDRiskLivenessCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class CallbackProxyHandler implements InvocationHandler {
    public final TDRiskLivenessCallback callback;

    public CallbackProxyHandler(final TDRiskLivenessCallback callback) {
        this.callback = callback;
    }

    /**
     * The arguments are swapped compared with the other decoders. Hex pairs become bytes, the
     * first byte is XORed with 112, and each later byte with (7 ^ offset) and the previous decoded
     * byte. Any exception yields an empty string.
     */
    public static String decodeStr(int offset, String payload) {
        try {
            int size = payload.length()/2;
            char[] ca = payload.toCharArray();
            byte[] ba = new byte[size];
            int n = 0;
            while(n<size) {
                ba[n] = (byte)((("0123456789abcdef".indexOf(ca[2*n])<<4) | ("0123456789abcdef".indexOf(ca[2*n+1])) & 0xFF)); ++n; 
            }
            byte k = (byte)(0x07 ^ offset);
            ba[0] = (byte)(112 ^ ba[0]);
            for(int i = 1; i < ba.length; ++i) {
                ba[i] = (byte)(k ^ ba[i] ^ ba[i-1]);
            }
            return new String(ba, "UTF-8");
        }
        catch(Exception e) {
            return "";
        }
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        String key1 = decodeStr(71, "045b7c67465b4749");
        if (method.getName().equals(key1)) {
            return proxy.getClass().toString();
        }
        String key3 = decodeStr(90, "18544f467671565c");
        if (method.getName().equals(key3)) {
            return proxy.getClass().hashCode();
        }
        String key2 = decodeStr(40, "153b2b3b2230");
        if (method.getName().equals(key2)) {
            // True only when the first argument is this same proxy instance; null args gives
            // false.
            return args != null && proxy == args[0];
        }
        // With no callback, every other method name returns null and does nothing.
        if (callback != null) {
            String key4 = decodeStr(73, "1f4f7368584e48584e");
            // The argument count must match as well; a same-named call with another count is
            // ignored.
            if (method.getName().equals(key4) && args.length == 1) {
                this.callback.onSuccess(String.valueOf(args[0]));
            } else {
                String key5 = decodeStr(25, "1f1f35291e0303");
                if (method.getName().equals(key5) && args.length == 3) {
                    this.callback.onError(String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]));
                }
            }
        }
        return null;
    }
}
