package com.telriren;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AbstractCollector {
    public boolean preferCache;
    public final ServiceMarker serviceMarker;


    public AbstractCollector(final ServiceMarker serviceMarker) {
        this.preferCache = false;
        this.serviceMarker = serviceMarker;
    }

    /**
     * Empty input fails on array[0], and every exception here, including that one, returns "".
     */
    public static String decode(final String s, final int n) {
        try {
            final int n2 = s.length() / 2;
            final char[] charArray = s.toCharArray();
            final byte[] array = new byte[n2];
            for (int i = 0; i < n2; ++i) {
                final int n3 = i * 2;
                final int high = "0123456789abcdef".indexOf(charArray[n3]) << 4;
                array[i] = (byte) ("0123456789abcdef".indexOf(charArray[n3 + 1]) | high);
            }
            // The first byte is XORed with a fixed constant. Each later byte is XORed with the
            // previous output byte and with (n ^ 2), so the bytes must be handled in order.
            final byte b = (byte) (n ^ 2);
            byte previous = (byte) (array[0] ^ 0x39);
            array[0] = previous;
            for (int j = 1; j < n2; ++j) {
                previous = (byte) (previous ^ array[j] ^ b);
                array[j] = previous;
            }
            return new String(array, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public abstract ServerConfig fetchConfig(final RetryState protectionLoader);

    public abstract ServerConfig fetchConfig(final RetryState protectionLoader, final EncodedValue encodedValue);

    /**
     * Every hex pair becomes one byte, and only lowercase digits are mapped. Any other character
     * makes indexOf return -1, which sets bits instead of throwing. A trailing odd character is
     * ignored.
     */
    public abstract EncodedValue encode(final RetryState protectionLoader, final byte[] array);

    public abstract String collect(final RetryState protectionLoader, final Context context);

    public final ValueBox execute(final RetryState protectionLoader, final long n) {
        final ValueBox valueBox = new ValueBox();
        // Clears report entries shared across runs before this run starts.
        ReportCollector.reports.clear();
        final Context context = AppContextHolder.getAppContext();
        // Set once the start branch is reached, even if the lookup yields no ShieldCheck. The
        // finally block then makes the matching call.
        boolean shieldStarted = false;
        String result;
        try {
            if (protectionLoader.config.enabled) {
                final Object o = ReflectionLookup.lookup(decode("5a7e703128747574756273747868687473323d7d78646f747f382f64796f6e6f2e3b2c723a3a2c72643a723a64643a2c643a3a5c7e6f", 112));
                if (o instanceof ShieldCheck) {
                    ((ShieldCheck) o).invoke(ShieldCheck.decode("4f5e", 87), new Object[]{context});
                }
                shieldStarted = true;
            }
            // If probe throws, the finally block runs and the exception propagates. In that case
            // neither valueBox nor the loader latch count-down is reached.
            result = this.probe(protectionLoader, n);
        }
        finally {
            // Undo the shield call made above, only when it was reached
            if (shieldStarted) {
                final Object o = ReflectionLookup.lookup(decode("5a1d13524b171617160110171b0b0b1710515e1e1b070c171c5b4c071a0c0d0c4d584f1159594f11075911590707594f0759593f1d0c", 19));
                if (o instanceof ShieldCheck) {
                    ((ShieldCheck) o).invoke(ShieldCheck.decode("4f62", 106), new Object[]{context});
                }
            }
        }
        valueBox.value = result;
        // Releases a waiter on the loader latch only after the result is stored.
        protectionLoader.readyLatch.countDown();
        return valueBox;
    }

    /**
     * Returns null when the probe finishes in time without error. Otherwise it returns the error
     * message, with a timeout suffix when the wait ran out. serviceMarker must be a
     * TimingTracker, or the cast below throws ClassCastException.
     */
    public final String probe(final RetryState protectionLoader, final long n) {
        decode("5a111e1d141b0a203a151400021108001b1c534e1a080e1b", 31);
        String s = null;
        try {
            // A fresh latch for each call. runExtraChecks receives it and is expected to count it down.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final ShieldBootstrap bootstrap = protectionLoader.bootstrap;
            final ServiceMarker serviceMarker = this.serviceMarker;
            try {
                bootstrap.runExtraChecks(countDownLatch, serviceMarker, bootstrap.trackedSet, bootstrap.trackedMap);
            } catch (Throwable e) {
                ReportCollector.record(LogTags.ERROR, ReportCollector.errorToJson(e));
                ReportLogger.reportError(ShieldBootstrap.decode("3e4e41424b4455", 96), e);
                s = e.getMessage();
            }
            // Wait up to five seconds for the probe to finish
            if (!countDownLatch.await(5000L, TimeUnit.MILLISECONDS)) {
                // A null message becomes "" so that concat cannot throw.
                s = (((s == null) ? "" : s)
                        .concat(decode("177534141e505619080250763916151c1302416128111d1f0f144f13031e534f", 23)));
                ReportCollector.record(LogTags.ERROR, decode("7a614e4d444b5a193970494547574c17", 79));
            }
        } catch (Throwable t) {
            // The outer catch also covers InterruptedException from await. Both exits submit the
            // elapsed-time result and track before returning or rethrowing.
            try {
                decode("5a76797a737c6d475d72736765766f677c7b343f6d7a67673260", 120);
                t.getMessage();
            } catch (Throwable inner) {
                // This path still records the result before rethrowing.
                protectionLoader.bootstrap.resultMapper.loadEntry(new SuppliedIntArray(new int[]{200}, new ElapsedTimeSupplier(n)));
                ((TimingTracker) this.serviceMarker).stage(decode("5a1e11121b1405", 16), n);
                throw inner;
            }
            protectionLoader.bootstrap.resultMapper.loadEntry(new SuppliedIntArray(new int[]{200}, new ElapsedTimeSupplier(n)));
            ((TimingTracker) this.serviceMarker).stage(decode("5a646b68616e7f", 106), n);
            decode("5a737c7f767968425877766260736a62797e313a74753b2c79697f79697f", 125);
            return s;
        }
        protectionLoader.bootstrap.resultMapper.loadEntry(new SuppliedIntArray(new int[]{200}, new ElapsedTimeSupplier(n)));
        ((TimingTracker) this.serviceMarker).stage(decode("5a0a05060f0011", 4), n);
        decode("5a737c7f767968425877766260736a62797e313a74753b2c79697f79697f", 125);
        return s;
    }
}
