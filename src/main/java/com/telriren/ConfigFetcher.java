/*
 * Fetches, caches and serves a server-issued token and configuration for a risk-data collector,
 * timing each outcome through the TimingTracker that serviceMarker is cast to. encode sends
 * collected device bytes through ShellDataCollector. On the success code it persists a cache
 * lifetime, tokens and a JSON record, both in memory via SdkTokenManager.storeRecord and in
 * preferences via saveToken. collect and fetchConfig read that data back: first the in-memory
 * record from findRecord, then persisted copies, and otherwise a locally built fallback
 * ServerConfig. Each return or rethrow in the public methods first records a stage whose label
 * comes from decode.
 */
package com.telriren;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state of its own; every timing call casts the inherited serviceMarker to TimingTracker,
 * and the two-argument fetchConfig reads the inherited preferCache flag.
 */
public final class ConfigFetcher extends AbstractCollector {

    public ConfigFetcher(ServiceMarker serviceMarker) {
        super(serviceMarker);
    }

    /**
     * Turns a lowercase hex string into bytes, then undoes a chained XOR in place: each output
     * byte depends on the previous output byte, so bytes must be processed strictly left to right.
     */
    public static String decode(String s, int encodeIdx) {
        try {
            // Two hex characters make one byte, so a trailing odd character is ignored.
            byte[] bytes = new byte[s.length() / 2];
            char[] chars = s.toCharArray();
            String dict = "0123456789abcdef";
            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (
                    ((dict.indexOf(chars[i * 2]) << 4) | dict.indexOf(chars[i * 2 + 1]))
                );
            }
            // The per-call key is encodeIdx XOR 0x13; for example encodeIdx 106 (0x6A) gives key
            // 0x79.
            byte key = (byte) (encodeIdx ^ 0x13);
            // The first byte is XORed only with 0x39, not with the key; t[0] then carries the
            // previous decoded byte into the loop.
            byte[] t = {(byte) (bytes[0] ^ 0x39)};
            bytes[0] = t[0];
            for (int i = 1; i < bytes.length; ++i) {
                byte prev = t[0];
                byte cur = bytes[i];
                // A later byte is recovered as previous decoded byte XOR ciphertext byte XOR key,
                // so a corrupted byte also corrupts the one after it.
                byte ciphered = (byte) (prev ^ cur);
                byte decoded_ = (byte) (ciphered ^ key);
                t[0] = decoded_;
                bytes[i] = decoded_;
            }
            
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any exception, such as from an input shorter than two characters, yields an empty
            // string instead of propagating.
            return "";
        }
    }

    /**
     * Synchronized on this instance, so concurrent callers read the in-memory record one at a
     * time; returns null both when lookup throws and when no record exists, each under its own
     * stage label.
     */
    public final synchronized String loadToken(RetryState state) {
        long start = SystemClock.elapsedRealtime();
        SignalRecord signalRecord;
        String token = null;
        try {
            signalRecord = SdkTokenManager.findRecord(state.config);
            if (signalRecord != null) {
                token = signalRecord.token;
            }
        } catch (Throwable e) {
            ((TimingTracker) serviceMarker).stage(decode("5e7b684f57747b7150546e485e5a5171716e72", 106), start);
            return null;
        }
        // A found record may still carry a null or empty token; that case is returned as is under
        // the success label.
        if (signalRecord == null) {
            ((TimingTracker) serviceMarker).stage(decode("5e6c7f5840636c664743795f494d4666667965", 125), start);
            return null;
        }
        ((TimingTracker) serviceMarker).stage(decode("5e5744637b58575d7c78426472767d5d5d425e", 70), start);
        return token;
    }

    /**
     * Sends deviceDataBytes to the server and maps the response code to an EncodedValue; every
     * branch sets label and labelKey so a single stage call at the end records the outcome.
     */
    @Override public final EncodedValue encode(RetryState riskCollector, byte[] deviceDataBytes) {
        Context context = AppContextHolder.getAppContext();

        long start = SystemClock.elapsedRealtime();
        EncodedValue result;
        String label;
        int labelKey;
        try {
            // The request uses the collector's config and its connection helper's cached value
            // together with the device bytes.
            ShellDataCollector collector = new ShellDataCollector(
                riskCollector.config, riskCollector.connectionHelper.cached, deviceDataBytes
            );
            RiskResultData data = collector.request();
            String code = data.code;
            // Only this response code leads to persisting anything; the other branches just report
            // an error result carrying the server message.
            if (code.equals(decode("093333", 32))) {
                Object responseData = data.data;
                // A success code without a payload is reported as error code 1100 rather than
                // treated as an empty success.
                if (responseData == null) {
                    result = EncodedValue.of(
                        1100,
                        String.format(
                            Locale.US, EncodedValue.decode("532618181c050453580a1d00004113184b", 15), 
                            decode("19195c7d6d72733f227138226e6b62696d6629", 120)
                        )
                    );
                    // Labels stay as hex here and are decoded once after the try, using the paired
                    // labelKey.
                    label = "4b76747e7c67";
                    labelKey = 114;
                } else {
                    ServerConfig serverResponse = (ServerConfig) responseData;
                    NetworkConfig networkConfig = serverResponse.networkConfig;
                    
                    if (networkConfig != null) {
                        RiskConfig riskConfig = riskCollector.config;
                    
                        Context context_ = AppContextHolder.getAppContext();
                        // The server's cacheDuration is multiplied by 1000; a value of 600 becomes
                        // 600000 and is stored as the lifetime that loadCachedRecord later reads.
                        long period = networkConfig.cacheDuration * 1000L;
                        String prefix = SdkTokenManager.decode("137f26206f20346d", 75);
                        String credentials = riskConfig.partnerCode + SdkTokenManager.decode("4a", 74) + riskConfig.appKey;
                        // The preference key includes a hash of partnerCode and appKey, the key
                        // SdkTokenManager.loadCachedRecord reads the lifetime under.
                        String key = prefix + SdkTokenManager.decode("4a", 88) + HashUtils.hash(credentials);
                        SdkTokenManager.decode("005340677f5c5359787c467a6346427f7f4d084c4c5407", 117);
                        SdkTokenManager.decode("14565357636a49464c6d69536a734941497479404c01105f0b17471c49121e4d59594105", 96);
                        PrefsWriter.writeLong(context_, key, period);
                    }

                    // Each token is written only when non-empty, so an absent value in this
                    // response leaves the previously stored one in place.
                    final String db = serverResponse.primaryToken;
                    final String memory = serverResponse.backupToken;
                    Context prefsContext = AppContextHolder.getAppContext();
                    if (!TextUtils.isEmpty(db)) {
                        PrefsWriter.writeString(prefsContext, AbstractCollector.decode("4d1940450a46501c0f", 11), db);
                    }
                    if (!TextUtils.isEmpty(memory)) {
                        PrefsWriter.writeString(prefsContext, AbstractCollector.decode("4d7a23236767", 104), memory);
                    }
                    
                    int count = CacheFileCleaner.INIT_FLAG;
                    // The native call is serialized with any other code that locks
                    // NativeBridge.class.
                    synchronized (NativeBridge.class) {
                        HelperJNI.callNative(80, new Object[0]);
                    }
                    
                    // A non-empty server message turns this success into error 1100; the cache
                    // lifetime and tokens above are already written, but no token record is
                    // stored.
                    String message = ((ServerConfig) data.data).getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        result = EncodedValue.of(
                            1100,
                            String.format(
                                Locale.US, EncodedValue.decode("532618181c050453580a1d00004113184b", 15), 
                                message
                            )
                        );
                        label = "4b52505a5843";
                        labelKey = 86;
                    } else {
                        String token_ = serverResponse.token;
                        String did = serverResponse.deviceId;
                        int userType = serverResponse.code;

                        // Builds the JSON record that becomes both the stored token data and the
                        // returned value; it has seven fixed keys, including the response token,
                        // device id, user type, a constant 0 and the response source.
                        String decode_ = ServerConfig.decode("470d0a0a08", 71);
                        String decode_1 = ServerConfig.decode("211e2e383e2e38", 105);
                        Map<String, Object> variableMap = new HashMap<>();
                        variableMap.put(ServerConfig.decode("141020280c1a011d1a", 74), decode_);
                        variableMap.put(ServerConfig.decode("06302f25200c06", 122), token_);
                        variableMap.put(ServerConfig.decode("136668687e7d6b736f5344", 56), did);
                        variableMap.put(ServerConfig.decode("003f3e3c1c14283933", 117), userType);
                        variableMap.put(ServerConfig.decode("1173747e", 46), 0);
                        variableMap.put(ServerConfig.decode("1f1a10", 85), decode_1);
                        variableMap.put(ServerConfig.decode("013c2e27232b1c1d3c2c3332", 123), data.source);
                        JSONObject jsonObject = new JSONObject(variableMap);

                        final String dataRaw = jsonObject.toString();

                        long time = System.currentTimeMillis();
                        long period;
                        // The fallback lifetime 259200000 ms equals 3 × 24 × 60 × 60 × 1000, the
                        // same three days used when fetchConfig reloads a persisted record.
                        if (networkConfig == null) { // 3 days
                            period = 259200000;
                        } else {
                            period = networkConfig.cacheDuration * 1000L; 
                        }
                        // The record is stamped with the current time; collect treats it as
                        // expired ten minutes before time plus period.
                        SignalRecord signalRecord = new SignalRecord(dataRaw, time, period);
                        // The same JSON is kept in memory and persisted to preferences; the two
                        // timestamps come from separate clock reads and can differ slightly.
                        SdkTokenManager.storeRecord(signalRecord, riskCollector.config);

                        long timestamp = System.currentTimeMillis();
                        SdkTokenManager.saveToken(context, riskCollector.config, dataRaw, timestamp);

                        final ConfigHolder configHolder = ConfigHolder.INSTANCE;
                        final RiskConfig config = riskCollector.config;
                        // Runs only when an endpoint is configured. It starts a separate thread,
                        // and encode returns without waiting for it.
                        if (!TextUtils.isEmpty(configHolder.value)) {
                            boolean isSync = config.isSync();
                            FileWriteTask task = new FileWriteTask(configHolder, context, isSync);
                            Thread thread = new Thread(task);
                            thread.setName(ConfigHolder.decodeStr("5f101110110617101c0c0c10174a", 23));
                            thread.start();
                        }

                        // 更新SDKToken
                        if (!TextUtils.isEmpty(serverResponse.sdkToken)) {
                            // A non-empty sdkToken replaces the stored one; an empty one leaves it
                            // untouched.
                            PrefsWriter.writeString(
                                context,
                                decode("4d3e6761343f23", 61), serverResponse.sdkToken
                            );
                        }

                        result = new EncodedValue(dataRaw);
                        label = "4b77757f7d66";
                        labelKey = 115;
                    }
                }
            } else if (code.equals(decode("0f4244", 87))) {
                // This response code maps to error 1004 with the server's message.
                result = EncodedValue.of(
                    1004,
                    String.format(
                        Locale.US, 
                        EncodedValue.decode("52291c080f00054c430a0b0b1255010a59", 29), 
                        data.message
                    )
                );
                label = "4b13111b1902";
                labelKey = 23;
            } else if (code.equals(decode("097a7b", 96))) {
                RiskConfig config = riskCollector.config;
                
                // This response code removes cached files and the cached token before reporting
                // 1003, so later reads fall back to empty or locally built data.
                CacheFileCleaner.clearCache(context, config.appKey, config.appSecret);

                SdkTokenManager.clearCachedToken(context, riskCollector.config);
                result = EncodedValue.of(
                    1003,
                    String.format(
                        Locale.US,
                        EncodedValue.decode("47474f3f1341564b4b0a585300", 68),
                        data.message
                    )
                );
                label = "4b6a6862607b";
                labelKey = 110;
            } else {
                // Any other code reports the same 1003 result as the previous branch but keeps all
                // cached data.
                result = EncodedValue.of(
                    1003,
                    String.format(
                        Locale.US, 
                        EncodedValue.decode("47474f3f1341564b4b0a585300", 68), 
                        data.message
                    )
                );
                label = "4b06040e0c17";
                labelKey = 2;
            }
        } catch (Throwable e) {
            try {
                decode("5e1d0e2f3e0c00151933381716505a081f5705", 12);
                String msg = e.getMessage();
                // A thrown request or persistence step becomes error 1002 carrying the exception
                // message, so callers get a result rather than an exception.
                result = EncodedValue.of(
                    1002,
                    String.format(
                        Locale.US, EncodedValue.decode("48043e2c373236646a382f323273212a79", 61), msg
                    )
                );
            } catch (Throwable e1) {
                ((TimingTracker) serviceMarker).stage(decode("4b4e4c46445f", 74), start);
                throw e1;
            }
            label = "4b3e3c36342f";
            labelKey = 58;
        }
        ((TimingTracker) serviceMarker).stage(decode(label, labelKey), start);
        return result;
    }

    /**
     * Returns the token field from the stored JSON record, or the raw stored string when it is not
     * valid JSON, or null or empty when nothing is cached.
     */
    @Override public final String collect(RetryState collector, Context context) {
        long start = SystemClock.elapsedRealtime();
        String data;
        boolean empty;
        try {
            final SignalRecord filterRecord = SdkTokenManager.findRecord(collector.config);
            String filteredRaw = null;
            if (filterRecord != null) {
                long recorded = filterRecord.createdAt;
                long duration = filterRecord.ttlMs;
                // Expiry is brought forward by ten minutes (600000 ms); with createdAt 0 and ttlMs
                // 3600000 the record counts as invalid after 3000000.
                boolean invalid = System.currentTimeMillis() > recorded + duration - 10 * 60 * 1000;
                if (!invalid) {
                    filteredRaw = filterRecord.token;
                }
            }
            
            data = filteredRaw;
            if (TextUtils.isEmpty(data)) {
                // An expired or missing in-memory record falls back to the persisted token.
                data = SdkTokenManager.getCachedToken(context, collector.config);
            }
            empty = TextUtils.isEmpty(data);
        } catch (Throwable e) {
            ((TimingTracker) serviceMarker).stage(decode("5e1f0c2b33101f1514100a2329001f333f1f1610", 14), start);
            throw e;
        }
        // Empty data skips JSON parsing and is returned unchanged, which may be null.
        if (empty) {
            ((TimingTracker) serviceMarker).stage(decode("5e041730280b040e0f0b1138321b042824040d0b", 21), start);
            return data;
        }
        String token;
        try {
            JSONObject configRaw = new JSONObject(data);
            // getString throws when the key is missing, which takes the same path as unparsable
            // data and returns the whole raw string.
            token = configRaw.getString(decode("4d6e717b7e5258", 102));
        } catch (Throwable e) {
            ((TimingTracker) serviceMarker).stage(decode("5e3a290e16353a3031352f060c253a161a3a3335", 43), start);
            return data;
        }
        ((TimingTracker) serviceMarker).stage(decode("5e5340677f5c5359585c466f654c537f73535a5c", 66), start);
        return token;
    }
    
    /**
     * Resolves a ServerConfig from the in-memory token, then from the persisted record, and builds
     * a fallback with code 1006 when neither yields parsable data.
     */
    @Override public final ServerConfig fetchConfig(RetryState driver) {
        long start = SystemClock.elapsedRealtime();
        ServerConfig result;
        String label;
        int labelKey;
        try {
            Context context = AppContextHolder.getAppContext();
            String data = loadToken(driver);
            
            // Step 0x00
            if (TextUtils.isEmpty(data)) {
                // Try use cache.
                final SignalRecord record = SdkTokenManager.loadCachedRecord(context, driver.config);
                // A persisted record is copied into memory with a fixed three-day lifetime,
                // regardless of the lifetime it was saved with.
                if (record != null) {
                    data = record.token;
                    if (!TextUtils.isEmpty(data)) {
                        RiskConfig config = driver.config;
                        long time = System.currentTimeMillis();
                        SdkTokenManager.storeRecord(new SignalRecord(data, time, 3 * 24 * 60 * 60 * 1000), config);
                    }
                }
            }
            
            // Step 0x01
            if (TextUtils.isEmpty(data)) {
                // The fallback ServerConfig carries a message built by buildEncodedMessage for
                // code 1006, so callers receive a config object instead of null.
                String decode = 
                    ConfigEntry.decodeText("13335d501c1f101a3b3f054a511010191f59", 32);
                RiskConfig config = driver.config;
                String json = SdkTokenManager.buildEncodedMessage(
                    AppContextHolder.getAppContext(), 
                    config, 
                    1006, 
                    decode
                );
                result = new ServerConfig(
                    ServerConfig.decode("470d0a0a08", 71),
                    json, 
                    "", 
                    0, 
                    1006, 
                    decode, 
                    ""
                );
                label = "5e6f7c5a4f6f66606c5b5a7b6b7475";
                labelKey = 126;
            } else {
                ServerConfig config;
                boolean parsed;
                // Parse time is recorded separately, under its own success or failure label, in
                // addition to the overall outcome of fetchConfig.
                long start2 = SystemClock.elapsedRealtime();
                try {
                    config = ServerConfig.parse(data);
                    parsed = true;
                } catch (Throwable e) {
                    config = null;
                    parsed = false;
                }
                ((TimingTracker) serviceMarker).stage(
                    parsed
                        ? decode("49161406112125050c0a06272614180d01303011011e1f", 20)
                        : decode("49696b796e5e5a7a73757958596b67727e4f4f6e7e6160", 107),
                    start2
                );
                // Data that fails to parse gets the same fallback as missing data but a different
                // stage label, which keeps the two causes distinguishable.
                if (config == null) {
                    String decode = 
                        ConfigEntry.decodeText("13335d501c1f101a3b3f054a511010191f59", 32);

                    RiskConfig config_ = driver.config;
                    final String json = SdkTokenManager.buildEncodedMessage(
                        AppContextHolder.getAppContext(), 
                        config_, 
                        1006, 
                        decode
                    );
                    result = new ServerConfig(
                        ServerConfig.decode("470d0a0a08", 71),
                        json, 
                        "", 
                        0, 
                        1006, 
                        decode, 
                        ""
                    );
                    label = "5e3e2d0b1e3e37313d0a0b2a3a2524";
                    labelKey = 47;
                } else {
                    result = config;
                    label = "5e47547267474e4844737253435c5d";
                    labelKey = 86;
                }
            }
        } catch (Throwable e) {
            ((TimingTracker) serviceMarker).stage(decode("5e13002633131a1c10272607170809", 2), start);
            throw e;
        }
        ((TimingTracker) serviceMarker).stage(decode(label, labelKey), start);
        return result;
    }
    
    /**
     * Parses value.json only when value.entry is null. Otherwise parsing is skipped and the
     * result comes from fetchConfig(collector) or from value.entry.
     */
    @Override public final ServerConfig fetchConfig(RetryState collector, EncodedValue value) {
        // The overall timing starts here and covers any nested parse or fallback call.
        final long start = SystemClock.elapsedRealtime();
        ServerConfig result;
        String label;
        int labelKey;
        try {
            ServerConfig config = null;
            if (value.entry == null) {
                final long start2 = SystemClock.elapsedRealtime();
                boolean parsed;
                try {
                    config = ServerConfig.parse(value.json);
                    parsed = true;
                } catch (Throwable e) {
                    config = null;
                    parsed = false;
                }
                ((TimingTracker) serviceMarker).stage(
                    parsed
                        ? decode("49161406112125050c0a06272614180d01303011011e1f", 20)
                        : decode("49696b796e5e5a7a73757958596b67727e4f4f6e7e6160", 107),
                    start2
                );
            }
            // A parsed config takes priority. preferCache comes next, and building from
            // value.entry is the last case.
            if (config != null) {
                result = config;
                label = "583a3a2e3b190829392627";
                labelKey = 44;
            } else if (preferCache) {
                // This calls the one-argument overload, which records its own stages, so one call
                // here can produce several stage entries.
                result = fetchConfig(collector);
                label = "5862627663415071617e7f";
                labelKey = 116;
            } else {
                // Reached only when parsing was skipped or failed and preferCache is false; a null
                // entry with a failed parse also ends here.
                result = ServerConfig.build(collector.config, value.entry);
                label = "587b7b6f7a584968786766";
                labelKey = 109;
            }
        } catch (Throwable e) {
            ((TimingTracker) serviceMarker).stage(decode("5811110510322302120d0c", 7), start);
            // Exceptions from the nested fetchConfig or from build are recorded under a failure
            // label and rethrown, not converted into a result.
            throw e;
        }
        ((TimingTracker) serviceMarker).stage(decode(label, labelKey), start);
        return result;
    }
}
