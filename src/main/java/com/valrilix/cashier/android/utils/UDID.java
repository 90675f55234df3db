/*
 * Produces a device identifier by trying several sources in turn and keeping the first non-empty
 * result. A failing source is logged and the next one is tried. When every source is empty the
 * result is "EMPTY", except that on API 23 or later without READ_PHONE_STATE it becomes
 * "NO_PERMISSION" once the telephony step is reached.
 */
package com.valrilix.cashier.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valrilix.cashier.android.networking.LogUtils;

import java.lang.reflect.Field;

public class UDID {

	private static final String EMPTY = "EMPTY";
	private static final String NO_PERMISSION = "NO_PERMISSION";

	public static final String getId(final Context context) {
		// Platform flavor check
		if ("russia".equals("evotor")) {
			return getIdEvotor(context);
		} else {
			return getIdAndroid(context);
		}
	}

	/**
	 * Tries the telephony device ID first, then the Build SERIAL field found by reflection, then a
	 * static ANDROID_ID field read by reflection. Falls back to "EMPTY" when all of these are
	 * empty.
	 */
	private static final String getIdEvotor(final Context context) {
		String udid = null;

		try {
			final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			udid = telephonyManager.getDeviceId();
		} catch (final SecurityException ignored) {
			LogUtils.printStackTrace(ignored);
		} catch (final Exception e) {
			LogUtils.printStackTrace(e);
		}

		if (TextUtils.isEmpty(udid)) {
			try {
				final Class buildClass = Class.forName("android.os.Build");
				final Field fields[] = buildClass.getDeclaredFields();
				for (Field field : fields) {
					if (field.getName().equals("SERIAL")) {
						udid = (String) field.get(null);
					}
				}
			} catch (Exception ignored) {
				LogUtils.printStackTrace(ignored);
			}
		}

		if (TextUtils.isEmpty(udid)) {
			try {
				final Class secureClass = Class.forName("android.provider.Settings.Secure");
				final Field fields[] = secureClass.getDeclaredFields();
				for (Field field : fields) {
					if (field.getName().equals("ANDROID_ID")) {
						udid = (String) field.get(null);
					}
				}
			} catch (Exception ignored) {
				LogUtils.printStackTrace(ignored);
			}
		}

		if (TextUtils.isEmpty(udid)) {
			udid = EMPTY;
		}

		return udid;
	}

	/**
	 * Tries Build.SERIAL by reflection, Build.getSerial on API 26 or later, a static ANDROID_ID
	 * field by reflection, Settings.Secure.ANDROID_ID, and finally the telephony device ID. A
	 * source that returns Build.UNKNOWN counts as empty.
	 */
	private static final String getIdAndroid(final Context context) {
		String udid = null;

		try {
			final Class buildClass = Class.forName("android.os.Build");
			final Field fields[] = buildClass.getDeclaredFields();
			for (Field field : fields) {
				if (field.getName().equals("SERIAL")) {
					udid = (String) field.get(null);

					// The Build.UNKNOWN placeholder is cleared so that later sources are tried
					// instead of accepting it.
					if (udid.equals(Build.UNKNOWN)) {
						udid = null;
					}

				}
			}
		} catch (Exception ignored) {
			LogUtils.printStackTrace(ignored);
		}

		// Without READ_PHONE_STATE the serial is skipped, and the ANDROID_ID fallbacks below are
		// tried.
		if (TextUtils.isEmpty(udid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

			try {
				// getSerial may still throw SecurityException. The exception is logged and the
				// next source is tried.
				udid = Build.getSerial();

				if (udid.equals(Build.UNKNOWN)) {
					udid = null;
				}

			} catch (final SecurityException ignored) {
				LogUtils.printStackTrace(ignored);
			} catch (final Exception e) {
				LogUtils.printStackTrace(e);
			}
		}

		if (TextUtils.isEmpty(udid)) {
			try {
				final Class secureClass = Class.forName("android.provider.Settings.Secure");
				final Field fields[] = secureClass.getDeclaredFields();
				for (Field field : fields) {
					if (field.getName().equals("ANDROID_ID")) {
						udid = (String) field.get(null);
					}
				}
			} catch (Exception ignored) {
				LogUtils.printStackTrace(ignored);
			}
		}

		if (TextUtils.isEmpty(udid)) {
			try {
				// Reads the per-device value from secure settings through the content resolver,
				// which needs no runtime permission.
				udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception ignored) {
				LogUtils.printStackTrace(ignored);
			}
		}

		// Only at this step does a missing permission end the search: on API 23 or later without
		// READ_PHONE_STATE the method returns "NO_PERMISSION" rather than "EMPTY", so callers can
		// tell the two cases apart.
		if (TextUtils.isEmpty(udid)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					return NO_PERMISSION;
				}
			}

			try {
				final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// If getDeviceId returns null or throws, the exception is logged and the result
				// falls through to "EMPTY".
				udid = telephonyManager.getDeviceId();
			} catch (final Exception e) {
				LogUtils.printStackTrace(e);
			}
		}

		if (TextUtils.isEmpty(udid)) {
			udid = EMPTY;
		}

		return udid;
	}
}
