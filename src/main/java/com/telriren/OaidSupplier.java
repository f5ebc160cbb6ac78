/*
 * Returns a string from a reflective no-argument call on a DeviceInfoCollector found through
 * ReflectionLookup. One decoded fallback is returned when that object is missing, and another when
 * the call returns null.
 */
package com.telriren;

public final class OaidSupplier implements Supplier {

    @Override
    public final Object get() {
        String out = StringKeys.decode("3f54", 0x76);

        ReflectiveInvoker invoker =
                (DeviceInfoCollector) ReflectionLookup.lookup(StringKeys.decode("07141a5b421e1f1e1f08191e1202021e19585717120e051e1552450e1305040544514618505046180e5018500e0e50460e5050361405", 0x3c));

        if (invoker != null) {
            out = (String) invoker.invoke(DeviceInfoCollector.decode("4f53", 0x58), new Object[0]);
            if (out == null) {
                out = DeviceInfoCollector.decode("7a77", 0x26);
            }
        }

        return out;
    }
}
