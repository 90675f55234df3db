/*
 * Base for messages of the "agents" category: it passes both parameter objects to Message
 * unchanged and fixes the category string, leaving the message name and reply parsing to
 * subclasses.
 */
package com.valrilix.cashier.android.networking.api.messages;

import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

public abstract class AgentsMessage<K extends RequestParameters, V extends ResponseParameters>
        extends Message<K, V> {

    protected AgentsMessage(K mRequestParameters, V mResponseParameters) {
        super(mRequestParameters, mResponseParameters);
    }

    @Override
    public String getMessageCategory() {
        return "agents";
    }
}
