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
        // bootstrapName and bootstrapContext are read after create returns, so they hold whatever
        // state that call leaves.
        objArr[0] = ShellBootstrap.create(context, sdkConfig);
        objArr[1] = ShellBootstrap.bootstrapName;
        objArr[2] = ShellBootstrap.bootstrapContext;
        return DeviceInfoCollector.combine(objArr);
    }

    public ModuleBundleSupplier(Context context, SdkConfig sdkConfig) {
        this.context = context;
        this.sdkConfig = sdkConfig;
    }
}
