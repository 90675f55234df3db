package com.valrilix.cashier.android.networking.api.parameters.request.terminals;

import com.valrilix.cashier.android.networking.api.parameters.request.TerminalRequestParameters;

/**
 * Параметры запроса на получение комиссионных профилей терминала.
 */
abstract public class GetCommissionProfilesRequestParameters extends TerminalRequestParameters {

    /**
     * Агент.
     */
    abstract public String getAgent();

}
