package com.telriren;

/** Holds a shared {@link ReflectionLookup} instance. */
public abstract class ServiceHolder {

    /**
     * Created once at class initialisation and shared by all users.
     */
    public static final ReflectionLookup REGISTRY = new ReflectionLookup();
}
