/*
 * Captures app identifiers, Build fields, the SDK level and the package version name once, then
 * checks filter expressions against that snapshot. matchesAny treats each config string as a set
 * of alternatives that are ANDed: splitConditions cuts a config at '&' only where a known key and
 * an operator follow. matchesCondition parses each piece into field, operator and value and sends
 * it to string, SDK-range or version comparison. The field values and operator strings are stored
 * hex-encoded and decoded by the static decode.
 */
package com.telriren;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of build and package properties that filter expressions are matched against.
 */
public final class DeviceProfile {

    public final String appId;
    public final String channel;
    public final String packageName;

    public final String brand;
    public final String model;
    public final String device;
    public final String product;
    public final int sdkInt;

    public final String platform;
    public final String versionName;

    /**
     * Every string field ends up non-null, because nulls and failed package lookups fall back to
     * an empty string. platform is a fixed decoded constant, not read from the device.
     */
    public DeviceProfile(Context context, String appId, String channel) throws PackageManager.NameNotFoundException {
        String buildBrand = Build.BRAND;
        String buildModel = Build.MODEL;
        String buildDevice = Build.DEVICE;
        String buildProduct = Build.PRODUCT;
        int sdk = Build.VERSION.SDK_INT;
        String platformValue = decode("2c7e79797b", 79);
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        String packgeName = "";
        try {
            packgeName = context.getPackageName();
        } catch (Exception ignored) {
        }
        this.appId = appId == null ? "" : appId;
        this.channel = channel == null ? "" : channel;
        this.packageName = packgeName == null ? "" : packgeName;
        this.brand = buildBrand == null ? "" : buildBrand;
        this.model = buildModel == null ? "" : buildModel;
        this.device = buildDevice == null ? "" : buildDevice;
        this.product = buildProduct == null ? "" : buildProduct;
        this.sdkInt = sdk;
        this.platform = platformValue;
        this.versionName = version != null ? version : "";
    }

