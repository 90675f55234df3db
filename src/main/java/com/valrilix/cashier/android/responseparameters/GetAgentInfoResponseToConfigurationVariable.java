/*
 * Stores an agent-info response in two places. The currency goes into the shared Configuration,
 * and ten agent fields become name/value rows bulk-inserted into the cheque template table through
 * the content resolver. The configuration is saved to storage only in onResponseParseFinished, so
 * the currency set earlier persists only once parsing completes.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.valrilix.cashier.android.database.tables.ChequeTemplateTable;
import com.valrilix.cashier.android.networking.api.parameters.response.agents.GetAgentInfoResponseParameters;
import com.valrilix.cashier.android.uservariables.Configuration;

import java.util.ArrayList;
import java.util.List;

import ru.mw.moneyutils.CurrencyUtils;

public class GetAgentInfoResponseToConfigurationVariable extends GetAgentInfoResponseParameters {

    @NonNull
    private Context mContext;

    public GetAgentInfoResponseToConfigurationVariable(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public void onAgentInfoFound(@NonNull String address, @NonNull String ownerName, @NonNull Long agentID, @NonNull String agentINN, @NonNull String agentName, @NonNull String agentPhone, @NonNull String additionalPhonesCount, @NonNull String emailsCount, @NonNull String site, @NonNull String description, @NonNull Integer currencyID) {

        // The numeric currency code is converted to its alphabetic form, and both forms are stored
        // together on the in-memory configuration.
        Configuration.getConfiguration(mContext).setCurrency(CurrencyUtils.getAlphaCodeFromNumeric(currencyID), currencyID);

        // Each row has a "name" key such as "agent.inn" and a "value" key, so ten callback fields
        // produce ten rows in one bulkInsert.
        List<ContentValues> params = new ArrayList<>();

        params.add(makeParam("agent.name", agentName));
        params.add(makeParam("agent.address", address));
        params.add(makeParam("agent.inn", agentINN));
        params.add(makeParam("agent.phone", agentPhone));
        params.add(makeParam("agent.cnt-phone", additionalPhonesCount));
        params.add(makeParam("agent.fio", ownerName));
        // The ID is the only non-String field and is turned into text so that it fits the
        // name/value row.
        params.add(makeParam("agent.agentID", String.valueOf(agentID)));
        params.add(makeParam("agent.cnt-email", emailsCount));
        params.add(makeParam("agent.www", site));
        params.add(makeParam("agent.info", description));

        mContext.getContentResolver().bulkInsert(ChequeTemplateTable.CONTENT_URI, params.toArray(new ContentValues[params.size()]));
    }

    private ContentValues makeParam(@NonNull String name, @NonNull String value) {
        ContentValues c = new ContentValues();
        c.put("name", name);
        c.put("value", value);
        return c;
    }

    @Override
    public void onResponseParseFinished() {
        // Writes the configuration, including the currency set during parsing, back to storage.
        Configuration.saveConfiguration(Configuration.getConfiguration(mContext), mContext);
    }
}
