/*
 * Serves as a dynamic proxy handler that reacts to one two-argument callback. When the first
 * argument equals a decoded name and an adapter is set, the map in the second argument becomes a
 * TDDeviceInfo passed to the adapter's onResult. Every call returns null. describe prefixes an
 * info object's JSON with a decoded label.
 */
package com.telriren;

import com.telriren.mobrisk.TDDeviceInfo;
import com.telriren.mobrisk.TDDeviceInfoCallbackAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

public final class DeviceInfoInvocationHandler implements InvocationHandler {
    public final TDDeviceInfoCallbackAdapter adapter;

    public DeviceInfoInvocationHandler(TDDeviceInfoCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    // Decodes a hex string whose bytes are chained together with XOR.
    public static String decode(int key, String hex) {
        try {
            // Each pair of hex digits becomes one byte, and an odd trailing digit is ignored.
            // Empty input makes bytes[0] throw, so the catch returns "".
            int length = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            byte mask = (byte) (key ^ 0x6a);
            byte current = (byte) (bytes[0] ^ 0x68);
            bytes[0] = current;
            for (int i = 1; i < length; i++) {
                // Each byte after the first is XORed with the previous decoded byte and with key ^
                // 0x6a, so the bytes must be decoded in order.
                current = (byte) (current ^ bytes[i] ^ mask);
                bytes[i] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        if (args != null && args.length == 2 && decode(58, "07516c6746564948").equals(args[0])
                && adapter != null) {
            TDDeviceInfo info = RiskSdkBridge.toDeviceInfo((Map) args[1]);
            new DeviceInfoWrapper(info);
            adapter.onResult(info);
        }
        return null;
    }

    public static String describe(TDDeviceInfo info) {
        return decode(37, "0f4d5e7f6e5c504549636847461a")
                + BeanJsonConverter.toJson(info).toString();
    }
}
