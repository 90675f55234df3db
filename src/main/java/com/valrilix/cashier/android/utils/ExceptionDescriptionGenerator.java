/*
 * Turns an exception into a user-facing message. For protocol errors it tries the server's own
 * text, then a message stored in the errors table for that code, then a string resource named
 * after the code, and the result may end up null. Other types map to fixed resources, checked in
 * order so the first matching type wins.
 */
package com.valrilix.cashier.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.authentication.utils.IncorrectPinException;
import com.valrilix.cashier.android.authentication.utils.PinningException;
import com.valrilix.cashier.android.database.tables.ErrorsTable;
import com.valrilix.cashier.android.networking.api.XmlProtocolException;

import java.io.IOException;
import java.lang.reflect.Field;

public class ExceptionDescriptionGenerator {

	public final static CharSequence getDescription(final Exception exception, final Context context) {
		if (exception instanceof XmlProtocolException) {
			final XmlProtocolException xmlProtocolException = (XmlProtocolException) exception;

			int errorCode = xmlProtocolException.getErrorCode();
			String errorMessage = null;

			if (TextUtils.isEmpty(xmlProtocolException.getErrorMessage())) {

				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(ErrorsTable.CONTENT_URI, null, "_id = " + Integer.toString(errorCode), null, null);

				if (cursor.moveToFirst()) {
					errorMessage = cursor.getString(cursor.getColumnIndex("message"));
				}

				cursor.close();

				if (TextUtils.isEmpty(errorMessage)) {

					try {

						// Resolves the resource by field name at run time: code 150 looks for
						// R.string.error_150. A missing field or any other failure leaves the
						// message null, so the method returns null.
						final Field idField = R.string.class.getField("error_" + errorCode);
						errorMessage = context.getString(idField.getInt(null));

					} catch (final Exception e) {

						// No localized string for this error code

					}
				}

			} else {
				errorMessage = xmlProtocolException.getErrorMessage();
			}

			return errorMessage;

		} else if (exception instanceof IncorrectPinException) {

			return context.getString(R.string.errorPin);

		} else if (exception instanceof PinningException) {

			return context.getString(R.string.errors_pinning_connect);

		} else if (exception instanceof IOException) {
			return context.getString(R.string.errNetwork);
		} else {
			return context.getString(R.string.errUnknown);
		}

	}
}
