/*
 * Supplies the HTTP request layer with its endpoint, credentials, terminal description and message
 * signer. For the russia flavor it also pins TLS to stored CA certificates. loadCertificates makes
 * sure pinning has completed, running it synchronously if needed. It then installs a process-wide
 * socket factory and hostname verifier built from those certificates. Credentials and terminal
 * data come from an Android Account through the nested providers, or from providers passed in or
 * set later. isWholeRequestSuccesfull and getWholeRequestExceptions combine the request-level
 * outcome with each message's response.
 */
package com.valrilix.cashier.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.valrilix.cashier.BuildConfig;
import com.valrilix.cashier.R;
import com.valrilix.cashier.android.authentication.utils.PinningException;
import com.valrilix.cashier.android.networking.HTTPRequestLayer;
import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.networking.api.messages.MessageSigner;
import com.valrilix.cashier.android.networking.api.providers.CredentialsProvider;
import com.valrilix.cashier.android.networking.api.providers.TerminalDescriptionProvider;
import com.valrilix.cashier.android.pinning.CertificateManager;
import com.valrilix.cashier.android.pinning.PinningApi;
import com.valrilix.cashier.android.pinning.PinningStorage;
import com.valrilix.cashier.android.utils.ApplicationVersion;
import com.valrilix.cashier.android.utils.UDID;

