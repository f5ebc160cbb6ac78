/*
 * Holds process-wide executors built once through INSTANCE. There are an IO pool, a CPU pool, a
 * single-thread serial pool, and a Handler on a started high-priority HandlerThread. Each pool
 * queues work in an unbounded LinkedBlockingQueue. ThreadPoolExecutor adds threads beyond the core
 * size only when the queue rejects a task, so every pool runs at most its core count of threads.
 * Extra tasks wait in the queue.
 */
package com.telriren;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {

    public static final int DEFAULT_VALUE;
    /**
     * INSTANCE is built during class initialisation before the static block below runs. The
     * constructor therefore sees DEFAULT_VALUE still at its default 0.
     */
    public static final TaskExecutors INSTANCE = new TaskExecutors();
    public final ThreadPoolExecutor ioExecutor;
    public final ThreadPoolExecutor cpuExecutor;
    public final ThreadPoolExecutor serialExecutor;
    public final Handler handler;

    public TaskExecutors() {

        // 初始化IO线程池
        int processors = Runtime.getRuntime().availableProcessors();
        // With 4 processors the core size is 4 and the maximum is 7. The zero keep-alive applies
        // only to threads above the core size.
        ioExecutor = new ThreadPoolExecutor(processors, processors + 3,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(decode("60535253524554535f4f4f5354", 4)));

        // 初始化CPU线程池
        cpuExecutor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
                Runtime.getRuntime().availableProcessors() * 2 + 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(decode("603f3e3f3e29383f3323233f3808083822243626", 104)));

        // 初始化串行线程池
        serialExecutor = new ThreadPoolExecutor(1, 1,
                1000L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(decode("60292829283f2e29253535292e", 126)));

        // 初始化Handler线程
        HandlerThread handlerThread = new HandlerThread(decode("605b5a5b5a4d5c5b5747475b5c6c6a54525755544a", 12));
        // Priority must be set before start to apply to the new thread.
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        // getLooper blocks until the started thread has prepared its Looper, so the handler is
        // ready when the constructor returns.
        handler = new Handler(handlerThread.getLooper());
    }

    static {
        DEFAULT_VALUE = 0;
        decode("60060706071001060a1a1a06013131011b1d0f1f", 81);
        decode("60060706071001060a1a1a06013137090f0a080917", 81);
        decode("606f6e6f6e79686f6373736f68", 56);
    }

    // 解码十六进制编码的混淆字符串
    public static java.lang.String decode(java.lang.String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; ; i++) {
                if (i >= length) {
                    // The mask and the first-byte constant are specific to this class's decoder.
                    byte mask = (byte) (key ^ 0x51);
                    bytes[0] = (byte) (bytes[0] ^ 0x14);
                    for (int j = 1; ; j++) {
                        if (j >= length) {
                            java.lang.String decoded = new java.lang.String(bytes, "UTF-8");
                            return decoded;
                        }
                        bytes[j] = (byte) (bytes[(j - 1)] ^ bytes[j] ^ mask);
                    }
                }
                int k = 2 * i;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[k]) << 4 | "0123456789abcdef".indexOf(chars[(k + 1)]));
            }
        } catch (Exception e) {
            java.lang.String fallback = "";
            return fallback;
        }
    }
}
