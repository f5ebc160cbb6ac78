// Stand-in for Login with Amazon (a sign-in service, not served by any registry here): only the members the app calls.
package com.amazon.identity.auth.device.api.authorization;

/** The signed-in customer's profile; the postal code is there only when its scope was asked for. */
public class User {
    private final String userId, userEmail, userName, userPostalCode;

    public User(String userId, String userEmail, String userName, String userPostalCode) {
        this.userId = userId;
        this.userEmail = userEmail;
        this.userName = userName;
        this.userPostalCode = userPostalCode;
    }

    public String getUserId() { return userId; }

    public String getUserEmail() { return userEmail; }

    public String getUserName() { return userName; }

    public String getUserPostalCode() { return userPostalCode; }
}
