/*
 * Binds a text-entry view to a CharSequence value in both directions. Typed text is reformatted by
 * a FieldFormatter chosen from the description's formatting mask and then stored as the value,
 * while each value change is written back to the view through refreshView. A shared InputLock
 * keeps the two directions from feeding each other, because a stored value triggers a refresh and
 * a refresh writes the view's text, which fires the watcher. The value is serialized, optionally
 * passed through the formatter's strip, and validate checks it against an optional regular
 * expression, showing an error on the edit text when it fails.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.payment.model.controls.InputControlDescription;
import com.valrilix.cashier.android.payment.model.pages.NextControlHandler;
import com.valrilix.cashier.android.payment.views.InputControlView;
import com.valrilix.cashier.android.widget.FieldFormatter;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputControl extends ValuedControl<CharSequence> {

    /**
     * Set while either direction is applying a change, so the other direction's re-entrant
     * callback sees it and returns instead of looping.
     */
    private final InputLock mInputLock = new InputLock();

    private final InputControlTextWatcher mInputControlTextWatcher = new InputControlTextWatcher();

    private NextControlHandler mNextControlHandler;

    private final FieldFormatter mFieldFormatter;

    public InputControl(InputControlDescription controlDescription) {
        super(controlDescription);
        // The formatter is picked once per control and then used for formatting typed text,
        // stripping serialized and validated values, and choosing the raw input type.
        mFieldFormatter = FieldFormatter.getInstance(controlDescription.getFormattingMask());
    }

    @Override
    protected View getNewViewInstance(Context context) {
        return new InputControlView(context);
    }

    @Override
    public InputControlView getView() {
        return (InputControlView) super.getView();
    }

    @Override
    public void initializeView(View view) {
        InputControlView inputControlView = (InputControlView) view;
        inputControlView.setHeaderText(getControlDescription().getHeaderText());
        inputControlView.setFooterText(getControlDescription().getFooterText());
        inputControlView.addTextWatcher(mInputControlTextWatcher);
        inputControlView.setRawInputType(mFieldFormatter.getRawInputType());
    }

    @Override
    public void requestInput() {
        getView().requestInput();
    }

    @Override
    public void registerNextControlHandler(NextControlHandler nextControlHandler) {
        super.registerNextControlHandler(nextControlHandler);
        mNextControlHandler = nextControlHandler;
    }

    @Override
    public void serializeToValuesSet(HashMap<Object, Object> valuesSet) {
        Object serializedValue = getSerializedValue();
        // Nothing is written when the identificator is missing or the value is null.
        if (getControlDescription().getIdentificator() != null && serializedValue  != null) {
            valuesSet.put(getControlDescription().getIdentificator(), serializedValue);
        }
        // Receipt-type fields also store the value itself, not stripped and possibly null, under
        // "RECEIPT_" plus the receipt prefix.
        if (getDispType() != null && getDispType().isReceipt()) {
            valuesSet.put("RECEIPT_" + getControlDescription().getReceiptPrefix(), getValue());
        }
    }

    public Object getSerializedValue() {
        // Returns null for no value; otherwise returns the string form, passed through the
        // formatter's strip only when the description asks for stripping.
        if (getValue() == null)
            return null;
        else
            return getControlDescription().isStrip() ? mFieldFormatter.strip(getValue().toString()) : getValue().toString();
    }

    @Override
    public void refreshView(View view) {
        // The lock keeps the text watcher from writing the value back while the view is being updated
        if (!mInputLock.isLocked()) {
            synchronized (mInputLock) {
                mInputLock.lock();
                getView().setControlValue(getValue());
                // The onValueSet hook runs only for non-empty values, so clearing the field never
                // triggers it.
                if (!TextUtils.isEmpty(getValue()))
                    onValueSet(getView());
                mInputLock.release();
            }
        }
    }

    protected void onValueSet(View view) {

    }

    /**
     * The watcher is registered on the view in initializeView and feeds the user's typing into the
     * value.
     */
    private class InputControlTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while refreshView holds the lock, so text written by the program is not
            // stored again as a new value.
            if (!mInputLock.isLocked()) {
                synchronized (mInputLock) {
                    mInputLock.lock();
                    // Formatting edits the Editable in place before it is stored; setValue then
                    // triggers refreshView, which does nothing while the lock is still held.
                    format(s);
                    setValue(s);
                    mInputLock.release();
                }
            }
        }

        private void format(Editable s) {
            mFieldFormatter.format(s);
        }
    }

    @Override
    public boolean validate() {
        // With no regular expression, the superclass decides.
        if (TextUtils.isEmpty(getControlDescription().getRegularExpression())) {
            return super.validate();
        } else {
            CharSequence valueBF = getValue();
            // A null or empty value is matched as the empty string, so a pattern that accepts ""
            // lets an empty field pass.
            if (TextUtils.isEmpty(valueBF)) {
                valueBF = "";
            }
            String value = valueBF.toString();

            if (getControlDescription().isStrip()) {
                value = mFieldFormatter.strip(value);
            }

            // The pattern is compiled on each call, and matches() needs the whole value to match:
            // for example "\\d{4}" accepts "1234" but rejects "12345".
            Pattern pattern = Pattern.compile(getControlDescription().getRegularExpression());
            Matcher matcher = pattern.matcher(value);
            if (matcher.matches()) {
                // The error text is updated only when a view exists; the returned result is the
                // same either way.
                if (getView() != null) {
                    getView().getControlEditTextView().setError(null);
                }
                return true;
            } else {
                if (getView() != null) {
                    // Falls back to the generic invalid-value string when the description gives no
                    // failure text.
                    getView().getControlEditTextView().setError(TextUtils.isEmpty(getControlDescription().getRegularExpressionValidationFailureText()) ? getView().getContext().getString(R.string.paymentPageInvalidValue) : getControlDescription().getRegularExpressionValidationFailureText());
                }
                return false;
            }
        }
    }

    @Override
    public InputControlDescription getControlDescription() {
        return (InputControlDescription) super.getControlDescription();
    }

    /**
     * A plain boolean flag, not a reentrant lock: it only marks that a change is in progress, so
     * that the callback it causes can see it and return.
     */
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
}
