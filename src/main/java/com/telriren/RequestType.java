package com.telriren;

/**
 * Why a fingerprint request is made: at start, or for a device-info callback.
 */
public enum RequestType {
    INIT, CALLBACK
}
