/*
 * Describes a drop-down control: a list of items, each with a key, a title and an optional amount,
 * plus header and footer text. serializeToValuesSet writes a chosen item into a page's values map
 * and adds its amount under the to-amount identifier.
 */
package com.valrilix.cashier.android.payment.model.controls;

import com.valrilix.cashier.android.payment.model.pages.AmountPageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import ru.mw.moneyutils.Money;

public class ComboboxControlDescription extends ControlDescription {

    private final ComboboxItems mValues = new ComboboxItems();

    private CharSequence mHeaderText;
    private CharSequence mFooterText;

    public ComboboxControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    public void setValues(ArrayList<ComboboxItem> values) {
        // Clearing first makes this a full replacement, while addValue appends.
        mValues.clear();
        mValues.addAll(values);
    }

    public void addValue(ComboboxItem item) {
        mValues.add(item);
    }

    public ComboboxItems getValues() {
        return mValues;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.COMBOBOX;
    }

    public CharSequence getHeaderText() {
        return mHeaderText;
    }

    public void setHeaderText(CharSequence headerText) {
        this.mHeaderText = headerText;
    }

    public CharSequence getFooterText() {
        return mFooterText;
    }

    public void setFooterText(CharSequence footerText) {
        this.mFooterText = footerText;
    }

    public static class ComboboxItems extends ArrayList<ComboboxItem> {

        /**
         * Returns the first item whose key exactly equals the given key, or null when none
         * matches; later items with the same key are never returned.
         */
        public ComboboxItem findWithKey(String key) {
            for (ComboboxItem item : this) {
                if (item.equalsToString(key)) {
                    return item;
                }
            }
            return null;
        }
    }

    public static class ComboboxItem implements Serializable {

        private final String mKey;
        private final CharSequence mTitle;
        /**
         * Null unless set. When set, serializing this item also writes the TO_AMOUNT value.
         */
        private Money mMoney;

        public ComboboxItem(String key, CharSequence title) {
            mKey = key;
            mTitle = title;
        }

        public Money getMoney() {
            return mMoney;
        }

        public void setMoney(Money money) {
            this.mMoney = money;
        }

        public String getKey() {
            return mKey;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public boolean equalsToString(String input) {
            return mKey.equals(input);
        }

        public void serializeToValuesSet(Object controlIdentificator, HashMap<Object, Object> values) {
            // The item key goes under the given control identifier. An amount, when present,
            // overwrites any TO_AMOUNT already in the map; with no amount the existing TO_AMOUNT
            // is left alone.
            values.put(controlIdentificator, mKey);
            if (getMoney() != null) {
                values.put(AmountPageDescription.Identificator.TO_AMOUNT, mMoney);
            }
        }
    }
}
