/*
 * Looks up a class through ReflectionLookup and reflectively calls a method on it, passing the
 * stored Context. It returns that method's string result, or the empty string when the lookup
 * fails or the call yields null.
 */
package com.telriren;

import android.content.Context;

public final class ContextSupplier6 implements Supplier {

    public final Context context;

    public ContextSupplier6(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context ctx = this.context;

        // The lookup runs again on every get call; nothing is cached.
        ReflectiveInvoker invoker =
                ReflectionLookup.lookup(DebugDetector.decode("59010f4e570b0a0b0a1d0c0b0717170b0c4d4202071b100b0047531c0f05070b0f0408170a0a5044530d4545530d1b450d451b1b45531b4545230211", 0x2b));

        String value = null;
        if (invoker != null) {
            Class[] paramTypes = new Class[]{Context.class};
            Object[] paramValues = new Object[]{ctx};

            value = (String) invoker.invokeDeclared(
                    FilterTag.decode("3617", 0x23),
                    paramTypes,
                    paramValues);
        }

        return value == null ? "" : value;
    }
}
