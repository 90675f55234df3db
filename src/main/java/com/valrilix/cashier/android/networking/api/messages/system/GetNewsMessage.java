/*
 * Builds the getNews request, which carries the last known news item id as id-from. Each row of
 * the reply is reported as one news item callback. parseMessage handles only the event it is
 * given: it acts on a row start tag and ignores everything else.
 */
package com.valrilix.cashier.android.networking.api.messages.system;

import com.valrilix.cashier.android.networking.api.messages.SystemMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.system.GetNewsRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.system.GetNewsResponseParameters;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public class GetNewsMessage
    extends SystemMessage<GetNewsRequestParameters, GetNewsResponseParameters>
{
    //--- Construction: ------------------------------------------------------

    /**
     * Creates an instance of {@link GetNewsMessage} class with given parameters.
     *
     * @param requestParams  The parameters of the request.
     * @param responseParams The parameters of the response.
     */
    public GetNewsMessage( GetNewsRequestParameters requestParams, GetNewsResponseParameters responseParams )
    {
        super( requestParams, responseParams );
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.Message#parseMessage
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetNewsResponseParameters params )
        throws Exception
    {
        // The name is checked first; for non-tag events getName returns null, and the equals call
        // then simply yields false.
        if( "row".equals( xpp.getName() ) && xpp.getEventType() == XmlPullParser.START_TAG )
        {
            // Teaser and body text are passed on as raw attribute strings and may be null. news_id
            // is required, and Long.parseLong throws if it is absent.
            String newsAnons        = xpp.getAttributeValue( null, "news_anons" );
            String newsText         = xpp.getAttributeValue( null, "news_text" );
            params.onNewsItem( Long.parseLong( xpp.getAttributeValue( null, "news_id" ) ),
                               newsAnons,
                               newsText,
                               parseDate( xpp.getAttributeValue( null, "news_date" ) ) );
        }
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.SystemMessage#buildMessage(ru.mw.util.xml.XMLBuilder, com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters)
     */
    @Override
    public void buildMessage( XMLBuilder b, GetNewsRequestParameters params )
    {
        super.buildMessage( b, params );
        // id-from is written after the base content and carries the last news item id from the
        // request parameters as decimal text.
        b.tag( "id-from" ).text( Long.toString( params.getLastNewsItemID() ) ).up();
    }

    //--- Methods: -----------------------------------------------------------

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.SystemMessage#getMessageName()
     */
    @Override
    public String getMessageName()
    {
        return "getNews";
    }
}
