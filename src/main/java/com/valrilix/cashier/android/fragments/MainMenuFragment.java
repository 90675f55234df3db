/*
 * Runs the navigation drawer menu: a list built from MENU_ITEMS whose first row shows the cashier
 * balance and whose other rows open screens in contentFrame. Choosing a screen clears the fragment
 * back stack, replaces the content and records the item id in default shared preferences, so
 * createView can reopen it later. The loader R.id.loaderBalance sends five requests in one
 * HTTPImplementation after the account loads, on resume and when the balance row is tapped.
 * Balance figures reach the adapter through CashierBalance callbacks, while the loader only
 * toggles the spinner and reports failures.
 */
package com.valrilix.cashier.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.money.MoneyFormatter;
import com.valrilix.cashier.android.networking.api.messages.agents.GetAgentInfoMessage;
import com.valrilix.cashier.android.networking.api.messages.agents.GetBalanceMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetConfigMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetLastIdsMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetTerminalInfo;
import com.valrilix.cashier.android.responseparameters.GetAgentInfoResponseToConfigurationVariable;
import com.valrilix.cashier.android.responseparameters.GetBalanceToCashierBalanceResponseParameters;
import com.valrilix.cashier.android.responseparameters.GetConfigToConfigurationVariable;
import com.valrilix.cashier.android.responseparameters.GetLastIdsToConfigurationVariable;
import com.valrilix.cashier.android.responseparameters.GetTerminalInfoToDatabaseResponseParameters;
import com.valrilix.cashier.android.uservariables.CashierBalance;
import com.valrilix.cashier.android.uservariables.interfaces.BalanceChangedListener;

import ru.ixvimex.android.requestloaders.IRequest;
import ru.ixvimex.android.requestloaders.RequestLoader;

public class MainMenuFragment extends BaseLoaderFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<IRequest>{

	public static final MainMenuFragment getInstance() {
		return new MainMenuFragment();
	}
	
	private final MainMenuAdapter mMainMenuAdapter = new MainMenuAdapter();

