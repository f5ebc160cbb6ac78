package com.telriren;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Collects the CPU name from /proc/cpuinfo (its "Hardware", "Processor" or "model name" line).
 */
public final class CpuInfo implements Supplier {
    public CpuInfo() {
    }

    @Override
    public final Object get() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                String key = colon < 0 ? "" : line.substring(0, colon).trim();
                if (key.equals("Hardware") || key.equals("Processor") || key.equals("model name")) {
                    return line.substring(colon + 1).trim();
                }
            }
            return "";
        } catch (Throwable th) {
            return "";
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
