/*
 * Declares an abstract class with only a public no-argument constructor.
 */
package com.telriren;

public abstract class UrlValidator {
    public UrlValidator() {
    }
}
