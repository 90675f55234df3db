/*
 * Supplies a fixed payment ID, given at construction, as the parameters of a confirm-payment
 * request.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;

import com.valrilix.cashier.android.networking.api.parameters.request.providers.ConfirmPaymentRequestParameters;

public class ConfirmPaymentRequestParametersWithPaymentID extends ConfirmPaymentRequestParameters {

    private final long mPaymentID;

    public ConfirmPaymentRequestParametersWithPaymentID(@NonNull long paymentID) {
        mPaymentID = paymentID;
    }

    @NonNull
    @Override
    public long getPaymentID() {
        return mPaymentID;
    }
}
