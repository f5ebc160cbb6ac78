package com.telriren;

import android.content.Context;

public final class ModuleBundleSupplier implements Supplier {
    public final Context context;
    public final SdkConfig sdkConfig;

    @Override
    public final Object get() {
        Object[] objArr = new Object[3];
        Context context = this.context;
        SdkConfig sdkConfig = this.sdkConfig;
        String[] table = DeviceInfoCollector.stringTable;
        // result and flags are read after prepare returns, so they hold whatever
        // state that call leaves.
        objArr[0] = ShellBootstrap.prepare(context, sdkConfig);
        objArr[1] = ShellBootstrap.result;
        objArr[2] = ShellBootstrap.flags;
        return DeviceInfoCollector.combine(objArr);
    }

    public ModuleBundleSupplier(Context context, SdkConfig sdkConfig) {
        this.context = context;
        this.sdkConfig = sdkConfig;
    }
}
