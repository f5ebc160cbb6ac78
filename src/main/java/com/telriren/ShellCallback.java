package com.telriren;

/**
 * Called once the network is up again, to retry the config load.
 */
public interface ShellCallback {
    void onReady();
}
