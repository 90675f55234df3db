/*
 * Builds the getCommissionProfiles request, optionally aimed at one terminal or agent, and parses
 * a reply made of profile blocks and nominal commission blocks. parseMessage is fed one event at a
 * time. It keeps the id from the most recent profile start tag in a field, so each later
 * profile-data row is reported under that profile; rows must therefore come after their profile
 * tag. A nominal-commissions start tag works differently: the method drives the parser itself up
 * to the matching end tag and reports every nominal inside it.
 */
package com.valrilix.cashier.android.networking.api.messages.terminals;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.messages.TerminalsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.terminals.GetCommissionProfilesRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetCommissionProfilesResponseParameters;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.moneyutils.CurrencyUtils;
import ru.mw.util.xml.XMLBuilder;

public class GetCommissionProfilesMessage
    extends TerminalsMessage<GetCommissionProfilesRequestParameters, GetCommissionProfilesResponseParameters>
{
    //--- Construction: ------------------------------------------------------

    /**
     * Creates an instance of {@link GetCommissionProfilesMessage} class with given parameters.
     */
    public GetCommissionProfilesMessage( GetCommissionProfilesResponseParameters params )
    {
        // The request-less constructor passes null request parameters, which is why buildMessage
        // checks for null.
        super( null, params );
    }

    public GetCommissionProfilesMessage( GetCommissionProfilesRequestParameters requestParameters, GetCommissionProfilesResponseParameters responseParameters )
    {
        super( requestParameters, responseParameters );
    }


    //--- Methods: -----------------------------------------------------------

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#getMessageName()
     */
    @Override
    public String getMessageName()
    {
        return "getCommissionProfiles";
    }

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.TerminalsMessage#buildMessage(ru.mw.util.xml.XMLBuilder, com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters)
     */
    @Override
    public void buildMessage( XMLBuilder b, GetCommissionProfilesRequestParameters params )
    {
        super.buildMessage( b, params );
        // With null params only the base content is written.
        if( params != null )
        {
            // Each target element is written only for a non-empty value, so an empty string is
            // treated the same as an absent one.
            if( !TextUtils.isEmpty( params.getTerminalID() ) )
            {
                b.tag( "target-terminal" ).text( params.getTerminalID() ).up();
            }
            if( !TextUtils.isEmpty( params.getAgent()) )
            {
                b.tag( "target-agent" ).text( params.getAgent() ).up();
            }
        }
    }

    /**
     * State carried across parseMessage calls. It starts at 0, so profile-data seen before any
     * profile tag is reported with id 0.
     */
    private int mCurrentProfileId = 0;

    /**
     * @see com.valrilix.cashier.android.networking.api.messages.Message#parseMessage
     */
    @Override
    public void parseMessage( XmlPullParser xpp, GetCommissionProfilesResponseParameters params )
        throws Exception
    {
        if( xpp.getEventType() == XmlPullParser.START_TAG && "profile".equals( xpp.getName() ) )
        {
            // A missing or non-numeric id falls back to 0, the default given to parseInt.
            mCurrentProfileId = parseInt( xpp.getAttributeValue( null, "id" ), 0 );
        }
        else if( xpp.getEventType() == XmlPullParser.START_TAG && "profile-data".equals( xpp.getName() ) )
        {
            Date fromHour;
            Date toHour;
            // Both times are parsed in one try block. If either from-hour or to-hour is missing or
            // not in HH:mm form, both become 00:00, so "08:15" with a missing to-hour yields 0:00
            // to 0:00.
            try
            {
                fromHour = new SimpleDateFormat( "HH:mm" ).parse( xpp.getAttributeValue( null, "from-hour" ) );
                toHour = new SimpleDateFormat( "HH:mm" ).parse( xpp.getAttributeValue( null, "to-hour" ) );
            }
            catch( Exception e )
            {
                fromHour = new SimpleDateFormat( "HH:mm" ).parse( "00:00" );
                toHour = new SimpleDateFormat( "HH:mm" ).parse( "00:00" );
            }
            // com-min and com-max stay null when absent, while com-fix and the amount bounds go
            // through zeroIfNull before becoming BigDecimal.
            String comMinStr = xpp.getAttributeValue( null, "com-min" );
            String comMaxStr = xpp.getAttributeValue( null, "com-max" );
            // Only the hour and minute of each parsed time are passed on; "09:30" gives 9 and 30.
            // order falls back to 0 and com-percent to 0.0.
            params.onCommissionProfileFound( mCurrentProfileId,
                                             parseInt( xpp.getAttributeValue( null, "order" ), 0 ),
                                             new BigDecimal( zeroIfNull( xpp.getAttributeValue( null, "com-fix" ) ) ),
                                             comMinStr == null ? null : new BigDecimal( comMinStr ),
                                             comMaxStr == null ? null : new BigDecimal( comMaxStr ),
                                             parseDouble( xpp.getAttributeValue( null, "com-percent" ), 0.0 ),
                                             new BigDecimal( zeroIfNull( xpp.getAttributeValue( null, "from-amount" ) ) ),
                                             new BigDecimal( zeroIfNull( xpp.getAttributeValue( null, "to-amount" ) ) ),
                                             fromHour.getHours(),
                                             fromHour.getMinutes(),
                                             toHour.getHours(),
                                             toHour.getMinutes() );
        }
        else if( xpp.getEventType() == XmlPullParser.START_TAG && "nominal-commissions".equals( xpp.getName() ) )
        {
            // cur-id is required as an integer and is mapped to a Currency by its numeric code
            // through CurrencyUtils.
            int currencyCode = Integer.parseInt( xpp.getAttributeValue( null, "cur-id" ) );
            Currency currency = CurrencyUtils.getCurrencyForNumericCode( currencyCode );

            // The loop starts on the nominal-commissions start tag itself, which matches no branch
            // and is skipped. The nested nominal tags are consumed here, and this call returns
            // with the parser on the matching end tag.
            while( !( xpp.getEventType() == XmlPullParser.END_TAG && "nominal-commissions".equals( xpp.getName() ) ) )
            {
                if( xpp.getEventType() == XmlPullParser.START_TAG && "nominal".equals( xpp.getName() ) )
                {
                    // value is read as a BigDecimal and then truncated by intValue, so "50.00"
                    // gives 50. com-fix is required. A type of 1 means NOTE; any other or missing
                    // type means COIN.
                    params.onBanknotesCommissionFound( currency,
                                                       new BigDecimal( xpp.getAttributeValue( null, "value" ) ).intValue(),
                                                       Double.parseDouble( xpp.getAttributeValue( null, "com-fix" ) ),
                                                       parseInt( xpp.getAttributeValue( null, "type" ), 0 ) == 1 ? GetCommissionProfilesResponseParameters.BanknoteType.NOTE : GetCommissionProfilesResponseParameters.BanknoteType.COIN );
                }
                // Advancing here is what moves the loop toward the closing tag.
                xpp.next();
            }
        }
    }
}
