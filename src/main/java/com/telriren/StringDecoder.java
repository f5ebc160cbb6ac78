package com.telriren;

public class StringDecoder {

    public static String decode() {
        try {
            // Decode hex string
            char[] hex = "3a106666267a66622c7366603332267a6662652f736660666163727174070d7b72021064707060".toCharArray();
            // 39 matches the literal's 78 hex characters; a shorter literal throws, and the method
            // then returns an empty string.
            byte[] data = new byte[39];
            for (int i = 0; i < 39; i++)
                data[i] = (byte)(("0123456789abcdef".indexOf(hex[i<<1]) << 4) + "0123456789abcdef".indexOf(hex[(i<<1)+1]));
            
            // XOR decrypt: first byte with 0x64, then chain with the previous byte and the key
            byte k = (byte) 102;
            data[0] = (byte) (data[0] ^ 'd');
            for (int i = 1; i < 39; i++) {
                // data[i-1] is already decoded here, so each byte depends on all earlier ones and
                // the loop must run front to back.
                data[i] = (byte) (data[i] ^ data[i-1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
