// Stand-in for the maker's money library, which no registry serves: written from the app's calls.
package ru.mw.moneyutils;

import java.util.Currency;

/** ISO 4217 numeric and alphabetic codes, answered from the JDK's currencies. */
public class CurrencyUtils {

    public static int getNumericCodeFromCurrency(Currency currency) {
        int numeric = currency.getNumericCode();
        if (numeric <= 0) throw new IllegalArgumentException("Unknown currency " + currency);
        return numeric;
    }

    /** Null for an unknown code. */
    public static String getAlphaCodeFromNumeric(Integer numeric) {
        if (numeric == null || numeric <= 0) return null;
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == numeric) return currency.getCurrencyCode();
        }
        return null;
    }

    public static Currency getCurrencyForNumericCode(int numeric) {
        String alpha = getAlphaCodeFromNumeric(numeric);
        if (alpha == null) throw new IllegalArgumentException("Unknown currency code " + numeric);
        return Currency.getInstance(alpha);
    }

    public static Currency getCurrencyForAlphaCode(String alpha) {
        return Currency.getInstance(alpha);
    }
}
