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
                           String agent,
                           String inn,
                           Long id,
                           String okpo,
                           String accNumber,
                           String bankCode,
                           String bankName,
                           String bankCorrAccount,
                           String ministryCode,
                           String kpp,
                           Integer bankId);

}
