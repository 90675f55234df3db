/*
 * Collects the providers response, which arrives as a sequence of parse callbacks, into a queue of
 * content provider operations, and writes nothing until parsing ends. onProviderFound sets the
 * current provider ID and onProviderPageFound sets the current page ID. Every later logo,
 * constant, page or control callback stamps its row with those IDs, so the parser must report a
 * provider before its pages and a page before its controls. On onResponseParseFinished the
 * provider tables are cleared, apart from group rows in the tree table. The queued operations are
 * then applied in one batch, and a batch failure is recorded with setException.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.database.tables.ProvidersConstantValuesTable;
import com.valrilix.cashier.android.database.tables.ProvidersControlsTable;
import com.valrilix.cashier.android.database.tables.ProvidersPagesTable;
import com.valrilix.cashier.android.database.tables.ProvidersTreeTable;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.GetUIProvidersResponseParameters;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class GetUIProvidersToDatabaseResponseParameters
        extends GetUIProvidersResponseParameters {

    /**
     * Used only in onResponseParseFinished, for the deletes and for the batch apply.
     */
    private final ContentResolver mContentResolver;

    /**
     * Operations are queued in callback order, and the batch applies them in that order. A logo
     * update therefore runs after the provider insert it targets, because that insert was queued
     * earlier in the same list.
     */
    private final ArrayList<ContentProviderOperation> mContentProviderOperations
        = new ArrayList<ContentProviderOperation>();

    /**
     * Position in mContentProviderOperations of the most recently queued combobox insert. It stays
     * -1 until a combobox is seen. For example, if four operations are queued before the first
     * combobox, the combobox becomes entry 4 and this holds 4.
     */
    private int mComboboxInsertionIndex = -1;

    /**
     * ID from the latest onProviderFound, or null before the first one. Pages, controls and
     * constants use it as their provider_id, and logo updates use it as their selection argument.
     */
    private Long mCurrentProviderID;
    private void setCurrentProviderID(Long aProviderID) {
        mCurrentProviderID = aProviderID;
    }
    private Long getCurrentProviderID() { return mCurrentProviderID; }

    /**
     * ID from the latest onProviderFound call's pages, that is the latest onProviderPageFound,
     * which is written to every control queued after it. It is not reset when a new provider
     * starts, so a control reported before that provider's first page takes the previous page's
     * ID.
     */
    private Long mCurrentPageID;
    public Long getCurrentPageID() { return mCurrentPageID; }
    public void setCurrentPageID(Long aPageID) { mCurrentPageID = aPageID; }

    private ContentResolver getContentResolver() { return mContentResolver; }

    /**
     * The resolver is stored and not used until onResponseParseFinished, so building this object
     * touches no database.
     */
    public GetUIProvidersToDatabaseResponseParameters(ContentResolver aContentResolver) {
        mContentResolver = aContentResolver;
    }

    private ArrayList<ContentProviderOperation> getContentProviderOperations() {
        return mContentProviderOperations;
    }

    /**
     * Builds one ProvidersTreeTable row from the provider's fields and queues its insert. The
     * provider also becomes the current provider for the callbacks that follow.
     */
    @Override
    public void onProviderFound(
            Long aProviderID,
            Integer aCountryID,
            String aBriefName,
            String aFiscalName,
            Long aParentID,
            String aINN,
            Date anAgreementDate,
            String anAgreementNumber,
            String anAgreementName,
            String[] aKeywords,
            String aName,
            String aLongName,
            BigDecimal aMaxSum,
            BigDecimal aMinSum,
            String aPageID,
            String aServiceName,
            String aSupportPhoneNumber,
            Currency aCurrency,
            String aMainLogoPath,
            String aMainLogoCRC,
            Long aMainLogoSize,
            String aCharityLogoPath,
            String aCharityLogoCRC,
            Long aCharityLogoSize,
            String aSmallLogoPath,
            String aSmallLogoCRC,
            Long aSmallLogoSize,
            ArrayList<ProviderFeature> aFeatures,
            String aTags
    ) {
        // This is set before the insert is queued so that the logo, constant and page callbacks
        // that follow attach to this provider.
        setCurrentProviderID(aProviderID);
        ContentValues aContentValues = new ContentValues();
        // The server's provider ID is used directly as the row's _id, and logo updates select by
        // that same _id.
        aContentValues.put("_id", aProviderID);
        aContentValues.put("country_id", aCountryID);
        aContentValues.put("brief_name", aBriefName);
        aContentValues.put("fiscal_name", aFiscalName);
        // The parent reference is stored negated, so a parent of 12 is written as -12. Negating
        // the Long unboxes it, so a null aParentID throws a NullPointerException here.
        aContentValues.put("parent_id", -aParentID);
        aContentValues.put("inn", aINN);
        // The agreement date is stored as epoch milliseconds, and a missing date stays null.
        aContentValues.put("agreement_date", anAgreementDate == null ? null : anAgreementDate.getTime());
        aContentValues.put("agreement_number", anAgreementNumber);
        aContentValues.put("agreement_name", anAgreementName);
        aContentValues.put("name", aName);
        // A lowercase copy of the name is kept beside the original. aName must not be null, or
        // toLowerCase throws.
        aContentValues.put("name_lower", aName.toLowerCase());
        aContentValues.put("long_name", aLongName);
        // Sum limits are stored as doubles, so a value such as 1500.50 becomes a floating-point
        // REAL column. A null limit stays null.
        aContentValues.put("max_sum", aMaxSum == null ? null : aMaxSum.doubleValue());
        aContentValues.put("min_sum", aMinSum == null ? null : aMinSum.doubleValue());
        aContentValues.put("page_id", aPageID);
        aContentValues.put("service_name", aServiceName);
        aContentValues.put("support_phone_number", aSupportPhoneNumber);
        // Only the currency code is stored, for example "USD" for US dollars.
        aContentValues.put("currency", aCurrency == null ? null : aCurrency.getCurrencyCode());
        aContentValues.put("main_logo_path", aMainLogoPath);
        aContentValues.put("main_logo_crc", aMainLogoCRC);
        aContentValues.put("main_logo_size", aMainLogoSize);
        aContentValues.put("charity_logo_path", aCharityLogoPath);
        aContentValues.put("charity_logo_crc", aCharityLogoCRC);
        aContentValues.put("charity_logo_size", aCharityLogoSize);
        aContentValues.put("small_logo_path", aSmallLogoPath);
        aContentValues.put("small_logo_crc", aSmallLogoCRC);
        aContentValues.put("small_logo_size", aSmallLogoSize);
        aContentValues.put("tags", aTags);

        // Each feature found sets its flag column to 1, and a repeated feature just writes 1
        // again. Flags that are absent are not put in the insert at all, so those columns get
        // their table defaults. Features outside this switch are skipped. A null feature list
        // throws when iterated.
        for (ProviderFeature aProviderFeature : aFeatures) {
            switch (aProviderFeature) {
                case ONLINE_PAY:
                    aContentValues.put("is_online_pay", 1);
                    break;
                case EMPTY:
                    aContentValues.put("is_empty", 1);
                    break;
                case CHARITY:
                    aContentValues.put("is_charity", 1);
                    break;
                case PIN_PROVIDER:
                    aContentValues.put("is_pin", 1);
                    break;
                case HIDE_IN_TOP8:
                    aContentValues.put("is_hidden_in_top", 1);
                    break;
                case PROMO:
                    aContentValues.put("is_promo_provider", 1);
                    break;
                case CELLPHONE_OPERATOR:
                    aContentValues.put("is_cellphone", 1);
                    break;
                case TAKE_TWO_COMMISSIONS:
                    aContentValues.put("is_two_commissioned", 1);
                    break;
                case VISIBLE_IN_REGIONAL_UI:
                    aContentValues.put("is_visible_in_reg_ui", 1);
                    break;
            }
        }

        // The row is only queued here; it is inserted when the batch runs in
        // onResponseParseFinished.
        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersTreeTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }


    /**
     * Queues an update that sets one logo's path, CRC and size on the current provider's tree row.
     * The logo type chooses which column triple is written. TOP8 is the only path that fills the
     * top_logo columns, because onProviderFound has no parameters for them.
     */
    @Override
    public void onProviderLogoFound(String aLogoFileName, String aFileCRC, Long aFileSize, ProviderLogoType aProviderLogoType) {
        ContentValues aContentValues = new ContentValues();
        switch (aProviderLogoType) {
            case STANDARD:
                aContentValues.put("main_logo_path", aLogoFileName);
                aContentValues.put("main_logo_crc", aFileCRC);
                aContentValues.put("main_logo_size", aFileSize);
                break;
            case CHARITY:
                aContentValues.put("charity_logo_path", aLogoFileName);
                aContentValues.put("charity_logo_crc", aFileCRC);
                aContentValues.put("charity_logo_size", aFileSize);
                break;
            case INDEX:
                aContentValues.put("small_logo_path", aLogoFileName);
                aContentValues.put("small_logo_crc", aFileCRC);
                aContentValues.put("small_logo_size", aFileSize);
                break;
            case TOP8:
                aContentValues.put("top_logo_path", aLogoFileName);
                aContentValues.put("top_logo_crc", aFileCRC);
                aContentValues.put("top_logo_size", aFileSize);
                break;
        }
        // No update is queued when the logo type matched no case, which leaves the values empty,
        // or when no provider has been reported yet.
        if (aContentValues.size() > 0 && getCurrentProviderID() != null) {
            getContentProviderOperations().add(ContentProviderOperation
                    .newUpdate(ProvidersTreeTable.CONTENT_URI)
                    .withValues(aContentValues)
                    .withSelection(
                            "_id = ?",
                            new String[] { Long.toString(getCurrentProviderID()) }
                    )
                    .build()
            );
        }
    }


    /**
     * Queues one name/value constant row for the current provider. provider_id is written as a
     * string, and because Long.toString unboxes the current ID, a constant reported before any
     * provider throws a NullPointerException.
     */
    @Override
    public void onProviderConstantVariablesFound(String aVariableName, String aVariableValue) {
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", Long.toString(getCurrentProviderID()));
        aContentValues.put("parameter_name", aVariableName);
        aContentValues.put("parameter_value", aVariableValue);
        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersConstantValuesTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }

    /**
     * Queues a ProvidersPagesTable row for the current provider and makes this page the current
     * page for the control callbacks that follow.
     */
    @Override
    public void onProviderPageFound(
            Long aPageID,
            Integer aPageOrder,
            Long aNextPage,
            Long aSuccessPage,
            Long aFailurePage,
            Long aProgressPage,
            ProviderPageType aPageType,
            String aPageFileName,
            String aPageTitle,
            Boolean aWithOnlineCheck
    ) {
        setCurrentPageID(aPageID);
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", aPageID);
        aContentValues.put("page_order", aPageOrder);
        aContentValues.put("next_page", aNextPage);
        aContentValues.put("success_page", aSuccessPage);
        aContentValues.put("failure_page", aFailurePage);
        aContentValues.put("progress_page", aProgressPage);
        aContentValues.put("page_file", aPageFileName);
        aContentValues.put("page_title", aPageTitle);
        // aWithOnlineCheck is unboxed into 1 or 0, so it must not be null.
        aContentValues.put("with_online_check", aWithOnlineCheck ? 1 : 0);
        // A page type outside these three cases leaves page_type out of the insert.
        switch (aPageType) {
            case INPUT:
                aContentValues.put("page_type", ProvidersPagesTable.PageTypes.INPUT);
                break;
            case BUTTONS:
                aContentValues.put("page_type", ProvidersPagesTable.PageTypes.BUTTONS);
                break;
            case INFO:
                aContentValues.put("page_type", ProvidersPagesTable.PageTypes.INFO);
                break;
        }

        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersPagesTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }


    /**
     * Queues a KEYBOARD control row under the current provider and page, with the keyboard layout
     * mapped to the table's own constants.
     */
    @Override
    public void onKeyboardControlFound(Integer aControlOrder, KeyboardControlType aKeyboardControlType) {
        // A null type is checked here because the switch below would throw on it; the whole
        // control is dropped and no row is queued.
        if (aKeyboardControlType == null) {
            // NPE guard
            return;
        }
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", getCurrentPageID());
        aContentValues.put("control_type", ProvidersControlsTable.ControlTypes.KEYBOARD);
        aContentValues.put("control_order", aControlOrder);
        // A keyboard type outside these cases still queues the row, but without a
        // keyboard_control_type value.
        switch (aKeyboardControlType) {
            case DIGITAL:
                aContentValues.put("keyboard_control_type", ProvidersControlsTable.KeyboardControlTypes.DIGITAL);
                break;
            case DIGITAL_WITH_TAB:
                aContentValues.put("keyboard_control_type", ProvidersControlsTable.KeyboardControlTypes.DIGITAL_WITH_TAB);
                break;
            case DIGITAL_WITH_DOT:
                aContentValues.put("keyboard_control_type", ProvidersControlsTable.KeyboardControlTypes.DIGITAL_WITH_DOT);
                break;
            case ENGLISH_LOWERCASE:
                aContentValues.put("keyboard_control_type", ProvidersControlsTable.KeyboardControlTypes.ENGLISH_LOWERCASE);
                break;
            case RUSSIAN_LOWERCASE:
                aContentValues.put("keyboard_control_type", ProvidersControlsTable.KeyboardControlTypes.RUSSIAN_LOWERCASE);
                break;
            case ENGLISH_CAPS:
                aContentValues.put("keyboard_control_type", ProvidersControlsTable.KeyboardControlTypes.ENGLISH_CAPS);
                break;
            case RUSSIAN_CAPS:
                aContentValues.put("keyboard_control_type", ProvidersControlsTable.KeyboardControlTypes.RUSSIAN_CAPS);
                break;
        }
        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersControlsTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }

    /**
     * Queues an INPUT control row under the current provider and page. aSingleLine,
     * aRemoveMaskChars and aFieldDispType must be non-null, since they are unboxed or dereferenced
     * below.
     */
    @Override
    public void onTextInputControlFound(
            Integer aControlOrder,
            String aValidationFailureText,
            String aFooterText,
            String aHeaderText,
            String aMask,
            String aProtocolName,
            Boolean aSingleLine,
            String aCheckRegexp,
            Boolean aRemoveMaskChars,
            String aReceiptPrefix,
            FieldDispType aFieldDispType,
            String aLinkedComboboxID,
            String aLinkedComboboxItemID
    ) {
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", getCurrentPageID());
        aContentValues.put("control_type", ProvidersControlsTable.ControlTypes.INPUT);
        aContentValues.put("control_order", aControlOrder);
        aContentValues.put("validation_failure_text", aValidationFailureText);
        aContentValues.put("footer_text", aFooterText);
        aContentValues.put("header_text", aHeaderText);
        aContentValues.put("mask", aMask);
        aContentValues.put("protocol_name", aProtocolName);
        aContentValues.put("is_single_line", aSingleLine ? 1 : 0);
        aContentValues.put("regexp", aCheckRegexp);
        // The column is named remove_delimeters, and it holds aRemoveMaskChars stored as 1 or 0.
        aContentValues.put("remove_delimeters", aRemoveMaskChars ? 1 : 0);
        aContentValues.put("receipt_prefix", aReceiptPrefix);
        // The linked combobox and item IDs are stored as given, as strings.
        aContentValues.put("linked_combobox_id", aLinkedComboboxID);
        aContentValues.put("linked_combobox_item_id", aLinkedComboboxItemID);
        aContentValues.put("input_control_type", aFieldDispType.toInt());
        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersControlsTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }

    /**
     * Queues an ASSOCIATIVE_INPUT control row. It has the same input columns as a text input, plus
     * the associated field and visibility. Its Boolean and enum arguments must be non-null.
     */
    @Override
    public void onAssociativeInputControlFound(
            Integer aControlOrder,
            String aValidationFailureText,
            String aFooterText,
            String aHeaderText,
            String aMask,
            String aProtocolName,
            Boolean aSingleLine,
            String aCheckRegexp,
            Boolean aRemoveMaskChars,
            String aReceiptPrefix,
            FieldDispType aFieldDispType,
            String anAssociatedFieldID,
            Boolean anIsVisible
    ) {
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", getCurrentPageID());
        aContentValues.put("control_type", ProvidersControlsTable.ControlTypes.ASSOCIATIVE_INPUT);
        aContentValues.put("control_order", aControlOrder);
        aContentValues.put("validation_failure_text", aValidationFailureText);
        aContentValues.put("footer_text", aFooterText);
        aContentValues.put("header_text", aHeaderText);
        aContentValues.put("mask", aMask);
        aContentValues.put("protocol_name", aProtocolName);
        aContentValues.put("is_single_line", aSingleLine ? 1 : 0);
        aContentValues.put("regexp", aCheckRegexp);
        aContentValues.put("remove_delimeters", aRemoveMaskChars ? 1 : 0);
        aContentValues.put("receipt_prefix", aReceiptPrefix);
        // The associated field's ID goes into the column named associated_field_name.
        aContentValues.put("associated_field_name", anAssociatedFieldID);
        aContentValues.put("is_visible", anIsVisible ? 1 : 0);
        aContentValues.put("input_control_type", aFieldDispType.toInt());
        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersControlsTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }

    /**
     * Queues a BUTTON control row under the current provider and page. anIsVisible and
     * aFieldDispType must be non-null.
     */
    @Override
    public void onButtonControlFound(
            Integer aControlOrder,
            String aButtonText,
            String anImage,
            Long aTargetPageID,
            String aReceiptPrefix,
            FieldDispType aFieldDispType,
            Boolean anIsVisible,
            Map<String, String> anAdditionalParameters
    ) {
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", getCurrentPageID());
        aContentValues.put("control_type", ProvidersControlsTable.ControlTypes.BUTTON);
        aContentValues.put("control_order", aControlOrder);
        aContentValues.put("button_text", aButtonText);
        aContentValues.put("image", anImage);
        aContentValues.put("target_page_id", aTargetPageID);
        aContentValues.put("receipt_prefix", aReceiptPrefix);
        aContentValues.put("is_visible", anIsVisible ? 1 : 0);
        aContentValues.put("input_control_type", aFieldDispType.toInt());

        // The additional parameters are flattened into one pipe-separated string of alternating
        // keys and values, with no trailing pipe. For example, {a=1, b=2} becomes "a|1|b|2", in
        // the map's iteration order. An empty map stores "", and a null map leaves the column
        // unset.
        if (anAdditionalParameters != null) {
            StringBuilder anAdditionalParametersKeysNValues = new StringBuilder();
            Iterator<String> aKeysIterator = anAdditionalParameters.keySet().iterator();
            String aKey;
            while (aKeysIterator.hasNext()) {
                aKey = aKeysIterator.next();
                anAdditionalParametersKeysNValues.append(aKey).append("|").append(anAdditionalParameters.get(aKey));
                // The separator is added only when another key follows, which avoids a trailing
                // pipe.
                if (aKeysIterator.hasNext()) {
                    anAdditionalParametersKeysNValues.append("|");
                }
            }
            aContentValues.put("additional_parameters", anAdditionalParametersKeysNValues.toString());
        }
        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersControlsTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }

    /**
     * Queues an ASSOCIATIVE_BUTTON control row. Its columns are the same as a button's, plus the
     * associated field ID and protocol name.
     */
    @Override
    public void onAssociativeButtonControlFound(
            Integer aControlOrder,
            String aButtonText,
            String anImage,
            Long aTargetPageID,
            String aReceiptPrefix,
            FieldDispType aFieldDispType,
            Boolean anIsVisible,
            String anAssociatedFieldID,
            String anAssociatedFieldName,
            Map<String, String> anAdditionalParameters
    ) {
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", getCurrentPageID());
        aContentValues.put("control_type", ProvidersControlsTable.ControlTypes.ASSOCIATIVE_BUTTON);
        aContentValues.put("control_order", aControlOrder);
        aContentValues.put("button_text", aButtonText);
        aContentValues.put("image", anImage);
        aContentValues.put("target_page_id", aTargetPageID);
        aContentValues.put("receipt_prefix", aReceiptPrefix);
        aContentValues.put("is_visible", anIsVisible ? 1 : 0);
        // The field ID goes to associated_field_name and the field name goes to
        // associated_field_protocol_name.
        aContentValues.put("associated_field_name", anAssociatedFieldID);
        aContentValues.put("associated_field_protocol_name", anAssociatedFieldName);
        aContentValues.put("input_control_type", aFieldDispType.toInt());

        // This produces the same "key|value|key|value" format as onButtonControlFound. Each pair
        // is appended with a trailing pipe, and the final pipe is then cut off, so {a=1} gives
        // "a|1|" and then "a|1".
        if (anAdditionalParameters != null) {
            StringBuilder anAdditionalParametersKeysNValues = new StringBuilder();
            for (String aKey : anAdditionalParameters.keySet()) {
                anAdditionalParametersKeysNValues.append(aKey).append("|").append(anAdditionalParameters.get(aKey)).append("|");
            }
            // An empty map leaves the builder empty, so setLength(-1), which would throw, is never
            // reached.
            if (anAdditionalParametersKeysNValues.length() > 0) {
                anAdditionalParametersKeysNValues.setLength(anAdditionalParametersKeysNValues.length() - 1);
            }
            aContentValues.put("additional_parameters", anAdditionalParametersKeysNValues.toString());
        }
        getContentProviderOperations().add(ContentProviderOperation
                .newInsert(ProvidersControlsTable.CONTENT_URI)
                .withValues(aContentValues)
                .build()
        );
    }

    /**
     * Queues an ASSOCIATIVE_COMBOBOX control row. Its item list is stored unparsed in
     * combobox_values, and the row's position in the queue is recorded.
     */
    @Override
    public void onAssociativeComboboxControlFound(
            Integer aControlOrder,
            String aFooterText,
            String aHeaderText,
            String aReceiptPrefix,
            String aProtocolName,
            Boolean aSingleLine,
            String anAssociatedFieldID,
            String anAssociatedFieldName,
            Boolean removeDelimeters,
            Boolean anIsVisible,
            FieldDispType aFieldDispType,
            String aDefaultItemName,
            String aValuesString
    ) {
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", getCurrentPageID());
        aContentValues.put("control_type", ProvidersControlsTable.ControlTypes.ASSOCIATIVE_COMBOBOX);
        aContentValues.put("control_order", aControlOrder);
        aContentValues.put("protocol_name", aProtocolName);
        aContentValues.put("header_text", aHeaderText);
        aContentValues.put("footer_text", aFooterText);
        aContentValues.put("combobox_values", aValuesString);
        aContentValues.put("is_visible", anIsVisible ? 1 : 0);
        // The Boolean flags are unboxed into 1 or 0, so they must not be null.
        aContentValues.put("remove_delimeters", removeDelimeters ? 1 : 0);
        aContentValues.put("is_single_line", aSingleLine ? 1 : 0);
        aContentValues.put("associated_field_name", anAssociatedFieldID);
        aContentValues.put("input_control_type", aFieldDispType.toInt());
        getContentProviderOperations().add(ContentProviderOperation
                        .newInsert(ProvidersControlsTable.CONTENT_URI)
                        .withValues(aContentValues)
                        .build()
        );
        // The index is taken right after the add, so it points at this combobox's insert. For
        // example, a queue grown to 7 entries gives 6.
        mComboboxInsertionIndex = getContentProviderOperations().size() - 1;
    }

    /**
     * Queues a plain COMBOBOX control row, built the same way as the associative variant but
     * without the associated_field_name column, and records its queue position.
     */
    @Override
    public void onComboboxControlFound(
            Integer aControlOrder,
            String aFooterText,
            String aHeaderText,
            String aReceiptPrefix,
            String aProtocolName,
            Boolean aSingleLine,
            String anAssociatedFieldID,
            Boolean removeDelimeters,
            Boolean anIsVisible,
            FieldDispType aFieldDispType,
            String aDefaultItemName,
            String aValuesString
    ) {
        ContentValues aContentValues = new ContentValues();
        aContentValues.put("provider_id", getCurrentProviderID());
        aContentValues.put("page_id", getCurrentPageID());
        aContentValues.put("control_type", ProvidersControlsTable.ControlTypes.COMBOBOX);
        aContentValues.put("control_order", aControlOrder);
        aContentValues.put("protocol_name", aProtocolName);
        aContentValues.put("header_text", aHeaderText);
        aContentValues.put("footer_text", aFooterText);
        aContentValues.put("combobox_values", aValuesString);
        aContentValues.put("is_visible", anIsVisible ? 1 : 0);
        aContentValues.put("remove_delimeters", removeDelimeters ? 1 : 0);
        aContentValues.put("is_single_line", aSingleLine ? 1 : 0);
        aContentValues.put("input_control_type", aFieldDispType.toInt());
        getContentProviderOperations().add(ContentProviderOperation
                        .newInsert(ProvidersControlsTable.CONTENT_URI)
                        .withValues(aContentValues)
                        .build()
        );
        // The plain combobox overwrites the same index as the associative one, so the field always
        // refers to whichever combobox came last.
        mComboboxInsertionIndex = getContentProviderOperations().size() - 1;
    }

    /**
     * Runs once parsing is complete. It deletes the old provider data and then applies every
     * queued operation in a single applyBatch call.
     */
    @Override
    public void onResponseParseFinished() {
        // The base class handling runs first, before any table is touched.
        super.onResponseParseFinished();
        // Only rows whose is_group is not 1 are removed. In SQL, a row with a NULL is_group is
        // also kept, because NULL <> 1 is not true.
        getContentResolver().delete(ProvidersTreeTable.CONTENT_URI, "is_group <> 1", null);
        // The constant, page and control tables are cleared completely. These deletes run as
        // separate calls before the batch, not as part of it.
        getContentResolver().delete(ProvidersConstantValuesTable.CONTENT_URI, null, null);
        getContentResolver().delete(ProvidersPagesTable.CONTENT_URI, null, null);
        getContentResolver().delete(ProvidersControlsTable.CONTENT_URI, null, null);

        try {
            // The batch is applied from a separate list that holds the same operations as the
            // queue.
            ArrayList<ContentProviderOperation> aPatchList = new ArrayList<ContentProviderOperation>();
            aPatchList.addAll(getContentProviderOperations());
            // The authority must match the provider that serves these table URIs. Batch failures
            // are logged and reported to the caller as this response's exception.
            getContentResolver().applyBatch(DatabaseProvider.AUTHORITY, aPatchList);
        } catch (RemoteException e) {
            // Neither exception is rethrown. Each is logged and then stored with setException so
            // that the caller sees it on this response.
            LogUtils.printStackTrace(e);
            setException(e);
        } catch (OperationApplicationException e) {
            LogUtils.printStackTrace(e);
            setException(e);
        }
    }
}
