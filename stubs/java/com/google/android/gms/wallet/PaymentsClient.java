// Stand-in for Google Pay in Play services (the wallet is not served by any registry here, and its check asks the device's Play services app): only the members Adyen's Google Pay component calls.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

/** No Google account with a card is here: not ready to pay, unless a test's own call sets {@link #readyToPay}. */
public class PaymentsClient {
    public static boolean readyToPay = false;
    public final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPay);
    }

    /** The answer comes from the sheet, as an activity result (see AutoResolveHelper). */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return new TaskCompletionSource<PaymentData>().getTask();
    }
}
