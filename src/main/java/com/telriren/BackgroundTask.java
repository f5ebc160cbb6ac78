package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Writes the chosen token id back to the preference and file copies that ShellBootstrap.prepare reads. */
public final class BackgroundTask implements Runnable {
    public final Context context;
    public final String tokenId;
    /**
     * prepare's config.debugMode: the native copy is in use. That copy is read through the native
     * helper and no call here writes it.
     */
    public final boolean nativeCopy;
    /**
     * prepare's name flag, handed to CacheFileManager.buildFileName so the names match the reads.
     */
    public final boolean desensitization;

    public BackgroundTask(Context context, String tokenId, boolean nativeCopy, boolean desensitization) {
        this.context = context;
        this.tokenId = tokenId;
        this.nativeCopy = nativeCopy;
        this.desensitization = desensitization;
    }

    /**
     * A null or empty token id writes nothing; a copy whose key is missing or whose sealing fails
     * is skipped.
     */
    @Override
    public void run() {
        if (TextUtils.isEmpty(tokenId)) {
            return;
        }
        String prefValue = seal(1, tokenId);
        if (prefValue != null) {
            String name = CacheFileManager.buildFileName(desensitization, ShellBootstrap.decodeText("1b184146070d040312514c054116", 124));
            PrefsWriter.writeString(context, name, prefValue);
        }
        String fileValue = seal(2, tokenId);
        if (fileValue != null) {
            // prepare reads the file under the same lock.
            synchronized (ShellBootstrap.class) {
                File file = new File(context.getFilesDir().getAbsolutePath(),
                        CacheFileManager.buildFileName(desensitization, ShellBootstrap.decodeText("41602a7324", 78)));
                FileHelper.writeFile(file, fileValue);
            }
        }
    }

    /**
     * The counterpart of ShellBootstrap.decryptPart: seals value with the native key for index.
     */
    private static String seal(int index, String value) {
        String key = (String) HelperJNI.callNative(3, new Object[]{Integer.valueOf(index)});
        if (key == null) {
            return null;
        }
        try {
            byte[] sealed = CacheEntry.encrypt(value.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
            return new String(sealed, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            return null;
        }
    }
}
