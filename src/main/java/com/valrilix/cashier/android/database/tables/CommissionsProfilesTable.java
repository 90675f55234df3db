/*
 * Schema constants for commission profile rows: each row carries a profile id, an order, an amount
 * range, a time range and fixed, percent, minimum and maximum commission columns.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Profiles of commissions.
 */
public interface CommissionsProfilesTable {

    String TABLE_NAME = "commission_profiles";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    interface Columns {
        String ID = "_id";

        String COMMISSION_PROFILE = "profile_id";
        String COMMISSION_ORDER = "commission_order";

        String FROM_AMOUNT = "from_amount";
        String TO_AMOUNT = "to_amount";

        /**
         * Times of day are kept as separate hour and minute columns, so a bound such as 9:30 needs
         * both FROM_HOUR and FROM_MINUTES set.
         */
        String FROM_HOUR = "from_hour";
        String FROM_MINUTES = "from_minutes";

        String TO_HOUR = "to_hour";
        String TO_MINUTES = "to_minutes";

        String FIXED_COMMISSION = "fixed_commission";
        String PERCENT_COMMISSION = "percent_commission";
        String MININMAL_COMMISSION = "min_commission";
        String MAXIMAL_COMMISSION = "max_commission";
    }

}
