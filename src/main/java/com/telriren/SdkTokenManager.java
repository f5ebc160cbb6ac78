package com.telriren;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.telriren.android.shell.common.HelperJNI;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTokenManager {
    // Guards recordCache
    public static final Object cacheLock;

    // Guards the persisted token entries
    public static final Object prefsLock;
    // In-memory records keyed by cacheKey
    public static final ConcurrentHashMap recordCache;
    // Results already handed out by internString; cleared at 1000 entries
    public static final HashSet internedStrings;
    // Repeated results seen by internString before giving up
    public static int internMisses;
    // Sequence value reported in the common fields
    public static int requestSeq;
    // The task type TimingTracker.mark saw last
    public static int currentType;

    static {
        decode("13025b5d125d4910", 54);
        decode("13041416", 48);
        cacheLock = new Object();
        prefsLock = new Object();
        recordCache = new ConcurrentHashMap();
        internedStrings = new HashSet();
        internMisses = 0;
        requestSeq = 0;
    }

    
 /**
     * Decodes a hex-encoded string whose bytes are chained with a key-based XOR.
     *
     * @param encoded the hex-encoded string
     * @param key the decoding key used to transform the data
     * @return the decoded string, or an empty string if decoding fails
     */
    public static String decode(String encoded, int key) {
            try {
                String lookupTable = "0123456789abcdef";
                int length = encoded.length() / 2;
                char[] encodedChars = encoded.toCharArray();

                byte[] decodedBytes = new byte[length];
                for (int i = 0; i < length; i++) {
                    int highNibble = lookupTable.indexOf(encodedChars[i * 2]) << 4;
                    decodedBytes[i] = (byte) (lookupTable.indexOf(encodedChars[i * 2 + 1]) | highNibble);
                }

                byte transformKey = (byte) (key ^ 0x24);
                byte firstByte = (byte) (decodedBytes[0] ^ 0x67);
                decodedBytes[0] = firstByte;
                for (int i = 1; i < length; i++) {
                    firstByte = (byte) (firstByte ^ decodedBytes[i] ^ transformKey);
                    decodedBytes[i] = firstByte;
                }

                return new String(decodedBytes, "UTF-8");
            } catch (Exception e) {
                return "";
            }
    }

/**
     * Loads a cached signal record from SharedPreferences if it exists and has not expired.
     *
     * <p>The cache key is derived from the provided configuration. The stored value holds the creation time
     * in hex followed by the reversed token; the lifetime is read from a second preference entry.
     *
     * @param context the Android context used to access SharedPreferences
     * @param config  the configuration used to generate the cache key
     * @return a valid {@link SignalRecord} if the cache exists and is not expired, otherwise null
     */
    public static SignalRecord loadCachedRecord(Context context, RiskConfig config) {
        // Runs under prefsLock so the value read here matches the layout written by saveToken:
        // creation time in hex, a two-character separator, then the token reversed.
        String cached;

        Object object = prefsLock;
        synchronized (object) {
            CacheFileManager.processConfig(context, config);
            String cacheKey = cacheKey(config);
            decode("150310113c371816192c2f101a1f33395046031011505f1a08570e1142", 48);
            SharedPreferences preferences = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
            cached = preferences.getString(cacheKey, "");
            if ("".equals(cached)) {
                cached = null;
            }
            if (!TextUtils.isEmpty(cached) && cached.contains(decode("434b", 111))) {

                int tokenIndex = cached.indexOf(decode("4307", 35));
                // The token starts two characters past the separator, after the separator itself.
                int cacheCoveredLimit = tokenIndex + 2;
                String token = cached.substring(cacheCoveredLimit);
                int mode = ParseUtils.ZERO;
                if (!TextUtils.isEmpty(token)) {
                    // saveToken reversed the token before storing it, so it is reversed back here.
                    token = new StringBuilder(token).reverse().toString();
                }

                String timeHex = cached.substring(0, tokenIndex);
                long cachedAt = Long.parseLong(timeHex, 16);

                String ttlKeyPrefix = decode("137d24226d22366f", 73);
                String configSummary = config.partnerCode + decode("4a", 74) + config.appKey;
                String configHash = HashUtils.hash(configSummary);
                // The lifetime sits under its own key, hashed from partnerCode and appKey.
                String ttlKey = ttlKeyPrefix + decode("4a", 88) + configHash;

                decode("005340677f5c5359787c467a6346427f7f4d084c4c5407", 117);
                SharedPreferences preferences2 = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
                // With no stored lifetime the default is 259200000 ms, which is 72 hours.
                long ttlMs = preferences2.getLong(ttlKey, 259200000L);

                if (cachedAt > 0 && ttlMs > 0 && cachedAt + ttlMs - 600000L >= System.currentTimeMillis()) {
                    decode("156576775a517e707f4a49767c79555f362669767c79555f2c687724", 86);
                    SignalRecord record = new SignalRecord(token, cachedAt, ttlMs, 0);
                    return record;
                }
            }

            decode("150c1f1e333817191623201f15103c365f4f001f15103c365f5201485500021b", 63);
            return null;
        }
    }

    /**
     * Removes the token from both the memory cache and the stored preferences. The two locks are
     * taken one after the other and never nested.
     */
    public static void clearCachedToken(Context context, RiskConfig config) {

        synchronized (cacheLock) {
            String key = cacheKey(config);
            recordCache.remove(key);
        }

        synchronized (prefsLock) {
            String key = cacheKey(config);
            PrefsWriter.remove(context, key);
        }
    }

    /**
     * Calls the native helper again until it returns a result not handed out before. After 20
     * repeats in a row it accepts a repeat. Null or empty input is returned unchanged.
     */
    public static String internString(int strategy, String input) {
        if (TextUtils.isEmpty(input)) return input;

        // The set is bounded: at 1000 entries it is emptied and the repeat count reset.
        if (internedStrings.size() >= 1000) {
            internedStrings.clear();
            internMisses = 0;
            decode("002330100a2c302a2825170f2c2329282c36796c090a2c302a2825170f2c2329282c361108333a1a173075622e28253273753d2c64632f2c2329282c36633b", 5);
        }

        Object obj = HelperJNI.callNative(47, new Object[]{input, strategy});
        if (obj != null) {
            String resolved = (String) obj;
            if (internedStrings.add(resolved)) {
                return resolved;
            }
            if (internMisses >= 20) {
                internMisses = 0;
                return resolved;
            }
            internMisses++;

            decode("006d7e5e44627e64666b5941626d67666278373d787e6964362d61626d67666278377272", 75);
            decode("4759171a110d3a2701161b53", 52);
        } else {
            return input;
        }
        // Reached when the result was a repeat; retries with the same arguments.
        return internString(strategy, input);
    }

    /**
     * Builds a report string from the encoded payload and the serialized bootstrap data.
     *
     * @param context the Android context
     * @param config  the state holding the bootstrap data, the risk configuration and the load status
     * @param entry   the value holding an optional config entry
     * @param marker  the optional service marker
     * @return the report string, or the error JSON on failure
     */
    public static String buildReport(Context context, RetryState config, EncodedValue entry, ServiceMarker marker) {
        try {
            JSONObject payload = buildPayload(config, entry, marker);
            String base64Body;

            ShieldBootstrap bootstrapData = config.bootstrap;
            String bootstrapContent = null;
            try {
                byte[] bootstrapBytes = bootstrapData.buildPayload(false, true, null);
                if (bootstrapBytes != null) {
                    bootstrapContent = new String(bootstrapBytes, ShieldBootstrap.decode("082a39403e", 9));
                }
            } catch (Throwable t) {
                JSONObject errorInfo = ReportCollector.errorToJson(t);
                ReportCollector.record(LogTags.ENCODE_ERROR, errorInfo);
            }

            // The bootstrap text length travels as the report size, and is 0 when there is no
            // content.
            int reportType = 0;
            if (bootstrapContent != null) {
                reportType = bootstrapContent.length();
            }

            fillCommonFields(context, config.config, payload, reportType, false);

            String jsonStr = JsonTrimmer.trim(payload, config.config.payloadKey);
            byte[] payloadBytes = jsonStr.getBytes(decode("3244572e50", 97));
            // Flags 11 are URL_SAFE | NO_WRAP | NO_PADDING.
            base64Body = Base64.encodeToString(payloadBytes, 11);

            String result = decode("1348585a", 124) + base64Body + decode("49", 65)
                    + (bootstrapContent == null ? "" : bootstrapContent);
            return result;
        } catch (Throwable error) {
            JSONObject fallback = ReportCollector.errorToJson(error);
            return fallback.toString();
        }
    }

/**
     * Builds the main request payload.
     *
     * <p>A single nested object holds the service marker data (if given), the config entry of the value
     * (if present) and the ordinal of the current load status.
     *
     * @param config the state holding the load status
     * @param entry   the value holding an optional config entry, may be null
     * @param marker  the service marker, may be null
     * @return the constructed JSON payload
     * @throws JSONException if JSON construction fails
     */
    public static JSONObject buildPayload(RetryState config, EncodedValue entry, ServiceMarker marker)
            throws JSONException {
        JSONObject validateCookie = new JSONObject();
        JSONObject inner = new JSONObject();

        if (marker != null) {
            String markerKey = decode("09667a", 65);
            // The marker must be a TimingTracker; any other type makes the cast throw.
            TimingTracker markerData = (TimingTracker) marker;
            JSONObject rawJson = null;
            try {
                rawJson = new JSONObject(markerData.toJson().toString());
            } catch (Throwable t) {
                TimingTracker.decode("143437312b2d2b0d113c372b6e7321362b2b", 66);
                // Invalid marker JSON becomes an empty object, so the marker key is still present.
                rawJson = new JSONObject();
            }
            inner.put(markerKey, rawJson);
        }

        if (entry != null) {
            ConfigEntry config2 = entry.entry;
            if (config2 != null) {
                String entryKey = decode("0b1709", 47);
                StringBuilder builder = new StringBuilder().append(config2.code).append(decode("5d", 108));
                String entryValue = config2.value;
                // The entry is written as its code, a separator, then the value, or nothing when the
                // value is null.
                inner.put(entryKey, builder.append(entryValue == null ? "" : entryValue).toString());
            }
        }

        inner.put(decode("040b1b", 62), ((LoadStatus) config.loadStatus.get()).ordinal());

        validateCookie.put(decode("023c2d", 5), inner);
        return validateCookie;
    }

    /**
     * Builds the key shared by the memory cache and the stored preferences. The same partnerCode
     * and appKey always give the same key.
     */
    public static String cacheKey(RiskConfig config) {
        String prefix;
        if (AppContextHolder.getAppContext() != null) {
            prefix = CacheFileManager.buildKey(decode("135801115545", 108), config);
        } else {
            String base = decode("130e57470313", 58);
            int loadState = CacheFileManager.flag;
            String content = config.partnerCode + CacheFileManager.decrypt("1c", 41) + config.appKey;
            prefix = StringBuilderHelper.newBuilder(base)
                    .append(CacheFileManager.decrypt("1c", 121))
                    .append(HashUtils.hash(content))
                    .toString();
            CacheFileManager.decrypt("5650437269565c59757f796f495c5c556f75494f415450797d5e5a171c59406e7c4e11485704015f414c0155494f415450171c5d5e5a0d485704", 20);
        }
        decode("143a696a2f286d6d25347c6d223d37321e147d6a2b2e2a1717256024243c6f", 29);
        return prefix;
    }

/**
     * Builds a message string from a request id and a report body.
     *
     * <p>The JSON object with both values and the common fields is serialized, Base64-encoded
     * (URL-safe, no padding, no wrap) and prefixed.
     *
     * @param context           the Android context
     * @param config            the configuration associated with this request
     * @param requestId         the request id
     * @param encodedReportBody the encoded report body
     * @return the message string, or the error JSON on failure
     */
    public static String buildEncodedMessage(Context context, RiskConfig config, int requestId,
                                             String encodedReportBody) {
        try {
            JSONObject validateCookie = new JSONObject();
            validateCookie.put(decode("04", 119), requestId);
            validateCookie.put(decode("0a", 82), encodedReportBody);
            // markEncoded is true, so the cached token is left out and the report size is written
            // as "0".
            fillCommonFields(context, config, validateCookie, 0, true);
            String jsonStr = JsonTrimmer.trim(validateCookie, config.payloadKey);
            byte[] jsonBytes = jsonStr.getBytes(decode("32293a433d", 12));
            String encoded = Base64.encodeToString(jsonBytes, 11);
            String prefix = decode("13203032", 20);
            return prefix + encoded;
        } catch (Throwable error) {
            JSONObject fallback = ReportCollector.errorToJson(error);
            return fallback.toString();
        }
    }

/**
     * Fills the JSON payload with the fields shared by reports and messages.
     *
     * <p>The fields include the config's app key and client tag, the collector's error keys and summary,
     * the current time, the cached token (unless {@code markEncoded} is set), the sequence value,
     * app info and the report size in hex. Failures are ignored.
     */
    public static void fillCommonFields(Context context, RiskConfig config, JSONObject payload, int reportSize, boolean markEncoded) {
        long now = System.currentTimeMillis();

        try {
            payload.put(decode("082f", 23), 1);
            payload.put(decode("11", 60), decode("522f28282a", 16));
            String appKeyField = decode("17", 27);
            String appToken = config.appKey;
            String osName = appToken == null ? "" : appToken;
            payload.put(appKeyField, osName);

            String organizationIdsString = ((AbstractMap) ReportCollector.reports).keySet().toString();
            String packageName = ReportCollector.collect();

            // The error key set text is added only when it is non-empty and differs from a fixed
            // value.
            if (!TextUtils.isEmpty(organizationIdsString) && !decode("3c5e", 124).equals(organizationIdsString)) {
                payload.put(decode("02", 0), organizationIdsString);
            }

            if (!TextUtils.isEmpty(packageName)) {
                payload.put(decode("0a343e", 14), packageName);
            }

            if (!TextUtils.isEmpty(config.clientTag)) {
                payload.put(decode("0610", 62), config.clientTag);
            }

            long timestamp = now;
            payload.put(decode("144d", 110), timestamp);

            if (!markEncoded) {
                String cachedToken = "";
                if (context != null) {
                    // With a context but no valid record this is null, and JSONObject.put with
                    // null removes the key instead of adding it. With a null context the field is
                    // "".
                    cachedToken = getCachedToken(context, config);
                }
                payload.put(decode("0301", 53), cachedToken);
            }

            Object sequenceSupplier = HelperJNI.callNative(86, null);
            String requestIdString = String.valueOf(requestSeq);

            // The native value is added to the sequence after a separator only when it is a
            // String.
            if (sequenceSupplier instanceof String) {
                requestIdString = requestIdString + decode("5d", 10) + sequenceSupplier;
            }

            payload.put(decode("0a06", 61), requestIdString);

            String distChannel = EnvUtils.getSignatureHash(context);
            payload.put(decode("03494a", 107), distChannel);

            // Example: a report size of 300 is written as "12c".
            String sizeHex = Integer.toHexString(reportSize);
            payload.put(decode("0b", 101), sizeHex);
        } catch (Throwable ignore) {
        }
    }

/**
     * Retrieves a {@link SignalRecord} from the in-memory cache if it exists and has not expired.
     *
     * <p>The cache key is generated from the provided configuration.
     * Expired entries are ignored but not removed in this method.
     *
     * @param config the configuration used to generate the cache key
     * @return the cached {@link SignalRecord} if valid, otherwise null
     */
    public static SignalRecord findRecord(RiskConfig config) {

        Object obj = cacheLock;
        synchronized (obj) {
            String key = cacheKey(config);
            SignalRecord record = (SignalRecord) recordCache.get(key);

            if (record != null) {
                long cachedAt = record.createdAt;
                long ttlMs = record.ttlMs;

                if (System.currentTimeMillis() <= cachedAt + ttlMs - 600000L) {
                    return record;
                }
            }

            return null;
        }
    }

    public static void storeRecord(SignalRecord record, RiskConfig config) {

        Object obj = cacheLock;
        synchronized (obj) {
            SignalRecord copy = new SignalRecord(record);
            String mapKey = cacheKey(config);
            recordCache.put(mapKey, copy);
        }
    }

    /**
     * loadCachedRecord takes prefsLock again. This is allowed because Java monitors are reentrant.
     * Returns null when there is no valid record.
     */
    public static String getCachedToken(Context context, RiskConfig config) {

        Object obj = prefsLock;
        synchronized (obj) {
            SignalRecord record = loadCachedRecord(context, config);
            return record != null ? record.token : null;
        }
    }

    /**
     * Writes the layout loadCachedRecord parses: the time in hex, then the token reversed.
     * Locale.US keeps the formatting independent of the device locale. An empty token is stored
     * unreversed.
     */
    public static void saveToken(Context context, RiskConfig config, String token, long timestampMs) {

        Object obj = prefsLock;
        synchronized (obj) {
            int flag = ParseUtils.ZERO;

            String tokenOrg = token;
            if (!TextUtils.isEmpty(tokenOrg)) {
                token = new StringBuilder(tokenOrg).reverse().toString();
            }

            String timeHex = Long.toHexString(timestampMs);
            String valueString = String.format(Locale.US, decode("422d2c7b7a2d", 95), timeHex, token);

            decode("132b343e3b01063d74672e35307c63222723752d2d3566", 20);
            String key = cacheKey(config);
            decode("147075715359666c69454f263170757127296c7e21786734", 70);

            PrefsWriter.writeString(context, key, valueString);
        }
    }
}
