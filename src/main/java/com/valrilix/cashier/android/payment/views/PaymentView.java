/*
 * A FrameLayout that holds the payment form layout and wires the form's next button to itself. A
 * click asks the page set's navigation controller to move to the next page and then refreshes the
 * control state. When the view is used as a ViewPager page listener, a page selection runs the
 * same refresh. setPagesAdapter must run before the first click, because the click handler
 * dereferences the stored page set.
 */
package com.valrilix.cashier.android.payment.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.payment.viewmodel.PagesSet;

public class PaymentView extends FrameLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Assigned only by setPagesAdapter, and null until then.
     */
    private PagesSet mPagesSet;
    private PaymentViewButtonsController mPaymentViewButtonsController;

    public PaymentView(Context context) {
        super(context);
        initializeViews();
    }

    public PaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews();
    }

    public PaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews();
    }

    private void initializeViews() {
        // With attachToRoot true, inflate returns this frame, so the next button is looked up
        // among the children just attached.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.include_payment_form, this, true);

        View paymentPageBtNext = root.findViewById(R.id.paymentPageBtNext);
        paymentPageBtNext.setOnClickListener(this);
    }

    public void setPagesAdapter(PagesSet pagesSet) {
        mPagesSet = pagesSet;
        refreshPaymentControlsState();
    }

    @Override
    public void onClick(View v) {
        // Navigation happens first and the refresh second, so the refresh sees the page that was
        // just moved to.
        mPagesSet.getPageNavigationController().nextPage();
        refreshPaymentControlsState();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        refreshPaymentControlsState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void refreshPaymentControlsState() {

    }
}
