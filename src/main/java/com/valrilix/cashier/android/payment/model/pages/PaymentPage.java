package com.valrilix.cashier.android.payment.model.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.fragments.ErrorDialog;
import com.valrilix.cashier.android.fragments.ProgressFragment;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.fragments.generic.FragmentState;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.messages.providers.CheckPaymentRequisitesMessage;
import com.valrilix.cashier.android.payment.ControlsFactory;
import com.valrilix.cashier.android.payment.model.Payment;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.viewmodel.AmountControl;
import com.valrilix.cashier.android.payment.viewmodel.AssociativeControl;
import com.valrilix.cashier.android.payment.viewmodel.ButtonControl;
import com.valrilix.cashier.android.payment.viewmodel.Control;
import com.valrilix.cashier.android.payment.viewmodel.PagesSet;
import com.valrilix.cashier.android.responseparameters.CheckPaymentRequisitesRequestParametersFromPayment;
import com.valrilix.cashier.android.responseparameters.CheckPaymentRequisitesResponseParametersToExtras;
import com.valrilix.cashier.android.uservariables.Configuration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.mw.moneyutils.Money;
import ru.ixvimex.android.requestloaders.IRequest;

/**
 * Represents a payment page before adding it to a payment. Contains the list of page controls: {@link #mControls}
 */
public class PaymentPage extends BaseLoaderFragment implements NextControlHandler {
    private final ArrayList<Control> mControls = new ArrayList<Control>();
    private PageDescription mPageDescription;
    private PageDescription.OnControlsLoadedListener mOnControlsLoadedListener;
    private LinearLayout mContentView;
    private PagesSet.PageNavigationController mPageNavigationController;

    /**
     * Map which holds values, got from online check, if online check is supposed to be performed.
     * After a successful check, controls in this page are filled with data from this map
     */
    private final HashMap<Object, Object> mOnlineCheckParameters = new HashMap<Object, Object>();

    /**
     * Create new page instance defined by description
     *
     * @param pageDescription       description to be used in page, should not be null
     * @param pageNavigationController {@link com.valrilix.cashier.android.payment.viewmodel.PagesSet.PageNavigationController} to use in this instance
     * @param initialValues         set of initial values, got from previous payments(for example). Values format is unspecified here, it is specific for each creator
     * @return created instance
     */
    public static final PaymentPage newInstance(PageDescription pageDescription, PagesSet.PageNavigationController pageNavigationController, Map<Object, Object> initialValues) {
        // The description picks the concrete page class, so a summary description can return a
        // SummaryPage through the same call.
        PaymentPage paymentPage = pageDescription.createPaymentPage();
        // A retained instance keeps mControls and mOnlineCheckParameters across activity
        // recreation, which lets onAccountLoaded reuse cached controls instead of reloading them.
        paymentPage.setRetainInstance(true);
        paymentPage.mPageNavigationController = pageNavigationController;
        paymentPage.mPageDescription = pageDescription;
        // The caller's initialValues map is changed here, so it must be mutable. A fixed sum such
        // as "150.00" is stored as Money under "FIXEDSUM". A non-numeric string makes new
        // BigDecimal throw NumberFormatException.
        if (!TextUtils.isEmpty(pageDescription.getFixedSum())) { //fixed sum is passed to the amount control through the initial values
            initialValues.put("FIXEDSUM", MoneyFactory.createMoneyInstance(new BigDecimal(pageDescription.getFixedSum())));
        }
        // The listener is kept in mOnControlsLoadedListener so onDestroy can unregister it from
        // the shared description.
        paymentPage.mPageDescription.registerOnControlsLoadedListener(paymentPage.createOnControlsLoadedListener(initialValues));

        return paymentPage;
    }

    /**
     * @return description of this page
     */
    public PageDescription getPageDescription() {
        return mPageDescription;
    }

