/*
 * Base activity that checks account and lock state on each resume and loads the account for its
 * fragments. When the application is locked, onResume routes to LockerActivity or
 * CreatePinActivity depending on the stored password; otherwise it loads the account through
 * AccountsLoader. The loaded account is stored, then fanned out to AccountLoadedReceiver fragments
 * or, if null, replaced by the authentication screen. onActivityResult reloads after
 * authentication and, after PIN creation, replaces the plain password with an encrypted copy.
 * onPause calls resetLock, whose state onResume reads through isLocked.
 */
package com.valrilix.cashier.android.genericactivities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.CashierApplication;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.authentication.AuthenticationActivity;
import com.valrilix.cashier.android.authentication.CreatePinActivity;
import com.valrilix.cashier.android.authentication.LockerActivity;
import com.valrilix.cashier.android.authentication.utils.CryptoUtils;
import com.valrilix.cashier.android.authentication.utils.MD5Hash;
import com.valrilix.cashier.android.authentication.utils.QiwiSigner;
import com.valrilix.cashier.android.fragments.generic.AccountLoadedReceiver;
import com.valrilix.cashier.android.loaders.AccountsLoader;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.providers.CredentialsProvider;

public class BaseActivity extends AppCompatActivity {
    /**
     * These request codes tell the authentication result from the PIN creation result in
     * onActivityResult.
     */
    private static final int REQUEST_ACTIVITY_AUTHENTICATION = 100;
    private static final int ACTIVITY_RESULT_REQUEST_CODE = 200;
    private Account mAccount;

    private LoaderManager.LoaderCallbacks<Account> mAccountLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Account>() {
                @Override
                public Loader<Account> onCreateLoader(final int id, final Bundle args) {
                    return new AccountsLoader(BaseActivity.this);
                }

                @Override
                public void onLoadFinished(final Loader<Account> loader, final Account account) {
                    // Stored before the hooks run, so fragments calling getAccount inside
                    // onAccountLoaded see the new value.
                    mAccount = account;

                    if (account == null) {
                        onNoAccountWasLoaded();
                    } else {
                        onAccountLoaded();
                    }
                }

                @Override
                public void onLoaderReset(final Loader<Account> loader) {
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        if (((CashierApplication)getApplicationContext()).isLocked()) {
            AccountManager accountManager = AccountManager.get(this);
            Account[] currentAcc = accountManager.getAccountsByType(this.getString(R.string.accountType));
            // With no account of this type, the loader runs instead of either lock screen.
            if (currentAcc.length == 0) {
                getSupportLoaderManager().initLoader(R.id.loaderAccounts, null, mAccountLoaderCallbacks);
            } else if (accountManager.getPassword(currentAcc[0]) == null) {
                Intent intent = new Intent(this, LockerActivity.class);
                startActivity(intent);
                finish();
            } else {
                // A plain password is still stored, so a PIN has to be created first
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, CreatePinActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE);
            }
        } else {
            // initLoader reuses an existing loader with this id, so repeated resumes do not start
            // a new load.
            getSupportLoaderManager().initLoader(R.id.loaderAccounts, null, mAccountLoaderCallbacks);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getAccount() != null) {
            outState.putParcelable("account", getAccount());
        }
    }

    public Account getAccount() {
        return mAccount;
    }

    public void onAccountLoaded() {
        // The guard and the null check below cover a missing fragment list and empty slots in it.
        if (getSupportFragmentManager().getFragments()!= null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment instanceof AccountLoadedReceiver) {
                    // Retained fragments get no onAccountLoaded call from this loop.
                    if (!fragment.getRetainInstance()){
                        ((AccountLoadedReceiver) fragment).getAccountLoadedListener().onAccountLoaded();
                    }
                }
            }
        }
    }

    public void onNoAccountWasLoaded() {
        startActivityForResult(new Intent(this, AuthenticationActivity.class), REQUEST_ACTIVITY_AUTHENTICATION);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_ACTIVITY_AUTHENTICATION:
                if (resultCode == RESULT_OK) {
                    // restartLoader drops the earlier result and loads again, so the account is
                    // read afresh after authentication.
                    getSupportLoaderManager().restartLoader(R.id.loaderAccounts, null, mAccountLoaderCallbacks);
                } else {
                    finish();
                }
                break;
            case ACTIVITY_RESULT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String pin = data.getStringExtra(CreatePinActivity.KEY_PIN);
                    // Takes the first account of the type; onResume reaches this branch only after
                    // seeing at least one.
                    Account account = AccountManager.get(this).getAccountsByType(BaseActivity.this.getString(R.string.accountType))[0];
                    // The plain password is read before it is cleared, because it is the value
                    // encrypted below.
                    String storedPassword = AccountManager.get(BaseActivity.this).getPassword(account);
                    AccountManager.get(BaseActivity.this).setPassword(account, null);
                    try {
                        // The stored password, passed through MD5Hash.toHex, is encrypted with AES
                        // CFB keyed by MD5Hash.getHash(pin) and saved as user data under the
                        // accountPassword key.
                        AccountManager.get(BaseActivity.this).setUserData(account, BaseActivity.this.getString(R.string.accountPassword),
                                CryptoUtils.encryptAesCfbNoPadding(MD5Hash.getHash(pin), MD5Hash.toHex(storedPassword)));
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                        throw new RuntimeException("Can't encrypt password");
                    }
                    // Records the MD5 authentication type name beside the encrypted password.
                    AccountManager.get(BaseActivity.this).setUserData(account, BaseActivity.this.getString(R.string.authAlgorithm), CredentialsProvider.AuthenticationType.MD5.name());
                    // QiwiSigner is built from the account and PIN; the instance itself is not
                    // kept.
                    new QiwiSigner(BaseActivity.this, account, pin);

                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    // Cancelled PIN creation falls back to the authentication screen.
                    startActivityForResult(new Intent(this, AuthenticationActivity.class), REQUEST_ACTIVITY_AUTHENTICATION);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        // The lock is reset on every pause, and onResume checks it through isLocked.
        super.onPause();
        ((CashierApplication) getApplicationContext()).resetLock();
    }
}
