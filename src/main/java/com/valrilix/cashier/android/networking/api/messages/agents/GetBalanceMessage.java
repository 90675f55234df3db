/*
 * Requests the agent balance and forwards the balance, overdraft and agent-id child elements of
 * the reply to their callbacks as they are met.
 */
package com.valrilix.cashier.android.networking.api.messages.agents;

import com.valrilix.cashier.android.networking.api.messages.AgentsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.agents.GetBalanceResponseParameters;

import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;

public class GetBalanceMessage
        extends AgentsMessage<RequestParameters, GetBalanceResponseParameters> {
    public GetBalanceMessage(GetBalanceResponseParameters responseParameters) {
        super(null, responseParameters);
    }

    @Override
    public void parseMessage(XmlPullParser parser, GetBalanceResponseParameters responseParameters)
            throws Exception {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if ("balance".equals(parser.getName())) {
                // nextText reads the element's text and leaves the parser on its end tag, so the
                // next() call in Message.parse continues after the element. BigDecimal keeps the
                // decimal text exact; empty or malformed text throws, and the message ends in
                // ERROR.
                responseParameters.onBalance(new BigDecimal(parser.nextText()));
            } else if ("overdraft".equals(parser.getName())) {
                responseParameters.onOverdraft(new BigDecimal(parser.nextText()));
            } else if ("agent-id".equals(parser.getName())) {
                responseParameters.onAgentId(Long.parseLong(parser.nextText()));
            }
        }
    }

    @Override
    public String getMessageName() {
        return "getBalance";
    }
}
