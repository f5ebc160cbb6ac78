/*
 * Handles calls on a dynamic proxy by forwarding them to a TDErrorCodeCallback. A call is
 * forwarded only when it has exactly three arguments and the first equals a fixed string decoded
 * inline; the other two become the code and message. The method name is not checked, and every
 * call returns null.
 */
package com.telriren;

import com.telriren.mobrisk.TDErrorCodeCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ResultCallbackHandler implements InvocationHandler {
    /**
     * May be null, in which case invoke never forwards.
     */
    public final TDErrorCodeCallback callback;

    public ResultCallbackHandler(TDErrorCodeCallback callback) {
        this.callback = callback;
    }

    /**
     * Because null is always returned, proxied methods need a void or reference return type, since
     * a primitive return would make the proxy throw NullPointerException.
     */
    @Override
    public final Object invoke(final Object object, final Method method,
                               final Object[] paramArgs) {
        // 输入检查
        if ((paramArgs != null) && (paramArgs.length == 3)) {
            String expected = "";
            try {
                // Same chained-XOR scheme as the decode helpers, over a fixed 8 bytes, with
                // first-byte XOR 0x6e and mask 42; it is recomputed on every call.
                char[] chars = "012b161d3c2c3332".toCharArray();
                byte[] bytes = new byte[8];
                for (int index = 0; index < 8; index++) {
                    int pos = index * 2;
                    int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                    bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
                }
                byte mask = (byte) 42;
                byte current = (byte) (bytes[0] ^ 0x6e);
                bytes[0] = current;
                for (int index = 1; index < 8; index++) {
                    current = (byte) (current ^ bytes[index] ^ mask);
                    bytes[index] = current;
                }
                expected = new String(bytes, "UTF-8");
            } catch (Exception e) {
                // keeps the empty string on failure
            }
            // equals on the decoded string lets a null first argument simply fail the match.
            if (expected.equals(paramArgs[0])
                    && (callback != null)) {
                // A second argument that is not an Integer throws ClassCastException out of
                // invoke; String.valueOf turns a null third argument into "null".
                final Integer newCode = (Integer) paramArgs[1];
                final String message = String.valueOf(paramArgs[2]);
                callback.onResult(newCode, message);
            }
        }

        return null;
    }
}
