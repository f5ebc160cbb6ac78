package com.telriren;

import android.os.SystemClock;

/**
 * Milliseconds elapsed since startTime, boxed as an Integer.
 */
public final class ElapsedTimeSupplier implements Supplier {
    public final long startTime;

    public ElapsedTimeSupplier(long now) {
        this.startTime = now;
    }

    @Override
    public final Object get() {
        long elapsed = SystemClock.elapsedRealtime() - this.startTime;
        // A clock reading below the start is reported as 1, not as a negative value.
        if (elapsed < 0L) {
            elapsed = 1L;
        }

        // The decoded string is not used.
        try {
            String hexKey = "1206292a232c3d7e6e2f3f3f6b6926362d7e7e372e2275";
            byte[] keyBytes = new byte[23];
            char[] chars = hexKey.toCharArray();
            String hex = "0123456789abcdef";
            for (int i = 0; i < keyBytes.length; i++) {
                keyBytes[i] = (byte)((hex.indexOf(chars[i * 2]) << 4) | hex.indexOf(chars[i * 2 + 1]));
            }

            int xorKey = 42;
            byte decrypted = (byte)(keyBytes[0] ^ 0x51);
            keyBytes[0] = decrypted;
            for (int i = 1; i < keyBytes.length; i++) {
                byte prev = (byte)(decrypted ^ keyBytes[i] ^ xorKey);
                keyBytes[i] = prev;
                decrypted = prev;
            }

            new String(keyBytes, "UTF-8");
        } catch (Exception ignored) { }

        // The int cast wraps once the interval passes 2^31 ms, about 24.8 days.
        return (int)elapsed;
    }
}
