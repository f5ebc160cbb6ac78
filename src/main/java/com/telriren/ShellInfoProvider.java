/*
 * Gets, refreshes and hands out a risk token for the app. It reads the token from an in-memory
 * cache or from persisted storage, sends request bytes to the risk server, and stores what comes
 * back, wrapping each outcome as a ServerResponse or EncodedValue. The getRiskResult overloads go
 * through fetchRiskResult, which tries the cache, then the stored token, then waits on the retry
 * latch and finally asks TokenStore for a new token. handleResponse writes a successful reply to
 * the cache, the preferences and the native layer. The public steps time themselves through
 * defaultLogger, which is cast to TimingReportLogger, and tally under a success or a failure name.
 */
package com.telriren;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collector whose results are plain strings or wrapped values. It keeps no per-call state of its
 * own apart from the inherited logger and the lock taken in fetchRiskResult.
 */
public final class ShellInfoProvider extends AbstractCollector {

    public ShellInfoProvider(ReportLogger reportLogger) {
        super(reportLogger);
    }

    /**
     * Turns a hex string into bytes and undoes a chained XOR, then reads the result as UTF-8. Each
     * pair of hex digits gives one byte, and only lowercase digits are recognised. The first byte
     * is XORed with a fixed constant. Every later byte is XORed with the already-decoded byte
     * before it and with ch^8, so each byte depends on all earlier ones. Any exception, such as a
     * null input, yields an empty string instead of propagating.
     */
    public static String decode(String fp, int ch) {
        try {
            // An odd trailing hex digit is dropped by the integer division.
            int length = fp.length() / 2;
            char[] chars = fp.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = (byte) ((("0123456789abcdef".indexOf(chars[i * 2]) << 4) | "0123456789abcdef".indexOf(chars[(i * 2) + 1])));
            }
            byte key = (byte) (ch ^ 8);
            bytes[0] = (byte) (bytes[0] ^ 116);
            for (int i2 = 1; i2 < length; i2++) {
                bytes[i2] = (byte) (bytes[i2] ^ bytes[i2 - 1] ^ key);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final String readShellInfo(RetryState retryState, Context context) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String token;
        try {
            SignalRecord record = TokenStore.readCached(retryState.riskConfig);
            String cached;
            if (record != null) {
                long timestamp = record.timestamp;
                long ttl = record.ttl;
                // Cached value counts only while it has more than ten minutes left.
                if (System.currentTimeMillis() <= timestamp + ttl - 600000L) {
                    cached = record.value;
                } else {
                    cached = null;
                }
            } else {
                cached = null;
            }
            // An empty or stale cache falls through to the stored token, which may itself be null
            // or empty.
            token = TextUtils.isEmpty(cached)
                    ? TokenStore.readToken(context, retryState.riskConfig)
                    : cached;
        } catch (Throwable e) {
            ((TimingReportLogger) defaultLogger).tally(decode("1360734259666c69454f40567f604c4060696f", 106), elapsedRealtime);
            throw e;
        }
        ((TimingReportLogger) defaultLogger).tally(decode("13392a1b003f35301c16190f26391519393036", 51), elapsedRealtime);
        return token;
    }

    @Override
    public final EncodedValue handleResponse(RetryState retryState, byte[] bArr) {
        Context applicationContext = AppContextHolder.getContext();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        EncodedValue result;
        String timingName;
        int timingKey;
        try {
            try {
                RiskResultData resultData = new RiskRequestBuilder(retryState.riskConfig,
                        retryState.requestContext.signature, bArr).send();
                ServerConfig serverConfig = (ServerConfig) resultData.config;
                String str = resultData.code;
                String str2 = resultData.message;
                if (decode("440707", 15).equals(str)) {
                    String str3 = serverConfig != null ? serverConfig.content : null;
                    // Config present but with empty content counts as a failure. A null config
                    // skips this check and is handled by the else branch at 151.
                    if (serverConfig != null && TextUtils.isEmpty(str3)) {
                        EventReporter.report(LogTags.TAG_ERROR, decode("00332c26230f056c61327b6d20352c25", 32));
                        Object[] objArr = {decode("264c6d7d62632f326128327e7b72797d7639752f607f75705c563f3261283e73667f76", 115)};
                        result = EncodedValue.build(1003, String.format(Locale.US,
                                EncodedValue.decode("47474f3f1341564b4b0a585300", 68), objArr));
                        timingName = "06292b212338";
                        timingKey = 54;
                    } else {
                        EncodedValue response;
                        if (serverConfig != null) {
                            NetworkConfig networkConfig = serverConfig.networkConfig;
                            if (networkConfig != null) {
                                RiskConfig riskConfig = retryState.riskConfig;
                                Context context = AppContextHolder.getContext();
                                // The server timeout is in seconds. Multiplying by 1000 stores
                                // milliseconds, so 3600 becomes 3,600,000.
                                long ttl = networkConfig.timeout * 1000L;
                                String prefix = TokenStore.decode("137f26206f20346d", 75);
                                String appPair = riskConfig.appId + TokenStore.decode("4a", 74) + riskConfig.appKey;
                                // The preference key ends in a hash of appId, a separator and
                                // appKey, so each app id/key pair keeps its own TTL entry.
                                String prefKey = prefix + TokenStore.decode("4a", 88) + HashUtil.hash(appPair);
                                TokenStore.decode("005340677f5c5359787c467a6346427f7f4d084c4c5407", 117);
                                TokenStore.decode("14565357636a49464c6d69536a734941497479404c01105f0b17471c49121e4d59594105", 96);
                                PrefsWriter.writeLong(context, prefKey, ttl);
                                // The native report is only submitted when the flag is not -1 and
                                // the signature yields a non-empty first capture group. A regex
                                // error is treated the same as no match.
                                if (networkConfig.enabled != -1L) {
                                    String signature = retryState.riskConfig.signature;
                                    String str5;
                                    if (signature != null) {
                                        try {
                                            Matcher matcher = Pattern.compile(PatternProvider.signaturePattern()).matcher(signature);
                                            if (matcher.find()) {
                                                str5 = matcher.group(1);
                                            } else {
                                                str5 = null;
                                            }
                                        } catch (Throwable th) {
                                            str5 = null;
                                        }
                                    } else {
                                        str5 = null;
                                    }
                                    if (!TextUtils.isEmpty(str5)) {
                                        submitNativeReport(str5, networkConfig.type, str3);
                                    }
                                }
                            }
                            long currentTimeMillis = System.currentTimeMillis();
                            // Without a network config the cache TTL defaults to 259,200,000 ms,
                            // which is 72 hours.
                            long ttl = networkConfig == null ? 259200000L : networkConfig.timeout * 1000L;
                            RiskConfig riskConfig = retryState.riskConfig;
                            // The token goes to both the in-memory cache and persistent storage
                            // with the current time, which readShellInfo and fetchRiskResult later
                            // check against the TTL.
                            TokenStore.writeCached(new SignalRecord(str3, currentTimeMillis, ttl), riskConfig);
                            TokenStore.writeToken(applicationContext, retryState.riskConfig, str3, System.currentTimeMillis());
                            int state = ShieldBootstrap.state;
                            // The native call is made while holding the NativeLock class monitor,
                            // so it cannot run alongside other code that locks the same class.
                            synchronized (NativeLock.class) {
                                HelperJNI.KKkkK₭K₭₭k₭k₭KKkK(80, new Object[0]);
                            }
                            // The risk config, token and policy from the server are written to
                            // preferences only when non-empty, so an empty field keeps the value
                            // already stored.
                            if (!TextUtils.isEmpty(serverConfig.riskConfig)) {
                                PrefsWriter.write(applicationContext, decode("002a7375202b37", 50), serverConfig.riskConfig);
                            }
                            String str4 = serverConfig.token;
                            String str6 = serverConfig.policy;
                            Context context = AppContextHolder.getContext();
                            if (!TextUtils.isEmpty(str4)) {
                                PrefsWriter.write(context, AbstractCollector.decode("4d1940450a46501c0f", 11), str4);
                            }
                            if (!TextUtils.isEmpty(str6)) {
                                PrefsWriter.write(context, AbstractCollector.decode("4d7a23236767", 104), str6);
                            }
                            response = new EncodedValue(str3);
                        } else {
                            EventReporter.report(LogTags.TAG_ERROR, decode("174e434c4d5718084d4a5d474548514a4d021e5b5a4a55541803511e1e5b5a4a55541805561f0944514841", 68));
                            Object[] objArr = {decode("261a3b2b34357964377e64282d242f2b20", 37)};
                            response = EncodedValue.build(1003, String.format(Locale.US,
                                    EncodedValue.decode("47474f3f1341564b4b0a585300", 68), objArr));
                        }
                        // A background worker starts whenever the current holder has a target.
                        // This happens after both a stored token and the missing-config error.
                        TokenHolder holder = TokenHolder.current;
                        RiskConfig riskConfig = retryState.riskConfig;
                        if (!TextUtils.isEmpty(holder.target)) {
                            boolean z = riskConfig.debug();
                            Thread thread = new Thread(new TokenWorker(holder, applicationContext, z));
                            thread.setName(TokenHolder.decode("5f101110110617101c0c0c10174a", 23));
                            thread.start();
                        }
                        result = response;
                        timingName = "064e4c46445f";
                        timingKey = 81;
                    }
                } else {
                    // Non-success codes are compared against five known values. Four of them reset
                    // or clear throttling for the config token. The fifth resets the bootstrap and
                    // clears stored tokens, so the next fetch cannot reuse them.
                    if (decode("471b1f", 16).equals(str)) {
                        TokenThrottle.reset(retryState.riskConfig.token, ReportKeys.TOKEN_A);
                        EventReporter.report(LogTags.TAG_INFO, str2);
                    } else if (decode("472f24", 36).equals(str)) {
                        TokenThrottle.clear(applicationContext, retryState.riskConfig.token);
                        EventReporter.report(LogTags.TAG_CLEAR, str2);
                    } else if (decode("474e44", 69).equals(str)) {
                        TokenThrottle.reset(retryState.riskConfig.token, ReportKeys.TOKEN_B);
                        EventReporter.report(LogTags.TAG_CACHE, str2);
                    } else if (decode("470b08", 1).equals(str)) {
                        TokenThrottle.reset(retryState.riskConfig.token, ReportKeys.TOKEN_C);
                        EventReporter.report(LogTags.TAG_TOKEN, str2);
                    } else if (decode("440908", 8).equals(str)) {
                        RiskConfig riskConfig = retryState.riskConfig;
                        ShieldBootstrap.reset(applicationContext, riskConfig.appId, riskConfig.appKey);
                        TokenStore.clear(applicationContext, retryState.riskConfig);
                        EventReporter.report(LogTags.TAG_RETRY, str2);
                    } else {
                        EventReporter.report(LogTags.TAG_ERROR, str2);
                    }
                    // Every non-success path returns 1003, with the server code and message
                    // formatted into the text.
                    Object[] objArr = {String.format(decode("173b3c367232616473362127743261", 63), str, str2)};
                    result = EncodedValue.build(1003, String.format(Locale.US,
                            EncodedValue.decode("47474f3f1341564b4b0a585300", 68), objArr));
                    timingName = "0642404a4853";
                    timingKey = 93;
                }
            } catch (RiskException e) {
                // A RiskException from the request maps to 1002, and its message is both reported
                // and appended to the result.
                Object[] objArr = new Object[1];
                EventReporter.report(LogTags.TAG_ERROR, e.getMessage());
                objArr[0] = decode("1c3925217563222d2067", 45) + e.getMessage();
                result = EncodedValue.build(1002, String.format(Locale.US,
                        EncodedValue.decode("48043e2c373236646a382f323273212a79", 61), objArr));
                timingName = "061d1f15170c";
                timingKey = 2;
            }
        } catch (Throwable e) {
            ((TimingReportLogger) defaultLogger).tally(decode("061b1913110a", 4), elapsedRealtime);
            throw e;
        }
        ((TimingReportLogger) defaultLogger).tally(decode(timingName, timingKey), elapsedRealtime);
        return result;
    }

    /**
     * Resolves a token in four stages: the in-memory cache under this object's lock, the persisted
     * token when preferences or the config allow it, an optional bounded wait on the retry latch,
     * and finally a fresh request through TokenStore. Only the final stage returns the fetched
     * result under the second status pair.
     */
    public final ServerResponse fetchRiskResult(RetryState retryState, boolean fromCache, EncodedValue encodedValue, ReportLogger reportLogger) {
        Context context = AppContextHolder.getContext();
        String str;
        synchronized (this) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            str = null;
            String timingName;
            int timingKey;
            try {
                SignalRecord record = TokenStore.readCached(retryState.riskConfig);
                if (record != null) {
                    String str2 = record.value;
                    // The debug form is used when the record says so, or on the cached path while
                    // the inherited initialized flag is false.
                    String transformed = transform(fromCache && !initialized || record.debug, str2);
                    if (!TextUtils.isEmpty(transformed)) {
                        str = transformed;
                    }
                }
                timingName = "13657651496a656f4e4a705640444f6f6f706c";
                timingKey = 111;
            } catch (Throwable e) {
                timingName = "130013342c0f000a2b2f153325212a0a0a1509";
                timingKey = 10;
            }
            ((TimingReportLogger) defaultLogger).tally(decode(timingName, timingKey), elapsedRealtime);
        }
        if (TextUtils.isEmpty(str)) {
            RiskConfig riskConfig = retryState.riskConfig;
            int mode = PrefKeys.mode;
            boolean enabled = riskConfig.enabled;
            String appId = riskConfig.appId;
            String appKey = riskConfig.appKey;
            String build = PrefKeys.build(PrefKeys.decode("4d095041080e", 73), appId, appKey);
            // A missing key reads as -1, so the decision falls through to the config flag. For
            // example, enabled false and no stored value means the stored token is loaded.
            int i = context.getSharedPreferences(PrefsWriter.NAME, 0).getInt(build, -1);
            PrefKeys.decode("4b15060733241423230a00191f04033f261c1f15094a5713154b180754", 82);
            // A stored 0 or 1 decides; otherwise the config flag does.
            if (i == 1 || i == 0 ? i != 1 : !enabled) {
                SignalRecord load = TokenStore.loadToken(context, retryState.riskConfig);
                if (load != null) {
                    String value = load.value;
                    if (!TextUtils.isEmpty(value)) {
                        // A loaded token is copied back into the cache, so the next call finds it
                        // without reading storage.
                        TokenStore.writeCached(load, retryState.riskConfig);
                        str = transform(load.debug, value);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(str)) {
            // Waiting only happens on the cached path and only while the latch is not yet
            // released. The wait is capped at riskConfig.timeout milliseconds, and a timeout is
            // reported but does not stop the request below.
            if (fromCache && retryState.latch.getCount() != 0L) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long j = retryState.riskConfig.timeout;
                String timingName;
                int timingKey;
                try {
                    if (!retryState.latch.await(j, TimeUnit.MILLISECONDS)) {
                        EventReporter.report(LogTags.TAG_TIMEOUT, decode("3b162d7863256a7b3a2431312b256b783128247336", 36) + j);
                    }
                    decode("03352b3e776e010208103028391b0e3634287139", 43);
                    timingName = "16686c6672784d4d7e5941626d67464278";
                    timingKey = 103;
                } catch (Throwable e) {
                    timingName = "1632363c2822171724031b38373d1c1822";
                    timingKey = 61;
                }
                ((TimingReportLogger) defaultLogger).tally(decode(timingName, timingKey), elapsedRealtime);
            }

            // Null arguments fall back to the values held in retryState. getRiskResult(RetryState)
            // always passes null for both.
            EncodedValue value = encodedValue == null
                    ? (EncodedValue) retryState.encodedCache.get()
                    : encodedValue;
            ReportLogger logger = reportLogger == null
                    ? (ReportLogger) retryState.reportLogger.get()
                    : reportLogger;

            String fetchedRiskResult = TokenStore.requestToken(AppContextHolder.getContext(), retryState, value, logger);
            return new ServerResponse(ServerResponse.decode("47797e7e7c", 51), fetchedRiskResult, "", 0, 0,
                    ServerResponse.decode("21073721273721", 112), "");
        }
        return new ServerResponse(ServerResponse.decode("4741464644", 11), str, "", 0, 0,
                ServerResponse.decode("2138081e18081e", 79), "");
    }

    @Override
    public final ServerResponse getRiskResult(RetryState retryState) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ServerResponse response;
        try {
            response = fetchRiskResult(retryState, true, null, null);
        } catch (Throwable e) {
            ((TimingReportLogger) defaultLogger).tally(decode("1362715742626b6d61565776667978", 104), elapsedRealtime);
            throw e;
        }
        ((TimingReportLogger) defaultLogger).tally(decode("1325361005252c2a26111031213e3f", 47), elapsedRealtime);
        return response;
    }

    @Override
    public final ServerResponse getRiskResult(RetryState retryState, EncodedValue encodedValue) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ServerResponse response;
        try {
            response = fetchRiskResult(retryState, false, encodedValue, defaultLogger);
        } catch (Throwable e) {
            ((TimingReportLogger) defaultLogger).tally(decode("1540405441637253435c5d", 77), elapsedRealtime);
            throw e;
        }
        ((TimingReportLogger) defaultLogger).tally(decode("1569697d684a5b7a6a7574", 100), elapsedRealtime);
        return response;
    }

