/*
 * Shows the description's items in a spinner and holds the chosen item's key as its value. The
 * adapter reads the items from the description on every call, so after they are replaced,
 * notifyDataSetChanged is enough to redraw. Picking an item stores its key, and refreshView moves
 * the spinner to the item whose key equals the value. An InputLock keeps these two directions from
 * triggering each other. Serialization is delegated to the chosen item, which writes its own
 * entries under the description's identificator.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrilix.cashier.android.payment.model.controls.ComboboxControlDescription;
import com.valrilix.cashier.android.payment.views.ComboboxControlView;

import java.util.HashMap;

public class ComboboxControl extends ValuedControl<String> {
    /**
     * Held while refreshView sets the selection. A selection callback that arrives during that
     * time does not overwrite the value.
     */
    private final InputLock mInputLock = new InputLock();
    @Override
    public ComboboxControlDescription getControlDescription() {
        return (ComboboxControlDescription) super.getControlDescription();
    }

    /**
     * Safe before the view exists, because the adapter is created with the control.
     */
    public void notifyDataSetChanged() {
        if (mComboboxAdapter != null) {
            mComboboxAdapter.notifyDataSetChanged();
        }
    }
    private static class InputLock {
        private boolean mLocked = false;

        public boolean isLocked() {
            return mLocked;
        }

        public void lock() {
            mLocked = true;
        }

        public void release() {
            mLocked = false;
        }
    }
    /**
     * Keeps no copy of the items. Count, items and titles all come from the description's current
     * values list.
     */
    private class ComboboxAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getControlDescription().getValues().size();
        }

        @Override
        public ComboboxControlDescription.ComboboxItem getItem(int i) {
            return getControlDescription().getValues().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item's position doubles as its id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                                .inflate(android.R.layout.simple_spinner_item,
                                         parent,
                                         false);
            }

            ((TextView)convertView).setText(getItem(position).getTitle());

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                                .inflate(android.R.layout.simple_spinner_dropdown_item,
                                         parent,
                                         false);
            }
            ((TextView)convertView).setText(getItem(position).getTitle());

            return super.getDropDownView(position, convertView, parent);
        }
    }

    /**
     * Always valid, even when nothing is selected.
     */
    @Override
    public boolean validate() {
        return true;
    }

    @Override
    protected View getNewViewInstance(Context context) {
        return new ComboboxControlView(context);
    }

    @Override
    public ComboboxControlView getView() {
        return (ComboboxControlView) super.getView();
    }

    @Override
    public void initializeView(View view) {
        final ComboboxControlView comboboxView = (ComboboxControlView) view;
        comboboxView.setHeaderText(getControlDescription().getHeaderText());
        comboboxView.setFooterText(getControlDescription().getFooterText());
        comboboxView.getSpinner().setOnItemSelectedListener(mOnItemSelectedListener);
        comboboxView.setSpinnerAdapter(mComboboxAdapter);
        // Setting the adapter selects the first item, so the current value is selected again.
        refreshView(comboboxView);
    }

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The callback is ignored while the lock is held, so only user picks, and other
            // selections made outside refreshView, reach setValue.
            if (!mInputLock.isLocked()) {
                synchronized (mInputLock) {
                    mInputLock.lock();
                    final ComboboxControlDescription.ComboboxItem selectedItem =
                            mComboboxAdapter.getItem(i);
                    // The value is the item's key, not its displayed title.
                    setValue(selectedItem.getKey());
                    mInputLock.release();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public void refreshView(View view) {

        if (!mInputLock.isLocked()) {
            synchronized (mInputLock) {
                mInputLock.lock();

                // Finds the position of the item whose key equals the current value.
                final int indexOfValue = getControlDescription().getValues().indexOf(
                        getControlDescription().getValues().findWithKey(getValue()));
                getView().getSpinner().setSelection(indexOfValue);

                mInputLock.release();
            }
        }
    }

    /**
     * Created together with the control, so notifyDataSetChanged and initializeView can use it
     * before any view exists.
     */
    private final ComboboxAdapter mComboboxAdapter = new ComboboxAdapter();

    @Override
    public void serializeToValuesSet(HashMap<Object, Object> values) {
        // Writes nothing when there is no identificator or no selection, unlike AmountControl,
        // which writes null.
        if (getControlDescription().getIdentificator() != null &&
                getValue() != null) {
            final String key = getValue();
            final ComboboxControlDescription.ComboboxItem item =
                    getControlDescription().getValues().findWithKey(key);
            // A key that matches no current item, for example after the list was replaced, writes
            // nothing.
            if (item != null) {
                item.serializeToValuesSet(getControlDescription().getIdentificator(), values);
            }
        }
    }

    public ComboboxControl(ComboboxControlDescription description) {
        super(description);
    }
}
