// Stand-in for the portal's language descriptor com.ibm.wps.command.language.LanguageDescriptorStub.
package com.ibm.wps.command.language;

import java.util.Locale;

public class LanguageDescriptorStub {
	private final Locale locale;

	public LanguageDescriptorStub(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public String toString() {
		return locale.toString();
	}
}
