package com.telriren;

import java.util.HashMap;

public final class ConfigStringMap extends HashMap<Integer, String> {

    public ConfigStringMap() {
        // Each entry is decoded once, when the map is built; a string that fails to decode is
        // stored as "" instead of stopping construction.
        put(0, decode("6f302a30223a37243826353f3d3135213b253b252f",100));
        put(1, decode("6124303f213f212b",96));
        put(3, decode("674944475c4c5f45435356444653495648565c",23));
        put(4, decode("6720363b352721362c252f36302b2c3c3f213f35",126));
        put(5, decode("746f73686f6f6170637d7a7070647a647a70",59));
        put(6, decode("741f0c0d1307100f0903121a041a10",91));
        put(8, decode("70696d6175657c667c6d7c67757570786f6b6068766862",41));
        put(9, decode("75534e585958485749575d",22));
        put(11, decode("734c5c50514b424851574c4b5b514f5f5f5458465852",25));
        put(12, decode("715243435a5e404e505e405e54",31));
        put(13, decode("60180c00170b1a090e1d180206100b171000031d0309",66));
        put(14, decode("613830383b392a2e383d2b223c2228",99));
        put(15, decode("69717772646d736d67",44));
        put(16, decode("757d6167697c78606c776168766862",41));
        put(17, decode("64171a01110c170108160802",73));
        put(18, decode("6e726e6a61616c73796f687c627c76",61));
        put(19, decode("6722273b302b20363b20363f213f35",126));
        put(20, decode("62565f52564d5b524c5258",19));
    }

    public static String decode(String s,int key) {
        try {
            int length = s.length();
            // Two hex characters make one byte; with an odd length the last character is ignored.
            int decodedLength = length / 2;
            char[] chars = s.toCharArray();
            byte[] decodedBytes = new byte[decodedLength];

            for (int i = 0; i < decodedLength; i++) {
                int index = i * 2;
                String hexChars = "0123456789abcdef";
                // Only lowercase hex digits are matched here; any other character gives indexOf -1
                // and corrupts the byte.
                int high = hexChars.indexOf(chars[index]) << 4;
                int low = hexChars.indexOf(chars[index + 1]);
                decodedBytes[i] = (byte) (high | low);
            }

            // 解码过程
            byte keyByte = (byte) ((key & 0xFF) ^ 0x53 & 0xFF);
            // With an empty input decodedBytes has no element 0, so this throws and the method
            // returns "".
            byte currentXorKey = (byte) ((decodedBytes[0] & 0xFF) ^ 0x26 & 0xFF);
            decodedBytes[0] = currentXorKey;

            for (int i = 1; i < decodedLength; i++) {
                // Each output byte is the previous output XOR this input XOR keyByte; e.g.
                // previous 0x41, input 0x02, keyByte 0x01 gives 0x42.
                currentXorKey = (byte) ((currentXorKey & 0xFF) ^ decodedBytes[i] & 0xFF);
                currentXorKey = (byte) (currentXorKey ^ keyByte);
                decodedBytes[i] = currentXorKey;
            }

            return new String(decodedBytes, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
