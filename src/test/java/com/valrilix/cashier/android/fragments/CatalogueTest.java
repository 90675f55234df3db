/*
 * Robolectric tests of the provider catalogue that drawer item 2 opens after a login through
 * TestUtils. They check which configuration tables the first opening fills in the content
 * provider, browsing through groups down to a provider, restoring screens from saved state, search
 * suggestions, the error panel with retry, and the configuration refresh in settings.
 * GatewayServer is started before each test; the failure test stops it and then starts it again to
 * make one download fail. List rows are read by inflating them through the adapter, so the checks
 * use the same views the list would show.
 */
package com.valrilix.cashier.android.fragments;

import static com.valrilix.cashier.android.TestUtils.chooseMenuItem;
import static com.valrilix.cashier.android.TestUtils.content;
import static com.valrilix.cashier.android.TestUtils.contentList;
import static com.valrilix.cashier.android.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.support.v7.widget.SearchView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.PaymentActivity;
import com.valrilix.cashier.android.TestUtils;
import com.valrilix.cashier.android.database.tables.ProvidersTreeTable;
import com.valrilix.cashier.android.payment.PaymentForm;
import com.valrilix.cashier.android.widget.CharacterDrawable;
import com.valrilix.cashier.stubs.GatewayServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void startGateway() throws Exception {
        GatewayServer.start();
    }

    /**
     * Each row is inflated with a null convertView, and its text1 is read, in adapter order.
     */
    private static List<String> names(MainActivity main) {
        ListView list = contentList(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    private static void choose(MainActivity main, String name) {
        ListView list = contentList(main);
        // Precondition: name is currently listed, since indexOf returns -1 otherwise and the row
        // lookup fails.
        int position = names(main).indexOf(name);
        // Passes the row view, position and item id, just as a real tap on the list would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Opens New payment and waits for the catalogue's top level. */
    private MainActivity openCatalogue() {
        MainActivity main = TestUtils.loggedIn("agent", "secret", "10001");
        // Item 2 is the New payment entry; the catalogue loads asynchronously, hence the wait for
        // a non-empty adapter.
        chooseMenuItem(main, 2);
        waitFor(() -> contentList(main).getAdapter().getCount() > 0);
        return main;
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor after the count is taken.
        try (Cursor c = mContext.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void emptyCatalogueDownloadsTheConfiguration() {
        openCatalogue();

        // Row counts that one catalogue opening leaves in each configuration table, all fetched
        // from the gateway in a single download.
        assertEquals(10, count(Uri.parse("content://com.valrilix.cashier.provider/errors")));
        assertEquals(2, count(Uri.parse("content://com.valrilix.cashier.provider/commissions")));
        assertEquals(3, count(Uri.parse("content://com.valrilix.cashier.provider/commission_profiles")));
        assertEquals(6, count(ProvidersTreeTable.CONTENT_URI));
        assertEquals(6, count(Uri.parse("content://com.valrilix.cashier.provider/provider_pages")));
        assertEquals(1, count(Uri.parse("content://com.valrilix.cashier.provider/providers_constant_values")));
    }

    @Test
    public void browsesGroupsAndOpensAProvider() {
        MainActivity main = openCatalogue();
        // The top level lists the three groups in this order; row 0 also shows a text2 description
        // and a CharacterDrawable icon.
        assertEquals(List.of("CityNet", "Mobile", "Utilities"), names(main));
        View row = contentList(main).getAdapter().getView(0, null, contentList(main));
        assertEquals("CityNet internet", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertTrue(((ImageView) row.findViewById(android.R.id.icon)).getDrawable() instanceof CharacterDrawable);

        // Each level loads asynchronously, so every choice is followed by a wait for the next
        // level's names.
        choose(main, "Utilities");
        waitFor(() -> names(main).equals(List.of("Electricity")));
        choose(main, "Electricity");
        waitFor(() -> names(main).equals(List.of("PowerCo")));
        choose(main, "PowerCo");

        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The provider's row URI, CONTENT_URI with "103" appended, is passed as the intent data.
        assertEquals(Uri.withAppendedPath(ProvidersTreeTable.CONTENT_URI, "103"), payment.getData());

        // Two back presses climb from the PowerCo level to Electricity and then to the top level.
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> names(main).equals(List.of("CityNet", "Mobile", "Utilities")));
    }

    /** The same screen as the system restores it after the process was ended, from its saved state. */
    private static <T extends Activity> T restored(ActivityController<T> controller) {
        // Saving into a Bundle and building a fresh activity of the same class and intent with
        // setup(state) mimics recreation after the process was killed.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        return Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.getIntent()).setup(state).get();
    }

    @Test
    public void restoredScreensKeepTheChosenGroupAndProvider() {
        // A controller, not just the activity, is kept so that its state can be saved; login(...)
        // also creates PIN "1234".
        ActivityController<MainActivity> catalogue = Robolectric.buildActivity(MainActivity.class, TestUtils.login("agent", "secret", "10001", "1234")).setup();
        chooseMenuItem(catalogue.get(), 2);
        waitFor(() -> names(catalogue.get()).contains("Utilities"));
        choose(catalogue.get(), "Utilities");
        waitFor(() -> names(catalogue.get()).equals(List.of("Electricity")));

        // The restored screen must reopen inside Utilities rather than at the top level.
        MainActivity main = restored(catalogue);
        waitFor(() -> names(main).equals(List.of("Electricity")));
        choose(main, "Electricity");
        waitFor(() -> names(main).equals(List.of("PowerCo")));
        choose(main, "PowerCo");

        // The payment screen is restored too and must still show its "Personal account" control.
        PaymentActivity payment = restored(Robolectric.buildActivity(PaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup());
        waitFor(() -> PaymentForm.visibleControls(payment).contains("Personal account"));
    }

    @Test
    public void searchShowsMatchingProvidersAndOpensTheChosenOne() {
        MainActivity main = openCatalogue();
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView();

        // Typing "pow" and then "power" swaps the suggestions cursor; the earlier cursor must be
        // closed, not leaked.
        search.setQuery("pow", false);
        Cursor earlier = search.getSuggestionsAdapter().getCursor();
        search.setQuery("power", false);

        assertTrue(earlier.isClosed());
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        // Only PowerCo matches "power", read from the cursor's "name" column.
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("PowerCo", suggestions.getString(suggestions.getColumnIndex("name")));

        AutoCompleteTextView query = search.findViewById(R.id.search_src_text);
        // Fires the suggestion listener for position 0 directly, with null views, as a tap on the
        // first suggestion would.
        query.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(Uri.withAppendedPath(ProvidersTreeTable.CONTENT_URI, "103"), payment.getData());
    }

    @Test
    public void failedDownloadShowsTheErrorPanelAndRetryDownloadsAgain() throws Exception {
        // The login runs while the gateway is up; it is stopped only afterwards, so only the
        // catalogue download fails.
        MainActivity main = TestUtils.loggedIn("cashier", "cash", "10002");
        GatewayServer.stop();
        chooseMenuItem(main, 2);
        View screen = content(main).getView();
        waitFor(() -> screen.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // The error panel shows the errNetwork text.
        assertEquals(mContext.getString(R.string.errNetwork), ((TextView) screen.findViewById(R.id.screen_error_text)).getText().toString());

        GatewayServer.start();
        // Retry downloads again now that the gateway is back, and the content panel becomes
        // visible once more.
        screen.findViewById(R.id.screen_error_retry_button).performClick();

        waitFor(() -> names(main).equals(List.of("CityNet", "Mobile", "Utilities")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void settingsRefreshConfigurationDownloadsItAndSaysSo() {
        MainActivity main = TestUtils.loggedIn("cashier", "cash", "10002");
        // Item 5 is settings; row 0 is the configuration refresh, which reports success with a
        // toast.
        chooseMenuItem(main, 5);
        ListView settings = contentList(main);
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);

        waitFor(() -> mContext.getString(R.string.preferencesRefreshConfigurationSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // After the refresh, the providers tree holds the same six rows as after a first catalogue
        // opening.
        assertEquals(6, count(ProvidersTreeTable.CONTENT_URI));
    }
}
