/*
 * Copies cached data to names that carry an optional suffix and a hash of
 * AppInfoUtil.getUidString(). moveCacheFile copies a file to a new file beside it, handleCache
 * copies a preference value, and processConfig moves a config value from one hashed key to
 * another. buildFileName gives the target name for the first two, and buildKey gives the new key
 * for the third. A source is looked up under its plain name first, then under the name plus a
 * separator and the first 32 hash characters. For two identifiers, a done marker in the
 * PrefsWriter.PREFS_NAME preferences makes later calls return early.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheFileManager {
    public static final int flag;

    static {
        flag = 0;
        decrypt("431f1e2032201e18322e3f090b", 116);
        decrypt("43545668796b555e7968744240", 63);
        decrypt("4301003e2c3e000b2c3d211700", 106);
        decrypt("4351536d7c6e505b7c6d714750", 58);
        decrypt("432f2e1002102e2502130f393b", 68);
        decrypt("4361635d4c5e60664c50417775", 10);
        decrypt("432726180a1826200a16073126", 76);
        decrypt("4322201e0f1d23250f13023423", 73);
    }

    // Decodes a hex string whose bytes are chained with XOR.
    public static String decrypt(String data, int value) {
        try {
            // Each pair of hex digits gives one byte, so an odd trailing character is ignored. A
            // character outside lowercase 0-9a-f makes indexOf return -1, which sets high bits in
            // that byte.
            int dataLen = data.length() / 2;
            char[] dataChars = data.toCharArray();
            byte[] dataBytes = new byte[dataLen];
            for (int i = 0; i < dataLen; i++) {
                dataBytes[i] = (byte) ((("0123456789abcdef".indexOf(dataChars[i * 2]) << 4) | "0123456789abcdef".indexOf(dataChars[(i * 2) + 1])));
            }
            byte o = (byte) (70 ^ value);
            // The first byte is unmasked with a fixed constant only. Each later byte is XORed with
            // the already decoded byte before it and with o, so decoding must run front to back.
            // An empty input gives dataLen 0, this access throws, and the catch returns an empty
            // string.
            dataBytes[0] = (byte) (49 ^ dataBytes[0]);
            for (int i2 = 1; i2 < dataLen; i2++) {
                dataBytes[i2] = (byte) ((dataBytes[i2] ^ dataBytes[i2 - 1]) ^ o);
            }
            return new String(dataBytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies the file at path cacheId, or its hashed fallback, to a file in the same directory
     * named by buildFileName, and leaves the source in place. deviceInfoConfig chooses both the
     * name suffix and the pair of preference keys that hold the done markers.
     */
    public static void moveCacheFile(Context context, String cacheId, String shouldMoveTimestamp, boolean deviceInfoConfig) {
        String str;
        String str2;
        File fileInfo = new File(cacheId);
        // str is the marker key for one tracked identifier and str2 is the key for the other. Each
        // mode uses its own pair, so the two modes track their copies separately.
        if (deviceInfoConfig) {
            str = decrypt("434b4a7466744a4166776b5d5f", 32);
            str2 = decrypt("432627190b1927210b17063032", 77);
        } else {
            str = decrypt("435b596776645a5176677b4d4f", 48);
            str2 = decrypt("4307053b2a3806002a36271113", 108);
        }
        // The fallback path is cacheId plus a separator plus 32 hash characters. When the uid is
        // null, the missing plain path is kept, and the method later ends without copying.
        if (!fileInfo.exists()) {
            decrypt("5c242e35333531656e216f6e2b2021682c73213163662f2529656e213b74653d313a272772", 102);
            String generatedCache = AppInfoUtil.getUidString();
            if (generatedCache != null) {
                StringBuilder builder = StringBuilderHelper.newBuilder(cacheId).append(decrypt("1c", 27));
                String hash = HashUtils.hash(generatedCache);
                // substring(0, 32) needs a hash of at least 32 characters or it throws. An empty
                // hash is appended as it is.
                String fileName = builder.append(!TextUtils.isEmpty(hash) ? hash.substring(0, 32) : hash).toString();
                fileInfo = new File(fileName);
                if (!fileInfo.exists()) {
                    decrypt("5c161c07010703575c135d5c1912135a4b0e1f5641130351541d171b575c130946570f0308151540", 84);
                    return;
                }
            }
        }
        String generatedCache2 = buildFileName(deviceInfoConfig, fileInfo.getName());
        // The names match only when AppInfoUtil.getUidString() returned null and no suffix was added.
        // Source and target would then be the same file.
        if (fileInfo.getName().equals(generatedCache2)) {
            decrypt("5c3e342f292f2b7f7c353f337f7c3d323f7a36783d3c382e3c2c7f7c353f337f743536327f7f2e3e2e372568", 124);
            return;
        }
        // Returns when shouldMoveTimestamp is one of the two tracked identifiers and that
        // identifier's marker key already holds the done value. Any other identifier is never
        // stopped here.
        if ((decrypt("650c0700101c181e101011", 90).equals(shouldMoveTimestamp) && decrypt("00", 44).equals(context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(str, ""))) || (decrypt("45792027666c656273302d642077", 47).equals(shouldMoveTimestamp) && decrypt("00", 106).equals(context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(str2, "")))) {
            decrypt("1171302a3e37626e3d74363a2b692668692c2726636a232932343236", 97);
            decrypt("112f6e7460693c30632a686475377836377279783d347d776c6a6c68", 63);
            return;
        }
        // The target sits in the source's directory, so only the file name changes.
        File cacheFileInfo = new File(fileInfo.getParent(), generatedCache2);
        if (fileInfo.exists()) {
            // An existing target is never overwritten. In that case the method returns without
            // writing a marker.
            if (!cacheFileInfo.exists()) {
                CopyOnWriteArrayList list = ListHolder.items;
                String sourcePath = fileInfo.getAbsolutePath();
                String targetPath = cacheFileInfo.getAbsolutePath();
                FileOutputStream output = null;
                FileInputStream input = null;
                try {
                    input = new FileInputStream(sourcePath);
                    output = new FileOutputStream(targetPath);
                    // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the
                    // loop.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                } catch (Throwable e) {
                    IoUtils.closeQuietly(input);
                    IoUtils.closeQuietly(output);
                    // output is non-null only after the target was opened, so a partial target is
                    // deleted only when this call created it. The target did not exist before this
                    // call.
                    if (output != null) {
                        cacheFileInfo.delete();
                    }
                    decrypt("5c4f455e585e5a0e0d444e420e0d4c434e06", 13);
                    return;
                }
                // The streams are closed before any marker is written, so a marker follows only a
                // complete copy.
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
                // Only the two tracked identifiers get a marker. For any other identifier, the
                // existing target alone prevents a second copy.
                if (decrypt("6559525545494d4b454544", 15).equals(shouldMoveTimestamp)) {
                    PrefsWriter.writeString(context, str, decrypt("00", 97));
                    decrypt("116537292f237764253f2b227723", 116);
                }
                if (decrypt("45431a1d5c565f58490a175e1a4d", 21).equals(shouldMoveTimestamp)) {
                    PrefsWriter.writeString(context, str2, decrypt("00", 123));
                    decrypt("112f7d6365693d2e6f7561683d69", 62);
                    return;
                }
            }
            return;
        }
        decrypt("5c646e75737571252e612f2e6b6061286c33617123266f6569252e617b34257d717a676732", 38);
    }

    /**
     * Copies the value stored under cacheId, or under its hashed fallback key, from the
     * preferences file named by the decoded string. It writes the value into
     * PrefsWriter.PREFS_NAME under buildFileName(desensitization, cacheId) and does not remove the
     * source entry.
     */
    public static void handleCache(Context context, String cacheId, boolean desensitization) {
        String str;
        String str2;
        if (desensitization) {
            str = decrypt("4363625c4e5c62694e5f437562", 8);
            str2 = decrypt("437b7a4456447a7c564a5b6d7a", 16);
        } else {
            str = decrypt("436c6e5041536d6641504c7a6d", 7);
            str2 = decrypt("4322201e0f1d23250f13023423", 73);
        }
        String generatedCache = context.getSharedPreferences(decrypt("5718213f081a000412", 85), Context.MODE_PRIVATE).getString(cacheId, "");
        // The default is an empty string, so empty means the key is absent, and the hashed key is
        // tried next. With a null uid, no second lookup is made.
        if (TextUtils.isEmpty(generatedCache)) {
            decrypt("426d3e387963777e2b27743d2b66736a633b62206f2120656e6f2a236a607b7d7b7f", 40);
            String generatedCache2 = AppInfoUtil.getUidString();
            if (generatedCache2 != null) {
                StringBuilder builder = StringBuilderHelper.newBuilder(cacheId).append(decrypt("1c", 100));
                String hash = HashUtils.hash(generatedCache2);
                String prefsKey = builder.append(!TextUtils.isEmpty(hash) ? hash.substring(0, 32) : hash).toString();
                generatedCache = context.getSharedPreferences(decrypt("5779405e697b616573", 52), Context.MODE_PRIVATE).getString(prefsKey, "");
            }
            if (TextUtils.isEmpty(generatedCache)) {
                decrypt("421645400918514302180c05505c0f46501d08111840195b145a5b1e15145158111b00060004", 83);
                return;
            }
        }
        // Same done-marker check as in moveCacheFile, here keyed on cacheId.
        if ((decrypt("650c0700101c181e101011", 90).equals(cacheId) && decrypt("00", 45).equals(context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(str, ""))) || (decrypt("45792027666c656273302d642077", 47).equals(cacheId) && decrypt("00", 112).equals(context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(str2, "")))) {
            decrypt("113a6920626e7f3d723c3d787372373e777d66606662", 53);
            decrypt("114211581a1607450a4445000b0a4f460f051e181e1a", 77);
            return;
        }
        // The target key comes from cacheId itself, even when the value was found under the
        // fallback key.
        String fileName = buildFileName(desensitization, cacheId);
        // Equal keys mean AppInfoUtil.getUidString() returned null and desensitization is false,
        // so there is no distinct key to copy to.
        if (cacheId.equals(fileName)) {
            decrypt("5c515b40464044100656051e5b490c13525d50155917525357415343100656051e5b490c10415141584a07", 19);
            return;
        }
        // A value already under the target key is kept. Markers are written only when this call
        // fills the key.
        if (TextUtils.isEmpty(context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(fileName, ""))) {
            PrefsWriter.writeString(context, fileName, generatedCache);
            decrypt("5c6a607b7d7b7f2b3d6d3e256072372f61642a396b75737f2b3d68786e68786e3c", 40);
            if (decrypt("65717a7d6d6165636d6d6c", 39).equals(cacheId)) {
                decrypt("11184a54525e0a195842565f0a5e", 9);
                PrefsWriter.writeString(context, str, decrypt("00", 66));
            }
            if (decrypt("45055c5b1a10191e0f4c51185c0b", 83).equals(cacheId)) {
                decrypt("113466787e722635746e7a732672", 37);
                PrefsWriter.writeString(context, str2, decrypt("00", 107));
            }
        }
    }

    /**
     * Example with no suffix and a 10-character name: the result is 10 + 1 separator + 32 hash
     * characters = 43. When AppInfoUtil.getUidString() returns null, only the optional suffix is added.
     */
    public static String buildFileName(boolean desensitization, String originStr) {
        String generatedCache = AppInfoUtil.getUidString();
        if (desensitization) {
            originStr = StringBuilderHelper.newBuilder(originStr).append(decrypt("41110012", 70)).toString();
        }
        // With no uid, no hash is added, so the result can equal the input when desensitization is
        // false. Both callers check for that case.
        if (generatedCache != null) {
            StringBuilder builder = StringBuilderHelper.newBuilder(originStr).append(decrypt("1c", 81));
            String hash = HashUtils.hash(generatedCache);
            originStr = builder.append(!TextUtils.isEmpty(hash) ? hash.substring(0, 32) : hash).toString();
        }
        decrypt("56756650506c6a6471755c587b7f32226b7a333978626a6864286d7221287b24706c6a6471753239787b7f286d7221", 49);
        return originStr;
    }

    public static String buildKey(String spfKey, RiskConfig config) {
        // Unlike buildFileName, the full hash is appended. A null from AppInfoUtil.getUidString() is
        // concatenated as the text "null".
        String spfMdInfo = config.partnerCode + decrypt("1c", 24) + config.appKey + decrypt("1c", 104) + AppInfoUtil.getUidString();
        // The separator and the hash are always appended, so the key changes with partnerCode,
        // appKey and the uid.
        StringBuilder builderKey = StringBuilderHelper.newBuilder(spfKey).append(decrypt("1c", 48));
        String hashValue = HashUtils.hash(spfMdInfo);
        decrypt("561b0839221d17123e3433320b3d3e02040a1f1b323615115c57120b2537055a031c4f4a140a074a1e02040a1f1b5c5716151146031c4f", 95);
        return builderKey.append(hashValue).toString();
    }

    /**
     * Moves the config value from the key hashed over appId and appSecret to the key from
     * buildKey, which also covers AppInfoUtil.getUidString().
     */
    public static void processConfig(Context context, RiskConfig config) {
        String str = decrypt("45124b5b1f0f", 68);
        // The old key is a prefix plus a separator plus the full hash of appId, a separator and
        // appSecret.
        String temp2 = config.appId + decrypt("1c", 41) + config.appSecret;
        StringBuilder builderKey1 = StringBuilderHelper.newBuilder(str).append(decrypt("1c", 121));
        String mdSpfKey1 = HashUtils.hash(temp2);
        decrypt("5650437269565c59757f796f495c5c556f75494f415450797d5e5a171c59406e7c4e11485704015f414c0155494f415450171c5d5e5a0d485704", 20);
        String spfKey1 = builderKey1.append(mdSpfKey1).toString();
        String spfKey2 = buildKey(decrypt("45247d6d2939", 114), config);
        // If the keys were equal, the remove calls below would delete the only copy, so the method
        // returns here.
        if (spfKey1.equals(spfKey2)) {
            decrypt("5c13190204020652430c13191c303a5351101f12571b5510111503110152430c13191c303a535c190b4e520313031a0845", 81);
            return;
        }
        String configRaw = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(spfKey1, "");
        String configLogic = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(spfKey2, "");
        // A non-empty old value is written to the new key before the old key is removed. If the
        // new key already holds a value, that value wins and only the old entry is dropped.
        if (!TextUtils.isEmpty(configRaw)) {
            if (TextUtils.isEmpty(configLogic)) {
                decrypt("5c2822393f393d6978372822270b01686d2326687e3b242e353f697f2a3a2c2a3a2c7e", 106);
                PrefsWriter.writeString(context, spfKey2, configRaw);
                PrefsWriter.remove(context, spfKey1);
            } else {
                decrypt("5c1f150e080e0a5e551a5455101b1a53174f0e080e190a4f4f001f15103c365f5e060a011c1c4417490c131902085e4f001f15103c365f50150758011e4d", 93);
                PrefsWriter.remove(context, spfKey1);
            }
        } else {
            // An empty old value means there is nothing to move, and the new key is left as it is.
            decrypt("45445b515478721b16450c1a57425b520a53115e1011545f5e1b125b514a4c4a4e", 25);
        }
    }
}
