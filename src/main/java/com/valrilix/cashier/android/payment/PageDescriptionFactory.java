/*
 * Reads every provider page row from a cursor into page descriptions and then adds the amount
 * step. Button rows become button pages, and input and info rows become info pages. Each page gets
 * its title, order, child count, online-check flag and a next-page strategy. The amount page is
 * either merged into a lone page or appended after the rest.
 */
package com.valrilix.cashier.android.payment;

import android.database.Cursor;

import com.valrilix.cashier.android.database.tables.ProvidersPagesTable;
import com.valrilix.cashier.android.payment.model.NextPageStrategy;
import com.valrilix.cashier.android.payment.model.pages.AmountPageDescription;
import com.valrilix.cashier.android.payment.model.pages.ButtonsPageDescription;
import com.valrilix.cashier.android.payment.model.pages.InfoPageDescription;
import com.valrilix.cashier.android.payment.model.pages.MergedWithAmountPageDescription;
import com.valrilix.cashier.android.payment.model.pages.PageDescription;
import com.valrilix.cashier.android.payment.model.pages.PageDescriptionWithID;

import java.util.ArrayList;

public class PageDescriptionFactory {
	public static ArrayList<PageDescription> createFromCursor(Cursor cursor) {
		ArrayList<PageDescription> result = new ArrayList<PageDescription>();
		// Rewinds to the first row whatever the cursor's position, and leaves the cursor past the
		// last row when done.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			long pageId = cursor.getLong(cursor.getColumnIndex("page_id"));
			long providerId = cursor.getLong(cursor.getColumnIndex("provider_id"));
			int pageOrder = cursor.getInt(cursor.getColumnIndex("page_order"));
			String pageTitle = cursor.getString(cursor.getColumnIndex("page_title"));
			Long nextPageId = cursor.getLong(cursor.getColumnIndex("next_page"));
			// Only a stored 1 enables the online check.
			boolean useOnlineCheck = cursor.getInt(cursor.getColumnIndex("with_online_check")) == 1;
			int childCount = cursor.getInt(cursor.getColumnIndex("controls_count"));

			PageDescriptionWithID pageDescription = null;
			// Input and info pages both become an info page. Any other page_type is skipped.
			switch (cursor.getInt(cursor.getColumnIndex("page_type"))) {
				case ProvidersPagesTable.PageTypes.BUTTONS:
					pageDescription = new ButtonsPageDescription(pageId, providerId);
					break;
				case ProvidersPagesTable.PageTypes.INPUT:
					pageDescription = new InfoPageDescription(pageId, providerId);
					break;
				case ProvidersPagesTable.PageTypes.INFO:
					pageDescription = new InfoPageDescription(pageId, providerId);
					break;
			}

			if (pageDescription != null) {
				pageDescription.setUseOnlineCheck(useOnlineCheck);
				// a next page id of 0 means pages follow by their order
				pageDescription.setNextPageStrategy(nextPageId == 0 ? NextPageStrategy.getByOrderInstance() : NextPageStrategy.getByIDInstance(nextPageId));
				pageDescription.setPageTitle(pageTitle);
				pageDescription.setPageOrder(pageOrder);
				pageDescription.setChildCount(childCount);
				result.add(pageDescription);
			}

			cursor.moveToNext();
		}

		// a single page is merged with the amount page, otherwise the amount page is appended
		if (result.size() == 1) {
			PageDescriptionWithID page = (PageDescriptionWithID) result.get(0);
			result.remove(0);
			result.add(new MergedWithAmountPageDescription(page, new AmountPageDescription(page.getProviderID())));
		} else {
			// The appended amount page takes its provider from the first page, so two pages give
			// [first, second, amount].
			result.add(new AmountPageDescription(result.get(0).getProviderID()));
		}
		return result;
	}
}