	/**
	 * The order fixes list positions. onItemClick, getItem and getItemViewType index this array by
	 * position, and getMenuPosition maps an id back, so reordering moves rows without other
	 * changes.
	 */
	private static final int[] MENU_ITEMS = new int[] {
		MainMenuItems.ID_BALANCES,  
		MainMenuItems.ID_NEWS,
		MainMenuItems.ID_NEW_PAYMENTS,
		MainMenuItems.ID_SUBAGENTS, 
		MainMenuItems.ID_SEARCH_PAYMENTS,
		MainMenuItems.ID_SETTINGS,
		MainMenuItems.ID_HELP
	};
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The saved id is turned into a row position for the checked state; with the default
		// ID_NEWS (2) that is position 1.
		View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
		((ListView) view.findViewById(android.R.id.list)).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		((ListView) view.findViewById(android.R.id.list)).setAdapter(mMainMenuAdapter);
		((ListView) view.findViewById(android.R.id.list)).setOnItemClickListener(this);
		((ListView) view.findViewById(android.R.id.list)).setItemChecked(getMenuPosition(getLastShowedMenuItem(getActivity())), true);
		// Reopens the last saved screen when the view is first created; on first launch this is
		// ID_NEWS. Only news, new payments, subagents and search are ever saved, so this always
		// replaces the content. A re-created activity keeps its restored screens.
		if (savedInstanceState == null) {
			performMenuAction(getLastShowedMenuItem(getActivity()));
		}
		return view;
	}
	
	/**
	 * Позиция пункта меню в списке по его id
	 */
	private static int getMenuPosition(int menuId) {
		// Linear search. For example, ID_SUBAGENTS (4) is found at index 3, and an id not in
		// MENU_ITEMS gives INVALID_POSITION.
		for (int i = 0; i < MENU_ITEMS.length; i++) {
			if (MENU_ITEMS[i] == menuId) {
				return i;
			}
		}
		return ListView.INVALID_POSITION;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The current balance is pushed into the adapter before it subscribes, so the row has
		// values at once instead of waiting for the next change.
		CashierBalance balance = CashierBalance.getCashierBalance(getActivity());
		mMainMenuAdapter.onBalanceChanged(balance);
		balance.addListener(mMainMenuAdapter);
	}
	
	public void onResume() {
		super.onResume();
		// Reloads on every resume once an account exists, and restartLoader drops any earlier
		// result and runs a fresh request. Before the account is loaded, onAccountLoaded starts
		// the loader instead.
		if(getAccount() != null) {
			getLoaderManager().restartLoader(R.id.loaderBalance, null, this);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Undoes the registration made in onViewCreated, keeping one add and one remove per view
		// lifetime.
		CashierBalance.getCashierBalance(getActivity()).removeListener(mMainMenuAdapter);
		super.onDestroyView();
	}
	
	/**
	 * Перейти на фрагмент меню 
	 */
	private void performMenuAction(int menuId) {
		// Balances reloads data and Help shows a dialog over the current content. Every other
		// listed id clears the back stack and replaces contentFrame, and an id matching no case
		// does nothing.
		switch (menuId) {
		case MainMenuItems.ID_BALANCES:
			getLoaderManager().restartLoader(R.id.loaderBalance, null, this);
			break;
		case MainMenuItems.ID_NEWS:
			NewsFragment newsFragment = NewsFragment.getInstance();
			clearBackStack();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentFrame, newsFragment).commit();
			break;
		case MainMenuItems.ID_NEW_PAYMENTS:
			ProvidersFragment newPayment = ProvidersFragment.getInstance();
			clearBackStack();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentFrame, newPayment).commit();
			break;
		case MainMenuItems.ID_HELP:
			AboutFragment.getInstance().show(getFragmentManager());
			break;
		case MainMenuItems.ID_SETTINGS:
			PreferencesFragment preferencesFragment = PreferencesFragment.newInstance();
			clearBackStack();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentFrame, preferencesFragment).commit();
			break;
		case MainMenuItems.ID_SUBAGENTS:
			AgentsFragment agentsFragment = AgentsFragment.newInstance();
			clearBackStack();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentFrame, agentsFragment).commit();
			break;
		case MainMenuItems.ID_SEARCH_PAYMENTS:
			PaymentHistoryFilterFragment paymentHistoryFragment = PaymentHistoryFilterFragment.newInstance();
			clearBackStack();
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentFrame, paymentHistoryFragment).commit();
			break;
		}
	}
	
	/**
	 * Чистит бэкстэк фрагментов
	 */
	private void clearBackStack() {
		// popBackStackImmediate pops synchronously, so the count drops on each pass; with the
		// asynchronous popBackStack the count would not change inside the loop.
		while(getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Settings opens but is not saved. The next fresh start therefore goes to whichever of
		// news, new payments, subagents or search was chosen last.
		performMenuAction(MENU_ITEMS[position]);
		switch (MENU_ITEMS[position]) {
		case MainMenuItems.ID_BALANCES:
		case MainMenuItems.ID_SETTINGS:
		case MainMenuItems.ID_HELP:
			break;
		default:
			setLastShowedMenuItem(getActivity(), MENU_ITEMS[position]);
			break;
		}
		
		// Balances and Help leave the drawer open and the checked row unchanged, since neither
		// replaces the content.
		if(MENU_ITEMS[position] != MainMenuItems.ID_BALANCES && 
				MENU_ITEMS[position] != MainMenuItems.ID_HELP) {
			((DrawerLayout)getActivity().findViewById(R.id.drawerLayout)).closeDrawer(Gravity.LEFT);
			((ListView) parent).setItemChecked(position, true);
		}
	}

	@Override
	public Loader<IRequest> onCreateLoader(int id, Bundle args) {

		// Shows the spinner in the balance row until onLoadFinished clears it. The id is not
		// checked because this fragment creates only R.id.loaderBalance.
		mMainMenuAdapter.setBalanceIsLoading(true);
		
		// запрашиваем информацию о балансах
		GetBalanceMessage getBalanceMessage = new GetBalanceMessage(new GetBalanceToCashierBalanceResponseParameters(getActivity()));
		// запрашиваем конфиг с сервера
		GetConfigMessage getConfigMessage = new GetConfigMessage(new GetConfigToConfigurationVariable(getActivity()));
		// запрашиваем последние id платежей и возвратов
		GetLastIdsMessage getLastIdsMessage = new GetLastIdsMessage(new GetLastIdsToConfigurationVariable(getActivity()));
		// запрашиваем информацию об агенте
		GetAgentInfoMessage getAgentInfoMessage = new GetAgentInfoMessage(new GetAgentInfoResponseToConfigurationVariable(getActivity()));
		// запрашиваем данные терминала
		GetTerminalInfo getTerminalInfo = new GetTerminalInfo(
				null,
				new GetTerminalInfoToDatabaseResponseParameters(getContext().getContentResolver()));
		
		// Uses the loaded account; onResume restarts this loader only when getAccount() is
		// non-null.
		HTTPImplementation http = new HTTPImplementation(getAccount(), getActivity());
		http.setMessages(getBalanceMessage, getConfigMessage, getLastIdsMessage, getAgentInfoMessage, getTerminalInfo);
		return new RequestLoader(getActivity(), http);
	}

	@Override
	public void onLoadFinished(Loader<IRequest> loader, IRequest request) {
		// The result is only checked for failure here, since the balance figures arrive through
		// the CashierBalance listener. The spinner is cleared whether or not the request
		// succeeded.
		if(!request.isSuccesfull()) {
			ErrorDialog.getInstance(request.getException()).show(getFragmentManager());
		}
		
		mMainMenuAdapter.setBalanceIsLoading(false);
	}

	@Override
	public void onLoaderReset(Loader<IRequest> loader) {

	}
	
	/**
	 * Static, so it holds no fragment reference. The balance row shows figures from the last
	 * onBalanceChanged, or a spinner while loading.
	 */
	private static class MainMenuAdapter extends BaseAdapter implements BalanceChangedListener{

		private CashierBalance mCashierBalance;
		
		private static final int TYPE_BALANCE = 0;
		private static final int TYPE_MENU_ITEM = 1;
		private static final int TYPE_MENU_ITEM_SECONDARY = 2;
		
		private boolean mBalanceIsLoading = false;
		
		public void setBalanceIsLoading(boolean isLoading) {
			// Redraws only on a real change; for example, calling with true while already true
			// does nothing.
			boolean changed = isLoading != mBalanceIsLoading;
			mBalanceIsLoading = isLoading;
			if(changed) {
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return MENU_ITEMS.length;
		}

		@Override
		public Integer getItem(int position) {
			return MENU_ITEMS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The balance row gets its own type so the ListView hands back only a matching
			// recycled view. Every other id, listed or not, uses the plain menu layout.
			switch (MENU_ITEMS[position]) {
			case MainMenuItems.ID_BALANCES:
				return TYPE_BALANCE;
			case MainMenuItems.ID_HELP:
			case MainMenuItems.ID_NEW_PAYMENTS:
			case MainMenuItems.ID_NEWS:
			case MainMenuItems.ID_SEARCH_PAYMENTS:
			case MainMenuItems.ID_SETTINGS:
			case MainMenuItems.ID_SUBAGENTS:
			default:
				return TYPE_MENU_ITEM;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused as it is, and only its text or visibility is set below.
			if(view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				switch (getItemViewType(position)) {
				case TYPE_BALANCE:
					view = inflater.inflate(R.layout.list_item_main_menu_account, parent, false);
					break;
				case TYPE_MENU_ITEM:
					view = inflater.inflate(R.layout.list_item_main_menu, parent, false);
					break;
				case TYPE_MENU_ITEM_SECONDARY:
					view = inflater.inflate(R.layout.list_item_main_menu_secondary, parent, false);
					break;
				}
			}
			
			switch (getItem(position)) {
			case MainMenuItems.ID_BALANCES:
				// INVISIBLE rather than GONE keeps the space, so the row height stays the same
				// while loading. With no balance received yet, the container is shown with
				// whatever the layout holds.
				if(!mBalanceIsLoading) {
					if(mCashierBalance != null) {
						((TextView)view.findViewById(R.id.main_menu_overdraft_value)).setText(MoneyFormatter.getInstance().formatMoney(mCashierBalance.getOverdraftBalance()));
						((TextView)view.findViewById(R.id.main_menu_balance_value)).setText(MoneyFormatter.getInstance().formatMoney(mCashierBalance.getBalance()));
						((TextView)view.findViewById(R.id.main_menu_all_balance_value)).setText(MoneyFormatter.getInstance().formatMoney(mCashierBalance.getFinalBalance()));
					}
					view.findViewById(R.id.main_menu_balances_loader).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.main_menu_balances_container).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.main_menu_balances_loader).setVisibility(View.VISIBLE);
					view.findViewById(R.id.main_menu_balances_container).setVisibility(View.INVISIBLE);
				}
				break;
			case MainMenuItems.ID_NEWS:
				((TextView)view.findViewById(R.id.main_menu_item)).setText(R.string.main_menu_news);
				break;
			case MainMenuItems.ID_NEW_PAYMENTS:
				((TextView)view.findViewById(R.id.main_menu_item)).setText(R.string.main_menu_new_payment);
				break;
			case MainMenuItems.ID_SUBAGENTS:
				((TextView)view.findViewById(R.id.main_menu_item)).setText(R.string.main_menu_subagents);
				break;
			case MainMenuItems.ID_SEARCH_PAYMENTS:
				((TextView)view.findViewById(R.id.main_menu_item)).setText(R.string.main_menu_search_payments);
				break;
			case MainMenuItems.ID_SETTINGS:
				((TextView)view.findViewById(R.id.main_menu_item)).setText(R.string.main_menu_settings);
				break;
			case MainMenuItems.ID_HELP:
				((TextView)view.findViewById(R.id.main_menu_item)).setText(R.string.main_menu_help);
				break;
			}
			return view;
		}

		@Override
		public void onBalanceChanged(CashierBalance balance) {
			// Keeps the latest balance and redraws the list so getView formats the new figures.
			mCashierBalance = balance;
			notifyDataSetChanged();
		}
		
	}

	private static int getLastShowedMenuItem(Context context) {
		// Defaults to ID_NEWS when nothing was saved. The stored value is a MainMenuItems id, not
		// a list position.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastShownMenuItem", MainMenuItems.ID_NEWS);
	}
	
	private static void setLastShowedMenuItem(Context context, int itemId) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("lastShownMenuItem", itemId);
		// commit writes synchronously, so the choice is stored before the call returns.
		editor.commit();
	}
	
	@Override
	public void onAccountLoaded() {
		super.onAccountLoaded();
		// initLoader below reuses a running loader without calling onCreateLoader, so without this
		// check the spinner would stay off while that loader runs. If no loader exists, initLoader
		// creates one and onCreateLoader turns the spinner on.
		if(getLoaderManager().<IRequest>getLoader(R.id.loaderBalance)!=null && 
				getLoaderManager().getLoader(R.id.loaderBalance).isStarted()) {
			//если загрузчик уже запущен, включаем прогресс бары для меню
			mMainMenuAdapter.setBalanceIsLoading(true); 
		}
		getLoaderManager().initLoader(R.id.loaderBalance, null, this);
	}
	
	/**
	 * setLastShowedMenuItem saves these values in preferences, so renumbering them changes which
	 * screen a stored value reopens.
	 */
	public static interface MainMenuItems {
		
		public static final int ID_BALANCES = 1;
		public static final int ID_NEWS = 2;
		public static final int ID_NEW_PAYMENTS = 3;
		public static final int ID_SUBAGENTS = 4;
		public static final int ID_SEARCH_PAYMENTS = 5;
		public static final int ID_SETTINGS = 6;
		public static final int ID_HELP = 7;
		 
	}
}
