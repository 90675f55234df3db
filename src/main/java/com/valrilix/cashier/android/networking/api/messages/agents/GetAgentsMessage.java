/*
 * Requests the agent list and reports each row element of the reply as one onAgentFound call, so a
 * reply with n rows makes n calls. Attributes are matched by name while walking them by index;
 * unknown attributes are ignored.
 */
package com.valrilix.cashier.android.networking.api.messages.agents;

import com.valrilix.cashier.android.networking.api.messages.AgentsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.agents.GetAgentsResponseParameters;

import org.xmlpull.v1.XmlPullParser;

public class GetAgentsMessage
        extends AgentsMessage<RequestParameters, GetAgentsResponseParameters> {
    public GetAgentsMessage(GetAgentsResponseParameters responseParameters) {
        super(null, responseParameters);
    }

    @Override
    public void parseMessage(XmlPullParser parser, GetAgentsResponseParameters responseParameters)
            throws Exception {

        if ((parser.getEventType() == XmlPullParser.START_TAG) && "row".equals(parser.getName())) {
            // Boxed types start as null, so any attribute missing from the row is passed on as
            // null rather than as 0 or false.
            Long agentId = null;
            Long agentDistributorId = null;
            String agentINN = null;
            String agentJurAddress = null;
            String agentName = null;
            String agentPhysAddress = null;
            String cityName = null;
            Boolean fiscalMode = null;
            String kkmRegistrationNumber = null;
            String agentRegistrationNumber = null;
            Boolean vatPayer = null;

            int attributeCount = parser.getAttributeCount();
            for (int i = 0; i < attributeCount; i++) {
                if ("agt_distributor_id".equals(parser.getAttributeName(i))) {
                    // Long.parseLong and Integer.parseInt throw on malformed text. The exception
                    // leaves parseMessage, Message.parse records it and sets ERROR, and the rest
                    // of the reply is not read.
                    agentDistributorId = Long.parseLong(parser.getAttributeValue(i));
                } else if ("agt_id".equals(parser.getAttributeName(i))) {
                    agentId = Long.parseLong(parser.getAttributeValue(i));
                } else if ("agt_inn".equals(parser.getAttributeName(i))) {
                    agentINN = parser.getAttributeValue(i);
                } else if ("agt_jur_address".equals(parser.getAttributeName(i))) {
                    agentJurAddress = parser.getAttributeValue(i);
                } else if ("agt_name".equals(parser.getAttributeName(i))) {
                    agentName = parser.getAttributeValue(i);
                } else if ("agt_phys_address".equals(parser.getAttributeName(i))) {
                    agentPhysAddress = parser.getAttributeValue(i);
                } else if ("city".equals(parser.getAttributeName(i))) {
                    cityName = parser.getAttributeValue(i);
                } else if ("fiscal_mode".equals(parser.getAttributeName(i))) {
                    // fiscalMode is true only for the value 2; any other number gives false.
                    fiscalMode = Integer.parseInt(parser.getAttributeValue(i)) == 2;
                } else if ("kkm_registration_number".equals(parser.getAttributeName(i))) {
                    kkmRegistrationNumber = parser.getAttributeValue(i);
                } else if ("taxpayer_regnum".equals(parser.getAttributeName(i))) {
                    agentRegistrationNumber = parser.getAttributeValue(i);
                } else if ("vat-payer".equals(parser.getAttributeName(i))) {
                    // vatPayer is true only for the value 0, e.g. "0" gives true and "1" gives
                    // false.
                    vatPayer = Integer.parseInt(parser.getAttributeValue(i)) == 0;
                }
            }

            responseParameters.onAgentFound(agentId, agentDistributorId, agentINN, agentJurAddress,
                    agentName, agentPhysAddress, cityName, fiscalMode, kkmRegistrationNumber,
                    agentRegistrationNumber, vatPayer);
        }

    }

    @Override
    public String getMessageName() {
        return "getAgents";
    }
}
