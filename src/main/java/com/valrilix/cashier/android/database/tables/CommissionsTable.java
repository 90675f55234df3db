/*
 * Names the table and columns that tie a provider id to a commission profile id along with a fixed
 * commission value, and the URI for reaching that table through the database provider.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Commissions of providers, bound to commission profiles.
 */
public interface CommissionsTable {

    String TABLE_NAME = "commissions";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    interface Columns {
        String ID = "_id";

        String PROVIDER_ID = "provider_id";
        String PROFILE_ID = "profile_id";
        String FIXED_COMMISSION = "fixed_commission";
    }

}
