/*
 * Reports script progress, messages and errors by printing localized lines to standard output, and
 * copies each line to the trace when tracing is on. onException prints the exception's message and
 * then walks its causes, following getNextException on SQLException and getInnerException on
 * XMLScriptException, and stopping at any other type. It does not rethrow.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.SQLException;

public class DefaultProgressListener implements ProgressListener
{
    public static final String  copyrightNotice
            = "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     "
              + "All Rights Reserved.  US Government Users Restricted Rights - "
              + "Use, duplication or disclosure restricted by GSA ADP Schedule "
              + "Contract with Northwind Ltd.";

    private static String        CLASSNAME = "DefaultProgressListener";

    public void onProgress( double progress, String msg )
    {
        // The cast truncates toward zero, so a progress of 42.9 is reported as "42%".
        int    prg = (int)progress;
        String s = StrUtil.getTextMessage( "X_Prgs", Integer.toString( prg ) + '%', msg );

        System.out.println( s );
        if ( DSYUtilities.tracingInfo() )
        {
            DSYUtilities.traceInfo( CLASSNAME, "onProgress", s );
        }
    }

    public void onSendBackMessage( String msg )
    {
        String s = StrUtil.getTextMessage( "X_Msg", msg );

        System.out.println( s );
        if ( DSYUtilities.tracingInfo() )
        {
            DSYUtilities.traceInfo( CLASSNAME, "onSendBackMessage", s );
        }
    }

    /**
     * Prints the exception and its chain of inner and next exceptions.
     */
    public void onException( XMLScriptException ex ) throws XMLScriptException
    {
        String s = StrUtil.getTextMessage( "X_Err", ex.getMessage() );
        System.out.println( s );
        if ( DSYUtilities.tracingException() )
        {
            DSYUtilities.traceException( CLASSNAME, "onException", ex );
        }
        // Example: an XMLScriptException wrapping SQLException A, whose next exception is B,
        // prints the outer message, then A, then B, and stops when B has no next exception.
        Exception innerEx = ex.getInnerException();
        while ( innerEx != null )
        {
            System.out.println( innerEx.getMessage() );
            if ( DSYUtilities.tracingException() )
            {
                DSYUtilities.traceException( CLASSNAME, "onException", innerEx );
            }
            if ( innerEx instanceof SQLException )
                innerEx = ((SQLException)innerEx).getNextException();
            else if ( innerEx instanceof XMLScriptException )
                innerEx = ((XMLScriptException)innerEx).getInnerException();
            else break;
        }
    }
}
