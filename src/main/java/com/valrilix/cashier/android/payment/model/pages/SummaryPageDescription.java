/*
 * Builds the summary page of a payment: loadControls creates five read-only label descriptions
 * (provider title, account, amount paid, commission, amount received) with ids 0 to 4 and passes
 * them to onControlsLoaded. Later, setupControls fills each LabelControl from the payment's values
 * map, chosen by the label's Identificator. The commission is not stored in the map; it is
 * computed here from the two amounts. setPayment must be called before setupControls, which
 * dereferences the payment without a null check. The page also relabels the shared "next" button
 * as the pay button and always answers false to pageIsPassedBy.
 */
package com.valrilix.cashier.android.payment.model.pages;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.payment.model.Payment;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.model.controls.LabelControlDescription;
import com.valrilix.cashier.android.payment.viewmodel.Control;
import com.valrilix.cashier.android.payment.viewmodel.LabelControl;
import com.valrilix.cashier.android.uservariables.Configuration;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import ru.mw.moneyutils.Money;

/**
 * Summary page description. It holds the payment and provider name that setupControls reads, and a
 * context used only for the page title.
 */
@SuppressWarnings("UnusedDeclaration")
public class SummaryPageDescription extends PageDescription {
    private final Context mContext;
    /**
     * Defaults to false. Only its own getter and setter read or write it in this class.
     */
    private boolean mIsOnlinePayedProvider = false;

    private Payment mPayment;
    /**
     * Shown as the PROVIDER_TITLE label's value. It stays null, giving an empty label, if
     * setProviderName is never called.
     */
    private String mProviderName;

    public boolean isOnlinePayedProvider() {
        return mIsOnlinePayedProvider;
    }

    public void setOnlinePayedProvider(boolean onlinePayedProvider) {
        mIsOnlinePayedProvider = onlinePayedProvider;
    }

    public void setProviderName(String providerName) {
        mProviderName = providerName;
    }

    /**
     * Tags each summary label so setupControls can tell them apart. These constants are not the
     * map keys. The amounts are looked up with AmountPageDescription.Identificator, and the
     * account with the string "account".
     */
    public enum Identificator {
        PROVIDER_TITLE,
        ACCOUNT,
        FROM_AMOUNT,
        TO_AMOUNT,
        COMMISSION
    }

    /**
     * The context is kept for getPageTitle only. Label titles use the page context provider's
     * context instead.
     */
    public SummaryPageDescription(Context context, long providerID) {
        super(providerID);
        this.mContext = context;
    }

    @Override
    public CharSequence getPageTitle() {
        return mContext.getString(R.string.paymentPageTitleSummary);
    }

    public Payment getPayment() {
        return mPayment;
    }

    public void setPayment(Payment payment) {
        mPayment = payment;
    }

    @Override
    public PaymentPage createPaymentPage() {
        return new SummaryPage();
    }

    @Override
    public void loadControls(LoaderManager loaderManager) {
        // Ids follow insertion order, so the commission (id 3) sits between the amount paid (id 2)
        // and the amount received (id 4).
        ArrayList<ControlDescription> descriptions = new ArrayList<ControlDescription>();
        descriptions.add(getProviderTitleControlDescription(getPageContextProvider().getContextForPage(), 0));
        descriptions.add(getAccountControlDescription(getPageContextProvider().getContextForPage(), 1));
        descriptions.add(getFromAmountControlDescription(getPageContextProvider().getContextForPage(), 2));
        descriptions.add(getCommissionControlDescription(getPageContextProvider().getContextForPage(), 3));
        descriptions.add(getToAmountControlDescription(getPageContextProvider().getContextForPage(), 4));

        onControlsLoaded(descriptions);
    }

    private LabelControlDescription getCommissionControlDescription(Context context, int id) {
        LabelControlDescription result = new LabelControlDescription(id, getProviderID());
        result.setControlTitle(context.getString(R.string.summaryCommissionTitle));
        result.setControlIdentificator(Identificator.COMMISSION);
        return result;
    }

