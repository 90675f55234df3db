/*
 * Wraps a TLS socket factory built from the given trust managers and restricts every socket it
 * creates to TLS 1.1 and 1.2. The cipher-suite queries pass straight to the wrapped factory. Each
 * of the five createSocket overloads delegates first, then passes the new socket through
 * enableTLS.
 */
package com.valrilix.cashier.android.pinning;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory for old platforms that have TLS 1.1 and 1.2 but do not enable them by default.
 */
class TLSSocketFactory extends SSLSocketFactory {
    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mDelegate;

    TLSSocketFactory(TrustManagerFactory trustManagerFactory) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source. Only the trust managers passed in decide which server certificates
        // are accepted.
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        mDelegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(mDelegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched. setEnabledProtocols replaces
        // the whole list, so TLS 1.0 and older are switched off, and it throws
        // IllegalArgumentException on a platform that supports neither listed version.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }
}
