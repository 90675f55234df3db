/*
 * A combobox whose item list arrives at run time as a String parameter. That String is parsed with
 * ControlDescriptionFactory.parseComboboxValues, replaces the description's values, and the
 * adapter is notified to redraw. Serialization works as in ComboboxControl, but falls back to the
 * associative identifier when the description has no identificator.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import com.valrilix.cashier.android.payment.ControlDescriptionFactory;
import com.valrilix.cashier.android.payment.model.controls.ComboboxControlDescription;
import com.valrilix.cashier.android.payment.model.controls.DispComboboxControlDescription;

import java.util.HashMap;

public class DispComboboxControl extends ComboboxControl implements AssociativeControl {
    @Override
    public DispComboboxControlDescription getControlDescription() {
        return (DispComboboxControlDescription) super.getControlDescription();
    }

    @Override
    public Object getAssociativeControlIdentificator() {
        return getControlDescription().getAssociativeControlIdentificator();
    }

    @Override
    public void setControlValueFromParameters(Object parameters) {
        if (parameters != null && parameters instanceof String) {
            // Replaces the list on the description object itself and leaves the selected key as it
            // is. If the old key is not among the new items, serializeToValuesSet writes nothing
            // until another item is picked.
            getControlDescription().setValues(ControlDescriptionFactory.parseComboboxValues((String)parameters));
            notifyDataSetChanged();
        }
    }


    public DispComboboxControl(DispComboboxControlDescription description) {
        super(description);
    }

    @Override
    public void serializeToValuesSet(HashMap<Object, Object> values) {
        // переопределяем только из-за идентификатора
        if (getValue() != null) {
            Object identificator = getControlDescription().getIdentificator();

            // Falls back to the associative identifier, so a combobox defined without an
            // identificator still serializes its selection.
            if (identificator == null) {
                identificator = getAssociativeControlIdentificator();
            }

            final String key = getValue();
            final ComboboxControlDescription.ComboboxItem item =
                    getControlDescription().getValues().findWithKey(key);
            // Writes only when the key matches a current item and some identifier is available.
            if (item != null && identificator != null) {
                item.serializeToValuesSet(identificator, values);
            }
        }
    }
}
