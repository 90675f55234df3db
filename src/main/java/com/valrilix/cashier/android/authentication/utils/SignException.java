/*
 * Unchecked exception for signer setup or signing failures, keeping both the message and the
 * cause.
 */
package com.valrilix.cashier.android.authentication.utils;

public class SignException extends RuntimeException {
    public SignException(String s, Exception e) {
        super(s, e);
    }
}
