/*
 * Builds the request parameters for authorizing a payment from the entered Payment values and the
 * stored Configuration. The getters compute their values on demand and cache nothing, so repeated
 * calls reflect the current map and configuration. The "account" value goes only to
 * getAccountValue and never into the extra fields.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valrilix.cashier.android.networking.api.parameters.request.providers.AuthorizePaymentRequestParameters;
import com.valrilix.cashier.android.payment.model.Payment;
import com.valrilix.cashier.android.payment.model.pages.AmountPageDescription;
import com.valrilix.cashier.android.uservariables.Configuration;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.mw.moneyutils.Money;

public class AuthorizePaymentRequestParametersFromPayment extends AuthorizePaymentRequestParameters {

    @NonNull
    private final Payment mPayment;
    @NonNull
    private final Configuration mConfiguration;

    public AuthorizePaymentRequestParametersFromPayment(@NonNull Payment paymentModel, @NonNull Configuration configuration) {
        mPayment = paymentModel;
        mConfiguration = configuration;
    }

    @NonNull
    @Override
    public long getPaymentID() {
        // Next transaction ID is last stored ID plus one, for example 99 gives 100. This method
        // does not store the new ID.
        return mConfiguration.getLastPaymentTransactionID()+1;
    }

    @Nullable
    @Override
    public String getPaymentComment() {
        // Returns null when the map has no COMMENT key. Otherwise the value's toString text is
        // returned.
        if(mPayment.getValues().containsKey(AmountPageDescription.Identificator.COMMENT))
            return mPayment.getValues().get(AmountPageDescription.Identificator.COMMENT).toString();
        return null;
    }

    @Nullable
    @Override
    public Money getFromAmount() {
        if(mPayment.getValues().containsKey(AmountPageDescription.Identificator.FROM_AMOUNT)) {
            // Cast to Money, so a value of another type throws ClassCastException. Absence gives
            // null.
            return (Money) mPayment.getValues().get(AmountPageDescription.Identificator.FROM_AMOUNT);
        }
        return null;
    }

    @Nullable
    @Override
    public Money getToAmount() {
        if(mPayment.getValues().containsKey(AmountPageDescription.Identificator.TO_AMOUNT)) {
            return (Money) mPayment.getValues().get(AmountPageDescription.Identificator.TO_AMOUNT);
        }
        return null;
    }

    @NonNull
    @Override
    public Map<String, String> getExtraFields() {
        HashMap<String,String> extra = new HashMap<>();
        // Skips non-String keys and "account" and sends every other entry as text. A map of
        // {"account"→"7", "note"→"x"} gives {"note"→"x"}.
        for(Object k : mPayment.getValues().keySet()) {
            if(!(k instanceof String) || "account".equals(k))
                continue;
            extra.put((String) k, mPayment.getValues().get(k).toString());
        }
        return extra;
    }

    @NonNull
    @Override
    public long getReceiptID() {
        return mConfiguration.getLastReceiptID()+1;
    }

    @NonNull
    @Override
    public Date getReceiptDate() {
        // Current time at call, not cached.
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
        for(Object k : mPayment.getValues().keySet()) {
            // Linear scan of the keys for "account". Returns null when none matches.
            if("account".equals(k))
                return mPayment.getValues().get(k).toString();
        }
        return null;
    }
}
