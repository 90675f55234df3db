/*
 * Builds the request parameters for checking payment requisites from a Payment's value map and the
 * stored Configuration. It mirrors the add and authorize builders except for two things: the
 * amount getters never return null, and the receipt ID is nullable. The values are computed on
 * each call and none are cached.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.networking.api.parameters.request.providers.CheckPaymentRequisitesRequestParameters;
import com.valrilix.cashier.android.payment.model.Payment;
import com.valrilix.cashier.android.payment.model.pages.AmountPageDescription;
import com.valrilix.cashier.android.uservariables.Configuration;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.mw.moneyutils.Money;

public class CheckPaymentRequisitesRequestParametersFromPayment extends CheckPaymentRequisitesRequestParameters {

    @NonNull
    private final Payment mPayment;
    @NonNull
    private final Configuration mConfiguration;

    public CheckPaymentRequisitesRequestParametersFromPayment(@NonNull Payment paymentModel, @NonNull Configuration configuration) {
        mPayment = paymentModel;
        mConfiguration = configuration;
    }

    @NonNull
    @Override
    public long getPaymentID() {
        // Last stored transaction ID plus one, so 41 becomes 42. The configuration is not updated
        // by this call.
        return mConfiguration.getLastPaymentTransactionID()+1;
    }

    @Nullable
    @Override
    public String getPaymentComment() {
        // Returns null without a COMMENT entry. Otherwise it returns the entry's toString text.
        if(mPayment.getValues().containsKey(AmountPageDescription.Identificator.COMMENT))
            return mPayment.getValues().get(AmountPageDescription.Identificator.COMMENT).toString();
        return null;
    }

    @NonNull
    @Override
    public Money getFromAmount() {
        // Unlike the add and authorize builders, a missing FROM_AMOUNT gives a Money of ten from
        // MoneyFactory instead of null, which keeps the @NonNull contract. A present value is cast
        // to Money, so another type throws ClassCastException.
        if(mPayment.getValues().containsKey(AmountPageDescription.Identificator.FROM_AMOUNT)) {
            return (Money) mPayment.getValues().get(AmountPageDescription.Identificator.FROM_AMOUNT);
        }
        return MoneyFactory.createMoneyInstance(BigDecimal.TEN);
    }

    @NonNull
    @Override
    public Money getToAmount() {
        // Same fallback as the from amount: with no TO_AMOUNT entry the result is a Money of ten.
        if(mPayment.getValues().containsKey(AmountPageDescription.Identificator.TO_AMOUNT)) {
            return (Money) mPayment.getValues().get(AmountPageDescription.Identificator.TO_AMOUNT);
        }
        return MoneyFactory.createMoneyInstance(BigDecimal.TEN);
    }

    @NonNull
    @Override
    public Map<String, String> getExtraFields() {
        HashMap<String,String> extra = new HashMap<>();
        // Every String key except "account" is copied with its value as text. Non-String keys are
        // dropped, so {"account"→"1", "city"→"X"} gives {"city"→"X"}.
        for(Object k : mPayment.getValues().keySet()) {
            if(!(k instanceof String) || "account".equals(k))
                continue;
            extra.put((String) k, mPayment.getValues().get(k).toString());
        }
        return extra;
    }

    @Nullable
    @Override
    public Long getReceiptID() {
        // Like the add and authorize builders, this returns the next receipt ID. A last ID of 7
        // gives 8.
        return mConfiguration == null ? null : mConfiguration.getLastReceiptID() + 1;
    }

    @NonNull
    @Override
    public Date getReceiptDate() {
        // Built fresh on every call.
        return new Date();
    }

    @NonNull
    @Override
    public long getProviderID() {
        return mPayment.getProviderID();
    }

    @Nullable
    @Override
    public String getAccountValue() {
        // Returns the first value whose key equals "account", as text, or null if no key matches.
        for(Object k : mPayment.getValues().keySet()) {
            if("account".equals(k))
                return mPayment.getValues().get(k).toString();
        }
        return null;
    }
}
