package com.ibm.mobileservices.admin.tools;

/**
 * Title: DSYResetException 
 * 
 * <p> The DSYReset tool uses DSYResetException to pass error information.</p>
 */
public class DSYResetException extends Exception {
	/**
	 * Holds the selector (USER, GROUP or DEVICE) of the reset that failed.
	 */
	int err;
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
		+ "     All Rights Reserved."
		+ "  US Government Users Restricted Rights - Use, duplication or disclosure restricted"
		+ " by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * Package-private, so only classes in this package can create it.
	 */
	DSYResetException(String msg, int code) {
		super(msg);
		err = code;
	}
	public int getErrCode() {
		return err;
	}
}
