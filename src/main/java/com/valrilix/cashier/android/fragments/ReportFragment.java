/*
 * Shows one PaymentReport as a list of label and value rows inside a dialog that has a Close
 * button. The report is passed to getInstance and kept only in a field, and retaining the instance
 * keeps that field across configuration changes. ReportAdapter maps each position to a fixed
 * field: provider, account, amount paid, amount credited, commission, status with an icon, date,
 * terminal, unique ID and ID. An error-description row is added only for the ERROR status.
 */
package com.valrilix.cashier.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderDialogFragment;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.objects.Payment;
import com.valrilix.cashier.android.objects.PaymentReport;
import com.valrilix.cashier.android.utils.ExceptionDescriptionGenerator;

import java.text.DateFormat;

public class ReportFragment extends BaseLoaderDialogFragment {

    private PaymentReport mPaymentReport;

    public static final ReportFragment getInstance(PaymentReport report) {
        final ReportFragment fragment = new ReportFragment();
        // The report is not stored in the arguments, so the retained instance is what keeps
        // mPaymentReport across configuration changes.
        fragment.setRetainInstance(true);
        fragment.mPaymentReport = report;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_list, container, false);
        ((ListView)rootView.findViewById(android.R.id.list)).setAdapter(new ReportAdapter());
        return rootView;
    }

    @Override
    public void setupDialog(AlertDialog.Builder builder) {
        super.setupDialog(builder);

        builder.setNegativeButton(R.string.btnDlgErrorClose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private class ReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Status 0 lists rows 0 to 10, with the error row. Any other status lists rows 0 to 9.
            return (mPaymentReport.getStatus().intValue() == Payment.Status.ERROR) ? 11 : 10;
        }

        @Override
        public Object getItem(int i) {
            // Items are just their positions, and every item ID is 0. Rows are identified only by
            // position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused, so every row sets both texts itself.
            if(view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_double,
                        viewGroup, false);
            }
            TextView title = (TextView)view.findViewById(android.R.id.text1);
            TextView value = (TextView)view.findViewById(android.R.id.text2);
            // Clears any status icon left by a recycled view that last showed row 5.
            value.setCompoundDrawables(null, null, null, null);
            switch (i) {
                case 0:
                    title.setText(R.string.reportProviderTitle);
                    value.setText(mPaymentReport.getToProviderName());
                    break;
                case 1:
                    title.setText(R.string.reportAccountTitle);
                    value.setText(mPaymentReport.getToAccount());
                    break;
                case 2:
                    title.setText(R.string.reportFromTitle);
                    value.setText(MoneyFactory.createMoneyInstance(mPaymentReport.getFromAmount()).toString());
                    break;
                case 3:
                    title.setText(R.string.reportToTitle);
                    value.setText(MoneyFactory.createMoneyInstance(mPaymentReport.getToAmount()).toString());
                    break;
                case 4:
                    title.setText(R.string.reportCommissionTitle);
                    // Commission is from minus to. For example, 105.00 paid and 100.00 credited
                    // gives 5.00.
                    value.setText(MoneyFactory.createMoneyInstance(mPaymentReport.getFromAmount().subtract(mPaymentReport.getToAmount())).toString());
                    break;
                case 5:
                    title.setText(R.string.reportStatusTitle);
                    switch (mPaymentReport.getStatus()) {
                        case Payment.Status.AUTHORIZED:
                            value.setText(R.string.statusAuthorized);
                            value.setCompoundDrawablesWithIntrinsicBounds(value.getContext().getResources().getDrawable(R.drawable.ic_report_status_in_progress), null, null, null);
                            break;
                        case Payment.Status.ERROR:
                            value.setText(R.string.statusError);
                            value.setCompoundDrawablesWithIntrinsicBounds(value.getContext().getResources().getDrawable(R.drawable.ic_report_status_fail), null, null, null);
                            break;
                        case Payment.Status.IN_PROGRESS:
                            value.setText(R.string.statusInProgress);
                            value.setCompoundDrawablesWithIntrinsicBounds(value.getContext().getResources().getDrawable(R.drawable.ic_report_status_in_progress), null, null, null);
                            break;
                        case Payment.Status.SUCCESS:
                            value.setText(R.string.statusSuccess);
                            value.setCompoundDrawablesWithIntrinsicBounds(value.getContext().getResources().getDrawable(R.drawable.ic_report_status_ok), null, null, null);
                            break;
                    }
                    break;
                case 6:
                    title.setText(R.string.reportDateTitle);
                    // A successful payment shows its payment date, and every other status shows
                    // the transaction date. Both are formatted with the default locale's date-time
                    // format.
                    value.setText(DateFormat.getDateTimeInstance().format((mPaymentReport.getStatus().intValue() == Payment.Status.SUCCESS) ? mPaymentReport.getPaymentDate() : mPaymentReport.getTransactionDate()));
                    break;
                case 7:
                    title.setText(R.string.reportTerminalTitle);
                    value.setText(mPaymentReport.getTerminalID());
                    break;
                case 8:
                    title.setText(R.string.reportUniqueIDTitle);
                    value.setText(Long.toString(mPaymentReport.getUID()));
                    break;
                case 9:
                    title.setText(R.string.reportIDTitle);
                    value.setText(Long.toString(mPaymentReport.getID()));
                    break;
                case 10:
                    title.setText(R.string.reportErrorCodeTitle);
                    // The raw error code is wrapped in an XmlProtocolException so the shared
                    // description generator can turn it into readable text.
                    value.setText(ExceptionDescriptionGenerator.getDescription(new XmlProtocolException(mPaymentReport.getErrorCode()), getActivity()));
                    break;
            }

            return view;
        }
    }
}
