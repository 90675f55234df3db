/*
 * Requests the result code table. It has no request parameters of its own, so the request body is
 * whatever SystemMessage builds. Each row of the reply is reported as an id and text pair.
 */
package com.valrilix.cashier.android.networking.api.messages.system;

import com.valrilix.cashier.android.networking.api.messages.SystemMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.system.GetResultCodesResponseParameters;

import org.xmlpull.v1.XmlPullParser;

public class GetResultCodesMessage
    extends SystemMessage<RequestParameters, GetResultCodesResponseParameters>
{
    //--- Construction: ------------------------------------------------------

    /**
     * Creates an instance of {@link GetResultCodesMessage} class with given parameters.
     */
    public GetResultCodesMessage( GetResultCodesResponseParameters params )
    {
        // Null request parameters are passed here because this class adds nothing to the request.
        super( null, params );
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.Message#parseMessage
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetResultCodesResponseParameters params )
        throws Exception
    {
        if( xpp.getEventType() == XmlPullParser.START_TAG )
        {
            if( "row".equals( xpp.getName() ) )
            {
                // err_id is required and parsed as a long, so a missing or non-numeric value
                // throws; err_text is passed as it is and may be null.
                params.onResultCodeFound( Long.parseLong( xpp.getAttributeValue( null, "err_id" ) ),
                                          xpp.getAttributeValue( null, "err_text" ) );
            }
        }
    }

    //--- Methods: -----------------------------------------------------------

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.SystemMessage#getMessageName()
     */
    @Override
    public String getMessageName()
    {
        return "getResultCodes";
    }
}
