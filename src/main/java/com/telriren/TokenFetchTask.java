package com.telriren;

import android.content.Context;

import com.telriren.android.shell.common.HelperJNI;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Writes its outcome to results[3], so the array needs at least four elements. The context
 * argument is not kept.
 */
public final class TokenFetchTask implements Runnable {
    public final String[] results;

    public TokenFetchTask(String[] results, Context context) {
        this.results = results;
    }

    @Override
    public void run() {
        String token = null;
        // The lock is created fresh on each run, so tryLock succeeds at once and excludes no other
        // thread.
        ReentrantLock lock = new ReentrantLock();

        try {
            if (lock.tryLock(500, TimeUnit.MILLISECONDS)) {
                // A non-String result throws ClassCastException inside the try, leaving token
                // null.
                Object result = HelperJNI.callNative(0x46, null);
                if (result != null) {
                    token = (String) result;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        // Always store result, even if null
        results[3] = token;
    }
}
