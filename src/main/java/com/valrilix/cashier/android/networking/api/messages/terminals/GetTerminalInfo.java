/*
 * Builds the getTerminalInfo request for an optional target terminal. The attributes of a terminal
 * start tag in the reply are passed to the response as twelve raw strings. Nothing is parsed or
 * converted, so each value may be null when its attribute is absent.
 */
package com.valrilix.cashier.android.networking.api.messages.terminals;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.messages.TerminalsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.TerminalRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.request.terminals.GetTerminalInfoResponseParams;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public class GetTerminalInfo
        extends TerminalsMessage<TerminalRequestParameters,GetTerminalInfoResponseParams> {


    /**
     * Request parameters may be null; buildMessage checks for that before reading the terminal id.
     */
    public GetTerminalInfo(TerminalRequestParameters request, GetTerminalInfoResponseParams response) {
        super(request, response);
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#getMessageName()
     */
    @Override
    public String getMessageName() {
        return "getTerminalInfo";
    }

    /**
     * Base content comes first, then target-terminal only when a non-empty terminal id is given.
     */
    @Override
    public void buildMessage(XMLBuilder b, TerminalRequestParameters params) {
        super.buildMessage(b, params);
        if (params != null && !TextUtils.isEmpty(params.getTerminalID())) {
            b.tag("target-terminal").text(params.getTerminalID()).up();
        }
    }

    @Override
    public void parseMessage(XmlPullParser xpp, GetTerminalInfoResponseParams params) throws Exception {
        if(xpp.getEventType() == XmlPullParser.START_TAG && "terminal".equals(xpp.getName())){
            // Argument order must match the parameters of onTerminalFound. All twelve are Strings,
            // so a swap would compile unnoticed; note that id is passed sixth, after label.
            params.onTerminalFound(xpp.getAttributeValue(null,"address"),
                    xpp.getAttributeValue(null,"agent"),
                    xpp.getAttributeValue(null,"agent-name"),
                    xpp.getAttributeValue(null,"configuration"),
                    xpp.getAttributeValue(null,"label"),
                    xpp.getAttributeValue(null,"id"),
                    xpp.getAttributeValue(null,"info"),
                    xpp.getAttributeValue(null,"phone"),
                    xpp.getAttributeValue(null,"receipt-address"),
                    xpp.getAttributeValue(null,"region-id"),
                    xpp.getAttributeValue(null,"region-name"),
                    xpp.getAttributeValue(null,"type"));
            }
    }
}
