/*
 * Gates the cashier app behind a PIN. The entered PIN is checked by building a QiwiSigner from it
 * and sending one GetBalanceMessage through HTTPImplementation inside a ProgressFragment, and only
 * a request that finishes with no exceptions unlocks the app and opens MainActivity. Failures are
 * sorted into IncorrectPinException or the raw error and shown in an ErrorDialog. A menu item for
 * a forgotten PIN, once confirmed, wipes the database through DatabaseProvider.RESET_URI and
 * removes the account. A PIN passed in the launching intent is submitted at once.
 */
package com.valrilix.cashier.android.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.CashierApplication;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.authentication.utils.IncorrectPinException;
import com.valrilix.cashier.android.authentication.utils.QiwiSigner;
import com.valrilix.cashier.android.authentication.utils.SignException;
import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.database.tables.ProvidersTreeTable;
import com.valrilix.cashier.android.fragments.ConfirmationFragment;
import com.valrilix.cashier.android.fragments.ErrorDialog;
import com.valrilix.cashier.android.fragments.ProgressFragment;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.messages.agents.GetBalanceMessage;
import com.valrilix.cashier.android.responseparameters.GetBalanceToCashierBalanceResponseParameters;

import java.util.ArrayList;

import ru.ixvimex.android.requestloaders.IRequest;

public class LockerActivity extends AppCompatActivity {
    /**
     * Holds the typed PIN; both the keyboard Done action and the button read it and pass it to
     * checkPin.
     */
    private EditText mPinField;

    @Override
    protected void onResume() {
        super.onResume();
        // Queries the providers tree row with _id 1 only to log how many rows came back, and
        // closes the cursor straight after.
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ProvidersTreeTable.CONTENT_URI, String.valueOf(1)),
                new String[]{"_id", "name", "inn"}, "_id=" + String.valueOf(1), null, null);
        LogUtils.d("count", "count: " + cursor.getCount());
        cursor.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locker_layout);
        Intent intent = getIntent();

        mPinField = (EditText) findViewById(R.id.editText);
        mPinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPin(mPinField.getText().toString());
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPin(mPinField.getText().toString());
            }
        });

        if (intent != null) {
            // A PIN extra fills the field and is checked at once, so the lock screen can be passed
            // without typing.
            if (intent.getStringExtra("PIN") != null) {
                mPinField.setText(intent.getStringExtra("PIN"));
                checkPin(mPinField.getText().toString());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The string resource id doubles as the menu item id set in onCreateOptionsMenu.
        if (item.getItemId() == R.string.forgotPin) {
            ConfirmationFragment.newInstance(123, getString(R.string.pinForgotMessage),
                    getString(R.string.yes), new ConfirmationFragment.OnConfirmationListener() {
                @Override
                public void onConfirmationConfirm(int id) {

                    // Wipes the local data before the account is removed. Only the first account
                    // of the app's type is removed, and with no account the activity simply stays
                    // open.
                    getContentResolver().delete(DatabaseProvider.RESET_URI, null, null);
                    AccountManager am = AccountManager.get(LockerActivity.this);
                    Account[] accounts = am.getAccountsByType(getString(R.string.accountType));
                    if (accounts.length > 0) {
                        AccountManager.get(LockerActivity.this).removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
                            @Override
                            public void run(AccountManagerFuture<Boolean> future) {
                                // Once removal has completed, MainActivity is restarted with
                                // FLAG_ACTIVITY_CLEAR_TOP so that activities above it are dropped.
                                if (future.isDone()) {
                                    startActivity(new Intent(LockerActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                }
                            }
                        }, null);
                    }
                }

                @Override
                public void onConfirmationCancel(int id) {

                }
            }).show(getSupportFragmentManager());
        }
        // Defers to the superclass whether or not the confirmation dialog was shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, R.string.forgotPin, 0, R.string.forgotPin);
        item.setIcon(android.R.drawable.ic_menu_help);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Validates the PIN by using it. An empty PIN only marks the field with an error, and a
     * missing account sends the user back to MainActivity. Otherwise the PIN decrypts the
     * account's stored credentials inside QiwiSigner, a balance request is made, and its outcome
     * decides whether the app unlocks.
     */
    public void checkPin(String pin) {
        if (TextUtils.isEmpty(pin)) {
            mPinField.setError(getString(R.string.errorPin));
            return;
        }
        final AccountManager accountManager = AccountManager.get(this);

        Account account = null;
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.accountType));
        // Only the first account of the configured type is used.
        if (accounts.length > 0) {
            account = accounts[0];
        }
        if (account == null) {
            ErrorDialog.getInstance(new RuntimeException("account == null")).show(getSupportFragmentManager());
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // The signer is built from the PIN before the request, so the listeners below can check
        // getPassword() on it.
        final QiwiSigner qiwiSigner = new QiwiSigner(this, account, pin);
        HTTPImplementation requestLoader = new HTTPImplementation(account, this);

        requestLoader.setMessages(new GetBalanceMessage(new GetBalanceToCashierBalanceResponseParameters(this)));
        // The progress fragment runs the request loader and reports back through one of the two
        // callbacks below.
        ProgressFragment progressFragment = ProgressFragment.newInstance(requestLoader);
        progressFragment.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded() {
            @Override
            public void onResultsLoaded(IRequest iRequest) {
                HTTPImplementation requestLoader = (HTTPImplementation) iRequest;
                ArrayList<Exception> exceptions = requestLoader.getWholeRequestExceptions();
                // errorCode stays 0 unless the first collected exception is an
                // XmlProtocolException, so the 300 check below applies only to that first
                // exception.
                int errorCode = 0;
                if (exceptions.size() > 0 && exceptions.get(0) instanceof XmlProtocolException)
                    errorCode = ((XmlProtocolException) exceptions.get(0)).getErrorCode();

                // No exceptions means the PIN worked: the lock is reset and MainActivity opens.
                // Code 300 counts as a wrong PIN only when the signer holds no password. For
                // example, exceptions [XmlProtocolException code 300] with a null password show
                // IncorrectPinException, while the same code with a password shows the raw
                // exception.
                if (exceptions.isEmpty()) {
                    ((CashierApplication) LockerActivity.this.getApplicationContext()).resetLock();
                    startActivity(new Intent(LockerActivity.this, MainActivity.class));
                    finish();
                } else if (errorCode == 300 && qiwiSigner.getPassword() == null)
                    ErrorDialog.getInstance(new IncorrectPinException(exceptions.get(0))).show(getSupportFragmentManager());
                else
                    ErrorDialog.getInstance(exceptions.get(0)).show(getSupportFragmentManager());
            }

            @Override
            public void onError(IRequest iRequest, Exception e) {
                // These cases are shown as a wrong PIN: code 300 with no signer password, any
                // SignException, and code 150 whatever the password. Every other error is shown as
                // it is.
                if (e instanceof XmlProtocolException &&
                        ((XmlProtocolException) e).getErrorCode() == 300 &&
                        qiwiSigner.getPassword() == null)
                    ErrorDialog.getInstance(new IncorrectPinException(e)).show(getSupportFragmentManager());
                else if (e instanceof SignException)
                    ErrorDialog.getInstance(new IncorrectPinException(e)).show(getSupportFragmentManager());
                else if (e instanceof XmlProtocolException && ((XmlProtocolException) e).getErrorCode() == 150)
                    ErrorDialog.getInstance(new IncorrectPinException(e)).show(getSupportFragmentManager());
                else
                    ErrorDialog.getInstance(e).show(getSupportFragmentManager());
            }
        });
        progressFragment.show(getSupportFragmentManager());
    }

}
