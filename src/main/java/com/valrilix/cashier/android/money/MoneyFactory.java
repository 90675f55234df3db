/*
 * Wraps a BigDecimal amount in a Money value whose currency is looked up, on each call, from the
 * configured currency code.
 */
package com.valrilix.cashier.android.money;

import com.valrilix.cashier.android.uservariables.Configuration;

import java.math.BigDecimal;
import java.util.Currency;

import ru.mw.moneyutils.Money;

public class MoneyFactory {
    public static final Money createMoneyInstance(BigDecimal pBigDecimal) {
        return new Money(Currency.getInstance(Configuration.getCurrency()), pBigDecimal);
    }

    public static final Money createEmptyMoneyInstance() {
        return createMoneyInstance(BigDecimal.ZERO);
    }
}
