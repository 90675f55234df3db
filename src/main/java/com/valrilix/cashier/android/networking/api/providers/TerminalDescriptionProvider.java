/*
 * Interface for reading a terminal's id, serial number, software name and version, and a date.
 */
package com.valrilix.cashier.android.networking.api.providers;

import java.util.Date;

public interface TerminalDescriptionProvider {

    String getTerminalID();

    String getTerminalSerialNumber();

    String getSoftwareName();

    String getSoftwareVersion();

    Date getDate();

}
