/*
 * Gives a control a typed value held in a ControlValue, plus a display type read once from its
 * description. The control subscribes to its own value, so each change refreshes the view when one
 * exists. Other listeners can be added or removed alongside it, and subclasses reach the value
 * only through getValue and setValue.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import com.valrilix.cashier.android.networking.api.parameters.response.providers.GetUIProvidersResponseParameters;
import com.valrilix.cashier.android.payment.model.ControlValue;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;

public abstract class ValuedControl<K> extends Control {

    private final ControlValue<K> mControlValue = new ControlValue<>();
    /**
     * Refreshes only when a view exists, so a control can hold and change its value before any
     * view is created.
     */
    private final ControlValue.OnValueChangedListener<K> mOnValueChangedListener = new ControlValue.OnValueChangedListener<K>() {
        @Override
        public void onValueChanged(K newValue) {
            if (getView() != null) {
                refreshView(getView());
            }
        }
    };
    private final GetUIProvidersResponseParameters.FieldDispType mDispType;

    public ValuedControl(ControlDescription controlDescription) {
        super(controlDescription);
        // The display type is fixed at construction, and getDispType is final, so subclasses all
        // report the description's type.
        this.mDispType = controlDescription.getDispType();
        mControlValue.registerOnValueChangedListener(mOnValueChangedListener);
    }

    public final GetUIProvidersResponseParameters.FieldDispType getDispType() {
        return mDispType;
    }

    public void registerOnValueChangedListener(ControlValue.OnValueChangedListener<K> listener) {
        mControlValue.registerOnValueChangedListener(listener);
    }

    public void unregisterOnValueChangedListener(ControlValue.OnValueChangedListener<K> listener) {
        mControlValue.unregisterOnValueChangedListener(listener);
    }

    public K getValue() {
        return mControlValue.get();
    }

    public void setValue(K value) {
        // Storing a value is what drives the view refresh, through the listener registered in the
        // constructor.
        mControlValue.set(value);
    }
}
