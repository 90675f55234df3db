/*
 * Builds the amount page: it loads the provider's commission through a loader, then publishes
 * three control descriptions to the page's listeners: the amount to receive, the amount to pay and
 * a comment. When the resulting controls are set up, it links the two amount controls, so that
 * editing either one recomputes the other from the loaded commission. The commission must arrive
 * through onLoadFinished before setupControls runs, because the linking listeners read it. The
 * page always sorts last and is never skipped.
 */
package com.valrilix.cashier.android.payment.model.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.loaders.CommissionsLoader;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.objects.Commission;
import com.valrilix.cashier.android.payment.model.ControlValue;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.model.controls.FromAmountInputControlDescription;
import com.valrilix.cashier.android.payment.model.controls.InputControlDescription;
import com.valrilix.cashier.android.payment.model.controls.ToAmountInputControlDescription;
import com.valrilix.cashier.android.payment.viewmodel.AmountControl;
import com.valrilix.cashier.android.payment.viewmodel.Control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ru.mw.moneyutils.Money;

public class AmountPageDescription extends PageDescription implements LoaderManager.LoaderCallbacks<Commission> {
    /**
     * Set in onLoadFinished and handed to the amount linker in setupControls. It is null until the
     * loader delivers.
     */
    private Commission mCommission;

    public AmountPageDescription(long providerID) {
        super(providerID);
    }

    @Override
    public void loadControls(LoaderManager loaderManager) {
        // Only starts the commission loader; the descriptions are published later from
        // onLoadFinished. The loader's context comes from the page context provider, so callers go
        // through loadControls(Context, LoaderManager), which sets that provider first.
        loaderManager.initLoader(R.id.loaderPageAmountsCommissions, null, this);
    }

    /**
     * Tags set on each built description so the three fields can be told apart.
     */
    public enum Identificator {
        TO_AMOUNT, FROM_AMOUNT, COMMENT;
    }

    /**
     * Each helper builds one field for this provider at the given position index, with a localized
     * header and its Identificator tag.
     */
    private ToAmountInputControlDescription getToAmountControlDescription(int index, Context context) {
        ToAmountInputControlDescription controlDescription = new ToAmountInputControlDescription(index, getProviderID());
        controlDescription.setHeaderText(context.getString(R.string.paymentControlAmountTo));
        controlDescription.setControlIdentificator(Identificator.TO_AMOUNT);
        return controlDescription;
    }

    private FromAmountInputControlDescription getFromAmountControlDescription(int index, Context context) {
        FromAmountInputControlDescription controlDescription =
                new FromAmountInputControlDescription(index, getProviderID());
        controlDescription.setHeaderText(
                context.getString(R.string.paymentControlAmountFrom)
        );
        controlDescription.setControlIdentificator(Identificator.FROM_AMOUNT);
        return controlDescription;
    }

    private InputControlDescription getCommentControlDescription(int index, Context context) {
        InputControlDescription controlDescription = new InputControlDescription(index, getProviderID());
        controlDescription.setHeaderText(
                context.getString(R.string.paymentControlComment)
        );
        controlDescription.setControlIdentificator(Identificator.COMMENT);
        return controlDescription;
    }

    @Override
    public Loader<Commission> onCreateLoader(int id, Bundle args) {
        // Returns null for any other id. The commission loader is created for the current date at
        // the moment of creation.
        if (id != R.id.loaderPageAmountsCommissions) return null;
        return new CommissionsLoader(getPageContextProvider().getContextForPage(),
                getProviderID(), new Date());
    }

    @Override
    public void onLoadFinished(Loader<Commission> loader, Commission commission) {
        // Results of other loaders are ignored. mCommission is stored before publishing, so it is
        // ready when setupControls later runs on the controls built from these descriptions.
        if (loader.getId() == R.id.loaderPageAmountsCommissions) {
            mCommission = commission;
            ArrayList<ControlDescription> controlDescriptions = new ArrayList<>();
            // The indices fix the order: receive amount is 0, pay amount is 1 and comment is 2.
            // Header strings come from the loader's context.
            controlDescriptions.add(getToAmountControlDescription(0, loader.getContext()));
            controlDescriptions.add(getFromAmountControlDescription(1, loader.getContext()));
            controlDescriptions.add(getCommentControlDescription(2, loader.getContext()));
            // Besides notifying listeners, onControlsLoaded also drops the page context provider.
            onControlsLoaded(controlDescriptions);
        }
    }

    @Override
    public int getPageOrder() {
        // Overrides the base getter, so any value passed to setPageOrder has no effect on this
        // page.
        return Integer.MAX_VALUE; //По-умолчанию сумма и комментарий всегда вставляются дальше всех
    }

    @Override
    public void onLoaderReset(Loader<Commission> loader) {

    }

    @Override
    public boolean pageIsPassedBy(Context context, LoaderManager loaderManager) {
        //страница отображается в любом случае
        return false;
    }

