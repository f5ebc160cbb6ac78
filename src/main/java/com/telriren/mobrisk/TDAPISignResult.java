package com.telriren.mobrisk;

/**
 * The result of an API-sign call: the signature, a code and a message.
 */
public final class TDAPISignResult {
    private final String sign;
    private final int code;
    private final String message;

    public TDAPISignResult(String sign, int code, String message) {
        this.sign = sign;
        this.code = code;
        this.message = message;
    }

    public String getSign() { return sign; }
    public int getCode() { return code; }
    public String getMessage() { return message; }
}
