/*
 * Makes a one-entry map by handing a single SimpleEntry of key and value to MapBuilder.toMap.
 */
package com.telriren;

import java.util.AbstractMap;
import java.util.Map;

public abstract class SingletonMaps {
    public static Map singletonMap(Object key, Object value) {
        return MapBuilder.toMap(new Map.Entry[]{new AbstractMap.SimpleEntry<>(key, value)});
    }
}
