package com.telriren;

import android.app.Instrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class InstrumentationSupplier implements Supplier {
    @Override
    public final Object get() {
        try {
            Class<?> targetClass = Class.forName(DeviceUtils.decode("05393c202b303b7c792736685914212b29292b3b1b0a2c213233", 18));
            Method m = targetClass.getDeclaredMethod(DeviceUtils.decode("072c3d3a2d31200f182d27252527371706202d3e3f", 30));
            m.setAccessible(true);
            // The null receiver means the method is invoked as static; its return value is the
            // instance whose field is read next.
            Object instance = m.invoke(null);
            Field f = targetClass.getDeclaredField(DeviceUtils.decode("097073495352534c5c5f4e4141495255", 112));
            f.setAccessible(true);
            Instrumentation inst = (Instrumentation) f.get(instance);
            // Returns the instance's toString, then a short decoded separator, then its runtime
            // class name.
            return inst.toString() + DeviceUtils.decode("47", 122) + inst.getClass().getName();
        } catch (Exception ex) {
            // Any failure, including a null field value or a failed cast, returns the exception
            // message instead, which may itself be null.
            return ex.getMessage();
        }
    }
}
