package com.valrilix.cashier.android.networking.api.messages.terminals;

import com.valrilix.cashier.android.networking.api.messages.TerminalsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetConfigResponseParameters;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

public class GetConfigMessage
    extends TerminalsMessage<RequestParameters, GetConfigResponseParameters>
{
    //--- Construction: ------------------------------------------------------

    /**
     * Creates an instance of {@link GetConfigMessage} class with given parameters.
     */
    public GetConfigMessage( GetConfigResponseParameters params )
    {
        // getConfig takes no request parameters, so null is passed and only the base request
        // elements are sent.
        super( null, params );
    }

    //--- Methods: -----------------------------------------------------------

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#getMessageName()
     */
    @Override
    public String getMessageName()
    {
        return "getConfig";
    }

    /**
     * @see XmlMessage#parseMessage(XmlPullParser,XmlResponseParameters)
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetConfigResponseParameters params )
        throws Exception
    {
        // Tags not listed here are ignored, and each known tag triggers its callback once per
        // occurrence.
        if( xpp.getEventType() == XmlPullParser.START_TAG )
        {
            if( "max-pay-amount".equals( xpp.getName() ) )
            {
                // nextText() consumes the element's text and leaves the parser on its end tag.
                // Empty text makes the BigDecimal constructor throw NumberFormatException.
                BigDecimal maxPayAmount = new BigDecimal( xpp.nextText() );
                params.onMaxPayAmount( maxPayAmount );
            }
            else if( "gmt-time".equals( xpp.getName() ) )
            {
                Calendar gmtTime = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
                // SimpleDateFormat parses the text in the device's default time zone. The GMT
                // calendar only changes how fields are read back from that instant. On a UTC+3
                // device, "12:00:00" in the text reads back as HOUR_OF_DAY 9.
                gmtTime.setTime( new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" ).parse( xpp.nextText() ) );
                params.onGmtTime( gmtTime );
            }
            else if( "osmp-ts-phone".equals( xpp.getName() ) )
            {
                String techSupportPhone = xpp.nextText();
                params.onTechSupportPhone( techSupportPhone );
            }
            else if( "osmp-general-phone".equals( xpp.getName() ) )
            {
                String generalPhone = xpp.nextText();
                params.onGeneralPhone( generalPhone );
            }
            else if( "ftp-home".equals( xpp.getName() ) )
            {
                String ftpHomeDirectory = xpp.nextText();
                params.onFtpHomeDirectory( ftpHomeDirectory );
            }
        }
    }
}
