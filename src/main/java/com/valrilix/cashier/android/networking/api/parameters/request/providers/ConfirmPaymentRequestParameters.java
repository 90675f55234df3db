package com.valrilix.cashier.android.networking.api.parameters.request.providers;

import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;

/**
 * Параметры запроса на подтверждение платежа.
 */
abstract public class ConfirmPaymentRequestParameters extends RequestParameters {

    /**
     * Собственный номер транзакции.
     */
    abstract public long getPaymentID();

}
