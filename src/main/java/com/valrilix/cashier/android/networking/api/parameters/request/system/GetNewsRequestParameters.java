package com.valrilix.cashier.android.networking.api.parameters.request.system;

import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;

/**
 * Параметры запроса получения новостей.
 */
abstract public class GetNewsRequestParameters extends RequestParameters {

    /**
     * ИД последней новости.
     */
    abstract public Long getLastNewsItemID();

}
