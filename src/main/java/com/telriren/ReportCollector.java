package com.telriren;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static store of report text keyed by tag. collect merges every stored report into one JSON
 * string.
 */
public class ReportCollector {
    public static final ConcurrentHashMap reports;

    static {
        // The results are discarded; these calls only run the decoder.
        decode("7e2b060d4c065514474e0f000d010940045814010c1a1e4d4b03050e0043065514474e070d014d41125b491a081e00070601094c5a13060714101d5f", 77);
        decode("405744525c41", 5);
        decode("7d477c2932743b2a6b7560607a743a296079752267", 56);
        decode("414351464c", 1);
        decode("4625213d", 109);
        decode("6276434e585c0f0948474a06034d4d57697457566d754e574c4b5719084d4943575d0f0d485b7c6447484263675d", 15);
        reports = new ConcurrentHashMap();
    }

    // Decodes a hex string whose bytes are chained with an XOR key derived from k.
    public static String decode(String input, int k) {
        try {
            byte[] data = new byte[input.length() / 2];
            char[] chars = input.toCharArray();
            String hex = "0123456789abcdef";
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte)((hex.indexOf(chars[i * 2]) << 4) | hex.indexOf(chars[i * 2 + 1]));
            }

            // Example: k = 92 gives 0x5C ^ 0x45 = 0x19.
            int xorKey = k ^ 0x45;
            byte prev = (byte)(data[0] ^ 0x32);
            data[0] = prev;
            for (int i = 1; i < data.length; i++) {
                byte next = (byte)(prev ^ data[i] ^ xorKey);
                data[i] = next;
                prev = next;
            }

            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Appends the entry to the report stored under the tag unless it is already contained.
    public static void record(LogTags Report, JSONObject JSONObject) {
        String k = (String)reports.get(Report.key);
        if (TextUtils.isEmpty(k)) {
            reports.put(Report.key, JSONObject.toString());
        } else {
            String his = JSONObject.toString();
            if (!k.contains(his)) {
                k = StringBuilderHelper.newBuilder(k).append(decode("1e15", 92)).append(his).toString();
                reports.put(Report.key, k);
            }
        }

    }

    /**
     * A null input leaves the object without that field, so "{}" is recorded.
     */
    public static void record(LogTags Report, String input) {
        JSONObject JSONObject = new JSONObject();
        try {
            JSONObject.put(decode("40091a0c021f", 91), input);
        } catch (JSONException e) {
            e.toString();
        }

        record(Report, JSONObject);
    }

    // Merges all recorded reports into one JSON object, joining differing values.
    public static String collect() {
        // Returns "" early without taking the lock.
        if (reports.size() == 0) return "";

        // record does not take this lock, so it only serialises concurrent collect calls.
        // Iteration sees a weakly consistent view of the map.
        synchronized(reports) {
            Iterator iterator = reports.values().iterator();
            JSONObject result = new JSONObject();

            while(true) {
                while(true) {
                    String local;
                    String info;
                    String collect;

                    do {
                        if (!iterator.hasNext()) {
                            // Fields that stayed empty across all reports are dropped. A result
                            // with no fields at all yields "".
                            if (result.length() != 0) {
                                if (TextUtils.isEmpty(result.optString(decode("407b687e706d", 41)))) {
                                    result.remove(decode("402536202e33", 119));
                                }

                                if (TextUtils.isEmpty(result.optString(decode("467c7864", 52)))) {
                                    result.remove(decode("461b1f03", 83));
                                }

                                if (TextUtils.isEmpty(result.optString(decode("413321363c", 113)))) {
                                    result.remove(decode("417e6c7b71", 60));
                                }

                                return result.toString();
                            }

                            return "";
                        }

                        // Blank stored reports are skipped.
                        local = (String)iterator.next();
                    } while(TextUtils.isEmpty(local));

                    // For each of three fields, the first value is stored as is. Later values are
                    // appended after a separator unless already contained. Because "" is contained
                    // in any string, a missing field adds nothing once a value exists. Unparseable
                    // reports are skipped by the catch.
                    try {
                        JSONObject JSONObject = new JSONObject(local);
                        local = JSONObject.optString(decode("401c0f19170a", 78));
                        String spf = JSONObject.optString(decode("466d6975", 37));
                        collect = JSONObject.optString(decode("4166746369", 36));
                        info = result.optString(decode("407d6e78766b", 47));
                        String spi = result.optString(decode("465a5e42", 18));
                        String spc = result.optString(decode("411e0c1b11", 92));
                        if (TextUtils.isEmpty(info)) {
                            result.put(decode("400013050b16", 82), local);
                        } else if (!info.contains(local)) {
                            result.put(decode("405546505e43", 7), info + decode("4e", 94) + local);
                        }

                        if (TextUtils.isEmpty(spi)) {
                            result.put(decode("4676726e", 62), spf);
                        } else if (!spi.contains(spf)) {
                            result.put(decode("467c7864", 52), spi + decode("4e", 64) + spf);
                        }

                        if (TextUtils.isEmpty(spc)) {
                            result.put(decode("4116041319", 84), collect);
                        } else if (!spc.contains(collect)) {
                            result.put(decode("4106140309", 68), spc + decode("4e", 0) + collect);
                        }
                    } catch (Exception ignored) { }
                }
            }
        }
    }

    /**
     * Any failure returns an empty object. A null message leaves that field out, since put with
     * null removes the key.
     */
    public static JSONObject errorToJson(Throwable throwable) {
        try {
            JSONObject JSONObject = new JSONObject();
            JSONObject.put(decode("405b485e504d", 9), throwable.getLocalizedMessage());
            JSONObject.put(decode("46494d51", 1), throwable.getClass().getName());
            StackTraceElement[] rs = throwable.getStackTrace();
            StackTraceElement[] elements = rs;
            int length = rs.length;

            // Keeps the first stack frame from a matching class.
            for(int i = 0; i < length; ++i) {
                StackTraceElement stackTraceElement = elements[i];
                if (stackTraceElement.getClassName().contains(decode("51252b6a732f2e2f2e39282f2333332f28696626233f342f24", 108))) {
                    JSONObject.put(decode("415f4d5a50", 29), stackTraceElement.toString());
                    break;
                }
            }

            return JSONObject;
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }

}
