/*
 * Reads a cached string map for the context and derives two strings from it, handing both to
 * DeviceUtils.pack in that order. The first joins two map values, and the second joins two other
 * values and is built only when the first ends up non-empty.
 */
package com.telriren;

import android.content.Context;

import java.util.HashMap;

public final class ConfigMapProvider implements Supplier {
    public static String[] PACKAGES = new String[0];
    public static boolean enabled = true;
    public final Context context;

    public ConfigMapProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        // A null or empty cache makes both inputs empty, so the later block that reads env again
        // is skipped.
        HashMap env = EnvUtils.getCache(this.context, DeviceUtils.decode("14171757", 51));
        String extra = "";
        String prefix;
        String joined;
        if (env != null && env.size() > 0) {
            prefix = (String) env.get(DeviceUtils.decode("14747434", 80));
            joined = (String) env.get(DeviceUtils.decode("10041e", 33));
        } else {
            prefix = "";
            joined = "";
        }
        if (prefix != null || joined != null) {
            if (ParseUtils.isEmpty(prefix)) {
                prefix = "";
            }
            // A non-empty prefix comes first, followed by a decoded separator and the second value
            // when that value is non-empty: prefix "a" with "b" gives a, separator, b, and with an
            // empty value just "a".
            if (!ParseUtils.isEmpty(prefix)) {
                joined = StringBuilderHelper.newBuilder(prefix)
                        .append(ParseUtils.isEmpty(joined) ? ""
                        : DeviceUtils.decode("48", 42) + joined).toString();
            } else if (ParseUtils.isEmpty(joined)) {
                joined = "";
            }
        } else {
            joined = "";
        }
        if (!ParseUtils.isEmpty(joined)) {
            String head = (String) env.get(DeviceUtils.decode("1407074768350b151f", 35));
            String tail = (String) env.get(DeviceUtils.decode("101903292a140a00", 60));
            if (ParseUtils.isEmpty(head)) {
                head = "";
            }
            if (ParseUtils.isEmpty(tail)) {
                tail = "";
            }
            // The same joining rule applies here: an empty head leaves the tail alone, and an
            // empty tail leaves the head alone.
            StringBuilder builder = StringBuilderHelper.newBuilder(head);
            if (ParseUtils.isEmpty(head)) {
                extra = tail;
            } else if (!ParseUtils.isEmpty(tail)) {
                extra = DeviceUtils.decode("48", 98) + tail;
            }
            extra = builder.append(extra).toString();
        }
        return DeviceUtils.pack(new Object[]{joined, extra});
    }
}
