/*
 * A contract for asking whether a next button is active and for reacting when it is pressed.
 */
package com.valrilix.cashier.android.payment.views;

public interface PaymentViewButtonsController {

    boolean isNextButtonActive();

    void onNextButtonPressed();
}
