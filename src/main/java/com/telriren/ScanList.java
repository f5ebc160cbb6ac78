package com.telriren;

import java.util.concurrent.CopyOnWriteArrayList;

/** Shared list of scanned paths that ShieldBootstrap empties before native call 44. */
public final class ScanList {
    public static final CopyOnWriteArrayList PATHS = new CopyOnWriteArrayList();
}
