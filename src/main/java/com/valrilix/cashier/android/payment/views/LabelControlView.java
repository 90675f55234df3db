/*
 * A FrameLayout that inflates a title and value pair of text views and sets their text through id
 * lookups. It holds no state of its own.
 */
package com.valrilix.cashier.android.payment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrilix.cashier.R;

public class LabelControlView extends FrameLayout {

    public LabelControlView(Context context) {
        super(context);
        initializeView();
    }

    public LabelControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public LabelControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_label, this);
    }

    public void setControlTitle(CharSequence title) {
        // Unlike the header setters in the sibling controls, this never changes visibility, so an
        // empty title leaves the title view shown.
        getTitleTextView().setText(title);
    }

    public TextView getTitleTextView() {
        return (TextView) findViewById(R.id.labelControlTitle);
    }

    public TextView getValueTextView() {
        return (TextView) findViewById(R.id.labelControlValue);
    }

    public void setControlValue(CharSequence value) {
        // Only the value view changes; the title stays as it is.
        getValueTextView().setText(value);
    }
}
