/*
 * Supplier that holds a Context and, on each get(), returns the result of ServiceQuery.query for
 * that Context.
 */
package com.telriren;

import android.content.Context;

public final class ContextSupplier implements Supplier{

    public final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        String[] table = DeviceInfoCollector.STRING_TABLE;
        return ServiceQuery.query(context);
    }
}
