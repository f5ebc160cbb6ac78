package com.telriren;

import android.os.Build;

/**
 * Collects the board name (Build.BOARD).
 */
public final class BoardInfo implements Supplier {
    public BoardInfo() {
    }

    @Override
    public final Object get() {
        try {
            return Build.BOARD;
        } catch (Throwable th) {
            return "";
        }
    }
}
