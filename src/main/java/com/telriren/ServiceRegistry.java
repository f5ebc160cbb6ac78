package com.telriren;

/**
 * Collects how many reflection providers the shared registry (ServiceHolder.REGISTRY) could build.
 */
public final class ServiceRegistry implements Supplier {
    public ServiceRegistry() {
    }

    @Override
    public final Object get() {
        try {
            return Integer.valueOf(ServiceHolder.REGISTRY.registry.size());
        } catch (Throwable th) {
            return null;
        }
    }
}
