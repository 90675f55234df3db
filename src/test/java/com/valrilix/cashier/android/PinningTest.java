/*
 * Robolectric tests of certificate pinning against a local stub gateway. The first starts the app
 * with the phone permission granted, waits for pinning, checks that a CA entry landed in the
 * Android key store, and sends a balance request that must succeed and store the balance. The
 * second seeds a foreign CA entry and starts with the gateway down, so pinning fails and the first
 * request throws PinningException. It then restarts the gateway and checks that the next request
 * reruns pinning, succeeds and replaces the old entry. Both use a real HTTPImplementation and idle
 * the main looper so posted results are handled.
 */
package com.valrilix.cashier.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valrilix.cashier.android.authentication.utils.PinningException;
import com.valrilix.cashier.android.networking.api.messages.agents.GetBalanceMessage;
import com.valrilix.cashier.android.networking.api.providers.CredentialsProvider;
import com.valrilix.cashier.android.responseparameters.GetBalanceToCashierBalanceResponseParameters;
import com.valrilix.cashier.stubs.GatewayServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinningTest {

    /**
     * Every test begins with the stub gateway up; the second test stops and restarts it itself.
     */
    @Before
    public void startGateway() throws Exception {
        GatewayServer.start();
    }

    @Test
    public void startPinsTheCertificatesThenRequestsReachTheGateway() throws Exception {
        CashierApplication app = (CashierApplication) RuntimeEnvironment.getApplication();
        // StartActivity only goes on with the phone-state permission, as StartActivityTest shows,
        // so it is granted before launch.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Pinning runs in the background; waitFor idles the main looper and polls until it reports
        // completion or gives up.
        TestUtils.waitFor(() -> app.mPinningApi.isPinningCompleted());

        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // The first pinned certificate is expected under the alias CA0.
        assertNotNull(store.getCertificate("CA0"));

        HTTPImplementation request = requestBalance(app);
        assertNull(request.getException());
        assertTrue(request.isWholeRequestSuccesfull());
        // The response parameters write the gateway's balance into default preferences; the stub
        // reports 10000.00.
        assertEquals("10000.00", PreferenceManager.getDefaultSharedPreferences(app).getString("balance", null));
    }

    @Test
    public void pinningThatFailedAtStartRunsAgainOnTheNextRequestAndDropsOldPins() throws Exception {
        CashierApplication app = (CashierApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // Reads the stub server's PEM from the directory named by the stubs.server.dir system
        // property and stores it as CA1, an old pin that later pinning must remove.
        try (InputStream pem = new FileInputStream(new File(System.getProperty("stubs.server.dir"), "server.pem"))) {
            store.setCertificateEntry("CA1", CertificateFactory.getInstance("X.509").generateCertificate(pem));
        }
        GatewayServer.stop();
        Robolectric.buildActivity(StartActivity.class).setup();
        // While the gateway is unreachable and pinning is unfinished, the request fails with
        // PinningException.
        assertTrue(requestBalance(app).getException() instanceof PinningException);
        assertFalse(app.mPinningApi.isPinningCompleted());

        GatewayServer.start();
        // The same request after the restart must run pinning again before it goes through.
        HTTPImplementation request = requestBalance(app);

        assertTrue(request.isWholeRequestSuccesfull());
        assertTrue(app.mPinningApi.isPinningCompleted());
        assertNotNull(store.getCertificate("CA0"));
        // Pinning drops earlier entries, so CA1 is gone while CA0 is present.
        assertNull(store.getCertificate("CA1"));
    }

    /**
     * Builds a balance request for the stub's MD5 cashier account on terminal 10002 and executes
     * it. Idling the main looper afterwards runs any results posted there before the assertions.
     */
    private static HTTPImplementation requestBalance(CashierApplication app) {
        HTTPImplementation request = new HTTPImplementation(new CredentialsProvider() {
            public String getLogin() { return "cashier"; }
            public String getSecret() { return "cash"; }
            public AuthenticationType getAuthenticationType() { return AuthenticationType.MD5; }
        }, new HTTPImplementation.ApplicationTerminalDescriptionProvider(app) {
            public String getTerminalID() { return "10002"; }
        });
        request.setMessages(new GetBalanceMessage(new GetBalanceToCashierBalanceResponseParameters(app)));
        request.execute(app);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }
}
