package com.telriren;

import java.util.HashMap;
import java.util.Map;

/** Builds a map from an array of key-value entries. */
public final class MapBuilder {
    public static Map toMap(Map.Entry[] entries) {
        Map map = new HashMap(entries.length);
        for (Map.Entry entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }
}