    @Override
    public void onAccountLoaded() {
        super.onAccountLoaded();
        // An empty list means controls were never built for this instance. Otherwise the cached
        // controls are set up again and redrawn, with no new load.
        if (getControls().isEmpty()) {
            getPageDescription().loadControls(getActivity(), getLoaderManager());
        } else {
            getPageDescription().setupControls(getControls());
            drawControls();
        }
    }

    /**
     * Creates an empty container for page controls. If controls are cached, they will be
     * drawn once the view is created
     *
     * @return Empty view to be used as container for controls
     * @see #drawControls()
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new container is made each time the view is created. drawControls fills it, because
        // controls may have loaded before the view existed.
        mContentView = new LinearLayout(getActivity());
        mContentView.setOrientation(LinearLayout.VERTICAL);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawControls();
    }

    /**
     * @return view which is used as controls' container
     */
    private View getContentView() {
        return mContentView;
    }

    /**
     * @return main controls list for current page
     */
    public ArrayList<Control> getControls() {
        return mControls;
    }


    /**
     * Draw list of page controls if it is possible.
     */
    public void drawControls() {
        // drawControls can run before createView (controls loaded early) or after detach. In both
        // cases it does nothing, and onViewCreated draws again later.
        if (getContentView() == null || !isAdded()) {
            return;
        }
        ((ViewGroup) getContentView()).removeAllViews();
        if (!getControls().isEmpty()) {
            for (Control control : getControls()) {
                // The handler is registered on every draw, so onNextControlRequested keeps
                // receiving input-finished callbacks after a redraw.
                control.registerNextControlHandler(this);
                View view = control.createView(getActivity());
                // A control may return no view. It still stays in the list and takes part in
                // validation and serialization.
                if (view != null) {
                    ((ViewGroup) getContentView()).addView(view);
                }
            }
        }
    }

    /**
     * Attempt to fill page controls with values.
     * Associative controls whose identificator is a key in values get the matching value; amount controls
     * get the value stored under "FIXEDSUM"
     *
     * @param values key - value set, containing values for keys getting from Controls. In details - see implementation
     */
    private void fillControlsWithValues(Map<Object, Object> values) {
        if (getControls().isEmpty()) {
            return;
        }
        for (Control control : getControls()) {
            if (control instanceof AssociativeControl) {
                AssociativeControl associativeControl = (AssociativeControl) control;
                // Only keys that are present change a control; absent keys leave its current value
                // unchanged.
                if (values.containsKey(associativeControl.getAssociativeControlIdentificator())) {
                    associativeControl.setControlValueFromParameters(values.get(associativeControl.getAssociativeControlIdentificator()));
                }
            }
            // Amount controls get "FIXEDSUM" only when values has that key; otherwise they keep
            // their current value.
            if (control instanceof AmountControl && values.containsKey("FIXEDSUM")) {
                Money value = (Money) values.get("FIXEDSUM");
                AmountControl amountControl = (AmountControl) control;
                amountControl.setValue(value);
            }
        }
    }

    /**
     * Perform page check and call {@link com.valrilix.cashier.android.payment.model.pages.PageCheckListener#onPageValidated()} if check is successful
     * This implementation first validates page controls and if it succeeds and UseOnlineCheck option
     * is true, executes payment requisites check. If option is false, only control validation is performed
     *
     * @param listener callback to be used if page check is successful
     */
    public void checkPage(final PageCheckListener listener, Payment paymentOnCreation) {
        // When validation fails, the listener is not called; the first invalid control has already
        // requested input.
        if (validateControls()) {
            if (getPageDescription().isUseOnlineCheck()) {
                executeOnlineCheck(listener, paymentOnCreation);
            } else {
                listener.onPageValidated();
            }

        }
    }

