/*
 * Each test logs in through TestUtils or builds MainActivity from a login intent, then opens a
 * drawer item by index (3 for sub-agents, 5 for settings, 6 for about) and reads the screen's list
 * through the rows helper. News are checked both on screen and as rows stored in NewsTable.
 * Failure cases stop GatewayServer, wait for the error panel, start the server again and press
 * retry. The change-point test shows that confirming removes the account and the stored data and
 * leads back to AuthenticationActivity. The last test checks SectionListAdapter directly, without
 * any screen.
 */
package com.valrilix.cashier.android.fragments;

import static com.valrilix.cashier.android.TestUtils.chooseMenuItem;
import static com.valrilix.cashier.android.TestUtils.content;
import static com.valrilix.cashier.android.TestUtils.contentList;
import static com.valrilix.cashier.android.TestUtils.waitFor;
import static com.valrilix.cashier.android.TestUtils.waitForDialog;
import static com.valrilix.cashier.android.TestUtils.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.TestUtils;
import com.valrilix.cashier.android.authentication.AuthenticationActivity;
import com.valrilix.cashier.android.database.tables.NewsTable;
import com.valrilix.cashier.android.utils.UDID;
import com.valrilix.cashier.android.widget.SectionListAdapter;
import com.valrilix.cashier.stubs.GatewayServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News, sub-agents, settings and about, as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void startGateway() throws Exception {
        GatewayServer.start();
    }

    /** The texts of the given views in each row of the screen's list. */
    private static List<String> rows(MainActivity main, int... ids) {
        // Rows are inflated through the adapter with a null convertView, the same way the list
        // would build them.
        ListView list = contentList(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            // Texts are joined with "|", for example "Holiday hours|Support works…"; the separator
            // is skipped only while the builder is empty, so an empty first text leaves the next
            // one without a leading "|".
            for (int id : ids) text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            rows.add(text.toString());
        }
        return rows;
    }

    private int storedNews() {
        // Counts the rows in NewsTable, closing the cursor afterwards.
        try (Cursor cursor = mContext.getContentResolver().query(NewsTable.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void newsAreDownloadedListedNewestFirstAndKept() {
        MainActivity main = TestUtils.loggedIn("agent", "secret", "10001");
        // News is the first screen after login, with no drawer choice needed.
        assertTrue(content(main) instanceof NewsFragment);
        waitFor(() -> contentList(main).getAdapter().getCount() == 2);

        List<String> news = rows(main, R.id.newsItemHeader, R.id.newsItemBody);
        // Holiday hours comes before New providers, so the newest item is listed first.
        assertEquals("Holiday hours|Support works from 10:00 to 16:00 on holidays.", news.get(0));
        assertEquals("New providers|Three providers were added to the catalogue.", news.get(1));
        // Both items were also written to the content provider, not just shown.
        assertEquals(2, storedNews());
    }

    @Test
    public void failedNewsShowTheErrorPanelAndRetryDownloadsThem() throws Exception {
        // login(...) returns the MainActivity intent without building it, so the gateway can be
        // stopped before setup sends the news request.
        Intent mainIntent = TestUtils.login("cashier", "cash", "10002", "1234");
        GatewayServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        View screen = content(main).getView();
        waitFor(() -> screen.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(mContext.getString(R.string.errNetwork), ((TextView) screen.findViewById(R.id.screen_error_text)).getText().toString());

        GatewayServer.start();
        screen.findViewById(R.id.screen_error_retry_button).performClick();
        waitFor(() -> contentList(main).getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void subAgentsAreListedWithTheirAddressAndCity() {
        MainActivity main = TestUtils.loggedIn("agent", "secret", "10001");
        // Item 3 is sub-agents; each row joins title, address (text1) and city (text2).
        chooseMenuItem(main, 3);
        waitFor(() -> contentList(main).getAdapter().getCount() == 2);

        List<String> agents = rows(main, android.R.id.title, android.R.id.text1, android.R.id.text2);
        assertEquals("Bridge Kiosk|2 Bridge Road, kiosk 5|Moscow", agents.get(0));
        assertEquals("Lake Store|7 Lake Lane|Tver", agents.get(1));
    }

    @Test
    public void failedSubAgentsShowTheErrorPanelAndRetryListsThem() throws Exception {
        // Logs in with the gateway up and stops it afterwards, so only the sub-agents request
        // fails.
        MainActivity main = TestUtils.loggedIn("cashier", "cash", "10002");
        GatewayServer.stop();
        chooseMenuItem(main, 3);
        View screen = content(main).getView();
        waitFor(() -> screen.findViewById(R.id.error).getVisibility() == View.VISIBLE);

        GatewayServer.start();
        screen.findViewById(R.id.screen_error_retry_button).performClick();
        waitFor(() -> contentList(main).getAdapter().getCount() == 2);
    }

    @Test
    public void changePointRemovesTheAccountAndTheDataAndShowsTheLoginForm() {
        MainActivity main = TestUtils.loggedIn("agent", "secret", "10001");
        // Waits until news is stored, so that the zero count after the change proves the deletion.
        waitFor(() -> storedNews() == 2);
        chooseMenuItem(main, 5);
        ListView settings = contentList(main);
        // Row 1 of settings is the change-point entry.
        assertEquals(mContext.getString(R.string.preferencesChangePoint), rows(main, android.R.id.text1).get(1));

        settings.performItemClick(settings.getAdapter().getView(1, null, settings), 1, 1);
        AlertDialog confirmation = waitForDialog();
        assertEquals(mContext.getString(R.string.preferencesChangePointConfirmation), TestUtils.dialogMessage(confirmation).toString());
        // The positive button confirms the change; MainActivity then starts a new activity.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The restarted MainActivity finds no account, so it starts AuthenticationActivity.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, waitForStartedActivity(main)).setup().get();
        assertEquals(0, AccountManager.get(mContext).getAccountsByType(mContext.getString(R.string.accountType)).length);
        assertEquals(0, storedNews());
        assertEquals(AuthenticationActivity.class.getName(), waitForStartedActivity(restarted).getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheAppVersionTerminalLoginAndSerial() {
        MainActivity main = TestUtils.loggedIn("cashier", "cash", "10002");
        chooseMenuItem(main, 6);

        // Item 6 opens the about screen as a dialog, and its lines are read from that dialog's
        // list.
        ListView lines = waitForDialog().findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            View line = lines.getAdapter().getView(i, null, lines);
            TextView value = line.findViewById(android.R.id.text2);
            // A line with text2 becomes "label=value", for example "Terminal=10002"; a line
            // without one is taken as a single TextView.
            shown.add(value == null ? ((TextView) line).getText().toString()
                    : ((TextView) line.findViewById(android.R.id.text1)).getText() + "=" + value.getText());
        }
        // The first line is the app name together with its version.
        assertEquals("Cashier=Version 1.1.14", shown.get(0));
        assertTrue(shown.toString(), shown.contains("Terminal=10002"));
        assertTrue(shown.toString(), shown.contains("Login=cashier"));
        // The serial shown is the value that UDID.getId returns for this context.
        assertTrue(shown.toString(), shown.contains("Serial number=" + UDID.getId(mContext)));
    }

    @Test
    public void aSectionAddedAboveLaterOnesMovesThemDown() {
        SectionListAdapter adapter = new SectionListAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, List.of("a", "b", "c", "d")));
        // Section positions index the wrapped items: "second" goes before "c" (item 2). Adding
        // "first" at 0 afterwards shifts it to row 3, giving first, a, b, second, c, d.
        adapter.addSection(2, "second");
        adapter.addSection(0, "first");

        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i));
        assertEquals(List.of("first", "a", "b", "second", "c", "d"), rows);
        // An adapter with nothing wrapped still reports one view type.
        assertEquals(1, new SectionListAdapter().getViewTypeCount());
    }
}
