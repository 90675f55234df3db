/*
 * Describes the getGroups call of the providers group, which sends no request parameters and turns
 * each group element of the reply into a callback on the response parameters.
 */
package com.valrilix.cashier.android.networking.api.messages.providers;

import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.GetGroupsResponseParameters;

import org.xmlpull.v1.XmlPullParser;

public class GetGroupsMessage extends ProvidersMessage<RequestParameters, GetGroupsResponseParameters> {

    public GetGroupsMessage(GetGroupsResponseParameters responseParameters) {
        super(null, responseParameters);
    }

    @Override
    public String getMessageName() {
        return "getGroups";
    }

    @Override
    public void parseMessage(XmlPullParser parser, GetGroupsResponseParameters responseParameters) throws Exception {
        // Each group start tag gives one onGroupFound call with id, logo, name, orderId and
        // parentId. The three numeric attributes are parsed with Long.parseLong, so if one is
        // absent or not a number, a NumberFormatException leaves the method.
        if (parser.getEventType() == XmlPullParser.START_TAG && "group".equals(parser.getName())) {
            responseParameters.onGroupFound(Long.parseLong(parser.getAttributeValue(null, "id")),
                    parser.getAttributeValue(null, "logo"),
                    parser.getAttributeValue(null, "name"),
                    Long.parseLong(parser.getAttributeValue(null, "orderId")),
                    Long.parseLong(parser.getAttributeValue(null, "parentId")));
        }
    }
}
