package com.telriren;

/** Class whose lock keeps the shell info provider's native call from overlapping other synchronized code. */
public final class NativeLock {
}
