/*
 * Each bind builds a fresh anonymous AbstractAccountAuthenticator and returns its binder, through
 * which AccountManager reaches the account callbacks below. The authenticator keeps no state, so
 * instances from separate binds behave the same. None of the callbacks reads its arguments or uses
 * the response object; each returns null.
 */
package com.valrilix.cashier.android.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Registers the app as the authenticator of its account type, which AccountManager requires before
 * the app may add, read or remove such accounts. Accounts are added by AuthenticationActivity
 * only, so every request here answers nothing.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AbstractAccountAuthenticator(this) {
            @Override
            public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
                return null;
            }

            @Override
            public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                     String[] requiredFeatures, Bundle options) {
                // Accounts are created by addAccountExplicitly, as LockTest does, rather than
                // through this callback, so nothing is built here.
                return null;
            }

            @Override
            public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
                return null;
            }

            @Override
            public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                       Bundle options) {
                // No token is issued for any account or token type.
                return null;
            }

            @Override
            public String getAuthTokenLabel(String authTokenType) {
                // No label exists for any token type, since getAuthToken issues none.
                return null;
            }

            @Override
            public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                            Bundle options) {
                return null;
            }

            @Override
            public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
                return null;
            }
        }.getIBinder();
    }
}
