/*
 * Shows a provider's payment form by loading its data from the content provider through a fixed
 * chain of three cursor loaders and feeding each result into a PagesSet. Loading starts once the
 * account is available. The provider row supplies the title and summary page, its constant values
 * become predefined values, and then its pages are turned into page descriptions. Only after the
 * pages arrive is the PagesSet attached to the PaymentView and the fragment state set back to
 * normal. The provider ID comes from the arguments and is used in every query's selection.
 */
package com.valrilix.cashier.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.database.tables.ProvidersConstantValuesTable;
import com.valrilix.cashier.android.database.tables.ProvidersPagesTable;
import com.valrilix.cashier.android.database.tables.ProvidersTreeTable;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.fragments.generic.FragmentState;
import com.valrilix.cashier.android.payment.PageDescriptionFactory;
import com.valrilix.cashier.android.payment.model.pages.SummaryPageDescription;
import com.valrilix.cashier.android.payment.viewmodel.PagesSet;
import com.valrilix.cashier.android.payment.views.PaymentView;

import java.util.HashMap;
import java.util.Map;

public class ProviderFormFragment extends BaseLoaderFragment implements LoaderManager.LoaderCallbacks<Cursor>
{

	private static final String KEY_PROVIDER_ID = "providerID";

	/**
	 * providerID is unboxed, so null is not accepted. The default of 0 selects no real provider
	 * row. The ID is also kept in the arguments, so a fragment that the system re-creates keeps it.
	 */
	public static final ProviderFormFragment newInstance(Long providerID)
	{
		ProviderFormFragment fragment = new ProviderFormFragment();
		fragment.setProviderID(providerID);
		Bundle arguments = new Bundle();
		arguments.putLong(KEY_PROVIDER_ID, providerID);
		fragment.setArguments(arguments);
		return fragment;
	}

	private long	mProviderID	= 0;
	private PagesSet mPagesSet;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.payment_form, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			// The stored argument takes precedence, and a missing key falls back to the current
			// field value.
			mProviderID = getArguments().getLong(KEY_PROVIDER_ID, mProviderID);
		}
		// Built once per instance, after the provider ID is known, because the PagesSet is
		// constructed with that ID.
		if(mPagesSet == null) {
			mPagesSet = new PagesSet(getFragmentManager(), R.id.paymentPagesContent, mProviderID, getContext(), getLoaderManager());
		}
	}

	@Override
	public void onAccountLoaded()
	{
		super.onAccountLoaded();

		// Only the first loader is started here. Each later one is started from onLoadFinished of
		// the one before, so the order is provider, then variables, then pages.
		getLoaderManager().initLoader(R.id.loaderProvider, null, ProviderFormFragment.this);
	}

	public long getProviderID()
	{
		return mProviderID;
	}

	public void setProviderID(long providerID)
	{
		mProviderID = providerID;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Loader callbacks
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle)
	{
		switch (loaderID)
		{
			case R.id.loaderProvider:
				setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading)));
				// The ID is concatenated into the selection, so 42 gives "_id = 42". Each case
				// also switches the fragment to its loading state.
				return new CursorLoader(getActivity(), ProvidersTreeTable.CONTENT_URI, null, "_id"
						+ " = " + Long.toString(getProviderID()), null, null);

			case R.id.loaderProviderPages:
				setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading)));
				return new CursorLoader(getActivity(), ProvidersPagesTable.CONTENT_URI, null, "provider_id"
						+ " = " + Long.toString(getProviderID()), null, null);
			case R.id.loaderProviderVariables:
				setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading)));
				// Unlike the other two queries, this one wraps the ID in double quotes, so 42
				// gives provider_id = "42".
				return new CursorLoader(getActivity(), ProvidersConstantValuesTable.CONTENT_URI, null,
						"provider_id" + " = " + "\"" + Long.toString(getProviderID()) + "\"",
						null, null);
			default:
				return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		switch (loader.getId())
		{
			case R.id.loaderProvider:
				// If no provider row matches, the chain stops here and the fragment stays in its
				// loading state.
				if (data.moveToFirst())
				{
					getActivity().setTitle(
							data.getString(data.getColumnIndex("name")));
					SummaryPageDescription pageDescription = new SummaryPageDescription(getActivity(), getProviderID());
					pageDescription.setProviderName(data.getString(data.getColumnIndex("name")));
					// Only a stored value of exactly 1 marks the provider as paid online.
					pageDescription.setOnlinePayedProvider(data.getInt(data.getColumnIndex("is_online_pay")) == 1);
					mPagesSet.setSummaryPageDescription(pageDescription);
					getLoaderManager().initLoader(R.id.loaderProviderVariables, null, this);
				}
				break;
			case R.id.loaderProviderPages:
				mPagesSet.setPageDescriptions(PageDescriptionFactory.createFromCursor(data));
				// This step comes last in the chain, so the summary page and predefined values are
				// already set on mPagesSet when it is attached to the view.
				PaymentView paymentView = ((PaymentView)getView().findViewById(R.id.paymentView));
				paymentView.setPagesAdapter(mPagesSet);
				setFragmentState(FragmentState.NORMAL);
				break;
			case R.id.loaderProviderVariables:
				Map<Object, Object> variables = new HashMap<>();
				// moveToNext starts from before the first row. A repeated parameter_name keeps the
				// value from the later row.
				while (data.moveToNext()){
					variables.put(data.getString(data.getColumnIndex("parameter_name")), data.getString(data.getColumnIndex("parameter_value")));
				}
				mPagesSet.setPredefinedProviderValues(variables);
				getLoaderManager().initLoader(R.id.loaderProviderPages, null, this);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}
}
