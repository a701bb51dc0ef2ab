/*
 * A checked exception with nothing but an optional message, so code that throws it must list it in
 * its throws clause and callers must handle it.
 */
package com.ibm.mobileservices.admin.servlet;

public class IllegalReplicationStateException extends Exception 
{
    public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                  "(c) Copyright Acme Corp. 1999, 2003" +
                                  "     All Rights Reserved.  US Government Users Restricted Rights" +
                                  " - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                  "Contract with Acme Corp.";

    /**
     * getMessage returns null for an instance built this way.
     */
    public IllegalReplicationStateException ()
    {
        super ();
    }

    /**
     * Passes msg to Exception as the detail message.
     */
    public IllegalReplicationStateException (String msg)
    {
        super (msg);
    }
}
