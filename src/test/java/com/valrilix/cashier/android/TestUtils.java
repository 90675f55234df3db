package com.valrilix.cashier.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.authentication.AuthenticationActivity;
import com.valrilix.cashier.android.authentication.CreatePinActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app's screens as a user would, running the main looper while loaders finish. */
public final class TestUtils {
    private static final int TRIES = 2000;

    private TestUtils() {
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == TRIES) throw new AssertionError("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Intent waitForStartedActivity(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the app with the phone permission granted, waits for pinning and returns MainActivity's intent. */
    public static Intent startApp() {
        CashierApplication app = (CashierApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> app.mPinningApi.isPinningCompleted());
        return shadowOf(start).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the login form and presses Done. */
    public static void submitLogin(AuthenticationActivity auth, String login, String password, String terminal) {
        type(auth, R.id.login, login);
        type(auth, R.id.password, password);
        type(auth, R.id.terminalID, terminal);
        shadowOf(auth).clickMenuItem(R.string.done);
    }

    /** Enters the PIN twice and hands CreatePinActivity's result back to the activity that asked for it. */
    public static void createPin(Activity requester, Intent pinIntent, String pin) {
        CreatePinActivity createPin = Robolectric.buildActivity(CreatePinActivity.class, pinIntent).setup().get();
        type(createPin, R.id.editText, pin);
        type(createPin, R.id.editText2, pin);
        createPin.findViewById(R.id.button).performClick();
        shadowOf(requester).receiveResult(pinIntent, shadowOf(createPin).getResultCode(), shadowOf(createPin).getResultIntent());
    }

    /** Starts the app, logs in from the login form with a new PIN and returns MainActivity's intent. */
    public static Intent login(String login, String password, String terminal, String pin) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, waitForStartedActivity(main)).setup().get();
        submitLogin(auth, login, password, terminal);
        createPin(auth, waitForStartedActivity(auth), pin);
        return waitForStartedActivity(auth);
    }

    /** The newest dialog on screen that is not a progress dialog. */
    public static AlertDialog waitForDialog() {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Logs in and opens the main screen. */
    public static MainActivity loggedIn(String login, String password, String terminal) {
        return Robolectric.buildActivity(MainActivity.class, login(login, password, terminal, "1234")).setup().get();
    }

    /** Chooses the drawer's item at the given position. */
    public static void chooseMenuItem(MainActivity main, int position) {
        ListView menu = main.getSupportFragmentManager().findFragmentById(R.id.drawer).getView().findViewById(android.R.id.list);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** The fragment shown in the main screen's content frame, once the main looper has run. */
    public static Fragment content(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** The list of the screen in the main screen's content frame. */
    public static ListView contentList(MainActivity main) {
        return content(main).getView().findViewById(android.R.id.list);
    }

    public static CharSequence dialogMessage(AlertDialog dialog) {
        return shadowOf(dialog).getMessage();
    }
}
