/*
 * Runs the staging step of a synchronization for a given state object and turns the staged
 * candidates into output messages. It also offers a check for whether a candidate changed any key
 * column. processQS must stage first, because the collection returned by stage() is the input to
 * buildOutputMessages. Entry and exit traces are written only when the DSYUtilities tracing
 * switches are on.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.adapter.rdb.NoRowsUpdatedException;
import com.ibm.mobileservices.adapter.rdb.ReplicationException;
import com.ibm.mobileservices.adapter.rdb.ResultAssemblyException;
import com.ibm.mobileservices.adapter.rdb.SessionMonitorException;
import com.ibm.mobileservices.adapter.rdb.StagingException;
import com.ibm.mobileservices.admin.servlet.SubscriptionDoesNotExistException;
import com.ibm.mobileservices.messageStore.MessageStoreException;

import java.io.IOException;
import java.sql.SQLException;

public class CLSyncQS extends CLSync
{
  public static final java.lang.String copyrightNotice =
    "Licensed " +
    "Materials - Property of Acme (c) Copyright Acme Co. 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Acme Co.";
  //-- constants
  private static final java.lang.String CLASSNAME = "CLSyncQS";

  public static void processQS(CLSyncQSState iCLSyncQSState) 
  throws  SessionMonitorException, ReplicationException, MessageStoreException,
          MdspException, ResultAssemblyException, IOException, SQLException,
          SubscriptionDoesNotExistException, NoRowsUpdatedException,
          StagingException, Exception
  {
    if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
      com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry(CLASSNAME, "processQS", null);
    // An exception from either step propagates unchanged and skips the exit trace.
    java.util.Collection candidates = iCLSyncQSState.stage();
    iCLSyncQSState.buildOutputMessages(candidates);
    if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
      com.ibm.mobileservices.admin.common.DSYUtilities.traceExit(CLASSNAME, "processQS", null);
  }


  //-------------------------------------------------------------------------------
  // hasPKChanged() returns true when primary key of iNewCandidate changed 
  //-------------------------------------------------------------------------------
  public static boolean hasPKChanged(CLCandidate iNewCandidate)
  {
    CLColumnInfo[] ci = iNewCandidate.getColumnsInfo();
    // Columns with a key sequence above zero count as key columns; a candidate with no columns
    // yields false.
    boolean pkChanged = false;
    
    for (int i = 0; i < ci.length; i++)
    {
      //-- test whether field is key field and whether value 
      //-- has changed
      if (ci[i].getKeySeq() > 0 && iNewCandidate.isFieldModified(i))
      {
        pkChanged = true;
        // Example: with key sequences {1, 0}, modifying only field 1 gives false, while modifying
        // field 0 gives true here without checking later columns.
        break;
      }
    }  
    return pkChanged;
  }

}
