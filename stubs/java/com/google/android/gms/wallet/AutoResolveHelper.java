// Stand-in for Google Pay in Play services (the wallet is not served by any registry here, and its check asks the device's Play services app): only the members Adyen's Google Pay component calls.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    /** The action of the Google Pay sheet, which only Play services would answer. */
    public static final String ACTION_LOAD_PAYMENT_DATA = "com.google.android.gms.wallet.ACTION_LOAD_PAYMENT_DATA";

    private AutoResolveHelper() {}

    /** Opens the sheet; its answer comes to the activity's onActivityResult under requestCode. */
    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_LOAD_PAYMENT_DATA), requestCode);
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : new Status(CommonStatusCodes.ERROR, data.getStringExtra("status"));
    }
}
