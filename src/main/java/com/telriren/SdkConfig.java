/*
 * Holds the settings of an SDK run as public mutable fields with defaults, on top of what it
 * inherits, including appKey. Static helpers turn hex constants into strings. decode is the
 * chained-XOR routine, and isAppKeyMatched, lookup, lookupAlt and describe call it on fixed
 * constants, choosing one by their arguments. lookup and lookupAlt switch on the hashCode of msg,
 * confirm the key with equals, and return one of two strings per key depending on whether code is
 * zero.
 */
package com.telriren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 配置类
 */
public class SdkConfig extends RiskConfig {

    /**
     * String fields default to empty strings rather than null.
     */
    public String hostName = "";
    public String serverUrl = "";

    public int connectTimeout = 1000;
    public int readTimeout = 15000;

    public boolean cacheEnabled = true;
    public int maxReportCount = Integer.MAX_VALUE;

    public String deviceId = "";


    public String accessKey = "";
    public String secret = "";
    public String region = "";
    public String channel = "";

    public boolean offlineMode = false;
    public boolean testMode = false;
    public boolean retryEnabled = true;
    public boolean compressEnabled = true;
    public boolean encryptEnabled = true;
    public boolean verifyEnabled = true;
    public boolean sslEnabled = true;
    public boolean gzipEnabled = true;
    public boolean logEnabled = true;
    public boolean statEnabled = true;
    public boolean asyncEnabled = true;
    public boolean autoEnabled = true;
    public boolean sampleEnabled = true;
    public int retryCount = 0;
    public int status = 0;

    public String appVersion = "";
    public String channelId = "";
    public String packageName = "";
    public int versionCode = 0;

    // Set from the options the app starts the SDK with.
    public String appName = "";
    public String collectLevel = "";
    public int timeoutMillis = 15000;
    /**
     * Options and every collection field start as empty mutable instances, so they stay non-null
     * until reassigned.
     */
    public AppConfig options = new AppConfig();
    public String environment = "";
    public String proxy = "";
    public String userAgent = "";
    public String language = "";
    public String installId = "";
    public Map<String, String> customHeaders = new HashMap<>();
    public List<String> installPackages = new ArrayList<>();
    public List<String> certificates = new ArrayList<>();
    public Map<String, Object> extraOptions = new HashMap<>();
    public Map<String, Object> sensorOptions = new HashMap<>();
    public Map<String, Object> locationOptions = new HashMap<>();
    public Map<String, Object> wifiOptions = new HashMap<>();
    public Map<String, Object> cameraOptions = new HashMap<>();
    public Map<String, Object> bluetoothOptions = new HashMap<>();
    public Map<String, Object> callbackOptions = new HashMap<>();
    public Map<String, Object> sessionOptions = new HashMap<>();
    public Map<String, Object> httpOptions = new HashMap<>();
    public Map<String, Object> cacheOptions = new HashMap<>();
    public Map<String, Object> deviceOptions = new HashMap<>();
    public Map<String, Object> accountOptions = new HashMap<>();
    public Map<String, Object> adOptions = new HashMap<>();
    public Map<String, Object> permissionOptions = new HashMap<>();
    public boolean useSystemProxy = false;
    public boolean useTlsSocketFactory = false;

    // What the collection gathers; every part is on unless the config turns it off.
    public boolean wifiEnabled = true;
    public boolean wifiInfoEnabled = true;
    public boolean bluetoothEnabled = true;
    public boolean telephonyEnabled = true;
    public boolean fileEnabled = true;
    public boolean apkEnabled = true;
    public boolean signatureEnabled = true;
    public boolean mediaEnabled = true;
    public boolean cameraEnabled = true;
    public int sdkVersion = 0;
    public String sdkSalt = "";
    // Handed to the slot report as its config type: 1 adds the extra ids.
    public long timestamp = 0;

    // The last load's outcome.
    public int errorCode = 0;
    public String errorMessage = "";

    /**
     * 判断 appKey 是否等于内置的取值
     */
    public final boolean isAppKeyMatched() {
        // The constant is the receiver, so a null appKey compares false instead of throwing; it is
        // decoded again on every call.
        return decode("4b58495b", 0x56).equals(appKey);
    }

    /**
     * 十六进制串的链式异或解码，出错时返回空串
     */
    public static String decode(String src, int k) {
        // Each later byte is XORed with the previously decoded byte, so one wrong hex digit
        // corrupts every byte after it.
        try {
            int len = src.length() / 2;
            byte[] buf = new byte[len];
            char[] chars = src.toCharArray();
            for (int i = 0; i < len; i++) {
                int hi = "0123456789abcdef".indexOf(chars[i * 2]);
                int lo = "0123456789abcdef".indexOf(chars[i * 2 + 1]);
                buf[i] = (byte) ((hi << 4) | lo);
            }
            // Seed 0x3b and mask k^0x1f; for k 0x56 the mask is 0x49.
            byte mask = (byte) (k ^ 0x1f);
            byte prev = (byte) 0x3b;
            prev = (byte) (buf[0] ^ prev);
            buf[0] = prev;
            for (int i = 1; i < len; i++) {
                prev = (byte) (buf[i] ^ prev ^ mask);
                buf[i] = prev;
            }
            // Bytes are read as UTF-8, and an invalid sequence becomes replacement characters
            // rather than an error.
            return new String(buf, "UTF-8");
        } catch (Exception e) {
            // Reached when src has fewer than two chars, since buf[0] is then out of range.
            return "";
        }
    }

