/*
 * Lets a control be matched by an identifier and have its value set from passed parameters.
 */
package com.valrilix.cashier.android.payment.viewmodel;

public interface AssociativeControl {
    Object getAssociativeControlIdentificator();
    void setControlValueFromParameters(Object parameters);
}
