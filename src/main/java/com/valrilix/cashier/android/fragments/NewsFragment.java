/*
 * Lists news items from a cursor that NewsLoader produces for a GetNewsMessage sent through
 * HTTPImplementation. The loader R.id.loaderNews starts only after the account is loaded.
 * onCreateLoader switches the screen to its loading state, and onLoadFinished shows the cursor and
 * then the normal or error state. The retry button restarts the loader with a forceNetwork flag
 * set.
 */
package com.valrilix.cashier.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.fragments.generic.FragmentState;
import com.valrilix.cashier.android.loaders.NewsLoader;
import com.valrilix.cashier.android.networking.api.messages.system.GetNewsMessage;

import java.text.DateFormat;
import java.util.Date;

public class NewsFragment extends BaseLoaderFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Each row shows the brief and body columns rendered from HTML, and the publication_date
	 * column read as epoch milliseconds.
	 */
	private static class NewsAdapter extends  CursorAdapter {
		public NewsAdapter(Context context, Cursor c) {
			super(context, c, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.list_item_news, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Spanned header = Html.fromHtml(cursor.getString(cursor.getColumnIndex("brief")));
			Spanned body = Html.fromHtml(cursor.getString(cursor.getColumnIndex("body")));
			// Formatted in the default locale with medium date and time styles.
			String publicationDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(cursor.getLong(cursor.getColumnIndex("publication_date")))); 
			((TextView)view.findViewById(R.id.newsItemHeader)).setText(header);
			((TextView)view.findViewById(R.id.newsItemBody)).setText(body);
			((TextView)view.findViewById(R.id.newsItemFooter)).setText(publicationDate);
		}
		
		/**
		 * Rows are read-only: returning false for every position makes none of them clickable or
		 * selectable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
	}
	
	public static final NewsFragment getInstance() {
		return new NewsFragment();
	}
	
	@Override
	public void onAccountLoaded() {
		super.onAccountLoaded();
		// initLoader keeps an existing loader, for example after re-creation, and delivers its
		// result instead of loading again.
		getLoaderManager().initLoader(R.id.loaderNews, null, this);
	}

	private NewsAdapter mAdapter;
	
	/**
	 * Created lazily with no cursor; rows appear once onLoadFinished swaps one in.
	 */
	private NewsAdapter getNewsAdapter() {
		if(mAdapter == null) {
			mAdapter = new NewsAdapter(getActivity(), null);
		}
		return mAdapter;
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		((ListView)view.findViewById(android.R.id.list)).setAdapter(getNewsAdapter());
		
		return view;
	}

	@Override
	public void onErrorRetryButtonPressed() {
		super.onErrorRetryButtonPressed();
		Bundle args = new Bundle();
		args.putBoolean("forceNetwork", true);
		// restartLoader, unlike initLoader, discards the current loader so the forced request
		// actually runs.
		getLoaderManager().restartLoader(R.id.loaderNews, args, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle forceNetworkArgs) {
		
		setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading_news)));
		
		GetNewsMessage getNewsMessage = new GetNewsMessage(
				NewsLoader.getRequestParameters(getActivity()), 
				NewsLoader.getResponseParameters(getActivity()));
		final HTTPImplementation http = new HTTPImplementation(getAccount(), getActivity());
		http.setMessages(getNewsMessage);
		
		// A missing bundle, as from onAccountLoaded, means false. The key is removed after
		// reading, so if this bundle is passed in again it no longer forces the network.
		boolean forceNetwork = forceNetworkArgs == null ? false : forceNetworkArgs.getBoolean("forceNetwork", false);
		if(forceNetworkArgs != null) {
			forceNetworkArgs.remove("forceNetwork");
		}
		return new NewsLoader(getActivity(), http, forceNetwork);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		NewsLoader newsLoader = (NewsLoader) loader;
		
		// The cursor is swapped in before the state is set, so any rows it holds still show when
		// an exception is reported.
		getNewsAdapter().swapCursor(cursor);
		
		if (newsLoader.getException() == null) {
			setFragmentState(FragmentState.NORMAL);
		} else {
			setFragmentState(FragmentState.ERROR.setException(newsLoader.getException()));
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
