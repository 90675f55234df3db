/*
 * Implements MessageSigner using an account's stored user data, unlocked by a PIN. The constructor
 * decrypts a password entry and a private-key token with keys derived from the PIN, then registers
 * itself on CashierApplication. sign() produces a Base64 signature with that key, and clear()
 * drops both secrets.
 */
package com.valrilix.cashier.android.authentication.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.CashierApplication;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.messages.MessageSigner;

import java.security.PrivateKey;
import java.security.Signature;

public class QiwiSigner implements MessageSigner {
    private static final String SIGN_ALGORITHM = "MD5withRSA";

    private PrivateKey mPrivateKey;
    private String mPassword;

    public QiwiSigner(Context context, Account account, String pin) {
        try {
            String encodedToken = AccountManager.get(context).getUserData(account, context.getString(R.string.accountPassword));
            // With no stored password entry, mPassword stays null; LockerActivity reads this when
            // deciding whether error 300 means a wrong PIN.
            if ((encodedToken != null)) {
                String decrypted = CryptoUtils.decryptAesCfbNoPadding(MD5Hash.getHash(pin), encodedToken);
                mPassword = MD5Hash.fromHex(decrypted);
            }
            // A key that fails to load is only logged and leaves mPrivateKey null, so the failure
            // is left for sign() to meet rather than thrown here.
            try {
                encodedToken = AccountManager.get(context).getUserData(account, context.getString(R.string.accountToken));
                mPrivateKey = RSAUtils.tokenToPrivateKey(encodedToken, pin);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }

            // Registration happens only after both decryption steps, so a password that fails to
            // decrypt throws SignException before the application sees this signer.
            CashierApplication app = (CashierApplication) context.getApplicationContext();
            app.mQiwiSigner = this;

        } catch (Exception e) {
            throw new SignException("Can't instantiate QiwiSigner", e);
        }
    }

    @Override
    public String sign(byte[] bytes) {
        try {
            final Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(mPrivateKey);
            signature.update(bytes);
            // NO_WRAP keeps the encoded signature on one line without line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);

        } catch (Exception e) {
            throw new SignException("Can't sign data", e);
        }
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    public void clear() {
        this.mPrivateKey = null;
        this.mPassword = null;
    }

}
