package com.telriren;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Collects the kernel version line from /proc/version.
 */
public final class KernelInfo implements Supplier {
    public KernelInfo() {
    }

    @Override
    public final Object get() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/version"));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Throwable th) {
            return "";
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
