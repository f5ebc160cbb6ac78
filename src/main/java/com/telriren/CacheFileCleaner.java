package com.telriren;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deletes one cached file in the app's files directory whose name is derived from the device name
 * and the APK path.
 */
public class CacheFileCleaner {

    public static final int INIT_FLAG;

    static {
        INIT_FLAG = 0;
        decode("207821216821266a6a6365", 71);
    }

    public static void clearCache(Context context, String deviceName, String apkPath) {
        String dir = context.getFilesDir().getAbsolutePath();
        String prefix = decode("207f26266f26216d6d6462", 64);
        decode("33283b0b0d34161b392c30213d0b183d39040436737f2d346637372f7c75763b392c30213d7837372f7c", 5);
        // The file name depends on both inputs, so changing either one targets a different file.
        // If no such file exists, delete just returns false.
        String hash = HashUtils.hash(deviceName + decode("79", 90) + apkPath);
        File file = new File(dir, StringBuilderHelper.newBuilder(prefix).append(decode("79", 100)).append(hash).toString());
        CopyOnWriteArrayList list = ListRegistry.entries;
        file.delete();
        decode("306a62627a7a4248676966434a7874616d4a4e7e7e2a6e3d382f6a62627a7a6a35716e3d", 68);
        file.getAbsolutePath();
    }

    // Hex-decodes the input and undoes the XOR chain keyed by the seed.
    public static String decode(String encoded, int seed) {
        try {
            // An odd trailing character is ignored. Only lowercase hex is recognised, because
            // other characters give -1 and a garbled byte. Empty input throws on output[0] and
            // returns "".
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] output = new byte[length];
            for (int index = 0; index < length; index++) {
                output[index] = (byte) (("0123456789abcdef".indexOf(chars[index * 2]) << 4) | "0123456789abcdef".indexOf(chars[(index * 2) + 1]));
            }
            // Each byte after the first is XORed with the already-decoded byte before it and with
            // this key.
            byte key = (byte) (seed ^ 47);
            output[0] = (byte) (output[0] ^ 84);
            for (int index = 1; index < length; index++) {
                output[index] = (byte) ((output[index] ^ output[index - 1]) ^ key);
            }
            return new String(output, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
