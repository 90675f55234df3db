/*
 * Abstract response type whose subclasses implement onNewsItem to take one news entry's id, title,
 * body and creation date.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.system;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import java.util.Date;

public abstract class GetNewsResponseParameters extends ResponseParameters {

    /**
     * Called when news item has been gotten.
     */
    public abstract void onNewsItem(Long id, String title, String body, Date created);

}
