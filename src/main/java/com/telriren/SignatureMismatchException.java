/*
 * Runtime exception whose message combines a name with the app and trusted signature arrays,
 * joined by decoded text fragments. Arrays.toString renders a null array as "null".
 */
package com.telriren;

import java.util.Arrays;

    public final class SignatureMismatchException extends RuntimeException {

        public SignatureMismatchException(String str, String[] appSignatures, String[] trustSignatures) {
            super(decode("2d5f696a7b373d726827357c74793774", 78) + str + decode("490601632c0f0b010e4b4906124715",  50) + Arrays.toString(appSignatures) + decode("425a14415702195754430f105f4c4d5c084c", 107) + Arrays.toString(trustSignatures) + decode("40", 36));
        }

    /**
     * Static, so the constructor can call it inside super(...). The first byte is masked with 0x6e
     * and the chain key is i ^ 0x3d. Any exception gives an empty string.
     */
    public static String decode(java.lang.String s,int i) {
	try {
		char[] chars = s.toCharArray();

		int length = chars.length / 2;

		byte[] buf = new byte[length];
		String hex = "0123456789abcdef";
		String string;

		for (int j = 0; j < length * 2; j = j + 2) {

			int k = hex.indexOf(chars[j]);// 16进制 高4位
			int l = hex.indexOf(chars[j+1]);// 低4位

			buf[j / 2] = (byte) (k << 4 | l);
		}

		byte key = (byte) (i ^ 0x3d);

		buf[0] = (byte) (buf[0] ^ 0x6e);
		for (int j = 1; j < length; j++) {
			buf[j] = (byte) (buf[j] ^ buf[j - 1] ^ key);
		}

		string = new String(buf, "UTF-8");

		return string;
	} catch (Exception e) {
		return "";
	}
}
    }
