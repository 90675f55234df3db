package com.valrilix.cashier.android.networking.api.parameters.response.providers;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Параметры ответа получения групп провайдеров.
 */
abstract public class GetGroupsResponseParameters extends ResponseParameters {

    /**
     * Обработчик поиска группы провайдера.
     */
    abstract public void onGroupFound(long id, String logo, String name, long order, long parentId);

}
