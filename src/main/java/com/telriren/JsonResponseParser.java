/*
 * Parses a JSON reply into a RiskResultData. A success code gives the result mapped to the
 * requested class, and any other code gives a message with no object. Every failure inside parse,
 * including a result that will not map, reaches the caller as an ErrorCodeException with code -1.
 * The decode helper supplies all field names and constants, and toDebugString makes prefixed JSON
 * text.
 */
package com.telriren;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回文本
 */
public class JsonResponseParser implements ServiceLocator{
	static {
		decode("1f3f343a2438383138332f2b",65);
	}

	/**
	 * Uses the same hex-then-chained-XOR scheme as the other decode helpers, with a first-byte
	 * mask of 0x4b and a chain key of i ^ 0x6e.
	 */
	public static String decode(java.lang.String s, int i){try{int len = s.length() / 2;
         java.lang.String str = "0123456789abcdef"; char[] chars = s.toCharArray();
         byte[] bytes = new byte[len]; java.lang.String string;
         for (int j = 0; j < len; j++){
             byte a = (byte)(str.indexOf(chars[j * 2]) << 4);
             byte b = (byte)(str.indexOf(chars[j * 2 + 1]));
              bytes[j] = (byte) (a | b); }
            byte seed = (byte) (i^ 0x6e);
            bytes[0] = (byte) (bytes[0] ^ 0x4b);
            for (int j = 1; j < len; j++){
                bytes[j] = (byte) (bytes[j] ^ bytes[j- 1]^ seed); }
           string = new java.lang.String(bytes, "UTF-8");
          return string;
    }catch(Exception e){
        return "";
    }
    }

    /**
     * 解析返回的 JSON 数据
     */
    @Override
    public final RiskResultData parse(String str, Class bzClazz) throws ErrorCodeException {
        try{
        final JSONObject json = new JSONObject(str);
           // optString returns an empty string, not null, for a missing field.
           String retCode = json.optString(decode("2820272d",66));
            String errMsg = json.optString(decode("262a3422302420",76));
            String data = json.optString(decode("2f180f09",119));
            // Only this exact code counts as success; anything else returns a RiskResultData with no
            // result object.
            if (!TextUtils.isEmpty(retCode) && retCode.equals(decode("7b1414",122))) {
                final JSONObject resultJson = json.optJSONObject(decode("391514041b1a",108));
                final Object obj = JsonBeanMapper.fromJsonObject(resultJson, bzClazz);
                // This throw is itself caught below and rewrapped with code -1 and its message.
                if (obj == null){throw new ErrorCodeException(-1,decode("3939382837367a67347d6035372e",64));}
                decode("1f747f716f73737a73786460",10);
                new JsonHolder(resultJson);
                decode("1f1219170915151c151e0206",108);
                new ObjectHolder(obj);
                return new RiskResultData(retCode, errMsg, obj, null);
            }
            // Uses the data field as the message when errMsg is empty.
            return new RiskResultData(retCode, TextUtils.isEmpty(errMsg)?data:errMsg, null, null);
        }catch(Throwable t){
            throw new ErrorCodeException(-1, t.getMessage());
        }
    }
    
    public static String toDebugString(JSONObject jSONObject) throws JSONException {
        // Pretty-prints with an indent of two spaces. The JSONException that toString(int) can
        // throw is passed on to the caller.
        return decode("2f686f6562682c3b7e7f6f707127",7) + jSONObject.toString(2);
    }

    public static String toDebugString(Object object) {
        // Converts the object with JsonBeanMapper and prints the JSON on one line, without
        // indentation.
        return decode("2f4e5959585447424a5c500a1d585949565701",33) + JsonBeanMapper.toJsonObject(object).toString();
    }
}
