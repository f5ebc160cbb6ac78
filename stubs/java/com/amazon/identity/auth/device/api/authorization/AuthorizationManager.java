// Stand-in for Login with Amazon (a sign-in service, not served by any registry here): only the members the app calls.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/**
 * No Amazon sign-in page can be shown here, so a login ends as the user's cancel, unless a
 * test's own call has set the account that signs in ({@link #account}, with its token).
 */
public final class AuthorizationManager {
    public static AuthorizeResult account;

    private AuthorizationManager() {}

    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.requestContext.getListener();
        if (listener == null) return;
        AuthorizeResult signedIn = account;
        if (signedIn == null) {
            listener.onCancel(new AuthCancellation("no Amazon sign-in page here"));
        } else {
            User u = signedIn.getUser();
            String postalCode = request.scopes.contains("postal_code") ? u.getUserPostalCode() : null;
            listener.onSuccess(new AuthorizeResult(signedIn.getAccessToken(),
                    new User(u.getUserId(), u.getUserEmail(), u.getUserName(), postalCode)));
        }
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        account = null;
        listener.onSuccess(null);
    }
}
