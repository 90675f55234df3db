/*
 * Robolectric tests of the login flow, from the credentials form through PIN creation to the first
 * signed request. Each test starts GatewayServer, builds MainActivity from TestUtils.startApp(),
 * and then builds AuthenticationActivity from the intent that MainActivity started, so every test
 * begins on the login form. Tests fill the form through TestUtils helpers and then check the
 * AccountManager accounts and their user data, the dialogs, the field errors and which activity
 * was started next. Successful logins go on through CreatePinActivity to MainActivity, whose
 * stored balance shows that the gateway accepted the request.
 */
package com.valrilix.cashier.android.authentication;

import static com.valrilix.cashier.android.TestUtils.createPin;
import static com.valrilix.cashier.android.TestUtils.dialogMessage;
import static com.valrilix.cashier.android.TestUtils.submitLogin;
import static com.valrilix.cashier.android.TestUtils.type;
import static com.valrilix.cashier.android.TestUtils.waitFor;
import static com.valrilix.cashier.android.TestUtils.waitForDialog;
import static com.valrilix.cashier.android.TestUtils.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.TestUtils;
import com.valrilix.cashier.stubs.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The Robolectric application; AccountManager, string resources and the content resolver are
     * all reached through it.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in openLoginForm before each test, so no test sees another's form state.
     */
    private AuthenticationActivity mAuth;

    @Before
    public void openLoginForm() throws Exception {
        GatewayServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestUtils.startApp()).setup().get();
        // MainActivity must be set up first: the login form is built from the intent it starts,
        // not from a hand-made one.
        mAuth = Robolectric.buildActivity(AuthenticationActivity.class, waitForStartedActivity(main)).setup().get();
    }

    private Account[] accounts() {
        // Returns an empty array when no account of the app's type is registered, which is what
        // the failure tests assert.
        return AccountManager.get(mContext).getAccountsByType(mContext.getString(R.string.accountType));
    }

    private String userData(String key) {
        // Precondition: at least one account exists, otherwise accounts()[0] throws
        // ArrayIndexOutOfBoundsException.
        return AccountManager.get(mContext).getUserData(accounts()[0], key);
    }

    /** MainActivity's first request: its balance reaches the preferences only if the gateway accepted it. */
    private void openMainAndWaitForBalance() {
        // The intent is the one mAuth started after the PIN was created; waitFor then polls until
        // the balance preference holds "10000.00".
        Robolectric.buildActivity(MainActivity.class, waitForStartedActivity(mAuth)).setup();
        waitFor(() -> "10000.00".equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("balance", null)));
    }

    @Test
    public void loginWithKeyRegistersItAndSignsLaterRequests() {
        // Arguments are login, password and terminal ID, in the same order as the three fields
        // checked in emptyFieldsShowTheirErrorsAndSendNothing.
        submitLogin(mAuth, "agent", "secret", "10001");
        // The PIN screen is built from the intent the login started, so createPin runs only after
        // a successful login.
        createPin(mAuth, waitForStartedActivity(mAuth), "1234");

        assertEquals(1, accounts().length);
        assertEquals("agent", accounts()[0].name);
        assertEquals("10001", userData(mContext.getString(R.string.accountTerminalId)));
        // A key login stores the token and the RSAMD5 algorithm but no password; the password-only
        // login below stores the opposite pair.
        assertEquals("RSAMD5", userData(mContext.getString(R.string.authAlgorithm)));
        assertNotNull(userData(mContext.getString(R.string.accountToken)));
        assertNull(userData(mContext.getString(R.string.accountPassword)));
        openMainAndWaitForBalance();
    }

    @Test
    public void passwordOnlyLoginChecksThePasswordAndStoresIt() {
        submitLogin(mAuth, "cashier", "cash", "10002");
        createPin(mAuth, waitForStartedActivity(mAuth), "4321");

        // For the password-only login the algorithm is MD5, the password is kept, and no token is
        // stored.
        assertEquals("MD5", userData(mContext.getString(R.string.authAlgorithm)));
        assertNotNull(userData(mContext.getString(R.string.accountPassword)));
        assertNull(userData(mContext.getString(R.string.accountToken)));
        openMainAndWaitForBalance();
    }

    @Test
    public void wrongPasswordShowsTheGatewaysTextAndMakesNoAccount() {
        submitLogin(mAuth, "agent", "wrong", "10001");

        // The dialog shows the gateway's own text, and the failed login leaves no account behind.
        assertEquals("Wrong login or password", dialogMessage(waitForDialog()).toString());
        assertEquals(0, accounts().length);
        // A null next activity means the PIN screen was never opened.
        assertNull(shadowOf(mAuth).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        // With all three fields empty, each field gets its own error rather than only the first
        // one.
        submitLogin(mAuth, "", "", "");

        assertEquals(mContext.getString(R.string.errorEmptyLogin), ((EditText) mAuth.findViewById(R.id.login)).getError().toString());
        assertEquals(mContext.getString(R.string.errorEmptyPassword), ((EditText) mAuth.findViewById(R.id.password)).getError().toString());
        assertEquals(mContext.getString(R.string.errorEmptyTerminalID), ((EditText) mAuth.findViewById(R.id.terminalID)).getError().toString());
        // No "progress" fragment shows that validation stopped the request before anything was
        // sent.
        assertNull(mAuth.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void pinMustBeEnteredTwiceTheSame() {
        submitLogin(mAuth, "agent", "secret", "10001");
        Intent pinIntent = waitForStartedActivity(mAuth);
        CreatePinActivity createPin = Robolectric.buildActivity(CreatePinActivity.class, pinIntent).setup().get();
        EditText first = createPin.findViewById(R.id.editText);
        EditText second = createPin.findViewById(R.id.editText2);

        // Clicking with both fields empty flags the first field.
        createPin.findViewById(R.id.button).performClick();
        assertEquals(mContext.getString(R.string.errorEmptyPin), first.getError().toString());

        type(createPin, R.id.editText, "1234");
        createPin.findViewById(R.id.button).performClick();
        // With the first PIN filled in, the error moves to the empty confirmation field.
        assertEquals(mContext.getString(R.string.errorEmptyPin), second.getError().toString());

        type(createPin, R.id.editText2, "1235");
        createPin.findViewById(R.id.button).performClick();
        // "1234" against "1235" gives the confirmation error, and the screen stays open so the
        // user can retry.
        assertEquals(mContext.getString(R.string.errorPinConfirmation), second.getError().toString());
        assertFalse(createPin.isFinishing());
    }

    @Test
    public void backOnThePinScreenDropsTheLoginAndShowsTheFormAgain() {
        submitLogin(mAuth, "agent", "secret", "10001");
        Intent pinIntent = waitForStartedActivity(mAuth);
        CreatePinActivity createPin = Robolectric.buildActivity(CreatePinActivity.class, pinIntent).setup().get();

        // Back asks for confirmation first; the positive button confirms dropping the login.
        createPin.onBackPressed();
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric does not route activity results by itself, so the PIN screen's result code
        // and intent are handed to mAuth by hand, as if the PIN screen had finished.
        shadowOf(mAuth).receiveResult(pinIntent, shadowOf(createPin).getResultCode(), shadowOf(createPin).getResultIntent());
        // Runs the fragment changes queued by the result, so the assertions below see the reset
        // form.
        mAuth.getSupportFragmentManager().executePendingTransactions();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(createPin).getResultCode());
        assertEquals(0, accounts().length);
        // The login field is empty again, so the form was shown anew rather than left filled in.
        assertEquals("", ((EditText) mAuth.findViewById(R.id.login)).getText().toString());
        assertNull(shadowOf(mAuth).getNextStartedActivity());
    }

    @Test
    public void withoutThePhonePermissionTheFormShowsTheAndroidId() {
        // Sets a known ANDROID_ID and denies READ_PHONE_STATE, so the form has to fall back to the
        // Android ID.
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        // Built after both settings and without an intent, so onCreate reads the denied permission
        // and the new ID.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();

        assertEquals("a1b2c3d4", ((TextView) auth.findViewById(R.id.serial)).getText().toString());
    }
}
