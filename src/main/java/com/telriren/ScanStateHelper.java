/*
 * Keeps scan settings and results for one app and device in the PrefsWriter preferences file.
 * saveScan writes several values from a RiskConfig, each under a key that buildKey makes from a
 * tag plus a hash of appId and deviceId. These are the wifi list, the bssid map, the scan count
 * and limit, a timestamp with the data version, the cache lifetime and an optional encoded
 * profile. readIndexes, loadWifiState, loadScan and shouldScan rebuild keys the same way and parse
 * stored text back. They return null or fall back to defaults when a value is absent, malformed or
 * fails its pattern. shouldScan combines a stored hex timestamp, a count and the cache lifetime
 * into a random yes/no decision.
 */
package com.telriren;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ScanStateHelper {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
        decode("497961", 45);
        decode("4d7f26212134706b", 63);
        decode("4a7b", 59);
        decode("4d124b410f07", 82);
        decode("4d6930327c7c", 41);
        decode("4d4910124a5f", 9);
        decode("4a26", 117);
        decode("5a39", 124);
        decode("4d124b5a1315", 82);
        decode("4d346d6a6a6f2326333f39", 116);
        decode("4a2222", 117);
        decode("54130a", 71);
        decode("086a3a31626f2e21617c2b2d7d6c3e3a", 122);
    }

    public static String buildKey(String tag, String appId, String deviceId) {
        // The ids reach the key only through HashUtils.hash, so each tag gets one entry per app
        // and device pair.
        String hashed = HashUtils.hash(StringBuilderHelper.newBuilder(appId)
                .append(decode("14", 55)).append(deviceId).toString());
        String key = StringBuilderHelper.newBuilder(tag)
                .append(decode("14", 47)).append(hashed).toString();
        decode("5e565f5f4347414564734a686547524e5f43756643477a7a480d01534a18494951020b084547524e5f430649495102075947194643477a7a48174e5102",
                4);
        return key;
    }

    public static int[] readIndexes(Context context, String appId, String deviceId) {
        final String key = buildKey(decode("4d0d545e1018", 77), appId, deviceId);
        // Reads go to the same preferences file name that PrefsWriter writes to.
        final SharedPreferences prefs = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
        String value = prefs.getString(key, "");
        decode("4b7063624d467c504b657a76747044486b6e6f7034296a623b7d6231", 55);

        // This is the same pattern saveScan applies before storing a wifi list. Integer.parseInt
        // below is not guarded, so a piece that is not a valid int would throw out of this method.
        if (!value.matches(decode("675b5915625a0d782e5b156222", 125))) {
            return null;
        }

        String[] str = value.split(decode("6510", 96));
        int[] indices = new int[str.length];
        for (int i = 0; i < indices.length; ++i) {
            indices[i] = Integer.parseInt(str[i]);
        }

        return indices;
    }

    // 解码十六进制编码的混淆字符串
    public static String decode(String s, int key) {
        // Same hex-and-XOR-chain scheme as the other decode, but with a mask of key ^ 0x50 and a
        // first-byte XOR of 0x39. Input encoded for one routine therefore does not decode with the
        // other.
        try {
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            byte mask = (byte) (key ^ 0x50);
            byte last = (byte) (bytes[0] ^ 0x39);
            bytes[0] = last;
            for (int i = 1; i < length; i++) {
                last = (byte) (last ^ bytes[i] ^ mask);
                bytes[i] = last;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 将风险配置中的扫描参数保存到本地缓存
     */
    public static void saveScan(Context context, SdkConfig sdkConfig, RiskConfig profileConfig) {
        // Each section reads one profileConfig field, builds its key with buildKey and writes
        // through PrefsWriter. Sentinel values decide whether a field is stored, cleared or left
        // alone.
        String v;

        // WIFI List
        v = profileConfig.wifiList;
        if (TextUtils.isEmpty(v)) {
            // An empty wifi list first clears cached files for this app and device, and the stored
            // list is then reset to empty below.
            CacheFileCleaner.clearCache(context, sdkConfig.appId, sdkConfig.deviceId);
        }

        String key = buildKey(decode("4d722b216f67", 50), sdkConfig.appId, sdkConfig.deviceId);
        decode("4e1907010d373d072b301f1c151a0b2e331015140b4f4807534f1f44114a46150101194a", 76);
        // A non-empty value that fails the pattern is neither written nor cleared, so the
        // previously stored value remains. The bssid map below follows the same rule with its own
        // pattern.
        if (!TextUtils.isEmpty(v)) {
            if (v.matches(decode("675b5915625a0d782e5b156222", 125))) {
                PrefsWriter.writeString(context, key, v);
            }
        } else {
            PrefsWriter.writeString(context, key, "");
        }

        // BSSID List
        v = profileConfig.bssidMap;
        key = buildKey(decode("4d673e3c7272", 39), sdkConfig.appId, sdkConfig.deviceId);
        decode("4e243a3c3002083c312a2c21202a0c0d2221282736130e2d28293672753a6e7222792c777b283c3c2477", 113);
        if (!TextUtils.isEmpty(v)) {
            if (v.matches(decode("675a60175b5d2e42342f63140f12454c3e5a2e5b5c2f42342f63140f12454c3e5a2e5a5b5b4e4f2c787860175b5d2e42342f63140f12454c3e5a2e5b5c2f42342f63140f12454c3e5a2e5a5b5b4e4e5b56",
                    8))) {
                PrefsWriter.writeString(context, key, v);
            }
        } else {
            PrefsWriter.writeString(context, key, "");
        }

        // 设置扫描次数
        v = String.valueOf(profileConfig.scanCount);
        // A count of -1 means none was configured, so the old stored count stays.
        if (!"-1".equals(v)) {
            key = buildKey(decode("4d035a4b0204", 67), sdkConfig.appId, sdkConfig.deviceId);
            decode("4e5b45434f6e78487f7f565c4543585f637a40434955160a45110d5d065308045743435b1f", 14);
            PrefsWriter.writeInt(context, key, profileConfig.scanCount);
        }

        // 设置扫描最大次数
        if (profileConfig.scanLimit != -1) {
            key = buildKey(decode("4d0e57550d18", 78), sdkConfig.appId, sdkConfig.deviceId);
            decode("4e4d5355596b7b5148716d544b464d454f417c6c56555f43001c53071b4b10451e124155554d09", 24);
            PrefsWriter.writeInt(context, key, profileConfig.scanLimit);
        }

        // 缓存相关数据
        int dataVersion = profileConfig.scanVersion;
        // Minutes become milliseconds, for example 30 → 1,800,000. The long literal makes the
        // product long, so large minute values do not overflow int.
        long expire = profileConfig.cacheMinutes * 60000L;
        long now = System.currentTimeMillis();
        key = buildKey(decode("4d2e77707075393c292523", 110), sdkConfig.appId, sdkConfig.deviceId);
        decode("4e213f3935070326333f3976703f6b77277c29727e2d39392165", 116);
        PrefsWriter.writeString(context, key,
                String.format(Locale.US, decode("1c5253040545", 84), Long.toHexString(now), dataVersion));

        // 设置缓存状态
        key = buildKey(decode("4d51080f0f1a5e45", 17), sdkConfig.appId, sdkConfig.deviceId);
        decode("4e150b0d01333712070b0d34271d151d15050138341510150a43440b5f4313481d464a151c5d141510150a06161c111a9b4336aa1551",
                64);
        // Stored as a duration rather than a deadline.
        PrefsWriter.writeLong(context, key, expire);

        String key1 = profileConfig.tokenKey;
        String blackBoxCipher = profileConfig.cipherText;
        // Nothing is written unless both the token key and cipher text are present and decryption
        // yields non-empty text. A failed decrypt is swallowed and leaves blackBoxText empty.
        if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(blackBoxCipher)) {
            String blackBoxText = "";
            try {
                blackBoxText = CacheEntry.decrypt(blackBoxCipher, decode("083363683b3677783825727424356763", 35));
                decode("5a54175c5c", 17);
                decode("153e6122712f", 98);
            } catch (Throwable ignore) {
            }

            String b2 = "";
            if (!TextUtils.isEmpty(blackBoxText)) {
                String tag = decode("4a36", 118);
                try {
                    // If encoding throws, b2 stays empty and the entry is still written with an
                    // empty second part.
                    b2 = new String(Base64.encode(blackBoxText.getBytes(decode("6c30235a24", 97)), Base64.DEFAULT),
                            decode("6c50433a44", 1));
                } catch (Throwable ignore) {
                }
                PrefsWriter.writeString(context, buildKey(tag, sdkConfig.appId, sdkConfig.deviceId),
                        String.format(Locale.US, decode("1c5a5c0c0a5a", 92), key1, b2));
            }
        }
    }

    /**
     * 从本地缓存加载扫描结果
     */
    public static RiskConfig.ScanResult loadScan(Context context, SdkConfig sdkConfig) {
        // Any exception, including one from JSON mapping, ends in null. The stored value must
        // split into exactly two parts: the first becomes the profile name and the second is
        // Base64 text holding JSON for RiskConfig.ScanResult.
        try {
            String key = buildKey(decode("4a62", 34), sdkConfig.appId, sdkConfig.deviceId);
            final SharedPreferences prefs = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
            String value = prefs.getString(key, "");

            if (!TextUtils.isEmpty(value) && value.contains(decode("1a2e", 126))) {
                String[] pair = value.split(decode("1a2e", 126));
                // String.split drops trailing empty strings, so a value ending in the separator
                // splits into one part and yields null.
                if (pair.length != 2) {
                    return null;
                }

                String profileAsString = pair[0];
                String jsonAsString = pair[1];
                String json = null;
                try {
                    json = new String(Base64.decode(jsonAsString, Base64.DEFAULT), decode("6c3c2f5628", 109));
                } catch (Throwable ignore) {
                }
                // When Base64 decoding throws, json stays null and control falls through to the
                // final return null.
                if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(profileAsString)) {
                    RiskConfig.ScanResult profile = (RiskConfig.ScanResult) JsonBeanMapper.fromJsonString(json, RiskConfig.ScanResult.class);
                    if (profile != null) {
                        profile.setName(profileAsString);
                        new HandleHolder(profile);
                    }
                    // The result may be null when JSON mapping produces nothing.
                    return profile;
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Reads the stored scan profile for ShieldBootstrap's device check: the name is the profile rule
     * the device must match; no exclusion rule is stored, so the path is null. Returns null when no
     * profile is stored.
     */
    public static AppInfoProvider.Info probe(Context context, SdkConfig sdkConfig) {
        RiskConfig.ScanResult scan = loadScan(context, sdkConfig);
        return scan == null ? null : new AppInfoProvider.Info(scan.getName(), null);
    }

    public static ScanResult loadWifiState(Context context, String appId, String deviceId) {
        String key = buildKey(decode("4d3d64662828", 125), appId, deviceId);
        final SharedPreferences prefs = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
        String value = prefs.getString(key, "");
        decode("4b243736111a2e23383e3332381e1f30333a3524011c3f3a3b24607536366f293665", 99);
        // Uses the same pattern saveScan checks before storing the bssid map. An absent value is
        // read as an empty string and tested against it.
        if (!value.matches(decode("675a60175b5d2e42342f63140f12454c3e5a2e5b5c2f42342f63140f12454c3e5a2e5a5b5b4e4f2c787860175b5d2e42342f63140f12454c3e5a2e5b5c2f42342f63140f12454c3e5a2e5a5b5b4e4e5b56",
                8))) {
            return null;
        }
        String[] result = value.split(decode("6563", 19));

        Set<Integer> times = new HashSet<Integer>();
        Map<Integer, Set<String>> wifis = new HashMap<Integer, Set<String>>();
        for (String str : result) {
            // indexOf > 0 needs at least one character before '-'. A piece like "12-..." maps time
            // 12 to the values after the dash. A piece like "-5" takes the else branch, where the
            // whole piece parses to -5 and goes into times.
            if (str != null && str.indexOf('-') > 0) {
                int offset = str.indexOf('-');
                int _offset = str.indexOf('-');
                _offset = _offset > 0 ? _offset : str.length();
                int time = Integer.parseInt(str.indexOf('-') > 0 ? str.substring(0, _offset) : str);
                String[] values = str.substring(offset + 1).split(decode("15", 58));

                // Pieces with the same time merge into one set. HashSet drops duplicate values,
                // and empty values are skipped.
                Set<String> w = wifis.get(time);
                if (w == null) {
                    w = new HashSet<String>();
                    wifis.put(time, w);
                }

                for (String value1 : values) {
                    if (!TextUtils.isEmpty(value1)) {
                        w.add(value1);
                    }
                }
            } else {
                int offset = str.indexOf('-');
                int time = Integer.parseInt(offset > 0 ? str.substring(0, offset) : str);
                times.add(time);
            }
        }

        // The two collections are filled independently, so one time can appear in both.
        return new ScanResult(times, wifis);
    }

    /**
     * 是否可以进行扫描
     */
    public static boolean shouldScan(Context context, SdkConfig sdkConfig) {
        // scanCounts stays 0, which means always scan, unless a parsable stored value shows the
        // cache is still fresh.
        int scanCounts = 0;
        String key = buildKey(decode("4d2a737474713d382d2127", 106), sdkConfig.appId, sdkConfig.deviceId);
        final SharedPreferences prefs = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
        String value = prefs.getString(key, "");
        decode("4b667574535673666a6c2337656c733c2272297c272b786c6c7427", 33);
        if (!TextUtils.isEmpty(value) && value.contains(decode("1d07", 87))) {
            int offset = value.indexOf(decode("1d00", 80));
            // The stored text is a hex timestamp, then a separator, then a decimal count. The
            // count substring starts two characters after the separator position.
            String scanTimes = value.substring(offset + 2);
            String scanTs = value.substring(0, offset);

            long last = 0;
            boolean parsed;
            try {
                // If either parse fails, the count assignment does not happen and scanCounts stays
                // 0.
                last = Long.parseLong(scanTs, 16);
                scanCounts = Integer.parseInt(scanTimes);
                parsed = true;
            } catch (Exception ignore) {
                parsed = false;
            }

            if (parsed) {
                long now = System.currentTimeMillis();
                key = buildKey(decode("4d00595e5e4b0f14", 64), sdkConfig.appId, sdkConfig.deviceId);
                // With no stored lifetime, the default is 86,400,000 ms, one day.
                long cacheMillis = prefs.getLong(key, 24 * 60 * 60 * 1000L);
                decode("5f343124282e6165243e363e36262276672e373b7675272e317e6030637e373633362925353f32396d293672",
                        99);

                // Inside the lifetime the stored count stands; for example, a timestamp from two
                // hours ago with the one-day default is still fresh. Once the lifetime passes, the
                // count resets to 0 and the method returns true.
                if (now - last <= cacheMillis) {
                    decode("4b302322050025303c3a6f3d2266", 119);
                } else {
                    decode("490002140f0f12041451531217020e084750081d0c0e0214", 69);
                    scanCounts = 0;
                }
            }
        }

        // 缓存未过期时，以 (100 - scanCounts)% 的概率扫描；否则总是扫描
        Random random = new SecureRandom();
        // nextInt(100) yields 0–99. With a count of 30, values 30–99 pass, a 70% chance. A count
        // of 100 or more always gives false, and a negative count always gives true.
        float probability = random.nextInt(100);
        return scanCounts == 0 || probability >= scanCounts;
    }

    public static String describe(RiskConfig.ScanResult result) {
        String configAsString = JsonBeanMapper.toJsonObject(result).toString();
        // String.format here uses the default locale, unlike the Locale.US calls in saveScan.
        return String.format(decode("4b697a7b49497156527f76717023647b28", 46), configAsString);
    }
}
