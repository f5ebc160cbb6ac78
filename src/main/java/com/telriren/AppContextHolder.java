package com.telriren;

import android.app.Application;
import android.content.Context;

/**
 * Holds one application Context for the whole process. init stores the caller's application
 * context. Until init has run, each getAppContext call looks the context up again by reflection:
 * it loads a class and calls two no-argument methods named by decoded strings, and treats the
 * second result as the Application. The volatile initialized flag gives init priority, so after
 * init getAppContext returns the stored value and never searches again.
 */
public class AppContextHolder {

    public static Context appContext;
    public static volatile boolean initialized;

    // Decodes a hex string whose bytes are chained together with XOR.
    public static String decode(String str, int size) {
        try {
            int len = str.length() / 2;
            char[] a = str.toCharArray();
            byte[] b = new byte[len];
            byte c = (byte) (size ^ 3);
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                byte d = (byte) (("0123456789abcdef".indexOf(a[index]) << 4) | "0123456789abcdef".indexOf(a[index + 1]));
                if (i == 0) {
                    b[i] = (byte) (d ^ 0x47);
                } else {
                    b[i] = (byte) (d ^ b[i - 1] ^ c);
                }
            }
            return new String(b, "UTF-8");
        } catch (Exception e1) {
            return "";
        }
    }

    public static synchronized Context findApplicationContext() {
        try {
            // Any failure in the lookup, including the cast to Application, is caught and leads to
            // the null return.
            Class<?> cls = Class.forName(AppContextHolder.decode("265b5e424952591e1b45540a3b7643494b4b495979684e435051", 0x57));
            Object currentActivityThreadObj = cls.getMethod(AppContextHolder.decode("243425223529381700353f3d3d3f2f0f1e38352627", 0x21), null).invoke(null, null);
            Object applicationObj = cls.getMethod(AppContextHolder.decode("206d7e5a5e6f736a656d7a72696e", 0x6c), null).invoke(currentActivityThreadObj, null);
            if (applicationObj != null) {
                Application application = (Application) applicationObj;
                return application.getApplicationContext();
            }
        } catch (Throwable localThrowable) {
        }
        return null;
    }

    public static synchronized Context getAppContext() {
        if (!initialized) {
            appContext = findApplicationContext();
        }
        return appContext;
    }

    public static void init(Context context0) {
        if (appContext == null) {
            synchronized (AppContextHolder.class) {
                // This is checked again inside the lock so that concurrent callers keep the first
                // stored context. initialized is set even when another thread already stored one.
                if (appContext == null) {
                    appContext = context0.getApplicationContext();
                }
                initialized = true;
            }
        }
        initialized = true;
    }


}
