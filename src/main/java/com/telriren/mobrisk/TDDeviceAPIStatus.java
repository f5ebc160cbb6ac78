package com.telriren.mobrisk;

/**
 * The result code and message of a device-info call.
 */
public final class TDDeviceAPIStatus {
    private final int code;
    private final String message;

    public TDDeviceAPIStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
