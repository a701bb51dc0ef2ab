/*
 * Carries an SQLException as an unchecked exception. Its message, localized message and printed
 * stack traces all come from the wrapped exception.
 */
package com.ibm.mobileservices.adapter.rdb;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;

public class DeadlockException extends RuntimeException {

    // Copyright notice
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users " +
        "Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with IBM Corp.";


    SQLException sqlE_ = null;

    /**
     * iSqlE must not be null, because its toString is called at once.
     */
    public DeadlockException(SQLException iSqlE) {

	super(iSqlE.toString());
	sqlE_ = iSqlE;
    }

    public String getMessage() {

	return sqlE_.getMessage();
    }

    public String getLocalizedMessage() {

	return sqlE_.getLocalizedMessage();
    }

    public String toString() {

	// Gives the full class name, then ": " and the wrapped localized message, or the name alone
	// when that message is null.
	String s = getClass().getName();
	String message = getLocalizedMessage();
	return (message != null) ? (s + ": " + message) : s;
    }

    public void printStackTrace() { sqlE_.printStackTrace(); }

    public void printStackTrace(PrintStream s) { sqlE_.printStackTrace(s); }

    public void printStackTrace(PrintWriter s) { 

	sqlE_.printStackTrace(s);
    }
}
