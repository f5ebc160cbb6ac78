package com.telriren;

import android.content.Context;

/**
 * An {@link ArrayProvider} implementation that fetches the package info
 * for the signature service client's package name using signing flags.
 */
public final class PackageInfoFetcher implements Supplier {
    public final Context context;

    public PackageInfoFetcher(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES. The package name is the static field that
            // SignatureServiceClient fills before calling.
            return context.getPackageManager().getPackageInfo(
                    SignatureServiceClient.packageName,
                    64
            );
        } catch (Exception e) {
            return null;
        }
    }
}
