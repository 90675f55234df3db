package com.valrilix.cashier.android.networking.api.parameters.response.providers;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Параметры ответа проверки реквизитов.
 */
abstract public class CheckPaymentRequisitesResponseParameters extends ResponseParameters {

    /**
     * Обработчик поиска статуса платежа.
     */
    abstract public void onPaymentStatusFound(int status);

    /**
     * Обработчик получения ошибки выполнения платежа.
     */
    abstract public void setPaymentException(XmlProtocolException exception);

    /**
     * Обработчик получения дополнительной информации о проверяемом счете.
     */
    abstract public void onExtraValueFound(String name, String value);

}
