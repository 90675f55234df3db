/*
 * Gives a control a second, associated identifier of any type.
 */
package com.valrilix.cashier.android.payment.model.controls;

public interface AssociativeControlDescription {

    void setAssociativeControlIdentificator(Object identificator);

    Object getAssociativeControlIdentificator();
}
