/*
 * Holds a risk config and a device id record, and reports a text message when the record, or the
 * record's value or status, is missing. Both classes build these messages at run time from hex
 * text through their own private decode. Each decode uses different constants. Each
 * getErrorMessage returns null when nothing is wrong.
 */
package com.telriren;

import android.text.TextUtils;

public class DeviceIdHolder implements ProbeMarker {

    @MetaTag("SN:40:3b")
    public RiskConfig config;

    @MetaTag("SN:68:395d")
    public IdRecord record;

    /**
     * Returns null as soon as record is set. It does not look inside record, whose own
     * getErrorMessage checks value and status.
     */
    public final String getErrorMessage(){
        String ret = null;
        if(record == null){
            ret = decode("16630d03404244544211014e434a4d4c0b", 89);
        }
        return ret;
    }

    public static final class IdRecord implements ProbeMarker{
        @MetaTag("SN:87:7175")
        public String value;

        @MetaTag("SN:70:7b")
        public long timestamp;

        /**
         * -1 marks a status that was never set. getErrorMessage reports it only when value is
         * non-empty.
         */
        @MetaTag("SN:26:622b")
        public int status = -1;
        @MetaTag("SN:40:740f")
        public String extra = "";

        @MetaTag("SN:56:71")
        public int code;

        /**
         * Value is checked first, so a null or empty value is the reported problem even when
         * status is also -1. Returns null when both are set.
         */
        public final String getErrorMessage(){
            String ret = null;
            if(TextUtils.isEmpty(value)){
                ret = decode("5c09676b393f292923323520256a", 13);
            }else if(status == -1){
                ret = decode("5c711f00524d5b41464704045d59451b", 117);
            }
            return ret;
        }

        /**
         * Reads the text as pairs of hex digits, then undoes a chained XOR. Byte 0 is XORed with
         * 18, and each later byte is XORed with the previous output byte and with key^37, so each
         * output byte depends on every byte before it. For example, decode("1234", 37) has mask 0:
         * the first byte 0x12 becomes 0x12^18 = 0, and the second becomes 0^0x34^0 = 0x34.
         */
        @RetainAtRuntime
        private static String decode(String encoded, int key) {
            String decoded = "";
            try {
                char[] chars = encoded.toCharArray();
                // Halving drops an odd trailing digit. Input shorter than two characters leaves
                // the array empty, so bytes[0] throws and the catch returns the initial value.
                int length = chars.length / 2;
                byte[] bytes = new byte[length];

                int index;
                for(index = 0; index < length; ++index) {
                    int pos = index * 2;
                    // The digit table is lowercase only, so only characters 0-9 and a-f map to
                    // 0..15.
                    int value = "0123456789abcdef".indexOf(chars[pos]) << 4;
                    value |= "0123456789abcdef".indexOf(chars[pos + 1]);
                    bytes[index] = (byte)value;
                }

                byte mask = (byte)(key ^ 37);
                byte acc = (byte)(18 ^ bytes[0]);
                bytes[0] = acc;

                for(index = 1; index < length; ++index) {
                    acc = (byte)(acc ^ bytes[index] ^ mask);
                    bytes[index] = acc;
                }

                decoded = new String(bytes, "UTF-8");
            } catch(Exception e) {
                //SKIP
            }

            return decoded;
        }
    }

    /**
     * Uses the same scheme as IdRecord.decode, but with 88 for the first byte and key^27 as the
     * mask, so the same input gives different text in the two methods.
     */
    @RetainAtRuntime
    private static String decode(String encoded, int key) {
        String decoded = "";
        try {
            char[] chars = encoded.toCharArray();
            int length = chars.length / 2;
            byte[] bytes = new byte[length];

            int index;
            for(index = 0; index < length; ++index) {
                int pos = index * 2;
                int value = "0123456789abcdef".indexOf(chars[pos]) << 4;
                value |= "0123456789abcdef".indexOf(chars[pos + 1]);
                bytes[index] = (byte)value;
            }

            byte mask = (byte)(key ^ 27);
            byte acc = (byte)(88 ^ bytes[0]);
            bytes[0] = acc;

            for(index = 1; index < length; ++index) {
                acc = (byte)(acc ^ bytes[index] ^ mask);
                bytes[index] = acc;
            }

            decoded = new String(bytes, "UTF-8");
        } catch(Exception e) {
            //SKIP
        }

        return decoded;
    }
}
