/*
 * Abstract response type whose subclasses implement onLastPaymentFound to take the next provider
 * id and the next transaction id.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.terminals;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

public abstract class GetLastIdsResponseParameters extends ResponseParameters {

    public abstract void onLastPaymentFound(long nextServiceProviderId, long nextTransactionId);

}
