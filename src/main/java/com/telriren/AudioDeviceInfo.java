package com.telriren;

import android.content.Context;
import android.media.AudioManager;

/**
 * Collects the number of audio output devices and of audio input devices, joined by
 * ResultMapper's separator.
 */
public final class AudioDeviceInfo implements Supplier {
    public final Context context;

    public AudioDeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).length;
            int inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).length;
            return outputs + ResultMapper.decodeSeparator() + inputs;
        } catch (Throwable th) {
            return null;
        }
    }
}
