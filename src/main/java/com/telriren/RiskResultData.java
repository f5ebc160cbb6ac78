package com.telriren;

/**
 * Fields are final and set only by the constructor.
 */
public final class RiskResultData {
    public final String code;
    public final String message;
    public final Object data;
    public final String source;

    public RiskResultData(String code, String message, Object data, String source) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.source = source;
    }

}
