/*
 * Supplier whose get() starts from a decoded fallback string and looks up a target by a decoded
 * name through ReflectionLookup. When a target is found, get() returns the string from invoking a
 * decoded method on it, or a second decoded default if that call gives null.
 */
package com.telriren;

public final class ReflectiveStringSupplier implements Supplier{

    @Override
    public final Object get() {
        String result = DeviceInfoCollector.decode("3f09", 43);
        ReflectiveInvoker target = (ShieldCheck)ReflectionLookup.lookup(DeviceInfoCollector.decode("07202e6f762a2b2a2b3c2d2a2636362a2d6c6323263a312a2166713a273130317065722c6464722c3a642c643a3a64723a6464022031", 8));
        if (target != null) {
            result = (String)target.invoke(ShieldCheck.decode("4f77", 125), new Object[0]);
            if (result == null) {
                result = ShieldCheck.decode("7a47", 22);
            }
        }

        return result;
    }
}
