/*
 * Builds OkHttp clients. The base builder adds request logging and allows TLS 1.2 or 1.3 plus
 * cleartext. From it comes a client that trusts only the bundled root certificate and pins that
 * certificate's public key hash for one host. The socket factory is chosen by Android version, and
 * the first trust manager from the same factory is passed with it.
 */
package com.valrilix.cashier.android.pinning;

import android.content.res.Resources;
import android.os.Build;

import com.valrilix.cashier.BuildConfig;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

class ClientFactory {

    private ClientFactory() {
    }

    public static OkHttpClient.Builder getDefaultClientBuilder() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Bodies are logged in debug builds only.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Starts from OkHttp's modern TLS spec and narrows its protocol versions to 1.2 and 1.3.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_3)
                .build();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Adding the cleartext spec lets this client also make plain http requests.
        httpClient.connectionSpecs(Arrays.asList(spec, ConnectionSpec.CLEARTEXT));
        httpClient.addInterceptor(logging);
        return httpClient;
    }

    public static OkHttpClient getCertUpdateClient(Resources resources) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException {
        OkHttpClient.Builder builder = getDefaultClientBuilder();
        X509Certificate localRootCert = CertificateManager.getLocalRootCert(resources);
        // The pin is the sha256 hash of the certificate's public key, so a reissued certificate
        // with the same key still matches.
        String pin = CertificatePinner.pin(localRootCert);
        // Only the one host name given is pinned; requests to other hosts are checked against the
        // trust store alone.
        CertificatePinner pinner = new CertificatePinner.Builder().add("cert-update.example", pin).build();
        ArrayList<java.security.cert.Certificate> initialCerts = new ArrayList<>(1);
        initialCerts.add(localRootCert);
        TrustManagerFactory trustManagerFactory = CertificateManager.getTrustedManagerFactory(initialCerts);
        SSLSocketFactory sslSocketFactory;
        // Above KitKat the platform TLS context is used directly. KitKat and earlier go through
        // TLSSocketFactory, which is built from the same trust manager factory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            sslSocketFactory = CertificateManager.getSSLSocketFactory(trustManagerFactory);
        } else {
            sslSocketFactory = new TLSSocketFactory(trustManagerFactory);
        }
        // OkHttp takes the trust manager together with the socket factory. The cast assumes the
        // first manager of the default algorithm is an X509TrustManager.
        builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
        builder.certificatePinner(pinner);
        return builder.build();
    }
}
