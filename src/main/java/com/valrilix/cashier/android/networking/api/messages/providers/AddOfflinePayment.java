/*
 * Builds and reads the addOfflinePayment call of the providers group. buildMessage writes one
 * payment element with the payment id, an optional comment and an optional extras child, then
 * from, to and receipt children. parseMessage reads only the result and status attributes of a
 * payment start tag and hands them to the response parameters. One number format inside
 * buildMessage is used for both amounts, so they share the same layout.
 */
package com.valrilix.cashier.android.networking.api.messages.providers;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.providers.AddOfflinePaymentRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.AddOfflinePaymentResponseParameters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.moneyutils.CurrencyUtils;
import ru.mw.moneyutils.Money;
import ru.mw.util.xml.XMLBuilder;

public class AddOfflinePayment extends ProvidersMessage<AddOfflinePaymentRequestParameters, AddOfflinePaymentResponseParameters> {

    public AddOfflinePayment(AddOfflinePaymentRequestParameters parameters, AddOfflinePaymentResponseParameters responseParameters) {
        super(parameters, responseParameters);
    }

    @Override
    public void parseMessage(XmlPullParser xpp, AddOfflinePaymentResponseParameters responseParameters) throws Exception {
        // Does nothing unless the parser is on a payment start tag. Attributes are checked by
        // name: id is skipped, a result other than 0 becomes an XmlProtocolException carrying that
        // code, status is passed on as an int, and others are ignored. For result="0" status="3",
        // no exception is set and status 3 is reported; a non-integer value makes Integer.parseInt
        // throw out of the method.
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
        }
    }

    @Override
    public void buildMessage(XMLBuilder builder,
                             AddOfflinePaymentRequestParameters parameters) {

        builder.tag("payment").attr("id", Long.toString(parameters.getPaymentID()));
        // TextUtils.isEmpty is true for null and for an empty string, so the comment attribute
        // appears only when it has text.
        if (!TextUtils.isEmpty(parameters.getPaymentComment())) builder.attr("comment", parameters.getPaymentComment());

        Map<String, String> extraFields = parameters.getExtraFields();
        // A null map writes no extras element, while an empty map still writes an empty one;
        // attributes follow the map's key iteration order.
        if (extraFields != null) {
            builder.tag("extras");
            for (String extraKey : extraFields.keySet()) {
                String extraValue = extraFields.get(extraKey);
                String extraKeyIncome;
                // The _extra_ prefix is dropped before sending, so _extra_code goes out as code,
                // while a key without the prefix is sent unchanged.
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

        // The separator is set to a dot and grouping is turned off, so the text does not follow
        // the device locale; with #0.00, 1234.5 becomes 1234.50 and 0.5 becomes 0.50.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setMonetaryDecimalSeparator('.');
        NumberFormat sumFormat = new DecimalFormat("#0.00", decimalFormatSymbols);
        sumFormat.setGroupingUsed(false);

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

        // Closes the payment element opened at the start of the method.
        builder.up();
    }

    @Override
    public String getMessageName() {
        return "addOfflinePayment";
    }
}
