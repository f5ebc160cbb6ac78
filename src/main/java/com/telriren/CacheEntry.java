package com.telriren;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES helpers that seal and open the stored token copies and other ciphertext the SDK keeps. */
public class CacheEntry {

    /**
     * Seals plain with key (16, 24 or 32 bytes) under a fresh random IV; the result is the
     * Base64 text that decrypt opens.
     */
    public static byte[] encrypt(byte[] plain, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        byte[] data = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(body, 0, data, iv.length, body.length);
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Opens src, Base64 text of a 16-byte IV followed by the AES/CBC ciphertext, with key. A wrong
     * key, short or corrupt input throws.
     */
    public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        byte[] data = Base64.decode(src, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    /**
     * The same as decrypt, for a key that was fetched locally.
     */
    public static byte[] decryptKey(byte[] src, byte[] key) throws Exception {
        return decrypt(src, key);
    }

    /**
     * decrypt on UTF-8 text: opens the Base64 text src with the key text.
     */
    public static String decrypt(String src, String key) throws Exception {
        byte[] plain = decrypt(src.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
