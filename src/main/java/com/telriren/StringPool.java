package com.telriren;

public class StringPool {
  public static final String[] strings;

  public static String decode(String s,int key) {
    try {
      int length = s.length();
      int decodedLength = length / 2;
      char[] chars = s.toCharArray();
      byte[] decodedBytes = new byte[decodedLength];

      for (int i = 0; i < decodedLength; i++) {
        int index = i * 2;
        String hexChars = "0123456789abcdef";
        int high = hexChars.indexOf(chars[index]) << 4;
        int low = hexChars.indexOf(chars[index + 1]);
        decodedBytes[i] = (byte) (high | low);
      }

      // 解码过程
      byte keyByte = (byte) ((key & 0xFF) ^ 0x6e) ;
      byte currentXorKey = (byte) ((decodedBytes[0] & 0xFF) ^ 0x0D & 0xFF);
      decodedBytes[0] = currentXorKey;

      for (int i = 1; i < decodedLength; i++) {
        currentXorKey = (byte) ((currentXorKey & 0xFF) ^ decodedBytes[i] & 0xFF);
        currentXorKey = (byte) (currentXorKey ^ keyByte);
        decodedBytes[i] = currentXorKey;
      }

      return new String(decodedBytes, "UTF-8");
    } catch (Exception ex) {
      return "";
    }
  }

  static {
    // These calls run once, during class initialization, and their results are not kept.
    decode("6e131d5c450e141219140545460d0e0e0918454203160d0011030412110c09",113);

    decode("6e333d7c63283e3d3038363d28637d322b2432343228",81);
    decode("6e373978612a30363d30216162292a2a2d3c",85);

    decode("6e27296864262e20282828646832336968223f756e27393f383d",69);
    decode("6e6b6524256f2d306b7c7a717063786d61",9);

    decode("6e470a105b5c4d574d0a0d575b5c4d574d",36);
    decode("6e151b5a5b11534e1502041e02040e",119);
    decode("6e616f2e20626e777c272f6079766066607a2c",3);
    // The array always has five entries; any entry that fails to decode is "" rather than an
    // exception thrown from the static initializer.
    strings = new String[]{decode("6e19175659161d18044e560c0258421f030206",123),
            decode("6e1e10515e111a1f0349510b055f5d03120e111a1c155248030415",124),
            decode("6e59571619565d58440e164c4218155e477d675754505b49020f444352",59),
            decode("6e18165758171c19054f5905090c07040502134e5716191f111d18131c1d",122),
            decode("6e1e10515e111a1f0349510b055f5d03120e111a1c15",124)};
  }
}
