/*
 * Schema constants for the controls placed on provider pages. Each control row belongs to a page
 * through page_id and carries a control type code plus sub-type codes for input, keyboard and
 * combobox kinds, along with text, validation and protocol settings. The nested interfaces hold
 * those int codes, and Columns holds the column names.
 */
package com.valrilix.cashier.android.database.tables;

import android.net.Uri;

import com.valrilix.cashier.android.database.DatabaseProvider;

/**
 * Table for storing provider page controls
 */
public interface ProvidersControlsTable {

    String TABLE_NAME = "provider_controls";

    Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.BASE_URI, TABLE_NAME);

    /**
     * Int codes numbered 0 to 6; a stored value refers to its number, so renumbering would change
     * the meaning of values already saved.
     */
    public static interface ControlTypes {
        public static final int KEYBOARD = 0;
        public static final int INPUT = 1;
        public static final int ASSOCIATIVE_INPUT = 2;
        public static final int BUTTON = 3;
        public static final int ASSOCIATIVE_BUTTON = 4;
        public static final int COMBOBOX = 5;
        public static final int ASSOCIATIVE_COMBOBOX = 6;
    }

    /**
     * Sub-type codes for input controls, with 0 meaning undefined.
     */
    interface InputControlTypes {
        public static final int UNDEFINED = 0;
        public static final int EXTRA = 1;
        public static final int RECEIPT = 2;
        public static final int FIXEDSUM = 3;
        public static final int PRIVATE = 4;
    }

    /**
     * Uses the same names and numbers as InputControlTypes, so a code such as 2 for RECEIPT reads
     * alike in both sets.
     */
    public static interface ComboboxControlTypes
    {
        public static final int UNDEFINED = 0;

        public static final int EXTRA = 1;
        public static final int RECEIPT = 2;
        public static final int FIXEDSUM = 3;
        public static final int PRIVATE = 4;
    }

    /**
     * Keyboard layout codes 0 to 6: digital layouts come first, then letter layouts in lowercase
     * and caps.
     */
    interface KeyboardControlTypes {
        public static final int DIGITAL = 0;
        public static final int DIGITAL_WITH_TAB = 1;
        public static final int DIGITAL_WITH_DOT = 2;
        public static final int ENGLISH_LOWERCASE = 3;
        public static final int RUSSIAN_LOWERCASE = 4;
        public static final int ENGLISH_CAPS = 5;
        public static final int RUSSIAN_CAPS = 6;
    }

    interface Columns {
        public static final String ID = "_id";

        public static final String PAGE_ID = "page_id";

        /**
         * A control can name a second page here besides the page_id it sits on.
         */
        public static final String TARGET_PAGE_ID = "target_page_id";
        public static final String HEADER_TEXT = "header_text";
        public static final String CONTROL_TYPE = "control_type";
        public static final String INPUT_CONTROL_TYPE = "input_control_type";
        public static final String KEYBOARD_CONTROL_TYPE = "keyboard_control_type";
        public static final String CONTROL_ORDER = "control_order";
        public static final String IS_VISIBLE = "is_visible";
        public static final String MASK = "mask";
        public static final String REGULAR_EXPRESSION = "regexp";
        public static final String REGEXP_VALIDATION_FAILURE_TEXT = "validation_failure_text";
        public static final String IS_SINGLE_LINE = "is_single_line";
        public static final String BUTTON_TEXT = "button_text";
        public static final String IMAGE = "image";
        public static final String PROTOCOL_NAME = "protocol_name";
        public static final String ADDITIONAL_PARAMETERS = "additional_parameters";
        public static final String RECEIPT_PREFIX = "receipt_prefix";
        /**
         * The column string is spelled remove_delimeters; it must match the stored schema exactly,
         * so the literal cannot be re-spelled without changing the table.
         */
        public static final String REMOVE_DELIMETERS_WHEN_SERIALIZING = "remove_delimeters";
        public static final String ASSOCIATED_FIELD_NAME = "associated_field_name";
        public static final String FOOTER_TEXT = "footer_text";
        /**
         * Together with LINKED_COMBOBOX_ITEM_ID this points a control at another combobox and one
         * of its items.
         */
        public static final String LINKED_COMBOBOX_ID = "linked_combobox_id";
        public static final String LINKED_COMBOBOX_ITEM_ID = "linked_combobox_item_id";
        public static final String COMBOBOX_VALUES = "combobox_values";
        public static final String COMBOBOX_CONTROL_TYPE = "combobox_control_type";

        public static final String ASSOCIATED_FIELD_PROTOCOL_NAME = "associated_field_protocol_name";
        public static final String PROVIDER_ID = "provider_id";
    }
}
