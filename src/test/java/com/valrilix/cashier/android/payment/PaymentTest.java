/*
 * Pays through the app's payment form against the stub gateway and checks both what the screens
 * show and what the gateway recorded. It covers pages, controls and back navigation, commission
 * and credited amounts, payment and receipt ids, balance changes, online checks and refusals,
 * amount validation and downloaded commission profiles. openCatalogue runs before each test: it
 * starts the gateway, logs in on terminal 10001 and opens the catalogue, and the balances asserted
 * here are all worked from 10000.00. Form steps go through PaymentForm's helpers, which click and
 * then wait for the next page's control; some tests call model and loader classes directly.
 */
package com.valrilix.cashier.android.payment;

import static com.valrilix.cashier.android.TestUtils.dialogMessage;
import static com.valrilix.cashier.android.TestUtils.waitFor;
import static com.valrilix.cashier.android.TestUtils.waitForDialog;
import static com.valrilix.cashier.android.payment.PaymentForm.back;
import static com.valrilix.cashier.android.payment.PaymentForm.control;
import static com.valrilix.cashier.android.payment.PaymentForm.field;
import static com.valrilix.cashier.android.payment.PaymentForm.label;
import static com.valrilix.cashier.android.payment.PaymentForm.money;
import static com.valrilix.cashier.android.payment.PaymentForm.next;
import static com.valrilix.cashier.android.payment.PaymentForm.press;
import static com.valrilix.cashier.android.payment.PaymentForm.type;
import static com.valrilix.cashier.android.payment.PaymentForm.visibleControls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.PaymentActivity;
import com.valrilix.cashier.android.TestUtils;
import com.valrilix.cashier.android.loaders.CommissionsLoader;
import com.valrilix.cashier.android.objects.Commission;
import com.valrilix.cashier.android.objects.CommissionTest;
import com.valrilix.cashier.android.payment.model.ReceiptMaker;
import com.valrilix.cashier.android.payment.model.controls.ComboboxControlDescription;
import com.valrilix.cashier.android.payment.model.pages.AmountPageDescription;
import com.valrilix.cashier.android.payment.model.pages.InputPageDescription;
import com.valrilix.cashier.android.responseparameters.AddOfflinePaymentRequestParametersFromPayment;
import com.valrilix.cashier.android.responseparameters.CheckPaymentRequisitesRequestParametersFromPayment;
import com.valrilix.cashier.android.uservariables.Configuration;
import com.valrilix.cashier.android.widget.FieldFormatter;
import com.valrilix.cashier.stubs.GatewayServer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.mw.moneyutils.Money;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private GatewayServer mGateway;
    private MainActivity mMain;

    @Before
    public void openCatalogue() throws Exception {
        // The returned server is kept to read the payments it recorded and its balances.
        mGateway = GatewayServer.start();
        mMain = TestUtils.loggedIn("agent", "secret", "10001");
        PaymentForm.openCatalogue(mMain);
    }

    private PaymentActivity openProvider(String... path) {
        return PaymentForm.openProvider(mMain, path);
    }

    @Test
    public void paysAnOfflineProviderOfSeveralPages() {
        PaymentActivity payment = openProvider("CityNet");
        // The first page offers only the two tariff buttons.
        assertEquals(Arrays.asList("Home internet", "Office internet"), visibleControls(payment));

        press(payment, "Home internet", "Contract number");
        // Going back from the Home internet branch returns to the tariff choice, so the other
        // branch can be taken.
        back(payment, "Office internet");
        press(payment, "Office internet", "Contract number");
        // The office tariff's page holds the contract field and the period combobox.
        assertEquals(Arrays.asList("Contract number", "Period"), visibleControls(payment));
        type(payment, "Contract number", "123456");
        ((Spinner) control(payment, "Period", R.id.inputControlCombobox)).setSelection(1);

        // Next sends the contract to the gateway for a check and shows the subscriber page filled
        // from the reply.
        next(payment, "Subscriber");
        back(payment, "Period");
        // Going back keeps the period chosen on the earlier page.
        assertEquals(1, ((Spinner) control(payment, "Period", R.id.inputControlCombobox)).getSelectedItemPosition());
        next(payment, "Subscriber");
        assertEquals("Petrov P. P.", field(payment, "Subscriber").getText().toString());
        Spinner speed = (Spinner) control(payment, "Speed", R.id.inputControlCombobox);
        assertEquals(2, speed.getAdapter().getCount());
        speed.setSelection(1);

        next(payment, "Amount to pay");
        type(payment, "Amount to pay", "500");
        // The credited amount is updated as the amount is typed: 500 − 20.00 commission = 480.00.
        assertEquals(money("480.00"), field(payment, "Amount credited").getText().toString());

        next(payment, "Commission");
        assertEquals("CityNet", label(payment, "Provider"));
        assertEquals("123456", label(payment, "Account"));
        assertEquals(money("500.00"), label(payment, "Amount to pay"));
        assertEquals(money("20.00"), label(payment, "Commission"));
        assertEquals(money("480.00"), label(payment, "Amount credited"));

        payment.findViewById(R.id.paymentPageBtNext).performClick();
        waitFor(payment::isFinishing);

        // The recorded payment carries provider 102, the account, both amounts and the extra
        // fields gathered from the pages; period position 1 was sent as the value 3.
        GatewayServer.Payment paid = mGateway.getPayments().get(0);
        assertEquals(102, paid.provider);
        assertEquals("123456", paid.account);
        assertEquals(2, paid.status);
        assertEquals(0, new BigDecimal("500").compareTo(paid.fromAmount));
        assertEquals(0, new BigDecimal("480").compareTo(paid.toAmount));
        assertEquals("office", paid.extras.get("tariff"));
        assertEquals("3", paid.extras.get("period"));
        assertEquals("100", paid.extras.get("speed"));
        assertEquals("inet", paid.extras.get("service"));
        // The balance falls by the amount paid, not by the amount credited: 10000.00 − 500 =
        // 9500.00.
        assertEquals(0, new BigDecimal("9500.00").compareTo(mGateway.getBalance("100")));
    }

    @Test
    public void eachPaymentTakesTheNextIdsAndMakesTheReceipt() {
        // Two MobiTel payments of 100 and 200; going back after each leaves the catalogue ready
        // for the next.
        for (String amount : new String[]{"100", "200"}) {
            PaymentActivity payment = PaymentForm.payMobiTel(mMain, "9001234567", amount);
            waitFor(payment::isFinishing);
            mMain.onBackPressed();
        }

        List<GatewayServer.Payment> payments = mGateway.getPayments();
        assertEquals(2, payments.size());
        // Payment ids are given in order from 1, and the receipt ids follow each other.
        assertEquals(1, payments.get(0).id);
        assertEquals(2, payments.get(1).id);
        assertEquals(payments.get(0).receiptId + 1, payments.get(1).receiptId);
        // 10000.00 − 100 − 200 = 9700.00.
        assertEquals(0, new BigDecimal("9700.00").compareTo(mGateway.getBalance("100")));

        // Builds a payment model by hand for provider 101, with 100.00 paid, 97.50 credited and an
        // input page holding the receipt phone value.
        com.valrilix.cashier.android.payment.model.Payment model = new com.valrilix.cashier.android.payment.model.Payment(101);
        Map<Object, Object> values = new HashMap<>();
        values.put("account", "9001234567");
        values.put(AmountPageDescription.Identificator.FROM_AMOUNT, new Money(Currency.getInstance("RUB"), new BigDecimal("100.00")));
        values.put(AmountPageDescription.Identificator.TO_AMOUNT, new Money(Currency.getInstance("RUB"), new BigDecimal("97.50")));
        model.setConstantVariables(values);
        HashMap<Object, Object> page = new HashMap<>();
        page.put("RECEIPT_Phone", "9001234567");
        model.addValuesForPage(new InputPageDescription(1011, 101), page);
        List<String> receipt = Arrays.asList(new ReceiptMaker(mContext,
                new AddOfflinePaymentRequestParametersFromPayment(model, Configuration.getConfiguration(mContext)), model).make());
        // Making the receipt twice for one model gives the same lines.
        assertEquals(receipt, Arrays.asList(new ReceiptMaker(mContext,
                new AddOfflinePaymentRequestParametersFromPayment(model, Configuration.getConfiguration(mContext)), model).make()));
        assertTrue(receipt.toString(), receipt.contains("Phone: 9001234567"));
        // The receipt id reported for the model is 3, the same number the receipt prints as
        // Receipt 3.
        assertEquals(Long.valueOf(3), new CheckPaymentRequisitesRequestParametersFromPayment(model, Configuration.getConfiguration(mContext)).getReceiptID());
        assertTrue(receipt.toString(), receipt.contains("Corner Shop Ltd"));
        assertTrue(receipt.toString(), receipt.contains("Terminal 10001"));
        assertTrue(receipt.toString(), receipt.contains("MobiTel LLC"));
        assertTrue(receipt.toString(), receipt.contains("Receipt 3"));
        assertTrue(receipt.toString(), receipt.contains("Account 9001234567"));
        // The commission line is 100.00 − 97.50 = 2.50.
        assertTrue(receipt.toString(), receipt.contains("Commission " + money("2.50")));
    }

    @Test
    public void onlinePayProviderIsAuthorizedThenConfirmedAndShowsTheResult() {
        // PowerCo sits two groups deep in the catalogue.
        PaymentActivity payment = openProvider("Utilities", "Electricity", "PowerCo");
        type(payment, "Personal account", "12345678");
        type(payment, "Amount to pay", "100");
        next(payment, "Commission");
        payment.findViewById(R.id.paymentPageBtNext).performClick();

        // Confirming shows a dialog listing the gateway's result lines, such as the debt and the
        // paid-until date.
        AlertDialog result = waitForDialog();
        ListView lines = result.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) shown.add((String) lines.getAdapter().getItem(i));
        assertTrue(shown.containsAll(Arrays.asList("Debt 120.00", "Paid until 31.12.2026")));
        assertEquals(2, mGateway.getPayments().get(0).status);
        // 10000.00 − 100 = 9900.00 once the online payment is confirmed.
        assertEquals(0, new BigDecimal("9900.00").compareTo(mGateway.getBalance("100")));

        // Closing the result dialog finishes the form.
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(payment::isFinishing);
    }

    @Test
    public void refusedOnlineCheckShowsTheGatewaysErrorAndStays() {
        PaymentActivity payment = openProvider("CityNet");
        press(payment, "Home internet", "Contract number");
        type(payment, "Contract number", "654321");
        // Next on the contract page makes the gateway check the contract, and 654321 is refused.
        payment.findViewById(R.id.paymentPageBtNext).performClick();

        // The gateway's own text is shown, the form stays on the contract page, and no payment is
        // recorded.
        assertEquals("Subscriber not found", dialogMessage(waitForDialog()).toString());
        assertTrue(visibleControls(payment).contains("Contract number"));
        assertTrue(mGateway.getPayments().isEmpty());
    }

    @Test
    public void refusedPaymentShowsCloseAndRetry() {
        // 11000 exceeds the 10000.00 balance, and the gateway refuses it with Not enough funds.
        PaymentActivity payment = PaymentForm.payMobiTel(mMain, "9001234567", "11000");

        AlertDialog error = waitForDialog();
        assertEquals("Not enough funds", dialogMessage(error).toString());
        assertEquals(mContext.getString(R.string.retry), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the retry button the form is still open, so Next can be pressed again.
        assertFalse(payment.isFinishing());

        payment.findViewById(R.id.paymentPageBtNext).performClick();
        error = waitForDialog();
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the form, and the balance is still 10000.00 after both
        // refusals.
        waitFor(payment::isFinishing);
        assertEquals(0, new BigDecimal("10000.00").compareTo(mGateway.getBalance("100")));
    }

    @Test
    public void amountMustBeGivenAndWithinTheCurrencyMaximum() {
        PaymentActivity payment = openProvider("Mobile", "MobiTel");
        type(payment, "Phone number", "9001234567");

        payment.findViewById(R.id.paymentPageBtNext).performClick();
        // Idling the main looper lets pending work on it run before the field's error is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mContext.getString(R.string.paymentPageEmptyAmount), String.valueOf(field(payment, "Amount to pay").getError()));

        type(payment, "Amount to pay", "15000");
        payment.findViewById(R.id.paymentPageBtNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 15000 is over the limit; the message names 14999.99 as the largest allowed amount, and
        // the commission page is not reached.
        assertEquals(mContext.getString(R.string.paymentPageTooBigAmount, new BigDecimal("14999.99")), String.valueOf(field(payment, "Amount to pay").getError()));
        // The failed check keeps the form on the amount page.
        assertFalse(visibleControls(payment).contains("Commission"));
    }

    @Test
    public void anInputPatternAllowsEscapedCharactersAndAComboboxDescriptionSerializes() throws Exception {
        // The escaped hyphen is a literal character in the pattern's class, so strip keeps 12-34
        // whole.
        assertEquals("12-34", FieldFormatter.getInstance("<!^[0-9\\-]{1,5}>").strip("12-34"));

        ComboboxControlDescription period = new ComboboxControlDescription(2, 102);
        period.addValue(new ComboboxControlDescription.ComboboxItem("3", "Three months"));
        // The test passes when writeObject throws nothing, so the description and its item must
        // serialize.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(period);
    }

    @Test
    public void downloadedProfilesKeepTheirHourWindowAndAProviderWithoutCommissionsPaysNone() {
        // loadInBackground runs on the test thread and returns the commission built from provider
        // 102's downloaded profiles.
        Commission cityNet = new CommissionsLoader(mContext, 102L, new Date()).loadInBackground();
        // At 9:45 the windowed profile gives 15 on 500, and at 9:15 the all-day one gives 20,
        // matching the hour-window case in CommissionTest.
        assertEquals(0, new BigDecimal("15").compareTo(cityNet.calculateCommission(new BigDecimal("500"), CommissionTest.at(9, 45))));
        assertEquals(0, new BigDecimal("20").compareTo(cityNet.calculateCommission(new BigDecimal("500"), CommissionTest.at(9, 15))));

        Commission powerCo = new CommissionsLoader(mContext, 103L, new Date()).loadInBackground();
        // Provider 103 gets zero commission on 500.
        assertEquals(0, BigDecimal.ZERO.compareTo(powerCo.calculateCommission(new BigDecimal("500"), CommissionTest.at(12, 0))));
    }
}
