/*
 * Builds the getLastIds request, optionally for a target terminal. From a last-payment start tag
 * in the reply it reads the last payment id and receipt number. All other events pass through
 * untouched.
 */
package com.valrilix.cashier.android.networking.api.messages.terminals;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.messages.TerminalsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.TerminalRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetLastIdsResponseParameters;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public class GetLastIdsMessage
    extends TerminalsMessage<TerminalRequestParameters, GetLastIdsResponseParameters>
{
    //--- Construction: ------------------------------------------------------

    /**
     * Creates an instance of {@link GetLastIdsMessage} class with given parameters.
     */
    public GetLastIdsMessage( GetLastIdsResponseParameters params )
    {
        // With null request parameters, buildMessage writes only the base content.
        super( null, params );
    }

    public GetLastIdsMessage( TerminalRequestParameters request, GetLastIdsResponseParameters response )
    {
        // Constructor with request parameters, used when the request names a target terminal.
        super( request, response );
    }

    //--- Methods: -----------------------------------------------------------

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#getMessageName()
     */
    @Override
    public String getMessageName()
    {
        return "getLastIds";
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.Message#parseMessage
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetLastIdsResponseParameters params )
        throws Exception
    {
        if( xpp.getEventType() == XmlPullParser.START_TAG )
        {
            if( "last-payment".equals( xpp.getName() ) )
            {
                // Both attributes are required longs; if one is missing, Long.parseLong throws and
                // the exception leaves parseMessage.
                params.onLastPaymentFound( Long.parseLong( xpp.getAttributeValue( null, "id" ) ),
                                           Long.parseLong( xpp.getAttributeValue( null, "receipt-number" ) ) );
            }
        }
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#buildMessage(ru.mw.util.xml.XMLBuilder, com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters)
     */
    @Override
    public void buildMessage( XMLBuilder b, TerminalRequestParameters params )
    {
        super.buildMessage( b, params );
        // target-terminal is added only for non-null parameters with a non-empty terminal id.
        if( params != null && !TextUtils.isEmpty( params.getTerminalID() ) )
        {
            b.tag( "target-terminal" ).text( params.getTerminalID() ).up();
        }
    }
}
