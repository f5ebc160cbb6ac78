/*
 * Drives a device-risk facade purely through reflection. start turns a TDRiskOption into a
 * string-keyed options map and passes it with the application. registerCallback and
 * setOnErrorCodeListener install InvocationHandler wrappers, and getDeviceInfo reads back a map
 * and converts it into a TDDeviceInfo. The facade class sits in the static bridgeClass and is
 * looked up by an encoded name under the class lock only when that field is null. All map keys and
 * most method names are encoded strings recovered by decode. Reflection errors flow into
 * handleError, which rethrows some of them as unchecked exceptions and lets the rest fall through.
 */
package com.telriren;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.telriren.mobrisk.TDDeviceAPIStatus;
import com.telriren.mobrisk.TDDeviceInfo;
import com.telriren.mobrisk.TDDeviceInfoCallbackAdapter;
import com.telriren.mobrisk.TDErrorCodeCallback;
import com.telriren.mobrisk.TDRiskOption;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class RiskSdkBridge {

    /**
     * The facade builds here as FMAgent, not under the name the lookups hold, so it is handed on
     * at class load; the lookups below run only when nothing has been handed on.
     */
    public static Class bridgeClass = com.telriren.android.shell.FMAgent.class;

    /**
     * 解码十六进制编码并经异或处理的字符串，失败时返回空串。
     */
    public static String decode(int seed, String encoded) {
        try {
            int len = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] result = new byte[len];
            final String hex = "0123456789abcdef";
            for (int k = 0; k < len; k++) {
                result[k] = (byte) (hex.indexOf(chars[2 * k]) << 4 | hex.indexOf(chars[2 * k + 1]));
            }
            // Uses the same hex-and-chained-XOR scheme as the other decode helpers, but with its
            // own constants, 108 and 91.
            final byte subKey = (byte) (seed ^ 108);
            byte cur = (byte) (result[0] ^ 91);
            result[0] = cur;
            for (int k = 1; k < len; k++) {
                cur = (byte) (cur ^ result[k] ^ subKey);
                result[k] = cur;
            }
            return new String(result, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void start(Application application, TDRiskOption option) {
        try {
            // The class lock stops concurrent first calls from racing on the lookup; because
            // bridgeClass is set at class load, the lookup is normally skipped.
            synchronized (RiskSdkBridge.class) {
                if (bridgeClass == null) {
                    bridgeClass = Class.forName(decode(75, "382b25647d212021203726212d3d3d21266768282d313a212a6d7a3c2a2e27654f2c2b01252c3d"));
                }
            }
            HashMap options = buildOptions(option);
            Method method = bridgeClass.getDeclaredMethod(decode(82, "323939231d00232219013a23383f23"), Context.class, Map.class);
            method.setAccessible(true);
            // The entry point is static, hence the null receiver; it takes the application as its
            // Context and the map built above.
            method.invoke(null, application, options);
        } catch (Throwable t) {
            handleError(t);
        }
    }

    /**
     * Optional strings are added only when non-empty and optional numbers only when non-zero.
     * Partner, country, app key, platform, options mask, custom message and product type are
     * always put, even when their values are null.
     */
    public static HashMap buildOptions(TDRiskOption telrirenOptions) {
        HashMap options = new HashMap();
        options.put(decode(81, "2b2c2e3b2c2a100131363c"), telrirenOptions.getPartner());
        options.put(decode(104, "38081e1f1e020f"), telrirenOptions.getCountry());
        options.put(decode(108,"3a11002f340e1c"), telrirenOptions.getAppKey());
        // Platform gets one of two encoded values: one when getPlatform equals the encoded
        // literal, the other for anything else, including null.
        if (decode(3,"2b7e6f7d").equals(telrirenOptions.getPlatform())) {
            options.put(decode(34,"2b52435b5c475351"), decode(62,"2b435240"));
        } else {
            options.put(decode(38,"2b56475f58435755"), decode(68,"283a283a"));
        }
        if (!TextUtils.isEmpty(telrirenOptions.getCustomUrl())) {
            options.put(decode(31, "3865757468714159746d"), telrirenOptions.getCustomUrl());
        }
        if (!TextUtils.isEmpty(telrirenOptions.getDomain())) {
            options.put(decode(58, "3f5d545a5e51"), telrirenOptions.getDomain());
        }
        if (!TextUtils.isEmpty(telrirenOptions.getAppName())) {
            options.put(decode(18, "3a6f7e514f717276"), telrirenOptions.getAppName());
        }
        if (!TextUtils.isEmpty(telrirenOptions.getChannel())) {
            options.put(decode(6, "386163656a6163"), telrirenOptions.getChannel());
        }
        if (!TextUtils.isEmpty(telrirenOptions.getCollectLevel())) {
            options.put(decode(106,"380a05060f00112d350f15150f"), telrirenOptions.getCollectLevel());
        }
        // For these numeric fields, zero means unset and leaves the key out of the map.
        if (0 != telrirenOptions.getHttpTimeOut()) {
            options.put(decode(113,"33011d193236001915272d071c"), telrirenOptions.getHttpTimeOut());
        }
        if (0 != telrirenOptions.getBlackBoxMaxSize()) {
            options.put(decode(118,"391417181213170d3d28160311000905"), telrirenOptions.getBlackBoxMaxSize());
        }
        if (0 != telrirenOptions.getWaitTime()) {
            options.put(decode(0,"2c7a64714747716864"), telrirenOptions.getWaitTime());
        }
        options.put(decode(8,"347b60796265555668767c"), telrirenOptions.getOptionsMask());
        options.put(decode(93,"382737362a330303392731233733"), telrirenOptions.getCustomMessage());
        options.put(decode(1,"2b6f70667c7b7a4646606478"), telrirenOptions.getProductType());
        return options;
    }

    /**
     * The facade accepts only an InvocationHandler, so the adapter is wrapped in
     * DeviceInfoInvocationHandler before it is passed on.
     */
    public static void registerCallback(TDDeviceInfoCallbackAdapter simpleCallback) {
        try {
            synchronized (RiskSdkBridge.class) {
                if (bridgeClass == null) {
                    bridgeClass = Class.forName(decode(75, "382b25647d212021203726212d3d3d21266768282d313a212a6d7a3c2a2e27654f2c2b01252c3d"));
                }
            }
            InvocationHandler handler = new DeviceInfoInvocationHandler(simpleCallback);
            Method method = bridgeClass.getDeclaredMethod(decode(26, "3c7467465765697c705a517e7f"), InvocationHandler.class);
            method.setAccessible(true);
            method.invoke(null, handler);
        } catch (Throwable t) {
            handleError(t);
        }
    }

    /**
     * Hands the error-code callback to the facade's listener, which nothing else installs; the
     * facade calls it back through ResultCallbackHandler.
     */
    public static void setOnErrorCodeListener(TDErrorCodeCallback callback) {
        try {
            // Uses bridgeClass as it stands, without the lazy lookup the other methods perform,
            // and names the method in plain text.
            Method method = bridgeClass.getDeclaredMethod("setOnErrorCodeListener", InvocationHandler.class);
            method.setAccessible(true);
            method.invoke(null, new ResultCallbackHandler(callback));
        } catch (Throwable t) {
            handleError(t);
        }
    }

    /**
     * 反射调用返回一个 Map，再转换为 {@link TDDeviceInfo}。
     *
     * @return {@link TDDeviceInfo}
     */
    public static TDDeviceInfo getDeviceInfo() {
        try {
            synchronized (RiskSdkBridge.class) {
                if (bridgeClass == null) {
                    bridgeClass = Class.forName(decode(75, "382b25647d212021203726212d3d3d21266768282d313a212a6d7a3c2a2e27654f2c2b01252c3d"));
                }
            }
            final Method method = bridgeClass.getDeclaredMethod(decode(69, "3c2b3819083a36232f050e2120"));
            method.setAccessible(true);
            final Map deviceInfoMap = (Map) method.invoke(null);
            // If the returned map is null or lacks an integer entry, unboxing throws
            // NullPointerException. handleError does not rethrow that exception, so the method
            // then returns null.
            final TDDeviceInfo deviceInfo = toDeviceInfo(deviceInfoMap);
            new DeviceInfoWrapper(deviceInfo);
            return deviceInfo;
        } catch (Throwable t) {
            handleError(t);
        }
        // Reached only when handleError returns without throwing, that is, for throwables it does
        // not map.
        return null;
    }

    /**
     * Returns a decoded prefix followed by the JSON form of the device info from
     * BeanJsonConverter.
     */
    public static String describe(TDDeviceInfo deviceInfo) {
        return decode(74,"3c2437160735392c200a012e2f1a0c312b7f") + BeanJsonConverter.toJson(deviceInfo).toString();
    }

    /**
     * 把反射过程出现的异常转抛出去
     */
    public static void handleError(Throwable t) {
        // Lookup failures (class not found, access denied or method missing) all become one
        // IllegalStateException with a decoded message. For an InvocationTargetException, a cause
        // that is an IllegalStateException or IllegalArgumentException is rethrown unchanged, and
        // any other cause is wrapped in an IllegalStateException. Any other throwable, such as a
        // ClassCastException, returns normally and the caller carries on.
        if (t instanceof ClassNotFoundException || t instanceof IllegalAccessException || t instanceof NoSuchMethodException) {
            throw new IllegalStateException(decode(40, "2f42434243100045575b4e420109464f555d4d010d5e1709405e445e434d0d"));
        }
        if (t instanceof InvocationTargetException) {
            final Throwable cause = t.getCause();
            if (cause instanceof IllegalStateException) {
                throw (IllegalStateException) cause;
            } else if (cause instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) cause;
            } else {
                throw new IllegalStateException(cause);
            }
        }
    }

    public static TDDeviceInfo toDeviceInfo(Map map) {
        // String entries missing from the map come back null and are passed on as null. platform
        // and resultCode are unboxed, so those two keys must be present.
        String deviceId = (String) map.get(decode(94, "3d3909012533283433"));
        String brand = (String) map.get(decode(64, "2f372822270b01"));
        String model = (String) map.get(decode(107,"3a0806061013051d013d2a"));
        int platform = (Integer) map.get(decode(79,"2938393b1b132f3e34"));
        int resultCode = (Integer) map.get(decode(119,"3817101a"));
        String message = (String) map.get(decode(112,"360208"));
        String token = (String) map.get(decode(2,"28786a63676f585978687776"));
        return new TDDeviceInfo(new TDDeviceAPIStatus(resultCode, message), deviceId, brand, model, platform, token);
    }
}
