package com.telriren;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Collects per-task and per-stage durations plus base info, then exports them together through
 * toJson.
 */
public class TimingTracker implements ServiceMarker {

    /**
     * Per-thread start time. mark measures only when this thread already has a value; mark never
     * sets the first one.
     */
    public static final ThreadLocal startTimes = new ThreadLocal();
    public final ConcurrentHashMap timings = new ConcurrentHashMap(128);
    public final ConcurrentHashMap stages = new ConcurrentHashMap(32);
    public final ConcurrentHashMap slowTimes = new ConcurrentHashMap(32);
    public final ConcurrentHashMap baseInfo = new ConcurrentHashMap(16);
    public final ConcurrentHashMap threadIds = new ConcurrentHashMap(2);

    // Decodes a hex string whose bytes are chained with an XOR key derived from k.
    public static String decode(String input, int k) {
        try {
            byte[] data = new byte[input.length() / 2];
            char[] chars = input.toCharArray();
            String hex = "0123456789abcdef";
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte)((hex.indexOf(chars[i * 2]) << 4) | hex.indexOf(chars[i * 2 + 1]));
            }

            // Example: k = 84 gives 0x54 ^ 0x74 = 0x20.
            int xorKey = k ^ 0x74;
            byte prev = (byte)(data[0] ^ 0x79);
            data[0] = prev;
            for (int i = 1; i < data.length; i++) {
                byte next = (byte)(prev ^ data[i] ^ xorKey);
                data[i] = next;
                prev = next;
            }

            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Base info is copied, and stages and slowTimes are added under two extra keys. Any failure
     * returns an empty object.
     */
    public final JSONObject toJson() {
        try {
            Map<String, Object> data = new HashMap<>(this.baseInfo);
            data.put(decode("0a27352622060c3c2727", 84), this.stages);
            data.put(decode("11464f5c4462744d4c514c", 63), this.slowTimes);
            return new JSONObject(data);
        } catch (Throwable ignored) {
            decode("1c06171d08333c1312545e0c1b0606", 111);
            return new JSONObject();
        }
    }

    // Records the time since the previous mark on this thread; 50 ms or more counts as slow.
    public final void mark(int taskType) {
        // The current type and thread id are updated even when no start time exists.
        SdkTokenManager.currentType = taskType;
        this.threadIds.put(String.valueOf(Thread.currentThread().getId()), taskType);
        
        Long startTime = (Long) startTimes.get();
        if (startTime != null) {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // Example: a start of 1000 and a now of 1070 give 70, stored in both slowTimes and
            // timings. A gap of 30 goes only to timings.
            if (elapsed >= 50L) {
                this.slowTimes.put(String.valueOf(taskType), elapsed);
                decode("1a444b48414e5f1c014f4249550a570900440b44544f0657094156", 60);
            } else {
                String.format(Locale.US, decode("1a505f5c555a4b08155b565d411e431d14501f50405b12431d5542", 40), taskType, elapsed);
            }

            this.timings.put(String.valueOf(taskType), elapsed);
            // Resetting here makes the next mark measure only the interval since this one.
            startTimes.set(SystemClock.elapsedRealtime());
        }
    }

    /**
     * A repeated key overwrites the earlier duration.
     */
    public final void stage(String key, long startTime) {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        this.stages.put(key, elapsed);
    }
}
