package com.valrilix.cashier.android.networking.api.parameters.response.providers;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Параметры ответа добавления платежа, не онлайн сервис.
 */
abstract public class AddOfflinePaymentResponseParameters extends ResponseParameters {

    /**
     * Обработчик поиска статуса платежа.
     */
    abstract public void onPaymentStatusFound(int status);

    /**
     * Обработчик получения ошибки выполнения платежа.
     */
    abstract public void setPaymentException(XmlProtocolException exception);

}
