/*
 * Turns a library name into the file name the platform loads and lists the device's supported
 * ABIs. When the modern ABI list is empty, it falls back to the older single-ABI Build fields.
 * Fixed text comes from the local decode routine.
 */
package com.telriren;

import android.os.Build;

public final class NativeLibHelper {
    // 解码十六进制编码的混淆字符串
    public static String decode(String s, int key) {
        // Each pair of lowercase hex digits becomes one byte; for example 'a','f' gives 10<<4|15 =
        // 0xaf. Every later byte is XORed with the previous output byte and a mask, so each result
        // depends on all earlier ones. A character outside 0-9a-f gives indexOf -1 and corrupts
        // its byte, and an odd trailing digit is ignored. Any exception, such as empty input
        // making bytes[0] out of range, returns an empty string.
        try {
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Only the low eight bits of key ^ 0x28 survive the byte cast.
            byte mask = (byte) (key ^ 0x28);
            byte last = (byte) (bytes[0] ^ 0xa);
            bytes[0] = last;
            for (int i = 1; i < length; i++) {
                last = (byte) (last ^ bytes[i] ^ mask);
                bytes[i] = last;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final String toLibFileName(String libraryName) {
        // A name that already starts and ends with the two decoded markers is taken as a file name
        // and returned as is. Otherwise System.mapLibraryName adds the platform's prefix and
        // suffix.
        if (libraryName.startsWith(decode("662927", 4))&&libraryName.endsWith(decode("242160", 84))) {
            return libraryName;
        }
        return System.mapLibraryName(libraryName);
    }

    public final String[] getSupportedAbis() {
        String[] abis = Build.SUPPORTED_ABIS;
        // An empty SUPPORTED_ABIS array sends control to the older CPU_ABI and CPU_ABI2 fields.
        // CPU_ABI2 is added second only when it is non-null and non-empty.
        if(abis.length > 0) {
            return abis;
        }
        String abi2 = Build.CPU_ABI2;
        if (abi2 != null && abi2.length() != 0) {
            return new String[]{Build.CPU_ABI, abi2};
        }
        return new String[]{Build.CPU_ABI};
    }
}