    private LabelControlDescription getProviderTitleControlDescription(Context context, int id) {
        LabelControlDescription result = new LabelControlDescription(id, getProviderID());
        result.setControlTitle(context.getString(R.string.summaryProviderTitle));
        result.setControlIdentificator(Identificator.PROVIDER_TITLE);
        return result;
    }

    private LabelControlDescription getAccountControlDescription(Context context, int id) {
        LabelControlDescription result = new LabelControlDescription(id, getProviderID());
        result.setControlTitle(context.getString(R.string.summaryAccountTitle));
        result.setControlIdentificator(Identificator.ACCOUNT);
        return result;
    }

    private LabelControlDescription getFromAmountControlDescription(Context context, int id) {
        LabelControlDescription result = new LabelControlDescription(id, getProviderID());
        result.setControlTitle(context.getString(R.string.summaryFromAmountTitle));
        result.setControlIdentificator(Identificator.FROM_AMOUNT);
        return result;
    }

    private LabelControlDescription getToAmountControlDescription(Context context, int id) {
        LabelControlDescription result = new LabelControlDescription(id, getProviderID());
        result.setControlTitle(context.getString(R.string.summaryToAmountTitle));
        result.setControlIdentificator(Identificator.TO_AMOUNT);
        return result;
    }

    @Override
    public void setupControls(ArrayList<Control> controls) {
        super.setupControls(controls);

        // Throws a NullPointerException if no payment was set. The map holds whatever earlier
        // pages serialized into it.
        final HashMap<Object, Object> values = getPayment().getValues();
        for (Control c : controls) {
            if (c instanceof LabelControl) {
                // Looked up under the literal string key "account", unlike the amounts, which use
                // enum keys.
                if ((Identificator.ACCOUNT).equals(c.getControlDescription().getIdentificator())) {
                    ((LabelControl) c).setValue(values.get("account") == null ? null : values.get("account").toString());
                } else if ((Identificator.FROM_AMOUNT).equals(c.getControlDescription().getIdentificator())) {
                    ((LabelControl) c).setValue(values.get(AmountPageDescription.Identificator.FROM_AMOUNT) == null ? null : values.get(AmountPageDescription.Identificator.FROM_AMOUNT).toString());
                } else if ((Identificator.TO_AMOUNT).equals(c.getControlDescription().getIdentificator())) {
                    ((LabelControl) c).setValue(values.get(AmountPageDescription.Identificator.TO_AMOUNT) == null ? null : values.get(AmountPageDescription.Identificator.TO_AMOUNT).toString());
                } else if ((Identificator.COMMISSION).equals(c.getControlDescription().getIdentificator())) {
                    // Both amounts come from the amount page's entries. Either may be missing or
                    // of another type.
                    Object fromAmount = values.get(AmountPageDescription.Identificator.FROM_AMOUNT);
                    Object toAmount = values.get(AmountPageDescription.Identificator.TO_AMOUNT);

                    // The difference is computed only when both entries are Money instances.
                    // Otherwise the label shows an empty money value instead of failing.
                    if (fromAmount != null && toAmount != null && (fromAmount instanceof Money && toAmount instanceof Money)) {
                        // The difference is taken in the currency named by Configuration, not in
                        // the amounts' own currencies.
                        Money commission = Money.subtraction(Currency.getInstance(Configuration.getCurrency()), null, (Money) fromAmount, (Money) toAmount);
                        ((LabelControl) c).setValue(commission.toString());
                    } else {
                        ((LabelControl) c).setValue(MoneyFactory.createEmptyMoneyInstance().toString());
                    }
                } else if ((Identificator.PROVIDER_TITLE).equals(c.getControlDescription().getIdentificator())) {
                    ((LabelControl) c).setValue(mProviderName);
                }
            }
        }
    }

    /**
     * The view must contain the paymentPageBtNext button, or the cast call throws a
     * NullPointerException.
     */
    @Override
    public void setupPageNavigationControl(View view) {
        ((Button) view.findViewById(R.id.paymentPageBtNext)).setText(R.string.paymentPageBtPay);
    }

    /**
     * Always false, whatever the context or loader state.
     */
    @Override
    public boolean pageIsPassedBy(Context context, LoaderManager loaderManager) {
        return false;
    }
}
