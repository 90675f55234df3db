/*
 * Splits a text around a %...% placeholder. Text with at most one % or two adjacent % is static;
 * anything else is dynamic, and its placeholder name is the text between the first and last %.
 */
package com.valrilix.cashier.android.utils;

public class StringTemplate {

	private final String mSource;
	private final String mTemplate;
	private final Type mType;

	public StringTemplate(String template) {
		mSource = template;
		int firstToken = template.indexOf('%');
		int lastToken = template.lastIndexOf('%');
		// Examples: "Total" and "50%" stay as they are, "50%%" becomes "50%", and "Sum
		// %amount/rub% due" is dynamic with the name "amount/rub".
		if (firstToken == lastToken || firstToken == (lastToken - 1)) {
			if (firstToken == (lastToken - 1)) {
				mTemplate = template.substring(0, firstToken) + template.substring(lastToken);
			} else {
				mTemplate = template;
			}
			mType = Type.STATIC;
		} else {
			mType = Type.DYNAMIC;
			mTemplate = template.substring(firstToken + 1, lastToken);
		}
	}

	public Type getType() {
		return mType;
	}

	public String getTemplate() {
		return mTemplate;
	}

	public String[] getValue() {
		if ("disp".equalsIgnoreCase(mTemplate)) {
			return new String[] { "disp" };
		}
		// A slash separates the parts, so "amount/rub" gives "amount" and "rub".
		return mTemplate.split("[/]");
	}

	public String set(String value) {
		// replaceAll treats the placeholder as a regex and the value as a replacement string, so
		// characters such as . in the name or $ in the value take their regex meaning.
		return mSource.replaceAll("%" + mTemplate + "%", value);
	}

	public enum Type {
		STATIC, DYNAMIC
	}
}
