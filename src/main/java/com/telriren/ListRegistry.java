package com.telriren;

import java.util.concurrent.CopyOnWriteArrayList;

/** Shared list that the cache-file cleaner reads before it deletes. */
public final class ListRegistry {
    public static final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
}
