/*
 * A button that can take its label from a String parameter and adds extra entries to the
 * navigation parameters when clicked. Depending on the dispatch type, it adds the button's value
 * as a fixed sum, or the receipt prefix and identifier. It deliberately writes nothing to the
 * values set.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.text.TextUtils;
import android.view.View;

import com.valrilix.cashier.android.payment.model.controls.DispButtonControlDescription;

import java.util.HashMap;

public class DispButtonControl extends ButtonControl implements AssociativeControl {
    public DispButtonControl(DispButtonControlDescription controlDescription) {
        super(controlDescription);
    }

    @Override
    public DispButtonControlDescription getControlDescription() {
        return (DispButtonControlDescription) super.getControlDescription();
    }

    @Override
    public Object getAssociativeControlIdentificator() {
        // Matched by the description's associative identifier rather than by its identificator.
        return getControlDescription().getAssociativeControlIdentificator();
    }

    @Override
    public void initializeView(View view) {
        super.initializeView(view);
        // Only a non-empty value replaces the description's button text. A null or empty value
        // keeps the description's text.
        if (!TextUtils.isEmpty(getValue())) {
            getView().setButtonText(getValue());
        }
    }

    @Override
    public void setControlValueFromParameters(Object parameters) {
        // Non-String parameters, and null, are ignored.
        if (parameters instanceof String) {
            setValue((String)parameters);
        }
    }

    @Override
    public void serializeToValuesSet(HashMap<Object, Object> values) {
        // ничего не делаем, чтоб при оставлении страницы с кнопкой значение в ней не сохранялось
    }

    @Override
    protected void onFillMap(HashMap<Object, Object> map) {
        super.onFillMap(map);

        // For a fixed-sum dispatch type, the button's current value, which may be null, is passed
        // under FIXEDSUM.
        if (getDispType().isFixedSum()) {
            map.put("FIXEDSUM", getValue());
        }

        if (getDispType().isReceipt()) {
            // For a receipt dispatch type, the receipt prefix and the associative identifier are
            // passed under the RECEIPT_ keys.
            map.put("RECEIPT_PREFIX", getControlDescription().getReceiptPrefix());
            map.put("RECEIPT_NAME", getControlDescription().getAssociativeControlIdentificator());
        }
    }
}
