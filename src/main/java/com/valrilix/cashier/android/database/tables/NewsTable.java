/*
 * Schema constants for news rows with a publication date, a short text and a body; the _id name
 * matches the key column that Android cursor adapters look for.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Table contains news.
 */
public interface NewsTable {

    String TABLE_NAME = "news";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    public static interface Columns {

        public static final String ID = "_id";

        public static final String PUBLICATION_DATE = "publication_date";
        public static final String BRIEF_DESCRIPTION = "brief";
        public static final String BODY = "body";

    }

}
