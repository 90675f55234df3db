/*
 * Amount input that reports FROM_AMOUNT and keeps all the input-control settings unchanged.
 */
package com.valrilix.cashier.android.payment.model.controls;

public class FromAmountInputControlDescription extends AmountInputControlDescription {

    public FromAmountInputControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FROM_AMOUNT;
    }
}
