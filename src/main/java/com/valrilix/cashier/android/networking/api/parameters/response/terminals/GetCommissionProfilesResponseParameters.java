/*
 * Abstract response type for commission data: subclasses implement one callback for per-banknote
 * commission entries, tagged as note or coin, and one for commission profile rows, whose time
 * window and sum range have the same shape as the arguments of
 * CommissionProfiles.addCommissionProfile.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.terminals;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import java.math.BigDecimal;
import java.util.Currency;

public abstract class GetCommissionProfilesResponseParameters extends ResponseParameters {

    public enum BanknoteType {
        /**
         * Note banknote type.
         */
        NOTE,
        /**
         * Coin banknote type.
         */
        COIN
    }

    public abstract void onBanknotesCommissionFound(Currency currency, int nominal, double paymentSum, BanknoteType banknotesType);

    /**
     * The hour and minute pairs give a daily time window, and the payment sum pair gives an amount
     * range.
     */
    public abstract void onCommissionProfileFound(int profileId, int agentWeight, BigDecimal acceptedAmount, BigDecimal minimalCommission, BigDecimal maximalCommission, double percentCommission, BigDecimal paymentSumFrom, BigDecimal paymentSumTo, int paymentTimeFromHours, int paymentTimeFromMinutes, int paymentTimeToHours, int paymentTimeToMinutes);

}
