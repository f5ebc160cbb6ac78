/*
 * Supplies the current audio mode as an Integer by looking up a system service whose name is
 * decoded each time get() runs.
 */
package com.telriren;

import android.content.Context;
import android.media.AudioManager;

public final class AudioModeSupplier implements Supplier {
    public final Context context;

    public AudioModeSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        String serviceName = DeviceUtils.decode("0557524e45", 0x67);
        // The cast and getMode() call only work if the decoded name resolves to an AudioManager;
        // any other result fails here instead of returning a value.
        Object service = context.getSystemService(serviceName);
        AudioManager audioManager = (AudioManager) service;
        return audioManager.getMode();
    }
}
