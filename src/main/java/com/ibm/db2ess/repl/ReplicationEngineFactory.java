/*
 * Chooses the ReplicationEngine for a mirror database: a class name in RDbInfo without "DProp" is
 * loaded by reflection, otherwise the mirror's DB2 version picks the version 7 or 8 engine. Any
 * Exception on the way ends in the version 8 engine, so callers get an engine rather than an
 * error.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;

public class ReplicationEngineFactory {

  public static final String copyrightNotice =
  "Licensed Materials - Property of IBM " +
  "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with " +
  "IBM Corp.";

  public static ReplicationEngine getEngineInstance
  ( RDbInfo         iInfo
  , ReplicationDbMgr  iDbMgr
  )
  {
    ReplicationEngine  instance = null;
    // A null class name makes indexOf throw NullPointerException, which the catch below turns into
    // the version 8 engine.
    String  baseEngineName = iInfo.getReplicationEngineClassName();

    try
    {
      // Instantiate the DB-specific implementation if available
      if(baseEngineName.indexOf("DProp") < 0)
      {
        // The named class needs a public no-argument constructor and must implement
        // ReplicationEngine; otherwise the reflective exception or ClassCastException leads to the
        // fallback.
        instance = (ReplicationEngine)Class.forName
                                      (iInfo.getReplicationEngineClassName())
                                      .newInstance();
      }
      //
      // Otherwise, instantiate the replication engine based on the DB2 level
      // of the mirror database.
      else
      {
        switch(iDbMgr.getMirrorDB2Version())
        {
          case 7 :
          {
            instance = new DProprReplicationEngine_7();
            break;
          }

          case 8 :
          {
            instance = new DProprReplicationEngine_8();
            break;
          }

          // For example, version 9 throws here, but the catch below takes the exception, so that
          // mirror also gets DProprReplicationEngine_8.
          default :
          {
            //
            // Other DB2 versions of the mirror database are not supported.
            //
            throw new DProprException
            (  "DB2 Version "
            +  String.valueOf(iDbMgr.getMirrorDB2Version())
            +  " not supported."
            );
          }
        }
      }
    }
    catch(Exception e)
	{
	  // Fall back to the DB2 version 8 engine
	  instance = new DProprReplicationEngine_8();
    }

    if(DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit
      ( "ReplicationEngineFactory"
      , "getEngineInstance"
      , new Object [] {instance}
      );
    }

    return instance;
  }
}
