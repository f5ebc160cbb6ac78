package com.telriren;

import android.app.Application;
import android.content.Context;

import com.telriren.mobrisk.TDRiskOption;

import java.lang.reflect.Method;

public abstract class ReflectionBootstrap {

    /**
     * Hex 解码后逐字节链式 XOR 解密（密钥 param ^ 0x18，首字节 ^ 0x22）
     */
    public static String decode(int param, String hex) {
        // Like the other decode helpers, this reads lowercase hex only and drops an odd trailing
        // character. It yields "" for empty input or any failure.
        try {
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] result = new byte[len];
            int hexIndex = 0;
            for (int i = 0; i < len; i++) {
                int hi = "0123456789abcdef".indexOf(chars[hexIndex]) << 4;
                int lo = "0123456789abcdef".indexOf(chars[hexIndex + 1]);
                result[i] = (byte) (hi | lo);
                hexIndex += 2;
            }
            // With param 50 the key is 50 ^ 0x18 = 0x2A.
            byte key = (byte) (param ^ 0x18);
            result[0] = (byte) (result[0] ^ 0x22);
            for (int i = 1; i < result.length; i++) {
                result[i] = (byte) (result[i - 1] ^ result[i] ^ key);
            }
            return new String(result, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String describeFailure(Throwable throwable) {
        // The concatenation appends throwable.toString(), or "null" when throwable is null.
        return decode(50, "720837272d6f7f2f3629242f6e6c2d222f232b7430") + throwable;
    }

    public static void init(Application application, TDRiskOption option) {
        try {
            Class<?> proxyClass = Class.forName(decode(51, "41272968712d2c2d2c3b2a2d2131312d2a6b602d2a2a66511b0a0d2a2a"));
            // The toggle call with false runs before setup. setAccessible is needed because these
            // methods may be non-public.
            Method toggleMethod = proxyClass.getDeclaredMethod(decode(45, "4b2f0f1232280723"), boolean.class);
            toggleMethod.setAccessible(true);
            toggleMethod.invoke(null, false);
            Method setupMethod = proxyClass.getDeclaredMethod(decode(15, "4b10100a"), Context.class, String.class, String.class);
            setupMethod.setAccessible(true);
            setupMethod.invoke(null, application, option.getPartner(), option.getCountry());
        } catch (Throwable throwable) {
            new ThrowableHolder(throwable);
        }
    }

    public static String describeError(Throwable throwable) {
        return decode(25, "72231c0c06444806061c554706090408005f1b") + throwable;
    }

    /**
     * 通过反射调用目标类的无参静态方法
     */
    public static void invokeHook() {
        try {
            // The class is resolved at run time. If it is absent, the failure is swallowed below
            // in the same way as in init.
            Class<?> proxyClass = Class.forName(decode(54, "41222c6d74282928293e2f28243434282f6e65282f2f63541e0f082f2f"));
            Method bridge = proxyClass.getDeclaredMethod(decode(70, "575b425d505b"));
            bridge.setAccessible(true);
            bridge.invoke(null);
        } catch (Throwable throwable) {
            new ThrowableHolder(throwable);
        }
    }
}
