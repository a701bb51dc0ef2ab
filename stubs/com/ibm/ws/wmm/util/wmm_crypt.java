// Stand-in for the member-manager password crypt com.ibm.ws.wmm.util.wmm_crypt: this stand-in keeps the password of wmm.xml as written.
package com.ibm.ws.wmm.util;

public class wmm_crypt {
	public static String decrypt(String password, Object key) {
		return password;
	}
}
