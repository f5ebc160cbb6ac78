/*
 * ReflectiveInvoker for a class given by name, with a fixed name decoded in an instance
 * initializer. It reports itself valid only when reporting is enabled in the inherited config, and
 * it ignores the type argument.
 */
package com.telriren;

public final class ResultInfo extends ReflectiveInvoker {

    static {
        decode("5a212f6e772b2a2b2a3d2c2b2737372b2c6d6222273b302b20676f2e212f38302b2c6d64732d6565732d3b652d653b3b65733b6565033526", 34);
    }

    public ResultInfo(String clazz) throws ClassLoadException {
        super(clazz);

    }

    /**
     * Turns hex pairs into bytes and XORs the first byte with 0x39. Each later byte is XORed with
     * the previous decoded byte and with i ^ 0x0f. A trailing odd character is ignored, and any
     * exception gives an empty string.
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

		byte key = (byte) (i ^ 0x0f);

		buf[0] = (byte) (buf[0] ^ 0x39);
		for (int j = 1; j < length; j++) {
			buf[j] = (byte) (buf[j] ^ buf[j - 1] ^ key);
		}

		string = new String(buf, "UTF-8");

		return string;
	} catch (Exception e) {
		return "";
	}
}

    {
        // This block runs only after the ReflectiveInvoker constructor returns, so name is not
        // set while that constructor runs.
        name =decode("4a0a125b5c1e111f08001b1c", 18);
    }

    @Override
    public final boolean isValid(String type) {
        return config.enableReport;
    }

    @Override
    public final String getName() {
        return name;
    }
}
