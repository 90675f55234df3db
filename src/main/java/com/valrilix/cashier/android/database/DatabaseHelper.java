/*
 * Creates and migrates the app's SQLite schema, stored in database.sqlite, through one
 * fall-through migration switch. A fresh install runs every step from version 0, so the table
 * helpers are called in version order and the later drop-and-recreate steps act on tables built
 * earlier in the same pass. Columns carry no declared types, which SQLite accepts.
 * copyProvidersToFTSTable is public so the content provider can refill the full-text table after
 * provider changes.
 */
package com.valrilix.cashier.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version. A new
	 * migration must be appended as the last case, because each case falls into every case below
	 * it.
	 */
	private static final int DATABASE_VERSION = 8;

	@Override public void onCreate(@NonNull SQLiteDatabase sqliteDatabase)
	{
		// Runs every migration from version 0 up to DATABASE_VERSION, so a new install ends with
		// the same schema as an upgraded one.
		onUpgrade(sqliteDatabase, 0, DATABASE_VERSION);
	}

	@Override public void onUpgrade(@NonNull SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion)
	{
		// Each step falls through to the next, so all later migrations are applied too.
		switch (oldVersion)
		{
		case 0:
			createNewsTable(sqliteDatabase);
		case 1:
			createErrorsTable(sqliteDatabase);
			createProvidersTable(sqliteDatabase);
		case 2:
			createProvidersValuesTable(sqliteDatabase);
			createProvidersPagesTable(sqliteDatabase);
		case 3:
			createProvidersControlsTable(sqliteDatabase);
		case 4:
			createCommissionProfilesTable(sqliteDatabase);
			createCommissionsTable(sqliteDatabase);
		case 5:
			createFTSProvidersTable(sqliteDatabase);
			// The copy only runs when starting from version 0 or 1. When starting from versions 2
			// to 4, the FTS table is created but left empty by this step.
			if (oldVersion <= 1)
				copyProvidersToFTSTable(sqliteDatabase);
		case 6:
			// On a fresh install this drops the commission_profiles table built in case 4 earlier
			// in the same pass. On an upgrade, any rows already in it are lost.
			sqliteDatabase.execSQL("DROP TABLE commission_profiles");
			createCommissionProfilesTable(sqliteDatabase);
		case 7:
			// Recreating providers discards all provider rows. providers_fts is neither dropped
			// nor refilled in this step.
			sqliteDatabase.execSQL("DROP TABLE providers");
			createProvidersTable(sqliteDatabase);
			createChequeDataTable(sqliteDatabase);
		}
	}

	public DatabaseHelper(@NonNull Context context)
	{
		// Passing the version here lets the framework run onCreate or onUpgrade when
		// getWritableDatabase first opens the file.
		super(context, "database.sqlite", null, DATABASE_VERSION);
	}

	/**
	 * Appends rows without clearing providers_fts first, and skips group rows (is_group = 1). Rows
	 * with is_group NULL are also skipped, because NULL <> 1 is not true in SQL.
	 */
	public static final void copyProvidersToFTSTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL("INSERT INTO providers_fts(_id, main_logo_path, name, name_lower, long_name) " +
				"SELECT _id, main_logo_path, name, name_lower, long_name FROM providers WHERE is_group <> 1");
	}

	private static final void createCommissionsTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		// _id is declared PRIMARY KEY without the INTEGER type, so in SQLite it is not an alias of
		// the rowid, and insert returns the separate rowid.
		sqliteDatabase.execSQL("CREATE TABLE commissions (_id PRIMARY KEY, fixed_commission, profile_id, provider_id);");
	}

	private static final void createCommissionProfilesTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL("CREATE TABLE commission_profiles (_id PRIMARY KEY, profile_id, commission_order, " +
				"fixed_commission, min_commission, max_commission, percent_commission, from_amount, to_amount, " +
				"from_hour, from_minutes, to_hour, to_minutes);");
	}

	private static final void createProvidersControlsTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL("CREATE TABLE provider_controls (_id PRIMARY KEY, provider_id, page_id, header_text, " +
				"footer_text, button_text, control_order, control_type, image, input_control_type DEFAULT 0, " +
				"combobox_control_type DEFAULT 0, keyboard_control_type, is_single_line, is_visible, " +
				"linked_combobox_id, linked_combobox_item_id, mask, target_page_id, regexp, " +
				"validation_failure_text, protocol_name, receipt_prefix, remove_delimeters, " +
				"associated_field_name, combobox_values, associated_field_protocol_name, additional_parameters);");
	}

	private static final void createProvidersPagesTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL("CREATE TABLE provider_pages (_id PRIMARY KEY, page_id, page_order DEFAULT 0, " +
				"provider_id, next_page DEFAULT -1, failure_page DEFAULT 0, page_file, page_title, " +
				"page_type DEFAULT 0, progress_page DEFAULT 0, success_page DEFAULT 0, with_online_check DEFAULT 0);");
	}

	private static final void createProvidersValuesTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL(String
				.format(
						"CREATE TABLE %1$s (%2$s PRIMARY KEY, %3$s, %4$s, %5$s);",
						"providers_constant_values", "_id", "provider_id",
						"parameter_name", "parameter_value"));
	}

	private static final void createErrorsTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL(String.format("CREATE TABLE %1$s (%2$s PRIMARY KEY, %3$s);",
				"errors", "_id", "message"));
	}

	private static final void createNewsTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL(String.format("CREATE TABLE %1$s (%2$s PRIMARY KEY, %3$s, %4$s, %5$s);",
				"news", "_id", "brief", "body",
				"publication_date"));
	}

	private static final void createFTSProvidersTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		sqliteDatabase.execSQL("CREATE VIRTUAL TABLE providers_fts USING fts3(_id PRIMARY KEY, main_logo_path, " +
				"name, name_lower, long_name)");
	}

	private static final void createProvidersTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		// parent_id defaults to the text '1'. name_lower and long_name are the columns later
		// copied into providers_fts for search.
		sqliteDatabase.execSQL("CREATE TABLE providers (_id PRIMARY KEY, name, fiscal_name, agreement_name, " +
				"brief_name, long_name, service_name, country_id, sort_order, parent_id DEFAULT '1', " +
				"small_logo_path, small_logo_crc, small_logo_size, main_logo_path, main_logo_crc, main_logo_size, " +
				"charity_logo_path, charity_logo_crc, charity_logo_size, top_logo_path, top_logo_crc, " +
				"top_logo_size, inn, agreement_date, agreement_number, page_id, min_sum, max_sum, " +
				"support_phone_number, currency, is_cellphone DEFAULT 0, is_charity DEFAULT 0, " +
				"is_empty DEFAULT 0, is_pin DEFAULT 0, is_online_pay DEFAULT 0, is_group DEFAULT 0, " +
				"is_hidden_in_top DEFAULT 0, is_promo_provider DEFAULT 0, is_two_commissioned DEFAULT 0, " +
				"is_visible_in_reg_ui DEFAULT 0, name_lower, tags);");
	}

	private static void createChequeDataTable(@NonNull SQLiteDatabase sqliteDatabase)
	{
		// The _id primary key is the only constraint, so the CONFLICT_REPLACE inserts in
		// DatabaseProvider replace a row only when its _id repeats.
		sqliteDatabase.execSQL("CREATE TABLE chequedata (_id PRIMARY KEY, name, value);");
	}
}
