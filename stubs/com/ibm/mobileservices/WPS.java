// Stand-in for the portal's single sign-on (LTPA) token source com.ibm.mobileservices.WPS: each thread gets its own opaque random token.
package com.ibm.mobileservices;

import java.security.SecureRandom;
import java.util.Base64;

public class WPS {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final ThreadLocal TOKEN = ThreadLocal.withInitial(() -> {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		return Base64.getEncoder().encodeToString(b);
	});

	/** The LTPA token of the current thread's signed-in user. */
	public static String getLTPAToken() {
		return (String) TOKEN.get();
	}
}
