/*
 * Lets BaseActivity find, among its fragments, the listener to notify once an account loads.
 */
package com.valrilix.cashier.android.fragments.generic;

public interface AccountLoadedReceiver {
    AccountLoadedListener getAccountLoadedListener();
}
