/*
 * Turns a JSON response string into a RiskResultData. parse() reads four fields. When the code
 * field equals a fixed decoded value, it requires two more fields, passes them to native call 75,
 * and maps the returned JSON text onto the requested type through JsonBeanMapper. Otherwise it
 * returns the code with the primary message, or the fallback when primary is empty. Every failure
 * leaves parse() as an ErrorCodeException with code -1.
 */
package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser implements ServiceLocator {

    static {
        decode("10040f011f03030a03081410", 33);
    }

    public static String serialize(Object value) {
        return decode("20213636373b282d25333f657237362639386e", 21) + JsonBeanMapper.toJsonObject(value).toString();
    }

    @Override
    public final RiskResultData parse(String response, Class type) throws ErrorCodeException {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString(decode("2776717b", 79));
            String primary = jsonObject.optString(decode("293b2533213531", 6));
            String fallback = jsonObject.optString(decode("20362127", 2));
            String deviceId = jsonObject.optString(decode("377d6f66626a5d5c7d6d7273", 94));
            // optString returns "" for a missing key, so an absent code takes the plain path at
            // the end.
            if (!TextUtils.isEmpty(code) && code.equals(decode("741010", 37))) {
                String encodedData = jsonObject.optString(decode("361011011e1f", 50));
                String encodedKey = jsonObject.optString(decode("361615051117063c2c", 52));
                // If either field is missing or empty, the native call is not made.
                if ((TextUtils.isEmpty(encodedKey)) || (TextUtils.isEmpty(encodedData))) {
                    throw new ErrorCodeException(-1, decode("362e2f3f20216d70236a7c31243d346076246b6b2e2d3d292f3e04147d70236a7c31243d34", 12));
                }
                Object decoded = HelperJNI.callNative(75, new Object[]{encodedData, encodedKey});
                // A null or non-String native result skips this branch and reaches the throw
                // below.
                if ((decoded instanceof String)) {
                    String decodedJson = (String) decoded;
                    Object value = JsonBeanMapper.fromJsonString(decodedJson, type);
                    decode("102c2729372b2b222b203c38", 9);
                    new ObjectHolder(decoded);
                    decode("104348465844444d444f5357", 102);
                    new ObjectHolder(value);
                    return new RiskResultData(code, primary, value, deviceId);
                }
                throw new ErrorCodeException(-1, decode("364d4c59455b474c1f1e5f4f4f1b1e5b5c4b51535e475c5b141c5d525f535b", 111));
            }
            // This path never carries a value or a device ID, so both are null.
            return new RiskResultData(code, TextUtils.isEmpty(primary) ? fallback : primary, null, null);
        } catch (Throwable e) {
            // Catching Throwable also rewraps the ErrorCodeExceptions thrown above, keeping their
            // message with code -1. Parse errors and mapping errors take this path too.
            throw new ErrorCodeException(-1, e.getMessage());
        }
    }

    public static String prettyPrint(Object value) throws JSONException {
        // value must be a String holding a JSON object, or this throws ClassCastException or
        // JSONException. toString(2) indents nested levels by two spaces.
        JSONObject jsonObject = new JSONObject((String) value);
        return decode("20494e4443490d1a5f5e4e515006", 125) + jsonObject.toString(2);
    }

    // 解码十六进制编码的混淆字符串
    public static java.lang.String decode(java.lang.String encoded, int key) {
        try {
            // An odd trailing hex character is dropped by the integer division.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; ; i++) {
                if (i >= length) {
                    // The mask depends on key and the first byte gets a fixed XOR. Each later byte
                    // is chained to the decoded byte before it.
                    byte mask = (byte) (key ^ 0x35);
                    bytes[0] = (byte) (bytes[0] ^ 0x44);
                    for (int j = 1; ; j++) {
                        if (j >= length) {
                            java.lang.String decodedText = new java.lang.String(bytes, "UTF-8");
                            return decodedText;
                        }
                        bytes[j] = (byte) (bytes[(j - 1)] ^ bytes[j] ^ mask);
                    }
                }
                int k = 2 * i;
                // Each pair of lowercase hex digits forms one byte; for example "0a" gives 10.
                // Uppercase digits give indexOf -1 and a wrong byte, with no exception.
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[k]) << 4 | "0123456789abcdef".indexOf(chars[(k + 1)]));
            }
        } catch (Exception e) {
            // Any exception, such as an index error on an empty input, yields "" instead of
            // propagating.
            java.lang.String fallback = "";
            return fallback;
        }
    }

}
