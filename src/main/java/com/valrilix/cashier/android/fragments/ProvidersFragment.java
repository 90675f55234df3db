/*
 * Shows one level of a provider tree read from a local content-provider cache, and lets the user
 * open a provider's payment screen or go down into a subgroup. Once the account is loaded, a
 * cursor loader queries rows whose parent_id matches the group ID argument. If that first result
 * is empty, a configuration request loader runs once: on success the cursor loader is restarted,
 * and on failure the first exception is shown as an error state. A tapped row's is_group value
 * decides the action: a provider starts PaymentActivity with the row's URI, and a group pushes a
 * new instance of this fragment onto the back stack. The options menu adds a search view whose
 * text queries a "search/" path under the same content URI, and its suggestions also open
 * PaymentActivity.
 */
package com.valrilix.cashier.android.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.PaymentActivity;
import com.valrilix.cashier.android.database.tables.ProvidersTreeTable;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.fragments.generic.FragmentState;
import com.valrilix.cashier.android.loaders.ConfigPreloaderRequestLoader;
import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.widget.CharacterDrawable;

import java.util.ArrayList;

import ru.ixvimex.android.requestloaders.IRequest;

public class ProvidersFragment extends BaseLoaderFragment implements AdapterView.OnItemClickListener {

    /**
     * Created once and reused when the view is rebuilt, so it keeps its cache cursor when the user
     * comes back from a subgroup.
     */
    private ProvidersAdapter mAdapter;
    /**
     * Created lazily in onCreateOptionsMenu, and its cursor is replaced each time the query text
     * changes.
     */
    private SearchSuggestionsAdapter mSearchSuggestionsAdapter;

    private static final String KEY_GROUP_ID = "groupID";

    /**
     * The group ID becomes the parent_id filter of the cache query. It is held in the fragment
     * arguments, so a fragment that the system re-creates keeps it.
     */
    public static final ProvidersFragment getInstance(final long groupID) {
        ProvidersFragment fragment = new ProvidersFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_GROUP_ID, groupID);
        fragment.setArguments(arguments);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    /**
     * Uses -1 as the group ID, so the list shows rows whose parent_id is -1.
     */
    public static final ProvidersFragment getInstance() {
        return getInstance(-1);
    }

    @Override
    public void onErrorRetryButtonPressed() {
        // restartLoader, unlike initLoader, discards the finished failed request and sends a new
        // one.
        getLoaderManager().restartLoader(R.id.loaderConfguration, null, mConfigurationUpdateCallbacks);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // The null check keeps the existing adapter and its cursor when createView runs again for
        // the same fragment instance.
        if(mAdapter == null) {
            mAdapter = new ProvidersAdapter(getActivity(), null);
        }
        ((ListView) rootView.findViewById(android.R.id.list)).setAdapter(mAdapter);
        ((ListView) rootView.findViewById(android.R.id.list)).setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onAccountLoaded() {
        super.onAccountLoaded();
        // initLoader reconnects to an existing cache loader after a configuration change instead
        // of querying again. Reading waits for the account because an empty cache leads on to the
        // configuration loader, which needs getAccount().
        getLoaderManager().initLoader(R.id.loaderProvidersFromCache, null, mProvidersCacheCursorLoaderCallbacks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.providers_list_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int i) {
                Intent providerIntent = new Intent(getActivity(), PaymentActivity.class);
                // Position i indexes the suggestion adapter's current cursor, and the _ID of that
                // row becomes the last segment of the provider URI.
                Cursor data = mSearchSuggestionsAdapter.getCursor();
                data.moveToPosition(i);

                providerIntent.setData(Uri.withAppendedPath(ProvidersTreeTable.CONTENT_URI, Long.toString(data.getLong(data.getColumnIndex(BaseColumns._ID)))));
                startActivity(providerIntent);

                return true;
            }

            @Override
            public boolean onSuggestionSelect(int i) {
                // Returning false leaves selection by keyboard to the default handling.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Holds the last text handled, so repeated callbacks with unchanged text do not query
            // again.
            private String mLastKnownQuery = null;

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                if(s.equals(mLastKnownQuery)) return true;
                mLastKnownQuery = s;

                // Empty text runs no query, so the previous suggestions cursor stays in place.
                if(!TextUtils.isEmpty(s)) {
                    // The text is lowercased and encoded before it is put into the "search/" path.
                    mSearchSuggestionsAdapter.changeCursor(getActivity().getContentResolver().query(Uri.withAppendedPath(ProvidersTreeTable.CONTENT_URI, "search/" + Uri.encode(s.toLowerCase())), null, null, null, null));
                    mSearchSuggestionsAdapter.notifyDataSetChanged();
                }

                return true;
            }
        });

