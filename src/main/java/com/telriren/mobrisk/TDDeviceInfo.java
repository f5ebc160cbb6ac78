package com.telriren.mobrisk;

/**
 * What the SDK gives the app about the device: the call's status, the device's identity and its black box.
 */
public final class TDDeviceInfo {
    private final TDDeviceAPIStatus status;
    private final String deviceId, brand, model, blackBox;
    private final int platform;

    public TDDeviceInfo(TDDeviceAPIStatus status, String deviceId, String brand, String model, int platform, String blackBox) {
        this.status = status;
        this.deviceId = deviceId;
        this.brand = brand;
        this.model = model;
        this.platform = platform;
        this.blackBox = blackBox;
    }

    public TDDeviceAPIStatus getStatus() { return status; }
    public String getDeviceId() { return deviceId; }
    public String getBrand() { return brand; }
    public String getModel() { return model; }
    public int getPlatform() { return platform; }
    public String getBlackBox() { return blackBox; }
}
