package com.telriren;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiInfoProvider implements Supplier {

    public final Context context;

    public final WifiManager wifiManager;

    public WifiInfoProvider(Context context, WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        String[] permissions = {decode("6147425e554e4502165d5f574c5248524e4908274a484e5e4844405647475e444f5d5d59", 124), decode("617f7a666d767d3a2e65676f746a706a7671301f72707666707c697f777b6a63737c72656d7671", 68)};
        int flag = PermissionHelper.NONE;
        for (String permission : permissions) {
            if (!PermissionHelper.hasPermission(context, permission)) {
                return null;
            }
        }
        return this.wifiManager.getConnectionInfo();
    }

    // Hex-decodes the input and undoes the XOR chain keyed by the seed.
    public static String decode(String encoded, int seed) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] output = new byte[length];
            for (int index = 0; index < length; index++) {
                output[index] = (byte) (("0123456789abcdef".indexOf(chars[index * 2]) << 4) | "0123456789abcdef".indexOf(chars[(index * 2) + 1]));
            }
            byte key = (byte) (seed ^ 52);
            // This decoder leaves the first byte unchanged, so the chain starts from the raw first
            // byte.
            output[0] = output[0];
            for (int index = 1; index < length; index++) {
                output[index] = (byte) ((output[index] ^ output[index - 1]) ^ key);
            }
            return new String(output, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
