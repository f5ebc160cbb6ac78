/*
 * Loads and retries the SDK's remote configuration and keeps its load state in shared fields. load
 * copies the caller's settings into the shared config and restores a cached version record from
 * shared preferences. If that record is still valid it finishes at once; otherwise it starts a
 * network load, or registers a receiver that retries when the network returns. startLoad and
 * finishLoad open and close one load at a time through loading, loadLatch and lock, and
 * ensureLoaded and awaitLoaded wait on that latch. flushPending and applyRetryInfo pass queued
 * reports to an executor and write server-derived values back into the config.
 */
package com.telriren;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class RetryState {
    public final SdkConfig config;
    public ShieldBootstrap bootstrap;
    public final ConnectionHelper connectionHelper;
    public final RiskReporter reporter;
    public final ConcurrentLinkedQueue pendingQueue;
    public final Object queueLock;
    public final AtomicReference pendingRetry;
    public final AtomicReference lastResult;
    public final AtomicReference loadStatus;
    public final AtomicInteger retryCount;
    public final AtomicBoolean started;
    public final Object lock;
    public final CountDownLatch readyLatch;
    /**
     * Replaced by each startLoad, so a waiter must read it under lock and keep its own reference;
     * before the first load it is the latch made in the constructor.
     */
    public CountDownLatch loadLatch;
    /**
     * Guarded by lock; true from startLoad until finishLoad, so only one RequestTask runs at a
     * time.
     */
    public boolean loading;

    public RetryState(SdkConfig sdkConfig, ConnectionHelper connectionHelper, RiskReporter riskReporter) {
        this.retryCount = new AtomicInteger(0);
        this.loadStatus = new AtomicReference<>(LoadStatus.IDLE);
        this.loading = false;
        this.started = new AtomicBoolean(false);
        this.pendingQueue = new ConcurrentLinkedQueue<>();
        this.lock = new Object();
        this.loadLatch = new CountDownLatch(1);
        this.readyLatch = new CountDownLatch(1);
        this.queueLock = new Object();
        this.pendingRetry = new AtomicReference<>();
        this.lastResult = new AtomicReference<>();
        this.config = sdkConfig;
        this.connectionHelper = connectionHelper;
        this.reporter = riskReporter;
    }

    // Decodes a hex string whose bytes are XOR-chained with the given key.
    public static String decode(String str, int i) {
        // Pairs of lowercase hex digits become bytes, and a trailing odd digit is dropped. The
        // first byte is XORed with 75. Each later byte is XORed with the preceding already-decoded
        // byte and with the key XOR 91; for key 82 that is 82 ^ 91 = 9. An empty input fails at
        // index 0 and the catch returns "".
        try {
            byte[] bArr = new byte[str.length() / 2];
            char[] charArray = str.toCharArray();
            for (int i2 = 0; i2 < bArr.length; i2++) {
                bArr[i2] = (byte) (("0123456789abcdef".indexOf(charArray[i2 * 2]) << 4) | "0123456789abcdef".indexOf(charArray[(i2 * 2) + 1]));
            }
            byte b = (byte) (i ^ 91);
            bArr[0] = (byte) (75 ^ bArr[0]);
            for (int i3 = 1; i3 < bArr.length; i3++) {
                bArr[i3] = (byte) (b ^ (bArr[i3] ^ bArr[i3 - 1]));
            }
            return new String(bArr, "UTF-8");
        } catch (Exception unused) {
            return "";
        }
    }

    public final void ensureLoaded() {
        try {
            // startLoad returns false when a load is already running, and then this returns
            // without waiting.
            if (startLoad(null)) {
                CountDownLatch latch;
                synchronized (this.lock) {
                    latch = this.loadLatch;
                }
                // Waits at most five seconds; on timeout an error string is stored as the helper
                // key and the load is left running. Interruption and all other throwables are
                // swallowed.
                if (!latch.await(5, TimeUnit.SECONDS)) {
                    this.connectionHelper.setKey(decode("1c3f0114140e004e4f00145b5b1e0a1d1e1f1241480b090f1f095a5d140d014c461308530f1f024f53", 82));
                    return;
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Unlike ensureLoaded, this starts nothing and only waits up to five seconds on whichever
     * latch is current.
     */
    public final void awaitLoaded() {
        CountDownLatch latch;
        synchronized (this.lock) {
            latch = this.loadLatch;
        }
        try {
            if (!latch.await(5, TimeUnit.SECONDS)) {
                this.connectionHelper.setKey(decode("1c2d1306061c125c5d1206495a191b1d0d1b48490c1f1e06424f061f135e54011a411d0d105d41", 64));
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Copies field by field into the shared config object, so every holder of that same object
     * sees the new values. signature and errorMessage are not copied here; applyRetryInfo sets
     * them.
     */
    public final void load(Context context, SdkConfig sdkConfig, ResultStatusCallback resultCallback2) {
        SdkConfig target = this.config;
        target.partnerCode = sdkConfig.partnerCode;
        target.appName = sdkConfig.appName;
        target.timeoutMillis = sdkConfig.timeoutMillis;
        target.channel = sdkConfig.channel;
        target.region = sdkConfig.region;
        target.environment = sdkConfig.environment;
        target.appKey = sdkConfig.appKey;
        target.serverUrl = sdkConfig.serverUrl;
        target.proxy = sdkConfig.proxy;
        target.debugMode = sdkConfig.debugMode;
        target.collectLevel = sdkConfig.collectLevel;
        target.extraOptions = sdkConfig.extraOptions;
        target.customHeaders = sdkConfig.customHeaders;
        target.installPackages = sdkConfig.installPackages;
        target.sensorOptions = sdkConfig.sensorOptions;
        target.locationOptions = sdkConfig.locationOptions;
        target.wifiOptions = sdkConfig.wifiOptions;
        target.cameraOptions = sdkConfig.cameraOptions;
        target.bluetoothOptions = sdkConfig.bluetoothOptions;
        target.callbackOptions = sdkConfig.callbackOptions;
        target.sessionOptions = sdkConfig.sessionOptions;
        target.certificates = sdkConfig.certificates;
        target.httpOptions = sdkConfig.httpOptions;
        target.cacheOptions = sdkConfig.cacheOptions;
        target.deviceOptions = sdkConfig.deviceOptions;
        target.accountOptions = sdkConfig.accountOptions;
        target.userAgent = sdkConfig.userAgent;
        target.language = sdkConfig.language;
        target.installId = sdkConfig.installId;
        target.adOptions = sdkConfig.adOptions;
        target.permissionOptions = sdkConfig.permissionOptions;
        target.packageName = sdkConfig.packageName;
        target.errorCode = sdkConfig.errorCode;

        // Restore the cached version record stored in shared preferences
        ConnectionHelper helper = this.connectionHelper;
        // The helper keeps the caller's object itself, not the shared copy.
        helper.config = sdkConfig;
        Context helperContext = helper.appContext;
        String key = ConnectionHelper.buildUrl(sdkConfig);
        String stored = helperContext.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
        VersionInfo storedInfo;
        if (!TextUtils.isEmpty(stored)) {
            // The limit of -1 keeps trailing empty fields, so a record with an empty name still
            // splits into five parts. Any other count, or a number that fails to parse, leaves no
            // cached record.
            String[] parts = stored.split(ConnectionHelper.decode("22414141", 79), -1);
            if (parts.length == 5) {
                try {
                    String id = parts[0];
                    // Expiry in epoch milliseconds, as written by applyDeviceId.
                    long expireAt = Long.parseLong(parts[1]);
                    int major = Integer.parseInt(parts[2]);
                    int minor = Integer.parseInt(parts[3]);
                    String name = String.valueOf(parts[4]);
                    storedInfo = new VersionInfo(id, expireAt, major, minor, name);
                } catch (Exception e) {
                    ConnectionHelper.decode("3d0f293f3f3524233633726c2928392523297b7b293e232376", 72);
                    ReportCollector.errorToJson(e).toString();
                    storedInfo = null;
                }
            } else {
                storedInfo = null;
            }
        } else {
            storedInfo = null;
        }
        helper.cached = storedInfo;

        RiskReporter riskReporter = this.reporter;
        if (riskReporter.config != sdkConfig) {
            riskReporter.config = sdkConfig;
        }
        CollectorMap collectorMap = CollectorRegistry.INSTANCE;
        SdkConfig reporterConfig = riskReporter.config;
        // Every non-null collector in the registry is pointed at the reporter's config before
        // update runs.
        for (Map.Entry entry : (Set<Map.Entry>) collectorMap.collectors.entrySet()) {
            Collector collector = (Collector) entry.getValue();
            if (collector != null) {
                collector.config = reporterConfig;
            }
        }
        riskReporter.update();

        // The native call gets the context, the package name, and an array holding appKey and
        // signature.
        Object[] args = new Object[3];
        args[0] = riskReporter.context;
        args[1] = riskReporter.config.packageName;
        Object[] keys = new Object[2];
        SdkConfig currentConfig = riskReporter.config;
        keys[0] = currentConfig.appKey;
        keys[1] = currentConfig.signature;
        args[2] = keys;
        HelperJNI.callNative(7, args);

        ConnectionHelper versionHelper = this.connectionHelper;
        VersionInfo versionInfo = versionHelper.cached;
        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.name)) {
            VersionInfo cachedInfo = versionHelper.cached;
            // A cached record with a name whose expiry is still in the future counts as a finished
            // load. Retry info is applied without persisting it, the callback reports success, and
            // no request is made.
            if (cachedInfo == null || cachedInfo.timestamp > System.currentTimeMillis()) {
                applyRetryInfo(null);
                resultCallback2.onResult(true, null);
                return;
            }
        }
        // A network type of -1 means no load is attempted now.
        if (NetworkType.getNetworkType(context) != -1) {
            startLoad(resultCallback2);
        } else {
            String decode = decode("050d6362273d2f343135676f202d2c272a3b312a2d", 119);
            ConnectionHelper errorHelper = this.connectionHelper;
            // The error is written under the helper's monitor, the same one applyDeviceId holds.
            synchronized (errorHelper) {
                errorHelper.key = decode;
            }
            // Retry loading once the network becomes available
            ShellCallback retryCallback = () -> startLoad(null);
            try {
                IntentFilter filter = new IntentFilter(XorStringDecoder.decode("601b1e020912195e541f054e5918151454791815141f1203090b0b091912081f1d1b1d16", 19));
                // The receiver is registered with a broadcast permission. A registration failure
                // is ignored, and the caller still gets the failure result below.
                context.registerReceiver(new ActionReceiver(retryCallback), filter, XorStringDecoder.decode("626866273a71737b607e647e6265242874796a61636676633e3e74", 99), null);
            } catch (Throwable th) {
            }
            resultCallback2.onResult(false, decode);
        }
    }

    public final boolean startLoad(ResultStatusCallback resultCallback2) {
        CountDownLatch countDownLatch;
        // The check and the set happen under one lock, so two callers cannot both start a load.
        synchronized (this.lock) {
            if (this.loading) {
                return false;
            }
            // A fresh latch for each load keeps waiters on an earlier load from being released by
            // a later one.
            countDownLatch = new CountDownLatch(1);
            this.loadLatch = countDownLatch;
            this.loading = true;
        }
        // The runner gets this state, this load's latch and the callback.
        new RequestTask(this.config).execute(new AsyncTaskRunner(this, countDownLatch, resultCallback2));
        return true;
    }

    public final void applyDeviceId(DeviceIdHolder deviceIdHolder) {
        DeviceIdHolder.IdRecord idRecord = deviceIdHolder.record;
        // The record's timestamp is a duration added to now: a value of 3600000 gives an expiry
        // one hour ahead, which load then compares with the current time.
        VersionInfo versionInfo = new VersionInfo(idRecord.value, System.currentTimeMillis() + idRecord.timestamp, idRecord.status, idRecord.code, idRecord.extra);
        ConnectionHelper helper = this.connectionHelper;
        synchronized (helper) {
            helper.cached = versionInfo;
            // Saved under the same buildUrl key that load reads, so the record survives a restart.
            PrefsWriter.writeString(helper.appContext, ConnectionHelper.buildUrl(helper.config), versionInfo.describe());
            ConnectionHelper.decode("0d6560643234666076767c6d6a7f7a3b6a6a7221", 1);
            versionInfo.describe();
        }
    }

    public static String describe(RetryState retryState, RiskResultData descriptor) {
        // Other descriptor codes are formatted from code and message. For the matching code, the
        // holder's error message is preferred over the record's, and null is returned if both are
        // empty.
        if (!decode("7b4c4c", 23).equals(descriptor.code)) {
            return String.format(decode("0a5c7424085a6d7070312061666c2824773e683b302e657b6d7f6b6f2824773e683b", 54), descriptor.code, descriptor.message);
        }
        // For the matching code, data must hold a DeviceIdHolder; null data yields a fixed
        // message.
        DeviceIdHolder deviceIdHolder = (DeviceIdHolder) descriptor.data;
        if (deviceIdHolder == null) {
            return decode("190b2a3a25246855193c353e3a317e32521d734e0b2a3a2524", 103);
        }
        String id = deviceIdHolder.getErrorMessage();
        if (!TextUtils.isEmpty(id)) {
            return decode("1949687867662a175b7e777c78733c", 37) + id;
        }
        String value = deviceIdHolder.record.getErrorMessage();
        if (!TextUtils.isEmpty(value)) {
            return decode("197253435c5d112c60454c47434807", 30) + value;
        }
        return null;
    }

    public final void finishLoad(String str, CountDownLatch countDownLatch, ResultStatusCallback resultCallback2) {
        // A null or empty str means success; the same value becomes the helper key and decides the
        // callback's boolean.
        this.connectionHelper.setKey(str);
        synchronized (this.lock) {
            // loading is cleared before the latch opens, so a thread woken by the latch can start
            // a new load at once.
            this.loading = false;
        }
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
        if (resultCallback2 != null) {
            resultCallback2.onResult(TextUtils.isEmpty(str), str);
        }
    }

    public final void setStatus(LoadStatus status) {
        // Locks this object rather than queueLock, so it does not wait on flushPending.
        synchronized (this) {
            this.loadStatus.set(status);
        }
    }

    public final void flushPending(ServerConfig serverConfig) {
        ConcurrentLinkedQueue queue;
        // The snapshot, clear and status reset happen together under queueLock. Items added
        // afterwards wait for the next flush.
        synchronized (this.queueLock) {
            queue = new ConcurrentLinkedQueue<>(this.pendingQueue);
            this.pendingQueue.clear();
            this.loadStatus.set(LoadStatus.IDLE);
        }
        if (!queue.isEmpty()) {
            try {
                // Each item is sent as its own ReportRunnable on the IO executor. A throw from
                // submission stops the remaining items without reporting.
                while (true) {
                    PendingItem pendingItem = (PendingItem) queue.poll();
                    if (pendingItem == null) {
                        return;
                    }
                    ReportRunnable reportRunnable = new ReportRunnable(pendingItem, serverConfig);
                    int priority = TaskTypes.REPORT;
                    TaskExecutors.INSTANCE.ioExecutor.execute(reportRunnable);
                }
            } catch (Throwable th) {
            }
        }
    }

    public final void applyRetryInfo(RiskConfig riskConfig) {
        RetryInfo retryInfo = this.connectionHelper.createRetryInfo();
        SdkConfig sdkConfig = this.config;
        int code = retryInfo.level;
        String message = retryInfo.host;
        String detail = retryInfo.signed;
        // Held on the config's monitor so the three values and the timeout change together.
        synchronized (sdkConfig) {
            sdkConfig.errorCode = code;
            sdkConfig.errorMessage = message;
            sdkConfig.signature = detail;
            int timeout = sdkConfig.timeoutMillis;
            // Out-of-range timeouts fall back to a default chosen by the result code
            if (timeout < 2000 || timeout > 20000) {
                if (code == 0) {
                    sdkConfig.timeoutMillis = 15000;
                } else {
                    sdkConfig.timeoutMillis = 10000;
                }
            }
        }
        // Only a non-null riskConfig is persisted and refreshes the reporter. The cached-record
        // path in load passes null, so nothing is saved there.
        if (riskConfig != null) {
            SdkStateStore.save(AppContextHolder.getAppContext(), this.config, riskConfig);
            this.reporter.update();
        }
    }
}
