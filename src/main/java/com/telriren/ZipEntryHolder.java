package com.telriren;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Pairs a zip entry with the archive it came from, so the entry can be read later through that
 * file.
 */
public final class ZipEntryHolder {

    public final ZipEntry entry;

    public final ZipFile file;

    public ZipEntryHolder(ZipFile file, ZipEntry zipEntry) {
        this.file = file;
        this.entry = zipEntry;
    }
}
