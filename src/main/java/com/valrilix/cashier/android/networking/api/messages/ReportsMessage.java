/*
 * Base for "reports" category messages; it forwards both parameter objects to Message and fixes
 * only the category, leaving name, body and parsing to subclasses.
 */
package com.valrilix.cashier.android.networking.api.messages;

import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

public abstract class ReportsMessage<K extends RequestParameters, V extends ResponseParameters>
		extends Message<K, V> {

	public ReportsMessage(K requestParameters, V responseParameters) {
		super(requestParameters, responseParameters);
	}

	public String getMessageCategory() {
		return "reports";
	}
}
