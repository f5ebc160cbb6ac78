package com.telriren;

public final class ServiceSupplier implements Supplier {
    private final String salt;

    public ServiceSupplier(String salt) {
        this.salt = salt;
    }

    @Override
    public final Object get() {
        // Supplies the salt that ShieldBootstrap trimmed; nothing is read or cached here.
        return this.salt;
    }
}
