/*
 * Constants for a table holding one message text per _id row, and the URI built from the
 * provider's base URI plus the table name.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Table of error messages.
 */
public interface ErrorsTable {

    String TABLE_NAME = "errors";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    public static interface Columns {

        public static final String ID = "_id";

        public static final String MESSAGE = "message";
    }
}
