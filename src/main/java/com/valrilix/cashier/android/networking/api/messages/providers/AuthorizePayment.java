/*
 * Builds and reads the authorizePayment call of the providers group. The request has the same
 * layout as addOfflinePayment: a payment element with id, optional comment, optional extras, and
 * from, to and receipt children. Reading the reply goes further: after taking result and status
 * from the payment start tag, parseMessage walks the parser forward through the payment body and
 * reports every attribute of an extras element to the response parameters.
 */
package com.valrilix.cashier.android.networking.api.messages.providers;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.providers.AuthorizePaymentRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.AuthorizePaymentResponseParameters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.moneyutils.CurrencyUtils;
import ru.mw.moneyutils.Money;
import ru.mw.util.xml.XMLBuilder;

public class AuthorizePayment extends ProvidersMessage<AuthorizePaymentRequestParameters, AuthorizePaymentResponseParameters> {

    public AuthorizePayment(AuthorizePaymentRequestParameters parameters,
                            AuthorizePaymentResponseParameters responseParameters) {
        super(parameters, responseParameters);
    }

    @Override
    public void parseMessage(XmlPullParser xpp, AuthorizePaymentResponseParameters responseParameters) throws Exception {
        // Only a payment start tag triggers parsing; an id attribute is skipped, a nonzero result
        // is stored as an XmlProtocolException with that code, and status is reported as an int.
        if (xpp.getEventType() == XmlPullParser.START_TAG && "payment".equals(xpp.getName())) {
            int attributesCount = xpp.getAttributeCount();
            for (int i = 0; i < attributesCount; i++) {
                if ("id".equals(xpp.getAttributeName(i))) {
                    continue;
                }

                if ("result".equals(xpp.getAttributeName(i))) {
                    final int xmlResult = Integer.parseInt(xpp.getAttributeValue(i));
                    if (xmlResult != 0) {
                        responseParameters.setPaymentException(new XmlProtocolException(Integer.parseInt(xpp.getAttributeValue(i))));
                    }
                } else if ("status".equals(xpp.getAttributeName(i))) {
                    responseParameters.onPaymentStatusFound(Integer.parseInt(xpp.getAttributeValue(i)));
                }
            }

            // The loop starts on the payment start tag itself, which matches neither test, and
            // then advances event by event. It stops on the payment end tag, so the parser is left
            // on that tag when the method returns.
            do {
                if (xpp.getEventType() == XmlPullParser.END_TAG && "payment".equals(xpp.getName())) {
                    break;
                }

                // Each attribute of an extras element is reported as a name and value pair;
                // <extras a="1" b="2"/> gives two calls, (a, 1) and (b, 2).
                if (xpp.getEventType() == XmlPullParser.START_TAG && "extras".equals(xpp.getName())) {
                    int extraCount = xpp.getAttributeCount();
                    for (int j = 0; j < extraCount; j++) {
                        String extraName = xpp.getAttributeName(j);
                        String extraValue = xpp.getAttributeValue(j);
                        responseParameters.onExtraFound(extraName, extraValue);
                    }
                }

                xpp.next();
            } while (true);
        }
    }

    @Override
    public void buildMessage(XMLBuilder builder, AuthorizePaymentRequestParameters parameters) {
        builder.tag("payment").attr("id", Long.toString(parameters.getPaymentID()));

        // Written only for a non-null, non-empty comment.
        if (!TextUtils.isEmpty(parameters.getPaymentComment())) builder.attr("comment", parameters.getPaymentComment());

        Map<String, String> extraFields = parameters.getExtraFields();
        // A null map skips extras entirely; for each key a leading _extra_ is removed, so
        // _extra_code is sent as code.
        if (extraFields != null) {
            builder.tag("extras");
            for (String extraKey : extraFields.keySet()) {
                String extraValue = extraFields.get(extraKey);
                String extraKeyIncome;
                if (extraKey.startsWith("_extra_")) {
                    extraKeyIncome = extraKey.substring("_extra_".length());
                } else {
                    extraKeyIncome = extraKey;
                }
                builder.attr(extraKeyIncome, extraValue);
            }
            builder.up();
        }

        final Money fromAmount = parameters.getFromAmount();

        // Fixing the dot separator and turning off grouping keeps amounts like 1234.5 as 1234.50,
        // whatever the device locale.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setMonetaryDecimalSeparator('.');
        NumberFormat sumFormat = new DecimalFormat("#0.00", decimalFormatSymbols);
        sumFormat.setGroupingUsed(false);

        // Currencies go out as numeric codes from CurrencyUtils, and amounts as text with two
        // decimals.
        builder.tag("from")
                .attr("currency", Integer.toString(CurrencyUtils.getNumericCodeFromCurrency(fromAmount.getCurrency())))
                .attr("amount", sumFormat.format(fromAmount.getSum()))
                .up();

        builder.tag("to")
                .attr("service", Long.toString(parameters.getProviderID()))
                .attr("account", parameters.getAccountValue())
                .attr("currency", Integer.toString(CurrencyUtils.getNumericCodeFromCurrency(parameters.getToAmount().getCurrency())))
                .attr("amount", sumFormat.format(parameters.getToAmount().getSum()))
                .up();

        builder.tag("receipt")
                .attr("id", Long.toString(parameters.getReceiptID()))
                .attr("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(parameters.getReceiptDate()))
                .up();

        // Closes payment; the from, to and receipt children were each closed with their own up().
        builder.up();
    }

    @Override
    public String getMessageName() {
        return "authorizePayment";
    }
}
