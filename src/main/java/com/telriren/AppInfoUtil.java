package com.telriren;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.system.Os;

import com.telriren.android.shell.common.HelperJNI;

/**
 * Reports whether a given app's flags mark it debuggable, and gives the process uid as a decimal
 * string.
 */
public class AppInfoUtil {

    public static boolean isDebuggable(Context ctx)
    {
        if(ctx == null)
        {
            return false;
        }
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        // ApplicationInfo.FLAG_DEBUGGABLE
        int index = applicationInfo.flags & 2;
        return index != 0;
    }

    public static String getUidString()
    {
        // Native call code 66 is tried first. When it returns null, the uid comes from Os.getuid.
        // Only -1 maps to a null result.
        Object obj = HelperJNI.callNative(66, null);
        int uid;
        if (obj != null) {
            uid = (int) obj;
        } else {
            uid = Os.getuid();
        }
        if (uid != -1) {
            return String.valueOf(uid);
        }
        return null;
    }


}
