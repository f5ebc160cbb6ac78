package com.telriren;

/** Thrown when a reflectively looked-up class or member cannot be loaded. */
public class ClassLoadException extends Exception {
    public ClassLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
