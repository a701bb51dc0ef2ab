/*
 * Callback contract for a running script, which reports a numeric progress value with a message,
 * free-text messages sent back, and exceptions; onException may itself throw XMLScriptException.
 */
package com.ibm.mobileservices.xmlscripting;

public interface ProgressListener
{
    public static final String  copyrightNotice
            = "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     "
              + "All Rights Reserved.  US Government Users Restricted Rights - "
              + "Use, duplication or disclosure restricted by GSA ADP Schedule "
              + "Contract with Northwind Ltd.";

    /**
     * DefaultProgressListener treats progress as a percentage and truncates it to a whole number.
     */
    void onProgress( double progress, String msg );
    
    void onSendBackMessage( String message ) ;
    
    void onException( XMLScriptException e ) throws XMLScriptException;
}
