package com.telriren;

/**
 * One collector: get() gives the value that ResultMapper stores in its slots.
 */
public interface Supplier {
    Object get();
}
