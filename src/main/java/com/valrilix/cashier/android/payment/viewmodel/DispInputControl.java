/*
 * A read-only input control that writes its value into the shared values map under its own
 * identificator or, when that is null, under an associative identificator taken from its
 * description. Receipt-type fields also add the raw value under a "RECEIPT_" key. The view is
 * hidden at the start of every refresh and shown again only through onValueSet, which the parent's
 * refreshView calls for a non-empty value, so the field appears only once it holds text.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.view.View;

import com.valrilix.cashier.android.payment.model.controls.DispInputControlDescription;
import com.valrilix.cashier.android.payment.views.InputControlView;

import java.util.HashMap;

public class DispInputControl extends InputControl implements AssociativeControl {

    public DispInputControl(DispInputControlDescription controlDescription) {
        super(controlDescription);
    }


    @Override
    public DispInputControlDescription getControlDescription() {
        return (DispInputControlDescription) super.getControlDescription();
    }

    @Override
    public void serializeToValuesSet(HashMap<Object, Object> valuesSet) {
        Object serializedValue = getSerializedValue();

        // The own identificator wins, and the associative one is used only when the first is null;
        // a null serialized value writes nothing under either key.
        if (getControlDescription().getIdentificator() != null && serializedValue != null) {
            valuesSet.put(getControlDescription().getIdentificator(), serializedValue);
        } else if (getAssociativeControlIdentificator() != null && serializedValue != null) {
            valuesSet.put(getAssociativeControlIdentificator(), serializedValue);
        }

        if (getDispType() != null && getDispType().isReceipt()) {
            valuesSet.put("RECEIPT_" + getControlDescription().getReceiptPrefix(), getValue());
        }
    }

    @Override
    public Object getAssociativeControlIdentificator() {
        return getControlDescription().getAssociativeControlIdentificator();
    }

    @Override
    public void setControlValueFromParameters(Object value) {
        // Parameters must supply a CharSequence, since any other type fails the cast.
        setValue((CharSequence) value);
    }

    @Override
    public void initializeView(View view) {
        // The parent wires up the header, footer, text watcher and input type first; the edit
        // field is then made read-only, so the value only changes through setValue.
        super.initializeView(view);
        ((InputControlView) view).setReadOnly(true);
    }

    @Override
    protected void onValueSet(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshView(View view) {
        // Hide first, then let the parent refresh: its onValueSet call turns the view visible
        // again only when the value is non-empty.
        view.setVisibility(View.GONE);
        super.refreshView(view);
    }
}
