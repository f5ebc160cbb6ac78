package com.telriren;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files whose name starts with the given prefix. */
public final class PrefixFileFilter implements FilenameFilter {
    public final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith(this.prefix);
    }
}
