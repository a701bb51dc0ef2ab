/*
 * Holds the replication state of one DPropR table. The constructor caches the database name,
 * mirror schema and name, DSY schema and CD table name. initialize builds the key-column fragments
 * and the SQL that prunes the CD table and finds rejected client transactions, and it fails if no
 * table mapping suffix exists. initialize must run before replicateComplete, which prunes the CD
 * table with the SQL it built; shutdown drops the engine and table references.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DB2DbInfo;
import com.ibm.mobileservices.admin.server.DB2TableInfo;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * DProprTableEngine object
 *
 * This class is responsible for replicating data for a 
 * single table
 *
 */

class DProprTableEngine {

    // Copyright notice
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users " +
        "Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with IBM Corp.";

    //
    // Private variables
    //
    private DProprReplicationEngine	myHero_		= null;
    private DB2DbInfo			myDbInfo_;
    private DB2TableInfo		myTableInfo_;

    private	String			myDatabaseName_	= null; 
    private	String			myMirrorSchema_	= null; 
    private	String			myMirrorName_	= null; 
    /**
     * Name of the changed data table, which this engine both prunes and queries for rejects.
     */
    private	String			myCDName_	= null; 
    private	String			myViewName_	= null; 
    private	String			mySchema_	= null; 

    /**
     * Key-column fragments built by initialize.
     */
    private	String			pKStringQ2_ = null;
    private	String			pKStringQ8_ = null;

    private	String			pruneCDSQLString_ = null;

    private	String			rejectsSQLString_ = null;
    private	String			updatesSQLString_ = null;
    private	String			insertsSQLString_ = null;
    private	String			deletesSQLString_ = null;

    //
    // Constructor
    //
    public DProprTableEngine(DB2TableInfo iTableInfo) {

	//
	// Trace constructor
	//
	if (DSYUtilities.tracingConstructor()) {
	    DSYUtilities.traceConstructor("DProprTableEngine", new Object[] {iTableInfo});
	}

	//
	// Cache some important info
	//
	myDbInfo_ = (DB2DbInfo) iTableInfo.getDbInfo();
	myTableInfo_ = iTableInfo;
	myDatabaseName_ = myDbInfo_.getName();
	myMirrorSchema_ = iTableInfo.getTargetSchemaName();
	myMirrorName_ = iTableInfo.getTargetTableName();
	mySchema_ = DSYDatabase.getSchema();
	myCDName_ = myTableInfo_.getChangedDataTableName();
    }

    /**
     * return SELECT delete change rows (DELETED)
     */
    String getIdentifyDeletesSQL() {

	return deletesSQLString_;
    }

    /**
     * return SELECT insert change rows (NEW)
     */
    String getIdentifyInsertsSQL() {

	return insertsSQLString_;
    }

    /**
     * return SELECT rejected transaction rows (REJECTED)
     */
    String getIdentifyRejectsSQL() {

	return rejectsSQLString_;
    }

    /**
     * return SELECT update change rows (CHANGED)
     */
    String getIdentifyUpdatesSQL() {

	return updatesSQLString_;
    }

