/*
 * Called by CashierBalance after each setBalance, once the new values are saved.
 */
package com.valrilix.cashier.android.uservariables.interfaces;

import com.valrilix.cashier.android.uservariables.CashierBalance;

public interface BalanceChangedListener {
	public void onBalanceChanged(final CashierBalance business);
}
