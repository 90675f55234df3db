/*
 * Info page; its controls load by page and provider id through the base.
 */
package com.valrilix.cashier.android.payment.model.pages;

public class InfoPageDescription extends PageDescriptionWithID {

    public InfoPageDescription(long pageID, long providerID) {
        super(pageID, providerID);
    }
}
