/*
 * Encrypts a value and stores it as Base64 in a preference whose name joins the caller's prefix, a
 * one-character string from decode and a prefix of a hash of EnvUtils.getSignatureHash(context).
 * Key and IV characters are picked from CryptoTables.chars by the keyOrder and ivOrder index
 * tables, and the algorithm and transformation names come from CryptoTables.decode.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    /**
     * Parses the two hex digits of a fixed literal into one byte, XORs it with 0x49 and returns
     * that byte as UTF-8; any exception yields an empty string.
     */
    public static String decode(int i) {
        try {
            char[] chars = "64".toCharArray();
            byte[] bytes = new byte[1];
            int high = "0123456789abcdef".indexOf(chars[0]) << 4;
            bytes[0] = (byte) ((byte) ("0123456789abcdef".indexOf(chars[1]) | high) ^ 0x49);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void encryptAndStore(Context context, String str, String str2) {
        // A null or empty prefix or value stores nothing.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return;
        }
        int[] keyOrder = CryptoTables.keyOrder;
        char[] keyChars = new char[keyOrder.length];
        for (int i = 0; i < keyOrder.length; i++) {
            keyChars[i] = CryptoTables.chars[keyOrder[i]];
        }
        String key = new String(keyChars);
        StringBuilder b = StringBuilderHelper.newBuilder(str);
        b.append(decode(10));
        String hash = HashUtils.hash(EnvUtils.getSignatureHash(context));

        // Only the first 32 characters of a non-empty hash go into the preference name; an empty
        // hash is appended unchanged.
        if (!TextUtils.isEmpty(hash)) {
            hash = hash.substring(0, 32);
        }

        b.append(hash);
        String sb = b.toString();
        int[] ivOrder = CryptoTables.ivOrder;
        char[] ivChars = new char[ivOrder.length];
        for (int i2 = 0; i2 < ivOrder.length; i2++) {
            ivChars[i2] = CryptoTables.chars[ivOrder[i2]];
        }
        String iv = new String(ivChars);
        byte[] bytes = str2.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), CryptoTables.decode("231200", 87));
            Cipher instance = Cipher.getInstance(CryptoTables.decode("23495b31214c4c213256455d2b287c484d404a44", 12));
            // Mode 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, secretKeySpec, new IvParameterSpec(iv.getBytes()));
            encrypted = instance.doFinal(bytes);
        } catch (Throwable e) {
        }
        // A cipher failure is swallowed and leaves encrypted null, so nothing is written; flags 11
        // mean URL-safe Base64 without padding or line breaks.
        if (encrypted != null) {
            PrefsWriter.writeString(context, sb, Base64.encodeToString(encrypted, 11));
        }
    }
}
