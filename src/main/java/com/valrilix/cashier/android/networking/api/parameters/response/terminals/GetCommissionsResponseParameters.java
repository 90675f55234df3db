/*
 * Abstract response type whose subclasses implement onCommissionFound to take one commission
 * amount per provider and payment method.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.terminals;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

public abstract class GetCommissionsResponseParameters extends ResponseParameters {

    public abstract void onCommissionFound(long providerId, int paymentMethodId, double commissionAmount);

}
