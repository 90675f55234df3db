// Stand-in for the maker's money library, which no registry serves: written from the app's calls.
package ru.mw.moneyutils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Map;

/**
 * A sum in a currency. Two values are equal when their currencies and sums are equal, whatever
 * the scale of the sums.
 */
public class Money implements Serializable {
    private final Currency mCurrency;
    private final BigDecimal mSum;

    public Money(Currency currency, BigDecimal sum) {
        mCurrency = currency;
        mSum = sum;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public BigDecimal getSum() {
        return mSum;
    }

    /**
     * a - b in the target currency. A sum in another currency is first multiplied by its rate to
     * the target, taken from rates by the currency's code.
     */
    public static Money subtraction(Currency target, Map<String, BigDecimal> rates, Money a, Money b) {
        return new Money(target, convert(target, rates, a).subtract(convert(target, rates, b)));
    }

    private static BigDecimal convert(Currency target, Map<String, BigDecimal> rates, Money money) {
        if (money.getCurrency().equals(target)) return money.getSum();
        BigDecimal rate = rates == null ? null : rates.get(money.getCurrency().getCurrencyCode());
        if (rate == null) {
            throw new IllegalArgumentException("No rate from " + money.getCurrency() + " to " + target);
        }
        return money.getSum().multiply(rate);
    }

    /** The sum with the currency's digits and the currency code, as "1234.50 RUB". */
    @Override
    public String toString() {
        int digits = Math.max(mCurrency.getDefaultFractionDigits(), 0);
        return mSum.setScale(digits, RoundingMode.HALF_UP).toPlainString() + " " + mCurrency.getCurrencyCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Money)) return false;
        Money other = (Money) o;
        return mCurrency.equals(other.mCurrency) && mSum.compareTo(other.mSum) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * mCurrency.hashCode() + mSum.stripTrailingZeros().hashCode();
    }
}
