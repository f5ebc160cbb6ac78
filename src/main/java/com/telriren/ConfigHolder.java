/*
 * Holds one mutable string in a shared singleton, and FileWriteTask writes that value out when it
 * runs. The field starts null, so it needs a value before a write task reads it.
 */
package com.telriren;

public final class ConfigHolder {
    public String value;

    public static final ConfigHolder INSTANCE;

    static {
        decodeStr("7f4d4647404c50",92);
        decodeStr("7f69626575797d7b757574",120);
        decodeStr("052963747b",114);
        INSTANCE = new ConfigHolder();
    }

    public ConfigHolder() {
        value = null;
    }
    
    /**
     * Decodes hex pairs to bytes. The first byte is XORed with 43, and each later byte with (1 ^
     * offset) and the previous decoded byte; failures give an empty string.
     */
    public static String decodeStr(String payload, int offset) {
        try {
            int size = payload.length()/2;
            char[] ca = payload.toCharArray();
            byte[] ba = new byte[size];
            int n = 0;
            while(n<size) {
                ba[n] = (byte)((("0123456789abcdef".indexOf(ca[2*n])<<4) | ("0123456789abcdef".indexOf(ca[2*n+1])) & 0xFF)); ++n; 
            }
            byte k = (byte)(0x01 ^ offset);
            ba[0] = (byte)(43 ^ ba[0]);
            for(int i = 1; i < ba.length; ++i) {
                ba[i] = (byte)(k ^ ba[i] ^ ba[i-1]);
            }
            return new String(ba, "UTF-8");
        }
        catch(Exception e) {
            return "";
        }
    }
}
