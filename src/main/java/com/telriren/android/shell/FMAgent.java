/*
 * Static entry points backed by one shared NativeRiskGuard, which is taken from SingletonHolder
 * when the class loads. They initialise the guard with a context and options, read a blackbox
 * string or a device-info map from its runtime, and register an error listener. One method
 * delivers a result through a callback. Results and errors reach the caller through an
 * InvocationHandler, called with a null proxy and method and an argument array led by a decoded
 * tag.
 */
package com.telriren.android.shell;

import android.content.Context;
import android.os.SystemClock;

import com.telriren.AppConfig;
import com.telriren.AppContextHolder;
import com.telriren.CachedResult;
import com.telriren.NativeRiskGuard;
import com.telriren.PendingItem;
import com.telriren.ReportRunnable;
import com.telriren.RequestType;
import com.telriren.SdkConfig;
import com.telriren.ServerConfig;
import com.telriren.SingletonHolder;
import com.telriren.TaskConfig;
import com.telriren.TaskExecutors;
import com.telriren.TimedCallback;
import com.telriren.TimingTracker;

import java.lang.reflect.InvocationHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FMAgent {
    /**
     * Shared by every method; its lock, config and errorCodeListener fields are read and written
     * directly.
     */
    private static final NativeRiskGuard guard;

    static {
        // Touches NativeRiskGuard so its static state is initialised before the instance is fetched.
        ConcurrentHashMap map = NativeRiskGuard.CACHE;
        guard = SingletonHolder.INSTANCE;
    }

    @Deprecated
    private static String getBlackbox(Context context) {
        // AppContextHolder.init runs with the given context before the runtime is read.
        AppContextHolder.init(context);

        String blackbox = guard.getRuntime().blackbox;
        // A null blackbox is returned as "", so callers never receive null.
        return blackbox == null ? "" : blackbox;
    }

    @Deprecated
    private static void setOnErrorCodeListener(final InvocationHandler invocationHandler) {
        // Replaces any earlier listener. The listener does nothing when the handler is null, and
        // it swallows any Throwable the handler throws.
        guard.errorCodeListener = (errorCode, message) -> {
            if (invocationHandler != null) {
                try {
                    // Argument array: the decoded tag, then the error code, then the message.
                    invocationHandler.invoke(null, null, new Object[]{decode("6c300d0627372829", 68), errorCode, message});
                } catch (Throwable ignored) {
                }
            }
        };
    }

    private static void initWithOptions(Context context, Map<String, Object> options) throws IllegalArgumentException {
        SystemClock.elapsedRealtime();

        try {
            // Any Throwable from guard.init is rethrown unchanged to the caller.
            guard.init(context, options);
        } catch (Throwable thr) {
            decode("6a636379475a7978435b607962657937307f64602f7979612520297a", 17);
            SystemClock.elapsedRealtime();

            throw thr;
        }

        decode("6a1f1f053b2605043f271c051e19054b4c03181c5305051d595c5506", 109);
        SystemClock.elapsedRealtime();
    }

    @Deprecated
    private static void onEvent(InvocationHandler invocationHandler) {
        // Delegates to the callback form of getDeviceInfo.
        getDeviceInfo(invocationHandler);
    }

    @Deprecated
    private static String onEvent() {
        // Unlike getBlackbox, this does not call AppContextHolder.init first.
        String blackbox = guard.getRuntime().blackbox;
        return blackbox == null ? "" : blackbox;
    }

    private static void getDeviceInfo(final InvocationHandler invocationHandler) {
        SystemClock.elapsedRealtime();
        PendingItem callback = result -> {
            decode("654250564a6d60525e4b476d6649480e155a41450a5c5c4400050c5f", 52);
            SystemClock.elapsedRealtime();

            if (invocationHandler != null) {
                try {
                    // The result's params go to the handler as the second array element;
                    // exceptions from the handler are ignored.
                    invocationHandler.invoke(null, null, new Object[]{decode("6c49747f5e4e5150", 61), result.getParams()});
                } catch (Throwable ignored) {
                }
            }
        };
        // The same wrapper serves both the cached path and the request path.
        TimedCallback wrapper = new TimedCallback(callback);
        SdkConfig config;
        // Only the read of guard.config is locked; the reference is used afterwards outside the
        // lock.
        synchronized (guard.lock) {
            config = guard.config;
        }
        TimingTracker tracker = new TimingTracker();
        // One tracker is shared by the cache lookup and by whichever path follows, either the
        // result object or the request.
        CachedResult cached = guard.getCached(config, tracker);
        if (cached != null) {
            // A cached result is delivered asynchronously; otherwise a new request is started.
            ServerConfig result = ServerConfig.create(config == null ? new AppConfig() : config.options, cached);
            result.tracker = tracker;
            ReportRunnable runnable = new ReportRunnable(wrapper, result);
            int mode = TaskConfig.mode;
            // The cached result is handed to the IO executor, so the callback runs on that
            // executor's thread and not on the caller's thread.
            TaskExecutors.INSTANCE.ioExecutor.execute(runnable);
            return;
        }
        // With no cached result, a request is issued with RequestType.CALLBACK and the callback
        // gets the eventual result.
        guard.request(config, wrapper, tracker, RequestType.CALLBACK);
    }

    private static Map<String, Object> getDeviceInfo() {
        SystemClock.elapsedRealtime();

        HashMap deviceInfo;
        try {
            // Returns the runtime's map as is; any Throwable is rethrown to the caller.
            deviceInfo = guard.getRuntime().getMap();
        } catch (Throwable thr) {
            decode("643f2c051e313f30151c2e22373b111a35347269263d39762020387c797023", 72);
            SystemClock.elapsedRealtime();

            throw thr;
        }

        decode("6441527b604f414e6b62505c49456f644b4a0c17584347085e5e4602070e5d", 54);
        SystemClock.elapsedRealtime();
        return deviceInfo;
    }

    /**
     * Same hex-pair and chained-XOR scheme as in TLog, but the first byte is XORed with 3 and the
     * key is seed ^ 0x75.
     */
    private static String decode(String encoded, int seed) {
        try {
            byte[] bytes = new byte[encoded.length() / 2];
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) (("0123456789abcdef".indexOf(chars[(i * 2)]) << 4) | "0123456789abcdef".indexOf(chars[(i * 2 + 1)]));
            byte key = (byte) (seed ^ 0x75);
            byte b = (byte) (3 ^ bytes[0]);
            bytes[0] = b;
            for (int j = 1; j < bytes.length; j++) {
                b = (byte) (b ^ bytes[j] ^ key);
                bytes[j] = b;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
