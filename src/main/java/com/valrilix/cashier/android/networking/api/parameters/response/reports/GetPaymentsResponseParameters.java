/*
 * Abstract response type: a subclass implements onPaymentReportFound to take the fields of one
 * payment record, with its creation and update times given both as long values and as Dates.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.reports;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import java.math.BigDecimal;
import java.util.Date;

public abstract class GetPaymentsResponseParameters extends ResponseParameters {

    public abstract void onPaymentReportFound(long transactionId, int paymentStatus, int paymentStatusDetail, Long accountId, Long commissionAccountId, BigDecimal amount, BigDecimal commissionAmount, Long commissionProfileId, Long authAgentAccountId, long created, long updated, Date createdDate, Date updatedDate, String extraNote, long providerTransactionId, long bankCardId, String bankCardNumber, String receiptNumber, Date noteDate, long errorCode);
}
