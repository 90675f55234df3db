/*
 * Abstract base for the control descriptions of a payment page. It holds an order and a provider
 * ID fixed at construction, plus a settable identifier and display type, and each subclass names
 * its ControlType.
 */
package com.valrilix.cashier.android.payment.model.controls;

import com.valrilix.cashier.android.networking.api.parameters.response.providers.GetUIProvidersResponseParameters;

import java.io.Serializable;

public abstract class ControlDescription implements Serializable {

    private final int mControlOrder;
    private final long mProviderID;

    /**
     * Null until setControlIdentificator runs; any object may serve.
     */
    private Object mIdentificator;

    /**
     * Null until setDispType runs.
     */
    private GetUIProvidersResponseParameters.FieldDispType mDispType;

    public enum ControlType {
        INPUT,
        BUTTON,
        FROM_AMOUNT,
        TO_AMOUNT,
        LABEL,
        COMBOBOX,
        DISP_COMBOBOX,
        DISP_LABEL,
        DISP_INPUT,
        DISP_BUTTON;

        /**
         * True only for the four DISP_ variants; for example, DISP_INPUT gives true and INPUT
         * gives false.
         */
        public boolean isModifiedByParameters() {
            return this == DISP_COMBOBOX || this == DISP_LABEL || this == DISP_INPUT || this == DISP_BUTTON;
        }
    }

    public ControlDescription(int controlOrder, long providerID) {
        mControlOrder = controlOrder;
        mProviderID = providerID;
    }

    /**
     * Each subclass here returns a fixed constant.
     */
    public abstract ControlType getControlType();

    public Object getIdentificator() {
        return mIdentificator;
    }

    public void setControlIdentificator(Object identificator) {
        mIdentificator = identificator;
    }

    public int getControlOrder() {
        return mControlOrder;
    }

    public long getProviderID() {
        return mProviderID;
    }

    public GetUIProvidersResponseParameters.FieldDispType getDispType() {
        return mDispType;
    }

    public void setDispType(GetUIProvidersResponseParameters.FieldDispType dispType) {
        this.mDispType = dispType;
    }
}
