package com.telriren;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.InMemoryDexClassLoader;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The static cache is shared by all callers and is not synchronized.
 */
public class EnvUtils {
    public static final HashMap cache = new HashMap();

    // Decodes a hex string and undoes the chained XOR keyed by the given number
    public static String decrypt(String str, int key) {
        try {
            // An odd trailing character is dropped. A character outside lowercase hex makes
            // indexOf return -1, which corrupts that byte without failing. Empty input makes
            // bytes[0] throw, so "" is returned.
            int length = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Each byte after the first is the previous output XOR the input byte XOR mask.
            // Decoding therefore runs left to right, and every byte depends on all earlier ones.
            byte mask = (byte) (key ^ 0x63);
            // For example, a first input byte of 0x6a decodes to 0x00.
            byte current = (byte) (bytes[0] ^ 0x6a);
            bytes[0] = current;
            for (int i = 1; i < length; i++) {
                current = (byte) (current ^ bytes[i] ^ mask);
                bytes[i] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Collection runs only for the matching str, only while the cache lacks that key, and only
     * when the permission is granted. Every other call returns the shared cache as it is.
     */
    public static HashMap getCache(Context context, String str) {
        if (!decrypt("0b7479", 26).equals(str)) {
            return cache;
        }
        HashMap hashMap = cache;
        if (hashMap.containsKey(str) || !PermissionHelper.hasPermission(context, decrypt("0b30352922393275612a28203b253f25393e7f5838252e2823342e", 92))) {
            return hashMap;
        }
        ArrayList arrayList = new ArrayList();
        try {
            decrypt("0d293a11003a28333632090c313a3c3f2c292d3d786829262b222a6e2b2b", 72);
            Iterator it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (it.hasNext()) {
                arrayList.add(((NetworkInterface) it.next()).getName());
            }
            // For example, names lo and wlan0 print as "[lo, wlan0]", which is stored as "lo,
            // wlan0".
            String names = arrayList.toString();
            // Strip the surrounding brackets of the list's text form
            cache.put(decrypt("0b535e", 61), names.substring(1, names.length() - 1));
        } catch (SocketException e) {
            // On SocketException nothing is stored, so a later call tries again.
            decrypt("24655f4d56535767755941424611", 45);
            ReportCollector.errorToJson(e).toString();
        }
        return cache;
    }

    /**
     * Returns "" when package info is null or any step throws.
     */
    public static String getSignatureHash(Context context) {
        String packageName = context.getPackageName();
        try {
            String[] strArr = SettingsProbe.NAMES;
            SignatureServiceClient.packageName = packageName;
            PackageInfo packageInfo = (PackageInfo) SettingsProbe.call(strArr, strArr[1], new PackageInfoFetcher(context));
            if (packageInfo == null) {
                return "";
            }
            Signature[] signatureArr = packageInfo.signatures;
            // On API 28 and above, the first content signer's hash goes to native call 72. The
            // returned hash always comes from the first entry of the signatures array.
            if (Build.VERSION.SDK_INT >= 28) {
                // 134217728 is PackageManager.GET_SIGNING_CERTIFICATES.
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo(packageName, 134217728).signingInfo;
                if (signingInfo != null) {
                    Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
                    if (apkContentsSigners != null) {
                        String str = (String) HelperJNI.callNative(73, new Object[]{apkContentsSigners[0].toByteArray()});
                        if (!TextUtils.isEmpty(str)) {
                            HelperJNI.callNative(72, new Object[]{str});
                        }
                    }
                }
            }
            return (String) HelperJNI.callNative(73, new Object[]{signatureArr[0].toByteArray()});
        } catch (Throwable th) {
            decrypt("3c65414d59490f0045415018", 53);
            ReportCollector.errorToJson(th).toString();
            return "";
        }
    }

    // Returns 1 when the string read from the loader's first array element contains the given text
    public static int countMatchingDexPaths(ClassLoader loader, String str) {
        if (loader == null) {
            return 0;
        }
        // Only BaseDexClassLoader declares the field read below, so other loaders yield 0.
        if (!(loader instanceof BaseDexClassLoader)) {
            return 0;
        }
        try {
            Class<?> holderClass = Class.forName(decrypt("0e2c2433362b6c7423232e38216a43083401183c350d0c332e", 74));
            Method stringGetter = Class.forName(decrypt("0e4d4552574a0d1542424f59400b22695560795d546c6d524f1829614140404352", 43))
                    .getMethod(decrypt("1e391e052439252b", 65), null);
            Field arrayField = holderClass.getDeclaredField(decrypt("0e1b07273313121211001d", 121));
            arrayField.setAccessible(true);
            Field holderField = BaseDexClassLoader.class.getDeclaredField(decrypt("1a65616850516e73", 23));
            holderField.setAccessible(true);
            Object array = arrayField.get(holderField.get(loader));
            // Only the first element is checked. An empty array or any reflection failure yields
            // 0.
            if (Array.getLength(array) > 0) {
                String value = (String) stringGetter.invoke(Array.get(array, 0), null);
                if (value != null && value.contains(str)) {
                    return 1;
                }
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * The first probe that succeeds wins: 524288, then 1048576, then a positive native value on
     * API 31 to 35 when z is true, else 0.
     */
    public static int getDexLimit(boolean z) {
        try {
            Class.forName(decrypt("0e3b716627372e627535302c273c37706c3225262c3b704c1225262c3b1c0a21373938", 89));
            decrypt("0e3f2f2f382912162122283f7a4c092b2f3c361c193a3138292f3f7a7d353338367566043f11332c3e77", 93);
            return 524288;
        } catch (Throwable e) {
            // InMemoryDexClassLoader exists only from API 26.
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 26) {
                try {
                    ArrayList dexElements = getDexElements(InMemoryDexClassLoader.class);
                    for (int i2 = 0; i2 < dexElements.size(); i2++) {
                        // A null list or a non-matching element throws and is swallowed. The
                        // search then moves on to the API 31 check.
                        InMemoryDexClassLoader inMemoryDexClassLoader = (InMemoryDexClassLoader) dexElements.get(i2);
                        try {
                            // initialize false loads the class without running its static
                            // initializers.
                            Class.forName(decrypt("0e42081f5e4e571b0c4c49555e454e09154b5c5f554209356b5c5f55426573584e4041", 32), false, inMemoryDexClassLoader).getClass();
                            decrypt("0e76666671605b5f686b6176331e50545f7f756a7c4a566a4c587a6577485479727660253d7c6060362f4d76587a65773e", 20);
                            return 1048576;
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            int sdkLevel = Build.VERSION.SDK_INT;
            if (sdkLevel >= 31 && sdkLevel <= 35 && z) {
                try {
                    Object invoke = HelperJNI.callNative(77, null);
                    decrypt("0e7464647362595d6a69637431165a7867754a567b707462273b7a60686a66767f787328", 22);
                    // A null or non-Integer result throws and falls through to 0.
                    int intValue = ((Integer) invoke).intValue();
                    if (intValue > 0) {
                        return intValue;
                    }
                } catch (Throwable ignored) {
                }
            }
            decrypt("0e40505047566d695e5d5740050d4c53461513565040465d0f074b4c471c", 34);
            return 0;
        }
    }

    // Collects the instances returned by a hidden reflective lookup for the given class
    public static synchronized ArrayList getDexElements(Class cls) {
        ArrayList list = null;
        try {
            Method finder = Class.forName(decrypt("0e2c2433362b6c7423232e38216a513220082e3e3b", 74))
                    .getDeclaredMethod(decrypt("0d05163a201a0012080a01113b2e22280a15071111", 100),
                            Class[].class, boolean.class);
            finder.setAccessible(true);
            Object[][] groups = (Object[][]) finder.invoke(null, new Class[]{cls}, Boolean.TRUE);
            if (groups != null) {
                list = new ArrayList();
                for (Object[] group : groups) {
                    if (group != null) {
                        list.addAll(Arrays.asList(group));
                    }
                }
                return list;
            }
            return null;
        } catch (Throwable e) {
            decrypt("0d594a667c465c4e54565d4d67727e7456495b4d4d081e4c5b464613", 56);
            e.getMessage();
            return list;
        }
    }
}
