/*
 * Wraps the Android key store to hold CA certificates under the numbered aliases CA0, CA1 and so
 * on. Readers stop at the first missing number, so entries must be written from CA0 with no gaps.
 */
package com.valrilix.cashier.android.pinning;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;

/**
 * Storage of certificates
 */
public class PinningStorage {

    private KeyStore keyStore;

    public PinningStorage() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store has to be loaded, here with no parameters, before its entries
            // can be used.
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }

    public void saveCertificate(String alias, Certificate certificate) {
        try {
            keyStore.setCertificateEntry(alias, certificate);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads CA0, CA1 and so on until an alias returns null. With CA0 to CA2 stored it returns
     * three certificates, but a gap at CA1 would also hide CA2.
     */
    public ArrayList<Certificate> getCaCerts() throws KeyStoreException {
        ArrayList<Certificate> certs = new ArrayList<>(10);
        int i = 0;
        while (true) {
            Certificate c = keyStore.getCertificate(String.format("CA%d", i++));
            if (c == null) break;
            certs.add(c);
        }
        return certs;
    }

    public static ArrayList<Certificate> getCaCertificates() throws KeyStoreException {
        // Opens a fresh store instance and reads the same numbered entries.
        return new PinningStorage().getCaCerts();
    }

    public void clearCerts() throws KeyStoreException {
        // Only the aliases CA0 to CA99 are removed.
        for (int i = 0; i < 100; i++) {
            keyStore.deleteEntry(String.format("CA%d", i));
        }
    }
}
