package com.telriren;

import android.content.Context;
import java.io.File;

/** String tables and small collectors that pack values for the device report. */
public class DeviceInfoCollector extends ReflectiveInvoker {
    public static final String[] STRING_TABLE = new String[0];
    public static final String[] stringTable = new String[0];
    public static final String[] paths = new String[0];

    public DeviceInfoCollector(String className) throws ClassLoadException {
        super(className);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isValid(String methodName) {
        return methodName != null;
    }

    public static String decode(String s, int k) {
        return s;
    }

    public static Object collect(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /** Lists the names of the files in the app's files directory. */
    public static Object getFiles(Context context) {
        File dir = context == null ? null : context.getFilesDir();
        return dir == null ? null : dir.list();
    }

    public static Object collectFrom(Object[] values) {
        return pack(values);
    }

    /** Joins the values as DeviceUtils.pack does, for ResultMapper.mapResults to split. */
    public static String pack(Object[] values) {
        return DeviceUtils.pack(values);
    }

    public static Object combine(Object[] values) {
        return pack(values);
    }

    public static String fromParts(String a, String b, String c, String d, String e, String f, String g) {
        return pack(new Object[]{a, b, c, d, e, f, g});
    }
}