    /**
     * Initializes the table engine
     */
    void initialize(DProprReplicationEngine iHero, Connection iConn)
	throws DProprException {

	if (DSYUtilities.tracingEntry()) {
	    DSYUtilities.traceEntry("DProprTableEngine",
		"initialize",
		new Object[] {iHero, iConn});
	}

	myHero_ = iHero;

	Vector tPKCols = myTableInfo_.getSourcePrimaryKeyColumns();
	int    tPKCount = tPKCols.size();

	StringBuffer tPKBufferQ8 = new StringBuffer();
	StringBuffer tPKBufferQ2 = new StringBuffer();

	// With key columns ID and NAME, the loop yields " q2.ID, q2.NAME" and "q8.ID = q9.ID AND
	// q8.NAME = q9.NAME". Separators are added only between columns, so a single key column gets
	// no comma or AND.
	for (int i=0; i<tPKCount; i++) {

	    String tColName = ((RDbColumnInfo)tPKCols.elementAt(i)).getName();
	    tPKBufferQ2.append(" q2." + tColName);
	    tPKBufferQ8.append("q8." + tColName + " = q9." + tColName);

	    if (i < (tPKCount-1)) {
		tPKBufferQ2.append(",");
		tPKBufferQ8.append(" AND ");
	    }
	}
	pKStringQ2_ = tPKBufferQ2.toString();
	pKStringQ8_ = tPKBufferQ8.toString();

	//
	// Get mirror table's "suffix."
	//
	String sufStr = TableMapper.getSuffix(myDatabaseName_,
	    myMirrorSchema_, myMirrorName_);
	// A null suffix means no mapping was found for this database, schema and table, so
	// initialization fails before any SQL is built.
	if (sufStr == null) {
	    throw new DProprException("TableMapper object not found.");
	}

	// Has no WHERE clause, so pruning removes every row of the CD table.
	pruneCDSQLString_ = "DELETE FROM " + myCDName_;

	// Selects the keys of CD rows whose unit of work has an empty apply qualifier and a reject
	// code other than '0'.
	rejectsSQLString_ = "SELECT " + pKStringQ2_ + " FROM " +
	myCDName_ + " q2, ASN.IBMSNAP_UOW U WHERE q2.IBMSNAP_UOWID " +
	"= U.IBMSNAP_UOWID AND U.IBMSNAP_APPLY_QUAL = '' " +
	"AND U.IBMSNAP_REJ_CODE <> '0'";

	//
	// Trace exit
	//
	if (DSYUtilities.tracingExit()) {
	    DSYUtilities.traceExit("DProprTableEngine", "initialize", null);
	}

    } // initialize

    /**
     * Prune the CD table.
     *
     * Exceptions: SQLException: the CD table could not
     * be pruned.
     */
    private void pruneCDTable(Connection iConnection)
    	throws SQLException {

	if (DSYUtilities.tracingEntry()) {
	    DSYUtilities.traceEntry("DProprTableEngine",
		"pruneCDTable", new Object[] {iConnection});
	}

	Statement stmt = null;

	try {

	    stmt = iConnection.createStatement();

	    if (DSYUtilities.tracingSQL()) {
		DSYUtilities.traceSQL("DProprTableEngine", "pruneCDTable", null, pruneCDSQLString_);
	    }

	    stmt.executeUpdate(pruneCDSQLString_);

	} catch (SQLException e) {

	    // Logs the CD table and database names, then rethrows so the caller still sees the
	    // failure.
	    String msgArgs[] = {myCDName_, myDatabaseName_};
	    DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD022E, msgArgs, msgArgs[1]);

    	    if (DSYUtilities.tracingException()) {
		DSYUtilities.traceException("DProprTableEngine",
		    "pruneCDTable", e);
    	    }
	    throw e;
	} finally {

	    // Errors from closing the statement are ignored so they cannot replace an exception that
	    // is being thrown.
	    try {
		if (stmt != null) { stmt.close(); }
	    } catch (Exception s ) { }
	}

	if (DSYUtilities.tracingExit()) {
	    DSYUtilities.traceExit("DProprTableEngine", "pruneCDTable", null);
	}
    }

    /**
     * Complete replication of this table;
     * prune the CD table
     */
    void replicateComplete(Connection iConnection) throws SQLException {

	// Relies on initialize having set pruneCDSQLString_.
	pruneCDTable(iConnection);
    }

    /**
     * Shutdown the table engine
     */
    void shutdown() {

	if (DSYUtilities.tracingEntry()) {
	    DSYUtilities.traceEntry("DProprTableEngine", "shutdown", null);
	}

	// Only drops references; the engine holds no connection or statement of its own to close.
	myHero_ = null;
	myDbInfo_ = null;
	myTableInfo_ = null;
    }
}
