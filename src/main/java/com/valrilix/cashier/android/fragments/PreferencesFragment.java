/*
 * Shows a settings list with two action rows, one to reload configuration and one to reset the
 * selected point, plus a fiscal receipt switch in one build flavor. A static adapter maps each
 * list position to an ITEM_ constant in ITEMS and builds either a plain text row or the switch
 * row. onItemClick reads the constant back through the adapter and dispatches it. The refresh path
 * hands a config loader to ProgressFragment and reports its outcome. The change-point path asks
 * for confirmation, clears local data through the content provider, removes the account and
 * restarts MainActivity.
 */
package com.valrilix.cashier.android.fragments;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilix.cashier.BuildConfig;
import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.loaders.ConfigPreloaderRequestLoader;

import ru.ixvimex.android.requestloaders.IRequest;

public class PreferencesFragment extends BaseLoaderFragment implements AdapterView.OnItemClickListener
{

	private static final int	ITEM_REFRESH_CONFIGURATION	= 0;
	private static final int	ITEM_CHANGE_POINT			= 1;
	private static final int	ITEM_SWITCH_FISCAL_RECEIPT	= 2;

	/**
	 * The switch entry must stay last: getCount hides it in other flavors by reporting one less
	 * than the array length, and only the final element can be dropped that way.
	 */
	private static final int[]	ITEMS						= new int[] { 
			ITEM_REFRESH_CONFIGURATION,
			ITEM_CHANGE_POINT,
			ITEM_SWITCH_FISCAL_RECEIPT
	};

	private static class PreferencesAdapter extends BaseAdapter
	{
		
		/**
		 * Fetched lazily when the first switch row is built, then reused by that row's change
		 * listener for every write.
		 */
		private SharedPreferences	sharedPreferences;

		@Override
		public int getCount()
		{
			// The switch row is counted only in the evotor flavor. Otherwise the list stops before
			// ITEM_SWITCH_FISCAL_RECEIPT.
			if (BuildConfig.FLAVOR.equals("evotor"))
			{
				return ITEMS.length; 
			}
			return ITEMS.length - 1;
		}

		@Override
		public Object getItem(int i)
		{
			return ITEMS[i];
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			int item = ITEMS[i];

			// This repeats getCount's flavor test; in other flavors position 2 is never requested,
			// so the else branch only ever sees the two text items.
			if (item == ITEM_SWITCH_FISCAL_RECEIPT && BuildConfig.FLAVOR.equals("evotor"))
			{
				if (sharedPreferences == null)
				{
					sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(viewGroup.getContext().getApplicationContext());
				}

				if (view == null)
				{
					view = LayoutInflater.from(viewGroup.getContext())
							.inflate(R.layout.list_item_switch, viewGroup, false);
					// The saved value is read only when the row is inflated, and it defaults to
					// true, so the switch starts on until turned off. setChecked runs before the
					// listener is attached, so loading the saved state does not write it back.
					// Each later toggle is saved with commit, which writes synchronously.
					Boolean fiscalReceiptState = sharedPreferences.getBoolean("fiscal_receipt", true);
					((Switch) view).setText(R.string.preferencesFiscalReceipt);
					((Switch) view).setChecked(fiscalReceiptState);
					((Switch) view).setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
						{
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("fiscal_receipt", isChecked);
							editor.commit();
						}
					});
				}
			}
			else
			{
				// A recycled row keeps its inflated layout, and only its title text is set again
				// below.
				if (view == null)
				{
					view = LayoutInflater.from(viewGroup.getContext())
							.inflate(R.layout.list_item_single, viewGroup, false);
				}
				CharSequence title = null;
				switch (item)
				{
					case ITEM_REFRESH_CONFIGURATION:
						title = viewGroup.getContext().getText(R.string.preferencesRefreshConfiguration);
						break;
					case ITEM_CHANGE_POINT:
						title = viewGroup.getContext().getText(R.string.preferencesChangePoint);
						break;
				}
				((TextView) view.findViewById(android.R.id.text1)).setText(title);
			}
			return view;
		}
	}

	public static final PreferencesFragment newInstance()
	{
		PreferencesFragment fragment = new PreferencesFragment();
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		((ListView) view.findViewById(android.R.id.list)).setOnItemClickListener(this);
		((ListView) view.findViewById(android.R.id.list)).setAdapter(new PreferencesAdapter());
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// getItem returns the boxed ITEM_ constant, not the position. The switch row has no case
		// here because its Switch handles its own toggling.
		switch ((Integer) parent.getAdapter().getItem(position))
		{
			case ITEM_CHANGE_POINT:
				onChangePointClicked();
				break;
			case ITEM_REFRESH_CONFIGURATION:
				onRefreshConfigurationClicked();
				break;
		}
	}

	private void onChangePointClicked()
	{
		ConfirmationFragment.newInstance(
				0,
				getString(R.string.preferencesChangePointConfirmation),
				getString(R.string.yes),
				getString(R.string.no),
				new ConfirmationFragment.OnConfirmationListener()
				{
					@Override
					public void onConfirmationConfirm(int requestCode)
					{
						// Local data is cleared before the account is removed. The restart happens
						// only in the removal callback, which AccountManager runs on the main
						// thread because no handler is passed.
						getActivity().getContentResolver().delete(DatabaseProvider.RESET_URI, null,
								null);
						AccountManager.get(getActivity())
								.removeAccount(
										getAccount(),
										new AccountManagerCallback<Boolean>()
										{
											@Override
											public void run(AccountManagerFuture<Boolean> booleanAccountManagerFuture)
											{
												// The restart depends only on completion, and the
												// Boolean result is not read. CLEAR_TOP together
												// with finish leaves a fresh MainActivity on top.
												if (booleanAccountManagerFuture.isDone())
												{
													getActivity()
															.startActivity(
																	new Intent(
																			getActivity(),
																			MainActivity.class)
																			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
													getActivity().finish();
												}
											}
										}, null);
					}

					@Override
					public void onConfirmationCancel(int requestCode)
					{
					}
				}).show(getFragmentManager());
	}

	private void onRefreshConfigurationClicked()
	{
		ProgressFragment fragment = ProgressFragment.newInstance(new ConfigPreloaderRequestLoader(getActivity(), getAccount()));
		fragment.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded()
				{
					@Override
					public void onResultsLoaded(IRequest request)
					{
						// The loaded request is cast to HTTPImplementation, so the loader must
						// deliver that type. When the whole request did not succeed, only the
						// first of its collected exceptions is shown.
						HTTPImplementation implementation = (HTTPImplementation) request;
						if (implementation.isWholeRequestSuccesfull())
						{
							Toast.makeText(getActivity(), R.string.preferencesRefreshConfigurationSuccess,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							ErrorDialog.getInstance(
									implementation.getWholeRequestExceptions().get(0)).show(
									getFragmentManager());
						}
					}

					@Override
					public void onError(IRequest request, Exception exception)
					{
						// ProgressFragment calls this when the executed request itself carries an
						// exception.
						ErrorDialog.getInstance(exception).show(getFragmentManager());
					}
				});
		fragment.show(getFragmentManager());
	}
}
