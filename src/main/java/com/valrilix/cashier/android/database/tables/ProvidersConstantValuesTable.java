/*
 * Names the table and columns for extra provider parameters: each row links a provider id to one
 * parameter name and its value, so a provider's parameters are read by filtering on provider_id.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Table for storing constant values (additional parameters) of providers
 */
public interface ProvidersConstantValuesTable {

    String TABLE_NAME = "providers_constant_values";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    interface Columns {
        public static final String ID = "_id";

        public static final String PROVIDER_ID = "provider_id";

        public static final String PARAMETER_NAME = "parameter_name";
        public static final String PARAMETER_VALUE = "parameter_value";
    }
}
