/*
 * Declares a source of a password and of a string signature over a byte array.
 */
package com.valrilix.cashier.android.networking.api.messages;

public interface MessageSigner {
	String getPassword();
	String sign(byte[] signMsg);
}
