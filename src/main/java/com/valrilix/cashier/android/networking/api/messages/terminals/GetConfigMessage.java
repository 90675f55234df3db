/*
 * Handles the getConfig request, which sends nothing beyond the base content, and fills the
 * response with settings read from the text of known elements. For each matching start tag,
 * parseMessage calls nextText, which moves the parser to that element's end tag, so each value is
 * read in the same call that saw its tag. Elements with other names are ignored.
 */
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
     * @see com.valrilix.cashier.android.networking.api.messages.Message#parseMessage
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetConfigResponseParameters params )
        throws Exception
    {
        if( xpp.getEventType() == XmlPullParser.START_TAG )
        {
            if( "max-pay-amount".equals( xpp.getName() ) )
            {
                // max-pay-amount must be decimal text; BigDecimal keeps it exact, so "15000.00"
                // stays 15000.00, and text that is not a number throws.
                BigDecimal maxPayAmount = new BigDecimal( xpp.nextText() );
                params.onMaxPayAmount( maxPayAmount );
            }
            else if( "gmt-time".equals( xpp.getName() ) )
            {
                // The calendar is created in GMT so that its fields read in that zone and not in
                // the device's default zone.
                Calendar gmtTime = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
                // The text is GMT, so it is parsed in the GMT zone: "12:00:00" reads back as
                // HOUR_OF_DAY 12 on any device.
                SimpleDateFormat gmtFormat = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );
                gmtFormat.setTimeZone( gmtTime.getTimeZone() );
                gmtTime.setTime( gmtFormat.parse( xpp.nextText() ) );
                // The calendar handed on holds the parsed instant; the expected text is
                // day.month.year followed by 24-hour time with seconds, and any other layout makes
                // parse throw.
                params.onGmtTime( gmtTime );
            }
            else if( "osmp-ts-phone".equals( xpp.getName() ) )
            {
                // Phone numbers and the ftp home directory are passed on as raw text without
                // checks.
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
