/*
 * Exception raised with a ReplicationMgr at hand: the message gets ", database " and the manager's
 * database name appended, and building it shuts that manager down.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.SQLException;

public class ReplicationRecoveryAlertException
	extends Exception {
  static public final String copyrightNotice = 
  "Licensed Materials - Property of IBM " +
  "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with " +
  "IBM Corp.";
    boolean isCrashing_ = true;

	 public ReplicationRecoveryAlertException (String iMessage, ReplicationMgr iMgr, boolean iCrash) throws SQLException	{
       super(iMessage+", database "+iMgr.getDatabaseName());   		   
       // Shutdown runs before the crash flag is stored; an SQLException from it leaves the
       // constructor, so no alert object is made.
       iMgr.shutdown();
       isCrashing_=iCrash;    	 
       // Only crashing alerts are traced.
       if (iCrash && DSYUtilities.tracingException() ){
         DSYUtilities.traceException("ReplicationException", "ReplicationException", this);
       }
	 }  
	 
	 public boolean isCrashing() {
		 return isCrashing_;
	 }

}
