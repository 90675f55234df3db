/*
 * Runs the payment after the summary page validates: checkPage wraps the caller's listener so that
 * success starts a requisites check on the server. The check's extras are merged into the
 * payment's values for this page. Online-paid providers then go through authorization and
 * confirmation, and other providers through an offline payment request. Each step is a separate
 * HTTPImplementation shown in a ProgressFragment, and the next step starts only from the previous
 * step's result callback, so the requests run strictly in sequence. The receipt and transaction
 * counters in Configuration are shared state that is advanced on success and on every error shown
 * through showPaymentError.
 */
package com.valrilix.cashier.android.payment.model.pages;

import android.content.DialogInterface;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.OnPaymentSuccessListener;
import com.valrilix.cashier.android.fragments.ErrorDialog;
import com.valrilix.cashier.android.fragments.PaymentResultFragment;
import com.valrilix.cashier.android.fragments.ProgressFragment;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.messages.providers.AddOfflinePayment;
import com.valrilix.cashier.android.networking.api.messages.providers.AuthorizePayment;
import com.valrilix.cashier.android.networking.api.messages.providers.CheckPaymentRequisitesMessage;
import com.valrilix.cashier.android.networking.api.messages.providers.ConfirmPaymentMessage;
import com.valrilix.cashier.android.payment.model.Payment;
import com.valrilix.cashier.android.payment.model.ReceiptMaker;
import com.valrilix.cashier.android.responseparameters.AddOfflinePaymentRequestParametersFromPayment;
import com.valrilix.cashier.android.responseparameters.AddOfflinePaymentResponseParametersWithStatus;
import com.valrilix.cashier.android.responseparameters.AuthorizePaymentRequestParametersFromPayment;
import com.valrilix.cashier.android.responseparameters.AuthorizePaymentResponseParametersWithExtras;
import com.valrilix.cashier.android.responseparameters.CheckPaymentRequisitesRequestParametersFromPayment;
import com.valrilix.cashier.android.responseparameters.CheckPaymentRequisitesResponseParametersToExtras;
import com.valrilix.cashier.android.responseparameters.ConfirmPaymentRequestParametersWithPaymentID;
import com.valrilix.cashier.android.responseparameters.ConfirmPaymentResponseParametersWithStatus;
import com.valrilix.cashier.android.uservariables.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ru.ixvimex.android.requestloaders.IRequest;

/**
 * Class which holds summary information about filled requisites, and contains button for initiating a payment
 */
public class SummaryPage extends PaymentPage {

