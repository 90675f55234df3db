/*
 * Abstract response type whose subclasses implement onResultCodeFound to take one result code with
 * its description.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.system;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

public abstract class GetResultCodesResponseParameters extends ResponseParameters {

    public abstract void onResultCodeFound(long resultCode, String resultDescription);

}
