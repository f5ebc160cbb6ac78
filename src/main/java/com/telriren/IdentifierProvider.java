/*
 * Loads a class by a decoded name when constructed, makes one instance of it, and later calls one
 * of its methods with the Context to get a string token. getToken needs both Class.forName and the
 * no-argument newInstance to succeed, while isAvailable only needs the class. getNativeName builds
 * a separate string from NativeStringDecoder outputs. setExecutor registers the provider with
 * SdkRuntime rather than using the executor. All class, method and field names come from the
 * static decode helper.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 获取设备标识
 */
public final class IdentifierProvider extends ProbeBase {

    /**
     * Null when the decoded class name cannot be loaded, and instance is then null too.
     */
    public final Class targetClass;

    public final Object instance;

    public IdentifierProvider(Context context, EventCollector eventCollector) {
        super(context, eventCollector);
        Class clz;
        Object obj = null;
        try {
            clz = Class.forName(decode("76636d2c2060657972696225286225286b72732d08425b4d727670626e78544b7273",126));
            try {
                obj = clz.newInstance();
            } catch (Throwable th) {
            }
        } catch (Throwable th2) {
            clz = null;
        }
        this.targetClass = clz;
        this.instance = obj;
    }

    /**
     * Turns each pair of lowercase hex digits into a byte and XORs the first byte with 0x15. Each
     * later byte is XORed with the already decoded byte before it and with i ^ 0x11. For a
     * one-byte input such as "00" the result is the byte 0x15 whatever i is. A trailing odd
     * character is ignored, and any exception gives an empty string.
     */
    public static String decode(java.lang.String s, int i){try{int len = s.length() / 2;
         java.lang.String str = "0123456789abcdef"; char[] chars = s.toCharArray();
         byte[] bytes = new byte[len]; java.lang.String string;
         for (int j = 0; j < len; j++){
             byte a = (byte)(str.indexOf(chars[j * 2]) << 4);
             byte b = (byte)(str.indexOf(chars[j * 2 + 1]));
              bytes[j] = (byte) (a | b); }
            byte seed = (byte) (i^ 0x11);
            bytes[0] = (byte) (bytes[0] ^ 0x15);
            for (int j = 1; j < len; j++){
                bytes[j] = (byte) (bytes[j] ^ bytes[j- 1]^ seed); }
           string = new java.lang.String(bytes, "UTF-8");
          return string;
    }catch(Exception e){
        return "";
    }
    }


    @Override
    public final boolean isAvailable() {
        // True once the class has loaded, even if instantiation failed; in that case getToken
        // still returns null.
        return this.targetClass != null || this.instance != null;
    }

    @Override
    public final String getNativeName() {
        String firstValue = NativeStringDecoder.decode(decode("67386466213939627e39627d3632243f232465652a292d",52));
        String secondValue = NativeStringDecoder.decode(decode("672f7371362e2e756a212533283433727f3e393308192f363a",35));
        String thirdValue = NativeStringDecoder.decode(decode("67035f5d1a020259450259460d091f04181f5e5312151f",15));
        // Returns null only when all three values are empty; the fourth value is not checked.
        if (TextUtils.isEmpty(thirdValue) && TextUtils.isEmpty(secondValue) && TextUtils.isEmpty(firstValue)) {
            return null;
        }
        String fourthValue = NativeStringDecoder.decode(decode("671448451e150c0143511a1e08130f08494e0e04181e010102131c04",24));
        // Joins the third, fourth, first and second values in that order. Each separator comes
        // from a one-byte input, so its i argument has no effect and all three separators are the
        // same character.
        return StringBuilderHelper.newBuilder(thirdValue).append(decode("69",95)).append(fourthValue).append(decode("69",57)).append(firstValue).append(decode("69",44)).append(secondValue).toString();
    }

    @Override
    public final String getServiceName() {
        return decode("4d20393f3335",32);
    }

    @Override
    public final void setExecutor(ThreadPoolExecutor threadPoolExecutor) {
        // The executor argument is not used.
        SdkRuntime.register(this);
    }

    @Override
    public final String getToken() {
        Method getIdentifierMethod;
        if (this.instance == null) {
            return null;
        }
        String str = null;
        try {
            getIdentifierMethod = this.targetClass.getDeclaredMethod(decode("7233200a3f393c",32),new Class[] { Context.class });
        } catch (Throwable th) {
            getIdentifierMethod = null;
        }
        try {
            // If the method lookup failed, invoke throws on the null Method and the catch leaves
            // str null. A result that is not a String also ends as null.
            str = (String) getIdentifierMethod.invoke(this.instance, new Object[] { context });
        } catch (Throwable th2) {
        }
        return str;
    }
}
