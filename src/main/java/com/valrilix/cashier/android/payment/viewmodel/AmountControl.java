/*
 * Edits a money amount in a text field. A TextWatcher reformats the typed text with
 * AmountFormatter and parses it into a Money value; refreshView writes the value back into the
 * field. A shared InputLock stops each of these two paths from reacting to the other's change. The
 * value goes into the values map under the description's identificator. It is valid only if it is
 * positive and does not exceed the per-currency maximum in BuildConfig.MAX_SUMS. As an
 * AssociativeControl, it can also be preset from a Money parameter.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.valrilix.cashier.BuildConfig;
import com.valrilix.cashier.R;
import com.valrilix.cashier.android.payment.model.controls.AmountInputControlDescription;
import com.valrilix.cashier.android.payment.model.controls.InputControlDescription;
import com.valrilix.cashier.android.payment.model.pages.NextControlHandler;
import com.valrilix.cashier.android.payment.views.InputControlView;
import com.valrilix.cashier.android.uservariables.Configuration;
import com.valrilix.cashier.android.widget.AmountFormatter;

import java.math.BigDecimal;
import java.util.HashMap;

import ru.mw.moneyutils.CurrencyUtils;
import ru.mw.moneyutils.Money;

public class AmountControl extends ValuedControl<Money> implements AssociativeControl {
    private NextControlHandler mNextControlHandler;
    /**
     * Set while either refreshView or the watcher is changing the text or value. The other path
     * then returns early instead of writing back and looping.
     */
    private final InputLock mInputLock = new InputLock();
    private final InputControlTextWatcher mInputControlTextWatcher = new InputControlTextWatcher();
    private final AmountFormatter mAmountFormatter = new AmountFormatter();

    /**
     * A plain flag, checked before the synchronized block is entered. Both users run on the view's
     * thread.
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

    public AmountControl(InputControlDescription controlDescription) {
        super(controlDescription);
        // The formatter's currency is fixed when the control is constructed. A later change in
        // Configuration does not reach it.
        mAmountFormatter.setCurrency(CurrencyUtils.getCurrencyForAlphaCode(Configuration.getCurrency()));
    }

    @Override
    protected View getNewViewInstance(Context context) {
        return new InputControlView(context);
    }

    @Override
    public void requestInput() {
        getView().requestInput();
    }

    @Override
    public void registerNextControlHandler(NextControlHandler handler) {
        super.registerNextControlHandler(handler);
        mNextControlHandler = handler;
    }

    @Override
    public InputControlView getView() {
        return (InputControlView)super.getView();
    }

    @Override
    public void initializeView(View view) {
        getView().setHeaderText(getControlDescription().getHeaderText());
        // Attached after createView's first refreshView, so the initial value written into the
        // field is not parsed back.
        getView().addTextWatcher(mInputControlTextWatcher);
        // The phone input class brings up a numeric keypad for typing the amount.
        getView().setRawInputType(InputType.TYPE_CLASS_PHONE);
        getView().setInputGravity(Gravity.RIGHT);
        // An amount that already exists when the view is built, for example one set through
        // setControlValueFromParameters, locks the field against editing.
        getView().setReadOnly(getValue() != null);
    }

    @Override
    public void refreshView(View view) {
        if (!mInputLock.isLocked()) {
            synchronized (mInputLock) {
                mInputLock.lock();
                // A null value is passed as null text. The error cleared below hides any message
                // left by a failed validate.
                getView().setControlValue(getValue() == null ? null : getValue().toString());
                getView().getControlEditTextView().setError(null);
                mInputLock.release();
            }
        }
    }

    @Override
    public void serializeToValuesSet(HashMap<Object, Object> values) {
        if (getControlDescription().getIdentificator() != null) {
            // A null amount is still written, so clearing the field replaces an earlier amount
            // with null. Nothing is written when the description has no identificator.
            values.put(
                    getControlDescription().getIdentificator(),
                    getValue() == null ? null : getValue());
        }
    }

    @Override
    public boolean validate() {
        Money val = getValue();
        // Null, zero and negative amounts all fail. For example, 0.00 sets the empty-amount error
        // and returns false.
        if (val == null || val.getSum().compareTo(BigDecimal.ZERO) <= 0) {
            if (getView() != null) {
                getView().getControlEditTextView().setError(
                        getView().getContext().getString(R.string.paymentPageEmptyAmount));
            }
            return false;
        }

        final Integer currencycode = Configuration.getCurrencycode();
        final BigDecimal valBigDecimal = val.getSum();
        // The limit is looked up by numeric currency code, and a missing entry means no upper
        // limit. With a maximum of 15000, the value 15000 passes and 15000.01 fails, because only
        // a strictly greater value is rejected.
        final BigDecimal maxVal = BuildConfig.MAX_SUMS.get(currencycode);
        if (maxVal != null && valBigDecimal.compareTo(maxVal) > 0) {
            if (getView() != null) {
                getView().getControlEditTextView().setError(
                    getView().getContext().getString(R.string.paymentPageTooBigAmount, maxVal));
            }
            return false;
        }

        return true;
    }

    @Override
    public AmountInputControlDescription getControlDescription() {
        return (AmountInputControlDescription)super.getControlDescription();
    }

    @Override
    public Object getAssociativeControlIdentificator() {
        return getControlDescription().getIdentificator();
    }

    @Override
    public void setControlValueFromParameters(Object parameters) {
        // Parameters of any other type, and null, are ignored and leave the current value alone.
        if (parameters != null && parameters instanceof Money) {
            setValue((Money) parameters);
        }
    }
    private class InputControlTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mInputLock.isLocked()) {
                synchronized (mInputLock) {
                    mInputLock.lock();
                    // Formatting edits the Editable in place, and Android calls afterTextChanged
                    // again for that change. The lock makes the nested call return at once.
                    mAmountFormatter.format(s);
                    // The value is parsed from the text after formatting, not from the raw
                    // keystrokes.
                    setValue(mAmountFormatter.getMoney(s.toString()));
                    mInputLock.release();
                }
            }
        }
    }
}
