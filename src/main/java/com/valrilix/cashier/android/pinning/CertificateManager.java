/*
 * Static helpers that turn certificates into TLS objects. They read the root certificate bundled
 * as a raw resource and put a certificate list into an in-memory key store under the aliases CA0,
 * CA1 and so on. That store seeds a trust manager factory, whose trust managers then build a TLS
 * socket factory. Callers chain these steps in that order.
 */
package com.valrilix.cashier.android.pinning;

import android.content.res.Resources;

import com.valrilix.cashier.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CertificateManager {

    /**
     * The private constructor allows only static use.
     */
    private CertificateManager() {
    }

    public static X509Certificate getLocalRootCert(Resources resources) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream localRootCertInputStream = resources.openRawResource(R.raw.root);
        // After a successful parse the stream is closed. A failure to close is printed, not
        // thrown.
        X509Certificate localRootCert = (X509Certificate) certificateFactory.generateCertificate(localRootCertInputStream);
        try {
            localRootCertInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localRootCert;
    }

    public static TrustManagerFactory getTrustedManagerFactory(ArrayList<Certificate> certs) throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore keyStore = getKeystore(certs);
        // The factory trusts exactly the certificates in the given store as anchors, not the
        // system CAs.
        trustManagerFactory.init(keyStore);
        return trustManagerFactory;
    }

    public static SSLSocketFactory getSSLSocketFactory(TrustManagerFactory trustManagerFactory) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source means
        // the default is used.
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public static KeyStore getKeystore(ArrayList<Certificate> certs) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store that exists only in memory.
        keyStore.load(null, null);
        int i = 0;
        for (Certificate cert : certs) {
            // Aliases follow list order, so three certificates become CA0, CA1 and CA2.
            keyStore.setCertificateEntry(String.format("CA%d", i), cert);
            ++i;
        }
        return keyStore;
    }

}
