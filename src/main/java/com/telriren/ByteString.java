/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.telriren;

public abstract class ByteString {}
