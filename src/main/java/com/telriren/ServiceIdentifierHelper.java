/*
 * Binds to a service through BoundServiceProbe and asks it for a value keyed by this app's package
 * name. createIntent gives an explicit component. handleBinder wraps the binder in a
 * RemoteInfoService, stores it and notifies the event collector. getToken then calls lookup.
 * isAvailable asks for the token, so it is true only for a non-empty reply.
 */
package com.telriren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public final class ServiceIdentifierHelper extends BoundServiceProbe {

    public RemoteInfoService service;

    /**
     * Kept here so getToken can read the package name; a null context makes getToken return null.
     */
    public final Context context;

    public ServiceIdentifierHelper(Context context,
                                   EventCollector listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    public final boolean isAvailable() {
        // Each call makes one remote lookup, and a null or empty reply counts as unavailable.
        return !TextUtils.isEmpty(getToken());
    }

    @Override
    public final Intent createIntent() {
        // Unlike AltIdentifierHelper, no action is set; only the component names the target.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(decode(
                "660f01404e0f03001f1206494902101c09050f0e140506031c1e05", 0x70),
                decode("66757b3a3475797a65687c3333786a66737f75746e7f7c7966647f2313586a66737f55544e4f6e7d66737f", 0x0a));
        intent.setComponent(comp);
        return intent;
    }

    @Override
    public final String getServiceName() {
        return decode("46496566797460", 0x16);
    }

    @Override
    public final void handleBinder(IBinder service) {
        RemoteInfoService remote;
        if (service == null) {
            remote = null;
        } else {
            // An in-process RemoteInfoService is used directly. Anything else is wrapped in
            // RemoteStringCallerProxy for cross-process calls.
            IInterface iface = service.queryLocalInterface(InterfaceStub.decode(
                    "562b25646a2b27243b36226d6d2634382d212b2a30212227383a217d402a0634382d210b0a0e0b2828212530", 0x54));
            remote = iface != null && iface instanceof RemoteInfoService
                    ? (RemoteInfoService) iface
                    : new RemoteStringCallerProxy(service);
        }
        this.service = remote;

        // Runs even when service is null, so the collector may get an instance whose getToken
        // returns null.
        eventCollector.collect(this);
    }

    @Override
    public final String getToken() {
        if (service == null || context == null) {
            return null;
        }
        try {
            // Any Throwable from the remote call yields null.
            return service.lookup(context.getPackageName());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the same hex and chained-XOR scheme as AltIdentifierHelper.decode with different masks.
     * Byte 0 is XORed with 5, and later bytes use key ^ 0x73. For example, key 0x73 gives a zero
     * key byte, so each output byte is the previous output XOR the raw byte. Input shorter than
     * two characters returns the empty string.
     */
    public static String decode(String hexStr, int key) {
        try {
            byte[] bytes = new byte[hexStr.length() / 2];
            char[] chars = hexStr.toCharArray();
            int hexValueBase = "0123456789abcdef".indexOf(chars[0]) << 4 | "0123456789abcdef".indexOf(chars[1]);
            bytes[0] = (byte) hexValueBase;

            int i = 1;
            // Wrap key as byte for xor operation
            byte keyByte = (byte) (key ^ 0x73);

            // bytes[0] widens to a signed int here, but the cast back to byte keeps only the low 8
            // bits, so the sign does not change the result.
            hexValueBase = bytes[0];
            byte prev = (byte) (hexValueBase ^ 5);
            bytes[0] = prev;

            while (i < bytes.length) {
                int index = i * 2;
                byte byteVal = (byte) ("0123456789abcdef".indexOf(chars[index]) << 4 | "0123456789abcdef".indexOf(chars[index + 1]));
                prev = (byte) (prev ^ byteVal ^ keyByte);
                bytes[i] = prev;
                i++;
            }

            return new String(bytes, StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
        }
        return "";
    }
}
