/*
 * Exception for connection pool failures that logs its own message through the server database
 * singleton. If the message names the control database, it only marks the log as pending, and the
 * caller writes it by calling log().
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYControlDatabaseConst;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

public class ConnectionPoolException extends java.lang.Exception
{
  // Set when the message refers to the control database; logging is then
  // left to the caller instead of being done here.
  private boolean logPending_ = false;
  
  public static final String copyrightNotice = 
  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
  "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or " + 
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  public ConnectionPoolException()
  {
    this("ConnectionPoolException");
  }

  public ConnectionPoolException(String iMsg)
  {
    super(iMsg);
	// A null message also leaves logging to the caller, since indexOf would otherwise fail on it.
	if(iMsg != null && iMsg.indexOf(DSYControlDatabaseConst.DATABASE) < 0)
	   log(); 
	else
	   logPending_ = true;
	if ( DSYUtilities.tracingException() )
       DSYUtilities.traceException("ConnectionPoolException",
         "ConnectionPoolException", this);
  }
  
  public boolean isLogPending()
  {
    return logPending_;
  }

  public void log()
  {
    String[] msgArgs = {getMessage()};
    DSYDatabase.getSingleInstance().log(Messages.DSYD007E, msgArgs);
  }
}
