/*
 * Decodes hex-encoded strings and uses them to read a sign result by reflection. parseSignResult
 * loads a class whose name is decoded at run time, calls three of its declared getters on the
 * given object, and packs the results into a TDAPISignResult. defaultCode stands in when the code
 * getter returns null.
 */
package com.telriren;

import com.telriren.mobrisk.TDAPISignResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SignResultDecoder {

    public static final int defaultCode;
    public static final String defaultText;

    static {
        decode(37, "715e501108545554554253545848485453121d5d58444f545f181d434b48485c5b12284257434b48685c5b");
        decode(106, "71111f5e471b1a1b1a0d1c1b1707071b1c5d5212170b001b1057520c04070713145d670d180c0407271314212a0b1b0405");
        defaultCode = 4002;
        defaultText = decode(39, "745758555951185c13525f50514b0413525d501c1141494a4a5e591e1d525b414959");
    }

    // Hex string to text; each byte after the first is XOR-chained with the previous decoded byte.
    public static String decode(int key, String input) {
        String result = "";
        try{
            // Two hex digits make one byte, and an odd trailing digit is ignored. Any exception,
            // for example from an empty input where buf[0] does not exist, is caught and the
            // initial result is returned.
            int len = input.length() / 2;
            char[] hex = input.toCharArray();
            byte[] buf = new byte[len];
            String hexTable = "0123456789abcdef";
            for (int i = 0; i < len; i++) {
                int idx = i * 2;
                buf[i] = (byte) ((hexTable.indexOf(hex[idx]) << 4) | hexTable.indexOf(hex[idx + 1]));
            }
            // The key affects only the bytes after the first, because the first byte always uses
            // 0x12. For example, key 0x77 gives mask 0, so each later byte is XORed only with the
            // previous decoded byte.
            byte mask = (byte) (key ^ 0x77);
            buf[0] = (byte) (buf[0] ^ 0x12);
            for (int i = 1; i < len; i++) {
                buf[i] = (byte) (buf[i - 1] ^ buf[i] ^ mask);
            }
            result = new String(buf, "UTF-8");
        }
        catch(Exception e){

        }

        return result;
    }

    public static TDAPISignResult parseSignResult(Object signResult) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = Class.forName(decode(84, "712f216079252425243322252939392522636c2c29353e252e696c323a39392d2a63593326323a39192d2a1f1435253a3b"));
        Method leadingGetter = cls.getDeclaredMethod(decode(90, "6137232422382c2a3a"));
        leadingGetter.setAccessible(true);
        // Each getter is looked up among the methods declared on the decoded class itself and is
        // called with no arguments. signResult must be an instance of that class, or invoke throws
        // IllegalArgumentException.
        Object leading = leadingGetter.invoke(signResult);

        Method codeGetter = cls.getDeclaredMethod(decode(24, "7163646e"));
        codeGetter.setAccessible(true);
        Object code = codeGetter.invoke(signResult);

        Method trailingGetter = cls.getDeclaredMethod(decode(102, "7f190711031713"));
        trailingGetter.setAccessible(true);
        Object trailing = trailingGetter.invoke(signResult);

        // The leading and trailing values are cast to String and the code is unboxed from Integer,
        // so a getter of another type throws ClassCastException to the caller.
        return new TDAPISignResult((String) leading, code == null ? defaultCode : ((Integer) code).intValue(), (String) trailing);
    }
}
