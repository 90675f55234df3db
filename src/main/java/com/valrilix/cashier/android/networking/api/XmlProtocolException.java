/*
 * Carries a server result code, and optional text, from a failed XML response.
 */
package com.valrilix.cashier.android.networking.api;

/**
 * Protocol error
 */
public class XmlProtocolException extends Exception {
    private final int mErrorCode;
    private String mMessage;

    public XmlProtocolException(int pErrorCode, String message) {
        mErrorCode = pErrorCode;
        mMessage = message;
    }

    /**
     * Leaves the message null; neither constructor passes text to Exception, so getMessage returns
     * null.
     */
    public XmlProtocolException(int pErrorCode) {
        mErrorCode = pErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
