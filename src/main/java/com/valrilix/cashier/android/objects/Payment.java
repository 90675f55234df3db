/*
 * Identifies a payment by provider id and transaction id, both fixed at construction, and collects
 * string key/value details in a map; Status holds four integer codes, from ERROR 0 to AUTHORIZED
 * 3.
 */
package com.valrilix.cashier.android.objects;

import java.util.HashMap;

public class Payment {

    public interface Status{
        static final int ERROR = 0;
        static final int IN_PROGRESS = 1;
        static final int SUCCESS = 2;
        static final int AUTHORIZED = 3;
    }

    private final long mProviderID;
    private final long mTransactionID;

    private HashMap<String,String> mPaymentValues = new HashMap<String,String>();

    public Payment(final long providerID, final long transactionID) {
        mProviderID = providerID;
        mTransactionID = transactionID;
    }

    public long getProviderID() {
        return mProviderID;
    }

    public long getTransactionID() {
        return mTransactionID;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addPaymentValues(final String key, final String value) {
        mPaymentValues.put(key, value);
    }
}
