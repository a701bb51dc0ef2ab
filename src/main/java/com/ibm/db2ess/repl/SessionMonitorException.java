package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TraceMgr;

/**
 *  SessionMonitorException is thrown when a session monitor exception
 *  occurs.
 */
public class SessionMonitorException extends Exception 
{

    /**
     *  Constructor: uses a generic message and records the exception in the trace.
     */
    public SessionMonitorException( ) 
    { 
        // The logging and tracing in the message constructor run first. This constructor then
        // traces once more.
        this("Generic Session Monitor Exception"); 
        
    // capture all session monitor exceptions in the trace
    TraceMgr.getInstance();
    TraceMgr.trace(this);
    }

    /**
     *  Constructor: logs the message and records the exception in the trace.
     *  @param iMessage the exception message.
     */
    public SessionMonitorException( String iMessage ) { 
        super( iMessage ); 

        String[] msgArgs = { iMessage };
        // Logging happens at construction time, so creating this exception writes DSYD006E even if
        // it is never thrown.
        DSYDatabase.getSingleInstance().log(Messages.DSYD006E, msgArgs); 
        
    // capture all session monitor exceptions in the trace
    TraceMgr.getInstance();
    TraceMgr.trace(this);
    }

	public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";	
}
