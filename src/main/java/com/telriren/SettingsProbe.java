package com.telriren;

import android.content.Context;
import android.provider.Settings;
import java.util.concurrent.Callable;

/** Reads system, global and secure settings and runs probes that swallow their errors. */
public class SettingsProbe implements Supplier {
    public static final String[] NAMES = new String[0];
    public static final String[] names = new String[0];
    public static final String[] sources = new String[0];
    public static final String[] packageNames = new String[0];

    /**
     * As a collector: the screen-off timeout (ms) and the boot count, joined by ResultMapper's
     * separator ("" for a value that cannot be read).
     */
    public Object get() {
        Context context = AppContextHolder.getAppContext();
        String timeout = getSetting(context, Settings.System.SCREEN_OFF_TIMEOUT, false);
        String bootCount = getSetting(context, Settings.Global.BOOT_COUNT, false);
        return (timeout == null ? "" : timeout) + ResultMapper.decodeSeparator() + (bootCount == null ? "" : bootCount);
    }

    /** Reads a setting as text from Settings.Global (or Secure) and falls back to Settings.System. */
    public static String getSetting(Context context, String key, boolean secure) {
        try {
            String value = secure ? Settings.Secure.getString(context.getContentResolver(), key)
                    : Settings.Global.getString(context.getContentResolver(), key);
            if (value == null) {
                value = Settings.System.getString(context.getContentResolver(), key);
            }
            return value;
        } catch (Throwable t) {
            return null;
        }
    }

    public static String read(Context context, String key, boolean secure) {
        return getSetting(context, key, secure);
    }

    public static Integer getInt(Context context, String key, boolean secure) {
        String value = getSetting(context, key, secure);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Runs the callable (a Callable or a Supplier) and hands back its result, or null when it fails. */
    public static Object probe(String[] names, String name, Object callable) {
        try {
            if (callable instanceof Callable) {
                return ((Callable<?>) callable).call();
            }
            if (callable instanceof Supplier) {
                return ((Supplier) callable).get();
            }
        } catch (Throwable t) {
        }
        return null;
    }

    public static Object call(String[] names, String name, Object callable) {
        return probe(names, name, callable);
    }

    public static Object fetch(String[] names, String name, Object callable) {
        return probe(names, name, callable);
    }

    public static Object invoke(String[] names, String name, Object callable) {
        return probe(names, name, callable);
    }

    public static Object getPackageInfo(String[] names, String name, Object callable) {
        return probe(names, name, callable);
    }
}
