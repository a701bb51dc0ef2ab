/*
 * Checked exception for LDAP-related failures that carries an integer error code alongside its
 * message.
 */
package com.ibm.mobileservices.admin.ldap;

public class DSYLDAPException extends Exception
{
    int errorCode = 0;

    // copyright notice...
    public final static String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Ltd., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor Ltd.";

    public DSYLDAPException(String message, int aErrorCode)
    {
		super(message);
		errorCode = aErrorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String toString()
	{
		// For message "bad" and code 32, the result is the class name followed by ": bad (error
		// code 32)".
		return super.toString() + " (error code " + getErrorCode() + ")";
	}
} // end of DSYLDAPException class
