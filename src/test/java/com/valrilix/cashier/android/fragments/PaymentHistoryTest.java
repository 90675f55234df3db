/*
 * Drives the payment history screens against the stub gateway under Robolectric. A test first
 * makes payments through the payment form and opens the history filter from the drawer, then
 * presses search and reads the result rows and each row's report dialog. The helpers share mMain
 * and look up the current screen afresh on each call, because a search replaces the filter
 * fragment with the results fragment and searchAccounts pops it back. startGateway moves the
 * default time zone before every test, and restoreTimeZone puts back the zone captured when the
 * instance was built. The last test checks how search dates become ISO strings.
 */
package com.valrilix.cashier.android.fragments;

import static com.valrilix.cashier.android.TestUtils.chooseMenuItem;
import static com.valrilix.cashier.android.TestUtils.content;
import static com.valrilix.cashier.android.TestUtils.contentList;
import static com.valrilix.cashier.android.TestUtils.waitFor;
import static com.valrilix.cashier.android.TestUtils.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.PaymentActivity;
import com.valrilix.cashier.android.TestUtils;
import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.payment.PaymentForm;
import com.valrilix.cashier.android.utils.DateUtils;
import com.valrilix.cashier.stubs.GatewayServer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs 12 hours behind UTC, so that dates are local times that differ from UTC. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before startGateway replaces the default, so
     * restoreTimeZone can put back the zone the run started with.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();
    private MainActivity mMain;

    @Before
    public void startGateway() throws Exception {
        // Etc/GMT+12 uses the POSIX sign, so it is UTC minus twelve hours; from local noon on, the
        // UTC date is already the next day (local 12:00 is 00:00 UTC of the following day).
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        GatewayServer.start();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mTimeZone);
    }

    /** Two MobiTel payments and one refused for lack of funds, a second apart, then the filter screen. */
    private void payThenOpenFilter() throws InterruptedException {
        // Logs in on terminal 10001, the terminal the refused payment's report later shows.
        mMain = TestUtils.loggedIn("agent", "secret", "10001");
        PaymentForm.openCatalogue(mMain);
        // Each pair is an account and an amount; 11000 is refused for lack of funds, so its error
        // dialog appears and its negative button closes the form.
        for (String[] payment : new String[][]{{"9001234567", "100"}, {"9007654321", "200"}, {"9000000000", "11000"}}) {
            PaymentActivity form = PaymentForm.payMobiTel(mMain, payment[0], payment[1]);
            if (payment[1].equals("11000")) waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Both the paid forms and the refused one end by finishing, so the loop waits the same
            // way for each.
            waitFor(form::isFinishing);
            // Steps the catalogue back out of the Mobile group, so the next payMobiTel finds
            // Mobile at the top level again.
            mMain.onBackPressed();
            // A second between payments gives each a distinct time, which fixes the newest-first
            // order asserted later: 9000000000, 9007654321, 9001234567.
            Thread.sleep(1000);
        }
        // Drawer item 4 opens the history filter.
        chooseMenuItem(mMain, 4);
        // The provider spinner fills asynchronously; more than one entry means the providers have
        // arrived alongside the All providers entry.
        waitFor(() -> providers().getAdapter() != null && providers().getAdapter().getCount() > 1);
    }

    /**
     * Looked up on every call because a search swaps the content fragment, so a view held from
     * before would be stale.
     */
    private View screen() {
        return content(mMain).getView();
    }

    private Spinner providers() {
        return screen().findViewById(R.id.filterProvider);
    }

    private ListView results() {
        return contentList(mMain);
    }

    private void search() {
        screen().findViewById(R.id.filterSearchButton).performClick();
        // The wait ends either with result rows or with the error panel visible; the error case
        // lets the failed-search test reuse this helper.
        waitFor(() -> content(mMain) instanceof PaymentHistoryFragment && screen() != null
                && (results().getAdapter().getCount() > 0 || screen().findViewById(R.id.error).getVisibility() == View.VISIBLE));
    }

    /** The accounts of the rows found, newest first. */
    private List<String> searchAccounts() {
        search();
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < results().getAdapter().getCount(); i++) {
            // Each row's title holds the account, as the first test checks.
            accounts.add(((TextView) row(i).findViewById(android.R.id.title)).getText().toString());
        }
        // Pops the results fragment so the filter screen is current again for the next change and
        // search.
        mMain.getSupportFragmentManager().popBackStackImmediate();
        return accounts;
    }

    private View row(int i) {
        // Builds the row view straight from the adapter, with no recycled view.
        return results().getAdapter().getView(i, null, results());
    }

    private void searchFindsNothing() {
        // Clears earlier toasts so a not-found message from a previous search cannot satisfy the
        // wait.
        ShadowToast.reset();
        screen().findViewById(R.id.filterSearchButton).performClick();
        // A search with no rows stays on the filter and shows the not-found toast instead of
        // opening results.
        waitFor(() -> mContext.getString(R.string.paymentsNotFound).equals(ShadowToast.getTextOfLatestToast())
                && content(mMain) instanceof PaymentHistoryFilterFragment);
    }

    private void chooseProvider(String name) {
        for (int i = 0; i < providers().getAdapter().getCount(); i++) {
            View item = providers().getAdapter().getView(i, null, providers());
            // Every match is selected in turn, so with duplicate names the last one wins; an
            // unknown name leaves the selection as it was.
            if (name.equals(((TextView) item).getText().toString())) providers().setSelection(i);
        }
    }

    private List<String> reportRows(int position) {
        // Clicking a row opens its report dialog, whose list rows are read as name=value pairs,
        // for example Status=Error.
        results().performItemClick(row(position), position, results().getAdapter().getItemId(position));
        AlertDialog report = waitForDialog();
        ListView rows = report.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "=" + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        // The negative button closes the report so the next click can open another.
        report.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return shown;
    }

    private Drawable statusIcon(int position) {
        results().performItemClick(row(position), position, results().getAdapter().getItemId(position));
        AlertDialog report = waitForDialog();
        ListView rows = report.findViewById(android.R.id.list);
        // Index 5 is the sixth report row; the left compound drawable of its value is what this
        // helper returns as the status icon.
        Drawable icon = ((TextView) rows.getAdapter().getView(5, null, rows).findViewById(android.R.id.text2)).getCompoundDrawables()[0];
        report.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return icon;
    }

    @Test
    public void searchesTodaysPaymentsAndOpensTheirReports() throws Exception {
        payThenOpenFilter();
        // Both date fields default to today in the device's medium date format, in the UTC-12 zone
        // set in startGateway.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        assertEquals(today, ((EditText) screen().findViewById(R.id.filterDateFrom)).getText().toString());
        assertEquals(today, ((EditText) screen().findViewById(R.id.filterDateTo)).getText().toString());
        assertEquals("All providers", ((TextView) providers().getSelectedView()).getText().toString());

        search();
        // All three payments are listed, the refused one included.
        assertEquals(3, results().getAdapter().getCount());
        View newest = row(0);
        // Row 0 is the last payment made, the refused 9000000000.
        assertEquals("9000000000", ((TextView) newest.findViewById(android.R.id.title)).getText().toString());
        assertEquals("MobiTel", ((TextView) newest.findViewById(android.R.id.text1)).getText().toString());
        assertNotNull(((ImageView) newest.findViewById(R.id.icon)).getDrawable());
        assertEquals("9001234567", ((TextView) row(2).findViewById(android.R.id.title)).getText().toString());

        List<String> failed = reportRows(0);
        // A refused report has 11 rows, one more than a paid one, with the gateway's error text as
        // the last row.
        assertEquals(11, failed.size());
        assertTrue(failed.toString(), failed.contains("Status=Error"));
        assertTrue(failed.toString(), failed.contains("Terminal=10001"));
        assertEquals("Error=Not enough funds", failed.get(10));
        Drawable failIcon = statusIcon(0);
        // A non-zero bounds width shows the drawable was sized for drawing, not only attached.
        assertTrue(failIcon.getBounds().width() > 0);

        List<String> paid = reportRows(2);
        assertEquals(10, paid.size());
        assertTrue(paid.toString(), paid.containsAll(Arrays.asList("Provider=MobiTel", "Account=9001234567", "Status=Paid")));
        // The first payment got ID 1, shown as the last row of a paid report.
        assertEquals("ID=1", paid.get(9));
    }

    @Test
    public void filtersByProviderAccountTransactionAndDates() throws Exception {
        payThenOpenFilter();

        // No PowerCo payment was made, so this search stays on the filter with the not-found
        // toast.
        chooseProvider("PowerCo");
        searchFindsNothing();
        chooseProvider("MobiTel");
        // Each later search starts from the filter left by the previous one, so provider, account
        // and transaction ID filters combine.
        assertEquals(Arrays.asList("9000000000", "9007654321", "9001234567"), searchAccounts());
        ((EditText) screen().findViewById(R.id.filterAccount)).setText("9007654321");
        assertEquals(Arrays.asList("9007654321"), searchAccounts());
        ((EditText) screen().findViewById(R.id.filterAccount)).setText("");
        ((EditText) screen().findViewById(R.id.filterTransactionID)).setText("1");
        // With the account cleared, transaction ID 1 finds only the first payment.
        assertEquals(Arrays.asList("9001234567"), searchAccounts());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Both pickers get yesterday's date, which each DatePickerDialog takes when its positive
        // button is pressed.
        for (int id : new int[]{R.id.filterDateFrom, R.id.filterDateTo}) {
            screen().findViewById(id).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The To field shows the picked date in the same medium format.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(yesterday.getTime()),
                ((EditText) screen().findViewById(R.id.filterDateTo)).getText().toString());
        ((EditText) screen().findViewById(R.id.filterTransactionID)).setText("");
        // With the ID cleared only the dates limit the search, and every payment is from today, so
        // nothing is found.
        searchFindsNothing();
    }

    @Test
    public void failedSearchShowsTheErrorPanelAndRetrySearchesAgain() throws Exception {
        // Another login on terminal 10002, which has no payments, so a working search ends with
        // the not-found toast.
        mMain = TestUtils.loggedIn("cashier", "cash", "10002");
        chooseMenuItem(mMain, 4);
        // Stopping the gateway after the filter has loaded makes the next search fail on the
        // network.
        GatewayServer.stop();

        // search also returns when the error panel is visible, which is the case here.
        search();
        assertEquals(mContext.getString(R.string.errNetwork), ((TextView) screen().findViewById(R.id.screen_error_text)).getText().toString());

        GatewayServer.start();
        ShadowToast.reset();
        // Retry searches again against the restarted gateway; finding nothing, it goes back to the
        // filter with the toast.
        screen().findViewById(R.id.screen_error_retry_button).performClick();
        waitFor(() -> mContext.getString(R.string.paymentsNotFound).equals(ShadowToast.getTextOfLatestToast())
                && content(mMain) instanceof PaymentHistoryFilterFragment);
    }

    @Test
    public void searchDatesAreSentAsDeviceTimeWithItsOffset() {
        // Moscow is three hours ahead of UTC with no daylight saving, so both strings carry
        // +03:00; restoreTimeZone resets the zone afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));

        // beginDateFrom gives the day's first second and endDateFrom its last, 23:59:59, both in
        // local time.
        assertEquals("2026-12-18T00:00:00+03:00", Message.datetimeToIsoString(DateUtils.beginDateFrom(2026, Calendar.DECEMBER, 18)));
        assertEquals("2026-12-18T23:59:59+03:00", Message.datetimeToIsoString(DateUtils.endDateFrom(2026, Calendar.DECEMBER, 18)));
    }
}
