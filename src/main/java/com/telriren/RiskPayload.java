package com.telriren;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds a device identifier's values and its reported lines, with a timestamp.
 */
public final class RiskPayload {

    public String identifier;


    public String label;


    public String version;


    public final String text;


    public final long time;

    /**
     * deviceIdentifier must also be a ProbeBase, or the cast throws.
     */
    public RiskPayload(DeviceIdentifier deviceIdentifier, long j) {
        this.identifier = deviceIdentifier.getToken();
        this.label = deviceIdentifier.getServiceName();
        this.version = deviceIdentifier.getNativeName();
        ProbeBase baseEventReporter = (ProbeBase) deviceIdentifier;
        StringBuilder sb = new StringBuilder();
        ArrayList lines = baseEventReporter.collected;
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            // Every line, including the last, is followed by '\n'.
            sb.append((String) lines.get(i));
            sb.append('\n');
        }
        String sb2 = sb.toString();
        // No lines gives null text rather than "".
        this.text = TextUtils.isEmpty(sb2) ? null : sb2;
        this.time = j;
    }

    public static String decode(final String s, final int n) {
        String s2;
        try {
            final int n2 = s.length() / 2;
            final char[] charArray = s.toCharArray();
            final byte[] array = new byte[n2];
            for (int i = 0; i < n2; ++i) {
                final int n3 = i * 2;
                final int index;
                array[i] = (byte) (((index = "0123456789abcdef".indexOf(charArray[n3])) << 4) | "0123456789abcdef".indexOf(charArray[n3 + 1]));
            }
            // The per-byte key is (n ^ 0x19) and the first byte is XORed with 0x5A.
            final byte b = (byte) (n ^ 0x19);
            final long n4 = (byte) (array[0] ^ 0x5A);
            long n5;
            array[0] = (byte) (n5 = n4);
            for (int j = 1; j < n2; ++j) {
                n5 = (array[j] ^ n5 ^ b);
                array[j] = (byte) n5;
            }
            s2 = new String(array, "UTF-8");
            return s2;
        } catch (Exception ex) {
            s2 = "";
        }
        return s2;
    }

    /**
     * identifier, label and version stay null with this constructor.
     */
    public RiskPayload(final String text, final long time) {
        this.text = text;
        this.time = time;
    }
}
