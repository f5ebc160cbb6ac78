package com.telriren;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public final class ReflectiveConfig extends ReflectiveInvoker {
    static {
        decode("015a54150c505150514657505c4c4c50571619595c404b505b1c14555e1f1b5a4b411d2c4e755e", 61);
        decode("01171958411d1c1d1c0b1a1d1101011d1a5b5414110d061d16515918135252451b5353451b0d531b530d0d53450d5353350810", 112);
    }

    public ReflectiveConfig(String path) throws ClassLoadException {
        super(path);
        // This is set after super(path) returns, so the superclass constructor cannot observe this
        // value.
        name = decode("1151490007454e", 45);
    }

    @Override
    public final boolean isValid(String fileName) {
        // Every file name is accepted.
        return true;
    }

    /**
     * 懒加载 Constructor，双重检查锁定
     */
    public volatile Constructor constructor;

    /**
     * 获取 Constructor，线程安全
     */
    public final Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        // This is the fast path without locking. Because the field is volatile, a thread that sees
        // a non-null value also sees the fully built Constructor.
        if (constructor != null) {
            return constructor;
        }
        synchronized (this) {
            // Rechecked under the lock so concurrent first callers resolve the constructor only
            // once. If the lookup throws, the field stays null and the next call retries.
            if (constructor == null) {
                // getConstructor finds public constructors only, and the parameter types must
                // match this order exactly.
                constructor = Class.forName(decode("013836776e323332332435323e2e2e3235747b3b3e222932397e76373c7d793829237f4e2c173c", 95))
                        .getConstructor(String.class, String.class, JSONObject.class, long.class, int.class, JSONObject.class);

            }

            return constructor;
        }
    }

    /**
     * Hex 解码后逐字节链式 XOR 解密（密钥 param ^ 0x6B，首字节 ^ 0x62）
     */
    public static String decode(String hex, int param) {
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
            // With param 61 the key is 61 ^ 0x6B = 0x56.
            byte key = (byte) (param ^ 0x6B);
            result[0] = (byte) (result[0] ^ 0x62);
            for (int i = 1; i < result.length; i++) {
                result[i] = (byte) (result[i - 1] ^ result[i] ^ key);
            }
            return new String(result, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final String getName() {
        return name;
    }
}
