// Stand-in for the maker's money library, which no registry serves: written from the app's calls.
package ru.mw.moneyutils;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/** ISO 4217 numeric and alphabetic codes of the currencies the gateway uses. */
public class CurrencyUtils {
    private static final Map<Integer, String> ALPHA_BY_NUMERIC = new HashMap<>();
    private static final Map<String, Integer> NUMERIC_BY_ALPHA = new HashMap<>();

    static {
        add(643, "RUB");
        add(398, "KZT");
        add(840, "USD");
        add(978, "EUR");
    }

    private static void add(int numeric, String alpha) {
        ALPHA_BY_NUMERIC.put(numeric, alpha);
        NUMERIC_BY_ALPHA.put(alpha, numeric);
    }

    public static int getNumericCodeFromCurrency(Currency currency) {
        Integer numeric = NUMERIC_BY_ALPHA.get(currency.getCurrencyCode());
        if (numeric == null) throw new IllegalArgumentException("Unknown currency " + currency);
        return numeric;
    }

    /** Null for an unknown code. */
    public static String getAlphaCodeFromNumeric(Integer numeric) {
        return ALPHA_BY_NUMERIC.get(numeric);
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
