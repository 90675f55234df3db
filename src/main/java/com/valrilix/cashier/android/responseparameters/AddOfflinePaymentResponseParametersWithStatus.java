/*
 * Collects what the response parser reports for an add-offline-payment call: the payment status
 * and any protocol exception. The caller reads both through the getters once parsing is done. The
 * status stays 0 if none was reported, and the exception stays null if none was set.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.AddOfflinePaymentResponseParameters;

public class AddOfflinePaymentResponseParametersWithStatus extends AddOfflinePaymentResponseParameters {

    private int mStatus;
    private XmlProtocolException mXmlProtocolException;

    @Override
    public void onPaymentStatusFound(@NonNull int status) {
        mStatus = status;
    }

    @Override
    public void setPaymentException(@NonNull XmlProtocolException xmlProtocolException) {
        mXmlProtocolException = xmlProtocolException;
    }

    public int getStatus() {
        return mStatus;
    }

    public XmlProtocolException getXmlProtocolException() {
        return mXmlProtocolException;
    }
}