    @Override
    public void setupControls(ArrayList<Control> controls) {
        // Runs the base setup, then finds the amount controls by control type, not by
        // Identificator. If several controls share a type, the last one wins. If either control is
        // absent, the amounts are not linked.
        super.setupControls(controls);
        AmountControl from = null;
        AmountControl to = null;
        for (Control control : controls) {
            if (control.getControlDescription().getControlType() == ControlDescription.ControlType.FROM_AMOUNT) {
                from = (AmountControl) control;
            } else if (control.getControlDescription().getControlType() == ControlDescription.ControlType.TO_AMOUNT) {
                to = (AmountControl) control;
            }
        }
        if (from != null && to != null) {
            // The constructor registers its listeners on both controls; the instance itself is not
            // stored here.
            new AmountsChangeListener(from, to, mCommission);
        }
    }

    /**
     * Синхронизация по локу, чтобы не улететь в бесконечный цикл
     */
    private static class AmountsChangeListener {

        /**
         * Captured once when the controls are linked. Every commission lookup uses this instant,
         * not the time of each edit.
         */
        private final Date mNow;

        private final AmountControl mFromAmount;
        private final AmountControl mToAmount;
        /**
         * Shared re-entry flag, set while one listener writes the other control's value. If that
         * write notifies the other listener, the flag makes it return without computing back.
         */
        private Boolean mLock = false;
        private final Commission mCommission;

        public AmountsChangeListener(AmountControl from, AmountControl to, Commission commission) {
            mFromAmount = from;
            mToAmount = to;
            mCommission = commission;
            mNow = new Date();
            mFromAmount.registerOnValueChangedListener(mFromAmountChangeListener);
            mToAmount.registerOnValueChangedListener(mToAmountChangeListener);
        }

        /**
         * Pay amount changed: the receive amount becomes the pay amount minus the forward
         * commission, floored at zero. For example, paying 100 with a commission of 3 gives 97,
         * and a commission of 120 on 100 gives 0. A null value counts as zero, and any error
         * footer on the receive field is cleared.
         */
        private final ControlValue.OnValueChangedListener<Money> mFromAmountChangeListener
                = new ControlValue.OnValueChangedListener<Money>() {
            @Override
            public void onValueChanged(Money value) {
                synchronized (mLock) {
                    if (!mLock) {
                        mLock = true;
                        BigDecimal amount = value == null ? BigDecimal.ZERO : value.getSum();
                        BigDecimal commission = mCommission.calculateCommission(amount, mNow);
                        Money toValue = MoneyFactory.createMoneyInstance(
                                commission.compareTo(amount) > 0 ? BigDecimal.ZERO
                                        : amount.subtract(commission));
                        mToAmount.setValue(toValue);
                        if (mToAmount.getView() != null) {
                            mToAmount.getView().setFooterText("");
                        }
                        mLock = false;
                    }
                }
            }
        };

        /**
         * Receive amount changed: the pay amount becomes the receive amount plus the reverse
         * commission. For example, receiving 97 with a reverse commission of 3 gives 100. A null
         * value counts as zero.
         */
        private final ControlValue.OnValueChangedListener<Money> mToAmountChangeListener
                = new ControlValue.OnValueChangedListener<Money>() {
            @Override
            public void onValueChanged(Money value) {
                synchronized (mLock) {
                    if (!mLock) {
                        mLock = true;
                        BigDecimal amount = value == null ? BigDecimal.ZERO : value.getSum();
                        BigDecimal commission = mCommission.calculateReverseCommission(amount, mNow);
                        // With no reverse commission the pay field is emptied. If the amount is
                        // zero or the lower bound is negative, the footer is cleared; otherwise
                        // the footer shows the lower and higher receive bounds taken from the
                        // commission.
                        if (commission == null) {
                            BigDecimal lowAmount = mCommission.getLowerToAmount(amount, mNow);
                            if (amount.signum() == 0 || lowAmount.floatValue() < 0) {
                                mFromAmount.setValue(MoneyFactory.createEmptyMoneyInstance());
                                if (mToAmount.getView() != null) {
                                    mToAmount.getView().setFooterText("");
                                }
                            } else {
                                mFromAmount.setValue(MoneyFactory.createEmptyMoneyInstance());
                                BigDecimal higherAmount = mCommission.getHigherToAmount(amount, mNow);
                                if (mToAmount.getView() != null) {
                                    // The error text is formatted using the context of the pay
                                    // field's view.
                                    mToAmount.getView().setFooterText(mFromAmount.getView().getContext()
                                            .getString(R.string.error_to_amount, lowAmount, higherAmount));
                                }
                            }
                        } else {
                            Money fromValue = MoneyFactory.createMoneyInstance(amount.add(commission));
                            if (mToAmount.getView() != null) {
                                mToAmount.getView().setFooterText("");
                            }
                            mFromAmount.setValue(fromValue);
                        }
                        // Cleared after writing, so later user edits are handled again.
                        mLock = false;
                    }
                }
            }
        };
    }

}