    // --- Decrypt Strings ---
    public static String decode(String encoded, int key) {
        // Two hex digits become one byte, then a chained XOR runs: the first byte is XORed with
        // 0x19, and each later byte is previous output ^ input ^ (key ^ 0x2A). So for a one-byte
        // input the key has no effect. Example with key 0x2A: bytes {0x0a, 0x0b} give 0x19^0x0a =
        // 0x13, then 0x13^0x0b^0 = 0x18. Any exception yields "".
        try {
            int length = encoded.length() / 2;
            char[] charArray = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int offset = index * 2;
                bytes[index] = (byte) ((("0123456789abcdef".indexOf(charArray[offset]) << 4) | "0123456789abcdef".indexOf(charArray[offset + 1])) & 0xff);
            }
            byte xorKey = (byte) (key ^ 0x2A);
            byte cr = (byte) (0x19 ^ bytes[0]);
            bytes[0] = cr;
            for (int index = 1; index < length; index++) { cr = (byte) ((cr ^ bytes[index]) ^ xorKey); bytes[index] = cr; }
            return new String(bytes, "UTF-8");
        } catch (Exception ignored) { return ""; }
    }

    // Keys that, when following an unescaped '&', start a new condition.
    public static final String[] conditionKeys;

    static {
        decode("691715001c0d11", 44);
        decode("7b7d7e6267", 71);
        decode("6a140c212419", 41);
        decode("787766405571", 76);
        decode("692e3d3735393d", 21);
        decode("7a2c3a3b3a262b", 10);
        decode("69455a4c565150", 109);
        decode("7f6c5c496d", 80);
        decode("74656c666e", 77);
        decode("7d2634382d21", 13);
        // These are the prefixes splitConditions accepts right after an '&' (past any whitespace)
        // to start a new condition. The loop stops at the first entry followed by '=', '>' or '<'.
        conditionKeys = new String[]{
            decode("693c3e2b37263a", 7),
            decode("7b33302c29",   9),
            decode("74636a6068",   75),
            decode("7d10020e1b17", 59),
            decode("692f30263c3b3a",7),
            decode("6a322a07023f",  15),
            decode("7f5f6f7a5e",    99),
            decode("786170564367",  90),
            decode("7a687e7f7e626f",78),
            decode("692a3933313d39",17),
        };
    }

    /**
     * Splits one config into conditions. A backslash before '\' or '&' emits that character
     * literally, so an escaped '&' never splits; a backslash before anything else, or at the very
     * end, is kept. A bare '&' splits only when a conditionKeys entry, followed by '=', '>' or
     * '<', comes after it; otherwise it stays in the text. For a key K, "K=1&K>2" gives ["K=1",
     * "K>2"] while "a&b" stays ["a&b"]. The result always holds at least one part, and empty input
     * gives [""].
     */
    public static java.util.ArrayList splitConditions(String input) {
        java.util.ArrayList parts = new java.util.ArrayList();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '\\' && i + 1 < input.length()) {
                char next = input.charAt(i + 1);
                if (next == '\\' || next == '&') { sb.append(next); i++; continue; }
                sb.append(c);
            } else if (c == '&') {
                int j = i + 1;
                while (j < input.length() && Character.isWhitespace(input.charAt(j))) { j++; }
                boolean isOp = false;
                for (String op : conditionKeys) {
                    int end = j + op.length();
                    if (input.startsWith(op, j) && end < input.length()) {
                        char after = input.charAt(end);
                        if (after == '=' || after == '>' || after == '<') { isOp = true; break; }
                    }
                }
                if (!isOp) { sb.append('&'); continue; }
                // The '&' itself is dropped. Whitespace after it is not skipped here, so it lands
                // at the start of the next part and is trimmed later in matchesAny.
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts.add(sb.toString());
        return parts;
    }

    // OR over configs, AND over conditions inside a config.
    public final boolean matchesAny(List configs) {
        // Returns true as soon as one non-blank config has every condition matching. Blank or null
        // entries are skipped. A null or empty list, or one with no passing config, yields false.
        // Any Throwable from a config, such as a non-String element, only fails that config.
        if (configs != null && !configs.isEmpty()) {
            for (Object config : configs) {
                String configStr = (String) config;
                if (configStr == null || configStr.trim().isEmpty()) {
                    continue;
                }
                try {
                    java.util.ArrayList conditions = splitConditions(configStr);
                    boolean all = true;
                    for (Object condition : conditions) {
                        if (!matchesCondition(((String)condition).trim())) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        return true;
                    }
                } catch (Throwable t) {
                    // Ignore exceptions for a single filter config and continue with the next.
                }
            }
        }
        return false;
    }

    /**
     * The field name is the run of leading letters. A condition with no letters, or with nothing
     * after them, fails. The value is whatever follows the operator, trimmed.
     */
    public final boolean matchesCondition(String condition) {
        int i = 0;
        while (i < condition.length() && Character.isLetter(condition.charAt(i))) {
            i++;
        }
        if (i == 0 || i >= condition.length()) {
            return false;
        }
        String fieldName = condition.substring(0, i);
        String rest = condition.substring(i);

        String operator;
        String rawValue;
        // The two-character operators are tested before the single-character ones, so a longer
        // operator is not cut down to its first character.
        if (rest.startsWith(decode("275f",118))) {
            operator = decode("2771",88);
            rawValue = rest.substring(2).trim();
        } else if (rest.startsWith(decode("256a",65))) {
            operator = decode("2556",125);
            rawValue = rest.substring(2).trim();
        } else if (rest.startsWith(decode("27",79))) {
            operator = decode("27",68);
            rawValue = rest.substring(1).trim();
        } else if (rest.startsWith(decode("25",79))) {
            operator = decode("25",56);
            rawValue = rest.substring(1).trim();
        } else if (rest.startsWith(decode("24",56))) {
            operator = decode("24",66);
            rawValue = rest.substring(1).trim();
        } else {
            return false;
        }

        // Names are matched exactly and case-sensitively. Seven fields use matchString, the SDK
        // level uses integer bounds, and the last two use version comparison. An unknown name
        // returns false.
        if (fieldName.equals(decode("6957444e4c4044", 108))) {
            return matchString(operator, rawValue, packageName);
        } else if (fieldName.equals(decode("7a100607061a17", 54))) {
            return matchString(operator, rawValue, channel);
        } else if (fieldName.equals(decode("691113061a0b17", 42))) {
            return matchString(operator, rawValue, appId);
        } else if (fieldName.equals(decode("7b1e1d0104", 36))) {
            return matchString(operator, rawValue, brand);
        } else if (fieldName.equals(decode("743d343e36", 21))) {
            return matchString(operator, rawValue, model);
        } else if (fieldName.equals(decode("7d2634382d21", 13))) {
            return matchString(operator, rawValue, device);
        } else if (fieldName.equals(decode("693926302a2d2c", 17))) {
            return matchString(operator, rawValue, product);
        } else if (fieldName.equals(decode("6a6e765b5e63", 83))) {
            // In range form the first and last characters of the value are brackets: '[' and ']'
            // make that end inclusive, and any other character makes it exclusive. With bounds 21
            // and 33, an opening '[' and closing ')' accept 21 through 32. A bad number, a missing
            // bound or too short a value throws, and that is caught as false.
            int sdk = sdkInt;
            try {
                if (decode("24",21).equals(operator)) {
                    char leftBracket = rawValue.charAt(0);
                    char rightBracket = rawValue.charAt(rawValue.length() - 1);
                    String inner = rawValue.substring(1, rawValue.length() - 1);
                    String[] parts = inner.split(decode("35",116));
                    int left = Integer.parseInt(parts[0].trim());
                    int right = Integer.parseInt(parts[1].trim());
                    boolean leftOk = leftBracket == '[' ? sdk >= left : sdk > left;
                    boolean rightOk = rightBracket == ']' ? sdk <= right : sdk < right;
                    return leftOk && rightOk;
                } else {
                    // A plain bound must parse as an int. An operator none of the four branches
                    // accept falls through to the final false.
                    int sdkVal = Integer.parseInt(rawValue.trim());
                    if (decode("2704", 45).equals(operator)) {
                        return sdk >= sdkVal;
                    } else if (decode("2526", 13).equals(operator)) {
                        return sdk <= sdkVal;
                    } else if (decode("27", 13).equals(operator)) {
                        return sdk > sdkVal;
                    } else if (decode("25", 73).equals(operator)) {
                        return sdk < sdkVal;
                    }
                }
            } catch (Throwable t) { return false; }
        } else if (fieldName.equals(decode("7f41716440", 125))) {
            return matchNumeric(operator, rawValue, platform);
        } else if (fieldName.equals(decode("781c0d2b3e1a", 39))) {
            return matchNumeric(operator, rawValue, versionName);
        }
        return false;
    }

    // Compares a version string against a single bound or a bracketed range.
    public static boolean matchNumeric(String op, String rawValue, String actual) {
        // Works like the SDK range check but compares with compareVersions. For example, with
        // actual "2.5", '[' and ']', and bounds "2.0" and "3.0", leftCmp is 1 and rightCmp is -1,
        // so the result is true. Parse errors and missing parts become false.
        try {
            if (decode("24",12).equals(op)) {
                char left = rawValue.charAt(0);
                char right = rawValue.charAt(rawValue.length() - 1);
                String inner = rawValue.substring(1, rawValue.length() - 1);
                String[] parts = inner.split(decode("35",35));
                int leftCmp = compareVersions(actual, parts[0].trim());
                int rightCmp = compareVersions(actual, parts[1].trim());
                boolean leftOk = left == '[' ? leftCmp >= 0 : leftCmp > 0;
                boolean rightOk = right == ']' ? rightCmp <= 0 : rightCmp < 0;
                return leftOk && rightOk;
            }
            int cmp = compareVersions(actual, rawValue.trim());
            if (decode("2761", 72).equals(op)) {
                return cmp >= 0;
            } else if (decode("2516", 61).equals(op)) {
                return cmp <= 0;
            } else if (decode("27", 54).equals(op)) {
                return cmp > 0;
            } else if (decode("25", 118).equals(op)) {
                return cmp < 0;
            } else {
                return false;
            }
        } catch (Throwable t) { return false; }
    }

    /**
     * Accepts only the single-character operator that also marks range forms. Any other operator
     * returns false, so the string fields have no ordering comparisons.
     */
    public static boolean matchString(String op, String rawValue, String actual) {
        if (!decode("24",58).equals(op)) {
            return false;
        }
        // A six-character decoded prefix marks a pattern. The rest is used with String.matches,
        // which must match the whole value, and an invalid pattern yields false. Without the
        // prefix, the test is case-insensitive equality.
        boolean isPattern = rawValue.startsWith(decode("6b4055554a15",125));
        if (isPattern) {
            try {
                return actual.matches(rawValue.substring(6));
            } catch (Throwable t) {
                return false;
            }
        }
        if (actual.equalsIgnoreCase(rawValue)) {
            return true;
        }
        return false;
    }

    /**
     * Splits both strings with a decoded regex and compares the segments as integers, from left to
     * right. Each segment counts only its leading digits, so "2b" reads as 2, and a missing
     * trailing segment counts as 0, so 1,2 equals 1,2,0. Numbers, not text, decide: segment 10
     * beats segment 9 and gives 1. A segment with no leading digit, or one too large for int,
     * throws NumberFormatException, which callers turn into false.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split(decode("451c", 68));
        String[] pb = b.split(decode("4507",95));
        int max = Math.max(pa.length, pb.length);
        for (int i = 0; i < max; i++) {
            int va = 0;
            if (i < pa.length) {
                String versionPart = pa[i].trim();
                int digitCount = 0;
                while (digitCount < versionPart.length() && Character.isDigit(versionPart.charAt(digitCount))) {
                    digitCount++;
                }
                if (digitCount == 0) {
                    throw new NumberFormatException(decode("7707494a0f02030b010f41420b08081b014f1c",44) + versionPart);
                }
                va = Integer.parseInt(versionPart.substring(0, digitCount));
            }
            int vb = 0;
            if (i < pb.length) {
                String versionPart = pb[i].trim();
                int digitCount = 0;
                while (digitCount < versionPart.length() && Character.isDigit(versionPart.charAt(digitCount))) {
                    digitCount++;
                }
                if (digitCount == 0) {
                    throw new NumberFormatException(decode("7707494a0f02030b010f41420b08081b014f1c",44) + versionPart);
                }
                vb = Integer.parseInt(versionPart.substring(0, digitCount));
            }
            // Returns at the first differing segment, so later segments never outweigh earlier
            // ones.
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }
}
