/*
 * Sends an XMLRequest's messages to a server endpoint over URLConnection and feeds the XML reply
 * back into the same request object. Subclasses supply certificates, credentials, terminal
 * details, a signer and the endpoint. execute wires these into the request and then loops: open a
 * connection, write the built body with its headers, buffer and parse the response, and repeat
 * while any message is still queued. Errors are stored rather than thrown, and callers read the
 * outcome through wasExecuted, isSuccesfull and getException.
 */
package com.valrilix.cashier.android.networking;

import android.content.Context;

import com.valrilix.cashier.android.networking.api.XMLRequest;
import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.networking.api.messages.MessageSigner;
import com.valrilix.cashier.android.networking.api.providers.CredentialsProvider;
import com.valrilix.cashier.android.networking.api.providers.TerminalDescriptionProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.ixvimex.android.requestloaders.IRequest;

/**
 * <ul>
 *   <li>Request initialization
 *   <li>Request auth substitution (MD5, RSA)
 *   <li>Request building (adding message to request, extract messages from request)
 *   <li>Execute request and get back response using InputStream
 *   <li>Parsing response using abstract XMLPullParser technology.
 * </ul>
 *
 * <b> Using RSA auth, need to provide a message signer and terminal provider </b>
 */
public abstract class HTTPRequestLayer implements IRequest {

private final static String TAG = "com.valrilix.cashier";
private final static boolean DEBUG = true;

/**
 * One request object is reused for every round of the loop, so message state carries over between
 * rounds.
 */
private final XMLRequest mXMLRequest = new XMLRequest();
private boolean mRequestWasExecuted = false;
private URLConnection mUrlConnection = null;
private boolean mCanceled = false;
private Exception mException;

/**
 * Called first in execute, before any provider or connection is used.
 */
protected abstract void loadCertificates(Context pContext);

public abstract MessageSigner getMessageSigner();

public abstract CredentialsProvider getCredentialsProvider();

public abstract TerminalDescriptionProvider getTerminalDescriptionProvider();

/** Server endpoint */
public abstract String getAPIEndpoint();

/** Sets a message collection that will be sent to server. */
public void setMessages(Message... pMessages) {
    mXMLRequest.setMessages(pMessages);
}

public ArrayList<Message> getMessages() {
    return mXMLRequest.getMessages();
}

@Override
public void execute(Context pContext) {
    // Cleared at the start so wasExecuted reads false while a run is in progress.
    mRequestWasExecuted = false;
    try {
        loadCertificates(pContext);
        mXMLRequest.setCredentialsProvider(getCredentialsProvider());
        mXMLRequest.setTerminalDescriptionProvider(getTerminalDescriptionProvider());
        mXMLRequest.setMessageSigner(getMessageSigner());
        boolean lAnotherRequestIsNeeded = true;
        // Each round opens a fresh connection, since a URLConnection carries a single request and
        // response.
        while (lAnotherRequestIsNeeded) {
            mUrlConnection = new URL(getAPIEndpoint()).openConnection();
            InputStream lResponse = executeNetworkCommunication(mXMLRequest);
            parseResponse(lResponse, mXMLRequest);
            lAnotherRequestIsNeeded = mXMLRequest.hasQueuedMessages();
            // Waits 4000 ms between rounds; the sleep can throw InterruptedException, which lands
            // in the catch below.
            if (lAnotherRequestIsNeeded) Thread.sleep(4000);
        }
    } catch (Exception lEx) {
        // The failure is kept for getException and isSuccesfull instead of being rethrown; the
        // stack trace call does nothing in LogUtils.
        setException(lEx);
        LogUtils.printStackTrace(lEx);
    }

    // Set true on both success and failure, so it marks completion, not success.
    mRequestWasExecuted = true;
}

/**
 * Sends the request over the prepared connection and returns the response stream.
 *
 * @throws Exception
 */
public InputStream executeNetworkCommunication(XMLRequest pXmlRequest) throws Exception {
    String requestXML = pXmlRequest.buildRequestBody();
    LogUtils.i(TAG, requestXML);
    // These exact UTF-8 bytes are both signed for the headers and written to the connection, so
    // the signature covers the body actually sent.
    byte[] requestData = requestXML.getBytes("UTF-8");
    mUrlConnection.setRequestProperty("content-type", "application/xml");

    // Request custom headers
    Map<String, String> headers = pXmlRequest.buildRequestHeaders(requestData);
    for (String key : headers.keySet()) {
        mUrlConnection.setRequestProperty(key, headers.get(key));
    }
    for (Map.Entry<String, List<String>> propertyEntry : mUrlConnection.getRequestProperties().entrySet()) {
        LogUtils.i("HEADER", ">> " + propertyEntry.getKey() + ": " + Arrays.toString(propertyEntry.getValue().toArray()));
    }

    mUrlConnection.setDoOutput(true);
    mUrlConnection.getOutputStream().write(requestData);

    // request logging
    logging(headers, requestXML);

    // HTTP Response headers
    for (Map.Entry<String, List<String>> headerEntry : mUrlConnection.getHeaderFields().entrySet()) {
        LogUtils.i("HEADER", "<< " + headerEntry.getKey() + ": " + Arrays.toString(headerEntry.getValue().toArray()));
    }

    return mUrlConnection.getInputStream();
}

/**
 * Copy network inputStream to ByteArrayOutputStream. It necessary to get raw response
 */
public void parseResponse(InputStream pResponseStream, XMLRequest pXmlRequest) throws Exception {
    final int bufferSize = 4096;
    // The whole body is copied into memory so the network stream can be closed before parsing;
    // 0xFFFF is only the starting capacity, and the buffer grows as needed.
    final ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(0xFFFF);
    final byte[] buffer = new byte[bufferSize];
    int length;
    while ((length = pResponseStream.read(buffer)) > -1) {
        LogUtils.i(TAG, (new String(buffer, 0, length)));
        bufferStream.write(buffer, 0, length);
    }
    final byte[] locallyBuffer = bufferStream.toByteArray();
    bufferStream.close();
    pResponseStream.close();
    final ByteArrayInputStream inputStream = new ByteArrayInputStream(locallyBuffer);
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    final XmlPullParser parser = factory.newPullParser();
    // Falls back to "utf-8" when the server sends no Content-Encoding header.
    String encoding = mUrlConnection.getContentEncoding() == null? "utf-8" : mUrlConnection.getContentEncoding();

    /*
     * Set the content to the parser
    */
    try {
        parser.setInput(inputStream, encoding);
        pXmlRequest.parseResponse(parser);
        inputStream.close();
    } catch (Exception lEx) {
        inputStream.close();
        throw lEx;
    }
}

/** Application logging, display request header and body */
public void logging(Map<String, String> headers, String requestXML){
    if (headers != null)
        for (String key : headers.keySet())
            LogUtils.d("Cashier mobile headers", String.format("%s - %s", key, headers.get(key)));
    if (requestXML != null )
        LogUtils.d("Cashier mobile request", requestXML);
}

@Override
public void cancel() {
    // Has effect only after execute has opened a connection; before that the flag stays false.
    if(mUrlConnection != null)
        mCanceled = true;
}

public boolean wasCancelled() {
    return mCanceled;
}

@Override
public boolean wasExecuted() {
    return mRequestWasExecuted;
}

@Override
public void setException(Exception pException) {
    mException = pException;
}

@Override
public Exception getException() {
    return mException;
}

@Override
public boolean isSuccesfull() {
    // Only the stored exception decides success, so this also reads true before any run.
    return mException == null;
}
}
