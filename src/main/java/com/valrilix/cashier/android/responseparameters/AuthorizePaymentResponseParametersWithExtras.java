/*
 * Gathers the parser's output for an authorize-payment call: the status, any protocol exception,
 * and the named extra values. Callers read them after parsing. The status stays 0 and the
 * exception stays null if they were never reported.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.AuthorizePaymentResponseParameters;

import java.util.HashMap;

public class AuthorizePaymentResponseParametersWithExtras extends AuthorizePaymentResponseParameters {

    private XmlProtocolException mXmlProtocolException;
    private int mStatus;
    @NonNull
    private final HashMap<String, String> mExtras = new HashMap<>();

    @Override
    public void setPaymentException(@NonNull XmlProtocolException xmlProtocolException) {
        mXmlProtocolException = xmlProtocolException;
    }

    public XmlProtocolException getXmlProtocolException() {
        return mXmlProtocolException;
    }

    @Override
    public void onPaymentStatusFound(@NonNull int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public void onExtraFound(@NonNull String name, @NonNull String value) {
        // A second extra with the same name overwrites the first, so only the last value reported
        // is kept.
        mExtras.put(name, value);
    }

    @NonNull
    public HashMap<String, String> getExtras() {
        // Returns the internal map itself, so changes a caller makes show up here.
        return mExtras;
    }
}
