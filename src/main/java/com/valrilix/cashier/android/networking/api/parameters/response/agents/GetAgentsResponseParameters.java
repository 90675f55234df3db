package com.valrilix.cashier.android.networking.api.parameters.response.agents;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Параметры ответа получения агентов.
 */
abstract public class GetAgentsResponseParameters extends ResponseParameters {

    /**
     * Обработчик нахождения агентов.
     */
    abstract public void onAgentFound(
                           Long id,
                           Long distributorId,
                           String inn,
                           String jurAddress,
                           String name,
                           String physAddress,
                           String city,
                           Boolean fiscalMode,
                           String kkmRegistrationNumber,
                           String taxpayerRegistrationNumber,
                           Boolean vatPayer);

}
