// Stand-in for Login with Amazon (a sign-in service, not served by any registry here): only the members the app calls.
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
