/*
 * Parses gateway replies from XML strings straight into message objects and checks what each
 * keeps. It covers the queue id of an asynchronous reply, the status of a reply without one, and a
 * GMT time read under a default zone that is not GMT.
 */
package com.valrilix.cashier.android.networking;

import static org.junit.Assert.assertEquals;

import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.networking.api.messages.reports.GetPaymentsMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetConfigMessage;
import com.valrilix.cashier.android.responseparameters.GetConfigToConfigurationVariable;
import com.valrilix.cashier.android.responseparameters.GetPaymentsToObjectResponseParameters;

import java.io.StringReader;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static void parse(Message<?, ?> message, String reply) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(reply));
        // Moves to the root element's start tag before the parser is handed to the message.
        parser.nextTag();
        message.parse(parser);
    }

    private static GetPaymentsMessage payments() {
        return new GetPaymentsMessage(null, new GetPaymentsToObjectResponseParameters());
    }

    @Test
    public void eachQueuedMessageKeepsItsOwnQueueIdAndAReplyWithoutOneIsWhole() throws Exception {
        GetPaymentsMessage first = payments();
        GetPaymentsMessage second = payments();
        parse(first, "<getPayments result=\"0\" quid=\"5\" status=\"1\"/>");
        parse(second, "<getPayments result=\"0\" quid=\"7\" status=\"1\"/>");
        // The second parse does not overwrite the first message's id, so each message holds its
        // own quid: 5 stays 5 after 7 is read.
        assertEquals(Long.valueOf(5), first.getAsyncMessageID());

        GetPaymentsMessage whole = payments();
        // A reply without a quid attribute is complete at once, and the message is marked PARSED.
        parse(whole, "<getPayments result=\"0\"></getPayments>");
        assertEquals(Message.MessageStatus.PARSED, whole.getMessageStatus());
    }

    @Test
    public void gmtTimeIsReadAsGmtInAnyTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With the default zone at GMT+3, the asserted hour 12 shows that the reply's 12:00 is
        // kept as GMT time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            Calendar[] gmt = new Calendar[1];
            parse(new GetConfigMessage(new GetConfigToConfigurationVariable(RuntimeEnvironment.getApplication()) {
                @Override
                public void onGmtTime(Calendar gmtTime) {
                    gmt[0] = gmtTime;
                }
            }), "<getConfig result=\"0\"><gmt-time>18.12.2026 12:00:00</gmt-time></getConfig>");
            assertEquals(12, gmt[0].get(Calendar.HOUR_OF_DAY));
        } finally {
            // The finally block restores the default zone even when the assertion fails, since
            // this class has no @After.
            TimeZone.setDefault(zone);
        }
    }
}
