package com.valrilix.cashier.android.networking.api.parameters.response.agents;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import java.math.BigDecimal;

/**
 * Параметры ответа получения баланса.
 */
abstract public class GetBalanceResponseParameters extends ResponseParameters {

    /**
     * Обработчик поиска баланса.
     */
    abstract public void onBalance(BigDecimal amount);

    /**
     * Обработчик поиска ограничения овердрафта.
     */
    abstract public void onOverdraft(BigDecimal amount);

    /**
     * Обработчик поиска идентификатора текущего агента.
     */
    abstract public void onAgentId(Long id);

}
