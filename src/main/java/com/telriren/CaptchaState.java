package com.telriren;

/**
 * Whether a captcha is showing; cleared when the captcha ends.
 */
public final class CaptchaState {
    public static volatile boolean running = false;
}
