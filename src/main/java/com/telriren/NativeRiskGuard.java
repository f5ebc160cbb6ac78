package com.telriren;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The risk SDK's engine behind FMAgent: it turns the start options into the config, runs the
 * config load, and serves fingerprint requests (device-data collection, upload, token) from its
 * cache or from a new run, telling the error-code listener of failed ones.
 */
public final class NativeRiskGuard {
    /** Results kept per partner and app key. */
    public static final ConcurrentHashMap CACHE = new ConcurrentHashMap();

    public final Object lock = new Object();
    public SdkConfig config;
    public RetryState session;
    public volatile ErrorCodeListener errorCodeListener;
    private final RiskRuntime runtime = new RiskRuntime();

    /** Receives the code and message of a failed request. */
    public interface ErrorCodeListener {
        void onError(int errorCode, String message);
    }

    /** The engine's latest result, as FMAgent reads it. */
    public static final class RiskRuntime {
        public volatile String blackbox;
        public volatile String deviceId;
        public volatile int code;
        public volatile String message;

        /** The device info, under the keys that RiskSdkBridge.toDeviceInfo reads. */
        public HashMap getMap() {
            return deviceInfo(deviceId, code, message, blackbox);
        }
    }

    public RiskRuntime getRuntime() {
        return runtime;
    }

    /** Builds the device-info map under the same encoded keys that RiskSdkBridge.toDeviceInfo reads. */
    public static HashMap deviceInfo(String deviceId, int code, String message, String token) {
        HashMap map = new HashMap();
        map.put(RiskSdkBridge.decode(94, "3d3909012533283433"), deviceId);
        map.put(RiskSdkBridge.decode(64, "2f372822270b01"), Build.BRAND);
        map.put(RiskSdkBridge.decode(107, "3a0806061013051d013d2a"), Build.MODEL);
        map.put(RiskSdkBridge.decode(79, "2938393b1b132f3e34"), Build.VERSION.SDK_INT);
        map.put(RiskSdkBridge.decode(119, "3817101a"), code);
        map.put(RiskSdkBridge.decode(112, "360208"), message);
        map.put(RiskSdkBridge.decode(2, "28786a63676f585978687776"), token);
        return map;
    }

    /**
     * Reads the options that RiskSdkBridge.buildOptions puts (the partner code is required), keeps
     * them as the config and starts the config load and a first fingerprint request.
     */
    public void init(Context context, Map<String, Object> options) {
        if (context == null || options == null) {
            throw new IllegalArgumentException("context and options are required");
        }
        String partner = text(options.get(RiskSdkBridge.decode(81, "2b2c2e3b2c2a100131363c")));
        if (TextUtils.isEmpty(partner)) {
            throw new IllegalArgumentException("the partner code is required");
        }
        AppContextHolder.init(context);
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.partnerCode = partner;
        sdkConfig.region = text(options.get(RiskSdkBridge.decode(104, "38081e1f1e020f")));
        sdkConfig.appKey = text(options.get(RiskSdkBridge.decode(108, "3a11002f340e1c")));
        sdkConfig.host = text(options.get(RiskSdkBridge.decode(31, "3865757468714159746d")));
        sdkConfig.appName = text(options.get(RiskSdkBridge.decode(18, "3a6f7e514f717276")));
        sdkConfig.channel = text(options.get(RiskSdkBridge.decode(6, "386163656a6163")));
        sdkConfig.collectLevel = text(options.get(RiskSdkBridge.decode(106, "380a05060f00112d350f15150f")));
        Object timeout = options.get(RiskSdkBridge.decode(113, "33011d193236001915272d071c"));
        if (timeout instanceof Integer) {
            sdkConfig.timeoutMillis = (Integer) timeout;
        }
        sdkConfig.packageName = context.getPackageName();
        sdkConfig.options.options.putAll(options);

        RetryState retryState;
        synchronized (lock) {
            config = sdkConfig;
            Context app = context.getApplicationContext();
            retryState = new RetryState(sdkConfig, new ConnectionHelper(app, sdkConfig), new RiskReporter(sdkConfig, app));
            retryState.bootstrap = new ShieldBootstrap(app, sdkConfig);
            retryState.bootstrap.initState();
            session = retryState;
        }
        retryState.load(context, sdkConfig, (success, message) -> {
        });
        request(sdkConfig, null, new TimingTracker(), RequestType.INIT);
    }

    /** The result kept for this config, or null when there is none or it has expired. */
    public CachedResult getCached(SdkConfig sdkConfig, TimingTracker tracker) {
        if (sdkConfig == null) {
            return null;
        }
        CachedResult cached = (CachedResult) CACHE.get(cacheKey(sdkConfig));
        if (cached == null || System.currentTimeMillis() - cached.time > TTL_MILLIS) {
            return null;
        }
        return cached;
    }

    /**
     * Runs one fingerprint request on the serial executor and hands its result to callback. A
     * success is cached and becomes the runtime's black box; a failure goes to the error-code
     * listener.
     */
    public void request(final SdkConfig sdkConfig, final PendingItem callback, final TimingTracker tracker, final RequestType type) {
        TaskExecutors.INSTANCE.serialExecutor.execute(() -> {
            ServerConfig result;
            try {
                result = fetch(sdkConfig, tracker);
            } catch (Throwable t) {
                result = failure(1002, String.valueOf(t));
            }
            result.tracker = tracker;
            if (result.errorCode == 0) {
                CACHE.put(cacheKey(sdkConfig), new CachedResult(result.token, result.deviceId, System.currentTimeMillis()));
                runtime.blackbox = result.token;
                runtime.deviceId = result.deviceId;
            }
            runtime.code = result.errorCode;
            runtime.message = result.errorMessage;
            ErrorCodeListener listener = errorCodeListener;
            if (result.errorCode != 0 && listener != null) {
                listener.onError(result.errorCode, result.errorMessage);
            }
            if (callback != null) {
                new ReportRunnable(callback, result).run();
            }
        });
    }

    /** Takes the token kept from an earlier run, else collects the device data and uploads it. */
    private ServerConfig fetch(SdkConfig sdkConfig, TimingTracker tracker) {
        RetryState retryState = session;
        if (sdkConfig == null || retryState == null) {
            return failure(1004, "not started");
        }
        // Waits for a running config load, or loads one when none is kept, before the upload.
        ConfigEntry status = StatusResolver.resolve(retryState, new ReportEventType(true, true, true));
        if (status != null) {
            return ServerConfig.build(sdkConfig, status);
        }
        AbstractCollector collector = new ConfigFetcher(tracker);
        ServerConfig kept = collector.fetchConfig(retryState);
        if (kept != null && kept.errorCode == 0) {
            return kept;
        }
        collector.execute(retryState, SystemClock.elapsedRealtime());
        byte[] payload = retryState.bootstrap.buildPayload(false, true, null);
        return collector.fetchConfig(retryState, collector.encode(retryState, payload));
    }

    private static ServerConfig failure(int code, String message) {
        return new ServerConfig("", "", "", 0, code, message, "");
    }

    private static String cacheKey(SdkConfig sdkConfig) {
        return sdkConfig.partnerCode + "|" + sdkConfig.appKey;
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** How long a kept result serves device-info callbacks. */
    private static final long TTL_MILLIS = 30 * 60 * 1000L;
}
