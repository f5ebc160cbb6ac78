package com.telriren;

import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;

public final class AsyncTaskRunner {

    public final RetryState loader;
    public final CountDownLatch latch;
    public final ResultStatusCallback callback;

    public AsyncTaskRunner(RetryState loader, CountDownLatch latch, ResultStatusCallback callback) {
        this.loader = loader;
        this.latch = latch;
        this.callback = callback;
    }


    /**
     * Whatever happens during loading, finishLoad receives a result string from the finally block,
     * so the latch and callback are always handed on.
     */
    public final void execute(RiskResultData descriptor) {
        String result = null;
        try {
            result = RetryState.describe(loader, descriptor);
            if (TextUtils.isEmpty(result)) {
                // 结果为空时，保存载荷的ID记录及其服务端配置
                DeviceIdHolder holder = (DeviceIdHolder) descriptor.data;
                loader.applyDeviceId(holder);
                loader.applyRetryInfo(holder.config);
            }
        } catch (Throwable throwable) {
            // Any Throwable, including failures of the cast or the apply calls, replaces the result
            // with a fixed prefix plus the message. A null message appends "null".
            result = decode("32664442524417165352475b455952010c4d4b4e4c4d01015344595918", 125) + throwable.getMessage();
        } finally {
            loader.finishLoad(result, latch, callback);
        }
    }

    // 解码十六进制编码的混淆字符串
    public static java.lang.String decode(java.lang.String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; ; i++) {
                if (i >= length) {
                    byte mask = (byte) (key ^ 0x39);
                    bytes[0] = (byte) (bytes[0] ^ 0x73);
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
