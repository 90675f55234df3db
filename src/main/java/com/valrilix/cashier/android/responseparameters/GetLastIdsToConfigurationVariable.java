/*
 * Copies the last payment transaction ID and last receipt ID from a parsed response into the
 * Configuration. The values are persisted only by the save in onResponseParseFinished, which must
 * follow onLastPaymentFound.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.Context;

import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetLastIdsResponseParameters;
import com.valrilix.cashier.android.uservariables.Configuration;

public class GetLastIdsToConfigurationVariable extends GetLastIdsResponseParameters {

    private final Context mContext;

    public GetLastIdsToConfigurationVariable(Context context) {
        mContext = context;
    }

    @Override
    public void onLastPaymentFound(long lastPaymentID, long lastReceiptID) {
        Configuration.getConfiguration(mContext).setLastPaymentTransactionID(lastPaymentID);
        Configuration.getConfiguration(mContext).setLastReceiptID(lastReceiptID);
    }

    @Override
    public void onResponseParseFinished() {
        // Fetches the configuration again and saves it, including the two IDs set above.
        Configuration.saveConfiguration(Configuration.getConfiguration(mContext), mContext);
    }
}