    /**
     * The listener is called only from OnlineCheckResult, and only when the response has a
     * non-zero status.
     */
    public void executeOnlineCheck(final PageCheckListener listener, Payment paymentOnCreation) {
        CheckPaymentRequisitesMessage checkPaymentRequisitesMessage = new CheckPaymentRequisitesMessage(
                new CheckPaymentRequisitesRequestParametersFromPayment(paymentOnCreation, Configuration.getConfiguration(getActivity()))
                , new CheckPaymentRequisitesResponseParametersToExtras());
        HTTPImplementation implementation = new HTTPImplementation(getAccount(), getActivity());
        implementation.setMessages(checkPaymentRequisitesMessage);
        ProgressFragment progressFragment = ProgressFragment.newInstance(implementation);
        progressFragment.setOnResultsLoadedListener(new OnlineCheckResult(listener));
        progressFragment.show(getFragmentManager());
    }



    /**
     * Checks validity of all controls, requests input in first invalid control. This call also returns
     * <code>true</code> only if all controls are valid. If fails, only first invalid control will switched
     * into edit mode
     *
     * @return <code>true</code> is all controls are valid, <code>false</code> otherwise
     */
    public boolean validateControls() {
        // The loop does not stop at the first failure, so validate() runs on every control. Only
        // the first invalid one receives requestInput().
        boolean validity = true;
        boolean firstInvalidHit = true;
        for (Control control : getControls()) {
            if (!control.validate()) {
                if (firstInvalidHit) {
                    control.requestInput();
                    firstInvalidHit = false;
                    validity = false;
                } else {
                    validity = false;
                }
            }
        }
        return validity;
    }

    public boolean onNextPageRequested() {
        return true;
    }

    /**
     * Implementation of {@link com.valrilix.cashier.android.fragments.ProgressFragment.OnResultsLoaded} which will handle
     * situations when there is request to check requisites
     */
    private class OnlineCheckResult implements ProgressFragment.OnResultsLoaded {
        private final PageCheckListener mPageCheckListener;

        public OnlineCheckResult(PageCheckListener pageCheckListener) {
            mPageCheckListener = pageCheckListener;
        }

