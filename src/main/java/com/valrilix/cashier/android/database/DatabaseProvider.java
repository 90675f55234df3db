/*
 * Exposes the schema built by DatabaseHelper as a content provider under one authority, routing
 * each URI through a static UriMatcher to a table. Queries mostly pass projection, selection and
 * sort order straight to SQLite and register the URI for change notifications. Item URIs add an
 * _id condition, provider pages gain a computed controls_count column, and search runs a full-text
 * MATCH against providers_fts. insert, delete and bulkInsert write directly without notifying, and
 * update changes nothing. applyBatch runs all operations in one transaction, then refills
 * providers_fts if the providers list was touched and notifies each distinct URI.
 */
package com.valrilix.cashier.android.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valrilix.cashier.android.networking.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DatabaseProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.valrilix.cashier.provider";
	public static final Uri BASE_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
			.build();
	/**
	 * Deleting through this URI clears every table that delete lists; chequedata is not among
	 * them.
	 */
	public static final Uri RESET_URI = Uri.withAppendedPath(BASE_URI, "reset");

	private static final UriMatcher mUriMatcher;

	/**
	 * Codes returned by mUriMatcher; each value selects one branch in query, insert, delete and
	 * bulkInsert.
	 */
	private static interface MatcherCodes
	{
		public static final int NEWS_LIST = 1;
		public static final int NEWS_ITEM = 2;
		public static final int RESULT_CODES_LIST = 3;
		public static final int RESULT_CODES_ITEM = 4;
		public static final int PROVIDERS_LIST = 5;
		public static final int PROVIDERS_SEARCH = 6;
		public static final int PROVIDERS_ITEM = 7;
		public static final int PROVIDERS_CONSTANT_VALUES = 8;
		public static final int PROVIDERS_PAGES = 9;
		public static final int PROVIDERS_PAGES_CONTROLS = 10;
		public static final int COMMISSIONS = 11;
		public static final int COMMISSION_PROFILES = 12;
		public static final int RESET = 13;
		public static final int CHEQUE = 14;
	}

	static
	{
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		mUriMatcher.addURI(AUTHORITY, "news", MatcherCodes.NEWS_LIST);
		// # matches only a numeric segment, so item URIs always end in digits, which query splices
		// into the _id condition.
		mUriMatcher.addURI(AUTHORITY, "news/#", MatcherCodes.NEWS_ITEM);
		mUriMatcher.addURI(AUTHORITY, "errors", MatcherCodes.RESULT_CODES_LIST);
		mUriMatcher.addURI(AUTHORITY, "errors/#", MatcherCodes.RESULT_CODES_ITEM);
		mUriMatcher.addURI(AUTHORITY, "providers", MatcherCodes.PROVIDERS_LIST);
		// * matches any single segment. 'search' is not numeric, so this pattern does not collide
		// with providers/#.
		mUriMatcher.addURI(AUTHORITY, "providers/search/*",
				MatcherCodes.PROVIDERS_SEARCH);
		mUriMatcher.addURI(AUTHORITY, "providers/#", MatcherCodes.PROVIDERS_ITEM);
		mUriMatcher.addURI(AUTHORITY, "providers_constant_values", MatcherCodes.PROVIDERS_CONSTANT_VALUES);
		mUriMatcher.addURI(AUTHORITY, "provider_pages", MatcherCodes.PROVIDERS_PAGES);
		mUriMatcher.addURI(AUTHORITY, "provider_controls", MatcherCodes.PROVIDERS_PAGES_CONTROLS);
		mUriMatcher.addURI(AUTHORITY, "commissions", MatcherCodes.COMMISSIONS);
		mUriMatcher.addURI(AUTHORITY, "commission_profiles", MatcherCodes.COMMISSION_PROFILES);
		mUriMatcher.addURI(AUTHORITY, "reset", MatcherCodes.RESET);
		mUriMatcher.addURI(AUTHORITY, "chequedata", MatcherCodes.CHEQUE);
	}

	/**
	 * Opened once in onCreate and shared by every call; nothing here closes it.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Prepended to the search term; onCreate sets it to the empty string on Lollipop and later.
	 */
	private String mMatchPrefix = "*";

	@Override public boolean onCreate()
	{
		// getWritableDatabase runs DatabaseHelper's create or upgrade steps before any query can
		// reach the database.
		mDatabase = new DatabaseHelper(getContext()).getWritableDatabase();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			mMatchPrefix = "";
		return true;
	}

	@Override public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
								  String sortOrder)
	{
		Cursor cursor;
		switch (mUriMatcher.match(uri))
		{
		case MatcherCodes.RESULT_CODES_LIST:
			cursor = mDatabase.query("errors", projection, selection, selectionArgs, null, null,
					sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.RESULT_CODES_ITEM:
			// Example: selection 'name_lower = ?' with URI errors/5 becomes '(name_lower = ?) AND
			// _id = 5', and an empty selection gives '_id = 5'. selectionArgs still bind only the
			// caller's placeholders.
			selection = String.format("%1$s%2$s = %3$s", TextUtils.isEmpty(selection) ? "" : String.format("(%1$s) AND ", selection),
					BaseColumns._ID, uri.getLastPathSegment());
			cursor = mDatabase.query("errors", projection, selection, selectionArgs, null, null,
					sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.NEWS_LIST:
			cursor = mDatabase.query("news", projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.NEWS_ITEM:
			selection = String.format("%1$s%2$s = %3$s", TextUtils.isEmpty(selection) ? "" : String.format("(%1$s) AND ", selection),
					BaseColumns._ID, uri.getLastPathSegment());
			cursor = mDatabase.query("news", projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.PROVIDERS_LIST:
			// Unlike the other branches, this cursor gets no notification URI.
			return mDatabase.query("providers", projection, selection, selectionArgs, null, null,
					sortOrder);

		case MatcherCodes.PROVIDERS_ITEM:
			selection = String.format("%1$s%2$s = %3$s", TextUtils.isEmpty(selection) ? "" : String.format("(%1$s) AND ", selection),
					BaseColumns._ID, uri.getLastPathSegment());
			cursor = mDatabase.query("providers", projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.PROVIDERS_CONSTANT_VALUES:
			cursor = mDatabase.query("providers_constant_values", projection, selection, selectionArgs, null, null,
					sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.PROVIDERS_PAGES:
			// controls_count is not a stored column. It is listed in the default projection so the
			// loop below can expand it into a subquery.
			if (projection == null)
				projection = new String[] { BaseColumns._ID, "failure_page", "next_page",
						"page_file", "page_id", "page_order",
						"page_title", "page_type", "progress_page",
						"provider_id", "success_page", "controls_count",
						"with_online_check", };

			// Replacing 'controls_count' entity to SQL query.
			for (int i = 0; i < projection.length; i++)
				if (projection[i].equals("controls_count"))
					projection[i] = "(SELECT count() FROM provider_controls WHERE provider_controls.page_id = "
							+ "provider_pages.page_id AND provider_id = provider_pages.provider_id) AS controls_count";
			// The loop rewrites the caller's projection array in place. For a page with page_id 2
			// of provider 7, controls_count is the number of provider_controls rows with page_id 2
			// and provider_id 7.
			cursor = mDatabase.query("provider_pages", projection, selection, selectionArgs, null, null,
					sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.PROVIDERS_PAGES_CONTROLS:
			cursor = mDatabase.query("provider_controls", projection, selection, selectionArgs, null, null,
					sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.COMMISSIONS:
			cursor = mDatabase.query("commissions", projection, selection, selectionArgs, null, null,
					sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.COMMISSION_PROFILES:
			cursor = mDatabase.query("commission_profiles", projection, selection, selectionArgs, null,
					null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;

		case MatcherCodes.PROVIDERS_SEARCH:
			// Example: segment 'mts' gives pattern 'mts*' on Lollipop and later and '*mts*' before
			// it. The trailing * makes it an FTS prefix match on tokens starting with mts.
			String pattern = mMatchPrefix + uri.getLastPathSegment() + "*";
			// The same pattern is bound to both MATCH placeholders, and UNION drops rows found by
			// both. Projection, selection and sortOrder are ignored, and no notification URI is
			// set.
			return mDatabase.rawQuery("SELECT * FROM providers_fts"
					+ " WHERE name_lower MATCH ?"
					+ " UNION SELECT * FROM providers_fts"
					+ " WHERE long_name MATCH ?", new String[] { pattern, pattern });

		case MatcherCodes.CHEQUE:
			// Always returns the name and value of every row, ignoring the caller's projection,
			// selection and sort order.
			cursor = mDatabase.query("chequedata", new String[] { "name",
					"value" }, null, null, null, null, null);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		}
		// Reached for unmatched URIs and for RESET, which only delete handles.
		throw new IllegalArgumentException("Uri is not matched by the content provider.");
	}

	@Override public String getType(Uri uri)
	{
		// No MIME type is reported for any URI.
		return null;
	}

	@Override public Uri insert(Uri uri, ContentValues values)
	{
		// Stays null for URIs with no insert branch, such as item, search or reset URIs, and the
		// URI is then returned unchanged.
		Long id = null;
		switch (mUriMatcher.match(uri))
		{
		case MatcherCodes.RESULT_CODES_LIST:
			id = mDatabase.insert("errors", null, values);
			break;
		case MatcherCodes.NEWS_LIST:
			id = mDatabase.insert("news", null, values);
			break;
		case MatcherCodes.PROVIDERS_LIST:
			// With CONFLICT_IGNORE, a row whose _id already exists is skipped and the call returns
			// -1, so the result URI ends in '-1'.
			id = mDatabase.insertWithOnConflict("providers", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			break;
		case MatcherCodes.PROVIDERS_CONSTANT_VALUES:
			id = mDatabase.insert("providers_constant_values", null, values);
			break;
		case MatcherCodes.PROVIDERS_PAGES:
			id = mDatabase.insert("provider_pages", null, values);
			break;
		case MatcherCodes.PROVIDERS_PAGES_CONTROLS:
			id = mDatabase.insert("provider_controls", null, values);
			break;
		case MatcherCodes.COMMISSIONS:
			id = mDatabase.insert("commissions", null, values);
			break;
		case MatcherCodes.COMMISSION_PROFILES:
			id = mDatabase.insert("commission_profiles", null, values);
			break;
		case MatcherCodes.CHEQUE:
			id = mDatabase.insertWithOnConflict("chequedata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		// Example: a news insert that gets rowid 12 returns .../news/12. No change notification is
		// sent here.
		if (id != null)
			return Uri.withAppendedPath(uri, Long.toString(id));

		return uri;
	}

	@Override
	public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values)
	{
		switch (mUriMatcher.match(uri))
		{
		case MatcherCodes.CHEQUE:
			// All rows go in one transaction; if any insert throws, endTransaction rolls back the
			// whole array.
			mDatabase.beginTransaction();
			try
			{
				for (ContentValues val : values)
				{
					mDatabase.insertWithOnConflict("chequedata", null, val, SQLiteDatabase.CONFLICT_REPLACE);
				}
				mDatabase.setTransactionSuccessful();
			}
			finally
			{
				mDatabase.endTransaction();
			}
			// Counts every element of the array, whatever each insert returned.
			return values.length;
		default:
			throw new IllegalArgumentException("Uri is not matched by the content provider.");
		}
	}

	@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Updates are not applied; every call reports zero rows.
		return 0;
	}

	@Override public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int affectedCount = 0;
		switch (mUriMatcher.match(uri))
		{
		case MatcherCodes.RESULT_CODES_LIST:
			affectedCount = mDatabase.delete("errors", selection, selectionArgs);
			break;
		case MatcherCodes.NEWS_LIST:
			affectedCount = mDatabase.delete("news", selection, selectionArgs);
			break;
		case MatcherCodes.PROVIDERS_LIST:
			affectedCount = mDatabase.delete("providers", selection, selectionArgs);
			break;
		case MatcherCodes.PROVIDERS_CONSTANT_VALUES:
			affectedCount = mDatabase.delete("providers_constant_values", selection, selectionArgs);
			break;
		case MatcherCodes.PROVIDERS_PAGES:
			affectedCount = mDatabase.delete("provider_pages", selection, selectionArgs);
			break;
		case MatcherCodes.PROVIDERS_PAGES_CONTROLS:
			affectedCount = mDatabase.delete("provider_controls", selection, selectionArgs);
			break;
		case MatcherCodes.COMMISSIONS:
			affectedCount = mDatabase.delete("commissions", selection, selectionArgs);
			break;
		case MatcherCodes.COMMISSION_PROFILES:
			affectedCount = mDatabase.delete("commission_profiles", selection, selectionArgs);
			break;
		case MatcherCodes.RESET:
			// Clears all nine listed tables with no selection and returns the summed row counts.
			affectedCount += mDatabase.delete("commission_profiles", null, null);
			affectedCount += mDatabase.delete("commissions", null, null);
			affectedCount += mDatabase.delete("provider_controls", null, null);
			affectedCount += mDatabase.delete("provider_pages", null, null);
			affectedCount += mDatabase.delete("news", null, null);
			affectedCount += mDatabase.delete("errors", null, null);
			affectedCount += mDatabase.delete("providers", null, null);
			affectedCount += mDatabase.delete("providers_constant_values", null, null);
			affectedCount += mDatabase.delete("providers_fts", null, null);
			break;
		}
		// Unmatched URIs, item URIs among them, delete nothing and return 0.
		return affectedCount;
	}

	@Override public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException
	{
		// The operations are copied into a queue that is iterated twice: once to apply them, and
		// once after the commit to collect URIs.
		ConcurrentLinkedQueue<ContentProviderOperation> queue = new ConcurrentLinkedQueue<ContentProviderOperation>(operations);
		ContentProviderResult[] results = new ContentProviderResult[queue.size()];
		int i = 0;

		// All operations share one transaction. On OperationApplicationException it is rolled back,
		// and the error is logged and thrown to the caller.
		mDatabase.beginTransaction();
		try
		{
			// results[i] is indexed before ++i runs, so operation k stores into results[k] and is
			// passed k + 1 as its back-reference count.
			for (ContentProviderOperation operation : queue)
				results[i] = operation.apply(this, results, ++i);

			// Any other exception also skips this call, so the finally block rolls the batch back
			// in that case too.
			mDatabase.setTransactionSuccessful();
		}
		catch (OperationApplicationException e)
		{
			LogUtils.printStackTrace(e);
			throw e;
		}
		finally
		{
			mDatabase.endTransaction();
		}

		// Reached only after a commit. Each URI is kept once, in first-seen order, so it is
		// notified once however many operations used it.
		ArrayList<Uri> uries = new ArrayList<Uri>();
		for (ContentProviderOperation operation : queue)
			if (!uries.contains(operation.getUri()))
				uries.add(operation.getUri());

		for (Uri uri : uries)
		{
			// Only the exact providers list URI triggers the refill, which runs outside the
			// transaction and appends to providers_fts without clearing it.
			if (mUriMatcher.match(uri) == MatcherCodes.PROVIDERS_LIST)
				DatabaseHelper.copyProvidersToFTSTable(mDatabase);

			// Observers registered on this URI, such as cursors returned by query, are notified.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return results;
	}
}
