/*
 * Asks for a PIN twice and, when both entries match, returns RESULT_OK with the extras it was
 * started with plus the PIN under KEY_PIN, which AuthenticationActivity reads in onActivityResult.
 * The Done key on the second field and the button both run the same check. Back does not leave
 * directly: it opens a confirmation, and confirming deletes through DatabaseProvider.RESET_URI,
 * removes every account of the app's type and returns RESULT_CANCELED.
 */
package com.valrilix.cashier.android.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.fragments.ConfirmationFragment;

public class CreatePinActivity extends FragmentActivity implements ConfirmationFragment.OnConfirmationListener {
    /**
     * Extra keys shared with AuthenticationActivity, which fills the first five when starting this
     * screen and reads them back, together with KEY_PIN, from the result.
     */
    public static final String KEY_TERMINAL = "com.valrilix.cashier.KEY_TERMINAL";
    public static final String KEY_LOGIN = "com.valrilix.cashier.KEY_LOGIN";
    public static final String KEY_PASSWORD = "com.valrilix.cashier.KEY_PASSWORD";
    public static final String KEY_AUTH_ALGORITHM = "com.valrilix.cashier.KEY_AUTH_ALGORITHM";
    public static final String KEY_DEFAULT_CRYPTED_TOKEN = "com.valrilix.cashier.KEY_DEFAULT_CRYPTED_TOKEN";

    public static final String KEY_PIN = "com.valrilix.cashier.KEY_PIN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_pin_layout);

        ((EditText) findViewById(R.id.editText2)).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            checkPin();
                            return true;
                        }
                        return false;
                    }
                });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPin();
            }
        });
    }

    /**
     * Checks in order: an empty first entry is flagged on the first field, while an empty second
     * entry or one that differs from the first is flagged on the second. Only equal, non-empty
     * entries reach onPin.
     */
    private void checkPin() {
        EditText et1 = (EditText) findViewById(R.id.editText);
        EditText et2 = (EditText) findViewById(R.id.editText2);
        String s1 = et1.getText().toString();
        String s2 = et2.getText().toString();

        if (TextUtils.isEmpty(s1)) {
            et1.setError(getString(R.string.errorEmptyPin));
        } else {
            if (TextUtils.isEmpty(s2)) {
                et2.setError(getString(R.string.errorEmptyPin));
            } else {
                if ((!TextUtils.isEmpty(s1)) && (s1.equals(s2))) {
                    onPin(s1);
                } else {
                    et2.setError(getString(R.string.errorPinConfirmation));
                }
            }
        }
    }

    public void onPin(String pin) {
        // Reuses the launching intent's extras, so the credentials, algorithm and token go back
        // unchanged alongside the PIN.
        Bundle b = getIntent().getExtras();
        b.putString(KEY_PIN, pin);

        setResult(RESULT_OK, new Intent().putExtras(b));

        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back exits only through this dialog; id 0 is the value that
        // onConfirmationConfirm checks.
        ConfirmationFragment.newInstance(0, getString(R.string.pinCreateBackMessage), getString(R.string.yes), getString(R.string.no), this).show(getSupportFragmentManager());
    }

    @Override
    public void onConfirmationConfirm(int id) {
        if (id == 0) {
            // Confirming leaves the flow entirely: local data is reset and every account of this
            // type is removed before RESULT_CANCELED is returned, which makes
            // AuthenticationActivity show a fresh login form.
            getContentResolver().delete(DatabaseProvider.RESET_URI, null, null);

            Account[] accounts = AccountManager.get(this).getAccountsByType(getString(R.string.accountType));
            for (int i = 0; i < accounts.length; i++) {
                AccountManager.get(this).removeAccount(accounts[i], null, null);
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Declining keeps the user on the PIN screen with nothing changed.
     */
    @Override
    public void onConfirmationCancel(int id) {

    }
}
