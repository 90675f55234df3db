/*
 * Shows a title and a value as a label; every value change is copied into the view, and validation
 * always passes. The value is serialized as a string, or as null, under the description's
 * identificator when there is one.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.content.Context;
import android.view.View;

import com.valrilix.cashier.android.payment.model.controls.LabelControlDescription;
import com.valrilix.cashier.android.payment.views.LabelControlView;

import java.util.HashMap;

public class LabelControl extends ValuedControl<CharSequence> {


    public LabelControl(LabelControlDescription controlDescription) {
        super(controlDescription);
    }

    @Override
    protected View getNewViewInstance(Context context) {
        return new LabelControlView(context);
    }

    @Override
    public LabelControlView getView() {
        return (LabelControlView) super.getView();
    }

    @Override
    public void initializeView(View view) {
        // Only the title is set here; the value reaches the view through refreshView.
        getView().setControlTitle(getControlDescription().getControlTitle());
    }

    @Override
    public void serializeToValuesSet(HashMap<Object, Object> valuesSet) {
        if (getControlDescription().getIdentificator() != null) {
            // Unlike InputControl, a null value is still written as a null entry, so the key is
            // present even when the label is empty.
            valuesSet.put(getControlDescription().getIdentificator(), getValue() == null ? null : getValue().toString());
        }
    }

    @Override
    public void refreshView(View view) {
        getView().setControlValue(getValue());
    }

    @Override
    public LabelControlDescription getControlDescription() {
        return (LabelControlDescription) super.getControlDescription();
    }

    @Override
    public boolean validate() {
        // Always passes, so a label never stops a page's validation.
        return true;
    }
}
