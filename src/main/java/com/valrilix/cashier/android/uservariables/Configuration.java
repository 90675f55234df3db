/*
 * Keeps the terminal's configuration settings, with one shared instance per application cached on
 * CashierApplication and loaded from default SharedPreferences on first access. Currency and its
 * numeric code are static, so every instance sees the same values, and their getters fall back to
 * defaults while they are unset. Setters change the in-memory value and notify registered
 * ConfigurationChangedListeners but write nothing. saveConfiguration must be called to persist the
 * current fields. The last transaction and receipt IDs only move upward.
 */
package com.valrilix.cashier.android.uservariables;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valrilix.cashier.android.CashierApplication;
import com.valrilix.cashier.android.uservariables.interfaces.ConfigurationChangedListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class Configuration {
	private static final String DEFAULT_CURRENCY = "RUB";
	private static final Integer DEFAULT_CURRENCY_CODE = 643;
	/**
	 * Static rather than per-instance, so getCurrency and getCurrencycode work without a
	 * Configuration. Both stay null until getConfiguration loads them or setCurrency runs.
	 */
	private static String sCurrency;
	private static Integer sCurrencyCode;
	private Date mLastConfigurationRefreshTime;
	private BigDecimal mMaximalPaymentAmount;
	private String mTechSupportPhoneNumber;
	private String mOfficialPhoneNumber;
	private String mFTPHomeDirectory;
	private Long mLastPaymentTransactionID;
	private Long mLastReceiptID;
	private Integer mMaximalOfflinePaymentCount;

	public static String getCurrency() {
		if (sCurrency == null)
			return DEFAULT_CURRENCY;
		return sCurrency;
	}

	public static Integer getCurrencycode() {
		if (sCurrencyCode == null)
			return DEFAULT_CURRENCY_CODE;
		return sCurrencyCode;
	}

	/**
	 * Updates the shared static currency and code but notifies only this instance's listeners.
	 */
	public void setCurrency(String cur, Integer code) {
		sCurrency = cur;
		sCurrencyCode = code;
		notifyConfigurationWasChanged();
	}

	private final ArrayList<ConfigurationChangedListener> mConfigurationChangedListeners = new ArrayList<ConfigurationChangedListener>();

	// Constructors
	public static final Configuration getConfiguration(final Context context) {
		// Loads once per application: the first call reads every field from preferences and caches
		// the instance, and later calls return it without re-reading. Absent keys give 0, null or
		// the currency defaults, so a fresh install gets a refresh time of the epoch and IDs of 0.
		final CashierApplication application = (CashierApplication) context.getApplicationContext();
		if (application.mConfiguration == null) {
			final Configuration configuration = new Configuration();
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			configuration.mLastConfigurationRefreshTime = new Date(preferences.getLong("configurationLastUpdateTime", 0));
			configuration.mFTPHomeDirectory = preferences.getString("configurationFTPHomeDirectory", null);
			configuration.mLastPaymentTransactionID = preferences.getLong("configurationLastPaymentTransactionID", 0);
			configuration.mLastReceiptID = preferences.getLong("configurationLastReceiptID", 0);
			configuration.mMaximalOfflinePaymentCount = preferences.getInt("configurationMaximalOfflinePaymentsCount", 0);
			configuration.mTechSupportPhoneNumber = preferences.getString("configurationTechSupportPhoneNumber", null);
			configuration.mOfficialPhoneNumber = preferences.getString("configurationOfficialPhoneNumber", null);
			// The limit is stored as a float, so the value read back is a new BigDecimal built
			// from that float and carries the float's exact binary value.
			configuration.mMaximalPaymentAmount = new BigDecimal(preferences.getFloat("configurationMaximalPaymentAmount", 0));
			sCurrency = preferences.getString("configCurrency", DEFAULT_CURRENCY);
			sCurrencyCode = preferences.getInt("configCurrencyCode", DEFAULT_CURRENCY_CODE);
			application.mConfiguration = configuration;
		}
		return application.mConfiguration;
	}

	/**
	 * Synchronized on the Configuration class so concurrent saves do not interleave, and commit
	 * writes synchronously on the caller's thread. A null transaction ID, receipt ID, offline
	 * count or maximal amount throws NullPointerException here through unboxing or the floatValue
	 * call.
	 */
	public static final synchronized void saveConfiguration(final Configuration configuration, final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		// A null refresh time is stored as 0, the same default the loader uses.
		editor.putLong("configurationLastUpdateTime", (configuration.mLastConfigurationRefreshTime == null) ? 0 : configuration.mLastConfigurationRefreshTime.getTime());
		editor.putString("configurationFTPHomeDirectory", configuration.mFTPHomeDirectory);
		editor.putLong("configurationLastPaymentTransactionID", configuration.mLastPaymentTransactionID);
		editor.putLong("configurationLastReceiptID", configuration.mLastReceiptID);
		editor.putInt("configurationMaximalOfflinePaymentsCount", configuration.mMaximalOfflinePaymentCount);
		editor.putString("configurationTechSupportPhoneNumber", configuration.mTechSupportPhoneNumber);
		editor.putString("configurationOfficialPhoneNumber", configuration.mOfficialPhoneNumber);
		editor.putFloat("configurationMaximalPaymentAmount", configuration.mMaximalPaymentAmount.floatValue());
		editor.putString("configCurrency", sCurrency);
		// The code goes through the getter, so an unset value is saved as the default, while the
		// currency string above is written as it stands.
		editor.putInt("configCurrencyCode", getCurrencycode());
		editor.commit();
	}

	private Configuration() {

	}

	public Date getLastConfigurationRefreshTime() {
		return mLastConfigurationRefreshTime;
	}

	public void setLastConfigurationRefreshTime(Date mLastConfigurationRefreshTime) {
		this.mLastConfigurationRefreshTime = mLastConfigurationRefreshTime;
		notifyConfigurationWasChanged();
	}

	public BigDecimal getMaximalPaymentAmount() {
		return mMaximalPaymentAmount;
	}

	public void setMaximalPaymentAmount(BigDecimal mMaximalPaymentAmount) {
		this.mMaximalPaymentAmount = mMaximalPaymentAmount;
		notifyConfigurationWasChanged();
	}

	public String getTechSupportPhoneNumber() {
		return mTechSupportPhoneNumber;
	}

	public void setTechSupportPhoneNumber(String mTechSupportPhoneNumber) {
		this.mTechSupportPhoneNumber = mTechSupportPhoneNumber;
		notifyConfigurationWasChanged();
	}

	public String getOfficialPhoneNumber() {
		return mOfficialPhoneNumber;
	}

	public void setOfficialPhoneNumber(String mOfficialPhoneNumber) {
		this.mOfficialPhoneNumber = mOfficialPhoneNumber;
		notifyConfigurationWasChanged();
	}

	public String getFTPHomeDirectory() {
		return mFTPHomeDirectory;
	}

	public void setFTPHomeDirectory(String ftpHomeDirectory) {
		this.mFTPHomeDirectory = ftpHomeDirectory;
		notifyConfigurationWasChanged();
	}

	public Long getLastPaymentTransactionID() {
		return mLastPaymentTransactionID;
	}

	/**
	 * Keeps the ID monotonic: a value not greater than the stored one is ignored without notifying
	 * listeners, so 5 is ignored when 7 is stored. A null argument throws NullPointerException on
	 * unboxing.
	 */
	public void setLastPaymentTransactionID(Long lastPaymentTransactionID) {
		if (lastPaymentTransactionID > this.mLastPaymentTransactionID) {
			this.mLastPaymentTransactionID = lastPaymentTransactionID;
			notifyConfigurationWasChanged();
		}
	}

	public Long getLastReceiptID() {
		return mLastReceiptID;
	}

	/**
	 * Follows the same upward-only rule as the transaction ID.
	 */
	public void setLastReceiptID(Long lastReceiptID) {
		if (lastReceiptID > this.mLastReceiptID) {
			this.mLastReceiptID = lastReceiptID;
			notifyConfigurationWasChanged();
		}
	}

	public Integer getMaximalOfflinePaymentCount() {
		return mMaximalOfflinePaymentCount;
	}

	public void setMaximalOfflinePaymentCount(Integer mMaximalOfflinePaymentCount) {
		this.mMaximalOfflinePaymentCount = mMaximalOfflinePaymentCount;
		notifyConfigurationWasChanged();
	}

	public void addListener(final ConfigurationChangedListener configurationChangedListener) {
		mConfigurationChangedListeners.add(configurationChangedListener);
	}

	public void removeListener(final ConfigurationChangedListener configurationChangedListener) {
		mConfigurationChangedListeners.remove(configurationChangedListener);
	}

	/**
	 * Stamps the refresh time with the current clock without notifying listeners or saving.
	 * saveConfiguration must follow for the new time to persist.
	 */
	public void notifyUpdateWasSuccessful() {
		mLastConfigurationRefreshTime = new Date();
	}

	/**
	 * Runs listeners in registration order. Changing the listener list from inside a callback
	 * makes the iteration throw ConcurrentModificationException.
	 */
	private void notifyConfigurationWasChanged() {
		for (final ConfigurationChangedListener listener : mConfigurationChangedListeners) {
			listener.onConfigurationChanged(this);
		}
	}

}
