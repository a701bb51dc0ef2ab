// Stand-in for the portal's com.ibm.wps.puma.UserWrapper: the portal languages are the locales of this JVM.
package com.ibm.wps.puma;

import com.ibm.wps.command.language.LanguageDescriptorStub;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class UserWrapper {
	public UserWrapper(User user) {
	}

	public List getAllLanguagesSupportedByPortal() {
		Vector languages = new Vector();
		Locale[] locales = Locale.getAvailableLocales();
		for (int i = 0; i < locales.length; i++)
			languages.add(new LanguageDescriptorStub(locales[i]));
		return languages;
	}
}
