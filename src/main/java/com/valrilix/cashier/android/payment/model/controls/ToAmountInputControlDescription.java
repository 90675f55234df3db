/*
 * Amount input that reports TO_AMOUNT and keeps all the input-control settings unchanged.
 */
package com.valrilix.cashier.android.payment.model.controls;

public class ToAmountInputControlDescription extends AmountInputControlDescription {

    public ToAmountInputControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    @Override
    public ControlType getControlType() {
        return ControlType.TO_AMOUNT;
    }
}
