package com.telriren;

public class NetworkConfig {

  @MetaTag("SN:57:6009")
  public long cacheDuration = 60 * 60 * 24 * 3;

  @MetaTag("SN:66:6669")
  public long limit = -1;

  /**
   * 443 is the standard HTTPS port.
   */
  @MetaTag("SN:78:667c")
  public int port = 443;

  /**
   * Only the low 8 bits of key are used, and 0x32 and 0x16 are specific to this class; a null,
   * empty or malformed input gives "".
   */
  @RetainAtRuntime
  private static String decode(String s, int key) {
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
      byte keyByte = (byte) ((key & 0xFF) ^ 0x32) ;
      byte currentXorKey = (byte) ((decodedBytes[0] & 0xFF) ^ 0x16 & 0xFF);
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

}
