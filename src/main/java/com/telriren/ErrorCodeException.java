package com.telriren;

/**
 * Carries a numeric code alongside the message, fixed at construction.
 */
public final class ErrorCodeException extends Exception {
    public final int code;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
