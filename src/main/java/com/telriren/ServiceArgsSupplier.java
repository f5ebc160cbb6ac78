/*
 * Supplies the result of DeviceInfoCollector.pack over two strings decoded by
 * DeviceInfoCollector.decode.
 */
package com.telriren;

public final class ServiceArgsSupplier implements Supplier {

    @Override
    public final Object get() {
        return DeviceInfoCollector.pack(new Object[]{DeviceInfoCollector.decode("5145424240", 26 ^ 96),
                DeviceInfoCollector.decode("050f0a161d060d", 36)});
    }
}
