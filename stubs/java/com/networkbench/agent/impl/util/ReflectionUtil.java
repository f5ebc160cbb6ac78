// Stand-in for the network-monitoring agent (not served here): reads a field, private ones too, by reflection.
package com.networkbench.agent.impl.util;

import java.lang.reflect.Field;

public class ReflectionUtil {
    public static Object getFieldValue(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
