package com.telriren;

public final class ServiceSupplier implements Supplier {
    @Override
    public final Object get() {
        // Calls collect() on every get(). Nothing is cached here.
        return DeviceInfoCollector.collect();
    }
}