        // The listeners above read this field only when they fire, so creating it after them
        // works. The null check reuses it when the menu is rebuilt.
        if(mSearchSuggestionsAdapter == null) {
            mSearchSuggestionsAdapter = new SearchSuggestionsAdapter(getActivity(), null);
        }

        searchView.setSuggestionsAdapter(mSearchSuggestionsAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The view type is the row's is_group column: 0 opens a provider and 1 opens a group, and
        // any other value does nothing. The value l is the row's _ID because the adapter is a
        // CursorAdapter.
        if(mAdapter.getItemViewType(i) == 0) {

            Intent providerIntent = new Intent(getActivity(), PaymentActivity.class);
            providerIntent.setData(Uri.withAppendedPath(ProvidersTreeTable.CONTENT_URI, Long.toString(l)));

            startActivity(providerIntent);

        } else if(mAdapter.getItemViewType(i) == 1) {
            // The content frame is replaced with a fragment for the group's _ID and added to the
            // back stack, so Back returns to this level.
            getFragmentManager().
                    beginTransaction().
                    replace(R.id.contentFrame, getInstance(mAdapter.getItemId(i))).
                    addToBackStack(null).
                    commit();
        }

    }

    private final  LoaderManager.LoaderCallbacks<IRequest> mConfigurationUpdateCallbacks = new LoaderManager.LoaderCallbacks<IRequest>() {

        @Override
        public Loader<IRequest> onCreateLoader(int i, Bundle bundle) {
            // Switches to the loading state before the request loader is built.
            setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading)));
            return new ConfigPreloaderRequestLoader(getActivity(), getAccount());
        }

        @Override
        public void onLoadFinished(Loader<IRequest>  loader, IRequest  data) {
            HTTPImplementation request = (HTTPImplementation)data;
            if(request.isWholeRequestSuccesfull()) {
                // After a successful request the cache is queried again with a new CursorLoader,
                // and its result goes back through onLoadFinished below.
                getLoaderManager().restartLoader(R.id.loaderProvidersFromCache, null, mProvidersCacheCursorLoaderCallbacks);
            } else {
                ArrayList<Exception> exceptions = request.getWholeRequestExceptions();
                // Only the first collected exception is shown.
                setFragmentState(FragmentState.ERROR.setException(exceptions.get(0)));
            }
        }

        @Override
        public void onLoaderReset(Loader<IRequest>  listLoader) {}
    };

    private final LoaderManager.LoaderCallbacks<Cursor> mProvidersCacheCursorLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // set once the configuration has been requested because the cache was empty
        private boolean alreadyLoaded = false;

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading)));
            // The selection filters on the group ID argument, and rows are sorted by sort_order
            // ascending.
            return new CursorLoader(getActivity(), ProvidersTreeTable.CONTENT_URI, null, "parent_id = " + Long.toString(getArguments().getLong(KEY_GROUP_ID)), null, "sort_order ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            // Trace: the first empty result starts the configuration loader and leaves the adapter
            // untouched. After success the cache loader restarts, and if it is still empty then
            // alreadyLoaded is true, so the empty cursor is swapped in and the error is shown. Any
            // non-empty result leads to NORMAL.
            if(data.getCount() == 0 && !alreadyLoaded){
                // initLoader reuses a configuration loader that already exists rather than sending
                // a new request.
                getLoaderManager().initLoader(R.id.loaderConfguration, null, mConfigurationUpdateCallbacks);
                alreadyLoaded = true;
            } else {
                mAdapter.swapCursor(data);
                if(alreadyLoaded && data.getCount() == 0) {
                    // Error code 0 with a message that the group has no providers available for
                    // payment.
                    setFragmentState(FragmentState.ERROR.setException(new XmlProtocolException(0, "Нет доступных к оплате провайдеров в группе.")));
                } else {
                    setFragmentState(FragmentState.NORMAL);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {}
    };

    private static class ProvidersAdapter extends CursorAdapter {

        /**
         * Five opaque ARGB colors for the letter placeholders.
         */
        private static final int[] mPossibleColors   = new int[] { 0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444};

        public ProvidersAdapter(Context context, Cursor c) {
            // The true flag asks CursorAdapter to requery when the cursor's content changes.
            super(context, c, true);
        }

        @Override
        public int getItemViewType(int position) {
            // This moves the adapter's shared cursor to position. newView and bindView pass the
            // cursor's own position, so the cursor stays on the row being bound.
            getCursor().moveToPosition(position);
            return getCursor().getInt(getCursor().getColumnIndex("is_group"));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Chooses the layout by is_group: 0 gives the provider item and 1 gives the group
            // item.
            switch (getItemViewType(cursor.getPosition())) {
                case 0:
                    return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_provider, viewGroup, false);
                case 1:
                    return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_provider_group, viewGroup, false);
            }
            return null;
        }

        @Override
        public void bindView(View view, final Context context, final Cursor cursor) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imagePath = cursor.getString(cursor.getColumnIndex("main_logo_path"));
            // The placeholder is the first character of name, so name must not be empty. Its color
            // is chosen from the row's _ID.
            final CharacterDrawable defaultDrawable = new CharacterDrawable(name.charAt(0), getColor(name, cursor.getLong(cursor.getColumnIndex(BaseColumns._ID))));
            if(TextUtils.isEmpty(imagePath)) {
                ((ImageView)view.findViewById(android.R.id.icon)).setImageDrawable(defaultDrawable);
            } else {
                // main_logo_path holds a relative path, which is joined to a fixed base URL.
                imagePath = "http://logos.example/"+ imagePath;
                // The placeholder stays in the view until the download finishes or if it fails.
                UrlImageViewHelper.setUrlDrawable(((ImageView)view.findViewById(android.R.id.icon)), imagePath, defaultDrawable, new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                        // Images fetched over the network fade in over 300 ms, while cached images
                        // appear at once.
                        if(!loadedFromCache) {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                            alphaAnimation.setDuration(300);
                            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            imageView.startAnimation(alphaAnimation);
                        }
                    }
                });
            }
            ((TextView)view.findViewById(android.R.id.text1)).setText(name);

            // Only provider rows show long_name in text2. Group rows leave that view unset.
            if(getItemViewType(cursor.getPosition()) == 0)
                ((TextView)view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("long_name")));
        }

        private int getColor(String providerName, long providerId) {
            // The absolute ID modulo 5 picks the color. For example, ID -7 gives 7 % 5 = 2, which
            // is 0xFF99CC00. The same ID always gets the same color.
            int colorId = (int) (((providerId < 0) ? -providerId : providerId) % mPossibleColors.length);
            return mPossibleColors[colorId];
        }
    }

    private static class SearchSuggestionsAdapter extends CursorAdapter {

        public SearchSuggestionsAdapter(Context context, Cursor c) {
            // false turns off auto-requery, because each new query result arrives through
            // changeCursor.
            super(context, c, false);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // The old cursor is closed. Both notifications are sent so the suggestion list
            // rebinds.
            super.changeCursor(cursor);
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,
                    viewGroup, false);
            // The theme's textColorPrimary is read, with white used if the attribute is missing,
            // and the array is recycled after reading.
            TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
            textView.setTextColor(attributes.getColor(0, 0xFFFFFFFF));
            attributes.recycle();
            return textView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(cursor.getColumnIndex("name")));
        }
    }
}
