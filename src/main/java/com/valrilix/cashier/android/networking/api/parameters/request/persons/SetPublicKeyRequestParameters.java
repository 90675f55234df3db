package com.valrilix.cashier.android.networking.api.parameters.request.persons;

import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;

/**
 * Параметры запроса на назначение публичного ключа
 */
abstract public class SetPublicKeyRequestParameters extends RequestParameters {

    /**
     * Публичный ключ.
     */
    abstract public String getPubKey();

}
