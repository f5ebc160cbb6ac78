/*
 * Works out a token identifier for the app. It reads encrypted copies from a SharedPreferences
 * entry and from a file in the app's files directory, decrypts them with keys fetched from native
 * code, and picks one through a count-based ordering. When no copy survives, it has native code
 * derive a new token from a random UUID. In either case a BackgroundTask thread is started with
 * the chosen token. The static flags and result fields are overwritten by every prepare call and
 * shared by all callers. decodeText supplies every string literal used here.
 */
package com.telriren;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ShellBootstrap {

    /**
     * Reset to zero by prepare. Bit i (1 to 3) marks an empty source slot, bit 4+index marks a
     * decryptPart failure, and bits 9 and 10 mark sources 1 and 2 disagreeing with the chosen
     * token.
     */
    public static int flags = 0;
    /**
     * Summary text from the last prepare call: source 1, a fixed piece, source 2, and optionally
     * the fpId part. It is set to "" when only the fixed piece would remain.
     */
    public static String result;

    /**
     * Fetches the key for index through native call 3 before checking src, so that call runs even
     * for empty input. A missing key or empty src returns null without setting a flag.
     */
    public static String decryptPart(int index, String src) {
        String key = (String) HelperJNI.callNative(3, new Object[]{Integer.valueOf(index)});
        if (key == null) return null;
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        try {
            byte[] bufferSrc = src.getBytes(decodeText("3a45562f51", 48));
            byte[] bufferKey = key.getBytes(decodeText("3a6e7d047a", 27));
            byte[] bufferDes = CacheEntry.decrypt(bufferSrc, bufferKey);
            return new String(bufferDes, decodeText("3a180b720c", 109));
        } catch (Throwable t) {
            ReportCollector.record(LogTags.TAG, t.getMessage());
            //设置失败标志
            flags |= 16 << index;
            return null;
        }
    }

    //用本地获取的密钥解密
    public static String decryptSafe(int index, String val) {
        if (val == null) return null;
        String privateKey = (String) HelperJNI.callNative(3, new Object[]{Integer.valueOf(index)});
        if (privateKey == null) return null;
        try {
            byte[] valBytes = val.getBytes(decodeText("3a07146d13", 114));
            byte[] keyBytes = privateKey.getBytes(decodeText("3a37245d23", 66));
            byte[] decryptBytes = CacheEntry.decryptKey(valBytes, keyBytes);
            return new String(decryptBytes, decodeText("3a7b68116f", 14));
        } catch (Exception e) {
            return null;
        }
    }

    public static String prepare(final Context context, RiskConfig config) {
        // Cleared first so the bits describe only this call.
        flags = 0;
        // This local comes from isEnabled() and is separate from config.debugMode, which decides
        // the fetch and fpId steps below.
        final boolean debugMode = config.isEnabled();
        File file = new File(context.getFilesDir().getAbsolutePath(), decodeText("414d075e09", 99));
        CacheFileManager.moveCacheFile(context, file.getAbsolutePath(), decodeText("1b21787f3e343d3a2b68753c782f", 69), debugMode);
        CacheFileManager.handleCache(context, decodeText("1b0b5255141e171001425f165205", 111), debugMode);

        // Slot 0 never carries data, and the flag loop and decryption both skip it.
        String[] ary = new String[4];
        ary[0] = "";
        String name = CacheFileManager.buildFileName(debugMode, decodeText("1b184146070d040312514c054116", 124));
        final SharedPreferences preferences = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
        ary[1] = preferences.getString(name, "");
        if (TextUtils.isEmpty(ary[1])) {
            // An empty stored preference is treated as absent, so the flag loop sets bit 1.
            ary[1] = null;
        }

        // Reading the file head under the class lock keeps concurrent prepare calls in this class
        // from interleaving on it.
        synchronized (ShellBootstrap.class) {
            file = new File(context.getFilesDir().getAbsolutePath(),
                    CacheFileManager.buildFileName(debugMode, decodeText("41602a7324", 78)));
            ary[2] = FileHelper.readFileHead(file);
        }

        if (config.debugMode) {
            //创建任务
            TokenFetchTask task = new TokenFetchTask(ary, context);
            int fetchStatus = FetchStatus.code;
            Future future = null;
            try {
                future = TaskExecutors.INSTANCE.ioExecutor.submit(task);
            } catch (Throwable t) {
                //do nothing
            }
            //等待
            if (future != null) {
                try {
                    // Waits at most 300 ms. A timeout or a task failure is swallowed, and prepare
                    // carries on with whatever is in ary.
                    future.get(300, TimeUnit.MILLISECONDS);
                    future.isDone();
                    decodeText("084a5978695b57424e64650c0f4a596f6f53555b4e4a64650c01527f63494317", 60);
                    decodeText("4f085c4046485d59777605", 47);
                } catch (Throwable e) {
                    decodeText("08382b0a1b2925303c16177e7d382b1d1d2127293c3816177e7f27213c2f3e273c3b747f65", 78);
                    e.toString();
                }
            }
        } else {
            // Without config.debugMode, slot 3 is nulled, so bit 3 is set and no fpId is produced.
            ary[3] = null;
        }

        int tmp;
        // For example, ary[1] null and ary[3] null give flags = 2 | 8 = 10.
        for (int i = 1, len = ary.length; i < len; i++) {
            tmp = i;
            if (ary[tmp] == null || ary[tmp].length() == 0) {
                //设置失败标志
                flags |= 1 << tmp;
            }
        }

        StringBuilder sb = new StringBuilder();
        //解密各来源的tokenId
        String[] encodes = new String[]{
                null, decryptPart(1, ary[1]), decryptPart(2, ary[2]), null};
        int mergeStatus = MergeStatus.code;

        String tokenId = null;
        int len = encodes.length;
        // The body runs at most once: on the first non-empty value it counts every value and then
        // breaks.
        for (int j = 0; j < len; j++) {

            if (encodes[j] != null && !"".equals(encodes[j]) && encodes[j].length() > 0) {

                //使用Map集合取得相同tokenId出现的次数
                Map<String, Integer> map = new HashMap<String, Integer>();
                for (String encode : encodes) {
                    // Empty strings and one fixed literal are left out of the counts.
                    if (!((TextUtils.isEmpty(encode)) || (decodeText("014a4851", 37).equals(encode)))) {
                        if (!map.containsKey(encode)) {
                            map.put(encode, 1);
                        } else {
                            int val = map.get(encode);
                            map.put(encode, val + 1);
                        }
                    }
                }

                //取得排序后的第一个tokenId
                TreeMap<String, Integer> treeMap = new TreeMap<String, Integer>(new ValueComparator(map));
                treeMap.putAll(map);
                tokenId = treeMap.firstKey();

                final String s = tokenId;
                final BackgroundTask task = new BackgroundTask(
                        context,
                        s,
                        config.debugMode,
                        debugMode);
                Thread t = new Thread(task);
                t.setName(decodeText("1b4c4d4c4d5a4b4c4050504c4b15", 62));
                t.start();

                if (encodes[1] != null && !tokenId.equals(encodes[1])) {
                    // For example, source 1 "A", source 2 "B" and chosen "A" set bit 9 only if
                    // source 1 differed; here bit 10 (1024) is set.
                    flags |= 1 << 9;
                }
                if (encodes[2] != null && !tokenId.equals(encodes[2])) {
                    flags |= 1 << 10;
                }

                if (!TextUtils.isEmpty(encodes[1])) {
                    sb.append(encodes[1]);
                }

                sb.append(decodeText("4c", 123));

                if (!TextUtils.isEmpty(encodes[2])) {
                    sb.append(encodes[2]);
                }

                break;
            }
        }

        if (tokenId == null) {
            //没有可用的tokenId时生成新的
            tokenId = (String) HelperJNI.callNative(2, new Object[]{UUID.randomUUID().toString()});
            Thread t = new Thread(new BackgroundTask(context, tokenId, config.debugMode, debugMode));
            t.setName(decodeText("1b626362637465626e7e7e62653b", 16));
            t.start();
            // The builder now holds only the fixed piece, so without an fpId it is cleared below
            // and result becomes "".
            sb.append(decodeText("4c", 111));
        }

        String fpId = null;

        if (config.debugMode) {
            decodeText("0837240514262a3f3319187166322e28263337191871703e38243e3c3124346b2f3063", 65);
            // The fpId is decrypted only when config.debugMode is set, from whatever slot 3 holds
            // after the fetch task.
            fpId = decryptPart(3, ary[3]);
        }

        if (!TextUtils.isEmpty(fpId)) {
            sb.append(decodeText("4c", 50));
            sb.append(decodeText("1c302711", 94));
            sb.append(fpId);
        } else {
            // Clears the builder when it holds only the fixed piece, meaning neither source
            // contributed text.
            if (sb.toString().equals(decodeText("4c", 7))) {
                sb.delete(0, sb.length());
            }
        }
        result = sb.toString();

        return tokenId;
    }

    //十六进制解码后逐字节链式异或还原
    public static String decodeText(String text, int flag) {
        try {
            byte key = (byte) (flag ^ 0x74);
            int len = text.length() / 2;
            char[] hexChars = text.toCharArray();
            byte[] bytes = new byte[len];
            int i = 0;
            while (i < len) {
                int i2 = i * 2;
                int indexOf = (("0123456789abcdef".indexOf(hexChars[i2]) << 4) | "0123456789abcdef".indexOf(hexChars[i2 + 1]));
                bytes[i] = (byte) indexOf;
                i++;
            }
            bytes[0] = (byte) (bytes[0] ^ 0x6f);
            for (i = 1; i < len; i++) {
                bytes[i] = (byte) (bytes[i] ^ (key ^ bytes[i - 1]));
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

}
