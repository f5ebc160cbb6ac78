package com.telriren;

import android.content.Context;
import android.media.AudioManager;

/**
 * Collects the current media (music stream) volume.
 */
public final class MediaInfo implements Supplier {
    public final Context context;

    public MediaInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return Integer.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Throwable th) {
            return null;
        }
    }
}
