package com.telriren;

/** Holds a shared {@link ServiceRegistry} instance. */
public abstract class ServiceHolder {

    /**
     * Created once at class initialisation and shared by all users.
     */
    public static final ServiceRegistry REGISTRY = new ServiceRegistry();
}
