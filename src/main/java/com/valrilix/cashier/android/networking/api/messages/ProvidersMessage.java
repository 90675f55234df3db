/*
 * Base for "providers" category messages; it forwards both parameter objects to Message and fixes
 * the category string. PaymentStatus holds four int status codes, 0 through 3, as constants.
 */
package com.valrilix.cashier.android.networking.api.messages;

import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

public abstract class ProvidersMessage<K extends RequestParameters, V extends ResponseParameters>
		extends Message<K, V> {

	public interface PaymentStatus {
		int TRANSACTION_ERROR = 0;
		int IN_PROCESS = 1;
		int PROCESSED = 2;
		int AUTHORIZED = 3;
	}

	public ProvidersMessage(K requestParameters, V responseParameters) {
		super(requestParameters, responseParameters);
	}

	public String getMessageCategory() {
		return "providers";
	}

}
