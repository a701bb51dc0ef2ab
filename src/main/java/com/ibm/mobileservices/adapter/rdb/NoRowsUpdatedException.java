package com.ibm.mobileservices.adapter.rdb;

/**
 * Checked exception with an optional detail message, so callers must declare or catch it.
 */
public class NoRowsUpdatedException extends Exception {
	
	/** The copyright notice. */
		public static final String copyrightNotice =
			"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Constructor for NoRowsUpdatedException.
	 */
	public NoRowsUpdatedException() {
		super();
	}

	/**
	 * Constructor for NoRowsUpdatedException.
	 * @param arg0 the detail message
	 */
	public NoRowsUpdatedException(String arg0) {
		super(arg0);
	}

}
