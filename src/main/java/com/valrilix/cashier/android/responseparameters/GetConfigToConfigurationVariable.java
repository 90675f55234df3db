/*
 * Copies configuration values from a parsed response into the Configuration object reached through
 * the context. The tech-support and general phone numbers are also written at once into the cheque
 * template table as name/value rows. The setters only change the configuration object; it is saved
 * only in onResponseParseFinished, which fetches it again and saves it. So the value callbacks
 * must come before the finish callback for their changes to be stored.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentValues;
import android.content.Context;

import com.valrilix.cashier.android.database.tables.ChequeTemplateTable;
import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetConfigResponseParameters;
import com.valrilix.cashier.android.uservariables.Configuration;

import java.math.BigDecimal;
import java.util.Calendar;

public class GetConfigToConfigurationVariable extends GetConfigResponseParameters {

    private final Context mContext;

    public GetConfigToConfigurationVariable(Context context) {
        mContext = context;
    }

    @Override
    public void onGmtTime(Calendar GMTTime) {
    }

    @Override
    public void onMaxPayAmount(BigDecimal maxPayAmount) {
        Configuration configuration = Configuration.getConfiguration(mContext);
        configuration.setMaximalPaymentAmount(maxPayAmount);
    }

    @Override
    public void onTechSupportPhone(String phone) {
        Configuration configuration = Configuration.getConfiguration(mContext);
        configuration.setTechSupportPhoneNumber(phone);

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", "terminal.osmp-ts-phone");
        contentValues.put("value", phone);
        // This insert goes straight through the content resolver, separately from the later
        // configuration save. The template row is therefore written even if the save is never
        // reached.
        mContext.getContentResolver().insert(ChequeTemplateTable.CONTENT_URI, contentValues);
    }

    @Override
    public void onGeneralPhone(String phone) {
        Configuration configuration = Configuration.getConfiguration(mContext);
        configuration.setOfficialPhoneNumber(phone);

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", "terminal.osmp-general-phone");
        contentValues.put("value", phone);
        // Same pattern as the tech-support phone, under its own template name.
        mContext.getContentResolver().insert(ChequeTemplateTable.CONTENT_URI, contentValues);
    }

    @Override
    public void onFtpHomeDirectory(String path) {
        Configuration configuration = Configuration.getConfiguration(mContext);
        configuration.setFTPHomeDirectory(path);
    }

    @Override
    public void onResponseParseFinished() {
        Configuration configuration = Configuration.getConfiguration(mContext);
        // Saves every value set by the earlier callbacks.
        Configuration.saveConfiguration(configuration, mContext);
    }
}
