package com.valrilix.cashier.android.authentication.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a PIN, used as the key that stored secrets are encrypted with, and the hex forms the
 * secrets are stored in.
 */
public class MD5Hash {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] getHash(String pin) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(pin.getBytes(UTF8));
    }

    public static String toHex(String text) {
        return toHex(text.getBytes(UTF8));
    }

    public static String toHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            result[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            result[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(result);
    }

    /**
     * The text whose hex form this is. Text that is not hex, such as a secret decrypted with the
     * wrong PIN, is returned as it is, so the gateway refuses it instead of the app failing here.
     */
    public static String fromHex(String hex) {
        try {
            return new String(toByte(hex), UTF8);
        } catch (IllegalArgumentException e) {
            return hex;
        }
    }

    public static byte[] toByte(String hex) {
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("Odd hex length");
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) throw new IllegalArgumentException("Not a hex string");
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
