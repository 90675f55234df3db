/*
 * Builds the XML request body and signing headers for a set of messages, and routes the parsed XML
 * response back to those messages. Credentials, terminal details and a signer are set before use.
 * The body holds an MD5 auth element, a client element and the pending messages grouped by
 * category. RSA signatures go into headers instead. hasQueuedMessages tells the caller whether
 * another round is needed.
 */
package com.valrilix.cashier.android.networking.api;

import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.networking.api.messages.MessageSigner;
import com.valrilix.cashier.android.networking.api.providers.CredentialsProvider;
import com.valrilix.cashier.android.networking.api.providers.TerminalDescriptionProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

/**
 * QIWI API XML Protocol Implementation
 */
public class XMLRequest {

public CredentialsProvider mCredentialsProvider;

public TerminalDescriptionProvider mTerminalDescriptionProvider;

private MessageSigner mMessageSigner;

/**
 * Shared with callers through getMessages, which returns this list itself rather than a copy.
 */
private final ArrayList<Message> mMessages = new ArrayList<Message>();

public void setCredentialsProvider(CredentialsProvider pCredentialsProvider) {
    mCredentialsProvider = pCredentialsProvider;
}

public void setTerminalDescriptionProvider(TerminalDescriptionProvider pTerminalProvider) {
    mTerminalDescriptionProvider = pTerminalProvider;
}

public void setMessageSigner(MessageSigner pSigner) {
    mMessageSigner = pSigner;
}

/** Builds the custom request headers */
public Map<String, String> buildRequestHeaders(byte[] pData) {
    Map<String, String> headers = new HashMap<String, String>();

    // Signature headers are added only for RSAMD5, which needs the signer set; for MD5 the
    // credentials go in the body instead, and other types get an empty map.
    if (mCredentialsProvider.getAuthenticationType() == CredentialsProvider.AuthenticationType.RSAMD5) {
        headers.put("X-Digital-Sign", mMessageSigner.sign(pData));
        headers.put("X-Digital-Sign-Alg", "MD5withRSA");
        headers.put("X-Digital-Sign-Login", mCredentialsProvider.getLogin());
    }
    return headers;
}

public void setMessages(Message... pMessages) {
    // Replaces any earlier messages rather than appending to them.
    mMessages.clear();
    for (Message message : pMessages) {
        this.mMessages.add(message);
    }
}

/**
 * Only QUEUED counts here, though CREATED messages are also sent; this check decides whether
 * execute loops again.
 */
public boolean hasQueuedMessages() {
    for (Message message : mMessages) {
        if (message.getMessageStatus() == Message.MessageStatus.QUEUED) {
            return true;
        }
    }

    return false;
}

public ArrayList<Message> getMessages() {
    return mMessages;
}

/** Generating request body in XML format. */
public String buildRequestBody() {
    // Only credentials are checked; terminal details must also be set, or building the client
    // element fails.
    if (mCredentialsProvider == null)
        throw new NullPointerException("To execute the request set the credentials using \"setCredentialsProvider\" method!");

    XMLBuilder xmlBuilder = new XMLBuilder();
    xmlBuilder.tag("request");

    if (mCredentialsProvider.getAuthenticationType() == CredentialsProvider.AuthenticationType.MD5) {
        // The sign attribute is the lowercase hex of the MD5 of the secret, 32 characters.
        xmlBuilder.tag("auth")
                .attr("login", mCredentialsProvider.getLogin())
                .attr("sign", new String(Hex.encodeHex(DigestUtils.md5(mCredentialsProvider.getSecret()))))
                .attr("signAlg", "MD5").up();
    }

    // The timezone attribute is the short name of the default time zone, applied to the terminal's
    // date.
    xmlBuilder.tag("client")
            .attr("terminal", mTerminalDescriptionProvider.getTerminalID())
            .attr("software",
                    String.format("%s v%s", mTerminalDescriptionProvider.getSoftwareName(),
                            mTerminalDescriptionProvider.getSoftwareVersion())
            )
            .attr("serial", mTerminalDescriptionProvider.getTerminalSerialNumber())
            .attr("timezone", new SimpleDateFormat("z").format(mTerminalDescriptionProvider.getDate())).up();

    buildRequestFromMessages(xmlBuilder);

    xmlBuilder.up();
    xmlBuilder.close();
    return xmlBuilder.toString();
}

/**
 * Adding messages to request body
 *
 * @param pXmlBuilder - Request body
 */
private void buildRequestFromMessages(XMLBuilder pXmlBuilder) {
    // For example, pending messages (b, z), (a, y), (a, x), given as category and name, sort to
    // (a, x), (a, y), (b, z) and are written as an a element holding x and y, then a b element
    // holding z.
    ArrayList<Message> lQueuedMessages = getQueuedMessages();
    sortMessages(lQueuedMessages);

    String lPrevGroupName = null;

    for (Message message : lQueuedMessages) {
        // New group description
        if (lPrevGroupName == null) {
            lPrevGroupName = message.getMessageCategory();
            pXmlBuilder.tag(message.getMessageCategory());
        } else if (!lPrevGroupName.equals(message.getMessageCategory())) {
            pXmlBuilder.up();
            lPrevGroupName = message.getMessageCategory();
            pXmlBuilder.tag(lPrevGroupName);
        }
        message.appendToXML(pXmlBuilder);
    }

    // Closes the last group; with no pending messages, no group was opened and nothing is closed.
    if (lPrevGroupName != null)
        pXmlBuilder.up();
}

/** Return messages with Status CREATED or QUEUED. */
private ArrayList<Message> getQueuedMessages() {
    ArrayList<Message> lQueuedMessages = new ArrayList<Message>();
    for (Message message : mMessages) {
        if (message.getMessageStatus() == Message.MessageStatus.CREATED
                || message.getMessageStatus() == Message.MessageStatus.QUEUED)
            lQueuedMessages.add(message);
    }

    return lQueuedMessages;
}

/** Sort messages by category, then by name */
private void sortMessages(ArrayList<Message> pQueuedMessages) {
    // Uses String.compareTo, so the order is case-sensitive and a null category or name throws.
    Collections.sort(pQueuedMessages, new Comparator<Message>() {
        @Override
        public int compare(Message lhs, Message rhs) {
            int result = lhs.getMessageCategory().compareTo(rhs.getMessageCategory());
            if (result == 0) result = lhs.getMessageName().compareTo(rhs.getMessageName());
            return result;
        }
    });
}

/** Take pull parser, build response from  XML */
public void parseResponse(XmlPullParser pXpp) throws Exception {
    final String lResponse = "response", lResult = "result";
    while (pXpp.getEventType() != XmlPullParser.END_DOCUMENT) {
        if (pXpp.getEventType() == XmlPullParser.START_TAG && lResponse.equals(pXpp.getName())) {
            // A missing result attribute makes parseInt throw NumberFormatException.
            final Integer lResultCode = Integer.parseInt(pXpp.getAttributeValue(null, lResult));
            if (lResultCode != 0) {
                // Steps to the event after the response start tag and uses its text as the error
                // message; that text is null if the next event is not text.
                pXpp.next();
                throw new XmlProtocolException(lResultCode, pXpp.getText());
            }

            pXpp.next();
            // Each child of response is taken as a group, and the group's children are matched to
            // messages by category and name.
            while (!(pXpp.getEventType() == XmlPullParser.END_TAG && lResponse.equals(pXpp.getName()))) {
                if (pXpp.getEventType() == XmlPullParser.START_TAG) {
                    final String groupName = pXpp.getName();
                    pXpp.next();
                    while (!(pXpp.getEventType() == XmlPullParser.END_TAG && groupName.equals(pXpp.getName()))) {
                        if (pXpp.getEventType() == XmlPullParser.START_TAG) {
                            final String messageName = pXpp.getName();
                            // Each matching message gets the parser in turn, positioned on the
                            // element's start tag; the loop then advances one event from wherever
                            // parse left it.
                            for (Message message : mMessages)
                                if (groupName.equals(message.getMessageCategory()) &&
                                        messageName.equals(message.getMessageName())) {
                                    message.parse(pXpp);
                                }
                        }
                        pXpp.next();
                    }
                }
                pXpp.next();
            }
        }
        // Advances the outer walk toward the end of the document; elements outside a response
        // element are skipped.
        pXpp.next();
    }
}
}
