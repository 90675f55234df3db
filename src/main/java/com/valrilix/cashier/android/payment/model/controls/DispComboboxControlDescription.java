/*
 * Drop-down variant that stores an associated control identifier, null until set, and reports
 * DISP_COMBOBOX, so isModifiedByParameters is true. Its items and texts come from the combobox
 * base.
 */
package com.valrilix.cashier.android.payment.model.controls;

public class DispComboboxControlDescription extends ComboboxControlDescription implements AssociativeControlDescription {

    private Object mAssociativeIdentificator;

    public DispComboboxControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    @Override
    public void setAssociativeControlIdentificator(Object associativeIdentificator) {
        this.mAssociativeIdentificator = associativeIdentificator;
    }

    @Override
    public Object getAssociativeControlIdentificator() {
        return mAssociativeIdentificator;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.DISP_COMBOBOX;
    }
}
