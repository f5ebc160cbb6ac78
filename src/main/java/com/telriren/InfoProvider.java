/*
 * Supplies a value loaded for the given context and config, first passing four of its parts to
 * native selector 63, or a decoded fallback when nothing loads.
 */
package com.telriren;

import android.content.Context;

import com.telriren.android.shell.common.HelperJNI;

public final class InfoProvider implements Supplier {
    public final Context context;
    public final RiskConfig config;

    public InfoProvider(Context context, RiskConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public final Object get() {
        String[] table = EncodedStrings.TABLE;
        CachedValues.Entry entry = ValueLoader.load(this.context, this.config);
        if (entry != null) {
            // hand the loaded parts to the native layer before returning the value
            HelperJNI.callNative(63, new Object[]{entry.getFirstPart(), entry.getSecondPart(),
                    entry.getThirdPart(), entry.getFourthPart()});
            return entry.getValue();
        }
        // With no entry from ValueLoader the native call is skipped and this fallback is returned.
        return EncodedStrings.decode("54", 13);
    }
}
