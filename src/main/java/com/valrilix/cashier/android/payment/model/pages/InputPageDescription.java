/*
 * Input page; all loading and skip logic comes from the ID base.
 */
package com.valrilix.cashier.android.payment.model.pages;

public class InputPageDescription extends PageDescriptionWithID {
    public InputPageDescription(long pageID, long providerID) {
        super(pageID, providerID);
    }
}
