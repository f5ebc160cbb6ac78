package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public abstract class TokenThrottle {
    public static long lastAcquireTime;
    public static String lastToken;
    public static ReportMode state = ReportMode.INITIAL;

    public static String decode(String encryptStr, int key) {
        try {
            int len = encryptStr.length() / 2;
            char[] charArray = encryptStr.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; ++i) {
                int c0 = "0123456789abcdef".indexOf(charArray[2 * i]) << 4;
                int c1 = "0123456789abcdef".indexOf(charArray[2 * i + 1]);
                data[i] = (byte) (c0 | c1);
            }
            // Uses the same scheme as ProbeBase.decode, but with different constants.
            byte kConst = (byte) (48 ^ key);
            data[0] ^= (byte) 118;
            for (int j = 1; j < len; ++j) {
                data[j] ^= data[j - 1] ^ kConst;
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An empty or null token is always rejected without changing state. Every accepted call
     * records the token, the time and the mode.
     */
    public static boolean tryAcquire(String token, ReportMode state) {
        synchronized (TokenThrottle.class) {
            if (TextUtils.isEmpty(token)) {
                return false;
            }
            // Same token in the same mode is accepted again only after two hours
            if (token.equals(lastToken) && TokenThrottle.state == ReportMode.TOKEN && System.currentTimeMillis() - lastAcquireTime < 7200000) {
                return false;
            }
            lastToken = token;
            lastAcquireTime = System.currentTimeMillis();
            TokenThrottle.state = state;
            return true;
        }
    }

    public static void report(Context context, String token) {
        if (TokenThrottle.tryAcquire(token, ReportMode.TOKEN)) {
            synchronized (TokenThrottle.class) {
                if (!TextUtils.isEmpty(token)) {
                    // Locale.US keeps the formatted message independent of the device locale. The
                    // token and current millisecond time are the format arguments.
                    String msg = String.format(Locale.US, TokenThrottle.decode("533d3c6b6a3d", 91), token, System.currentTimeMillis());
                    PrefsWriter.writeString(context, TokenThrottle.decode("02326b6e3339", 18), msg);
                }
            }
        }
    }
}
