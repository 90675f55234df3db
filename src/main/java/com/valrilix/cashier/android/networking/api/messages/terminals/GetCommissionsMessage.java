/*
 * Builds the getCommissions request, optionally limited to one target terminal. Each row of the
 * reply is reported as a provider id, a profile id and a fixed commission. parseMessage reacts
 * only when the event it is given is a row start tag.
 */
package com.valrilix.cashier.android.networking.api.messages.terminals;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.messages.TerminalsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.TerminalRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetCommissionsResponseParameters;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public class GetCommissionsMessage
    extends TerminalsMessage<TerminalRequestParameters, GetCommissionsResponseParameters>
{
    //--- Construction: ------------------------------------------------------

    public GetCommissionsMessage( TerminalRequestParameters request, GetCommissionsResponseParameters response )
    {
        // Constructor with request parameters, for requests that target a terminal.
        super(request, response);
    }

    /**
     * Creates an instance of {@link GetCommissionsMessage} class with given parameters.
     */
    public GetCommissionsMessage( GetCommissionsResponseParameters params )
    {
        // Without request parameters, buildMessage writes only the base content.
        super( null, params );
    }

    //--- Methods: -----------------------------------------------------------

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#getMessageName()
     */
    @Override
    public String getMessageName()
    {
        return "getCommissions";
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#buildMessage(ru.mw.util.xml.XMLBuilder, com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters)
     */
    @Override
    public void buildMessage( XMLBuilder b, TerminalRequestParameters params )
    {
        super.buildMessage( b, params );
        // target-terminal is written only when parameters exist and the terminal id is non-empty.
        if( params != null && !TextUtils.isEmpty( params.getTerminalID() ) )
        {
            b.tag( "target-terminal" ).text( params.getTerminalID() ).up();
        }
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.Message#parseMessage
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetCommissionsResponseParameters params )
        throws Exception
    {
        if( xpp.getEventType() == XmlPullParser.START_TAG && "row".equals( xpp.getName() ) )
        {
            // prv-id and fix-com are required and throw when missing or non-numeric; profile-id
            // falls back to 0.
            params.onCommissionFound( Long.parseLong( xpp.getAttributeValue( null, "prv-id" ) ),
                                      parseInt( xpp.getAttributeValue( null, "profile-id" ), 0 ),
                                      Double.parseDouble( xpp.getAttributeValue( null, "fix-com" ) ) );
        }
    }
}
