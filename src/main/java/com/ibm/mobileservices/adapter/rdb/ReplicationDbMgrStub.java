/*
 * Test double for ReplicationDbMgr that swaps the SQL used to identify deletes, inserts and
 * updates for fixed queries over VALUES lists. After setTestUpload is called, tables whose name
 * ends in VNCONTACT yield canned PATIENTID/CONTACTID rows, and every other table yields an empty
 * result.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.RDbInfo;

/**
 *
 * This class provides a specialized ReplicationDbMgr so that testing
 * of repl can be done.
 *
 */
public class ReplicationDbMgrStub extends ReplicationDbMgr {

    /**
     * Starts false, so all three overrides return empty queries until setTestUpload is called.
     */
    protected boolean testUpload_ = false;

    public static final String
        copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    public ReplicationDbMgrStub(RDbInfo iRDbInfo, ReplicationMgr iReplicationMgr) {
        super(iRDbInfo, iReplicationMgr);
    }

    /**
     * Overridden for unit testing.
     */
    public String getIdentifyDeletesSQL(String iTableName, int iSWVer) {
	    // Suffix match, so a schema-qualified name also matches; the short-circuit means
	    // iTableName is only dereferenced once the flag is set.
	    if (testUpload_ && iTableName.endsWith("VNCONTACT")) {
	        return "select * from table(values ('d        ','d        ')) t(PATIENTID,CONTACTID)";
        }
        else {
	        // The 1=0 predicate keeps the query valid while returning no rows.
	        return "select * from table(values 1) t where 1=0";
	    }
    }

    /**
     * Overridden for unit testing.
     */
    public String getIdentifyInsertsSQL(String iTableName, int iSWVer) {
	    if (testUpload_ && iTableName.endsWith("VNCONTACT")) {
	        // Two insert rows, i1 and i2, against one delete and one update row.
	        return "select * from table(values ('i1       ','i1       '),('i2       ','i2       ')) t(PATIENTID,CONTACTID)";
        }
        else {
	        return "select * from table(values 1) t where 1=0";
	    }
    }
    
    /**
     * Overridden for unit testing.
     */
    public String getIdentifyUpdatesSQL(String iTableName, int iSWVer) {
	    if (testUpload_ && iTableName.endsWith("VNCONTACT")) {
	        return "select * from table(values ('u        ','u        ')) t(PATIENTID,CONTACTID)";
        }
        else {
	        return "select * from table(values 1) t where 1=0";
	    }
    }

    /**
     * One-way switch; nothing in this class sets the flag back to false.
     */
    public void setTestUpload() {
        testUpload_ = true;
    }
}
