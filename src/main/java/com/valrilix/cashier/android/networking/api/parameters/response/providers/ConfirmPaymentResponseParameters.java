package com.valrilix.cashier.android.networking.api.parameters.response.providers;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Параметры ответа подтверждения платежа.
 */
abstract public class ConfirmPaymentResponseParameters extends ResponseParameters {

    /**
     * Обработчик поиска статуса платежа.
     */
    abstract public void onPaymentStatusFound(int status);

    /**
     * Обработчик получения ошибки выполнения платежа.
     */
    abstract public void onPaymentExceptionFound(XmlProtocolException exception);

}
