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
                           Long parentId,
                           String agent,
                           String inn,
                           String okpo,
                           String accNumber,
                           String bankCode,
                           Boolean allowAffTerminals,
                           String bankName,
                           String bankCorrAccount,
                           Boolean usePayAgent);

}
