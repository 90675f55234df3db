/*
 * Collects parsed payment reports as PaymentReport objects held in memory for the caller to read
 * after parsing. Each onPaymentReportFound call builds one report from its arguments and appends
 * it in arrival order. getPaymentReports returns that list itself, while getFilteredReports builds
 * a new list of only the reports that have no destination agent. Nothing is written to storage.
 */
package com.valrilix.cashier.android.responseparameters;

import com.valrilix.cashier.android.networking.api.parameters.response.reports.GetPaymentsResponseParameters;
import com.valrilix.cashier.android.objects.PaymentReport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class GetPaymentsToObjectResponseParameters extends GetPaymentsResponseParameters {

    /**
     * Grows by one entry per parsed report and is never cleared.
     */
    private final ArrayList<PaymentReport> mPaymentReports = new ArrayList<>();

    @Override
    public void onPaymentReportFound(long cancelUID, int errorCode, int status, Long fromAgentID, Long toAgentID,
                                     BigDecimal fromAmount, BigDecimal toAmount, Long toProviderID,
                                     Long fromProviderID, long ID, long operatorID, Date paymentDate,
                                     Date recieptDate, String terminalID, long paymentID, long recieptID,
                                     String toAccount, String toProviderName, Date transactionDate, long UID) {
        // The Long and object arguments are stored as given, including null, so the later filter
        // can test toAgentID for null.
        PaymentReport paymentReport = new PaymentReport();
        paymentReport.setCancelUID(cancelUID);
        paymentReport.setErrorCode(errorCode);
        paymentReport.setFromAgentID(fromAgentID);
        paymentReport.setToAgentID(toAgentID);
        paymentReport.setFromAmount(fromAmount);
        paymentReport.setToAmount(toAmount);
        paymentReport.setFromProviderID(fromProviderID);
        paymentReport.setID(ID);
        paymentReport.setOperatorID(operatorID);
        paymentReport.setPaymentDate(paymentDate);
        paymentReport.setRecieptDate(recieptDate);
        paymentReport.setTerminalID(terminalID);
        paymentReport.setPaymentID(paymentID);
        paymentReport.setRecieptID(recieptID);
        paymentReport.setToAccount(toAccount);
        paymentReport.setToProviderName(toProviderName);
        paymentReport.setTransactionDate(transactionDate);
        paymentReport.setUID(UID);
        paymentReport.setStatus(status);
        paymentReport.setToProviderID(toProviderID);

        mPaymentReports.add(paymentReport);
    }

    /**
     * Returns the internal list itself, so changes made by the caller also change what
     * getFilteredReports later reads.
     */
    public ArrayList<PaymentReport> getPaymentReports() {
        return mPaymentReports;
    }

    /**
     * Keeps reports whose toAgentID is null, in their original order. For example, with toAgentID
     * values null, 5, null, the result holds the first and third reports. With no reports, the
     * result is an empty list.
     */
    public ArrayList<PaymentReport> getFilteredReports() {
        final ArrayList<PaymentReport> paymentReports = getPaymentReports();
        final ArrayList<PaymentReport> filteredReports = new ArrayList<>();

        for (PaymentReport paymentReport : paymentReports) {
            if (paymentReport.getToAgentID() == null) filteredReports.add(paymentReport);
        }

        return filteredReports;
    }
}
