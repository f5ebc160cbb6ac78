/*
 * Declares no methods and serves as a type that ThrowableHolder implements.
 */
package com.telriren;

public interface Marker {
}
