/*
 * Schema constants for provider pages: each row ties a page_id to a provider_id and gives its
 * title, order, type code, file and the ids of the next, success, failure and progress pages.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Table for storing provider pages
 */
public interface ProvidersPagesTable {

    String TABLE_NAME = "provider_pages";
    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    /**
     * Codes for the page_type column, 0 to 2.
     */
    public static interface PageTypes {
        public static final int INPUT = 0;
        public static final int BUTTONS = 1;
        public static final int INFO = 2;
    }

    public interface Columns {

        public static final String ID = "_id";

        public static final String PROVIDER_ID = "provider_id";

        public static final String PAGE_ID = "page_id";
        public static final String PAGE_TITLE = "page_title";
        public static final String PAGE_ORDER = "page_order";
        public static final String PAGE_TYPE = "page_type";
        public static final String PAGE_FILE = "page_file";
        /**
         * These four columns hold page ids, so one page row can point to up to four other pages of
         * the flow.
         */
        public static final String NEXT_PAGE = "next_page";
        public static final String SUCCESS_PAGE = "success_page";
        public static final String FAILURE_PAGE = "failure_page";
        public static final String PROGRESS_PAGE = "progress_page";
        public static final String CONTROLS_COUNT = "controls_count";
        public static final String WITH_ONLINE_CHECK = "with_online_check";

    }
}
