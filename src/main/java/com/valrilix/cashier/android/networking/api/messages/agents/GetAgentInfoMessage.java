/*
 * Requests the agent's profile with an empty body, because the request parameters are null and
 * buildMessage is not overridden. It turns the reply's agent element into one onAgentInfoFound
 * callback.
 */
package com.valrilix.cashier.android.networking.api.messages.agents;

import com.valrilix.cashier.android.networking.api.messages.AgentsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.agents.GetAgentInfoResponseParameters;

import org.xmlpull.v1.XmlPullParser;

public class GetAgentInfoMessage
        extends AgentsMessage<RequestParameters, GetAgentInfoResponseParameters> {
    public GetAgentInfoMessage(GetAgentInfoResponseParameters responseParameters) {
        super(null, responseParameters);
    }

    @Override
    public void parseMessage(XmlPullParser parser, GetAgentInfoResponseParameters responseParameters)
            throws Exception {
        // Only the start tag of an agent element is acted on; every other event that parse
        // forwards is ignored. Attributes that are absent reach the callback as null strings.
        if ((parser.getEventType() == XmlPullParser.START_TAG) && "agent".equals(parser.getName())) {

            String address = parser.getAttributeValue(null, "address");
            String fio = parser.getAttributeValue(null, "fio");
            // A missing or non-numeric id becomes 0.
            long id = parseLong(parser.getAttributeValue(null, "id"), 0L);
            String inn = parser.getAttributeValue(null, "inn");
            String name = parser.getAttributeValue(null, "name");
            String mainPhone = parser.getAttributeValue(null, "phone");
            // The phone and email counts are passed on as raw text and are not parsed.
            String additionalPhonesCount = parser.getAttributeValue(null, "cnt-phone");
            String emailsCount = parser.getAttributeValue(null, "cnt-email");
            String site = parser.getAttributeValue(null, "www");
            String description = parser.getAttributeValue(null, "info");
            // 643 - код рубля по умолчанию
            int currencyId = parseInt(parser.getAttributeValue(null, "cur-id"), 643);

            responseParameters.onAgentInfoFound(address, fio, id, inn, name, mainPhone,
                    additionalPhonesCount, emailsCount, site, description, currencyId);
        }
    }

    @Override
    public String getMessageName() {
        return "getAgentInfo";
    }
}