import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HTTPImplementation extends HTTPRequestLayer {
    private CredentialsProvider mCredentialsProvider;
    private TerminalDescriptionProvider mTerminalDescriptionProvider;
    private MessageSigner mMessageSigner;

    /**
     * Chosen once, when the class is initialised, from API_URL_LIST at random; every instance in
     * the process then uses that same URL until the process restarts.
     */
    private static final String API_ENDPOINT;
    /**
     * Captured at class load, before loadCertificates replaces the default verifier, so the lambda
     * below can delegate to the platform check rather than to itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();
    static {
        API_ENDPOINT = BuildConfig.API_URL_LIST[
                new Random().nextInt(BuildConfig.API_URL_LIST.length)];
    }

    @Override
    protected void loadCertificates(Context context) {

        // Other flavors return here and keep the platform's default trust and hostname checks.
        if (!BuildConfig.FLAVOR.equals("russia")) return;

        // certificate pinning: only the pinned CA certificates are trusted
        PinningApi pinning = ((CashierApplication) context.getApplicationContext()).mPinningApi;
        if (!pinning.isPinningCompleted()) {
            // Pinning is started asynchronously by StartActivity. A request made before it
            // finishes, or after it failed, runs it again here, on the request's thread, and ends
            // here if that fails too.
            try {
                // blockingAwait blocks the calling thread and rethrows the Completable's error as
                // a RuntimeException, which is then replaced by PinningException; the completed
                // flag is set only when no error occurs.
                pinning.pinAndInitCerts().blockingAwait();
                pinning.setPinningCompleted(true);
            } catch (RuntimeException e) {
                throw new PinningException("Pinning isn't competed yet");
            }
        }
        try {
            // A trust manager factory and keystore are built from the pinned CA list. The
            // resulting TLS context becomes the default socket factory for HttpsURLConnection, so
            // it applies to every such connection created afterwards in the process, not only this
            // layer's.
            ArrayList<Certificate> caCertificates = PinningStorage.getCaCertificates();
            final TrustManagerFactory tmf =
                    CertificateManager.getTrustedManagerFactory(caCertificates);
            tmf.init(CertificateManager.getKeystore(caCertificates));
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            // Two checks must both pass. The peer chain is first validated against the pinned
            // trust managers, and only then does the platform hostname check run.
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> {
                try {
                    for (TrustManager trustManager : tmf.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            ((X509TrustManager) trustManager).checkServerTrusted(
                                    (X509Certificate[]) session.getPeerCertificates(),
                                    session.getCipherSuite());
                        }
                    }
                } catch (Exception e) {
                    // Any failure rejects the connection, including an untrusted chain or a peer
                    // certificate array that cannot be cast to X509Certificate.
                    return false;
                }
                return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
            });
        } catch (Exception e) {
            // Failures while building the trust setup surface as IllegalStateException with the
            // cause attached. PinningException from the block above is thrown before this try.
            throw new IllegalStateException("Can't load certificates", e);
        }
    }

    public HTTPImplementation(Account account, Context context) {
        // The signer and the secret used by AccountCredentialsProvider are both read from the same
        // application-level field.
        mMessageSigner = ((CashierApplication) context.getApplicationContext()).mQiwiSigner;
        mCredentialsProvider = new AccountCredentialsProvider(account, context);
        mTerminalDescriptionProvider = new AccountTerminalDescriptionProvider(account, context);
    }

    /**
     * This constructor leaves mMessageSigner unset, so getMessageSigner returns null for instances
     * built this way.
     */
    public HTTPImplementation(CredentialsProvider credentialsProvider, TerminalDescriptionProvider terminalDescriptionProvider) {
        mCredentialsProvider = credentialsProvider;
        mTerminalDescriptionProvider = terminalDescriptionProvider;
    }

    @Override
    public CredentialsProvider getCredentialsProvider() {
        return mCredentialsProvider;
    }

    @Override
    public TerminalDescriptionProvider getTerminalDescriptionProvider() {
        return mTerminalDescriptionProvider;
    }

    @Override
    public MessageSigner getMessageSigner() {
        return mMessageSigner;
    }

    public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        mCredentialsProvider = credentialsProvider;
    }

    public void setTerminalDescriptionProvider(TerminalDescriptionProvider terminalDescriptionProvider) {
        mTerminalDescriptionProvider = terminalDescriptionProvider;
    }

    @Override
    public String getAPIEndpoint() {
        return API_ENDPOINT;
    }

    /**
     * True only if the request itself succeeded and every message's response has no exception. For
     * example, a successful request with three messages, one carrying an exception, gives false.
     */
    public boolean isWholeRequestSuccesfull(){
        boolean succesfull = isSuccesfull();
        if (succesfull) for (Message message:getMessages()) if (message.getResponseParameters().getException() != null) succesfull = false ;
        return succesfull;
    }

    /**
     * The request-level exception comes first if present, then message exceptions in message
     * order. The list is empty when nothing failed.
     */
    public ArrayList<Exception> getWholeRequestExceptions() {
        ArrayList<Exception> exceptions = new ArrayList<>();
        if (getException() != null) exceptions.add(getException());
        for (Message message : getMessages()) {
            if (message.getResponseParameters().getException() != null)
                exceptions.add(message.getResponseParameters().getException());
        }
        return exceptions;
    }


    /**
     * getTerminalID is left to subclasses. getDate returns the current time on each call, not a
     * fixed value.
     */
    public static abstract class ApplicationTerminalDescriptionProvider implements TerminalDescriptionProvider {
        private final Context mContext;

        public ApplicationTerminalDescriptionProvider(Context context) {
            mContext = context;
        }

        public String getSoftwareVersion(){
            return ApplicationVersion.getApplicationVersion(mContext);
        }

        public String getTerminalSerialNumber() {
            return UDID.getId(mContext);
        }

        public Date getDate() {
            return Calendar.getInstance().getTime();
        }

        @Override
        public String getSoftwareName() {
            return BuildConfig.SOFTWARE_NAME;
        }

    }

    private static class AccountTerminalDescriptionProvider extends ApplicationTerminalDescriptionProvider {
        private final Account mAccount;
        private final Context mContext;

        public AccountTerminalDescriptionProvider(Account account, Context context) {
            super(context);
            mAccount = account;
            mContext = context;
        }

        @Override
        public String getTerminalID() {
            // Read from the account's user data under the key held in the accountTerminalId string
            // resource. AccountManager returns null if the account has no such entry.
            return AccountManager.get(mContext).getUserData(mAccount, mContext.getString(R.string.accountTerminalId));
        }
    }

    private static class AccountCredentialsProvider implements CredentialsProvider {

        private final Account mAccount;
        private final Context mContext;

        public AccountCredentialsProvider(Account account, Context context) {
            mAccount = account;
            mContext = context;
        }

        @Override
        public String getLogin() {
            return mAccount.name;
        }

        @Override
        public String getSecret() {
            // Looked up on each call, so it reflects the signer currently on the application.
            return ((CashierApplication) mContext.getApplicationContext()).mQiwiSigner.getPassword();
        }

        @Override
        public AuthenticationType getAuthenticationType() {
            // With no secret the type is RSAMD5; with any non-null secret it is MD5.
            return getSecret() == null ? AuthenticationType.RSAMD5 : AuthenticationType.MD5;
        }

    }
}
