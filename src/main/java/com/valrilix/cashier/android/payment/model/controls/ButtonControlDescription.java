/*
 * Describes a button control: its text, the ID of the page a click leads to, and extra parameters.
 * It reports the BUTTON type.
 */
package com.valrilix.cashier.android.payment.model.controls;

import java.util.HashMap;

public class ButtonControlDescription extends ControlDescription {

    private CharSequence mButtonText;
    private Long mOnClickTargetPageID;
    private final HashMap<Object, Object> mParameters = new HashMap<>();

    public ButtonControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    /**
     * putAll merges into the existing map, so earlier keys remain unless the new map replaces
     * them.
     */
    public void setAdditionalParameters(HashMap<Object, Object> parameters) {
        mParameters.putAll(parameters);
    }

    public HashMap<Object, Object> getAdditionalParameters() {
        // Returns the live map, so changes made by callers alter this control.
        return mParameters;
    }

    public CharSequence getButtonText() {
        return mButtonText;
    }

    public Long getOnClickTargetPageID() {
        return mOnClickTargetPageID;
    }

    public void setOnClickTargetPageID(Long onClickTargetPageID) {
        this.mOnClickTargetPageID = onClickTargetPageID;
    }

    public void setButtonText(CharSequence buttonText) {
        this.mButtonText = buttonText;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.BUTTON;
    }
}
