/*
 * Writes the ConfigHolder's current value twice when run. The first write goes through PrefsWriter
 * under a key, the second to a file in the app's files directory. Both names come from
 * CacheFileManager.buildFileName with the overwrite flag and a decoded base name. The value is
 * read at run time, not at construction, and any exception ends the task silently, so a failed
 * preferences write also skips the file write.
 */
package com.telriren;

import android.content.Context;

import java.io.File;

public final class FileWriteTask implements Runnable {
    public final ConfigHolder configHolder;

    public final Context context;
    
    public final boolean overwrite;

    public FileWriteTask(final ConfigHolder configHolder, final Context context, final boolean overwrite) {
        this.configHolder = configHolder;
        this.context = context;
        this.overwrite = overwrite;
    }

    @Override
    public final void run() {
        try {
            final Context context = this.context;
            final String value = this.configHolder.value;
            boolean overwrite = this.overwrite;
            final String key = CacheFileManager.buildFileName(overwrite, ConfigHolder.decodeStr("7f6b6067777b7f79777776",122));
            PrefsWriter.writeString(context, key, value);
            final Context context2 = this.context;
            final String value2 = this.configHolder.value;

            boolean overwrite2 = this.overwrite;
            final String name = CacheFileManager.buildFileName(overwrite2, ConfigHolder.decodeStr("056d27303f",54));
            final File file = new File(context2.getFilesDir().getAbsolutePath(),name);
            FileHelper.writeFile(file, value2);
        }
        catch (Exception ex) {}
    }
}
