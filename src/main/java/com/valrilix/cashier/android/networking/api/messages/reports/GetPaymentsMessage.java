/*
 * Builds the getPayments report request and turns each row element of the reply into one callback
 * on the response parameters. buildMessage lets the reports base class write its part first. It
 * then appends the provider, terminal, date range, account and transaction filters, and writes the
 * optional ones only when they are set. parseMessage looks at the single parser event it is handed
 * without advancing the parser. It acts only when that event is a row start tag, and reads every
 * payment field from that tag's attributes.
 */
package com.valrilix.cashier.android.networking.api.messages.reports;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.messages.ReportsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.reports.GetPaymentsRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.reports.GetPaymentsResponseParameters;

import java.math.BigDecimal;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public class GetPaymentsMessage
    extends ReportsMessage<GetPaymentsRequestParameters, GetPaymentsResponseParameters>
{
    //--- Construction: ------------------------------------------------------

    /**
     * Creates an instance of {@link GetPaymentsMessage} class with given parameters.
     *
     * @param requestParams  The parameters of the request.
     * @param responseParams The parameters of the response.
     */
    public GetPaymentsMessage( GetPaymentsRequestParameters requestParams,
                               GetPaymentsResponseParameters responseParams )
    {
        super( requestParams, responseParams );
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.Message#parseMessage
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetPaymentsResponseParameters params )
        throws Exception
    {
        // Only a START_TAG event carries attributes; every other event type passes through with no
        // effect.
        final int EVENT_TYPE = xpp.getEventType();
        if( EVENT_TYPE == XmlPullParser.START_TAG )
        {
            if( "row".equals( xpp.getName() ) )
            {
                // An empty or absent cancel-uid becomes 0 instead of failing the parse, the same
                // as pay-id and receipt-id below.
                long cancelUID              = TextUtils.isEmpty( xpp.getAttributeValue( null, "cancel-uid" ) ) ? 0 : Long.parseLong( xpp.getAttributeValue( null, "cancel-uid" ) );
                // error-code, status, id, operator-id and uid are read as required values:
                // Integer.parseInt and Long.parseLong throw NumberFormatException when the
                // attribute is absent, and the exception leaves this method.
                int errorCode               = Integer.parseInt( xpp.getAttributeValue( null, "error-code" ) );
                int status                  = Integer.parseInt( xpp.getAttributeValue( null, "status" ) );
                // Agent ids map an empty or absent attribute to null, so the callback receives a
                // nullable Long rather than 0.
                Long fromID                 = TextUtils.isEmpty( xpp.getAttributeValue( null, "from-agt-id" ) ) ? null : Long.parseLong( xpp.getAttributeValue( null, "from-agt-id" ) );
                Long toAgtID                = TextUtils.isEmpty( xpp.getAttributeValue( null, "to-agt-id" ) ) ? null : Long.parseLong( xpp.getAttributeValue( null, "to-agt-id" ) );
                // Amounts stay BigDecimal to keep the decimal text exact, so "100.50" arrives as
                // 100.50; new BigDecimal throws NullPointerException if the attribute is missing.
                BigDecimal fromAmount       = new BigDecimal( xpp.getAttributeValue( null, "from-amount" ) );
                BigDecimal toAmount         = new BigDecimal( xpp.getAttributeValue( null, "to-amount" ) );
                // Provider ids test only for an absent attribute before parsing; a present value
                // goes straight to Long.parseLong.
                Long toPrvID                = xpp.getAttributeValue( null, "to-prv-id" ) == null ?  null: Long.parseLong( xpp.getAttributeValue( null, "to-prv-id" ) );
                Long fromPrvID              = xpp.getAttributeValue( null, "from-prv-id" ) == null ?  null: Long.parseLong( xpp.getAttributeValue( null, "from-prv-id" ) );
                long id                     = Long.parseLong( xpp.getAttributeValue( null, "id" ) );
                long operatorID             = Long.parseLong( xpp.getAttributeValue( null, "operator-id" ) );
                // All three dates go through the inherited parseDate helper.
                Date paymentDate            = parseDate( xpp.getAttributeValue( null, "payment-date" ) );
                Date receiptDate            = parseDate( xpp.getAttributeValue( null, "receipt-date" ) );
                // The terminal id, to-account and to-prv-short-name are passed through as raw
                // strings and may be null.
                String terminalID           = xpp.getAttributeValue( null, "trm-id" );
                long payID                  = TextUtils.isEmpty( xpp.getAttributeValue( null, "pay-id" ) ) ? 0  : Long.parseLong( xpp.getAttributeValue( null, "pay-id" ) );
                long receiptID              = TextUtils.isEmpty( xpp.getAttributeValue( null, "receipt-id" ) ) ? 0  : Long.parseLong( xpp.getAttributeValue( null, "receipt-id" ) );
                String accountNumber        = xpp.getAttributeValue( null, "to-account" );
                String lookupProviderName   = xpp.getAttributeValue( null, "to-prv-short-name" );
                Date txnDate                = parseDate( xpp.getAttributeValue( null, "txn-date" ) );
                long uid                    = Long.parseLong( xpp.getAttributeValue( null, "uid" ) );

                // Argument order must match the parameter list of onPaymentReportFound. Several
                // neighbours share a type (Longs, longs, Dates), so swapping two of them would
                // still compile.
                params.onPaymentReportFound( cancelUID, errorCode, status, fromID, toAgtID, fromAmount, toAmount, toPrvID,fromPrvID, id, operatorID, paymentDate, receiptDate, terminalID, payID, receiptID, accountNumber, lookupProviderName, txnDate, uid );
            }
        }
    }

    //--- Methods: -----------------------------------------------------------

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.ReportsMessage#getMessageName()
     */
    @Override
    public String getMessageName()
    {
        return "getPayments";
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.ReportsMessage#buildMessage(ru.mw.util.xml.XMLBuilder, com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters)
     */
    @Override
    public void buildMessage( XMLBuilder b, GetPaymentsRequestParameters params )
    {
        // The base content is written first, so these filter elements follow it in the request.
        super.buildMessage( b, params );
        // The provider filter is sent only when an id is set; Long.toString unboxes the value.
        if( params.getLookupProviderID() != null )
        {
            b.tag( "provider" ).text( Long.toString( params.getLookupProviderID() ) ).up();
        }
        // The terminal and both date bounds are always written; the dates are formatted by the
        // inherited datetimeToIsoString.
        b.tag( "terminal" ).text( params.getTerminalID() ).up();
        b.tag( "date-from" ).text( datetimeToIsoString(params.getDateFrom()) ).up();
        b.tag( "date-to" ).text( datetimeToIsoString(params.getDateTo()) ).up();
        // account-number and trm-txn-id are optional and are left out when null.
        if( params.getAccountNumber() != null )
        {
            b.tag( "account-number" ).text( params.getAccountNumber() ).up();
        }
        if( params.getTransactionID() != null )
        {
            b.tag( "trm-txn-id" ).text( params.getTransactionID() ).up();
        }
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.Message#isAsyncMessage
     */
    @Override
    public boolean isAsyncMessage()
    {
        // Returns true for this request, overriding the base answer.
        return true;
    }
}
