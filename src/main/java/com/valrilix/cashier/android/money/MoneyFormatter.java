/*
 * Formats Money amounts as localized currency text through one lazily created shared formatter.
 */
package com.valrilix.cashier.android.money;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import ru.mw.moneyutils.Money;

public class MoneyFormatter {
	private final NumberFormat mNumberFormat;
	private static MoneyFormatter sMoneyFormatter = null;
	
	public MoneyFormatter() {
		mNumberFormat = DecimalFormat.getCurrencyInstance();
	}
	
	public final static MoneyFormatter getInstance() {
		if(sMoneyFormatter == null)
			sMoneyFormatter = new MoneyFormatter();
		
		return sMoneyFormatter;
	}
	
	public CharSequence formatMoney(Money pMoney) {
		// The pattern follows the default locale at construction, but the currency is reset from
		// each Money first, so the symbol follows the amount.
		mNumberFormat.setCurrency(pMoney.getCurrency());
		return mNumberFormat.format(pMoney.getSum());
	}
}
