package com.telriren;

public final class SystemPropertySupplier implements Supplier {

    @Override public final Object get() {
        // Decoded before the lookup so it can be returned when no method is found.
        String fallback = DeviceInfoCollector.decode("3f0f", 45);
        // Looks up a method reflectively and calls it; a null result is replaced by a second default
        ReflectiveInvoker method = (ShieldCheck) ReflectionLookup.lookup(
                DeviceInfoCollector.decode("07363879603c3d3c3d2a3b3c3020203c3b7a7535302c273c3770672c312726276673643a7272643a2c723a722c2c72642c7272143627", 30));
        if (method != null) {
            // Called with an empty argument array; a null string result falls back to a different
            // decoded default than the one returned below.
            String r = (String) method.invoke(ShieldCheck.decode("4f2f", 35), new Object[0]);
            return r != null ? r : ShieldCheck.decode("7a25", 116);
        }
        return fallback;
    }
}
