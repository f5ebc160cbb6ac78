/*
 * Small Android helpers: a permission check for the calling process, an API-level comparison, and
 * a decoder that turns lowercase hex into bytes and undoes a chained XOR. The static initializer
 * sets NONE and runs the decoder over several constants.
 */
package com.telriren;

import android.content.Context;
import android.os.Build;

public class PermissionHelper {

    /**
     * A blank final, assigned 0 in the static block.
     */
    public static final int NONE;

    public static boolean hasPermission(Context context, String permission) {
        try {
            int pid = android.os.Process.myPid();
            int uid = android.os.Process.myUid();
            // Zero is PackageManager.PERMISSION_GRANTED; any exception is reported as not granted.
            return context.checkPermission(permission, pid, uid) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Decodes a hex string with a chained XOR.
     */
    public static String decode(String hex, int key) {
        try {
            // Each pair of hex digits forms one byte, and an odd trailing character is ignored. An
            // empty input makes data[0] throw, which the catch turns into "".
            int dataLen = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] data = new byte[dataLen];
            for (int i = 0; i < dataLen; i++)
                data[i] = (byte)("0123456789abcdef".indexOf(chars[i<<1])*16 + "0123456789abcdef".indexOf(chars[(i<<1)+1]));
            // Only the low 8 bits of key matter once it is cast to a byte.
            byte decKey = (byte)(key ^ 0x2b);
            data[0] = (byte)(data[0] ^ 'Z');
            // Each byte is XORed with the previous already-decoded byte, so the loop must run from
            // left to right.
            for (int i = 1; i < dataLen; i++) data[i] = (byte)(data[i] ^ data[i-1] ^ decKey);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Decodes a set of strings at class load; the results are discarded
    static {
        NONE = 0;
        decode("3b76736f647f7433276c6e667d6379637f7839167b797f6f79756575776a786f636a7a757b6c647f78", 82);
        decode("3b05001c170c0740541f1d150e100a100c0b4a6d0d101b1d16011b", 33);
        decode("39424c0d07464e46454705014144585348430407445013105b59514a544e54484f0e214b555843", 101);
        decode("394846070d4c444c4f4d0f0b4b4e525942490e1a46595d5b49455345190d50510c1a51535b405e445e424504385340415f5c505253405b4e4252", 111);
        decode("3b24213d362d2661753e3c342f312b312d2a6b44292b2d3d2b2732242c2031382827293e362d2a", 0);
        decode("3b7c79656e757e392d66646c776973697572331c71737565737f7b6d7c7c657f74666662", 88);
    }
}
