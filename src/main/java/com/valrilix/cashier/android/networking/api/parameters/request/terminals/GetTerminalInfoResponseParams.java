package com.valrilix.cashier.android.networking.api.parameters.request.terminals;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

/**
 * Subclasses receive the attributes of each terminal element, as raw strings that may be null.
 */
public abstract class GetTerminalInfoResponseParams extends ResponseParameters {

    public abstract void onTerminalFound(String address, String agent, String agentName, String configuration,
                                         String label, String terminalid, String information, String phone,
                                         String receiptAddress, String regionId, String regionName, String type);

}
