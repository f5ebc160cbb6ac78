/*
 * Chooses, from a short key, one of five encoded strings and hands it by reflection to a static
 * one-string method of a class whose name is itself encoded. It then calls a second reflected
 * static method with the application, zero, a decoded string and the app's version name. Every
 * class name, method name and literal goes through decode, which turns hex into bytes and unchains
 * a running XOR. Empty or unmatched keys stop before any reflection, and failures during the two
 * reflected calls are swallowed.
 */
package com.telriren;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public abstract class ComponentLauncher {

    /**
     * Two hex digits make one byte, so an odd trailing digit is ignored. The first byte is XOR'd
     * with 77 and each later byte with the previous plain byte and seed^17, so one wrong byte
     * spoils every byte after it. An empty input fails at result[0], and that exception, like any
     * other, yields an empty string.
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
            final byte subKey = (byte) (seed ^ 17);
            byte cur = (byte) (result[0] ^ 77);
            result[0] = cur;
            for (int k = 1; k < result.length; k++) {
                cur = (byte) (cur ^ result[k] ^ subKey); // 作为当前被处理对象为下一个对象服务
                result[k] = cur;
            }
            return new String(result, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void launch(Application application, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String selected = null;
        if (key.equals(decode(60, "1e39"))) {
            selected = decode(46, "25233f3b3c762a3f632b757b302961702e26222f757f342e");
        } else if (key.equals(decode(17, "1806"))) {
            selected = decode(68, "25495551561c40550f530b115a430b1a444c48451f155e44");
        } else if (key.equals(decode(6, "041a1d18"))) {
            selected = decode(110, "25637f7b7c366a7f3972363b706921306e66626f353f746e");
        } else if (key.equals(decode(37, "0b2027"))) {
            selected = decode(32, "252d3135327824317a3079753e276f7e20282c217b713a20");
        } else if (key.equals(decode(69, "0e59"))) {
            selected = decode(54, "253b2723246e32276b2a646328317968363e3a376d672c36");
        }
        if (null == selected) {
            return;
        }
        try {
            // 反射调用两个目标类的静态方法
            Method firstMethod;
            Class<?> firstTarget = Class.forName(decode(13, "2e101e5f461a1b1a1b0c1d1a1606061a1d5c5313160a011a1156500b0e17094b702b0e1709"));
            firstMethod = firstTarget.getDeclaredMethod(decode(20, "3e1314323303021e0720221902"), String.class);
            firstMethod.setAccessible(true);
            firstMethod.invoke(null, selected);
            final String version = AppVersionUtil.getVersionName(application);
            Class<?> secondTarget = Class.forName(decode(53, "2e2826677e222322233425222e3e3e2225646b2b2e323922296e6833362f31734813362f31"));
            final Method secondMethod = secondTarget.getDeclaredMethod(decode(40, "243e3e241a0724251f162c24262a"), Context.class, int.class, String.class, String.class);
            secondMethod.setAccessible(true);
            secondMethod.invoke(null, application, 0, decode(101, "786f68686a"),
                    version);
        } catch (Throwable ignore) {
        }
    }
}
