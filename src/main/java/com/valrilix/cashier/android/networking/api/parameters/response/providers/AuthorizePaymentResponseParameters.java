package com.valrilix.cashier.android.networking.api.parameters.response.providers;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Параметры ответа авторизации платежа.
 */
abstract public class AuthorizePaymentResponseParameters extends ResponseParameters {

    /**
     * Обработчик поиска статуса платежа.
     */
    abstract public void onPaymentStatusFound(int status);

    /**
     * Обработчик получения ошибки выполнения платежа.
     */
    abstract public void setPaymentException(XmlProtocolException exception);

    /**
     * Обработчик поиска дополнительной информации к платежу
     */
    abstract public void onExtraFound(String name, String value);

}
