package com.telriren;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** String tables and plain Android collectors used by the device suppliers. */
public class DeviceUtils {
    public static final String[] names = new String[0];
    public static final String[] packageNames = new String[0];
    public static final String[] PACKAGES = new String[0];
    public static final String[] PROJECTION = new String[0];

    public static String decode(String s, int k) {
        return s;
    }

    public static String decrypt(String s, int k) {
        return s;
    }

    /** Screen width, height, densityDpi and density, packed for ResultMapper.mapResults (four parts). */
    public static Object collect(WindowManager windowManager) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return pack(new Object[]{metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, metrics.density});
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object collectInfo(Context context, WifiManager wifiManager, ConnectivityManager connectivityManager,
            TelephonyManager telephonyManager) {
        try {
            Object network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            Object operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
            Object wifi = wifiManager == null ? null : Boolean.valueOf(wifiManager.isWifiEnabled());
            return pack(new Object[]{network, operator, wifi});
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object readDeviceId() {
        return Build.FINGERPRINT;
    }

    public static Object getDeviceInfo(Context context) {
        return pack(new Object[]{Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT});
    }

    public static Object collectDevice() {
        return pack(new Object[]{Build.BRAND, Build.DEVICE, Build.HARDWARE});
    }

    public static String join(String a, String b, Integer c) {
        return pack(new Object[]{a, b, c});
    }

    /** Joins the values with the separator ResultMapper.mapResults splits on, nulls as empty. */
    public static String pack(Object[] values) {
        String separator = ResultMapper.decodeSeparator();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i] == null ? "" : String.valueOf(values[i]));
        }
        return sb.toString();
    }

    public static Integer getOaidFlag() {
        return null;
    }

    public static Object fromContext(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /** Available and total memory in bytes, packed for ResultMapper.mapResults (two long parts). */
    public static Object readActivityInfo(ActivityManager activityManager) {
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            return pack(new Object[]{info.availMem, info.totalMem});
        } catch (Throwable t) {
            return null;
        }
    }
}
