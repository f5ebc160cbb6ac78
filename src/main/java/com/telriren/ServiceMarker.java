package com.telriren;

/**
 * Marker interface.
 */
public interface ServiceMarker {
}
