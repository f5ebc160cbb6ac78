package com.telriren;

/**
 * {@link Supplier} implementation that returns the device ID from
 * {@link DeviceUtils#readDeviceId()}.
 */
public final class DeviceIdProvider implements Supplier {
    @Override
    public final Object get() {
        // Reads the id anew on every call; nothing is cached here.
        return DeviceUtils.readDeviceId();
    }
}