        @Override
        public void onResultsLoaded(IRequest request) {
            for (Message responseMessage : ((HTTPImplementation) request).getMessages()) {
                if (responseMessage instanceof CheckPaymentRequisitesMessage) {
                    CheckPaymentRequisitesMessage checkPaymentRequisitesMessage = (CheckPaymentRequisitesMessage) responseMessage;
                    if (checkPaymentRequisitesMessage.getResponseParameters().getException() != null) {
                        ErrorDialog.getInstance(checkPaymentRequisitesMessage.getResponseParameters().getException()).show(getFragmentManager());
                    } else {
                        CheckPaymentRequisitesResponseParametersToExtras responseParameters = (CheckPaymentRequisitesResponseParametersToExtras) checkPaymentRequisitesMessage.getResponseParameters();
                        // Status 0 counts as a failed check: a dialog appears only if an XML
                        // protocol exception is present, and the listener is not called.
                        if (responseParameters.getStatus() == ProvidersMessage.PaymentStatus.TRANSACTION_ERROR) {
                            if (responseParameters.getXmlProtocolException() != null) {
                                ErrorDialog.getInstance(responseParameters.getXmlProtocolException()).show(getFragmentManager());
                            }
                        } else {
                            // Extras add up across repeated checks. A key returned again
                            // overwrites its earlier value, and keys not returned stay.
                            mOnlineCheckParameters.putAll(responseParameters.getExtras());
                            fillControlsWithValues(mOnlineCheckParameters);
                            mPageCheckListener.onPageValidated();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(IRequest request, Exception exc) {
            ErrorDialog.getInstance(exc).show(getFragmentManager());
        }
    }

    /**
     * Handles callback from {@link com.valrilix.cashier.android.payment.model.pages.NextControlHandler}: passes input
     * to the control following the given one, or moves to the next page if the given control is the last one.
     *
     * @param control Control whose input is finished.
     */
    @Override
    public void onNextControlRequested(Control control) {
        // indexOf gives -1 when the control is not on this page, and then neither branch runs.
        int nextControlIndex = getControls().indexOf(control);
        if (nextControlIndex != -1 && nextControlIndex < getControls().size() - 1) {
            getControls().get(nextControlIndex + 1).requestInput();
        } else if (nextControlIndex != -1 && nextControlIndex == getControls().size() - 1) {
            // When the last control finishes input, the page moves on instead of wrapping to the
            // first control.
            mPageNavigationController.nextPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOnControlsLoadedListener != null) {
            getPageDescription().unregisterOnControlsLoadedListener(mOnControlsLoadedListener);
        }
        // Because the instance is retained, this runs when the page is really removed, not on
        // rotation. A page that the system restored after the process ended has no controller,
        // and the form shows its pages anew.
        if (mPageNavigationController != null) {
            mPageNavigationController.onBackPressed();
        }
    }

    /**
     * Later sources win: online-check extras first, then control values, then oldValues.
     * "FIXEDSUM" is dropped only when oldValues is non-empty. For example, a control writing
     * "acc"="1" with oldValues "acc"="2" stores "2".
     */
    public void putValuesToSet(Payment paymentOnCreation, HashMap<Object, Object> oldValues) {
        HashMap<Object, Object> payerValues = new HashMap<Object, Object>();
        if (mOnlineCheckParameters != null && !mOnlineCheckParameters.isEmpty()) {
            payerValues.putAll(mOnlineCheckParameters);
        }
        for (Control control : getControls()) {
            control.serializeToValuesSet(payerValues);
        }
        if (oldValues != null && !oldValues.isEmpty()) {
            payerValues.putAll(oldValues);
            payerValues.remove("FIXEDSUM");
        }
        paymentOnCreation.addValuesForPage(getPageDescription(), payerValues);
    }

    public void removeValuesFromSet(Payment paymentOnCreation) {
        paymentOnCreation.removePageValues(getPageDescription());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On the first attach the view does not exist yet, so the navigation control is set up
        // only when a retained view is reattached to a new activity.
        if (getView() != null) {
            getPageDescription().setupPageNavigationControl(activity.findViewById(R.id.paymentButtonContainer));
        }
    }

    private PageDescription.OnControlsLoadedListener createOnControlsLoadedListener(Map<Object, Object> values) {
        mOnControlsLoadedListener = new OnControlsLoadedImpl(values);
        return mOnControlsLoadedListener;
    }

    /**
     * Implementation of {@link com.valrilix.cashier.android.payment.model.pages.PageDescription.OnControlsLoadedListener} which
     * creates, fills with values and draws controls when they are loaded
     */
    private class OnControlsLoadedImpl implements PageDescription.OnControlsLoadedListener {
        private final Map<Object, Object> mControlValues;

        public OnControlsLoadedImpl(Map<Object, Object> controlValues) {
            mControlValues = controlValues;
        }

        @Override
        public void onControlsLoaded(ArrayList<ControlDescription> descriptions) {
            if (getControls().isEmpty()) {
                //if there are no controls in cache, create them, add to list, set them up, fill with values
                getControls().addAll(ControlsFactory.createControlsFromDescriptions(descriptions, null, new ControlsFactory.ControlInitializer() {
                    // Every control the factory passes here must be a ButtonControl; any other
                    // type fails the cast with ClassCastException.
                    @Override
                    public void initializeControl(Control control) {
                        ((ButtonControl) control).setPageNavigationController(mPageNavigationController);
                    }
                }));
                // Order matters: setupControls, then fill values, then draw, so the drawn views
                // show the filled values.
                getPageDescription().setupControls(getControls());
                fillControlsWithValues(mControlValues);
                drawControls();
            }
            // The fragment leaves its loading state even when cached controls made the rebuild
            // unnecessary.
            setFragmentState(FragmentState.NORMAL);
        }
    }
}
