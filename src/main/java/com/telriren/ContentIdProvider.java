package com.telriren;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class ContentIdProvider implements Supplier {
    public final Context context;

    public ContentIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        String[] projection = DeviceUtils.PROJECTION;
        // Without the permission nothing is queried and null is returned. The string decrypted on
        // the next line is discarded.
        boolean permitted = PermissionHelper.hasPermission(context,
                StringDecryptor.decrypt("4d010f4e44050d050604464202071b100b0047530f101412000c1a0c504419184553181a1209170d170b0c4d711a09081615191b1a0912070b1b", 31));
        if (!permitted) {
            StringDecryptor.decrypt("6957764c4e272b6a71302d622c3376747c677963796562", 113);
            return null;
        }
        Cursor cursor;
        try {
            cursor = context.getContentResolver()
                    .query(Uri.parse(StringDecryptor.decrypt("4d727f646f7564306b7e32727c3d37767e767577353171746863787334376a6b36376a68697a61747868", 108)),
                            null, null,
                            new String[]{StringDecryptor.decrypt("4f717468637873454873", 108)}, null);
        } catch (Throwable e) {
            return null;
        }
        String id = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Column index 1 is read, so the cursor needs at least two columns. Otherwise the
                // exception ends the read and id stays null.
                String value = cursor.getString(1);
                // A non-numeric value, or one outside the long range, makes parseLong throw, so id
                // stays null. For example, "255" becomes "ff".
                if (!TextUtils.isEmpty(value)) {
                    // The stored value is decimal; it is returned as hex
                    id = Long.toHexString(Long.parseLong(value));
                }
                Log.d(StringDecryptor.decrypt("690223191b1a1b3f2a2321", 36),
                        StringDecryptor.decrypt("4926351710310b097a3e", 54) + id);
            }
        } catch (Throwable e) {
            // Whatever was read before the failure is returned
        } finally {
            // The cursor is closed on every path, and a failing close leaves the result unchanged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                }
            }
        }
        return id;
    }
}
