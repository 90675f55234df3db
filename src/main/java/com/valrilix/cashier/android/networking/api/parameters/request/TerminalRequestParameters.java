/*
 * Abstract request parameters for calls that target one terminal, identified by getTerminalID.
 */
package com.valrilix.cashier.android.networking.api.parameters.request;

abstract public class TerminalRequestParameters extends RequestParameters {

    /**
     * ИД терминала.
     */
    abstract public String getTerminalID();

}
