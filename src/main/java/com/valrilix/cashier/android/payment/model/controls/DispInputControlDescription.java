/*
 * Input variant that stores an associated control identifier, null until set, and reports
 * DISP_INPUT, for which isModifiedByParameters is true. Its mask, regular expression and texts
 * come from the input base.
 */
package com.valrilix.cashier.android.payment.model.controls;

public class DispInputControlDescription extends InputControlDescription implements AssociativeControlDescription {

    private Object mAssociativeControlIdentificator;

    public DispInputControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    @Override
    public ControlType getControlType() {
        return ControlType.DISP_INPUT;
    }

    @Override
    public void setAssociativeControlIdentificator(Object identificator) {
        this.mAssociativeControlIdentificator = identificator;
    }

    @Override
    public Object getAssociativeControlIdentificator() {
        return mAssociativeControlIdentificator;
    }
}
