/*
 * Unchecked exception that carries only a hint message, with no cause.
 */
package com.valrilix.cashier.android.authentication.utils;

@SuppressWarnings("UnusedDeclaration")
public class PinningException extends RuntimeException {

    public PinningException(String hint) {
        super(hint);
    }

}
