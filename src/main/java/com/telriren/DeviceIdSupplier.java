/*
 * Looks up a hardware identifier and returns it only when it is longer than 70 characters. The
 * shared ConfigHolder.INSTANCE.value acts as an in-memory cache, and the sources fill it in a
 * fixed order: cache-file handling first, then one or two SharedPreferences entries, then a
 * cache-file move, then the head of a file under the app files directory. A source is tried only
 * while the shared value is still empty. A value loaded from the first preference entry is also
 * handed to a background FileWriteTask.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 获取CachedHardwareId
 */
public final class DeviceIdSupplier implements Supplier {
    /**
     * May be null, in which case no lookup runs and get() returns null.
     */
    public final Context context;
    /**
     * Must be non-null whenever context is non-null, because isUseFile() is read without a check;
     * the flag picks key and file names throughout.
     */
    public final RiskConfig config;

    public DeviceIdSupplier(final Context context, final RiskConfig config) {
        super();
        this.context = context;
        this.config = config;
    }

    @Override
    public final Object get() {
        return readCachedHardwareId(context, config);
    }

    /**
     * Since properties.value persists across calls, once any source fills it, later calls skip
     * every lookup and reuse it, including a short value that is then rejected again.
     */
    private String readCachedHardwareId(final Context context, RiskConfig riskConfig) {
        String[] values = StringTable.VALUES;
        final ConfigHolder properties = ConfigHolder.INSTANCE;
        String hardwareId = null;
        if (context != null) {
            // 持久化配置
            final boolean useFile = riskConfig.isUseFile();
            // Runs before any lookup so the preference and file reads below see whatever handling
            // it performs for this useFile setting.
            CacheFileManager.handleCache(context, ConfigHolder.decodeStr("7f676c6b7b7773757b7b7a", 0x76), useFile);

            // 获取hardwareId
            if (TextUtils.isEmpty(properties.value)) {
                if (useFile) {
                    // try to load from SharedPreferences
                    String key = ConfigHolder.decodeStr("7f404b4a4d415d", 0x51);
                    // The "" default lets one isEmpty check cover both a missing key and a stored
                    // empty string.
                    hardwareId = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE)
                            .getString(key, "");
                    if (!TextUtils.isEmpty(hardwareId)) {
                        properties.value = hardwareId;
                        if (!TextUtils.isEmpty(properties.value)) {
                            // save in a background thread
                            Thread thread = new Thread(new FileWriteTask(properties, context, riskConfig.isUseFile()));
                            thread.setName(ConfigHolder.decodeStr("5f101110110617101c0c0c10174a", 23));
                            thread.start();
                        }
                        // Removes an entry under a separately decoded key, and only after the
                        // loaded value is in memory and the writer thread has started.
                        PrefsWriter.remove(context, ConfigHolder.decodeStr("7f4b4041464a56", 0x5a));
                    }
                }
                // Runs only when the lookup above found nothing, so a value just loaded there (and
                // being saved by the writer thread) is kept.
                if (TextUtils.isEmpty(properties.value)) {
                    // The key name depends on useFile through buildFileName, so the two settings
                    // read different entries.
                    String key = CacheFileManager.buildFileName(useFile, ConfigHolder.decodeStr("7f2d2621313d393f313130", 0x3c));
                    String cachedId = context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE)
                            .getString(key, "");
                    // An empty stored string becomes null, so properties.value is set to null
                    // rather than "".
                    hardwareId = TextUtils.isEmpty(cachedId) ? null : cachedId;
                    properties.value = hardwareId;
                }
            }

            // 准备CachedHardwareId获取工作
            CacheFileManager.moveCacheFile(context, new File(context.getFilesDir().getAbsolutePath(), ConfigHolder.decodeStr("051c56414e", 0x47)).
                    getAbsolutePath(), ConfigHolder.decodeStr("7f52595e4e4246404e4e4f", 0x43), useFile);

            // 读取缓存在本地的deviceId
            if (TextUtils.isEmpty(properties.value)) {
                // This last fallback uses the first part of a file whose name also depends on
                // useFile.
                properties.value = FileHelper.readFileHead(new File(context.getFilesDir().getAbsolutePath(),
                        CacheFileManager.buildFileName(useFile, ConfigHolder.decodeStr("05256f7877", 0x7e))));
            }
            // Takes the shared value whichever source filled it, on this call or an earlier one.
            hardwareId = properties.value;
        }

        // only ids longer than 70 characters are returned
        if ((hardwareId != null) && (hardwareId.length() <= 70)) {
            // A 64-character id becomes null here, while a 71-character id is returned unchanged;
            // the cached value itself is not cleared.
            hardwareId = null;
        }
        return hardwareId;
    }

}
