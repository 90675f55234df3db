/*
 * Holds the cashier's balance and overdraft as BigDecimal, with one shared instance per
 * application cached on CashierApplication. On first access both values are read from default
 * SharedPreferences as decimal strings. setBalance replaces them, writes them back synchronously
 * and then calls every registered BalanceChangedListener. Readers get Money values built by
 * MoneyFactory, including the balance minus the overdraft.
 */
package com.valrilix.cashier.android.uservariables;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valrilix.cashier.android.CashierApplication;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.uservariables.interfaces.BalanceChangedListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.mw.moneyutils.Money;

public class CashierBalance {
	// Variables definitions
	private BigDecimal mOverdraftBalance = BigDecimal.ZERO;
	private BigDecimal mBalance = BigDecimal.ZERO;


	// Listeners
	private final ArrayList<BalanceChangedListener> mBalanceChangedListeners = new ArrayList<BalanceChangedListener>();

	// Constructors
	private static final CashierBalance initializeFromSavedState(Context context) {
		return new CashierBalance(context);
	}

	/**
	 * Creates the instance on the first call and returns the same cached object afterwards. The
	 * context must belong to a CashierApplication, or the cast throws ClassCastException.
	 */
	public static final CashierBalance getCashierBalance(final Context context) {
		final CashierApplication application = (CashierApplication) context.getApplicationContext();
		if (application.mCashierBalance == null) {
			application.mCashierBalance = initializeFromSavedState(context);
		}
		return application.mCashierBalance;
	}

	private CashierBalance(Context context) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing keys default to "0", so a fresh install starts at zero. Stored text that does
		// not parse as a BigDecimal throws NumberFormatException.
		mOverdraftBalance = new BigDecimal(sharedPreferences.getString("overdraft", "0"));
		mBalance = new BigDecimal(sharedPreferences.getString("balance", "0"));
	}

	public void addListener(final BalanceChangedListener listener) {
		mBalanceChangedListeners.add(listener);
	}

	public void removeListener(final BalanceChangedListener listener) {
		mBalanceChangedListeners.remove(listener);
	}

	/**
	 * Listeners run in registration order on the caller's thread. Adding or removing a listener
	 * inside a callback changes the ArrayList during iteration, and the iterator then throws
	 * ConcurrentModificationException.
	 */
	private void notifyListenersDataWasChanged() {
		for (BalanceChangedListener listener : mBalanceChangedListeners) {
			listener.onBalanceChanged(this);
		}
	}

	public void setBalance(BigDecimal overdraft, BigDecimal balance, Context context) {
		if (overdraft == null || balance == null) {
			throw new IllegalArgumentException("Balance cannot be NULL");
		}

		mOverdraftBalance = overdraft;
		mBalance = balance;
		// Values are persisted before listeners run, so the stored state already matches what
		// listeners are told.
		saveBalances(context);
		notifyListenersDataWasChanged();
	}

	private void saveBalances(Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		// Values are written as plain decimal text, the form the constructor parses back with new
		// BigDecimal(String).
		editor.putString("overdraft", mOverdraftBalance.toPlainString());
		editor.putString("balance", mBalance.toPlainString());
		editor.commit();
	}

	public Money getOverdraftBalance() {
		return MoneyFactory.createMoneyInstance(mOverdraftBalance);
	}

	public Money getBalance() {
		return MoneyFactory.createMoneyInstance(mBalance);
	}

	/**
	 * The final balance is balance minus overdraft: a balance of 100 with an overdraft of 30 gives
	 * 70, and an overdraft above the balance gives a negative result.
	 */
	public Money getFinalBalance() {
		return MoneyFactory.createMoneyInstance(mBalance.subtract(mOverdraftBalance));
	}

}
