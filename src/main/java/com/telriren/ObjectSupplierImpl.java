package com.telriren;

/**
 * Supplies the object returned by {@link DeviceUtils#collectDevice()}.
 */
public final class ObjectSupplierImpl implements Supplier {

    /**
     * Runs DeviceUtils.collectDevice() on every call, with nothing cached here.
     */
    @Override
    public Object get() {
        return DeviceUtils.collectDevice();
    }
}
