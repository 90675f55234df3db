/*
 * Loads receipt templates from the raw chequetemplates JSON resource with Gson the first time they
 * are requested and caches them on this parser. Each new parser instance therefore parses the file
 * again.
 */
package com.valrilix.cashier.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.valrilix.cashier.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChequeTemplateParser {

	private final Context mContext;
	private ChequeTemplates mTemplates;

	public ChequeTemplateParser(Context context) {
		mContext = context;
	}

	public ChequeTemplates getTemplates() {
		if (mTemplates == null) {
			loadTemplates(mContext.getResources().openRawResource(R.raw.chequetemplates));
		}
		return mTemplates;
	}

	private void loadTemplates(InputStream jsonFile) {
		Gson gson = new Gson();
		InputStreamReader reader = new InputStreamReader(jsonFile);
		mTemplates = gson.fromJson(reader, ChequeTemplates.class);
		// A failure while closing the reader is ignored, because the templates have already been
		// parsed by then.
		try {
			reader.close();
		} catch (IOException ignored) {
		}
	}

}
