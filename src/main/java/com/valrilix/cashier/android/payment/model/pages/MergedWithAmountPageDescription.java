/*
 * Joins an existing ID page with an amount page into one page, whose descriptions are the first
 * page's followed by the amount page's. It registers a holder on each inner page, starts both
 * inner loads when it is loaded itself, and publishes the joined list only once both holders hold
 * a list. Setup of the resulting controls is forwarded to both inner pages, so each can bind its
 * own listeners, such as the amount linking.
 */
package com.valrilix.cashier.android.payment.model.pages;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.viewmodel.Control;

import java.util.ArrayList;

/**
 * Страница на основе существующей страницы, в которую в конец добавлены поля для
 * ввода суммы и комментария.
 */
public class MergedWithAmountPageDescription extends PageDescriptionWithID {
    /**
     * The page id and provider id of this page are taken from this inner payment page.
     */
    private final PageDescriptionWithID mPaymentPageDescription;
    private final AmountPageDescription mAmountPageDescription;
    /**
     * Each holder keeps the latest list from its page; null means nothing has been delivered yet.
     */
    private final OnControlsLoadedListenerWithHolder mAmountControlsLoadedListener = new OnControlsLoadedListenerWithHolder();
    private final OnControlsLoadedListenerWithHolder mPaymentControlsLoadedListener = new OnControlsLoadedListenerWithHolder();

    public MergedWithAmountPageDescription(PageDescriptionWithID paymentPageDescription,
                                           AmountPageDescription amountPageDescription) {
        super(paymentPageDescription.getPageID(), paymentPageDescription.getProviderID());
        mPaymentPageDescription = paymentPageDescription;
        mAmountPageDescription = amountPageDescription;
        mPaymentPageDescription.registerOnControlsLoadedListener(mPaymentControlsLoadedListener);
        mAmountPageDescription.registerOnControlsLoadedListener(mAmountControlsLoadedListener);
    }

    @Override
    public void loadControls(Context basePageContext, LoaderManager loaderManager) {
        // The base call sets this page's context provider and starts its own description loader
        // before the inner pages start theirs.
        super.loadControls(basePageContext, loaderManager);
        //При загрузке контролов для этой страницы мы загружаем контролы для своих страниц
        mPaymentPageDescription.loadControls(basePageContext, loaderManager);
        mAmountPageDescription.loadControls(basePageContext, loaderManager);
    }

    @Override
    public void setupControls(ArrayList<Control> controls) {
        super.setupControls(controls);
        // Both inner pages receive the full joined control list, and each picks out the controls
        // it needs.
        mPaymentPageDescription.setupControls(controls);
        mAmountPageDescription.setupControls(controls);
    }

    /**
     * Runs after every inner delivery. The first delivery finds the other holder empty and does
     * nothing. Because holders keep their lists, any later re-delivery from either page publishes
     * a fresh joined list.
     */
    private void checkIfDescriptionsAreLoaded() {
        if (mAmountControlsLoadedListener.getControlDescriptions() != null
                && mPaymentControlsLoadedListener.getControlDescriptions() != null) {
            //Если контролы для обоих страниц загружены, то можно создавать свой.
            ArrayList<ControlDescription> controlDescriptions = new ArrayList<>();
            // Payment fields come first and the amount and comment fields last.
            controlDescriptions.addAll(mPaymentControlsLoadedListener.getControlDescriptions());
            controlDescriptions.addAll(mAmountControlsLoadedListener.getControlDescriptions());
            onControlsLoaded(controlDescriptions);
        }
    }

    private class OnControlsLoadedListenerWithHolder implements OnControlsLoadedListener {
        private ArrayList<ControlDescription> mControlDescriptions;

        @Override
        public void onControlsLoaded(ArrayList<ControlDescription> controlDescriptions) {
            // The list is stored before checking, so this delivery counts in the completeness
            // test.
            mControlDescriptions = controlDescriptions;
            checkIfDescriptionsAreLoaded();
        }

        public ArrayList<ControlDescription> getControlDescriptions() {
            return mControlDescriptions;
        }
    }
}
