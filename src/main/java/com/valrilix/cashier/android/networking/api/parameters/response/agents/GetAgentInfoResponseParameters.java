package com.valrilix.cashier.android.networking.api.parameters.response.agents;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Параметры ответа получения информации об агенте.
 */
abstract public class GetAgentInfoResponseParameters extends ResponseParameters {

    /**
     * Обработчик обновления информации об агенте.
     */
    abstract public void onAgentInfoFound(
                           String address,
                           String fio,
                           Long id,
                           String inn,
                           String name,
                           String mainPhone,
                           String additionalPhonesCount,
                           String emailsCount,
                           String site,
                           String description,
                           Integer currencyId);

}
