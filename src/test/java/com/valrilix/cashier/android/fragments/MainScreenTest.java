/*
 * Robolectric tests of the main screen after login: the balances row at the top of the drawer
 * menu, the terminal data stored for cheques, and the switch between drawer screens. Balances are
 * compared with strings built by the app's own MoneyFormatter, so the checks do not depend on
 * locale formatting. mGateway keeps the server handle returned by start(), so a test can reset the
 * server partway through and then check the error dialog and the balances still shown.
 */
package com.valrilix.cashier.android.fragments;

import static com.valrilix.cashier.android.TestUtils.chooseMenuItem;
import static com.valrilix.cashier.android.TestUtils.content;
import static com.valrilix.cashier.android.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.TestUtils;
import com.valrilix.cashier.android.database.tables.ChequeTemplateTable;
import com.valrilix.cashier.android.money.MoneyFormatter;
import com.valrilix.cashier.android.uservariables.Configuration;
import com.valrilix.cashier.stubs.GatewayServer;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.mw.moneyutils.Money;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Set in startGateway; the failure test calls reset() on it.
     */
    private GatewayServer mGateway;

    @Before
    public void startGateway() throws Exception {
        mGateway = GatewayServer.start();
    }

    private static String money(String sum) {
        // Formats a ruble amount with the same MoneyFormatter the screen uses, so the strings
        // compare equal.
        return MoneyFormatter.getInstance().formatMoney(new Money(Currency.getInstance("RUB"), new BigDecimal(sum))).toString();
    }

    private static View balancesRow(MainActivity main) {
        // The drawer fragment's list; row 0 is the balances row.
        ListView menu = main.getSupportFragmentManager().findFragmentById(R.id.drawer).getView().findViewById(android.R.id.list);
        return menu.getAdapter().getView(0, null, menu);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Map<String, String> chequeData() {
        Map<String, String> values = new HashMap<>();
        // Builds a name-to-value map from ChequeTemplateTable; if a name repeats, the later row
        // wins.
        try (Cursor c = mContext.getContentResolver().query(ChequeTemplateTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) values.put(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("value")));
        }
        return values;
    }

    @Test
    public void showsBalancesStoresTheTerminalDataAndOpensScreens() {
        MainActivity main = TestUtils.loggedIn("agent", "secret", "10001");
        // Balances arrive asynchronously, so the test waits until the balance value is shown.
        waitFor(() -> money("10000.00").equals(text(balancesRow(main), R.id.main_menu_balance_value)));

        View row = balancesRow(main);
        assertEquals(money("500.00"), text(row, R.id.main_menu_overdraft_value));
        assertEquals(money("9500.00"), text(row, R.id.main_menu_all_balance_value));
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_menu_balances_container).getVisibility());
        Map<String, String> chequeData = chequeData();
        // Terminal, agent and support phone values are stored as cheque template rows under these
        // names.
        assertEquals("10001", chequeData.get("terminal.terminalid"));
        assertEquals("Corner Shop Ltd", chequeData.get("agent.name"));
        assertEquals("8 800 000-00-10", chequeData.get("terminal.osmp-ts-phone"));
        // The same support phone is also available through Configuration.
        assertEquals("8 800 000-00-10", Configuration.getConfiguration(mContext).getTechSupportPhoneNumber());

        assertTrue(content(main) instanceof NewsFragment);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The drawer is opened first, so the check below shows that choosing an item closes it.
        drawer.openDrawer(Gravity.LEFT);
        // Items 2 to 5 open the catalogue, sub-agents, payment history filter and settings screens
        // in turn.
        chooseMenuItem(main, 2);
        assertTrue(content(main) instanceof ProvidersFragment);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        chooseMenuItem(main, 3);
        assertTrue(content(main) instanceof AgentsFragment);
        chooseMenuItem(main, 4);
        assertTrue(content(main) instanceof PaymentHistoryFilterFragment);
        chooseMenuItem(main, 5);
        assertTrue(content(main) instanceof PreferencesFragment);

        // A fresh MainActivity built with no intent opens PaymentHistoryFilterFragment, not
        // NewsFragment, even though settings was the last screen chosen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(content(again) instanceof PaymentHistoryFilterFragment);
    }

    @Test
    public void failedBalanceRequestShowsTheErrorAndTheLastBalances() throws Exception {
        MainActivity main = TestUtils.loggedIn("agent", "secret", "10001");
        waitFor(() -> money("10000.00").equals(text(balancesRow(main), R.id.main_menu_balance_value)));

        // After reset, the gateway answers the next request with "Wrong signature", as the dialog
        // check below shows.
        mGateway.reset();
        // Item 0 is the balances row; choosing it requests the balances again.
        chooseMenuItem(main, 0);

        assertEquals("Wrong signature", TestUtils.dialogMessage(TestUtils.waitForDialog()).toString());
        waitFor(() -> balancesRow(main).findViewById(R.id.main_menu_balances_container).getVisibility() == View.VISIBLE);
        // After the failure, the last balance received is still shown.
        assertEquals(money("10000.00"), text(balancesRow(main), R.id.main_menu_balance_value));
    }
}
