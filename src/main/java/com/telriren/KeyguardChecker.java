package com.telriren;

import android.app.KeyguardManager;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Probe that reads two values from KeyguardManager by reflection. isAvailable calls one declared
 * no-argument method and returns its Boolean result. getToken calls another and returns its string
 * form. Both give false or null when the manager is absent, when the call returns null, or when
 * anything throws. Unlike BoundServiceProbe, setExecutor reports to the collector at once and does
 * not keep the executor.
 */
public final class KeyguardChecker extends ProbeBase {

    public final KeyguardManager keyguardManager;

    public KeyguardChecker(Context context, EventCollector listener) {
        super(context, listener);
        // The system service name is decoded here. If getSystemService returns null for it, every
        // check below stops early.
        keyguardManager = (KeyguardManager) context.getSystemService(decode("00180a0804020500", 0x3e));
    }

    // Decodes a hex string whose bytes are chained together with XOR.
    public static String decode(String str, int size) {
        try {
            int len = str.length() / 2;
            char[] a = str.toCharArray();
            byte[] b = new byte[len];
            byte c = (byte) (size ^ 0x28);
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                byte d = (byte) (("0123456789abcdef".indexOf(a[index]) << 4) | "0123456789abcdef".indexOf(a[index + 1]));
                if (i == 0) {
                    b[i] = (byte) (d ^ 0x6b);
                } else {
                    b[i] = (byte) (d ^ b[i - 1] ^ c);
                }
            }
            return new String(b, "UTF-8");
        } catch (Exception e1) {
            return "";
        }
    }

    @Override
    public final boolean isAvailable() {
        boolean secured = false;
        if(keyguardManager == null)
        {
            return false;
        }
        try
        {
            // getDeclaredMethod searches only the runtime class of the manager and not its
            // superclasses. A method that exists only on a parent class makes this throw, and the
            // result is false.
            Method method = keyguardManager.getClass().getDeclaredMethod(decode("02360c0a292c33312a3d2d", 0x04), null);
            Object value = method.invoke(keyguardManager);
            if(value == null)
            {
                return false;
            }
            // A result that is not a Boolean throws ClassCastException here, which is caught and
            // becomes false.
            secured = (Boolean)value;
            return secured;
        } catch (Throwable e1)
        {
            return false;
        }



    }

    @Override
    public final String getServiceName() {
        // The name this probe reports is a fixed decoded string.
        return decode("28527e62687a", 0x56);
    }

    @Override
    public final String getToken() {
        if(keyguardManager == null)
        {
            return null;
        }

        try {
            Object value = null;
            Method method = keyguardManager.getClass().getDeclaredMethod(decode("042932312c23050a2c29", 0x0c), null);
            value = method.invoke(keyguardManager);
            if(value == null)
            {
                return null;
            }
            return value.toString();
        } catch (Throwable e1)
        {
            return null;
        }

    }

    @Override
    public final void setExecutor(ThreadPoolExecutor executor) {
        // Reports this probe synchronously on the calling thread, and the executor argument is not
        // used.
        eventCollector.collect(this);
    }
}
