/*
 * Column names and URI for the providers table, where parent_id links each row to its group row so
 * groups and providers form one tree. Besides names and ids, rows carry amount limits, currency,
 * many yes/no flags, agreement details and four logo images.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Table contains client application distribution tree.
 * The line may be either leaf (provider) or a node in the tree (group)
 */

public interface ProvidersTreeTable {

    String TABLE_NAME = "providers";
    /**
     * A second table name with no content URI declared here; only TABLE_NAME is exposed through
     * CONTENT_URI.
     */
    String FTS_TABLE_NAME = "providers_fts";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    public static interface Columns {

        public static final String ID = "_id";

        public static final String PROVIDER_NAME_LOWER = "name_lower";
        public static final String PROVIDER_NAME = "name";
        public static final String BRIEF_NAME = "brief_name";
        public static final String FISCAL_PROVIDER_NAME = "fiscal_name";
        public static final String LONG_PROVIDER_NAME = "long_name";

        public static final String PROVIDER_SERIVCE_NAME = "service_name";

        public static final String TAGS = "tags";

        /**
         * Bounds on the payment amount are kept per row, with the currency in its own column.
         */
        public static final String MINIMAL_AMOUNT = "min_sum";
        public static final String MAXIMAL_AMOUNT = "max_sum";

        public static final String CURRENCY = "currency";

        public static final String PARENT_ID = "parent_id";

        /**
         * The column is named page_id, the same name ProvidersPagesTable uses for its page key.
         */
        public static final String PROVIDER_PAGE_ID = "page_id";

        public static final String COUNTRY_ID = "country_id";

        /**
         * The string is sort_order rather than order because ORDER is an SQL keyword and would
         * need quoting as a column name.
         */
        public static final String ORDER = "sort_order";

        /**
         * Each flag below is its own column; IS_GROUP tells a group node from a provider leaf.
         */
        public static final String IS_GROUP = "is_group";
        public static final String IS_CELLPHONE_PROVIDER = "is_cellphone";
        public static final String IS_HIDDEN_IN_TOP = "is_hidden_in_top";
        public static final String IS_TWO_COMMISSIONED = "is_two_commissioned";
        public static final String IS_ONLINE_PAY = "is_online_pay";
        public static final String IS_PIN_PROVIDER = "is_pin";
        public static final String IS_EMPTY_GROUP_PROVIDER = "is_empty";
        public static final String IS_VISIBLE_IN_REGIONAL_UI = "is_visible_in_reg_ui";
        public static final String IS_CHARITY_PROVIDER = "is_charity";
        public static final String IS_PROMO_PROVIDER = "is_promo_provider";

        public static final String AGREEMENT_DATE = "agreement_date";
        public static final String AGREEMENT_NUMBER = "agreement_number";
        public static final String AGREEMENT_PROVIDER_NAME = "agreement_name";
        public static final String SUPPORT_PHONE_NUMBER = "support_phone_number";
        public static final String INN = "inn";

        /**
         * Each logo kind uses three columns with a common prefix, a path, a crc and a size,
         * repeated for the charity, top, main and small logos.
         */
        public static final String CHARITY_LOGO_PATH = "charity_logo_path";
        public static final String CHARITY_LOGO_CRC = "charity_logo_crc";
        public static final String CHARITY_LOGO_SIZE = "charity_logo_size";

        public static final String TOP_LOGO_PATH = "top_logo_path";
        public static final String TOP_LOGO_CRC = "top_logo_crc";
        public static final String TOP_LOGO_SIZE = "top_logo_size";

        public static final String MAIN_LOGO_PATH = "main_logo_path";
        public static final String MAIN_LOGO_CRC = "main_logo_crc";
        public static final String MAIN_LOGO_SIZE = "main_logo_size";

        public static final String SMALL_LOGO_PATH = "small_logo_path";
        public static final String SMALL_LOGO_CRC = "small_logo_crc";
        public static final String SMALL_LOGO_SIZE = "small_logo_size";

    }

}
