package com.telriren;

/**
 * Marker interface with no methods. It only provides a type that classes can declare.
 */
public interface ProbeMarker {
}
