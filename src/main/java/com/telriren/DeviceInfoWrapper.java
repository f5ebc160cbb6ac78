/*
 * Wraps a TDDeviceInfo as a Marker and adds no behaviour of its own.
 */
package com.telriren;

import com.telriren.mobrisk.TDDeviceInfo;

public final class DeviceInfoWrapper implements Marker {
    public final TDDeviceInfo deviceInfo;

    public DeviceInfoWrapper( final TDDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
