/*
 * Supplies the public key given to the constructor as the request's pubKey value, returned
 * unchanged by the overridden getter of the set-public-key request parameters.
 */
package com.valrilix.cashier.android.responseparameters;

import com.valrilix.cashier.android.networking.api.parameters.request.persons.SetPublicKeyRequestParameters;

public class SetPublicKeyRequestParametersFromPublicKey
        extends SetPublicKeyRequestParameters {

    private String mPublicKey;

    public SetPublicKeyRequestParametersFromPublicKey(String aPublicKey) {
        mPublicKey = aPublicKey;
    }

    @Override
    public String getPubKey() {
        return mPublicKey;
    }
}
