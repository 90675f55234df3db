/*
 * Called by Configuration after a setter changes a value, before anything is saved.
 */
package com.valrilix.cashier.android.uservariables.interfaces;

import com.valrilix.cashier.android.uservariables.Configuration;

public interface ConfigurationChangedListener {
	public void onConfigurationChanged(final Configuration configuration);
}
