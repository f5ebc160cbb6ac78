/*
 * Sends SDK telemetry to EventReporter in three forms. report turns a run's tracker timings, error
 * state and session into two JSON objects, reportError sends a stack trace, and reportEvent
 * forwards JSON from the caller. Each computes elapsed time against an elapsedRealtime tag from
 * the caller where it takes one. Each catches any Throwable, so no exception reaches the caller.
 * Field names and categories come from decode.
 */
package com.telriren;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLogger {

    /**
     * Turns each pair of lowercase hex digits into a byte, then unchains them. The first byte is
     * XORed with a fixed seed, and each later one with the previous decoded byte and k^0x1a; for k
     * 0x3e that mask is 0x24. Input shorter than two chars fails on buf[0] and yields the empty
     * string.
     */
    public static String decode(String src, int k) {
        try {
            int len = src.length() / 2;
            byte[] buf = new byte[len];
            char[] chars = src.toCharArray();
            for (int i = 0; i < len; i++) {
                int hi = "0123456789abcdef".indexOf(chars[i * 2]);
                int lo = "0123456789abcdef".indexOf(chars[i * 2 + 1]);
                buf[i] = (byte) ((hi << 4) | lo);
            }
            byte mask = (byte) (k ^ 0x1a);
            byte prev = (byte) 0x7a;
            prev = (byte) (buf[0] ^ prev);
            buf[0] = prev;
            for (int i = 1; i < len; i++) {
                prev = (byte) (buf[i] ^ prev ^ mask);
                buf[i] = prev;
            }
            return new String(buf, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 上报函数
     */
    public static void report(ServerConfig devInfo, long tag, boolean success, long duration) {
        try {
            long now = SystemClock.elapsedRealtime();
            // tag must come from SystemClock.elapsedRealtime for costTime to be the milliseconds
            // elapsed.
            long costTime = now - tag;
            String result = success ? decode("092e3329181e2f2e", 0x3e) : decode("1b726a776d5c5a6b6a", 0x7a);
            JSONObject timingInfo = null;
            JSONObject extra = null;
            int errorCode = 0;
            // With a null devInfo, the event still goes out with null extra and timingInfo and
            // error code 0.
            if (devInfo != null) {
                // 中途出错时仍上报已收集到的部分
                try {
                    TimingTracker holder = devInfo.tracker;
                    // A missing holder is replaced by an empty tracker.
                    TimingTracker tracker = holder == null ? new TimingTracker() : holder;
                    try {
                        // The JSON is built over a copy of the timings map; if that throws, an
                        // empty object takes its place.
                        extra = new JSONObject(new HashMap<>(tracker.timings));
                    } catch (Throwable t) {
                        TimingTracker.decode("0a01130d1f071b0748590b1c0101", 0x68);
                        extra = new JSONObject();
                    }
                    TimingTracker holder2 = devInfo.tracker;
                    TimingTracker tracker2 = holder2 == null ? new TimingTracker() : holder2;
                    timingInfo = tracker2.toJson();
                    // Any nonzero error code is reported as -1.
                    errorCode = devInfo.errorCode != 0 ? -1 : 0;
                    String sessionId = devInfo.sessionId;
                    if (!TextUtils.isEmpty(sessionId)) {
                        extra.put(decode("180f", 0x15), sessionId);
                    }
                    // The error message key is added only for failed runs, and a null message is
                    // sent as an empty string.
                    if (devInfo.errorCode != 0) {
                        extra.put(decode("172c26", 0x28), devInfo.errorMessage != null ? devInfo.errorMessage : "");
                    }
                    extra.put(decode("1e5556", 0x49), RuntimeFlag.isSet() ? 1L : 0L);
                    timingInfo.put(decode("0d283623", 0x24), duration);
                } catch (Throwable t) {
                }
            }
            EventReporter.report(decode("1d4152", 0x59), result, errorCode, costTime, extra, timingInfo);
        } catch (Throwable t) {
        }
    }

    /**
     * 上报异常
     */
    public static void reportError(String msg, Throwable t) {
        try {
            JSONObject errJson = new JSONObject();
            try {
                errJson.put(decode("095042555f", 0x4d), Log.getStackTraceString(t));
                errJson.put(decode("1e2c2f", 0x30), RuntimeFlag.isSet() ? 1L : 0L);
            } catch (JSONException e) {
            }
            // Errors go out with error code 0, zero cost and no timing object.
            EventReporter.report(decode("1f1a1c0112031a0106", 0x1d), msg, 0, 0L, errJson, null);
        } catch (Throwable e) {
        }
    }

    /**
     * 上报事件
     */
    public static void reportEvent(String eventName, boolean success, long tag, JSONObject devInfo, JSONObject timInfo) {
        try {
            long now = SystemClock.elapsedRealtime();
            long costTime = now - tag;
            int errorCode = success ? 0 : -1;
            String category = decode("141309", 0x02);
            // A null devInfo throws here, the catch drops it, and nothing is reported.
            devInfo.put(decode("1e2427", 0x38), RuntimeFlag.isSet() ? 1L : 0L);
            EventReporter.report(category, eventName, errorCode, costTime, devInfo, timInfo);
        } catch (Throwable t) {
        }
    }
}
