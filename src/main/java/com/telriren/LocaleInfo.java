package com.telriren;

import android.content.Context;

/**
 * Collects the first locale of the app's resources configuration as a language tag.
 */
public final class LocaleInfo implements Supplier {
    public final Context context;

    public LocaleInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        } catch (Throwable th) {
            return "";
        }
    }
}