    /**
     * One listener shared by every error dialog that showPaymentError opens.
     */
    private final ErrorDialog.ErrorDialogButtonListener mErrorDialogButtonListener = new ErrorDialog.ErrorDialogButtonListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Both buttons dismiss the dialog. Only the negative (close) button also finishes the
            // hosting activity and leaves the payment screen; the positive button leaves the user
            // on this page.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                getActivity().finish();
            }
        }

        @Override
        public int getNegativeButtonText() {
            // Both getters return string resource IDs used as button labels, not the text itself.
            return R.string.close;
        }

        @Override
        public int getPositiveButtonText() {
            return R.string.retry;
        }
    };

    @Override
    public void checkPage(PageCheckListener listener, Payment paymentOnCreation) {
        // The given listener is wrapped, so a successful page check starts the payment (requisites
        // check, then authorization or an offline payment) instead of only reporting validation.
        SummaryPage.super.checkPage(new PaymentCheckListener(listener, paymentOnCreation), paymentOnCreation);
    }

    /**
     * The cast holds only when this page was built from a SummaryPageDescription; with any other
     * description type this getter throws ClassCastException, and every request step below calls
     * it.
     */
    @Override
    public SummaryPageDescription getPageDescription() {
        return (SummaryPageDescription) super.getPageDescription();
    }

    /**
     * Passed to PaymentPage.checkPage in place of the caller's listener. Once control validation,
     * and the online check if enabled, succeed, it starts the requisites check with the payment
     * captured at construction.
     */
    private class PaymentCheckListener implements PageCheckListener {

        private final PageCheckListener mWrapped;
        private final Payment mPayment;

        public PaymentCheckListener(PageCheckListener wrapped, Payment payment) {
            mWrapped = wrapped;
            mPayment = payment;
        }

        @Override
        public void onPageValidated() {
            executePaymentCheck(mPayment);
        }
    }

    /**
     * First server step of the payment chain; it runs after PaymentPage.checkPage has already
     * validated the controls.
     */
    private void executePaymentCheck(final Payment payment) {

        CheckPaymentRequisitesMessage checkPaymentRequisitesMessage = new CheckPaymentRequisitesMessage(
                new CheckPaymentRequisitesRequestParametersFromPayment(payment, Configuration.getConfiguration(getActivity()))
                , new CheckPaymentRequisitesResponseParametersToExtras());
        HTTPImplementation implementation = new HTTPImplementation(getAccount(), getActivity());
        implementation.setMessages(checkPaymentRequisitesMessage);
        ProgressFragment progressFragment = ProgressFragment.newInstance(implementation);
        progressFragment.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded() {
            @Override
            public void onResultsLoaded(IRequest request) {
                HTTPImplementation implementation = (HTTPImplementation) request;
                // When the whole request is not successful, control goes to the else branch, which
                // reports the first message's exception.
                if (implementation.isWholeRequestSuccesfull()) {
                    CheckPaymentRequisitesResponseParametersToExtras parameters
                            = (CheckPaymentRequisitesResponseParametersToExtras) ((CheckPaymentRequisitesMessage) implementation.getMessages().get(0)).getResponseParameters();
                    // A TRANSACTION_ERROR status stops the chain only when it comes with an XML
                    // protocol exception. With status TRANSACTION_ERROR and a null exception, the
                    // code still merges the extras and proceeds to pay.
                    if (parameters.getStatus() == ProvidersMessage.PaymentStatus.TRANSACTION_ERROR && parameters.getXmlProtocolException() != null) {
                        showPaymentError(parameters.getXmlProtocolException());
                    } else {
                        // Existing values for this page are kept and extended. A null result
                        // starts from an empty map, so the merge below never dereferences null.
                        HashMap<Object, Object> oldVals = payment.getValuesForPage(getPageDescription());
                        if (oldVals == null) {
                            oldVals = new HashMap<Object, Object>();
                        }
                        // Response extras overwrite stored values under the same key: stored
                        // {"a":"1"} plus extras {"a":"2","b":"3"} becomes {"a":"2","b":"3"}.
                        // Writing the map back means the payment handed to the next request
                        // carries these values.
                        oldVals.putAll(parameters.getExtras());
                        payment.addValuesForPage(getPageDescription(), oldVals);
                        // The description decides the path: authorize and then confirm, or a
                        // single offline payment request.
                        if (getPageDescription().isOnlinePayedProvider()) {
                            authorizePaymentRequest(payment);
                        } else {
                            executeOfflinePaymentRequest(payment);
                        }
                    }
                } else {
                    // only the first message is inspected for an error
                    Iterator<Message> iterator = implementation.getMessages().iterator();
                    // An empty message list shows no dialog, so the chain ends silently once the
                    // progress fragment closes.
                    if (iterator.hasNext()) {
                        Message message = iterator.next();
                        if (message.getResponseParameters().getException() != null) {
                            showPaymentError(message.getResponseParameters().getException());
                        }
                    }
                }

            }

            @Override
            public void onError(IRequest request, Exception exc) {
                // Transport-level failures take the same error path as server-reported ones,
                // including the counter increment.
                showPaymentError(exc);
            }
        });
        progressFragment.show(getFragmentManager());
    }

    /**
     * Second step for online-paid providers. Confirmation starts only from this step's success
     * callback.
     */
    private void authorizePaymentRequest(final Payment payment) {
        AuthorizePayment authorizePayment = new AuthorizePayment(new AuthorizePaymentRequestParametersFromPayment(payment, Configuration.getConfiguration(getActivity())), new AuthorizePaymentResponseParametersWithExtras());
        HTTPImplementation implementation = new HTTPImplementation(getAccount(), getActivity());
        implementation.setMessages(authorizePayment);
        ProgressFragment progressFragment = ProgressFragment.newInstance(implementation);
        progressFragment.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded() {
            @Override
            public void onResultsLoaded(IRequest request) {
                HTTPImplementation implementation = (HTTPImplementation) request;
                if (implementation.isWholeRequestSuccesfull()) {
                    // Only AuthorizePayment messages act. Just one message was set, so
                    // confirmPaymentRequest starts at most once.
                    for (Message message : implementation.getMessages()) {
                        if (message instanceof AuthorizePayment) {
                            AuthorizePayment authorizeMessage = (AuthorizePayment) message;
                            AuthorizePaymentResponseParametersWithExtras parameters = (AuthorizePaymentResponseParametersWithExtras) authorizeMessage.getResponseParameters();
                            if (parameters.getStatus() == ProvidersMessage.PaymentStatus.TRANSACTION_ERROR && parameters.getXmlProtocolException() != null) {
                                showPaymentError(parameters.getXmlProtocolException());
                            } else {
                                HashMap<String, String> authExtras = parameters.getExtras();
                                // The authorization extras are carried forward so that their
                                // printable entries can be shown after confirmation succeeds.
                                confirmPaymentRequest(authExtras, payment);
                            }
                        }
                    }
                } else {
                    // The first message that carries an exception is shown and the loop stops. If
                    // no message carries one, no dialog appears and the counters stay unchanged.
                    for (Message message : implementation.getMessages()) {
                        if (message.getResponseParameters().getException() != null) {
                            showPaymentError(message.getResponseParameters().getException());
                            break;
                        }
                    }
                }

            }

            @Override
            public void onError(IRequest request, Exception exc) {
                showPaymentError(exc);
            }
        });
        progressFragment.show(getFragmentManager());
    }

    /**
     * The payment to confirm is identified by the last stored transaction ID plus one. For
     * example, a last ID of 41 confirms 42. The stored value becomes 42 only later, in the success
     * branch or through showPaymentError.
     */
    private void confirmPaymentRequest(final HashMap<String, String> authorizedExtras, Payment payment) {
        ConfirmPaymentMessage confirmPaymentMessage = new ConfirmPaymentMessage(
                new ConfirmPaymentRequestParametersWithPaymentID(Configuration.getConfiguration(getActivity()).getLastPaymentTransactionID() + 1),
                new ConfirmPaymentResponseParametersWithStatus());
        HTTPImplementation implementation = new HTTPImplementation(getAccount(), getActivity());
        implementation.setMessages(confirmPaymentMessage);
        ProgressFragment progressFragment = ProgressFragment.newInstance(implementation);
        progressFragment.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded() {
            @Override
            public void onResultsLoaded(IRequest request) {
                HTTPImplementation implementation = (HTTPImplementation) request;
                if (implementation.isWholeRequestSuccesfull()) {
                    Message confPaymentMessage = implementation.getMessages().get(0);
                    ConfirmPaymentResponseParametersWithStatus parametersWithStatus = (ConfirmPaymentResponseParametersWithStatus) confPaymentMessage.getResponseParameters();
                    if (parametersWithStatus.getStatus() == ProvidersMessage.PaymentStatus.TRANSACTION_ERROR && parametersWithStatus.getXmlProtocolException() != null) {
                        showPaymentError(parametersWithStatus.getXmlProtocolException());
                    } else {
                        // Counters advance before the screen closes or the result is shown, so the
                        // next payment gets the following IDs.
                        incrementConfiguration();
                        ArrayList<String> displayableExtras = getDisplayableExtrasFromAuth(authorizedExtras);
                        // A null list means the authorization carried no printable entries, so the
                        // activity simply finishes. Otherwise those entries are shown in
                        // PaymentResultFragment.
                        if (displayableExtras == null) {
                            getActivity().finish();
                        } else {
                            PaymentResultFragment instance = PaymentResultFragment.getInstance(displayableExtras);
                            instance.show(getFragmentManager());
                        }
                    }
                } else {
                    for (Message message : implementation.getMessages()) {
                        if (message.getResponseParameters().getException() != null) {
                            showPaymentError(message.getResponseParameters().getException());
                            break;
                        }
                    }
                }

            }

            @Override
            public void onError(IRequest request, Exception exc) {
                showPaymentError(exc);
            }
        });
        progressFragment.show(getFragmentManager());
    }

    /**
     * Collects the values whose keys start with "prt-data". {"prt-data1":"A","x":"B"} gives ["A"],
     * while {"x":"B"} or a null map gives null, which never yields an empty list. HashMap
     * iteration order is unspecified, so the order of the lines is not fixed.
     */
    private ArrayList<String> getDisplayableExtrasFromAuth(HashMap<String, String> authExtras) {
        if (authExtras == null) {
            return null;
        }
        ArrayList<String> displayedData = new ArrayList<String>();
        for (String key : authExtras.keySet()) {
            if (key.startsWith("prt-data")) {
                displayedData.add(authExtras.get(key));
            }
        }
        if (displayedData.isEmpty()) {
            return null;
        }
        return displayedData;
    }

    /**
     * Path for providers that are not paid online. The request parameters are built once and held
     * final so that the receipt is made from the same object the request used.
     */
    private void executeOfflinePaymentRequest(final Payment payment) {
        final AddOfflinePaymentRequestParametersFromPayment addOfflinePaymentRequestParametersFromPayment = new
                AddOfflinePaymentRequestParametersFromPayment(payment, Configuration.getConfiguration(getActivity()));
        try {
            AddOfflinePayment offlinePaymentMessage = new AddOfflinePayment(addOfflinePaymentRequestParametersFromPayment, new AddOfflinePaymentResponseParametersWithStatus());
            HTTPImplementation implementation = new HTTPImplementation(getAccount(), getActivity());
            implementation.setMessages(offlinePaymentMessage);
            ProgressFragment progressFragment = ProgressFragment.newInstance(implementation);
            progressFragment.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded() {
                @Override
                public void onResultsLoaded(IRequest request) {
                    HTTPImplementation implementation = (HTTPImplementation) request;
                    if (implementation.isWholeRequestSuccesfull()) {
                        AddOfflinePaymentResponseParametersWithStatus responseParameters = (AddOfflinePaymentResponseParametersWithStatus) (implementation.getMessages().get(0)).getResponseParameters();
                        if (responseParameters.getStatus() == ProvidersMessage.PaymentStatus.TRANSACTION_ERROR && responseParameters.getXmlProtocolException() != null) {
                            showPaymentError(responseParameters.getXmlProtocolException());
                        } else {
                           // On success, the receipt built from the same parameters and payment is
                           // handed to OnPaymentSuccessListener, and then the counters advance.
                           new OnPaymentSuccessListener().onPaymentSuccess(SummaryPage.this.getActivity(), new ReceiptMaker(getActivity(), addOfflinePaymentRequestParametersFromPayment, payment));
                            incrementConfiguration();
                        }
                    } else {
                        for (Message message : implementation.getMessages()) {
                            if (message.getResponseParameters().getException() != null) {
                                showPaymentError(message.getResponseParameters().getException());
                                break;
                            }
                        }
                    }

                }

                @Override
                public void onError(IRequest request, Exception exc) {
                    showPaymentError(exc);
                }
            });
            progressFragment.show(getFragmentManager());
        } catch (Exception e) {
            // An exception thrown while building or showing the request is only logged. No dialog
            // appears and the counters do not change.
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Reads and rewrites both counters together, each by one. For example, receipt 7 and
     * transaction 41 become 8 and 42.
     */
    private void incrementConfiguration() {
        Configuration configuration = Configuration.getConfiguration(getActivity());
        configuration.setLastReceiptID(configuration.getLastReceiptID() + 1);
        configuration.setLastPaymentTransactionID(configuration.getLastPaymentTransactionID() + 1);
    }

    private void showPaymentError(Exception exception) {
        // Counters advance on failures as well, so a later confirmPaymentRequest computes a new
        // transaction ID rather than reusing the one that failed.
        incrementConfiguration();
        ErrorDialog instance = ErrorDialog.getInstance(exception);
        instance.setErrorDialogButtonListener(mErrorDialogButtonListener);
        instance.show(getFragmentManager());
    }
}
