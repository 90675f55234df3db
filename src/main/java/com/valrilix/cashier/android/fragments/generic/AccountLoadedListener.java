/*
 * Links a fragment to the account held by its host activity. getAccount reads it from a
 * BaseActivity and throws for any other host. Attaching to a BaseActivity that already holds an
 * account fires onAccountLoaded at once, so fragments attached after loading are still notified.
 */
package com.valrilix.cashier.android.fragments.generic;

import android.accounts.Account;
import android.app.Activity;

import com.valrilix.cashier.android.genericactivities.BaseActivity;

public abstract class AccountLoadedListener {
    abstract public Activity getActivity();

    abstract public void onNoAccountWasLoaded();
    abstract public void onAccountLoaded();

    public Account getAccount() {
        if (getActivity() instanceof BaseActivity){
            return ((BaseActivity) getActivity()).getAccount();
        } else {
            throw new IllegalArgumentException("Must be attached to BaseActivity");
        }
    }

    public void onHolderFragmentAttachedToActivity(Activity activity) {
        if (activity instanceof BaseActivity) {
            if (((BaseActivity) activity).getAccount() != null){
                onAccountLoaded();
            }
        }
    }
}
