package com.valrilix.cashier.android.networking.api.parameters.request.reports;

import com.valrilix.cashier.android.networking.api.parameters.request.TerminalRequestParameters;

import java.util.Date;

/**
 * Параметры запроса на получение платежей по терминалу.
 */
abstract public class GetPaymentsRequestParameters extends TerminalRequestParameters {

    /**
     * Дата от.
     */
    abstract public Date getDateFrom();

    /**
     * Дата до.
     */
    abstract public Date getDateTo();

    /**
     * Номер транзакции на терминале.
     */
    abstract public String getTransactionID();

    /**
     * ИД провайдера для его индексации UI.
     */
    abstract public Long getLookupProviderID();

    /**
     * Номер счета.
     */
    abstract public String getAccountNumber();

}