    /**
     * Encodes a non-empty token with TokenStore mode 1 for debug and mode 0 otherwise. An empty or
     * null token returns an empty string, which callers treat as no token.
     */
    public final String transform(boolean isDebug, String token) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String encode;
        try {
            encode = "";
            if (!TextUtils.isEmpty(token)) {
                if (isDebug) {
                    encode = TokenStore.encode(1, token);
                    decode("173d3029222637203075652a353f3a00073c75732a68653c3824743657572c2b", 57);
                } else {
                    encode = TokenStore.encode(0, token);
                    decode("1709041d161203140441511e010b0e34330841471e5c51080c104002454518", 13);
                }
            }
        } catch (Throwable th) {
            ((TimingReportLogger) defaultLogger).tally(decode("173e332a212534041c3f303a1b1f25", 58), elapsedRealtime);
            throw th;
        }
        ((TimingReportLogger) defaultLogger).tally(decode("170508111a1e0f3f27040b0120241e", 1), elapsedRealtime);
        return encode;
    }

    /**
     * Schedules native call 67 on the shared pool with the signature group, type and token, so
     * handleResponse does not block on it. Any failure happens on the pool thread, not in the
     * caller.
     */
    public static void submitNativeReport(String str, int type, String token) {
        Runnable task = () -> HelperJNI.KKkkK₭K₭₭k₭k₭KKkK(67, new Object[]{str, type, token});
        int mode = ThreadPoolConfig.mode;
        ThreadPools.instance.pool.execute(task);
    }
}
