/*
 * Offers a blank-string test and a delimiter split that drops empty pieces; loading the class also
 * creates a ConfigStringMap and compiles a pattern decoded from a hex string, keeping neither.
 */
package com.telriren;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ParseUtils {
    public static final int ZERO = 0;

    static {
        new ConfigStringMap();
        String pattern = "";
        try {
            // hex string, XOR-chained with a fixed key
            char[] chars = "151b776a03067075054c2304067074046c55754a067071010f0e55360e55206c191f6b776a03067075054c2304067074046c55754a067071010f0e55360e55206d3f252334"
                    .toCharArray();
            byte[] data = new byte[69];
            for (int i = 0; i < 69; i++) {
                data[i] = (byte) ("0123456789abcdef".indexOf(chars[i * 2]) << 4 | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            byte key = (byte) 109;
            data[0] = (byte) (data[0] ^ 0x4b);
            for (int i = 1; i < 69; i++) {
                data[i] = (byte) (data[i] ^ data[i - 1] ^ key);
            }
            pattern = new String(data, "UTF-8");
        } catch (Exception e) {
        }
        // An invalid decoded pattern makes compile throw outside the try, so the class fails to
        // initialise.
        Pattern.compile(pattern);
    }

    public static boolean isEmpty(String str) {
        // trim strips spaces and control characters, so whitespace-only strings also count as
        // empty, as does null.
        if (str == null || "".equals(str.trim())) {
            return true;
        }
        if (str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Leading and repeated delimiters yield no empty pieces: split(",a,,b, ", ",") gives [a, b],
     * since the trailing " " is dropped as blank, though blank middle pieces are kept. A null str
     * throws.
     */
    public static ArrayList split(String str, String delimiter) {
        ArrayList result = new ArrayList();
        if (str.length() == 0) {
            return result;
        }
        // An empty delimiter can't be searched for, so the whole string becomes the single piece.
        if (delimiter.length() == 0) {
            result.add(str);
            return result;
        }
        if (str.equals(delimiter)) {
            return result;
        }
        // Each pass removes at least one delimiter from str, so the loop ends once indexOf returns
        // -1.
        while (true) {
            int index = str.indexOf(delimiter);
            if (index == -1) {
                if (!isEmpty(str))
                    result.add(str);
                return result;
            } else if (index == 0) {
                str = str.substring(index + delimiter.length());
            } else {
                if (index >= 1) {
                    result.add(str.substring(0, index));
                    str = str.substring(index + delimiter.length());
                }
            }
        }
    }
}
