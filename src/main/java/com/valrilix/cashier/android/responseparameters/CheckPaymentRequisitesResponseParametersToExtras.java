/*
 * Receives the parser callbacks for a check-requisites response, storing the status, any protocol
 * exception and the named extra values for the caller to read afterwards. The status defaults to 0
 * and the exception to null when they were never reported.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.CheckPaymentRequisitesResponseParameters;

import java.util.HashMap;

public class CheckPaymentRequisitesResponseParametersToExtras extends CheckPaymentRequisitesResponseParameters {

    private int mStatus;
    private XmlProtocolException mXmlProtocolException;
    @NonNull
    private final HashMap<String, String> mExtras = new HashMap<>();

    @Override
    public void setPaymentException(@NonNull XmlProtocolException xmlProtocolException) {
        mXmlProtocolException = xmlProtocolException;
    }

    @Override
    public void onExtraValueFound(@NonNull String name, @NonNull String value) {
        // Extras are keyed by name, so a repeated name keeps only its last value.
        mExtras.put(name, value);
    }

    @Override
    public void onPaymentStatusFound(@NonNull int status) {
        mStatus =  status;
    }

    public int getStatus() {
        return mStatus;
    }

    @NonNull
    public HashMap<String, String> getExtras() {
        // Hands back the internal map, not a copy.
        return mExtras;
    }

    public XmlProtocolException getXmlProtocolException() {
        return mXmlProtocolException;
    }
}
