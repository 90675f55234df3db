/*
 * A page described by page and provider id, inheriting all loading unchanged.
 */
package com.valrilix.cashier.android.payment.model.pages;

public class ButtonsPageDescription extends PageDescriptionWithID {

    public ButtonsPageDescription(long pageID, long providerID) {
        super(pageID, providerID);
    }

}
