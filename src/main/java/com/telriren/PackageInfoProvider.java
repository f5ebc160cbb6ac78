/*
 * Returns the PackageInfo for the app's own package, or null if the package manager lookup throws.
 */
package com.telriren;

import android.content.Context;

public final class PackageInfoProvider implements Supplier {
    public final Context context;

    public PackageInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            // Flags 0 requests no optional sections such as activities or signatures.
            return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
