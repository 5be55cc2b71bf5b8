package com.welvenix.library.model;

import java.util.Locale;

public class LanguageHandler {

	/**
	 * The system locale as a BCP 47 tag, e.g. "zh-TW" or "en-US". Sent to the server as lang and
	 * stored to notice a language change, so the form must stay the same.
	 */
	public static String getSystemLocale() {
		return Locale.getDefault().toLanguageTag();
	}

}
