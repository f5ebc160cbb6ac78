package com.telriren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RiskConfig {

    @MetaTag("SN:94:447d786d6167")
    public int priority = 0;
    @MetaTag("SN:50:540912")
    public long timeout = 0;
    @MetaTag("SN:23:4c3e36")
    public String label = "";
    @MetaTag("SN:82:576761")
    public int minVersion = -1;
    @MetaTag("SN:46:44190c")
    public int maxVersion = -1;
    @MetaTag("SN:92:416d")
    public String host = "";
    @MetaTag("SN:78:517a")
    public String path = "";
    @MetaTag("SN:23:443636")
    public String token = "";
    @MetaTag("SN:71:4e606b57477d")
    public boolean enabled = false;
    @MetaTag("SN:71:4e606b424461")
    public double ratio = 0.0001;

    // The app's identity and keys, read by the request, cache and token code through this type.
    public String appId = "";
    /**
     * appKey starts as a decoded constant; if decoding fails it starts as the empty string
     * instead.
     */
    public String appKey = SdkConfig.decode("48514351", 0x5c);
    public String appSecret = "";
    public String partnerCode = "";
    public boolean debugMode = false;
    public boolean enableReport = true;
    public String signature = "";
    public String sdkName = "";
    public String clientTag = "";
    // Where the config request goes: a configured host wins over the fallback host.
    public String fallbackHost = "";
    public String salt = "";
    public int defaultLevel = 0;
    // Size limit of an uploaded payload before its app list is trimmed.
    public int payloadKey = Integer.MAX_VALUE;
    public boolean jsonMode = false;
    public boolean sync = false;
    public boolean useFile = false;

    // The scan profile the server hands back; -1 keeps the stored scan count and limit.
    public String wifiList = "";
    public String bssidMap = "";
    public String tokenKey = "";
    public String cipherText = "";
    public int scanCount = -1;
    public int scanLimit = -1;
    public int scanVersion = 0;
    public int cacheMinutes = 0;

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isJsonMode() {
        return jsonMode;
    }

    public final boolean isSync() {
        return sync;
    }

    public final boolean isUseFile() {
        return useFile;
    }

    /**
     * The default config server for a level. The default servers are the maker's and are not
     * part of this build, so without a configured host there is none.
     */
    public static String compose(int level, String salt) {
        return "";
    }

    /** The signed default server for a level; none here, as for compose. */
    public static String sign(int level, String salt) {
        return "";
    }

    /** The path suffix a level adds to a host; the default servers' paths are not part of this build. */
    public static String tag(int level) {
        return "";
    }

    /**
     * Hex 解码后逐字节链式 XOR 解密（密钥 param ^ 0x24，首字节 ^ 0x22）
     */
    @RetainAtRuntime
    private static String decode(String hex, int param) {
        try {
            // An odd-length input drops its last character. An empty input leaves result empty, so
            // result[0] below throws and the catch returns "".
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] result = new byte[len];
            int hexIndex = 0;
            for (int i = 0; i < len; i++) {
                // Only lowercase hex digits are found. Any other character gives -1, which
                // silently corrupts the byte instead of throwing.
                int hi = "0123456789abcdef".indexOf(chars[hexIndex]) << 4;
                int lo = "0123456789abcdef".indexOf(chars[hexIndex + 1]);
                result[i] = (byte) (hi | lo);
                hexIndex += 2;
            }
            byte key = (byte) (param ^ 0x24);
            result[0] = (byte) (result[0] ^ 0x22);
            // This must run forward because each byte XORs in the already decoded previous byte.
            // With param 37 the key is 37 ^ 0x24 = 0x01.
            for (int i = 1; i < result.length; i++) {
                result[i] = (byte) (result[i - 1] ^ result[i] ^ key);
            }
            return new String(result, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Holds a JSON object and lists that start empty, except keywords. The getters hand out these
     * same instances, so changes made by callers land here.
     */
    public static class ScanResult {
        @MetaTag("SN:83:5e27")
        private String name;
        @MetaTag("SN:67:4e2525")
        private JSONObject json = new JSONObject();
        @MetaTag("SN:113:4d140c")
        private List<String> packages = new ArrayList<>();
        @MetaTag("SN:123:4e19")
        private List<String> classes = new ArrayList<>();
        @MetaTag("SN:51:50564f")
        private List<String> fields = new ArrayList<>();
        @MetaTag("SN:89:592b23")
        private List<String> methods = new ArrayList<>();
        @MetaTag("SN:9:596e66")
        private List<String> libs = new ArrayList<>();
        /**
         * Arrays.asList gives a fixed-size list, so add or remove on keywords throws
         * UnsupportedOperationException.
         */
        @MetaTag("SN:76:5a3d36")
        private List<String> keywords = Arrays.asList(new String[]{decode("4d5557425e4f530b35584e2f46", 37), decode("4d393b2e32233f675934222d0338282a3d3e", 73)});
        @MetaTag("SN:96:5a040f")
        private List<String> attributes = new ArrayList<>();

        /**
         * Hex 解码后逐字节链式 XOR 解密（密钥 param ^ 0x61，首字节 ^ 0x3D）
         */
        @RetainAtRuntime
        private static String decode(String hex, int param) {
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
                // This uses the same scheme as the outer decode, but with its own constants. With
                // param 37 the key is 37 ^ 0x61 = 0x44.
                byte key = (byte) (param ^ 0x61);
                result[0] = (byte) (result[0] ^ 0x3D);
                for (int i = 1; i < result.length; i++) {
                    result[i] = (byte) (result[i - 1] ^ result[i] ^ key);
                }
                return new String(result, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        public final JSONObject getJson() {
            return json;
        }

        public final List getClasses() {
            return classes;
        }

        public final List getPackages() {
            return packages;
        }

        public final List getAttributes() {
            return attributes;
        }

        public final List getMethods() {
            return methods;
        }

        public final List getKeywords() {
            return keywords;
        }

        public final List getFields() {
            return fields;
        }

        public final List getLibs() {
            return libs;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }
    }
}
