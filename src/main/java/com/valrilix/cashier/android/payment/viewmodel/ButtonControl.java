/*
 * A button whose click navigates to another page. On click, it takes the description's additional
 * parameters, lets subclasses add entries through onFillMap, and then calls gotoPage on the
 * navigation controller with the description's target page id. It holds no visible state to
 * refresh, so refreshView does nothing.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.content.Context;
import android.view.View;

import com.valrilix.cashier.android.payment.model.controls.ButtonControlDescription;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.views.ButtonControlView;

import java.util.HashMap;

public class ButtonControl extends ValuedControl<CharSequence> {
    public ButtonControl(ControlDescription controlDescription) {
        super(controlDescription);
    }

    public PagesSet.PageNavigationController getPageNavigationController() {
        return mPageNavigationController;
    }

    public void setPageNavigationController(PagesSet.PageNavigationController pageNavigationController) {
        mPageNavigationController = pageNavigationController;
    }

    /**
     * Null until setPageNavigationController is called. A click before that does nothing.
     */
    private PagesSet.PageNavigationController mPageNavigationController;

    @Override
    protected View getNewViewInstance(Context context) {
        return new ButtonControlView(context);
    }

    @Override
    public ButtonControlView getView() {
        return (ButtonControlView)super.getView();
    }

    @Override
    public ButtonControlDescription getControlDescription() {
        return (ButtonControlDescription)super.getControlDescription();
    }

    @Override
    public void refreshView(View view) {
    }

    /**
     * Hook for subclasses to add navigation parameters. It receives the map returned by the
     * description's getAdditionalParameters, and the base class adds nothing.
     */
    protected void onFillMap(HashMap<Object, Object> map) {

    }

    @Override
    public void initializeView(View view) {
        getView().setButtonText(getControlDescription().getButtonText());
        getView().setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the controller and a target page id are required. If either is missing, the
            // click is silently ignored.
            if (getPageNavigationController() != null &&
                getControlDescription().getOnClickTargetPageID() != null) {
                HashMap<Object, Object> params = getControlDescription().getAdditionalParameters();
                onFillMap(params);
                getPageNavigationController().gotoPage(
                        getControlDescription().getOnClickTargetPageID(),
                        params);
            }
        }
    };
}
