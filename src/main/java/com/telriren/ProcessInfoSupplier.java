/*
 * Returns a string from a method found by ReflectionLookup under a decoded name, called with the
 * stored Context and ActivityManager as its two arguments. If the lookup finds nothing or the call
 * returns null, get returns an empty string.
 */
package com.telriren;

import android.app.ActivityManager;
import android.content.Context;

public final class ProcessInfoSupplier implements Supplier {
    public final Context context;

    public final ActivityManager manager;

    public ProcessInfoSupplier(Context context, ActivityManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        ActivityManager manager = this.manager;
        ReflectiveInvoker method = ReflectionLookup.lookup(DebugDetector.decode("597c72332a767776776071767a6a6a7671303f7f7a666d767d3a2e6172787a767279756a77772d392e7038382e70663870386666382e6638385e7f6c", 86));
        String val = null;
        if (method != null) {
            // The parameter types listed must match the target method exactly for invokeDeclared
            // to find it.
            val = (String) method.invokeDeclared(FilterTag.decode("363e", 11), new Class[]{Context.class, ActivityManager.class}, new Object[]{context, manager});
        }
        return val == null ? "" : val;
    }
}
