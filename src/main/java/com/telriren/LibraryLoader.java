/*
 * Loads a native library, first through the system search path and, if that fails, by extracting a
 * copy into a private app directory and loading it by absolute path. PluginLoader does the
 * extraction, using file names and ABI lists from NativeLibHelper, and deleteStaleFiles removes
 * other copies sharing the name prefix before each extraction. Each failed stage is recorded in
 * ReportCollector under a LogTags entry, and those entries are removed when a later stage loads
 * the library.
 */
package com.telriren;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class LibraryLoader implements ExtractionCallback {

    static {
        decode("555957", 86);
    }
    /**
     * Holds names that loaded successfully; a name found here makes loadLibrary return without
     * loading again.
     */
    public final HashSet loadedLibraries;
    public final NativeLibHelper nativeLibHelper;
    public final PluginLoader pluginLoader;

    public LibraryLoader() {
        NativeLibHelper helper = new NativeLibHelper();
        PluginLoader loader = new PluginLoader();
        this.loadedLibraries = new HashSet();
        this.nativeLibHelper = helper;
        this.pluginLoader = loader;
    }

    // Decodes a hex string whose bytes are XOR-chained with a key derived from i.
    public static String decode(String str, int i) {
        // Two hex characters make one byte, so an odd final character is ignored; an empty input
        // fails at bytes[0] and returns an empty string.
        try {
            int length = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                bytes[index] = (byte) (("0123456789abcdef".indexOf(chars[index * 2]) << 4) | "0123456789abcdef".indexOf(chars[(index * 2) + 1]));
            }
            // The first byte is XORed with 57 only, each later byte with the key and the already
            // decoded byte before it. Example: "7803" with i 11 gives key 1, first byte 0x78^57 =
            // 0x41 ('A'), second 0x03^1^0x41 = 0x43 ('C'), so "AC".
            byte key = (byte) (i ^ 10);
            bytes[0] = (byte) (bytes[0] ^ 57);
            for (int index = 1; index < length; index++) {
                bytes[index] = (byte) (bytes[index] ^ key ^ bytes[index - 1]);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null context is rejected only after the system load has failed; a non-empty suffix gives
     * the extracted copy its own file name.
     */
    public final void loadLibrary(Context context, String libName, String suffix) {
        if (this.loadedLibraries.contains(libName)) {
            decode("1c4e4b5915060f1c1d0541541b161d19195c481a0f0b071e021e070d40", 18);
            return;
        }
        try {
            System.loadLibrary(libName);
            this.loadedLibraries.add(libName);
            decode("1c7c7922277c70237d3c38796629242f2b2b6e642b373526272a3f72", 32);
        } catch (Throwable loadError) {
            LogTags loadTag = LogTags.loadTag;
            ReportCollector.record(loadTag, loadError.getLocalizedMessage());
            decode("75022f242c262866753d2c646d242a3132322a786f203c3e2d2c2134786726292428207f3b2477", 43);
            Log.getStackTraceString(loadError);
            // Extraction needs the context for its directory, so without one the failure is
            // recorded and an IllegalArgumentException is thrown.
            if (context == null) {
                ReportCollector.record(loadTag, decode("7e33020e16535e111c070c00114954074e5306041d", 23));
                throw new IllegalArgumentException(decode("7e52636f77323f707d666d61702835662f3267657c", 118));
            }

            String fileName = this.nativeLibHelper.toLibFileName(libName);
            // The target lives in context.getDir with mode 0 (private), named by toLibFileName
            // plus, for a non-empty suffix, a decoded separator and the suffix; deleteStaleFiles
            // builds the same path to know which file to keep.
            File file = suffix != null && suffix.length() != 0
                    ? new File(context.getDir(decode("555658", 89), 0),
                    StringBuilderHelper.newBuilder(fileName).append(decode("17", 93)).append(suffix).toString())
                    : new File(context.getDir(decode("555658", 89), 0), fileName);
            try {
                // An existing file is reused without re-extracting; otherwise other copies are
                // deleted before extracting for the supported ABIs.
                if (!file.exists()) {
                    this.deleteStaleFiles(context, libName, suffix);
                    this.pluginLoader.extract(context, this.nativeLibHelper.getSupportedAbis(), this.nativeLibHelper.toLibFileName(libName), file, this);
                    decode("750e2328202a246a793120686128263d3e3e2674632c303221202d38747e2b3b2d2b3b2d7e6f36746c3f2d3b3c2a", 39);
                }

                String path = file.getAbsolutePath();
                // A missing file becomes an UnsatisfiedLinkError, so it takes the same recovery
                // path as a failed load.
                if (!new File(path).exists()) {
                    throw new UnsatisfiedLinkError(NativeLibHelper.decode("467a541d19505a561a115e440b1a424e455858", 119));
                }

                System.load(path);
                this.loadedLibraries.add(libName);
                ReportCollector.reports.remove(loadTag.tag);
            } catch (Throwable extractError) {
                LogTags retryTag = LogTags.retryTag;
                ReportCollector.record(retryTag, extractError.getLocalizedMessage());
                decode("755b767d757f713f2c64753d347d73686b6b7321367965677475786d213e7f707d717926627d2e", 114);
                Log.getStackTraceString(extractError);
                // Only an UnsatisfiedLinkError whose message ends with one of two decoded texts
                // triggers the alternative extraction; any other failure goes straight to the
                // final attempt below.
                if (extractError instanceof UnsatisfiedLinkError) {
                    String message = extractError.getMessage();
                    if (message != null && message.length() != 0) {
                        boolean endsWithFirst = message.endsWith(decode("507a337662792f6b7d3429677d67716465242f692673617f2f6b7d", 106));
                        boolean endsWithSecond = message.endsWith(decode("50783171637d2d697f362b657f65736667262d6b2474607b2d697f", 104));
                        if (endsWithFirst || endsWithSecond) {
                            // Retry with an alternative set of library names.
                            try {
                                this.deleteStaleFiles(context, libName, suffix);
                                String[] names = {decode("580a06111d1a125d42584f", 19),
                                        decode("5804081f13141c", 29)};
                                String[] altNames = {decode("58030f4b12094b5e49", 26)};
                                // The chosen array goes where the supported ABI list goes
                                // elsewhere: the two-entry array when the first ending matched,
                                // otherwise the one-entry array.
                                this.pluginLoader.extract(context, !endsWithFirst ? altNames : names,
                                        this.nativeLibHelper.toLibFileName(libName), file, this);

                                String retryPath = file.getAbsolutePath();
                                if (!new File(retryPath).exists()) {
                                    throw new UnsatisfiedLinkError(NativeLibHelper.decode("467a541d19505a561a115e440b1a424e455858", 119));
                                }

                                System.load(retryPath);
                                this.loadedLibraries.add(libName);
                                ReportCollector.reports.remove(loadTag.tag);
                                // Returns at once so the final attempt does not run; a retry
                                // failure is only recorded and falls through to it.
                                ReportCollector.reports.remove(retryTag.tag);
                                return;
                            } catch (Throwable retryError) {
                                ReportCollector.record(LogTags.retryTag, retryError.getLocalizedMessage());
                                decode("75577a7179737d332068793138717f6467677f2d3a75696b787974612d32737c717d752a6e7122", 126);
                                Log.getStackTraceString(retryError);
                            }
                        }
                    }
                }

                decode("1c0c0952570c00530d4c4809145b410e1659545f5b5b1e145b474556575a4f0f56084d121b5f5d5f585d53135a5a", 80);
                // Re-extracts for the supported ABIs only if the file is still missing; extraction
                // errors are recorded under the copy tag and do not stop the last load.
                try {
                    if (!file.exists()) {
                        this.deleteStaleFiles(context, libName, suffix);
                        this.pluginLoader.extract(context, this.nativeLibHelper.getSupportedAbis(),
                                this.nativeLibHelper.toLibFileName(libName), file, this);
                    }
                } catch (Exception copyError) {
                    ReportCollector.record(LogTags.copyTag, copyError.getLocalizedMessage());
                }

                decode("4e1c191d0e17191e1f0e262b010d4f4d061531271518071d051531351118440510", 14);
                file.getAbsolutePath();
                try {
                    // This is the last load attempt; success clears both the load and the retry
                    // reports.
                    String finalPath = file.getAbsolutePath();
                    if (!new File(finalPath).exists()) {
                        throw new UnsatisfiedLinkError(NativeLibHelper.decode("467a541d19505a561a115e440b1a424e455858", 119));
                    }

                    System.load(finalPath);
                    this.loadedLibraries.add(libName);
                    decode("1c74712a2f74782b7534307170356a632725272c2367", 40);
                    ConcurrentHashMap reports = ReportCollector.reports;
                    reports.remove(LogTags.loadTag.tag);
                    reports.remove(LogTags.retryTag.tag);
                } catch (Throwable finalError) {
                    ReportCollector.record(LogTags.loadTag, finalError.getLocalizedMessage());
                    decode("75507d767e747a34276f7e3621643b327674767d72373f7678636060782a35747b767a722d697625", 121);
                    Log.getStackTraceString(finalError);
                    // Errors and runtime exceptions propagate unchanged; any other Throwable is
                    // wrapped in an IllegalStateException whose message is formatted with libName
                    // and suffix.
                    if (finalError instanceof Error) {
                        throw (Error) finalError;
                    }
                    if (finalError instanceof RuntimeException) {
                        throw (RuntimeException) finalError;
                    }

                    throw new IllegalStateException(String.format(decode("7a132526377b713e246b733c313a7b733a342f2c2c34663a696c37326965", 53), libName, suffix), finalError);
                }
            }
        }
    }

    /**
     * Deletes files in the private library directory that pass a PrefixFileFilter built from the
     * library's file name, except the one whose path equals the current target.
     */
    public final void deleteStaleFiles(Context context, String libName, String suffix) {
        String dirName = decode("555658", 89);
        File dir = context.getDir(dirName, 0);
        String fileName = this.nativeLibHelper.toLibFileName(libName);
        File keep = suffix != null && suffix.length() != 0
                ? new File(context.getDir(decode("555658", 89), 0),
                StringBuilderHelper.newBuilder(fileName).append(decode("17", 93)).append(suffix).toString())
                : new File(context.getDir(decode("555658", 89), 0), fileName);
        String prefix = this.nativeLibHelper.toLibFileName(libName);
        File[] files = dir.listFiles(new PrefixFileFilter(prefix));
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted;
        // results of delete are ignored.
        if (files != null) {
            int length = files.length;
            int index = 0;
            while (index < length) {
                File candidate = files[index];
                String path = candidate.getAbsolutePath();
                if (!path.equals(keep.getAbsolutePath())) {
                    candidate.delete();
                }

                ++index;
            }
        }
    }
}
