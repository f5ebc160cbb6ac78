/*
 * Wraps a Throwable under the Marker interface, keeping the reference final.
 */
package com.telriren;

public final class ThrowableHolder implements Marker {
    public final Throwable error;

    public ThrowableHolder(Throwable error) {
        this.error = error;
    }
}
