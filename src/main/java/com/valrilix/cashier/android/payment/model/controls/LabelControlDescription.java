/*
 * Describes a label control that holds one title, null until set, and reports the LABEL type.
 */
package com.valrilix.cashier.android.payment.model.controls;

public class LabelControlDescription extends ControlDescription {

    private CharSequence mControlTitle;

    public LabelControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    @Override
    public ControlType getControlType() {
        return ControlType.LABEL;
    }

    public CharSequence getControlTitle() {
        return mControlTitle;
    }

    public void setControlTitle(CharSequence controlTitle) {
        this.mControlTitle = controlTitle;
    }
}
