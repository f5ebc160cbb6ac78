package com.telriren;

import android.content.Context;
import android.media.AudioManager;

/**
 * Collects whether the speakerphone is on.
 */
public final class SpeakerInfo implements Supplier {
    public final Context context;

    public SpeakerInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return Boolean.valueOf(audioManager.isSpeakerphoneOn());
        } catch (Throwable th) {
            return null;
        }
    }
}
