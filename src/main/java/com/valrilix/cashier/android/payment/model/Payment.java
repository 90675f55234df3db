/*
 * Collects one provider payment: constant variables, a value map for each page keyed by
 * PageDescription, and fixed receipt lines. getValues flattens constants and pages into one map,
 * and getDisp adds lines built from RECEIPT_ keys in the page maps.
 */
package com.valrilix.cashier.android.payment.model;

import android.text.TextUtils;

import com.valrilix.cashier.android.payment.model.pages.PageDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Payment {

    private final long mProviderID;
    private final Map<Object, Object> mConstantVariables = new HashMap<>();
    private final ArrayList<String> mDispList = new ArrayList<>();
    /**
     * Adding a page again replaces its map. The map is stored by reference, so later edits by the
     * caller show up here.
     */
    private final HashMap<PageDescription, HashMap<Object, Object>> mValuesSet = new HashMap<>();

    public Payment(long providerID) {
        mProviderID = providerID;
    }

    public void addDispToReceipt(String disp) {
        mDispList.add(disp);
    }

    public List<String> getDisp() {
        // A new list each call, so a second call (a reprint) gives the same lines.
        final List<String> disp = new ArrayList<>(mDispList);
        String receiptFieldName = null;
        String receiptPrefix = null;
        for (HashMap<Object, Object> page : mValuesSet.values()) {
            for (Object key : page.keySet()) {
                // RECEIPT_NAME and RECEIPT_PREFIX are read as settings, not printed. When several
                // pages hold them, the page iterated last wins, and HashMap order is unspecified.
                if (key.equals("RECEIPT_NAME")) {
                    receiptFieldName = (String) page.get(key);
                } else if (key.equals("RECEIPT_PREFIX")) {
                    receiptPrefix = (String) page.get(key);
                } else if (key instanceof String && ((String) key).startsWith("RECEIPT_")) {
                    // substring(8) drops the eight-character RECEIPT_ prefix, so key
                    // RECEIPT_Account with value 123 adds the line Account: 123.
                    disp.add(((String) key).substring(8) + ": " + page.get(key));
                }
            }
        }

        String receiptValue = null;
        // The named field's line is added only when both settings are non-empty, using the first
        // page that holds that key. For example, RECEIPT_NAME=acc, RECEIPT_PREFIX=Card and
        // acc=4321 add Card: 4321.
        if (!TextUtils.isEmpty(receiptFieldName) && !TextUtils.isEmpty(receiptPrefix)) {
            for (HashMap<Object, Object> page : mValuesSet.values()) {
                for (Object key : page.keySet()) {
                    if (key.equals(receiptFieldName)) {
                        receiptValue = (String) page.get(key);
                        break;
                    }
                }
                if (receiptValue != null) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(receiptValue)) {
                disp.add(receiptPrefix + ": " + receiptValue);
            }
        }
        return disp;
    }

    public void setConstantVariables(Map<Object, Object> constantVariables) {
        mConstantVariables.putAll(constantVariables);
    }

    public void addValuesForPage(PageDescription page, HashMap<Object, Object> values) {
        mValuesSet.put(page, values);
    }

    public long getProviderID() {
        return mProviderID;
    }

    public void removePageValues(PageDescription page) {
        mValuesSet.remove(page);
    }

    public HashMap<Object, Object> getValuesForPage(PageDescription page) {
        return mValuesSet.get(page);
    }

    public HashMap<Object, Object> getValues() {
        Iterator<PageDescription> iterator = mValuesSet.keySet().iterator();
        HashMap<Object, Object> values = new HashMap<>();
        // Constants go in first, so a page value with the same key overrides a constant; between
        // pages, the later one in iteration wins.
        values.putAll(mConstantVariables);
        while (iterator.hasNext()) {
            values.putAll(getValuesForPage(iterator.next()));
        }
        return values;
    }
}
