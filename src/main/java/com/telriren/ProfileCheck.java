package com.telriren;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

/**
 * Collects whether the SDK runs outside the device's primary user (in a work profile, a clone or
 * a secondary user).
 */
public final class ProfileCheck implements Supplier {
    public final Context context;
    public final SdkConfig config;

    public ProfileCheck(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public final Object get() {
        try {
            return Boolean.valueOf(!Process.myUserHandle().equals(UserHandle.getUserHandleForUid(0)));
        } catch (Throwable th) {
            return null;
        }
    }
}
