/*
 * A FrameLayout that inflates a single button layout into itself and passes click listeners and
 * caption text on to that inner button, so callers can use the wrapper as if it were the button.
 */
package com.valrilix.cashier.android.payment.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.valrilix.cashier.R;

public class ButtonControlView extends FrameLayout {

    public ButtonControlView(Context context) {
        super(context);
        initializeView();
    }

    public ButtonControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public ButtonControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_button, this, true);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the inner button, not on this frame, because taps land on the
        // button. Super is not called, so the frame itself gets no listener.
        findViewById(R.id.inputControlButton).setOnClickListener(l);
    }

    public void setButtonText(CharSequence text) {
        Button buttonTextView = (Button) findViewById(R.id.inputControlButton);

        // The caption is set only once. Null or empty text is ignored, and a button that already
        // shows text keeps it, so text from the layout or from an earlier call wins.
        if (TextUtils.isEmpty(text)) return;

        if (TextUtils.isEmpty(buttonTextView.getText())) {
            buttonTextView.setText(text);
        }
    }
}
