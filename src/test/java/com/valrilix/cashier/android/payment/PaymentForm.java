package com.valrilix.cashier.android.payment;

import static com.valrilix.cashier.android.TestUtils.chooseMenuItem;
import static com.valrilix.cashier.android.TestUtils.contentList;
import static com.valrilix.cashier.android.TestUtils.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.PaymentActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.robolectric.Robolectric;

import ru.mw.moneyutils.Money;

/** Fills the payment form as a user would: the catalogue, the pages' controls and the form's button. */
public final class PaymentForm {

    private PaymentForm() {
    }

    /** Chooses a catalogue row by name, going into groups on the way, and opens the payment form. */
    /** Chooses New payment in the drawer and waits for the catalogue. */
    public static void openCatalogue(MainActivity main) {
        chooseMenuItem(main, 2);
        waitFor(() -> contentList(main).getAdapter().getCount() > 0);
    }

    public static PaymentActivity openProvider(MainActivity main, String... path) {
        for (String name : path) {
            waitFor(() -> rowOf(main, name) >= 0);
            int position = rowOf(main, name);
            contentList(main).performItemClick(null, position, contentList(main).getAdapter().getItemId(position));
        }
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> !views(payment, "Next").isEmpty() && views(payment, "Next").get(0).isShown() && !visibleControls(payment).isEmpty());
        return payment;
    }

    private static int rowOf(MainActivity main, String name) {
        ListView list = contentList(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString())) return i;
        }
        return -1;
    }

    public static List<View> views(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown());
        return found;
    }

    /** The headers and titles of the controls on screen. */
    public static List<String> visibleControls(Activity activity) {
        List<String> result = new ArrayList<>();
        for (int id : new int[]{R.id.inputControlHeaderText, R.id.labelControlTitle, R.id.inputControlButton}) {
            collect(activity.getWindow().getDecorView(), id, result);
        }
        return result;
    }

    private static void collect(View view, int id, List<String> result) {
        if (view.getId() == id && view.isShown()) result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, result);
        }
    }

    public static View control(Activity activity, String header, int id) {
        for (View v : views(activity, header)) {
            if (v.getId() == R.id.inputControlHeaderText || v.getId() == R.id.labelControlTitle) return ((View) v.getParent()).findViewById(id);
        }
        throw new AssertionError("No control " + header + " in " + visibleControls(activity));
    }

    public static EditText field(Activity activity, String header) {
        return (EditText) control(activity, header, R.id.inputControlInputText);
    }

    public static String label(Activity activity, String title) {
        return ((TextView) control(activity, title, R.id.labelControlValue)).getText().toString();
    }

    public static void type(Activity activity, String header, String text) {
        field(activity, header).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the form's button and waits until the page with the given control shows. */
    public static void next(Activity activity, String expectedControl) {
        activity.findViewById(R.id.paymentPageBtNext).performClick();
        waitFor(() -> visibleControls(activity).contains(expectedControl));
    }

    public static void press(Activity activity, String buttonText, String expectedControl) {
        views(activity, buttonText).get(0).performClick();
        waitFor(() -> visibleControls(activity).contains(expectedControl));
    }

    /**
     * Pops the form's back stack and waits for the page with the given control. The clock first runs
     * past the popped page's exit animation, so that page is destroyed and the form's page stack has
     * dropped it, as by the time a user presses the button.
     */
    public static void back(FragmentActivity activity, String expectedControl) {
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> visibleControls(activity).contains(expectedControl));
    }

    public static String money(String sum) {
        return new Money(Currency.getInstance("RUB"), new BigDecimal(sum)).toString();
    }

    /** Pays MobiTel from the catalogue's top level and waits until the form closes or an error shows. */
    public static PaymentActivity payMobiTel(MainActivity main, String phone, String amount) {
        PaymentActivity payment = openProvider(main, "Mobile", "MobiTel");
        type(payment, "Phone number", phone);
        type(payment, "Amount to pay", amount);
        next(payment, "Commission");
        payment.findViewById(R.id.paymentPageBtNext).performClick();
        return payment;
    }
}
