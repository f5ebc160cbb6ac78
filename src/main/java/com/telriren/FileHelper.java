/*
 * Static file helpers that read text files, write a file and open it for reading by others, and
 * keep a shared cache of lines read from a path built from the current process id. Errors in
 * readMatches, writeFile and readFileHead are passed to ReportCollector.errorToJson and end in a
 * partial map, nothing written, or null. readProcLines ignores its errors. The line cache is
 * guarded by LOCK and is filled only while it is empty.
 */
package com.telriren;

import android.system.Os;
import android.system.OsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileHelper {
    /**
     * Serialises the empty-check and fill of lines in readProcLines, so two threads cannot both
     * fill the cache.
     */
    public static final Object LOCK = new Object();
    /**
     * Shared by every caller of readProcLines. Being copy-on-write, the returned list can be
     * iterated after the lock is released without seeing later changes mid-iteration.
     */
    public static final CopyOnWriteArrayList lines = new CopyOnWriteArrayList();
    /**
     * With an empty separator, each key found anywhere in a line maps to that whole line, and a
     * later matching line overwrites an earlier one. Otherwise the trimmed first part of the split
     * must equal a key, and the trimmed second part becomes its value. For example, parts "Name"
     * and " x " store Name -> x.
     */
    public static HashMap readMatches(String path, ArrayList keys, String separator) {
        HashMap result = new HashMap();
        // A missing file gives an empty map, not null.
        if(!(new File(path)).exists())  return result;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), decode("0f1a09700e",18)));
            while(true) {
                String line = reader.readLine();
                if(line == null) break;
                if(ParseUtils.isEmpty(separator)) {
                    Iterator keyIterator = keys.iterator();
                    while(keyIterator.hasNext()) {
                        String key = (String)keyIterator.next();
                        if(line.contains(key)) {
                            result.put(key, line);
                        }
                    }
                } else {
                    ArrayList parts = ParseUtils.split(line, separator);
                    if(parts.size() > 0) {
                        String key = ((String)parts.get(0)).trim();
                        // Skips lines with an empty key, a key not asked for, or no second part. A
                        // repeated key keeps its last value.
                        if(key.length() != 0 && keys.contains(key) && parts.size() > 1) result.put(key, ((String)parts.get(1)).trim());
                    }
                }
            }
            // The finally block closes again. A second close of an already closed reader does
            // nothing.
            reader.close();
        } catch(Exception e) {
            // After an error, the map built so far is still returned.
            decode("081e2d2c0b062c200e121b07356a",32);
            ReportCollector.errorToJson(e).toString();
        } finally  {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    //SKIP
                }
            }
        }

        return result;
    }

    /**
     * Creates the file when it is absent, then writes only if it is writable. Opening the stream
     * truncates the file, so null content leaves it empty.
     */
    public static void writeFile(File file, String content) {
        FileOutputStream out = null;
        try {
            File target = new File(file.toString());
            if(!target.exists()) target.createNewFile();
            if(file.canWrite()) {
                FileOutputStream stream = new FileOutputStream(file);
                out = stream;
                if(content != null) {
                    stream.write(content.getBytes(decode("0f36255c22",62)));
                    // When isSdkAtLeast(9) holds, setReadable(true, false) grants read to
                    // everyone. If that fails, chmod sets only the read bits for owner, group and
                    // others. Otherwise a two-boolean method named by decoded text is found by
                    // reflection and called with true and false.
                    if(PermissionHelper.isSdkAtLeast(9)) {
                        if(!file.setReadable(true, false)) {
                            Os.chmod(file.getAbsolutePath(), OsConstants.S_IRUSR | OsConstants.S_IRGRP | OsConstants.S_IROTH);
                        }
                    } else {
                        file.getClass().getMethod(decode("292b2c1b0a3938383e3334",52), new Class[]{Boolean.TYPE, Boolean.TYPE}).invoke(file, new Object[]{Boolean.valueOf(true), Boolean.valueOf(false)});
                    }
                }
            }
        } catch(Exception e) {
            decode("0d7d4345491d11551c42",81);
            ReportCollector.errorToJson(e).toString();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch(IOException closeError) {
                    //SKIP
                }
            }

        }
    }


    /**
     * The first call that finds the cache empty reads up to 10240 lines from a path formatted with
     * this process id. If the read fails before any line is added, the cache stays empty and the
     * next call tries again. If it fails partway, the lines read so far are kept and never reread.
     */
    public static CopyOnWriteArrayList readProcLines() {
        // the lines are read once and then served from the cache
        synchronized(LOCK) {
            int maxIter = 10240;
            if (lines.size() <= 0) {
                BufferedReader reader = null;

                try {
                    // Locale.US keeps the pid digits ASCII whatever the default locale is.
                    String path = String.format(Locale.US, decode("754518071656105b5158160b19",19), new Object[]{Integer.valueOf(android.os.Process.myPid())});
                    reader = new BufferedReader(new FileReader(path));
                    String line;
                    int iter = 0;
                    while((line = reader.readLine()) != null) {
                        // The cap keeps a very long file from growing the shared cache without
                        // bound.
                        if(iter >= maxIter) {
                            decode("283c2f2e02073a281e042e226e793c2f29206366273273793c2f2e6f672e2c203d",34);
                            break;
                        }
                        lines.add(line);
                        iter++;
                    }
                } catch (Throwable ignore) {

                } finally {
                    IoUtils.closeQuietly(reader);
                }

                decode("286d7e7f53566b794f557f733f367f7d7125607f3b",115);
                lines.size();
                return lines;
            }
            decode("286d7e7f53566b794f557f733f3273682939787871773376367f7d7125607f3b",115);
            lines.size();
        }
        return lines;
    }

    /**
     * Uses the same hex-pair, chained-XOR scheme as the other decode methods, with 90 for the
     * first byte and key^9 as the mask. For key 9 the mask is 0, and "5a" decodes to a zero byte
     * because 0x5a^90 = 0.
     */
    public static String decode(String encoded, int key) {
        String decoded = "";
        try {
            char[] chars = encoded.toCharArray();
            int length = chars.length / 2;
            byte[] bytes = new byte[length];

            int index;
            for(index = 0; index < length; ++index) {
                int pos = index * 2;
                int value = "0123456789abcdef".indexOf(chars[pos]) << 4;
                value |= "0123456789abcdef".indexOf(chars[pos + 1]);
                bytes[index] = (byte)value;
            }

            byte mask = (byte)(key ^ 9);
            byte acc = (byte)(90 ^ bytes[0]);
            bytes[0] = acc;

            for(index = 1; index < length; ++index) {
                acc = (byte)(acc ^ bytes[index] ^ mask);
                bytes[index] = acc;
            }

            decoded = new String(bytes, "UTF-8");
        } catch(Exception e) {
            //SKIP
        }

        return decoded;
    }
    /**
     * Makes one read of at most 1024 bytes, so a longer file, or a short read, yields only what
     * that call returned. A missing, unreadable or empty file gives null, and so does any
     * exception once it has been passed to errorToJson.
     */
    public static String readFileHead(File file) {
        FileInputStream stream = null;
        try {
            if(!file.exists() || !file.canRead()) {
                return null;
            } else {
                stream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int read = stream.read(buffer);
                stream.close();
                if(read == -1) {
                    return null;
                } else {
                    return new String(buffer, 0, read, decode("0f16057c02",30));
                }
            }
        } catch(Exception e) {
            decode("08182b2a6b66226b35",38);
            ReportCollector.errorToJson(e).toString();
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch(IOException closeError) {
                    //SKIP
                }
            }

        }

        return null;
    }

}
