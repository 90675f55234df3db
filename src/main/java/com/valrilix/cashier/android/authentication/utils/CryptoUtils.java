/*
 * Turns a string into Base64 text and back under one AES key, drawing a fresh random IV on each
 * encryption. The IV is stored in front of the ciphertext, so decrypting needs only the key and
 * the text.
 */
package com.valrilix.cashier.android.authentication.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CFB/NoPadding under a 16-byte key. The result is Base64 of a random IV followed by the
 * ciphertext. A wrong key decrypts to other text, not to an error.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/CFB/NoPadding";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    /**
     * CFB without padding keeps the plaintext length, so the output is 16 IV bytes plus as many
     * bytes as the UTF-8 text; for example, 5 bytes of text give 21 bytes, or 28 Base64
     * characters.
     */
    public static String encryptAesCfbNoPadding(byte[] key, String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Reverses that layout: the first 16 decoded bytes become the IV and the rest is deciphered,
     * so the input must decode to at least 16 bytes.
     */
    public static String decryptAesCfbNoPadding(byte[] key, String encrypted) throws GeneralSecurityException {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
    }
}
