/*
 * Builds and reads the confirmPayment call of the providers group. The request carries only the
 * payment id inside a payment element. The reply is read from the attributes of a payment start
 * tag: a nonzero result is handed over as an XmlProtocolException and the status as an int.
 */
package com.valrilix.cashier.android.networking.api.messages.providers;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.providers.ConfirmPaymentRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.ConfirmPaymentResponseParameters;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public class ConfirmPaymentMessage extends ProvidersMessage<ConfirmPaymentRequestParameters, ConfirmPaymentResponseParameters> {

    public ConfirmPaymentMessage(ConfirmPaymentRequestParameters parameters, ConfirmPaymentResponseParameters responseParameters) {
        super(parameters, responseParameters);
    }

    @Override
    public void parseMessage(XmlPullParser xpp, ConfirmPaymentResponseParameters responseParameters) throws Exception {
        // Acts only on a payment start tag. The id attribute is skipped; for result="5" an
        // XmlProtocolException with code 5 goes to onPaymentExceptionFound, while result="0"
        // reports nothing; status is parsed as an int, and a non-numeric value makes parseInt
        // throw.
        if (xpp.getEventType() == XmlPullParser.START_TAG && "payment".equals(xpp.getName())) {
            int attributesCount = xpp.getAttributeCount();
            for (int i = 0; i < attributesCount; i++) {
                if ("id".equals(xpp.getAttributeName(i))) {
                    continue;
                }

                if ("result".equals(xpp.getAttributeName(i))) {
                    final int xmlResult = Integer.parseInt(xpp.getAttributeValue(i));
                    if (xmlResult != 0) {
                        responseParameters.onPaymentExceptionFound(new XmlProtocolException(Integer.parseInt(xpp.getAttributeValue(i))));
                    }
                } else if ("status".equals(xpp.getAttributeName(i))) {
                    responseParameters.onPaymentStatusFound(Integer.parseInt(xpp.getAttributeValue(i)));
                }
            }
        }
    }

    @Override
    public void buildMessage(XMLBuilder builder, ConfirmPaymentRequestParameters parameters) {
        // Only the payment id is sent; no amounts, extras or receipt are written.
        builder.tag("payment")
                .attr("id", Long.toString(parameters.getPaymentID()));
    }

    @Override
    public String getMessageName() {
        return "confirmPayment";
    }
}
