package com.telriren;

import android.content.Context;
import android.hardware.camera2.CameraManager;

/**
 * Collects the number of cameras the device reports.
 */
public final class CameraInfo implements Supplier {
    public CameraInfo() {
    }

    @Override
    public final Object get() {
        try {
            Context context = AppContextHolder.getAppContext();
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return Integer.valueOf(cameraManager.getCameraIdList().length);
        } catch (Throwable th) {
            return null;
        }
    }
}
