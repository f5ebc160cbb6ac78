package com.telriren;

public class FallbackSettings implements ProbeMarker {

    @MetaTag("SN:111:2568637f")
    public String channel;

    @MetaTag("SN:119:33716e64614d47")
    public String endpoint;

    @MetaTag("SN:80:23")
    public String token;

    @MetaTag("SN:42:2622")
    public String region;

    @MetaTag("SN:1:24")
    public NetworkConfig networkConfig;

    /**
     * Same chain as the other decoders, but with 0x1d for the key and 0x47 for the first byte.
     * Strings encoded for another class decode differently here. Empty input returns "".
     */
    @RetainAtRuntime
    private static String decode(String data, int key) {
        try {
            int len = data.length() / 2;
            char[] chars = data.toCharArray();
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int high = "0123456789abcdef".indexOf(chars[i * 2]) << 4;
                int low = "0123456789abcdef".indexOf(chars[i * 2 + 1]);
                bytes[i] = (byte) (high | low);
            }
            byte xorKey = (byte) (key ^ 0x1d);
            byte prev = (byte) (bytes[0] ^ 0x47);
            bytes[0] = prev;
            for (int i = 1; i < len; i++) {
                prev = (byte) (prev ^ bytes[i] ^ xorKey);
                bytes[i] = prev;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception ignored) {}
        return "";
    }
  }
