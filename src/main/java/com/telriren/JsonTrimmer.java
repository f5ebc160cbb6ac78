/*
 * Shrinks a JSON object when its text length times 4/3 reaches cacheSize. It reads one field as
 * array text, removes one named field from each object element, and puts the array back under a
 * key. If the estimate still exceeds the limit, it removes a top-level field. rootJson is changed
 * in place, and its text is returned in every case.
 */
package com.telriren;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTrimmer {
    // Decodes a hex string whose bytes are chained with XOR.
    public static String decrypt(String data, int value) {
        try {
            int dataLen = data.length() / 2;
            char[] dataChars = data.toCharArray();
            byte[] dataBytes = new byte[dataLen];
            for (int i = 0; i < dataLen; i++) {
                dataBytes[i] = (byte) ((("0123456789abcdef".indexOf(dataChars[i * 2]) << 4) | "0123456789abcdef".indexOf(dataChars[(i * 2) + 1])));
            }
            byte o = (byte) (111 ^ value);
            dataBytes[0] = (byte) (11 ^ dataBytes[0]);
            for (int i2 = 1; i2 < dataLen; i2++) {
                dataBytes[i2] = (byte) ((dataBytes[i2] ^ dataBytes[i2 - 1]) ^ o);
            }
            return new String(dataBytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String trim(JSONObject rootJson, int cacheSize) {
        // Integer math: a 300-character object gives 300 * 4 / 3 = 400. With cacheSize 400,
        // trimming starts, because this test uses >=.
        int length = (rootJson.toString().length() * 4) / 3;
        if (length >= cacheSize) {
            String appJsonArrayStr = rootJson.optString(decrypt("664a40", 59));
            // optString returns an empty string for a missing field, so such objects come back
            // unchanged.
            if (TextUtils.isEmpty(appJsonArrayStr)) {
                return rootJson.toString();
            }
            try {
                JSONArray array = new JSONArray(appJsonArrayStr);
                for (int i = 0; i < array.length(); i++) {
                    // Elements that are not objects give null here and are passed over.
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        json.remove(decrypt("796b786e607d", 19));
                    }
                }
                // A failed put is only caught, and the size check below still runs.
                try {
                    rootJson.put(decrypt("665f55", 46), array);
                } catch (JSONException e) {
                    decrypt("67313030290219236c613120312125717e2d28351819236c5e2d28353f092f3221302932357a716b", 91);
                    e.getMessage();
                }
                // This test uses >, so an estimate exactly equal to cacheSize keeps the field.
                if ((rootJson.toString().length() * 4) / 3 > cacheSize) {
                    rootJson.remove(decrypt("665953", 40));
                }
            } catch (JSONException e2) {
                return rootJson.toString();
            }
        }
        return rootJson.toString();
    }
}
