/*
 * Holds what the parser reports for a confirm-payment response, the status and any protocol
 * exception, for the caller to read after parsing. The status stays 0 and the exception stays null
 * if they were not reported.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.ConfirmPaymentResponseParameters;

public class ConfirmPaymentResponseParametersWithStatus extends ConfirmPaymentResponseParameters {

    private int mStatus;
    private XmlProtocolException mXmlProtocolException;

    @Override
    public void onPaymentStatusFound(@NonNull int status) {
        mStatus =  status;
    }

    @Override
    public void onPaymentExceptionFound(@NonNull XmlProtocolException xmlProtocolException) {
        mXmlProtocolException = xmlProtocolException;
    }

    /**
     * Returns 0 when no status callback has run.
     */
    public int getStatus() {
        return mStatus;
    }

    public XmlProtocolException getXmlProtocolException() {
        return mXmlProtocolException;
    }
}
