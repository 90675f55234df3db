/*
 * Creates RSA key pairs and moves private keys to and from PIN-protected string tokens. The PKCS#8
 * key bytes are turned into a string by MD5Hash.toHex and encrypted with AES CFB under
 * MD5Hash.getHash(pin), and tokenToPrivateKey undoes each step in reverse. convertToken
 * re-protects a token made with DEFAULT_PIN under a new PIN.
 */
package com.valrilix.cashier.android.authentication.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAUtils {
    public static final String DEFAULT_PIN = "";
    private static final String KEY_ALGORITHM = "RSA";

    private static final int KEY_LENGTH = 1024;

    public static KeyPair generateRSA() {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            keyGen.initialize(KEY_LENGTH);
            return keyGen.genKeyPair();
        } catch (Exception e) {
            throw new RuntimeException("Can't generate keypair", e);
        }
    }

    public static String getBase64PublicKey(KeyPair keyPair) {
        // Base64 of the public key's standard encoded form, kept on one line.
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static String convertToken(String token, String newPin) {
        // A null token passes through as null; otherwise the key is read back with DEFAULT_PIN and
        // re-encrypted under newPin.
        if (token == null) return null;
        PrivateKey privateKey = tokenToPrivateKey(token, DEFAULT_PIN);
        return privateKeyToToken(privateKey, newPin);
    }

    public static String privateKeyToToken(PrivateKey privateKey, String pin) {
        try {
            String stringPrivate = MD5Hash.toHex(privateKey.getEncoded());
            return CryptoUtils.encryptAesCfbNoPadding(MD5Hash.getHash(pin), stringPrivate);
        } catch (Exception e) {
            throw new RuntimeException("Can't convert private key to token", e);
        }
    }

    public static PrivateKey tokenToPrivateKey(String token, String pin) {
        try {
            String stringPrivate = CryptoUtils.decryptAesCfbNoPadding(MD5Hash.getHash(pin), token);
            // The decrypted string is turned back into bytes and parsed as a PKCS#8 key. Any
            // failure, such as a token made under another PIN, is rethrown as a RuntimeException.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(MD5Hash.toByte(stringPrivate));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            throw new RuntimeException("Can't convert token to private key", e);
        }
    }

}
