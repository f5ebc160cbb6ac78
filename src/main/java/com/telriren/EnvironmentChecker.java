/*
 * Computes an integer code by running DebugDetector.queryFlag tests against the held context in a
 * fixed order, where the first test that decides sets the result. The first check gives 1, either
 * of the next two gives 3, and a fourth gives 4. Next, every entry of StringPool.strings is
 * tested, and three or more hits give 5. Otherwise a reflectively found FilterTag method is called
 * with the context and its ActivityManager, and output containing a given substring gives 7. Any
 * case still open ends in 23 or -1.
 */
package com.telriren;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * {@link Supplier} implementation that derives an integer code from the
 * presence of certain packages on the device and from the result of a
 * reflective lookup.
 */
public final class EnvironmentChecker implements Supplier {
    public final Context context;

    public EnvironmentChecker(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context ctx = this.context;
        int result;
        // The order of these branches sets priority, so a context that would pass several checks
        // reports only the earliest one's code.
        if (DebugDetector.queryFlag(ctx, StringPool.decode("6e28657f34332238226562383433223822", 75))) {
            result = 1;
        } else if (!DebugDetector.queryFlag(ctx, StringPool.decode("6e7c72332a617b7d767b6a2a296261616677", 30))
                && !DebugDetector.queryFlag(ctx, StringPool.decode("6e7977362f647e78737e6f2f2c67646463722f28697c676a7b696e787b6663", 27))) {
            if (DebugDetector.queryFlag(ctx, StringPool.decode("6e4f41000c4e46484040400c005a5b01004a571d064f51575055", 45))) {
                result = 4;
            } else {
                // With, say, four entries and hits on three of them, count reaches 3 and the
                // result is 5, while two hits fall through to the later checks.
                String[] packages = StringPool.strings;
                int count = 0;
                for (String pkg : packages) {
                    if (DebugDetector.queryFlag(ctx, pkg)) {
                        count++;
                    }
                }
                if (count >= 3) {
                    result = 5;
                } else {
                    // A null context skips the reflective step entirely and goes straight to the
                    // final three checks.
                    if (ctx != null) {
                        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(StringPool.decode("6c0c191311111303", 96));
                        ReflectiveInvoker invoker = (FilterTag) ReflectionLookup.lookup(DebugDetector.decode("597c72332a767776776071767a6a6a7671303f7f7a666d767d3a2e6172787a767279756a77772d392e7038382e70663870386666382e6638385e7f6c", 86));
                        String info;
                        // A failed lookup or a null return both become the empty string, which
                        // TextUtils.isEmpty rejects, so neither can yield 7.
                        if (invoker != null) {
                            info = (String) invoker.invokeDeclared(FilterTag.decode("363e", 11),
                                    new Class[]{Context.class, ActivityManager.class},
                                    new Object[]{ctx, activityManager});
                        } else {
                            info = null;
                        }
                        if (info == null) {
                            info = "";
                        }
                        if (!TextUtils.isEmpty(info)
                                && info.contains(StringPool.decode("6e6f61203f7462616c646a61743f216e77786e686e74", 13))) {
                            result = 7;
                            DeviceUtils.decode("273f130a0154441d190555", 52);
                            return result;
                        }
                    }
                    // The result is -1 only when none of the three checks passes, and any single
                    // one passing gives 23.
                    result = !DebugDetector.queryFlag(ctx, StringPool.decode("6e545a1b15575b4249121a554c435553554f19", 54))
                            && !DebugDetector.queryFlag(ctx, StringPool.decode("6e4749080943011c4750564c50565c", 37))
                            && !DebugDetector.queryFlag(ctx, StringPool.decode("6e515f1e1f55170a5146404b4a5942575b", 51))
                            ? -1 : 23;
                }
            }
        } else {
            result = 3;
        }
        DeviceUtils.decode("273f130a0154441d190555", 52);
        return result;
    }
}
