/*
 * Declares the table name, provider URI and column names for rows that pair a name with a value,
 * so queries use these constants instead of repeating literals.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Table of named cheque template values.
 */
public interface ChequeTemplateTable {

    String TABLE_NAME = "chequedata";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    public static interface Columns {

        public static final String ID = "_id";

        public static final String NAME = "name";
        public static final String VALUE = "value";

    }

}
