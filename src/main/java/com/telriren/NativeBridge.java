package com.telriren;

/** Class whose lock keeps the config fetcher's native call from overlapping other synchronized code. */
public final class NativeBridge {
}
