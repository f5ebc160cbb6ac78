package com.telriren;

import java.util.concurrent.CopyOnWriteArrayList;

/** Shared list that the cache-file copy reads before it runs. */
public final class ListHolder {
    public static final CopyOnWriteArrayList items = new CopyOnWriteArrayList();
}
