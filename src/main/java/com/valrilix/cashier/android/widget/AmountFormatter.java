package com.valrilix.cashier.android.widget;

import android.text.Editable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Currency;

import ru.mw.moneyutils.Money;

/**
 * Keeps an amount field to digits and one decimal separator with at most two decimals, and reads
 * the field back as Money in the set currency.
 */
public class AmountFormatter {
    private static final int MAX_DECIMALS = 2;

    private Currency mCurrency;

    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }

    /** Cleans the text in place. */
    public void format(Editable editable) {
        String cleaned = clean(editable.toString());
        if (!cleaned.equals(editable.toString())) {
            editable.replace(0, editable.length(), cleaned);
        }
    }

    /** Null when the text holds no amount. */
    public Money getMoney(String text) {
        String cleaned = clean(text).replace(',', '.');
        if (TextUtils.isEmpty(cleaned) || ".".equals(cleaned)) {
            return null;
        }
        try {
            return new Money(mCurrency, new BigDecimal(cleaned));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String clean(String text) {
        StringBuilder result = new StringBuilder();
        int separator = -1;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                if (separator < 0 || result.length() - separator <= MAX_DECIMALS) {
                    result.append(c);
                }
            } else if ((c == '.' || c == ',') && separator < 0) {
                separator = result.length();
                result.append(c);
            }
        }
        return result.toString();
    }
}
