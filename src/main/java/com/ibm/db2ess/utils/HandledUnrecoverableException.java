/*
 * Defines an unchecked exception that carries no message or cause, so methods can throw it without
 * declaring it in their throws clauses.
 */
package com.ibm.db2ess.utils;

public class HandledUnrecoverableException extends RuntimeException {

	/**
	 * Constructor for HandledUnrecoverableException.
	 */
	public HandledUnrecoverableException() {

	}

	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind Software (c) Copyright Northwind Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";

}
