/*
 * Holds one observable value of type K and calls each registered listener, in registration order,
 * whenever set replaces it with a value that is not equal to the old one.
 */
package com.valrilix.cashier.android.payment.model;

import java.util.ArrayList;

public class ControlValue<K> {

    private K mValue;
    /**
     * Duplicates are allowed, so a listener registered twice is called twice per change, and
     * remove drops only one occurrence. Registering or unregistering from inside a callback
     * changes the list mid-iteration, and ArrayList's iterator then throws.
     */
    private final ArrayList<OnValueChangedListener<K>> mOnValueChangedListeners = new ArrayList<>();

    public interface OnValueChangedListener<K> {

        void onValueChanged(K value);
    }

    public void registerOnValueChangedListener(OnValueChangedListener<K> listener) {
        mOnValueChangedListeners.add(listener);
    }

    public void unregisterOnValueChangedListener(OnValueChangedListener<K> listener) {
        mOnValueChangedListeners.remove(listener);
    }

    public void set(K value) {
        // The change is judged before the assignment, using null-safe equality. Setting an equal
        // value still stores the new reference but notifies no one, and listeners read the new
        // value through get.
        boolean isValueChanged = !internalEquals(mValue, value);
        mValue = value;
        if (isValueChanged) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (OnValueChangedListener<K> listener : mOnValueChangedListeners) {
            listener.onValueChanged(get());
        }
    }

    public K get() {
        return mValue;
    }

    private boolean internalEquals(K obj1, K obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        } else if (obj1 != null && obj2 != null) {
            return obj1 == obj2 || obj1.equals(obj2);
        } else {
            return false;
        }
    }
}
