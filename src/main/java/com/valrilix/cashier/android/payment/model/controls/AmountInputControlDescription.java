/*
 * Abstract base for amount inputs; it adds nothing beyond passing order and provider ID upward.
 */
package com.valrilix.cashier.android.payment.model.controls;

public abstract class AmountInputControlDescription extends InputControlDescription {

    public AmountInputControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }
}
