/*
 * Turns arbitrary Java objects into org.json values by reflection. toJson gathers the instance
 * fields of an object's class chain and hands each value to toJsonValue. toJsonValue maps nulls,
 * wrappers, strings, enums, maps, collections and arrays to JSON forms and calls back into toJson
 * for any other object, so the two methods recurse through nested objects.
 */
package com.telriren;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BeanJsonConverter {

    /**
     * Convert any object to JSONObject via reflection.
     */
    public static JSONObject toJson(Object obj) {
        // A null root yields an empty object, unlike toJsonValue, which maps null to
        // JSONObject.NULL.
        if (obj == null) return new JSONObject();
        if (obj instanceof JSONObject) {
            try {
                // A JSONObject is copied by reparsing its own text; if that fails, an empty object
                // is returned.
                return new JSONObject(obj.toString());
            } catch (Throwable ignored) {
                return new JSONObject();
            }
        }

        JSONObject result = new JSONObject();
        Class<?> cls = obj.getClass();

        // Collect all fields from the class hierarchy
        ArrayList<Field> fields = new ArrayList<Field>();
        // The walk stops before Object. Subclass fields are listed first, so if a superclass
        // declares a field of the same name, its later put overwrites the subclass value.
        while (cls != null && cls != Object.class) {
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod)
                        && !Modifier.isTransient(mod)
                        && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
            cls = cls.getSuperclass();
        }

        for (Field field : fields) {
            try {
                // Any Throwable, whether from access checks or from converting a nested value,
                // drops only this one field.
                field.setAccessible(true);
                Object value = field.get(obj);
                result.put(field.getName(), toJsonValue(value));
            } catch (Throwable ignored) {
                // Skip fields that can't be accessed
            }
        }
        return result;
    }

    /**
     * Convert a single value to a JSON-compatible value.
     */
    public static Object toJsonValue(Object value) {
        // JSONObject.NULL keeps the key present with a JSON null instead of dropping it.
        if (value == null) return JSONObject.NULL;
        if (value instanceof JSONObject) {
            try {
                return new JSONObject(value.toString());
            } catch (Throwable ignored) {
                return new JSONObject();
            }
        }
        if (value instanceof JSONArray) {
            try {
                return new JSONArray(value.toString());
            } catch (Throwable ignored) {
                return new JSONArray();
            }
        }
        if (value instanceof Number || value instanceof Boolean) return value;
        if (value instanceof String) return value;
        // A Character becomes a one-character string, and an enum becomes its constant name rather
        // than its toString.
        if (value instanceof Character) return String.valueOf(value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            JSONObject map = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys go through String.valueOf, so a null key becomes "null". Keys that
                    // stringify alike collapse, with the later entry winning, and an entry whose
                    // put throws is skipped.
                    map.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (Throwable ignored) {
                }
            }
            return map;
        }
        if (value instanceof Collection) {
            JSONArray arr = new JSONArray();
            for (Object item : (Collection<?>) value) {
                arr.put(toJsonValue(item));
            }
            return arr;
        }
        // Array and Array.get handle primitive arrays too, boxing each element before it is
        // converted.
        if (value.getClass().isArray()) {
            JSONArray arr = new JSONArray();
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                arr.put(toJsonValue(Array.get(value, i)));
            }
            return arr;
        }
        // Nested object — recurse
        return toJson(value);
    }
}
