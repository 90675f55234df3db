/*
 * Builds and reads the checkPaymentRequisites call of the providers group. The request uses the
 * same payment, extras, from, to and receipt layout as the other payment calls, but it tolerates
 * missing data: absent amounts fall back to 10 rubles, a null account is left out, and receipt is
 * written only when a receipt id is set. The reply is read the same way as for authorizePayment:
 * result and status come from the payment start tag, then extras attributes are collected until
 * the payment end tag.
 */
package com.valrilix.cashier.android.networking.api.messages.providers;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.providers.CheckPaymentRequisitesRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.CheckPaymentRequisitesResponseParameters;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.moneyutils.CurrencyUtils;
import ru.mw.moneyutils.Money;
import ru.mw.util.xml.XMLBuilder;

public class CheckPaymentRequisitesMessage extends
        ProvidersMessage<CheckPaymentRequisitesRequestParameters, CheckPaymentRequisitesResponseParameters> {

    public CheckPaymentRequisitesMessage(CheckPaymentRequisitesRequestParameters parameters, CheckPaymentRequisitesResponseParameters responseParameters) {
        super(parameters, responseParameters);
    }

    @Override
    public void parseMessage(XmlPullParser xpp, CheckPaymentRequisitesResponseParameters responseParameters) throws Exception {
        // Nothing happens unless the parser is on a payment start tag. A nonzero result becomes an
        // XmlProtocolException with that code, status is reported as an int, and id and other
        // attributes are ignored.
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

            // Moves the parser from the payment start tag until it reaches the payment end tag,
            // looking at each event in between.
            do {
                if (xpp.getEventType() == XmlPullParser.END_TAG && "payment".equals(xpp.getName())) {
                    break;
                }

                if (xpp.getEventType() == XmlPullParser.START_TAG && "extras".equals(xpp.getName())) {
                    int extraCount = xpp.getAttributeCount();
                    for (int j = 0; j < extraCount; j++) {
                        String extraName = xpp.getAttributeName(j);
                        String extraValue = xpp.getAttributeValue(j);
                        // Extras values go to the response parameters held by the message,
                        // obtained through getResponseParameters(), instead of through the method
                        // argument.
                        getResponseParameters().onExtraValueFound(extraName, extraValue);
                    }

                }

                xpp.next();
            } while (true);
        }
    }

    @Override
    public void buildMessage(XMLBuilder builder, CheckPaymentRequisitesRequestParameters parameters) {
        builder.tag("payment").attr("id", Long.toString(parameters.getPaymentID()));

        // Only a comment with text is written.
        if (!TextUtils.isEmpty(parameters.getPaymentComment())) builder.attr("comment", parameters.getPaymentComment());

        Map<String, String> extraFields = parameters.getExtraFields();
        // When the map is present, each key is sent without a leading _extra_, so _extra_code
        // becomes code; an empty map gives an empty extras element.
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

        // With a dot separator, no grouping and the #0.00 pattern, both amounts get two decimals,
        // so 10 is written as 10.00.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setMonetaryDecimalSeparator('.');
        NumberFormat sumFormat = new DecimalFormat("#0.00", decimalFormatSymbols);
        sumFormat.setGroupingUsed(false);

        Money fromAmount = parameters.getFromAmount();
        // A missing from amount is replaced by ten rubles, so the from element is always written
        // with a currency and an amount.
        if (fromAmount == null) fromAmount = new Money(Currency.getInstance("RUB"), BigDecimal.TEN);
        final int fromCurrency = CurrencyUtils.getNumericCodeFromCurrency(fromAmount.getCurrency());
        final String fromSum = sumFormat.format(fromAmount.getSum());
        builder.tag("from")
                .attr("currency", Integer.toString(fromCurrency))
                .attr("amount", fromSum)
                .up();

        builder.tag("to")
                .attr("service", Long.toString(parameters.getProviderID()));
        // The to element always gets a service; the account is added only when it is not null.
        if (parameters.getAccountValue() != null) builder.attr("account", parameters.getAccountValue());

        Money toAmount = parameters.getToAmount();
        // A missing to amount falls back to the same ten-ruble default as the from amount.
        if (toAmount == null) toAmount = new Money(Currency.getInstance("RUB"), BigDecimal.TEN);
        final int toCurrency = CurrencyUtils.getNumericCodeFromCurrency(toAmount.getCurrency());
        final String toSum = sumFormat.format(toAmount.getSum());
        builder.attr("currency", Integer.toString(toCurrency))
                .attr("amount", toSum);
        builder.up();

        // The receipt element is written only when a receipt id is set; its date then uses the
        // year-month-day T hours:minutes:seconds pattern.
        if (parameters.getReceiptID() != null) {
            builder.tag("receipt")
                    .attr("id", Long.toString(parameters.getReceiptID()))
                    .attr("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(parameters.getReceiptDate()))
                    .up();
        }

        // Closes the payment element.
        builder.up();
    }

    @Override
    public String getMessageName() {
        return "checkPaymentRequisites";
    }
}
