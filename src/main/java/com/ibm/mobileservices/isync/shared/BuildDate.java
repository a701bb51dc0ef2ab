/*
 * Holds a build-stamp string as an interface constant.
 */
package com.ibm.mobileservices.isync.shared;

public interface BuildDate
{
	public static final String buildDate = "01192009";
}
