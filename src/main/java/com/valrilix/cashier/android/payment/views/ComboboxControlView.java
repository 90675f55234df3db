/*
 * A FrameLayout that wraps a spinner with optional header and footer labels, all inflated from one
 * layout. The getters look up the child views by id on every call. The two nested interfaces
 * describe keyed, two-line entries and a source that supplies a list of them.
 */
package com.valrilix.cashier.android.payment.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valrilix.cashier.R;

import java.util.ArrayList;

public class ComboboxControlView extends FrameLayout {

    public ComboboxControlView(Context context) {
        super(context);
        initializeView();
    }

    public ComboboxControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public ComboboxControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        // With a non-null root and no attach flag, inflate attaches the layout to this frame, so
        // findViewById on the frame finds the child ids.
        LayoutInflater.from(getContext()).inflate(R.layout.control_combobox, this);
    }

    public TextView getHeaderTextView() {
        return (TextView) findViewById(R.id.inputControlHeaderText);
    }

    public TextView getFooterTextView() {
        return (TextView) findViewById(R.id.inputControlFooterText);
    }

    public Spinner getSpinner() {
        return (Spinner) findViewById(R.id.inputControlCombobox);
    }

    /**
     * When the text is null or empty, the header is hidden with GONE so it takes no space;
     * otherwise it is shown. For example, "" collapses it and "Card" shows it. The footer setter
     * follows the same rule.
     */
    public void setHeaderText(CharSequence value) {
        getHeaderTextView().setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        getHeaderTextView().setText(value);
    }

    public void setFooterText(CharSequence value) {
        getFooterTextView().setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        getFooterTextView().setText(value);
    }

    /**
     * The spinner reads all of its items and item views from this adapter.
     */
    public void setSpinnerAdapter(SpinnerAdapter adapter) {
        getSpinner().setAdapter(adapter);
    }

    public interface ComboboxValuesProvider {
        /**
         * Returns the whole entry list at once.
         */
        ArrayList<ComboboxControlView.ComboboxValue> getValues();
    }

    /**
     * One entry: a string key plus a first and second display line.
     */
    public interface ComboboxValue {
        String getKey();

        CharSequence getFirstLine();

        CharSequence getSecondLine();
    }
}
