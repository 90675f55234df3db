/*
 * Builds control descriptions from provider-control database rows and parses the packed strings
 * some of those rows carry. createFromCursor reads only the cursor's current row, picks a
 * description class from control_type, fills the columns that class uses and finally sets the
 * shared identifier and display type. Rows whose display type is private, or whose control_type
 * has no case here, yield null. parseComboboxValues and parseAdditionalParameters are also public,
 * so they can be used on their own.
 */
package com.valrilix.cashier.android.payment;

import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.valrilix.cashier.android.database.tables.ProvidersControlsTable;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.GetUIProvidersResponseParameters.FieldDispType;
import com.valrilix.cashier.android.payment.model.controls.ButtonControlDescription;
import com.valrilix.cashier.android.payment.model.controls.ComboboxControlDescription;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.model.controls.DispButtonControlDescription;
import com.valrilix.cashier.android.payment.model.controls.DispComboboxControlDescription;
import com.valrilix.cashier.android.payment.model.controls.DispInputControlDescription;
import com.valrilix.cashier.android.payment.model.controls.InputControlDescription;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class ControlDescriptionFactory {
	/**
	 * Does not move the cursor, so the caller must position it on a row first and handle a null
	 * result.
	 */
	public static final ControlDescription createFromCursor(Cursor cursor) {
		int type = cursor.getInt(cursor.getColumnIndex("control_type"));
		// The display type is read before anything else so that private rows return at once
		// without any other column being read.
		FieldDispType dispType = FieldDispType.fromInt(cursor.getInt(cursor.getColumnIndex("input_control_type")));
		if (dispType.isPrivate()) {
			return null;
		}

		ControlDescription result = null;
		// An unmatched control_type leaves result null, so such rows are returned as null in the
		// same way as private rows.
		switch (type) {
			case ProvidersControlsTable.ControlTypes.INPUT:
				result = new InputControlDescription(cursor.getInt(cursor.getColumnIndex("control_order")),
						cursor.getLong(cursor.getColumnIndex("provider_id")));
				String headerText = cursor.getString(cursor.getColumnIndex("header_text"));
				String footerText = cursor.getString(cursor.getColumnIndex("footer_text"));
				((InputControlDescription) result).setFooterText(footerText != null ? Html.fromHtml(footerText) : null);
				((InputControlDescription) result).setHeaderText(headerText != null ? Html.fromHtml(headerText) : null);
				((InputControlDescription) result).setRegularExpression(cursor.getString(cursor.getColumnIndex("regexp")));
				((InputControlDescription) result).setFormattingMask(cursor.getString(cursor.getColumnIndex("mask")));
				((InputControlDescription) result).setStrip(cursor.getInt(cursor.getColumnIndex("remove_delimeters")) == 1);
				((InputControlDescription) result).setRegularExpressionValidationFailureText(cursor.getString(cursor.getColumnIndex("validation_failure_text")));
				((InputControlDescription) result).setReceiptPrefix(cursor.getString(cursor.getColumnIndex("receipt_prefix")));
				break;
			case ProvidersControlsTable.ControlTypes.ASSOCIATIVE_INPUT:
				result = new DispInputControlDescription(cursor.getInt(cursor.getColumnIndex("control_order")),
						cursor.getLong(cursor.getColumnIndex("provider_id")));
				// headerText and footerText were declared in the INPUT case and are in scope here
				// because all cases share one block; each case assigns them before use.
				headerText = cursor.getString(cursor.getColumnIndex("header_text"));
				footerText = cursor.getString(cursor.getColumnIndex("footer_text"));
				((DispInputControlDescription) result).setFooterText(footerText != null ? Html.fromHtml(footerText) : null);
				((DispInputControlDescription) result).setHeaderText(headerText != null ? Html.fromHtml(headerText) : null);
				((DispInputControlDescription) result).setRegularExpression(cursor.getString(cursor.getColumnIndex("regexp")));
				((DispInputControlDescription) result).setFormattingMask(cursor.getString(cursor.getColumnIndex("mask")));
				((DispInputControlDescription) result).setStrip(cursor.getInt(cursor.getColumnIndex("remove_delimeters")) == 1);
				((DispInputControlDescription) result).setRegularExpressionValidationFailureText(cursor.getString(cursor.getColumnIndex("validation_failure_text")));
				((DispInputControlDescription) result).setAssociativeControlIdentificator(cursor.getString(cursor.getColumnIndex("associated_field_name")));
				break;
			case ProvidersControlsTable.ControlTypes.COMBOBOX:
				result = new ComboboxControlDescription(cursor.getInt(cursor.getColumnIndex("control_order")),
						cursor.getLong(cursor.getColumnIndex("provider_id")));
				headerText = cursor.getString(cursor.getColumnIndex("header_text"));
				footerText = cursor.getString(cursor.getColumnIndex("footer_text"));
				((ComboboxControlDescription) result).setFooterText(footerText != null ? Html.fromHtml(footerText) : null);
				((ComboboxControlDescription) result).setHeaderText(headerText != null ? Html.fromHtml(headerText) : null);
				((ComboboxControlDescription) result).setValues(parseComboboxValues(cursor.getString(cursor.getColumnIndex("combobox_values"))));
				break;
			case ProvidersControlsTable.ControlTypes.ASSOCIATIVE_COMBOBOX:
				result = new DispComboboxControlDescription(cursor.getInt(cursor.getColumnIndex("control_order")),
						cursor.getLong(cursor.getColumnIndex("provider_id")));
				headerText = cursor.getString(cursor.getColumnIndex("header_text"));
				footerText = cursor.getString(cursor.getColumnIndex("footer_text"));
				((DispComboboxControlDescription) result).setFooterText(footerText != null ? Html.fromHtml(footerText) : null);
				((DispComboboxControlDescription) result).setHeaderText(headerText != null ? Html.fromHtml(headerText) : null);
				((DispComboboxControlDescription) result).setAssociativeControlIdentificator(cursor.getString(cursor.getColumnIndex("associated_field_name")));
				break;
			case ProvidersControlsTable.ControlTypes.BUTTON:
				result = new ButtonControlDescription(cursor.getInt(cursor.getColumnIndex("control_order")),
						cursor.getLong(cursor.getColumnIndex("provider_id")));
				((ButtonControlDescription) result).setAdditionalParameters(parseAdditionalParameters(cursor.getString(cursor.getColumnIndex("additional_parameters"))));
				((ButtonControlDescription) result).setOnClickTargetPageID(cursor.getLong(cursor.getColumnIndex("target_page_id")));
				((ButtonControlDescription) result).setButtonText(cursor.getString(cursor.getColumnIndex("button_text")));
				break;
			case ProvidersControlsTable.ControlTypes.ASSOCIATIVE_BUTTON:
				result = new DispButtonControlDescription(cursor.getInt(cursor.getColumnIndex("control_order")),
						cursor.getLong(cursor.getColumnIndex("provider_id")));
				((DispButtonControlDescription) result).setAdditionalParameters(parseAdditionalParameters(cursor.getString(cursor.getColumnIndex("additional_parameters"))));
				((DispButtonControlDescription) result).setOnClickTargetPageID(cursor.getLong(cursor.getColumnIndex("target_page_id")));
				((DispButtonControlDescription) result).setAssociativeControlIdentificator(cursor.getString(cursor.getColumnIndex("associated_field_name")));
				((DispButtonControlDescription) result).setButtonText(cursor.getString(cursor.getColumnIndex("button_text")));
				((DispButtonControlDescription) result).setReceiptPrefix(cursor.getString(cursor.getColumnIndex("receipt_prefix")));
				break;
		}

		// Only non-null results get the common fields set.
		if (result != null) {
			// When protocol_name is NULL the identifier is left as the description already had it.
			if (!cursor.isNull(cursor.getColumnIndex("protocol_name"))) {
				result.setControlIdentificator(cursor.getString(cursor.getColumnIndex("protocol_name")));
			}
			result.setDispType(dispType);
		}

		return result;
	}

	// "key|value|key|value..."; a trailing key without a value is ignored
	public static HashMap<Object, Object> parseAdditionalParameters(String paramsString) {
		HashMap<Object, Object> result = new HashMap<Object, Object>();
		// The pipe is escaped because split takes a regular expression. For example, "a|1|b|2"
		// gives {a=1, b=2}, and "a|1|b" gives {a=1}.
		String[] params = paramsString.split("\\|");
		// Keys are at even positions and values at odd ones, so the index moves two at a time.
		for (int i = 0; i < params.length; i += 2) {
			if (i + 1 < params.length) {
				// A repeated key keeps only its last value, since put replaces the earlier entry.
				result.put(params[i], params[i + 1]);
			}
		}
		return result;
	}

	// items separated by '|', each "text[;index[;amount]]"
	public static ArrayList<ComboboxControlDescription.ComboboxItem> parseComboboxValues(String string) {
		// Null and empty input both give an empty list, so callers never get null back.
		if (TextUtils.isEmpty(string)) {
			return new ArrayList<>();
		}
		ArrayList<ComboboxControlDescription.ComboboxItem> result = new ArrayList<>();
		String[] items = string.split("\\|");
		for (String item : items) {
			// Each item splits on ';'. "Gas;7;12.50" gives text "Gas", index "7" and money 12.50,
			// while "Water" gives text and index both "Water" and no money.
			String[] pair = item.split(";");
			String index = pair[0].toString();
			if (pair.length > 1) {
				index = pair[1];
			}
			CharSequence text = pair[0];
			// Only non-empty text is parsed as HTML.
			if (!TextUtils.isEmpty(text)) {
				text = Html.fromHtml(text.toString());
			}
			ComboboxControlDescription.ComboboxItem comboboxItem = new ComboboxControlDescription.ComboboxItem(index, text);
			// Money is set only when an item has exactly three parts, so a fourth part means no
			// money at all; a non-numeric third part makes new BigDecimal throw
			// NumberFormatException.
			if (pair.length == 3) {
				comboboxItem.setMoney(MoneyFactory.createMoneyInstance(new BigDecimal(pair[2])));
			}
			result.add(comboboxItem);
		}

		return result;
	}
}
