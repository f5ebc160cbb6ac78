// Stand-in for Login with Amazon (a sign-in service, not served by any registry here): only the members the app calls.
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope implements Scope {
    private final String name;

    private ProfileScope(String name) {
        this.name = name;
    }

    public static ProfileScope profile() { return new ProfileScope("profile"); }

    public static ProfileScope postalCode() { return new ProfileScope("postal_code"); }

    @Override
    public String getName() { return name; }
}
