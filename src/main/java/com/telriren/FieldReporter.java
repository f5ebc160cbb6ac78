/*
 * Sends the FieldIndex-annotated ResultEntry fields of a ResultMapper to native code through
 * HelperJNI. The calls follow a fixed order: 0x23 with l1Enable, then one 0x24 call with (tag id,
 * value) per qualifying field, then 0x53 with the negated flag. When l1Enable is false, ids in
 * PRIMARY_IDS, plus EXTRA_IDS when configType is 1, are withheld.
 */
package com.telriren;

import com.telriren.android.shell.common.HelperJNI;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FieldReporter {
    /**
     * Tag ids withheld whenever l1Enable is false.
     */
    public static final List PRIMARY_IDS = Arrays.asList(214, 10, 11, 12, 13, 67, 27, 69, 79, 90, 86, 91, 101, 102, 103, 206, 49, 36, 80, 50, 39, 199, 26, 92);
    /**
     * Tag ids added to the withheld set only when configType is 1.
     */
    public static final List EXTRA_IDS = Arrays.asList(126, 213, 121, 88, 72, 73, 70, 66, 145, 33, 207, 58, 123, 57, 25, 98, 87, 107, 128, 106, 132, 108, 64, 212, 47, 74, 127, 93, 22, 24, 220, 221);

    /**
     * Turns hex pairs into bytes, XORs the first byte with 0x6c, then XORs each later byte with
     * the previous result and (key ^ 0x11), reading the bytes as UTF-8. Any exception, such as
     * empty input failing at bytes[0], yields "". An odd trailing character is ignored.
     */
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            byte mask = (byte) (key ^ 0x11);
            byte current = (byte) (bytes[0] ^ 0x6c);
            bytes[0] = current;
            for (int index = 1; index < length; index++) {
                current = (byte) (current ^ bytes[index] ^ mask);
                bytes[index] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void report(ResultMapper deviceTags, boolean l1Enable, int configType) throws IllegalAccessException {
        // Copies into a HashSet because Arrays.asList lists are fixed-size and addAll on them
        // would throw UnsupportedOperationException.
        HashSet hashSet = new HashSet(PRIMARY_IDS);
        if (configType == 1) {
            hashSet.addAll(EXTRA_IDS);
        }
        HelperJNI.callNative(0x23, new Object[]{Boolean.valueOf(l1Enable)});
        // getDeclaredFields covers only the runtime class's own fields, not inherited ones, and
        // reflection guarantees no order.
        Field[] declaredFields = deviceTags.getClass().getDeclaredFields();
        decode("891e7b22056b2a28650a2e472d0f7d360f5c1d14772f1b7f222773103d52211461", 86);
        decode("4cdf47095453216a5300476e0773553c7f5a3b786c0d", 10);
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(FieldIndex.class)) {
                // Needed so field.get can read private fields.
                field.setAccessible(true);
                int tagValue = -1;
                FieldIndex annotation = field.getAnnotation(FieldIndex.class);
                if (annotation != null) {
                    tagValue = annotation.value();
                }

                int tagId = tagValue;
                // A missing annotation leaves -1 and is skipped. Any id that deviceTags excludes
                // is also skipped.
                if (tagId >= 0 && !deviceTags.isExcluded(tagId)) {
                    // An annotated field that is not a ResultEntry throws ClassCastException here,
                    // which ends the loop before the closing 0x53 call.
                    ResultMapper.ResultEntry resultEntry = (ResultMapper.ResultEntry) field.get(deviceTags);
                    if (resultEntry != null) {
                        ResultMapper.ResultEntry resultEntry2 = new ResultMapper.ResultEntry();
                        resultEntry2.valid = resultEntry.valid;
                        Object value = resultEntry.value;
                        resultEntry2.value = value;
                        // Skips null, empty, the two decoded values and invalid entries.
                        if (value != null && !"".equals(value) && !decode("370c", 27).equals(resultEntry2.value) && !decode("1708", 31).equals(resultEntry2.value) && resultEntry2.valid) {
                            // For example, id 10 is in PRIMARY_IDS, so it is sent only when
                            // l1Enable is true; id 126 is also sent with l1Enable false unless
                            // configType is 1.
                            if (l1Enable) {
                                HelperJNI.callNative(0x24, new Object[]{Integer.valueOf(tagId), resultEntry2.value});
                            } else if (!hashSet.contains(tagId)) {
                                HelperJNI.callNative(0x24, new Object[]{Integer.valueOf(tagId), resultEntry2.value});
                            }
                        }
                    }
                }
            }
        }
        // Reached only if nothing in the loop threw.
        HelperJNI.callNative(0x53, new Object[]{Boolean.valueOf(!l1Enable)});
    }
}
