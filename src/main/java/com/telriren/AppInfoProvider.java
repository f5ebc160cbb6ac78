/*
 * Collects up to two strings from a native call and packs them into JSON text. get() decodes two
 * fixed keys and passes each to HelperJNI.callNative with code 52. Each non-empty String result is
 * stored under its key's index, "0" or "1". An object with no entries yields "" rather than "{}".
 * The nested Info pair of name and path is not used by get().
 */
package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoProvider implements Supplier {

    @Override
    public final Object get() {
        String[] keys = {DeviceUtils.decode("160d514d06011115170e030b03065a53121b11", 52),
                DeviceUtils.decode("16411d19524b4057551e03485444", 120)};
        JSONObject jSONObject = new JSONObject();
        // The bound 2 matches the keys array. A null or empty result leaves out that index, so the
        // output may hold only "1".
        for (int i = 0; i < 2; i++) {
            String key = keys[i];
            Object result = HelperJNI.callNative(52, new Object[]{key});
            if (result != null) {
                // A non-String result makes this cast throw ClassCastException out of get(), since
                // only JSONException is caught.
                String obj = (String) result;
                if (!TextUtils.isEmpty(obj)) {
                    try {
                        jSONObject.put(String.valueOf(i), obj);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        Object components = jSONObject;
        return ((JSONObject) components).length() == 0 ? "" : ((JSONObject) components).toString();
    }

    /** A probed app entry: its name and its path. */
    public static final class Info {
        private final String name;
        private final String path;

        public Info(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String name() {
            return this.name;
        }

        public String path() {
            return this.path;
        }
    }
}
