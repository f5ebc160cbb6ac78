package com.telriren;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class ResultMapper implements Serializable {
    @FieldIndex(83)
    ResultEntry entry83;
    @FieldIndex(69)
    ResultEntry entry69;
    @FieldIndex(36)
    ResultEntry entry36;
    @FieldIndex(71)
    ResultEntry entry71;
    @FieldIndex(51)
    ResultEntry entry51;
    @FieldIndex(48)
    ResultEntry entry48;
    @FieldIndex(110)
    ResultEntry entry110;
    @FieldIndex(8)
    ResultEntry entry8;
    @FieldIndex(104)
    ResultEntry entry104;
    @FieldIndex(74)
    ResultEntry entry74;
    @FieldIndex(121)
    ResultEntry entry121;
    @FieldIndex(84)
    ResultEntry entry84;
    @FieldIndex(225)
    ResultEntry entry225;
    @FieldIndex(23)
    ResultEntry entry23;
    @FieldIndex(127)
    ResultEntry entry127;
    @FieldIndex(7)
    ResultEntry entry7;
    @FieldIndex(41)
    ResultEntry entry41;
    @FieldIndex(149)
    ResultEntry entry149;
    @FieldIndex(132)
    ResultEntry entry132;
    @FieldIndex(120)
    ResultEntry entry120;
    @FieldIndex(21)
    ResultEntry entry21;
    @FieldIndex(222)
    ResultEntry entry222;
    @FieldIndex(228)
    ResultEntry entry228;
    @FieldIndex(11)
    ResultEntry entry11;
    @FieldIndex(220)
    ResultEntry entry220;
    @FieldIndex(96)
    ResultEntry entry96;
    @FieldIndex(152)
    ResultEntry entry152;
    @FieldIndex(10)
    ResultEntry entry10;
    @FieldIndex(237)
    ResultEntry entry237;
    @FieldIndex(207)
    ResultEntry entry207;
    @FieldIndex(233)
    ResultEntry entry233;
    @FieldIndex(66)
    ResultEntry entry66;
    @FieldIndex(28)
    ResultEntry entry28;
    @FieldIndex(138)
    ResultEntry entry138;
    @FieldIndex(248)
    ResultEntry entry248;
    @FieldIndex(102)
    ResultEntry entry102;
    @FieldIndex(229)
    ResultEntry entry229;
    @FieldIndex(134)
    ResultEntry entry134;
    @FieldIndex(78)
    ResultEntry entry78;
    @FieldIndex(72)
    ResultEntry entry72;
    @FieldIndex(34)
    ResultEntry entry34;
    @FieldIndex(13)
    ResultEntry entry13;
    @FieldIndex(118)
    ResultEntry entry118;
    @FieldIndex(37)
    ResultEntry entry37;
    @FieldIndex(227)
    ResultEntry entry227;
    @FieldIndex(214)
    ResultEntry entry214;
    @FieldIndex(239)
    ResultEntry entry239;
    @FieldIndex(93)
    ResultEntry entry93;
    @FieldIndex(247)
    ResultEntry entry247;
    @FieldIndex(85)
    ResultEntry entry85;
    @FieldIndex(213)
    ResultEntry entry213;
    @FieldIndex(106)
    ResultEntry entry106;
    @FieldIndex(20)
    ResultEntry entry20;
    @FieldIndex(113)
    ResultEntry entry113;
    @FieldIndex(60)
    ResultEntry entry60;
    @FieldIndex(38)
    ResultEntry entry38;
    @FieldIndex(146)
    ResultEntry entry146;
    @FieldIndex(245)
    ResultEntry entry245;
    @FieldIndex(205)
    ResultEntry entry205;
    @FieldIndex(22)
    ResultEntry entry22;
    @FieldIndex(33)
    ResultEntry entry33;
    @FieldIndex(27)
    ResultEntry entry27;
    @FieldIndex(32)
    ResultEntry entry32;
    @FieldIndex(31)
    ResultEntry entry31;
    @FieldIndex(73)
    ResultEntry entry73;
    @FieldIndex(46)
    ResultEntry entry46;
    @FieldIndex(12)
    ResultEntry entry12;
    @FieldIndex(65)
    ResultEntry entry65;
    @FieldIndex(204)
    ResultEntry entry204;
    @FieldIndex(6)
    ResultEntry entry6;
    @FieldIndex(221)
    ResultEntry entry221;
    @FieldIndex(246)
    ResultEntry entry246;
    @FieldIndex(61)
    ResultEntry entry61;
    @FieldIndex(97)
    ResultEntry entry97;
    @FieldIndex(47)
    ResultEntry entry47;
    @FieldIndex(3)
    ResultEntry entry3;
    @FieldIndex(108)
    ResultEntry entry108;
    @FieldIndex(53)
    ResultEntry entry53;
    @FieldIndex(107)
    ResultEntry entry107;
    @FieldIndex(126)
    ResultEntry entry126;
    @FieldIndex(0)
    ResultEntry entry0;
    @FieldIndex(25)
    ResultEntry entry25;
    @FieldIndex(68)
    ResultEntry entry68;
    @FieldIndex(49)
    ResultEntry entry49;
    @FieldIndex(4)
    ResultEntry entry4;
    @FieldIndex(77)
    ResultEntry entry77;
    @FieldIndex(64)
    ResultEntry entry64;
    @FieldIndex(75)
    ResultEntry entry75;
    @FieldIndex(5)
    ResultEntry entry5;
    @FieldIndex(91)
    ResultEntry entry91;
    @FieldIndex(212)
    ResultEntry entry212;
    @FieldIndex(200)
    ResultEntry entry200;
    @FieldIndex(50)
    ResultEntry entry50;
    @FieldIndex(123)
    ResultEntry entry123;
    @FieldIndex(39)
    ResultEntry entry39;
    @FieldIndex(103)
    ResultEntry entry103;
    @FieldIndex(128)
    ResultEntry entry128;
    @FieldIndex(76)
    ResultEntry entry76;
    @FieldIndex(86)
    ResultEntry entry86;
    @FieldIndex(40)
    ResultEntry entry40;
    @FieldIndex(62)
    ResultEntry entry62;
    @FieldIndex(135)
    ResultEntry entry135;
    @FieldIndex(82)
    ResultEntry entry82;
    @FieldIndex(112)
    ResultEntry entry112;
    @FieldIndex(1)
    ResultEntry entry1;
    @FieldIndex(30)
    ResultEntry entry30;
    @FieldIndex(24)
    ResultEntry entry24;
    @FieldIndex(101)
    ResultEntry entry101;
    @FieldIndex(14)
    ResultEntry entry14;
    @FieldIndex(114)
    ResultEntry entry114;
    @FieldIndex(145)
    ResultEntry entry145;
    @FieldIndex(57)
    ResultEntry entry57;
    @FieldIndex(63)
    ResultEntry entry63;
    /**
     * No set means no index is excluded.
     */
    public volatile Set excludedIndexes;

    // Decodes the separator used to split batched results.
    public static String decodeSeparator() {
        try {
            String hex = "3c6b6b6b";
            byte[] bytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                int high = Character.digit(hex.charAt(i * 2), 16) << 4;
                int low = Character.digit(hex.charAt(i * 2 + 1), 16);
                bytes[i] = (byte) (high | low);
            }
            byte key = (byte) 96;
            bytes[0] = (byte) (key ^ bytes[0]);
            for (int i = 1; i < 4; i++) {
                // Each byte after the first is XORed with the byte before it, already transformed,
                // and then with 105, so the bytes must be processed in ascending order.
                bytes[i] = (byte) ((bytes[i] ^ bytes[i - 1]) ^ 105);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final boolean isExcluded(int indexCode) {
        // These four index codes are never treated as excluded, whatever the set holds.
        if (indexCode == 0 || indexCode == 1 || indexCode == 152 || indexCode == 200) {
            return false;
        }
        // Read the volatile set once so the null check and the lookup see the same set even if it
        // is replaced concurrently.
        Set set = this.excludedIndexes;
        if (set == null || !set.contains(Integer.valueOf(indexCode))) {
            return false;
        }
        return true;
    }

    /**
     * The map is keyed by position in getIndexes(), not by index code. Excluded positions map to
     * null, and the rest start as invalid entries.
     */
    public final HashMap mapResults(SuppliedIntArray component) {
        int[] indices = component == null ? null : component.getIndexes();
        int resultSize = indices == null ? 0 : indices.length;
        HashMap resultMap = new HashMap();
        for (int i = 0; i < resultSize; i++) {
            if (indices == null || i >= indices.length || !isExcluded(indices[i])) {
                ResultEntry entry = new ResultEntry();
                entry.valid = false;
                resultMap.put(i, entry);
            } else {
                resultMap.put(i, null);
            }
        }
        // The batch call is skipped only when there is at least one index and every index is
        // excluded. With no indexes it still runs, and the map stays empty.
        boolean shouldExecuteBatch = false;
        if (indices == null || indices.length == 0) {
            shouldExecuteBatch = true;
        } else {
            int[] checked = indices;
            int checkedLength = checked.length;
            int index = 0;
            while (true) {
                if (index >= checkedLength) {
                    break;
                } else if (!isExcluded(checked[index])) {
                    shouldExecuteBatch = true;
                    break;
                } else {
                    index++;
                }
            }
        }
        if (!shouldExecuteBatch) {
            return resultMap;
        }
        int i2 = 0;
        try {
            String batchRes = (String) component.get();
            if (!TextUtils.isEmpty(batchRes)) {
                String s = decodeSeparator();
                // -2 is a negative limit, so trailing empty fields are kept and an empty result at
                // the end still takes its position in the count.
                String[] parts = batchRes.split(s, -2);
                // A part count that differs from the number of indexes leaves every entry with
                // valid false rather than guessing how to align them.
                if (parts.length == resultSize) {
                    for (int i3 = 0; i3 < resultSize; i3++) {
                        if (indices == null || i3 >= indices.length || !isExcluded(indices[i3])) {
                            ResultEntry entry = (ResultEntry) resultMap.get(i3);
                            if (entry != null) {
                                entry.value = parts[i3];
                                entry.valid = true;
                                resultMap.put(i3, entry);
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            while (i2 < resultSize) {
                ResultEntry entry2 = (ResultEntry) resultMap.get(i2);
                if (entry2 != null) {
                    entry2.valid = false;
                    ReportCollector.errorToJson(th).toString();
                    resultMap.put(i2, entry2);
                }
                i2++;
            }
        }
        return resultMap;
    }

    /**
     * Only the first index decides exclusion. An excluded component returns null, and a failing
     * get() returns an entry with valid false.
     */
    public final ResultEntry fetchEntry(SuppliedIntArray component) {
        int[] indices;
        if (component == null) {
            indices = null;
        } else {
            indices = component.getIndexes();
        }
        if (indices != null && indices.length > 0 && this.isExcluded(indices[0])) {
            return null;
        }
        ResultEntry entry = new ResultEntry();
        try {
            entry.value = component.get();
            entry.valid = true;
        } catch (Throwable th) {
            entry.valid = false;
            ReportCollector.errorToJson(th).toString();
        }
        return entry;
    }

    /**
     * A null input gives an invalid entry holding -1.
     */
    public static ResultEntry toIntEntry(ResultEntry longRes) {
        ResultEntry intRes = new ResultEntry();
        intRes.value = Integer.valueOf(-1);
        if (longRes != null) {
            try {
                // The valid flag is copied before parsing, so a non-numeric value keeps the
                // source's flag and the value -1.
                intRes.valid = longRes.valid;
                intRes.value = Integer.parseInt((String) longRes.value);
            } catch (NumberFormatException e) {
            }
        }
        return intRes;
    }

    /**
     * A null input returns null. Any parse or cast failure keeps the source's valid flag with the
     * value -1.
     */
    public static ResultEntry toLongEntry(ResultEntry longRes) {
        long res;
        if (longRes == null) {
            return null;
        }
        ResultEntry newRes = new ResultEntry();
        newRes.valid = longRes.valid;
        try {
            res = Long.parseLong((String) longRes.value);
            newRes.value = Long.valueOf(res);
        } catch (Throwable th) {
            newRes.value = Long.valueOf(-1);
        }
        return newRes;
    }

    public final void loadEntry(SuppliedIntArray component) {
        entry200 = fetchEntry(component);
    }

    public static class ResultEntry implements Serializable {
        public Object value = null;
        public boolean valid = false;
    }
}
