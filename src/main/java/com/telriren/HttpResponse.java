package com.telriren;

import org.json.JSONObject;

/**
 * Immutable result holding a code, a message and a data value. toString renders them as a JSON
 * object indented by two spaces, with its three keys taken from decoded strings.
 */
public final class HttpResponse {

    // Decodes a hex string whose bytes are chained together with XOR.
    public static String decode(String str, int size) {
        try {

            int len = str.length() / 2;
            char[] a = str.toCharArray();
            byte[] b = new byte[len];
            byte c = (byte) (size ^ 0x4e);
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                byte d = (byte) (("0123456789abcdef".indexOf(a[index]) << 4) | "0123456789abcdef".indexOf(a[index + 1]));
                if (i == 0) {
                    b[i] = (byte) (d ^ 0x36);

                } else {
                    b[i] = (byte) (d ^ b[i - 1] ^ c);
                }
            }
            return new String(b, "UTF-8");

        } catch (Exception e1) {
            return "";
        }
    }

    /**
     * 返回码
     */
    public final int code;

    /**
     * 响应信息
     */
    public final String message;

    /**
     * 响应数据
     */
    public final Object data;

    /**
     * The parameters come in a different order from the fields: message first, then code. data
     * arrives as a String although the field is declared as Object.
     */
    public HttpResponse(String message, int code, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public final String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decode("551c1b11", 0x5e), this.code);
            jsonObject.put(decode("5b7872", 0x28), this.message);
            jsonObject.put(decode("54040214", 0x47), this.data);
            return jsonObject.toString(2);
        } catch (Exception e1) {
            return decode("4d59", 0x11);
        }

    }

}
