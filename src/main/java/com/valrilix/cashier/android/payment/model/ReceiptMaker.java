/*
 * Renders the receipt lines for a payment. The constructor snapshots the payment's receipt lines.
 * make builds a lowercase-keyed map from the cheque template table, the request amounts and IDs,
 * and the provider row, then picks the template for the provider's tags and fills each dynamic
 * line. getFrom and getName return values set by make and stay null until it runs.
 */
package com.valrilix.cashier.android.payment.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valrilix.cashier.android.database.tables.ChequeTemplateTable;
import com.valrilix.cashier.android.database.tables.ProvidersTreeTable;
import com.valrilix.cashier.android.money.MoneyFactory;
import com.valrilix.cashier.android.networking.api.parameters.request.providers.AddOfflinePaymentRequestParameters;
import com.valrilix.cashier.android.utils.ChequeTemplateParser;
import com.valrilix.cashier.android.utils.ChequeTemplates;
import com.valrilix.cashier.android.utils.DateUtils;
import com.valrilix.cashier.android.utils.StringTemplate;

import java.util.HashMap;
import java.util.List;

import ru.mw.moneyutils.Money;

public class ReceiptMaker {

    private final AddOfflinePaymentRequestParameters requestParams;
    private final List<String> disp;
    private final Context context;

    /**
     * Both are set by make. name also stays null when the provider lookup does not return exactly
     * one row.
     */
    private Money from;
    private String name;

    public ReceiptMaker(Context context, AddOfflinePaymentRequestParameters parameters, Payment payment) {
        this.context = context;
        this.requestParams = parameters;
        // getDisp returns a new list, so adding to it here leaves the payment unchanged.
        this.disp = payment.getDisp();

        HashMap<Object, Object> values = payment.getValues();
        for (Object key : values.keySet()) {
            if ("_receipt_".equals(key)) {
                // The pattern matches a literal backslash followed by n, turning an escaped
                // newline in the text into a real one.
                disp.add(((String) values.get(key)).replaceAll("\\\\n", "\n"));
            }
        }
    }

    public String[] make() {
        ChequeTemplates chequeTemplates = new ChequeTemplateParser(context).getTemplates();
        HashMap<String, String> values = new HashMap<>();
        Cursor chequeTemplateCursor = context.getContentResolver().query(ChequeTemplateTable.CONTENT_URI,
                new String[]{
                        "name",
                        "value"
                }, null, null, null);
        if (chequeTemplateCursor != null) {
            try {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop does
                // not run.
                chequeTemplateCursor.moveToFirst();
                while (!chequeTemplateCursor.isAfterLast()) {
                    // Names are lowercased here and tags are lowercased at lookup, so matching
                    // ignores case. A later put under the same lowercase name overwrites the
                    // table's value.
                    values.put(chequeTemplateCursor.getString(chequeTemplateCursor.getColumnIndex("name")).toLowerCase(), chequeTemplateCursor.getString(chequeTemplateCursor.getColumnIndex("value")));
                    chequeTemplateCursor.moveToNext();
                }
            } finally {
                chequeTemplateCursor.close();
            }
        }

        from = requestParams.getFromAmount();
        Money to = requestParams.getToAmount();
        values.put("payment.fromAmount".toLowerCase(), from.toString());
        values.put("payment.toAmount".toLowerCase(), to.toString());
        // Commission is the difference of the two sums; for example, from 100.00 and to 98.50 give
        // 1.50.
        values.put("payment.commission".toLowerCase(), MoneyFactory.createMoneyInstance(from.getSum().subtract(to.getSum())).toString());
        values.put("payment.receiptDate".toLowerCase(), DateUtils.toString(requestParams.getReceiptDate()));
        values.put("payment.receiptNumber".toLowerCase(), String.valueOf(requestParams.getReceiptID()));
        values.put("payment.account".toLowerCase(), requestParams.getAccountValue());
        values.put("payment.transactionNumber".toLowerCase(), String.valueOf(requestParams.getPaymentID()));

        Cursor providerCursor = context.getContentResolver().query(Uri.withAppendedPath(ProvidersTreeTable.CONTENT_URI, String.valueOf(requestParams.getProviderID())),
                new String[]{
                        "_id",
                        "name",
                        "inn",
                        "agreement_number",
                        "long_name",
                        "support_phone_number",
                        "service_name",
                        "tags"
                },
                "_id=" + String.valueOf(requestParams.getProviderID()), null, null
        );
        // Stays empty when no single provider row is found, and is passed on as the template tag
        // string.
        String tags = "";
        if (providerCursor != null) {
            try {
                // Provider fields are read only when exactly one row matches.
                if (providerCursor.moveToFirst() && providerCursor.getCount() == 1) {
                    name = providerCursor.getString(providerCursor.getColumnIndex("name"));
                    values.put("provider.receiptName".toLowerCase(), providerCursor.getString(providerCursor.getColumnIndex("service_name")));
                    values.put("provider.shortName".toLowerCase(), providerCursor.getString(providerCursor.getColumnIndex("name")));
                    values.put("provider.inn".toLowerCase(), providerCursor.getString(providerCursor.getColumnIndex("inn")));
                    values.put("provider.supportPhone".toLowerCase(), providerCursor.getString(providerCursor.getColumnIndex("support_phone_number")));
                    tags = providerCursor.getString(providerCursor.getColumnIndex("tags"));
                }
            } finally {
                providerCursor.close();
            }
        }
        String[] strings = chequeTemplates.getTemplateForTags(tags).getTemplates().toArray(new String[]{});
        for (int i = 0; i < strings.length; i++) {
            StringTemplate st = new StringTemplate(strings[i]);
            if (st.getType() == StringTemplate.Type.DYNAMIC) {
                for (String tag : st.getValue()) {
                    // A disp tag replaces the whole line with the joined receipt lines. The loop
                    // then goes on, so a value found under this or a later tag can overwrite that
                    // line.
                    if ("disp".equalsIgnoreCase(tag)) {
                        strings[i] = makeDisp();
                    }
                    String value = values.get(tag.toLowerCase());
                    if (value != null) {
                        // The first tag with a value wins and st.set renders the line; otherwise
                        // the line keeps its template text unless a disp tag replaced it.
                        strings[i] = st.set(value);
                        break;
                    }
                }
            }

        }

        return strings;
    }

    /**
     * Joins the receipt lines with newlines and drops the trailing one, so ["A","B"] gives "A\nB"
     * and an empty list gives an empty string. A literal backslash-n inside a line becomes a real
     * newline.
     */
    private String makeDisp() {
        StringBuilder sb = new StringBuilder();
        for (String s : disp) {
            sb.append(s.replace("\\n", "\n"));
            sb.append('\n');
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public Money getFrom() {
        return from;
    }

    public String getName() {
        return name;
    }
}
