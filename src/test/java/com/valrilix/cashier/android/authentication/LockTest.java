/*
 * Robolectric tests of the PIN lock. Most tests log in through TestUtils with PIN 1234, then move
 * the clock forward so that reopening MainActivity starts LockerActivity. They check a correct
 * PIN, a wrong PIN for each kind of stub account, and an empty PIN. They also check the forgot-PIN
 * path, which removes the account and returns to the login form. The last test seeds an account
 * holding a plain password and checks that it must create a PIN first, after which the password
 * moves into user data recorded as MD5.
 */
package com.valrilix.cashier.android.authentication;

import static com.valrilix.cashier.android.TestUtils.createPin;
import static com.valrilix.cashier.android.TestUtils.dialogMessage;
import static com.valrilix.cashier.android.TestUtils.type;
import static com.valrilix.cashier.android.TestUtils.waitForDialog;
import static com.valrilix.cashier.android.TestUtils.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.TestUtils;
import com.valrilix.cashier.stubs.GatewayServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Application context used for AccountManager lookups and string resources.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void startGateway() throws Exception {
        GatewayServer.start();
    }

    /** Comes back to the app after 30 s away and returns the screen it was sent to. */
    private Intent comeBackLater(Intent mainIntent) {
        // One second past the limit makes the lock certain without relying on behaviour at exactly
        // 30 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        return waitForStartedActivity(main);
    }

    private LockerActivity lockedAfterLogin(String login, String password, String terminal) {
        // Logs in fresh with PIN 1234, then returns after the timeout; the started screen must be
        // the locker.
        Intent locker = comeBackLater(TestUtils.login(login, password, terminal, "1234"));
        assertEquals(LockerActivity.class.getName(), locker.getComponent().getClassName());
        return Robolectric.buildActivity(LockerActivity.class, locker).setup().get();
    }

    private void enterPin(LockerActivity locker, String pin) {
        type(locker, R.id.editText, pin);
        // Only types the PIN and presses the button; callers wait for whatever follows.
        locker.findViewById(R.id.button).performClick();
    }

    private Account[] accounts() {
        // Only accounts of the app's own account type.
        return AccountManager.get(mContext).getAccountsByType(mContext.getString(R.string.accountType));
    }

    @Test
    public void rightPinUnlocks() {
        LockerActivity locker = lockedAfterLogin("agent", "secret", "10001");

        enterPin(locker, "1234");

        assertEquals(MainActivity.class.getName(), waitForStartedActivity(locker).getComponent().getClassName());
    }

    @Test
    public void wrongPinOfAKeyAccountShowsThePinError() {
        LockerActivity locker = lockedAfterLogin("agent", "secret", "10001");

        // A PIN other than the 1234 set at login.
        enterPin(locker, "9999");

        assertEquals(mContext.getString(R.string.errorPin), dialogMessage(waitForDialog()).toString());
        // Nothing is started, so the user stays on the lock screen.
        assertNull(shadowOf(locker).getNextStartedActivity());
    }

    @Test
    public void wrongPinOfAPasswordAccountShowsThePinError() {
        // The cashier account on terminal 10002 must give the same dialog as the agent account
        // above.
        LockerActivity locker = lockedAfterLogin("cashier", "cash", "10002");

        enterPin(locker, "9999");

        assertEquals(mContext.getString(R.string.errorPin), dialogMessage(waitForDialog()).toString());
        assertNull(shadowOf(locker).getNextStartedActivity());
    }

    @Test
    public void emptyPinSetsTheFieldError() {
        LockerActivity locker = lockedAfterLogin("agent", "secret", "10001");

        enterPin(locker, "");

        // An empty PIN is flagged on the field itself, with the same text the wrong-PIN dialog
        // uses.
        assertEquals(mContext.getString(R.string.errorPin), ((EditText) locker.findViewById(R.id.editText)).getError().toString());
    }

    @Test
    public void forgotPinRemovesTheAccountAndShowsTheLoginForm() {
        LockerActivity locker = lockedAfterLogin("agent", "secret", "10001");

        // Forgot PIN first asks for confirmation; only the positive button goes on.
        shadowOf(locker).clickMenuItem(R.string.forgotPin);
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent main = waitForStartedActivity(locker);
        // By the time MainActivity is started, the account has been removed.
        assertEquals(0, accounts().length);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // With no account left, MainActivity sends the user back to the login form.
        assertEquals(AuthenticationActivity.class.getName(), waitForStartedActivity(mainActivity).getComponent().getClassName());
    }

    @Test
    public void plainPasswordAccountCreatesAPinFirst() {
        // Starts the app first so pinning finishes and MainActivity's intent is at hand; the
        // account is added afterwards.
        Intent mainIntent = TestUtils.startApp();
        Account account = new Account("cashier", mContext.getString(R.string.accountType));
        Bundle userData = new Bundle();
        userData.putString(mContext.getString(R.string.accountTerminalId), "10002");
        // Seeds an account whose password sits in AccountManager's password field, with only the
        // terminal id in user data.
        AccountManager.get(mContext).addAccountExplicitly(account, "cash", userData);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // An account in this form leads to PIN creation instead of the locker.
        Intent pin = waitForStartedActivity(main);
        assertEquals(CreatePinActivity.class.getName(), pin.getComponent().getClassName());
        // Here the PIN result goes back to MainActivity, which asked for it, rather than to the
        // login screen.
        createPin(main, pin, "5555");

        // Once the PIN is set, the password field is cleared and the secret is moved into the
        // accountPassword user-data field, with MD5 recorded as the algorithm.
        assertNull(AccountManager.get(mContext).getPassword(account));
        assertNotNull(AccountManager.get(mContext).getUserData(account, mContext.getString(R.string.accountPassword)));
        assertEquals("MD5", AccountManager.get(mContext).getUserData(account, mContext.getString(R.string.authAlgorithm)));
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());

        // A later return locks again, and the new PIN 5555 unlocks, so the moved secret is still
        // usable.
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, comeBackLater(mainIntent)).setup().get();
        enterPin(locker, "5555");
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(locker).getComponent().getClassName());
    }
}
