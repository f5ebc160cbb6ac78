package com.telriren;

/** Builds one reflective invoker for the ReflectionLookup registry. */
public interface ProviderFactory {
    ReflectiveInvoker create() throws ClassLoadException;
}
