/*
 * Writes the fields of a parsed terminal description into the cheque template table as name/value
 * rows. Each field name is prefixed with "terminal.". For every terminal found, makeParam builds
 * twelve rows and one bulkInsert call writes them. Nothing is kept between callbacks, and no
 * finish step is used. Null field values are stored as empty strings.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrilix.cashier.android.database.tables.ChequeTemplateTable;
import com.valrilix.cashier.android.networking.api.parameters.request.terminals.GetTerminalInfoResponseParams;

import java.util.ArrayList;
import java.util.List;

public class GetTerminalInfoToDatabaseResponseParameters extends GetTerminalInfoResponseParams {

    private final ContentResolver mContentResolver;

    public GetTerminalInfoToDatabaseResponseParameters(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public void onTerminalFound(String address, String agent, String agentName, String configuration,
                                String label, String terminalid, String information, String phone,
                                String receiptAddress, String regionId, String regionName, String type) {
        // One name/value row per field, all sent in the single bulkInsert below.
        List<ContentValues> contentValues = new ArrayList<>();
        contentValues.add(makeParam("terminal.address", address));
        contentValues.add(makeParam("terminal.agent", agent));
        contentValues.add(makeParam("terminal.agentName", agentName));
        contentValues.add(makeParam("terminal.configuration", configuration));
        contentValues.add(makeParam("terminal.label", label));
        contentValues.add(makeParam("terminal.terminalid", terminalid));
        contentValues.add(makeParam("terminal.information", information));
        contentValues.add(makeParam("terminal.phone", phone));
        contentValues.add(makeParam("terminal.receiptAddress", receiptAddress));
        contentValues.add(makeParam("terminal.regionId", regionId));
        contentValues.add(makeParam("terminal.regionName", regionName));
        contentValues.add(makeParam("terminal.type", type));
        // Runs once per onTerminalFound call. A response listing two terminals inserts two sets of
        // twelve rows under the same names.
        mContentResolver.bulkInsert(
                ChequeTemplateTable.CONTENT_URI,
                contentValues.toArray(new ContentValues[contentValues.size()]));
    }

    private ContentValues makeParam(String name, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        // A null value becomes "", so a missing regionName is stored as an empty value instead of
        // null.
        contentValues.put("value", value == null ? "" : value);
        return contentValues;
    }
}
