package com.ibm.mobileservices.admin.tools;

import com.ibm.mobileservices.DSYVersionProperties;
import com.ibm.mobileservices.util.TraceMgr;

/**
 * This action displays the current version of the product
 */
public class DSYVersion
{

	public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Constructor of DSYVersion
	 */
	public DSYVersion()
	{
	}

	/**
	 * Arguments are ignored. Tracing is initialised before the version properties are read, then
	 * the formatted product version is printed.
	 */
	public static void main(String[] args)
	{
		// initialize the Trace Manager
		TraceMgr.getSingleInstance(false);

		// display the version
		System.out.println(DSYVersionProperties.getSingleInstance().toProductFormattedString());
	}
}
