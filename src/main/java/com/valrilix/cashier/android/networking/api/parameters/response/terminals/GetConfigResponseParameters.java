/*
 * Abstract response type for terminal configuration: subclasses implement five separate callbacks,
 * one per value (GMT time, maximum payment amount, two phone numbers and an FTP home directory),
 * so each value is handled on its own.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.terminals;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import java.math.BigDecimal;
import java.util.Calendar;

public abstract class GetConfigResponseParameters extends ResponseParameters {

    public abstract void onGmtTime(Calendar gmtTime);

    public abstract void onMaxPayAmount(BigDecimal maxPayAmount);

    public abstract void onTechSupportPhone(String techSupportPhone);

    public abstract void onGeneralPhone(String generalPhone);

    public abstract void onFtpHomeDirectory(String ftpHomeDirectory);

}
