package com.telriren;

/**
 * A registered collector that works with the config the reporter currently holds.
 */
public class Collector {
    public volatile SdkConfig config;
}
