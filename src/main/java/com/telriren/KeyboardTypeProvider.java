/*
 * Supplies the keyboard type from the context's current resource Configuration, boxed as an
 * Integer.
 */
package com.telriren;

import android.content.Context;

// 读取当前配置中的键盘类型
public final class KeyboardTypeProvider implements Supplier {
    public final Context context;

    public KeyboardTypeProvider(Context ctx) {
        this.context = ctx;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        // 读取共享字符串表，结果未使用
        String[] entries = StringTable.ENTRIES;
        // Read fresh on each call, so configuration changes show up in the next result.
        return context.getResources().getConfiguration().keyboard;
    }
}
