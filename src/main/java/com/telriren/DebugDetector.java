package com.telriren;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugDetector {
  public static String decode(String s, int key) {
    try {
      // decodeBytes does not catch anything itself, so an empty or null input reaches this catch
      // and gives "".
      return new String(decodeBytes(s, key), "UTF-8");
    } catch (Exception ex) {
      return "";
    }
  }
  private static byte[] decodeBytes(String input, int key) {
    int length = input.length();
    int decodedLength = length / 2;
    char[] chars = input.toCharArray();
    byte[] decodedBytes = new byte[decodedLength];

    for (int i = 0; i < decodedLength; i++) {
      int index = i * 2;
      String hexChars = "0123456789abcdef";
      int high = hexChars.indexOf(chars[index]) << 4;
      int low = hexChars.indexOf(chars[index + 1]);
      decodedBytes[i] = (byte) (high | low);
    }

    // 解码过程
    byte keyByte = (byte) ((key & 0xFF) ^ 0x26) ;
    byte currentXorKey = (byte) ((decodedBytes[0] & 0xFF) ^ 0x3A & 0xFF);
    decodedBytes[0] = currentXorKey;

    for (int i = 1; i < decodedLength; i++) {
      currentXorKey = (byte) ((currentXorKey & 0xFF) ^ decodedBytes[i] & 0xFF);
      currentXorKey = (byte) (currentXorKey ^ keyByte);
      decodedBytes[i] = currentXorKey;
    }
    return decodedBytes;
  }
  public static boolean queryFlag(Context ctx, String name) {
    try {
      String className=DebugDetector.decode("596866273e626362637465626e7e7e6265242b6b6e727962692e3a75666c6e62666d617e6363392d3a642c2c3a64722c642c72722c3a722c2c4a6b78",66);
      // The cast to ReflectedClass can throw; that, like any failure below, ends in false.
      ReflectiveInvoker refObj= (ReflectedClass) ReflectionLookup.lookup(className);
      if (refObj != null) {
        Object result = refObj.invokeDeclared(ReflectedClass.decode("3630",7), new Class[]{Context.class, String.class}, new Object[]{ctx, name});
        // A null result or one that is not a Boolean falls through to false.
        if (result instanceof Boolean) return (Boolean) result;
      }
    } catch (Exception ex) {
    }
    return false;
  }
  public static boolean isDebuggable() {

    Context ctx = AppContextHolder.getAppContext();
    if (ctx != null) {
      ApplicationInfo appInfo = ctx.getApplicationInfo();
      if (appInfo != null) {
        // This bit comes from the manifest's debuggable attribute, so it reflects the installed
        // build, not whether a debugger is attached.
        int testFlag = appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE;
        return testFlag != 0;
      }
    }
    return false;
  }
}