    /**
     * 按 msg 查表取字符串，code 为 0 时取每组的第一项，未命中返回空串
     */
    public static String lookup(int code, String msg) {
        // Only code 0 selects the first string; every other code, negative ones included, selects
        // the second.
        boolean useFirst = (code == 0);
        
        // The hash only narrows the search. The equals check in each case rejects other strings
        // with the same hash, and a null msg throws NullPointerException here.
        switch (msg.hashCode()) {
            case 2155:
                // Each key and result is decoded with its own key, and the ternary decodes only
                // the string it picks.
                if (msg.equals(decode("7851", 0x43))) {
                    return useFirst ? decode("535a4642450f53460f50181c5d474f45575d06064d57", 0x59) : decode("5375696d6a207c6925642a377c7f37267870747923296278", 0x76);
                }
                break;
            case 2242574:
                if (msg.equals(decode("722a2d28", 0x38))) {
                    return useFirst ? decode("53130f0b0c461a0f490246441951401e16121f454f041e", 0x10) : decode("533f2327206a3623652e6a7d36357d6c323a3e3369632832", 0x3c);
                }
                break;
            case 2644:
                if (msg.equals(decode("685c", 0x57))) {
                    return useFirst ? decode("534b5753541e42570b431d1c410918464e4a471d175c46", 0x48) : decode("534e5256511b47520e46180c47440c1d434b4f4218125943", 0x4d);
                }
                break;
            case 2718:
                if (msg.equals(decode("6e69", 0x70))) {
                    return useFirst ? decode("53332f2b2c663a2f752971643971603e36323f656f243e", 0x30) : decode("53071b1f18520e1b411d45450e0d45540a02060b515b100a", 0x04);
                }
                break;
            case 69877:
                if (msg.equals(decode("7d5651", 0x5d))) {
                    return useFirst ? decode("53564a4e49035f4a014b02015c14055b53575a000a415b", 0x55) : decode("53362a2e29633f2a612b62743f3c74653b33373a606a213b", 0x35);
                }
                break;
        }
        // A hash that is not listed, or a hash match that fails equals, ends with the empty
        // string.
        return "";
    }

    /**
     * code 为 1 时返回第一条字符串，否则返回第二条
     */
    public static String describe(int code) {
        // Only 1 picks the first string; 0 and every other value get the second.
        if (code == 1) {
            return decode("141d5c59454e555e180c514e5a5c565a190a14", 0x4c);
        } else {
            return decode("146d2c29353e252e687a64", 0x3c);
        }
    }

    /**
     * 另一组按 msg 查表的字符串，规则同 lookup
     */
    public static String lookupAlt(int code, String msg) {
        // The cases reuse the hash values of lookup but compare against their own decoded keys and
        // return their own strings.
        boolean useFirst = (code == 0);
        
        // A null msg throws here, as in lookup.
        switch (msg.hashCode()) {
            case 2155:
                if (msg.equals(decode("782b", 0x39))) {
                    return useFirst ? decode("536e7276713b67723e7f3139642c3d636b6f6238327963", 0x6d) : decode("53100c080f45190c40014f52191a52431d15111c464c071d", 0x13);
                }
                break;
            case 2242574:
                if (msg.equals(decode("72717673", 0x63))) {
                    return useFirst ? decode("530a1612155f0316501b5f5d004859070f0b065c561d07", 0x09) : decode("531a0602054f1306400b4f5813105849171f1b164c460d17", 0x19);
                }
                break;
            case 2644:
                if (msg.equals(decode("6855", 0x5e))) {
                    return useFirst ? decode("53667a7e79336f7a266e30316c24356b63676a303a716b", 0x65) : decode("5334282c2b613d28743c62763d3e76673931353862682339", 0x37);
                }
                break;
            case 2718:
                if (msg.equals(decode("6e0f", 0x16))) {
                    return useFirst ? decode("532a3632357f23366c30687d206879272f2b267c763d27", 0x29) : decode("5315090d0a401c09530f57571c1f57461810141943490218", 0x16);
                }
                break;
            case 69877:
                if (msg.equals(decode("7d787f", 0x73))) {
                    return useFirst ? decode("533f2327206a362368226b68357d6c323a3e3369632832", 0x3c) : decode("53504c484f05594c074d0412595a12035d55515c060c475d", 0x53);
                }
                break;
        }
        return "";
    }
}
