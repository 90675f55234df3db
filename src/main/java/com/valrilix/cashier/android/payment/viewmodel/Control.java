/*
 * Base class for the controls on a payment page. Each control holds its description and the view
 * it builds. createView asks the subclass for a new view, turns off state saving on the whole view
 * tree, then calls refreshView before initializeView. Subclasses rely on this order: AmountControl
 * adds its text watcher only after the first refresh. The hooks for input focus, next-control
 * handling and serialization do nothing by default, and validate accepts by default.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.model.pages.NextControlHandler;

import java.util.HashMap;

/**
 * Элемент управления на экране редактирования полей платежа
 */
public abstract class Control {
    private final ControlDescription mControlDescription;
    /**
     * Null until createView runs, so getView can return null. AmountControl.validate checks for
     * that.
     */
    private View mControlView;

    public Control(ControlDescription controlDescription) {
        mControlDescription = controlDescription;
    }

    public View createView(Context context) {
        mControlView = getNewViewInstance(context);

        // With saving off, Android does not restore old view state over the control. What is
        // displayed then comes only from refreshView.
        disableSaveState(mControlView);

        refreshView(mControlView);
        initializeView(mControlView);

        return mControlView;
    }

    /**
     * Walks the tree depth first, turning off saving on every nested child view too.
     */
    private void disableSaveState(View view) {
        view.setSaveEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                disableSaveState(viewGroup.getChildAt(i));
        }
    }

    protected abstract View getNewViewInstance(Context context);
    public abstract void initializeView(View view);
    public abstract void refreshView(View view);

    public void registerNextControlHandler(NextControlHandler handler) {

    }

    public void requestInput() {

    }

    public ControlDescription getControlDescription() {
        return mControlDescription;
    }
    public void serializeToValuesSet(HashMap<Object, Object> values) {

    }

    public View getView() {
        return mControlView;
    }

    /**
     * Default for controls that have nothing to check.
     */
    public boolean validate() {
        return true;
    }
}
