/*
 * Marks a failure that the lock screen reports as a wrong PIN, wrapping the underlying cause.
 */
package com.valrilix.cashier.android.authentication.utils;

public class IncorrectPinException extends RuntimeException {

    public IncorrectPinException(Exception e) {
        super(e);
    }

}
