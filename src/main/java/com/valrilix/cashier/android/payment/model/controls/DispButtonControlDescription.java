/*
 * Button variant that also carries an associated control identifier and a receipt prefix, both
 * plain values that are null until set. It reports DISP_BUTTON.
 */
package com.valrilix.cashier.android.payment.model.controls;

public class DispButtonControlDescription extends ButtonControlDescription implements AssociativeControlDescription {

    private Object mAssociativeIdentificator;

    /**
     * Kept apart from the input control's field of the same name, because the two classes share no
     * base for it.
     */
    private String mReceiptPrefix;

    public DispButtonControlDescription(int controlOrder, long providerID) {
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
        // Overrides BUTTON, so isModifiedByParameters returns true for this control.
        return ControlType.DISP_BUTTON;
    }

    public String getReceiptPrefix() {
        return mReceiptPrefix;
    }

    public void setReceiptPrefix(String receiptPrefix) {
        mReceiptPrefix = receiptPrefix;
    }
}
