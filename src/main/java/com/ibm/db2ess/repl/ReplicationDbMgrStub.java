/*
 * Supplies replication SQL that needs no change data: each identify method returns a DB2 query
 * whose rows are built inline with VALUES, and iSWVer is ignored. By default every query yields
 * zero rows; after setTestUpload, tables whose names end in VNCONTACT get fixed
 * PATIENTID/CONTACTID rows.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.RDbInfo;

import java.sql.SQLException;

public class ReplicationDbMgrStub extends ReplicationDbMgr {

  protected boolean testUpload_ = false;

  public static final String copyrightNotice = 
  "Licensed Materials - Property of IBM " +
  "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with " +
  "IBM Corp.";

  public ReplicationDbMgrStub(RDbInfo iRDbInfo, ReplicationMgr iReplicationMgr)
	  throws SQLException {
	  super(iRDbInfo, iReplicationMgr);
  }


  public String getIdentifyDeletesSQL
  ( String iTableName
  , int    iSWVer
  )
  {
    // The flag is tested first, so a null table name throws only in test mode; endsWith also
    // matches qualified names such as S.VNCONTACT.
    if (testUpload_ && iTableName.endsWith("VNCONTACT")) {
      return "select * from " +
	       "table(values ('d        ','d        ')) t(PATIENTID,CONTACTID)";
    }
	else {
	  // VALUES 1 builds a one-column row and WHERE 1=0 drops it, so the result set is empty.
	  return "select * from " +
		   "table(values 1) t where 1=0";
	}
  }


  public String getIdentifyInsertsSQL
  ( String iTableName
  , int    iSWVer
  )
  {
    if (testUpload_ && iTableName.endsWith("VNCONTACT")) {
      // Two insert rows, i1 and i2, against one row each for deletes and updates.
      return "select * from " +
	       "table(values ('i1       ','i1       '),('i2       ','i2       ')) t(PATIENTID,CONTACTID)";
    }
    else {
	  return "select * from " +
		   "table(values 1) t where 1=0";
    }
  }

  public String getIdentifyUpdatesSQL
  ( String iTableName
  , int    iSWVer
  )
  {
    if (testUpload_ && iTableName.endsWith("VNCONTACT")) {
      return "select * from " +
	       "table(values ('u        ','u        ')) t(PATIENTID,CONTACTID)";
    }
    else {
	  return "select * from " +
		   "table(values 1) t where 1=0";
    }
  }

  public void setTestUpload() {
	    testUpload_ = true;
	  }


}
