/*
 * Binds to an external service through BoundServiceProbe and exposes whether that service is
 * enabled and the token it returns. createIntent and getServiceName supply the binding target.
 * handleBinder stores the interface in the shared service field and then notifies the event
 * collector. While service is null, isAvailable returns false and getToken returns null. All
 * string constants are kept as hex and turned into text by decode when they are used.
 */
package com.telriren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import java.nio.charset.StandardCharsets;

public final class AltIdentifierHelper extends BoundServiceProbe {

    /**
     * Set by handleBinder on each call; a null binder resets it to null.
     */
    public RemoteTokenService service;

    public AltIdentifierHelper(Context ctx, EventCollector listener) {
        super(ctx, listener);
    }

    @Override
    public final boolean isAvailable() {
        if (service != null) {
            try {
                // The proxy and an in-process implementation answer through the same interface.
                return service.isEnabled();
            } catch (Throwable t) {
                decode("270f3b3b07100a1b383d2138312a6f74271d1b383d22203b697862", 0x72);
                t.toString();
                // Any Throwable from the call is reported as unavailable instead of being
                // propagated.
                return false;
            }
        }
        return false;
    }

    @Override
    public final Intent createIntent() {
        // The component set below makes this an explicit intent, so binding targets that one
        // package and class.
        Intent intent = new Intent(decode("05626c2d217c6868332d707c21216c7973686f2e016c6e68786e62756363", 0x21));
        ComponentName cn = new ComponentName(
                decode("05626c2d217c6868332d707c2113486b6e7267666665747b7d65536363", 0x21),
                decode("05242a6b673a2e2e756b363a67550e2d283421202023323d3b2315252542550e2d283421202023323d3b231525253f1e3f2c37222e", 0x67));
        intent.setComponent(cn);
        return intent;
    }

    @Override
    public final String getServiceName() {
        return decode("27495d5d", 0x14);
    }

    @Override
    public final void handleBinder(IBinder binder) {
        RemoteTokenService proxy = null;
        if (binder != null) {
            // queryLocalInterface returns the implementation when the binder lives in this
            // process. Otherwise TokenServiceProxy forwards calls across processes, and a local
            // interface of another type also falls back to the proxy.
            IInterface iface = binder.queryLocalInterface(
                    ServiceStub.decode("07141a5b570a1e1e455b060a57653e1d180411101013020d0b13251515727f1535153d3015103d3f02090f0c1f1a1e", 0x64));
            proxy = (iface != null && iface instanceof RemoteTokenService)
                    ? (RemoteTokenService) iface
                    : new TokenServiceProxy(binder);
        }
        this.service = proxy;

        // Runs even when binder was null, so what the collector reads through getToken may be
        // null.
        eventCollector.collect(this);
    }

    @Override
    public final String getToken() {
        if (service == null) {
            return null;
        }
        try {
            return service.getToken();
        } catch (Throwable t) {
            decode("273c0808342339280b0e120b02195c490c1f3b2e06034a4b51", 0x41);
            t.toString();
            return null;
        }
    }

    /**
     * Reads lowercase hex two characters per byte and ignores a trailing odd character. Fewer than
     * two characters fails on bytes[0], which is caught, and the method returns the empty string.
     */
    public static String decode(String hexStr, int key) {
        try {
            byte[] bytes = new byte[hexStr.length() / 2];
            char[] chars = hexStr.toCharArray();

            // start with first byte
            bytes[0] = (byte) (("0123456789abcdef".indexOf(chars[0]) << 4)
                    | "0123456789abcdef".indexOf(chars[1]));

            // masked key (local constant)
            byte constKey = (byte) (key ^ 0x4f);

            // The first byte uses a fixed mask instead of the key. For example, with raw bytes
            // 0x0a, 0x0b and key 0x4f the mask is 0, byte 0 becomes 0x6c and byte 1 becomes
            // 0x6c^0x0b = 0x67.
            byte prev = (byte) (bytes[0] ^ 0x66);
            bytes[0] = prev;

            // iterative xor decoding
            for (int i = 1; i < bytes.length; i++) {
                int pos = i * 2;
                byte b = (byte) (("0123456789abcdef".indexOf(chars[pos]) << 4)
                        | "0123456789abcdef".indexOf(chars[pos + 1]));
                // Each output byte depends on the previous output, so one bad hex digit corrupts
                // every later byte.
                prev = (byte) (prev ^ b ^ constKey);
                bytes[i] = prev;
            }

            return new String(bytes, StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
        }
        return "";
    }
}
