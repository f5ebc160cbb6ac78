package com.telriren;

import java.lang.reflect.Method;

/**
 * Returns 1 when a method, found by reflection on a class named by a decoded string and invoked
 * with the class object as receiver, returns a value equal to a fixed decoded string. Otherwise it
 * returns 0, including when any exception occurs.
 */
public final class EmulatorProbe implements Supplier {

    @Override
    public final Object get() {
        int running = 0;
        try
        {
            Class cls = Class.forName(DeviceUtils.decode("07737d3c39626b696d7338227575786e773c1348637a775e42", 91));
            Method method = cls.getMethod(DeviceUtils.decode("0332210b0c0100233f3a", 20), null);
            running = DeviceUtils.decode("0c607a766b687e", 77).equals(method.invoke(cls, null)) ? 1 : 0;
        } catch (Exception e1)
        {
        }
        return running;
    }
}
