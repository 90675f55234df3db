/*
 * A FrameLayout that inflates a labelled text field made of a header, an EditText and a footer.
 * Its setters pass input type, IME options, gravity, key listeners, text watchers, value and
 * enabled state on to the inner EditText. Each call looks up the child views by id, so any method
 * works once the constructor has run.
 */
package com.valrilix.cashier.android.payment.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrilix.cashier.R;

public class InputControlView extends FrameLayout {

    public InputControlView(Context context) {
        super(context);
        initializeView();
    }

    public InputControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public InputControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_input, this);
    }

    public void requestInput() {
        // Focus goes to the inner edit text rather than to this wrapping frame.
        getControlEditTextView().requestFocus();
    }

    public TextView getHeaderTextView() {
        return (TextView) findViewById(R.id.inputControlHeaderText);
    }

    public TextView getFooterTextView() {
        return (TextView) findViewById(R.id.inputControlFooterText);
    }

    public EditText getControlEditTextView() {
        return (EditText) findViewById(R.id.inputControlInputText);
    }

    public void setRawInputType(int inputType) {
        // Sets the field's content type directly, without the other state changes that
        // setInputType would also make.
        getControlEditTextView().setRawInputType(inputType);
    }

    public void setImeOptions(int imeOptions) {
        getControlEditTextView().setImeOptions(imeOptions);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        getControlEditTextView().setOnKeyListener(onKeyListener);
    }

    public void setInputGravity(int gravity) {
        getControlEditTextView().setGravity(gravity);
    }

    public void setHeaderText(CharSequence value) {
        // Null or empty text hides the header with GONE so it takes no space; any other text shows
        // it. The footer setter uses the same rule.
        getHeaderTextView().setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        getHeaderTextView().setText(value);
    }

    public void setFooterText(CharSequence value) {
        getFooterTextView().setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        getFooterTextView().setText(value);
    }

    /**
     * Watchers accumulate: each call adds one more to the field, and nothing here removes them.
     */
    public void addTextWatcher(TextWatcher provider) {
        getControlEditTextView().addTextChangedListener(provider);
    }

    public void setControlValue(CharSequence value) {
        getControlEditTextView().setText(value);
    }

    /**
     * Read-only is done by disabling the field, so true blocks user edits and false allows them
     * again.
     */
    public void setReadOnly(boolean value) {
        getControlEditTextView().setEnabled(!value);
    }
}
