/*
 * Finds a reflective helper by a decoded name, calls it with the stored Context and
 * TelephonyManager, and turns a seven-element reply into a single value through
 * DeviceInfoCollector.fromParts. If the lookup fails, or the reply is null or has another size,
 * get returns null.
 */
package com.telriren;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Builds a value from the seven string parts returned by a looked-up helper.
 */
public final class DeviceIdSupplier2 implements Supplier {

    public final Context context;
    public final TelephonyManager telephonyManager;

    public DeviceIdSupplier2(Context context, TelephonyManager telephonyManager) {
        this.context = context;
        this.telephonyManager = telephonyManager;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public final Object get() {
        Context appContext = this.context;
        TelephonyManager manager = this.telephonyManager;

        ReflectiveInvoker readerMethod = ReflectionLookup.lookup(DeviceInfoCollector.decode("07202e6f762a2b2a2b3c2d2a2636362a2d6c6323263a312a2166703b282938342b2d276765722c6464722c3a642c643a3a64723a646402212e", 8));

        if (readerMethod != null) {
            // The first argument is a decoded constant, and the third is passed as null. Whatever
            // list comes back is used untyped.
            List parts = (List) readerMethod.invoke(TokenHolder.decode("7964", 35), appContext, null, manager);
            // Only a list of exactly seven elements is accepted; the elements go to fromParts in
            // list order, each cast to String.
            if (parts != null && parts.size() == 7) {
                return DeviceInfoCollector.fromParts((String) parts.get(0), (String) parts.get(1), (String) parts.get(2),
                        (String) parts.get(3), (String) parts.get(4), (String) parts.get(5), (String) parts.get(6));
            }
        }
        return null;
    }
}
