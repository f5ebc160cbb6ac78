/*
 * Builds the parts of a risk request from SdkRuntime state, a SdkConfig, optional version info and
 * a byte array. The parts are query parameters, extra fields computed through HelperJNI, a
 * fallback value copied into outgoing JSON, and a report mode. SdkRuntime.isEnabled() decides
 * which fields appear: when it is true, parameters gain a conditional entry and getExtras returns
 * null. getFallbackClass and fillJson go together, because fillJson casts its handler to
 * FallbackSettings.
 */
package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 载荷提供者,构造请求数据包
 */

public final class SdkConfigProvider extends RiskRequestBase {

    public final VersionInfo versionInfo;

    /**
     * Stored as passed in and returned by getBytes without a copy, so callers share the same
     * array.
     */
    public final byte[] bytes;

    public SdkConfigProvider(SdkConfig sdkConfig, VersionInfo versionInfo, byte[] bytes) {
        super(sdkConfig);
        this.bytes = bytes;
        this.versionInfo = versionInfo;
    }

    /**
     * Turns hex pairs into bytes and XORs the first byte with 0x67. Each later byte is XORed with
     * the previous decoded byte and with i ^ 0x7d. Any exception gives an empty string.
     */
    public static String decode(java.lang.String s, int i){try{int len = s.length() / 2;
         java.lang.String str = "0123456789abcdef"; char[] chars = s.toCharArray();
         byte[] bytes = new byte[len]; java.lang.String string;
         for (int j = 0; j < len; j++){
             byte a = (byte)(str.indexOf(chars[j * 2]) << 4);
             byte b = (byte)(str.indexOf(chars[j * 2 + 1]));
              bytes[j] = (byte) (a | b); }
            byte seed = (byte) (i^ 0x7d);
            bytes[0] = (byte) (bytes[0] ^ 0x67);
            for (int j = 1; j < len; j++){
                bytes[j] = (byte) (bytes[j] ^ bytes[j- 1]^ seed); }
           string = new java.lang.String(bytes, "UTF-8");
          return string;
    }catch(Exception e){
        return "";
    }
    }

    @Override
    public final Class getFallbackClass() {
        return FallbackSettings.class;
    }

    @Override
    public final Map getParams() {
        final HashMap map = new HashMap();
        // Added only when non-empty, so an empty value leaves its key out of the map.
        if (!TextUtils.isEmpty(SdkRuntime.optionalParam)) {
            map.put(decode("175153465a4b57", 61), SdkRuntime.optionalParam);
        }
        map.put(decode("117470667d6166", 26),decode("526c6b6b69", 10));
        if (!TextUtils.isEmpty(SdkRuntime.extraParam)) {
            map.put(decode("061f0e352012", 115), SdkRuntime.extraParam);
        }
        // Put even when requiredParam is null, which HashMap accepts.
        map.put(decode("061d0c32230004", 113), SdkRuntime.requiredParam);
        if (SdkRuntime.isEnabled()) {
            map.put(decode("04030107080301", 117), SdkRuntime.conditionalParam);
        }
        return map;
    }

    @Override
    public final String getSignature() {
        return SdkRuntime.signature;
    }

    @Override
    public final String getKeyName() {
        return decode("377f7c67", 29);
    }

    @Override
    public final Map getExtras() {
        if (SdkRuntime.isEnabled())
        {return null;}
        final HashMap map = new HashMap();
        if (this.versionInfo != null) {
            map.put(decode("044f", 53), (String) HelperJNI.KKkkK₭K₭₭k₭k₭KKkK(87, new Object[] { this.versionInfo.version }));
        }
        // When the result is a String, a SecureRandom value reduced modulo 10 is appended to it.
        // When the result is not a String, no entry is added.
        final Object result = HelperJNI.KKkkK₭K₭₭k₭k₭KKkK(73, new Object[] { this.bytes });
        if (result instanceof String) {
            final int n = Math.abs(new SecureRandom().nextInt()) % 10;
			decode("3c3806040e0c17383e06040e0c174543021e1b1a135c47061c08014e0b1450",108);
            map.put(decode("132436", 73), (String) result + n);
        }
        return (Map)map;
    }

    @Override
    public final String getSdkName() {
		return decode("0667766a737c74636b707737367a6167672f28717061727a",11);
	}

    @Override
    public final String getAgentName() {
        return decode("172b3420262c20131e35292d06132223",84);
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public final void fillJson(JSONObject jsonObject, RiskResponseHandler riskResponseHandler) {
        // The handler must be a FallbackSettings or null; any other type throws ClassCastException
        // here. A failing put is ignored.
        final FallbackSettings fallbackSettings = (FallbackSettings)riskResponseHandler;
        if(fallbackSettings != null){
            final String value = fallbackSettings.value;
            if (!TextUtils.isEmpty(value)) {
                try {
                    jsonObject.put(decode("057f", 2), value);
                    return;
                }
                catch (Throwable t) {
                    return;
                }
            }
        }
        return;
    }

    @Override
    public final int getReportMode() {
        // Returns 1 only when the runtime is enabled and reportFlag is false; every other
        // combination gives 2.
        if (!SdkRuntime.isEnabled()) {
            return 2;
        }
        if (!SdkRuntime.reportFlag) {
            return 1;
        }
        return 2;
    }
}
