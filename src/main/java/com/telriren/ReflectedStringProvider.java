/*
 * Looks up a reflective invoker for a decoded class name and calls one of its methods with the
 * context and the integer 53. It returns the string result, or "" when no invoker is found.
 */
package com.telriren;

import android.content.Context;

public final class ReflectedStringProvider implements Supplier {
    public final Context context;

    public ReflectedStringProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        ReflectiveInvoker invoker = (ResultInfo) ReflectionLookup.lookup(DeviceUtils.decode("074d43021b474647465140474b5b5b4740010e4e4b575c474c0b03424d43545c474001081f4109091f41570941095757091f5709096f594a", 101));
        if (invoker != null) {
            // invoke yields null on reflective failure, so the value can be null rather than
            // empty.
            String value = (String) invoker.invoke(ResultInfo.decode("5750", 1), context, Integer.valueOf(53));
            DeviceUtils.decode("2907292d02062927303823246b61343d387538382073", 1);
            return value;
        }
        return "";
    }
}
