package com.telriren.mobrisk;

/**
 * The result of a behaviour query: a code, a message and the behaviour data.
 */
public final class TDBehaviorResult {
    private final int code;
    private final String message;
    private final String data;

    public TDBehaviorResult(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public String getData() { return data; }
}
