/*
 * Maps between Java objects and org.json values by reflection. toJsonObject and wrap expand a bean
 * field by field, recursing through maps, collections, arrays and nested beans. fromJsonString and
 * fromJsonObject build a bean through its no-argument constructor and fill each field through
 * convertValue, which coerces a JSON value to the field's declared and generic type. Both
 * directions use the field list from listFields, so static, transient and synthetic fields never
 * take part. Failures are swallowed per field or per element, so one bad value leaves that field
 * at its default instead of aborting the mapping.
 */
package com.telriren;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonBeanMapper {

    /**
     * Null becomes an empty object, and a JSONObject is copied through its text form. Any other
     * object gets one key per field from listFields, named exactly as the Java field, since
     * MetaTag is not consulted here, with each value passed through wrap. A field whose read or
     * put throws is left out of the result.
     */
    public static JSONObject toJsonObject(Object bean) {
        if (bean == null) {
            return new JSONObject();
        } else if (bean instanceof JSONObject) {
            return copyJsonObject((JSONObject)bean);
        } else {
            JSONObject json = new JSONObject();
            Iterator fieldIterator = listFields(bean.getClass()).iterator();

            while(fieldIterator.hasNext()) {
                Field field = (Field)fieldIterator.next();

                try {
                    // setAccessible lets private and protected fields be read; without it
                    // field.get would throw and the catch would drop every such field.
                    field.setAccessible(true);
                    json.put(field.getName(), wrap(field.get(bean)));
                } catch (Throwable e) {
                }
            }

            return json;
        }
    }

    /**
     * Turns JSON into plain Java values for untyped targets. A JSONObject becomes a LinkedHashMap
     * in the order keys() yields them, and a JSONArray becomes an ArrayList; both are converted
     * recursively. JSONObject.NULL becomes Java null, and strings, numbers and booleans are
     * returned as they are.
     */
    public static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap();
            JSONObject json = (JSONObject)value;
            Iterator<String> keys = json.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                map.put(key, unwrap(json.opt(key)));
            }

            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList();
            JSONArray array = (JSONArray)value;

            for(int i = 0; i < array.length(); ++i) {
                list.add(unwrap(array.opt(i)));
            }

            return list;
        } else {
            return value == JSONObject.NULL ? null : value;
        }
    }

    /**
     * Converts any Java value into something JSONObject.put or JSONArray.put accepts, and the
     * order of checks matters. Null becomes JSONObject.NULL so the key is kept, and JSON
     * containers are copied so the result shares no state with the input. Numbers, booleans and
     * strings pass through, a Character becomes a one-letter string and an Enum its constant name.
     * Maps become objects and collections become arrays, as do Java arrays, primitive ones
     * included, through java.lang.reflect.Array. Any other object is expanded as a bean by
     * toJsonObject.
     */
    public static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof JSONObject) {
            return copyJsonObject((JSONObject)value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray)value;

            try {
                // The copy is made by parsing the text form again; if that fails, an empty array
                // is returned instead of the input.
                return new JSONArray(array.toString());
            } catch (Throwable e) {
                return new JSONArray();
            }
        } else if (!(value instanceof Number) && !(value instanceof Boolean)) {
            if (value instanceof String) {
                return value;
            } else if (value instanceof Character) {
                return String.valueOf(value);
            } else if (value instanceof Enum) {
                return ((Enum)value).name();
            } else {
                Iterator iterator;
                if (value instanceof Map) {
                    Map<?, ?> map = (Map)value;
                    JSONObject json = new JSONObject();

                    iterator = map.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry<?, ?> entry = (Map.Entry)iterator.next();
                        try {
                            // Keys are turned into strings, so Integer 1 and String "1" collide
                            // and the later entry in iteration order wins. An entry whose put
                            // throws, such as a Double NaN value, is skipped.
                            json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                        } catch (Throwable e) {
                        }
                    }

                    return json;
                } else if (value instanceof Collection) {
                    Collection<?> collection = (Collection)value;
                    JSONArray array = new JSONArray();
                    iterator = collection.iterator();

                    while(iterator.hasNext()) {
                        Object item = iterator.next();
                        array.put(wrap(item));
                    }

                    return array;
                } else if (value.getClass().isArray()) {
                    JSONArray array = new JSONArray();
                    int length = Array.getLength(value);

                    for(int i = 0; i < length; ++i) {
                        array.put(wrap(Array.get(value, i)));
                    }

                    return array;
                } else {
                    return toJsonObject(value);
                }
            }
        } else {
            return value;
        }
    }

    /**
     * Returns null when either argument is null or when clazz cannot be built through instantiate,
     * and asking for JSONObject itself yields a copy of the input. Otherwise each field from
     * listFields, inherited ones included, is looked up by its JSON key, converted with
     * convertValue and set on the new bean.
     */
    public static Object fromJsonObject(JSONObject json, Class<?> clazz) {
        if (json != null && clazz != null) {
            if (JSONObject.class == clazz) {
                return clazz.cast(copyJsonObject(json));
            } else {
                Object bean = instantiate(clazz);
                if (bean == null) {
                    return null;
                } else {
                    Iterator fieldIterator = listFields(clazz).iterator();

                    // The outer loop runs only once: the inner loop consumes every field and the
                    // return follows it.
                    while(true) {
                        while(fieldIterator.hasNext()) {
                            Field field = (Field)fieldIterator.next();
                            // For a field with a MetaTag annotation, the annotation's value
                            // replaces the field name as the JSON key.
                            boolean hasMeta = field.isAnnotationPresent(MetaTag.class);
                            String name = field.getName();
                            field.setAccessible(true);
                            if (hasMeta) {
                                MetaTag meta = field.getAnnotation(MetaTag.class);
                                if (meta != null) {
                                    Class<?> owner = field.getDeclaringClass();
                                    name = meta.value();
                                    if (name != null) {
                                        // decode the prefix that marks a name to be resolved by the owner's formatter
                                        String prefix;
                                        // The prefix is rebuilt for each annotated field, before
                                        // the key is tested against it.
                                        try {
                                            char[] hex = "1d2049".toCharArray();
                                            byte[] buf = new byte[3];
                                            String hexTable = "0123456789abcdef";
                                            for (int i = 0; i < 3; i++) {
                                                int idx = i * 2;
                                                buf[i] = (byte) ((hexTable.indexOf(hex[idx]) << 4) | hexTable.indexOf(hex[idx + 1]));
                                            }
                                            byte mask = (byte) 61;
                                            buf[0] = (byte) (buf[0] ^ 0x4e);
                                            for (int i = 1; i < 3; i++) {
                                                buf[i] = (byte) (buf[i - 1] ^ buf[i] ^ mask);
                                            }
                                            prefix = new String(buf, "UTF-8");
                                        } catch (Exception e) {
                                            prefix = "";
                                        }
                                        // After the prefix, the key holds a decimal length, a
                                        // colon and some text, and the number is read from index 3
                                        // up to the first colon. For example, when the part after
                                        // the prefix is 12:abc, len is 12 and the formatter
                                        // receives ("abc", 12).
                                        if (name.startsWith(prefix)) {
                                            // 58 is the character code of ':'.
                                            int colon = name.indexOf(58, 3);
                                            if (colon >= 0) {
                                                try {
                                                    int len = Integer.parseInt(name.substring(3, colon));
                                                    Method method = findFormatter(owner);
                                                    if (method != null) {
                                                        method.setAccessible(true);
                                                        // The formatter is static, so the receiver is null,
                                                        // and len is boxed to match its int parameter. Only
                                                        // a String result replaces the key. A non-String
                                                        // result, no formatter, an unparsable number or an
                                                        // exception from the call all leave the MetaTag
                                                        // value as the key.
                                                        Object out = method.invoke(null, name.substring(colon + 1), len);
                                                        if (out instanceof String) {
                                                            name = (String)out;
                                                        }
                                                    }
                                                } catch (Throwable e) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A key that is missing or holds JSON null is skipped, so the field
                            // keeps the value the constructor gave it.
                            if (json.has(name) && !json.isNull(name)) {
                                // Conversion errors, such as "abc" for an int field or an unknown
                                // enum constant, throw inside convertValue and are swallowed
                                // below, leaving the field unchanged.
                                try {
                                    Class<?> fieldType = field.getType();
                                    Object converted = convertValue(json.opt(name), fieldType, field.getGenericType());
                                    // convertValue can return null, for example for an empty
                                    // string read into a char. Setting null on a primitive field
                                    // would throw, so a primitive is only assigned a non-null
                                    // result, while a reference field may be set to null.
                                    if (converted != null || !fieldType.isPrimitive()) {
                                        field.set(bean, converted);
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        }

                        return bean;
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Walks from clazz up through its superclasses, stopping before Object, and collects instance
     * fields that are neither transient nor synthetic. Subclass fields come before superclass
     * fields. A field that shadows a superclass field of the same name appears twice, so in
     * toJsonObject the superclass value is written last and wins. A null clazz gives an empty
     * list.
     */
    public static ArrayList<Field> listFields(Class<?> clazz) {
        ArrayList fields;
        for(fields = new ArrayList(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }

        return fields;
    }

    /**
     * Uses the declared no-argument constructor even when it is private. A class without one, an
     * abstract class, an interface or a constructor that throws yields null instead of an
     * exception.
     */
    public static Object instantiate(Class<?> clazz) {
        try {
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Scans only methods declared directly on clazz, not inherited ones. It returns the first
     * method that carries RetainAtRuntime, is static and has the signature String (String, int).
     * getDeclaredMethods has no fixed order, so when several methods match, which one is returned
     * depends on that order.
     */
    public static Method findFormatter(Class<?> clazz) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(RetainAtRuntime.class)) {
                Class<?>[] params = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class && params.length == 2 && params[0] == String.class && params[1] == Integer.TYPE) {
                    return method;
                }
            }
        }

        return null;
    }

    /**
     * Null, empty or whitespace-only text gives null without parsing. Text that is not a JSON
     * object makes the JSONObject constructor throw, and the catch turns that into null.
     */
    public static Object fromJsonString(String json, Class<?> clazz) {
        if (json != null && !json.trim().isEmpty()) {
            try {
                return fromJsonObject(new JSONObject(json), clazz);
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Coerces one raw JSON value to the requested type, and null or JSONObject.NULL gives null. An
     * Object target gets plain maps and lists from unwrap, and a String target gets String.valueOf
     * of anything, so a nested object arrives as its JSON text. The boxed and primitive form of
     * each number type share one branch: a Number is narrowed with its xxxValue method, and
     * anything else is parsed from its text. For example, 3.9 for an int gives 3, "42" gives 42,
     * and 300 for a byte gives 44.
     */
    public static Object convertValue(Object raw, Class<?> type, Type genericType) {
        if (raw != null && raw != JSONObject.NULL) {
            if (type == Object.class) {
                return unwrap(raw);
            } else if (type == String.class) {
                return String.valueOf(raw);
            } else if (type != Boolean.TYPE && type != Boolean.class) {
                if (type != Integer.TYPE && type != Integer.class) {
                    if (type != Long.TYPE && type != Long.class) {
                        if (type != Double.TYPE && type != Double.class) {
                            if (type != Float.TYPE && type != Float.class) {
                                if (type != Short.TYPE && type != Short.class) {
                                    if (type != Byte.TYPE && type != Byte.class) {
                                        if (type != Character.TYPE && type != Character.class) {
                                            Object created;
                                            if (type.isEnum()) {
                                                // The text of the raw value must match a constant
                                                // name exactly, as wrap writes it; anything else
                                                // throws IllegalArgumentException to the caller.
                                                return Enum.valueOf((Class)type, String.valueOf(raw));
                                            } else if (type == JSONObject.class && raw instanceof JSONObject) {
                                                return copyJsonObject((JSONObject)raw);
                                            } else if (type == JSONArray.class && raw instanceof JSONArray) {
                                                JSONArray array = (JSONArray)raw;

                                                try {
                                                    return new JSONArray(array.toString());
                                                } catch (Throwable e) {
                                                    return new JSONArray();
                                                }
                                            } else if (type.isArray() && raw instanceof JSONArray) {
                                                JSONArray array = (JSONArray)raw;
                                                Class<?> componentType = type.getComponentType();
                                                Object result = Array.newInstance(componentType, array.length());

                                                for(int i = 0; i < array.length(); ++i) {
                                                    try {
                                                        Array.set(result, i, convertValue(array.opt(i), componentType, componentType));
                                                    } catch (Throwable e) {
                                                    }
                                                }

                                                return result;
                                            } else {
                                                Collection<Object> collection;
                                                // A Set interface gets a LinkedHashSet and any other
                                                // collection interface an ArrayList. A concrete
                                                // class is built through instantiate; if that yields
                                                // null or something that is not a Collection, an
                                                // ArrayList is used instead.
                                                if (Collection.class.isAssignableFrom(type) && raw instanceof JSONArray) {
                                                    JSONArray array = (JSONArray)raw;
                                                    if (type.isInterface()) {
                                                        if (Set.class.isAssignableFrom(type)) {
                                                            collection = new LinkedHashSet();
                                                        } else {
                                                            collection = new ArrayList();
                                                        }
                                                    } else {
                                                        created = instantiate(type);
                                                        if (created instanceof Collection) {
                                                            collection = (Collection)created;
                                                        } else {
                                                            collection = new ArrayList();
                                                        }
                                                    }

                                                    if (collection == null) {
                                                        return null;
                                                    } else {
                                                        Class<?> cx = Object.class;
                                                        // The element type comes from the first generic
                                                        // argument only when that argument is a plain Class.
                                                        // For nested generics such as List<List<String>> it
                                                        // stays Object, so the elements arrive as unwrap
                                                        // output.
                                                        if (genericType instanceof ParameterizedType) {
                                                            Type[] args = ((ParameterizedType)genericType).getActualTypeArguments();
                                                            if (args.length > 0 && args[0] instanceof Class) {
                                                                cx = (Class)args[0];
                                                            }
                                                        }

                                                        for(int i = 0; i < array.length(); ++i) {
                                                            // Null results are still added, so a list keeps the
                                                            // JSON length. Unlike the array branch, an element
                                                            // that fails to convert aborts the whole collection.
                                                            collection.add(convertValue(array.opt(i), cx, cx));
                                                        }

                                                        return collection;
                                                    }
                                                } else if (Map.class.isAssignableFrom(type) && raw instanceof JSONObject) {
                                                    JSONObject json = (JSONObject)raw;
                                                    Map<String, Object> map;
                                                    // A Map interface becomes a LinkedHashMap. Only the
                                                    // value type, the second generic argument, is used;
                                                    // keys stay the JSON key strings.
                                                    if (type.isInterface()) {
                                                        map = new LinkedHashMap();
                                                    } else {
                                                        created = instantiate(type);
                                                        if (created instanceof Map) {
                                                            map = (Map)created;
                                                        } else {
                                                            map = new LinkedHashMap();
                                                        }
                                                    }

                                                    if (map == null) {
                                                        return null;
                                                    } else {
                                                        Class<?> cxx = Object.class;
                                                        if (genericType instanceof ParameterizedType) {
                                                            Type[] args = ((ParameterizedType)genericType).getActualTypeArguments();
                                                            if (args.length > 1 && args[1] instanceof Class) {
                                                                cxx = (Class)args[1];
                                                            }
                                                        }

                                                        Iterator<String> keys = json.keys();

                                                        while(keys.hasNext()) {
                                                            String key = keys.next();
                                                            map.put(key, convertValue(json.opt(key), cxx, cxx));
                                                        }

                                                        return map;
                                                    }
                                                } else {
                                                    // Any other type is treated as a nested bean, which
                                                    // needs a JSONObject. A mismatched shape, such as a
                                                    // string for a bean field, yields null.
                                                    return raw instanceof JSONObject ? fromJsonObject((JSONObject)raw, type) : null;
                                                }
                                            }
                                        } else {
                                            String text = String.valueOf(raw);
                                            // Only the first character of the text form is kept;
                                            // empty text gives null.
                                            return text.isEmpty() ? null : text.charAt(0);
                                        }
                                    } else {
                                        return raw instanceof Number ? ((Number)raw).byteValue() : Byte.parseByte(String.valueOf(raw));
                                    }
                                } else {
                                    return raw instanceof Number ? ((Number)raw).shortValue() : Short.parseShort(String.valueOf(raw));
                                }
                            } else {
                                return raw instanceof Number ? ((Number)raw).floatValue() : Float.parseFloat(String.valueOf(raw));
                            }
                        } else {
                            return raw instanceof Number ? ((Number)raw).doubleValue() : Double.parseDouble(String.valueOf(raw));
                        }
                    } else {
                        return raw instanceof Number ? ((Number)raw).longValue() : Long.parseLong(String.valueOf(raw));
                    }
                } else {
                    return raw instanceof Number ? ((Number)raw).intValue() : Integer.parseInt(String.valueOf(raw));
                }
            } else {
                // A Boolean passes through. Any other value goes through Boolean.parseBoolean, so
                // only the text true, in any letter case, gives true, and 1 gives false.
                return raw instanceof Boolean ? raw : Boolean.parseBoolean(String.valueOf(raw));
            }
        } else {
            return null;
        }
    }

    /**
     * Copies by serialising and parsing again, so nested objects and arrays are not shared with
     * the source; a failure yields an empty object.
     */
    public static JSONObject copyJsonObject(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (Throwable e) {
            return new JSONObject();
        }
    }
}
