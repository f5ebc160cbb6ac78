package com.telriren;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Locates files bundled in the APK (base and split APKs) or in its assets and
 * copies them out to disk.
 */
public class PluginLoader {

    /**
     * Decodes a string: each pair of lowercase hex digits becomes one byte, the first byte is
     * XORed with 4, and every later byte is XORed with the previous decoded byte and with (key ^
     * 0x70). Uppercase hex digits are not recognised, a trailing odd character is ignored, and
     * empty input returns "".
     */
    public static String decodeString(String encoded, int key) {
        try {
            byte[] bytes = new byte[encoded.length() / 2];
            final char[] chars = encoded.toCharArray();

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (("0123456789abcdef".indexOf(chars[i * 2]) << 4) | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            byte mask = (byte) (key ^ 0x70);
            // The chain runs on decoded bytes, so each byte depends on every byte before it.
            // Changing one encoded pair alters the rest of the output.
            byte previous = (byte) (bytes[0] ^ 4);
            bytes[0] = previous;
            for (int index = 1; index < bytes.length; ++index) {
                byte current = (byte) (bytes[index] ^ previous ^ mask);
                bytes[index] = current;
                previous = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies a file bundled inside the APK to {@code outputFile}, retrying up to
     * five times until the number of bytes written matches the file length.
     *
     * @param context    used to resolve the APK file paths
     * @param arches     sub-directories to search, in order
     * @param fileName   the file name to look up
     * @param outputFile destination file
     * @param listener   callback, not used by this method
     */
    public final void extract(Context context, String[] arches, String fileName,
                              File outputFile, ExtractionCallback listener) {
        ZipEntryHolder holder = null;
        try {
            holder = findEntry(context, arches, fileName);

            // No match in any APK: the exception carries the names that match the search pattern,
            // to help diagnose the lookup. If listing them fails, the exception text becomes the
            // only name.
            if (holder == null) {
                String[] names;
                try {
                    names = listMatches(context, fileName);
                } catch (Exception e) {
                    names = new String[]{e.toString()};
                }
                throw new SignatureMismatchException(fileName, arches, names);
            }

            boolean success = false;
            // A copy counts only when the bytes streamed equal the synced on-disk length. An
            // IOException or a mismatch starts a fresh attempt, and after five attempts the method
            // returns without throwing.
            for (int i = 0; i < 5; i++) {
                decodeString("426457564709481b1f4c2870414b5e4f5a504a44044d4d", 61);
                InputStream entryStream = null;
                FileOutputStream outputStream = null;

                try {
                    // If the file is missing and cannot be created, this attempt copies nothing.
                    // An existing file is truncated by the FileOutputStream.
                    if (outputFile.exists() || outputFile.createNewFile()) {
                        entryStream = holder.file.getInputStream(holder.entry);
                        outputStream = new FileOutputStream(outputFile);

                        byte[] chunk = new byte[4096];
                        long totalBytesWritten = 0;
                        int bytesRead;
                        while ((bytesRead = entryStream.read(chunk)) != -1) {
                            outputStream.write(chunk, 0, bytesRead);
                            totalBytesWritten += bytesRead;
                        }
                        // Ensure data is physically written to storage
                        outputStream.flush();
                        // Sync before reading length() so the comparison reflects what reached
                        // storage.
                        outputStream.getFD().sync();

                        long fileSize = outputFile.length();

                        if (totalBytesWritten == fileSize) {
                            success = true;
                            // Readable and executable by all users, writable only by the owner.
                            outputFile.setReadable(true, false);
                            outputFile.setExecutable(true, false);
                            outputFile.setWritable(true);
                            break;
                        }
                    }
                } catch (IOException ioe) {
                    // Will retry on next iteration
                } finally {
                    closeQuietly(entryStream);
                    closeQuietly(outputStream);
                }
            }
            if (!success) {
                decodeString("420b191901610d6f2016150406455f584911000a1f0e1b58581001494009071c1f1f07554a18110e41581001496d1d1766", 124);
            }
        } finally {
            // findEntry hands back an open ZipFile. It is closed here on every path, including the
            // exception thrown above.
            if (holder != null) {
                try {
                    holder.file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Searches the base and split APKs for {@code <prefix>/<arch>/<fileName>}
     * under either of two prefixes. Returns the open zip file together with the
     * entry, or null if nothing was found.
     */
    public static ZipEntryHolder findEntry(Context context, String[] arches,
                                           String fileName) {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        // The base APK is searched first, then the splits in their listed order, so a match in the
        // base APK wins.
        String[] apkPaths = appInfo.splitSourceDirs;

        if (apkPaths == null || apkPaths.length == 0) {
            apkPaths = new String[]{appInfo.sourceDir};
        } else {
            final String[] allPaths = new String[apkPaths.length + 1];
            allPaths[0] = appInfo.sourceDir;
            System.arraycopy(apkPaths, 0, allPaths, 1, apkPaths.length);
            apkPaths = allPaths;
        }

        for (String apkPath : apkPaths) {
            // APKs that cannot be opened after five tries are skipped.
            ZipFile zipFile = openZip(apkPath);
            if (zipFile == null) {
                continue;
            }

            for (int j = 0; j < 5; j++) {
                for (String arch : arches) {
                    final String relPath = decodeString("68707e", 5) + File.separatorChar
                            + arch + File.separatorChar + fileName;
                    decodeString("4865464244414f01004f5b144310150f410827575d2d43101b4646", 54);

                    // The first prefix is tried before the second for each arch, and arches are
                    // tried in the caller's order.
                    ZipEntry zipEntry = zipFile.getEntry(relPath);
                    if (zipEntry == null) {
                        // Fall back to the second prefix
                        zipEntry = zipFile.getEntry(decodeString("657c6e787f69", 30)
                                + File.separatorChar + arch + File.separatorChar + fileName);
                    }
                    if (zipEntry != null) {
                        decodeString("62464e430d1a5506034d4e6e664541656e6678521f", 57);
                        // Ownership of zipFile passes to the caller, who must close it.
                        return new ZipEntryHolder(zipFile, zipEntry);
                    }
                }
            }

            // Only APKs with no match are closed here.
            closeQuietly(zipFile);
        }

        return null;
    }

    /**
     * Opens an APK path as a {@link ZipFile}, trying up to 5 times.
     * Returns null if every attempt fails.
     */
    private static ZipFile openZip(String apkPath) {
        for (int i = 0; i < 5; i++) {
            try {
                return new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Collects the first group of every APK entry name that matches the pattern
     * built for {@code fileName}; used for the error thrown by {@link #extract}.
     */
    public static String[] listMatches(Context context, String fileName) {
        // fileName goes into the regex unescaped, so characters such as '.' act as regex
        // metacharacters. The decoded parts must supply capturing group 1, which is read below.
        final Pattern pattern = Pattern.compile(
                decodeString("681d1306050a180e091f", 104) + File.separatorChar
                        + decodeString("2c7a0c0b", 121) + File.separatorChar
                        + decodeString("590074", 7) + File.separatorChar + fileName);
        // A set, so a name found in several APKs appears once. The order of the returned array is
        // unspecified.
        final HashSet<String> matches = new HashSet<>();

        final ApplicationInfo appInfo = context.getApplicationInfo();
        String[] apkPaths = appInfo.splitSourceDirs;
        if (apkPaths == null || apkPaths.length == 0) {
            apkPaths = new String[]{appInfo.sourceDir};
        } else {
            final String[] allPaths = new String[apkPaths.length + 1];
            allPaths[0] = appInfo.sourceDir;
            System.arraycopy(apkPaths, 0, allPaths, 1, apkPaths.length);
            apkPaths = allPaths;
        }

        for (String apkPath : apkPaths) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entries whose names contain this decoded substring are never reported.
                    if (entry.getName().contains(decodeString("2a3839", 72))) {
                        continue;
                    }
                    final Matcher m = pattern.matcher(entry.getName());
                    if (m.matches()) {
                        matches.add(m.group(1));
                    }
                }
            } catch (IOException ignored) {
            } finally {
                closeQuietly(zipFile);
            }
        }

        return matches.toArray(new String[matches.size()]);
    }

    /**
     * Copies the asset {@code <arch>/<fileName>} to {@code destFile}, trying each
     * arch in turn until the destination file exists.
     */
    public final void copyAssets(Context context, String[] arches,
                                 String fileName, File destFile) {
        for (String arch : arches) {
            String assetPath = StringBuilderHelper.newBuilder(arch).append(File.separatorChar).append(fileName).toString();
            InputStream inStream = null;
            FileOutputStream outStream = null;
            try {
                inStream = context.getAssets().open(assetPath);
                outStream = new FileOutputStream(destFile);
                final byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, bytesRead);
                }
            } catch (Throwable t) {
                decodeString("6d4d574d5f474a6a6f415a595941717172784a5c5b4d190f15", 58);
                t.toString();
            } finally {
                closeQuietly(inStream);
                closeQuietly(outStream);
            }

            destFile.setReadable(true, false);
            destFile.setExecutable(true, false);
            destFile.setWritable(true);

            if (destFile.exists()) {
                decodeString("6d23392331292404012f3437372f1f1f1c162432352377622b232e6077386b7722322422322477", 84);
                return;
            }
        }
    }

    /**
     * Close a {@link Closeable} silently, ignoring any I/O exception.
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted and close errors are ignored, so this can run in finally blocks.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
