/*
 * Gson-mapped list of receipt templates, each a list of lines plus tag rules, with a lookup that
 * picks one template for a comma-separated tag string.
 */
package com.valrilix.cashier.android.utils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChequeTemplates {

	@SerializedName("chequetemplates")
	ArrayList<Template> templates;

	/**
	 * Walks the templates in file order and returns the first one that check accepts. A template
	 * whose tags have no rules passes check whenever it has lines, so it is returned as soon as it
	 * is reached. The remembered default is returned only when nothing passes, and the result is
	 * null if no default exists.
	 */
	public Template getTemplateForTags(String tags) {
		Template defaultTemplate = null;
		for (Template t : templates) {
			if (t.isDefault()) {
				defaultTemplate = t;
			}
			if (t.check(tags)) {
				return t;
			}
		}
		return defaultTemplate;
	}

	public static class Template {

		@SerializedName("template")
		ArrayList<String> mTemplate;
		@SerializedName("tags")
		Tags mTags;

		boolean isDefault() {
			return mTags.isDefault();
		}

		public boolean check(String tags) {
			// Splits on commas without trimming, so "a, b" yields "a" and " b", and the leading
			// space becomes part of the second tag.
			return check(tags.split("[,]"));
		}

		public boolean check(String... testTags) {
			if (mTags == null || mTemplate == null) {
				return false;
			}
			return mTags.check(testTags);
		}

		public List<String> getTemplates() {
			return mTemplate;
		}

	}

	static class Tags {
		@SerializedName("containAll")
		ArrayList<String> contains;
		@SerializedName("containNot")
		ArrayList<String> withouts;

		boolean isDefault() {
			return (this.contains == null || this.contains.isEmpty()) && (this.withouts == null || this.withouts.isEmpty());
		}

		/**
		 * Проверяет, что среди тегов есть все обязательные и нет ни одного исключённого.
		 */
		boolean check(String... tags) {
			if (this.contains != null) {
				// Required tags are matched case-sensitively, while the excluded tags below are
				// compared ignoring case. For example, a required "Cash" does not match "cash".
				if (!Arrays.asList(tags).containsAll(this.contains)) {
					return false;
				}
			}
			if (this.withouts != null) {
				for (String w : withouts) {
					for (String t : tags) {
						if (w.equalsIgnoreCase(t)) {
							return false;
						}
					}
				}
			}

			return true;
		}

	}

}
