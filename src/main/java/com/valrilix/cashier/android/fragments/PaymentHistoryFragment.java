/*
 * Shows the payments that match the filter passed in the arguments, newest first. newInstance
 * packs the filter into an arguments bundle. After the base class reports a loaded account,
 * onCreateLoader builds a GetPaymentsMessage from those arguments and runs it over
 * HTTPImplementation inside a RequestLoader. A failed request or a response exception switches to
 * the error state, and retry restarts the loader. An empty result shows a toast and pops back to
 * the filter; otherwise the adapter sorts and lists the reports. Tapping a row opens a
 * ReportFragment dialog for that report.
 */
package com.valrilix.cashier.android.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.fragments.generic.FragmentState;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.money.MoneyFormatter;
import com.valrilix.cashier.android.networking.api.messages.reports.GetPaymentsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.reports.GetPaymentsRequestParameters;
import com.valrilix.cashier.android.objects.Payment;
import com.valrilix.cashier.android.objects.PaymentReport;
import com.valrilix.cashier.android.responseparameters.GetPaymentsToObjectResponseParameters;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.ixvimex.android.requestloaders.IRequest;
import ru.ixvimex.android.requestloaders.RequestLoader;

public class PaymentHistoryFragment extends BaseLoaderFragment
        implements LoaderManager.LoaderCallbacks<IRequest>, AdapterView.OnItemClickListener {

    /**
     * Keys for the arguments bundle; onCreateLoader reads the values back under the same keys.
     */
    private static final String TAG_FILTER = "filter";
    private static final String TAG_DATE_FROM = "date_from";
    private static final String TAG_DATE_TO = "date_to";
    private static final String TAG_ACCOUNT = "account_number";
    private static final String TAG_TRANSACTION_ID = "transaction_id";

    private PaymentHistoryAdapter mPaymentHistoryAdapter = new PaymentHistoryAdapter();


    /**
     * putLong unboxes lookupProviderID, so it must not be null; 0 means no provider filter. The
     * two dates are stored as Serializable and cast back to Date when loading.
     */
    public static PaymentHistoryFragment newInstance(Long lookupProviderID, Date dateFrom, Date dateTo, String lookupAccount, String lookupTransactionID) {

        PaymentHistoryFragment paymentHistoryFragment = new PaymentHistoryFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(TAG_FILTER, lookupProviderID);
        arguments.putSerializable(TAG_DATE_FROM, dateFrom);
        arguments.putSerializable(TAG_DATE_TO, dateTo);
        arguments.putString(TAG_ACCOUNT, lookupAccount);
        arguments.putString(TAG_TRANSACTION_ID, lookupTransactionID);
        paymentHistoryFragment.setArguments(arguments);

        return paymentHistoryFragment;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((ListView)view.findViewById(android.R.id.list)).setAdapter(mPaymentHistoryAdapter);
        ((ListView)view.findViewById(android.R.id.list)).setOnItemClickListener(this);

        return view;
    }


    /**
     * The loader starts only after the account exists, because onCreateLoader needs getAccount()
     * for the terminal id and for the HTTP client. initLoader reuses a running or finished loader
     * with the same id.
     */
    @Override
    public void onAccountLoaded() {
        getLoaderManager().initLoader(R.id.loaderPayments, null, this);
    }


    @Override
    public void onErrorRetryButtonPressed() {
        // restartLoader discards the previous loader and builds a new one, so the request is sent
        // again.
        getLoaderManager().restartLoader(R.id.loaderPayments, null, this);
    }


    @Override
    public Loader<IRequest> onCreateLoader(int id, Bundle args) {

        // The loading state is set whenever a loader is created, on the first start and on every
        // retry.
        setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading)));

        // getLong falls back to 0, which the parameters class treats as no provider filter.
        GetPaymentsRequestParametersFromBundle parameters = new GetPaymentsRequestParametersFromBundle(
                getArguments().getLong(TAG_FILTER, 0),
                getActivity(),
                getAccount(),
                (Date)getArguments().getSerializable(TAG_DATE_FROM),
                (Date)getArguments().getSerializable(TAG_DATE_TO),
                getArguments().getString(TAG_ACCOUNT),
                getArguments().getString(TAG_TRANSACTION_ID));

        GetPaymentsToObjectResponseParameters responseParametersContainer = new GetPaymentsToObjectResponseParameters();

        GetPaymentsMessage message = new GetPaymentsMessage(parameters, responseParametersContainer);
        // Only one message is set, and onLoadFinished relies on that by reading
        // getMessages().get(0).
        HTTPImplementation http = new HTTPImplementation(getAccount(), getActivity());
        http.setMessages(message);

        return new RequestLoader(getActivity(), http);

    }


    @Override
    public void onLoadFinished(Loader<IRequest> loader, IRequest data) {

        // Failure is checked at two levels: the request as a whole, then the exception recorded in
        // the parsed response.
        if (data.isSuccesfull()) {
            GetPaymentsToObjectResponseParameters responseParameters = (GetPaymentsToObjectResponseParameters) ((HTTPImplementation) data).getMessages().get(0).getResponseParameters();

            if (responseParameters.getException() == null) {
                ArrayList<PaymentReport> paymentReports = responseParameters.getFilteredReports();
                // A search with no matches returns the user to the filter screen instead of
                // showing an empty list.
                if (paymentReports.isEmpty()) {
                    Handler handler = new Handler(); // show the toast and go back outside the loader callback
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.paymentsNotFound, Toast.LENGTH_SHORT).show();
                            getFragmentManager().popBackStack();
                        }
                    });
                } else {
                    // The adapter copies and sorts the reports before the normal state reveals the
                    // list.
                    mPaymentHistoryAdapter.setPaymentReports(paymentReports);
                    setFragmentState(FragmentState.NORMAL);
                }

            } else {
                setFragmentState(FragmentState.ERROR.setException(responseParameters.getException()));
            }

        } else {
            setFragmentState(FragmentState.ERROR.setException(data.getException()));

        }

    }


    @Override
    public void onLoaderReset(Loader<IRequest> loader) {
        // NOP
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter, so the position refers to the sorted order.
        PaymentReport paymentReport = (PaymentReport)parent.getAdapter().getItem(position);
        ReportFragment reportFragment = ReportFragment.getInstance(paymentReport);
        reportFragment.show(getFragmentManager());
    }


    private static class PaymentHistoryAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own list, so later changes to the list passed in do not affect the
         * rows shown.
         */
        private final ArrayList<PaymentReport> mPaymentReports = new ArrayList<PaymentReport>();


        public void setPaymentReports(ArrayList<PaymentReport> paymentReports) {
            mPaymentReports.clear();
            mPaymentReports.addAll(paymentReports);

            // Sorts by transaction date in descending order, so a payment made later comes before
            // an earlier one; every report needs a non-null transaction date for compareTo.
            Collections.sort(mPaymentReports, new Comparator<PaymentReport>() {
                @Override
                public int compare(PaymentReport lhs, PaymentReport rhs) {
                    return rhs.getTransactionDate().compareTo(lhs.getTransactionDate());
                }
            });

            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return mPaymentReports.size();
        }


        @Override
        public PaymentReport getItem(int position) {
            return mPaymentReports.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Row ids come from the report ids.
            return getItem(position).getID();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused and every field is overwritten below.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_report, parent, false);
            }

            // ERROR gets the fail icon, IN_PROGRESS and AUTHORIZED share the in-progress icon, and
            // SUCCESS gets the ok icon. The date column shows the payment date for successful
            // reports and the transaction date otherwise.
            switch (getItem(position).getStatus()) {
                case Payment.Status.ERROR:
                    ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_report_status_fail);
                    break;
                case Payment.Status.IN_PROGRESS:
                case Payment.Status.AUTHORIZED:
                    ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_report_status_in_progress);
                    break;
                case Payment.Status.SUCCESS:
                    ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_report_status_ok);
                    break;
            }

            ((TextView)view.findViewById(android.R.id.title)).setText(getItem(position).getToAccount());
            ((TextView)view.findViewById(android.R.id.text1)).setText(getItem(position).getToProviderName());
            ((TextView)view.findViewById(android.R.id.text2)).setText(
                    MoneyFormatter.getInstance().formatMoney(
                            MoneyFactory.createMoneyInstance(getItem(position).getFromAmount())));
            ((TextView)view.findViewById(R.id.date)).setText(DateFormat.getDateTimeInstance().format(getItem(position).getStatus().intValue() == Payment.Status.SUCCESS ? getItem(position).getPaymentDate() : getItem(position).getTransactionDate()));

            return view;
        }
    }



    /**
     * Carries the filter values into the request, turning "no filter" markers into null: provider
     * id 0 and empty or null account and transaction strings.
     */
    private static class GetPaymentsRequestParametersFromBundle extends GetPaymentsRequestParameters {

        private final String mTerminalID;
        private final Long mLookupProviderID;
        private final Date mDateFrom;
        private final Date mDateTo;
        private final String mLookupAccount;
        private final String mLookupTransactionID;


        public GetPaymentsRequestParametersFromBundle(Long lookupProviderID, Context context, Account account, Date dateFrom, Date dateTo, String lookupAccount, String lookupTransactionID) {
            // The terminal id is read once, from the account's user data stored under the key
            // named by the accountTerminalId string.
            mTerminalID = AccountManager.get(context).getUserData(account, context.getString(R.string.accountTerminalId));
            mLookupProviderID = lookupProviderID;
            mDateFrom = dateFrom;
            mDateTo = dateTo;
            mLookupAccount = lookupAccount;
            mLookupTransactionID = lookupTransactionID;
        }


        @Override
        public String getTerminalID() {
            return mTerminalID;
        }


        @Override
        public Long getLookupProviderID() {
            // Compares after unboxing: 0 from the "all providers" row gives null, while 5 gives 5.
            return mLookupProviderID == 0 ? null : mLookupProviderID;
        }


        @Override
        public Date getDateFrom() {
            return mDateFrom;
        }


        @Override
        public Date getDateTo() {
            return mDateTo;
        }


        @Override
        public String getAccountNumber() {
            // TextUtils.isEmpty is true for both null and "", so either means no account filter.
            return TextUtils.isEmpty(mLookupAccount) ? null : mLookupAccount;
        }


        @Override
        public String getTransactionID() {
            return TextUtils.isEmpty(mLookupTransactionID) ? null : mLookupTransactionID;
        }
    }
}
