package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Folds several runtime checks into one bit set. Each check adds only its own bits, and a check
 * that throws adds none.
 */
public final class RiskFlagsProvider implements Supplier {
    public final Context context;
    public final boolean flag;

    public RiskFlagsProvider(Context context, boolean flag) {
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        boolean flag = this.flag;
        String[] table = DeviceInfoCollector.stringTable;
        EnvUtils.decrypt("0e5c1601405049051252574b405b50170b5542414b5c171a5a405a48505d544a", 62);
        EnvUtils.decrypt("09050b4a541b1d0e120b4c540f1e180e0f1a1c18", 106);
        // The first check gives bit 1 and the second gives 0x100. If the second one throws, bit 1
        // is kept.
        int checkFlags = 0;
        try {
            checkFlags = DebugDetector.queryFlag(context,
                    EnvUtils.decrypt("0e7f352263736a26317174686378733428766162687f34397963796b737e7769", 29)) ? 1 : 0;
            if (DebugDetector.queryFlag(context, EnvUtils.decrypt("096b65243a7573607c65223a6170766061747276", 4))) {
                checkFlags |= 0x100;
            }
        } catch (Throwable e) {
        }
        // The exception is only thrown to capture the current call stack.
        try {
            throw new Exception(EnvUtils.decrypt("0e3929293e2f6c703f383c", 91));
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            int length = stackTrace.length;
            int stackFlags = 0;
            int frameCount = 0;
            for (int index = 0; index < length; index++) {
                StackTraceElement stackTraceElement = stackTrace[index];
                // Bits 2, 4 and 0x400 need both the class name and the method name of a frame to
                // match. Bit 0x200 needs only the class name.
                if (EnvUtils.decrypt("0e4e041352425b17004045595249420519475053594e0539675053594e697f54424c4d", 44)
                        .equals(stackTraceElement.getClassName())
                        && EnvUtils.decrypt("07787c73", 23).equals(stackTraceElement.getMethodName())) {
                    stackFlags |= 2;
                }
                if (EnvUtils.decrypt("0e347e692838216d7a3a3f232833387f633d2a2923347f431d2a29233413052e383637", 86)
                        .equals(stackTraceElement.getClassName())
                        && EnvUtils.decrypt("023137323031151f383c3639111029243f33", 91)
                        .equals(stackTraceElement.getMethodName())) {
                    stackFlags |= 4;
                }
                // Set only when this class appears a second time in the stack.
                if (EnvUtils.decrypt("092927666a2a2f333823286f62223f3432392a286764397851063b2d3e3409022238", 70)
                        .equals(stackTraceElement.getClassName()) && ++frameCount == 2) {
                    stackFlags |= 0x200;
                }
                if (EnvUtils.decrypt("0976783927686e7d61783f277c6d6b7d7c696f6b3119640d6c", 25)
                        .equals(stackTraceElement.getClassName())
                        && EnvUtils.decrypt("035946475a505f", 61).equals(stackTraceElement.getMethodName())) {
                    stackFlags |= 0x400;
                }
            }
            int libraryFlags = 0;
            try {
                HashSet<String> names = new HashSet<>();
                Iterator iterator = FileHelper.readProcLines().iterator();
                if (iterator == null) {
                    libraryFlags = 0;
                } else {
                    EnvUtils.decrypt("446627", 88);
                    EnvUtils.decrypt("4469263e", 78);
                    EnvUtils.decrypt("12594e4d475057414a5c5253", 50);
                    EnvUtils.decrypt("061f11001205060c1b2124091c404706", 121);
                    EnvUtils.decrypt("091b15544a0503100c15524a1100061011040206", 116);
                    EnvUtils.decrypt("1e7e6361606a5d59676d657173", 8);
                    EnvUtils.decrypt("4a", 37);
                    libraryFlags = 0;
                    while (iterator.hasNext()) {
                        String entry = (String) iterator.next();
                        if (TextUtils.isEmpty(entry)) {
                            continue;
                        }
                        // Keep the last path segment of matching entries for the second pass.
                        if (entry.endsWith(EnvUtils.decrypt("441756", 41))
                                || entry.endsWith(EnvUtils.decrypt("4438776f", 31))) {
                            // If the separator is missing, lastIndexOf gives -1, so the +1 keeps
                            // the whole entry.
                            names.add(entry.substring(entry.lastIndexOf(EnvUtils.decrypt("4a", 70)) + 1));
                        }
                        if (TextUtils.isEmpty(entry)) {
                            continue;
                        }
                        // Only these three tests are lowercased first. The tests on the collected
                        // names below are case-sensitive for bits 0x800 and 0x20.
                        String lower = entry.toLowerCase();
                        if (!lower.contains(EnvUtils.decrypt("065b475c4344404a5369", 39))
                                && !lower.contains(EnvUtils.decrypt("063f233f3c3621", 67))
                                && !lower.contains(EnvUtils.decrypt("04110b03010d13191e1a1009", 125))) {
                            continue;
                        }
                        // A plain assignment is fine here because libraryFlags can only be 0 or 8
                        // until the names loop runs.
                        libraryFlags = 8;
                    }
                    // Runs once over the de-duplicated names, after every entry has been read.
                    for (String name : names) {
                        String lower = name.toLowerCase();
                        if (lower.contains(EnvUtils.decrypt("12697e7d776067717a6c6263", 2))
                                || lower.contains(EnvUtils.decrypt("06525c4d5f484b41566c6944510d0a4b", 52))) {
                            libraryFlags |= 8;
                        }
                        if (name.contains(EnvUtils.decrypt("09191756480701120e1750481302041213060004", 118))) {
                            libraryFlags |= 0x800;
                        }
                        if (name.contains(EnvUtils.decrypt("1e786567666c5b5f616b637775", 14))) {
                            libraryFlags |= 0x20;
                        }
                    }
                }
            } catch (Exception ex) {
                EnvUtils.decrypt("2e605050475615094641450a0c4d504208", 34);
                ReportCollector.errorToJson(ex).toString();
            }
            // The class-loader probe runs only when the entry scan did not set bit 8. It tries the
            // system loader and then its parent, and only a probe result of exactly 1 counts.
            if ((libraryFlags & 8) == 0) {
                String target = EnvUtils.decrypt("327344474d5a7d6b40565859101f5048", 56);
                ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                if (EnvUtils.countMatchingDexPaths(systemClassLoader, target) == 1
                        || EnvUtils.countMatchingDexPaths(systemClassLoader.getParent(), target) == 1) {
                    libraryFlags |= 8;
                }
            }
            int classFlag = 0;
            try {
                // Any Throwable, linkage errors included, leaves classFlag at 0.
                Class.forName(DeviceInfoCollector.decode(
                        "09185b49021c0a0b0d4b5b0d180f0c06115a7b2d180f0c061136200b1d1312", 52));
                classFlag = 16;
            } catch (Throwable th) {
            }
            // The int parts are ORed first, then widened to long for getDexLimit. For example,
            // checkFlags 0x101, stackFlags 0x6 and libraryFlags 0x8 give 0x10f before getDexLimit is
            // added.
            long flags = EnvUtils.getDexLimit(flag) | (classFlag | checkFlags | stackFlags | libraryFlags);
            DeviceInfoCollector.decode("0c393e3a130a2d32367b2323", 26);
            Long.toBinaryString(flags);
            // Autoboxed to Long as the Supplier result.
            return flags;
        }
    }
}
