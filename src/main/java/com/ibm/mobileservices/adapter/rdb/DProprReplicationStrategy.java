/*
 * Turns the DPropR changed data (CD) rows of one table into rows of the tuple version (TV) table.
 * The constructor reads the table info and table suffix from the table manager, and createSQL then
 * builds one change query and six insert and update templates. updateTupleVersionTable prepares
 * these on the caller's connection, walks the change rows grouped by primary key, and writes one
 * TV row per key. That row is chosen from the key's first and last operation and from whether the
 * last change came from a client; an insert that hits a duplicate key falls back to an update.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DB2TableInfo;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DProprReplicationStrategy
 *
 * ReplicationStrategy that updates the tuple version (TV)
 * table from the DPropR changed data (CD) table.
 *
 * @see ReplicationTableMgr
 * @see ReplicationStrategy
 *
 */

public class DProprReplicationStrategy extends ReplicationStrategy {

    // Copyright notice
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users " +
        "Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with IBM Corp."; 

    private DB2TableInfo tableInfo_ = null;

    /**
     * Number of primary key columns. In the change query the keys fill columns 1 to pKCount_,
     * followed by the operation, the apply qualifier and the intent sequence.
     */
    private	int pKCount_;

    /**
     * Appended to the TV and ST table names in every template.
     */
    private	String suffix_ = null;

    /**
     * Built once by createSQL and reused by every updateTupleVersionTable call. The binding code
     * must match the positions of the ? placeholders in the templates.
     */
    private	String getDProprChanges_ = null;
    private	String insertToTVForSource_ = null;
    private	String insertToTVForSourceDelete_ = null;
    private	String insertToTVForClient_ = null;
    private	String insertToTVForClientDelete_ = null;
    private	String updateToTVForSource_ = null;
    private	String updateToTVForClient_ = null;


    /**
     * Constructor
     */
    public DProprReplicationStrategy(ReplicationTableMgr iTableMgr) {

	super(iTableMgr);

	// Trace constructor
	if (DSYUtilities.tracingConstructor()) {
	    DSYUtilities.traceConstructor("DProprReplicationStrategy", new Object[] {iTableMgr});
	}

	//  Set member variables
	tableInfo_ = (DB2TableInfo) tableMgr_.getTableInfo();
	// createSQL reads both tableInfo_ and suffix_, so they are set before it is called.
	suffix_ = tableMgr_.getSuffix();

	// Initialize member vars
	createSQL();
    }

    /**
     * Create SQL templates used to update TV table.
     */
    private void createSQL() {

	SQLSubstringBuilder sBldr = tableMgr_.getSQLSubstringBuilder();
	// Cached for updateTupleVersionTable, which uses it to tell the key columns of the change
	// query from the trailing columns.
	pKCount_ = sBldr.getPKColCount();

	// Get the fully qualified DSY schema  name.
	String tSchema = DSYDatabase.getSchema();
	// The change query joins each CD row to its unit of work to get the apply qualifier. It sorts
	// by key and then by intent sequence, so all changes to one key arrive together, oldest first.
	StringBuffer sBfr = null;

	// GET CHANGES SQL:
	getDProprChanges_ = "SELECT " + sBldr.getPKColList("Q1") +
	", Q1.IBMSNAP_OPERATION, Q2.IBMSNAP_APPLY_QUAL, Q1.IBMSNAP_INTENTSEQ" +
	" FROM " + tableInfo_.getChangedDataTableName() +
	" Q1, ASN.IBMSNAP_UOW Q2 WHERE Q1.IBMSNAP_UOWID = Q2.IBMSNAP_UOWID" +
	" ORDER BY " + sBldr.getPKColList("Q1") + ", Q1.IBMSNAP_INTENTSEQ";

	// INSERT INTO TV FOR SOURCE:
	sBfr = new StringBuffer("INSERT INTO " + tSchema + ".TV" + suffix_ + "(SRID," + sBldr.getPKColListPrepend() + ",VERSION) VALUES('0',?");
	// Adds one ? per key column after the first ?. With two key columns the values are
	// ('0',?,?,?), bound as key 1, key 2 and then VERSION.
	for (int i = 0; i < sBldr.getPKColCount(); i++) {
	    sBfr.append(",?");
	}
	insertToTVForSource_ = sBfr.toString() + ")";

	// INSERT INTO TV FOR SOURCE DELETE:
	sBfr = null;
	sBfr = new StringBuffer("INSERT INTO " + tSchema + ".TV" + suffix_ + "(SRID," + sBldr.getPKColListPrepend() + ",VERSION,DELETED) VALUES('0',?");
	for (int i = 0; i < sBldr.getPKColCount(); i++) {
	    sBfr.append(",?");
	}
	// Same layout as the source insert, with DELETED fixed at 1 by the literal, so only the keys
	// and the version are bound.
	insertToTVForSourceDelete_ = sBfr.toString() + ",1)";

	// INSERT INTO TV FOR CLIENT:
	insertToTVForClient_ =
	    "INSERT INTO " + tSchema + ".TV" + suffix_ + "(SRID, " + sBldr.getPKColListPrepend() + ", VERSION, CLIENT) SELECT '0', " +
	    sBldr.getPKColListPrepend() + ", " + tSchema + ".ST" + suffix_ + ".SWVER, " + tSchema + ".ST" + suffix_ + ".CLIENT" +
	    " FROM " + tSchema + ".ST" + suffix_ + " WHERE " + sBldr.getPKEqualityTest(tSchema + ".ST" + suffix_) +
	    " AND SWVER = ? AND ACCEPT <> -1";

	// INSERT INTO TV FOR CLIENT DELETE:
	insertToTVForClientDelete_ =
	    "INSERT INTO " + tSchema + ".TV" + suffix_ + "(SRID, " + sBldr.getPKColListPrepend() + ",VERSION,CLIENT,DELETED)" +
	    " SELECT '0', " + sBldr.getPKColListPrepend() + ", " + tSchema + ".ST" + suffix_ + ".SWVER, " + tSchema + ".ST" + suffix_ + ".CLIENT,1" +
	    " FROM " + tSchema + ".ST" + suffix_ + " WHERE " + sBldr.getPKEqualityTest(tSchema + ".ST" + suffix_) +
	    " AND SWVER = ? AND ACCEPT <> -1";

	// UPDATE TV FOR SOURCE:
	updateToTVForSource_ =
	    "UPDATE " + tSchema + ".TV" + suffix_ + " SET DELETED = ?, VERSION = ?, CLIENT = '' WHERE " + sBldr.getPKEqualityTest(tSchema + ".TV" + suffix_);

	// UPDATE TV FOR CLIENT:
	updateToTVForClient_ =
	    "UPDATE " + tSchema + ".TV" + suffix_ + " SET DELETED = ?, VERSION = ?, CLIENT = (SELECT CLIENT FROM " + tSchema + ".ST" + suffix_ + " WHERE " + sBldr.getPKEqualityTest(tSchema + ".ST" + suffix_) + " AND SWVER = ? AND ACCEPT <> -1) WHERE " +
	     sBldr.getPKEqualityTest(tSchema + ".TV" + suffix_);
    }

    /**
     * Update the Tuple Version (TV) table from the
     * changes recorded in the CD table.  For each key
     * the last operation decides whether the tuple is
     * inserted/updated as present or as deleted, and
     * whether it is attributed to a client or to the
     * source.
     *
     * SQL errors are logged and then rethrown.
     */
    void updateTupleVersionTable(Connection iConnection)
	throws SQLException {

	if (DSYUtilities.tracingEntry()) {
	    DSYUtilities.traceEntry("DProprTableStrategy", "updateTupleVersionTable",
		new Object[] {iConnection});
	}

	Statement stmt = null;
	PreparedStatement pStmtIS = null, pStmtISD = null, pStmtIC = null, pStmtICD = null;
	PreparedStatement pStmtUS = null, pStmtUC = null;

	ResultSet rs = null;

	// Scan state: firstPKs and firstOp come from the first row of the current key, lastOp and
	// clientLastOp from the latest row read for it, and nextEqualsFirst says whether the row just
	// read still has the same key.
	Object[] firstPKs = null, nextPKs = null;
	String firstOp = null, nextOp = null, lastOp = null;
	// Every TV row written by this call gets this one version, and it becomes MaxTV at the end.
	int version = tableMgr_.getSyncWindowVersion();
	final int NOT_DELETED = 0, DELETED = 1;
	boolean clientNextOp = false, clientLastOp = false;
	// changesExist records whether any CD row was read, so an empty CD table leaves MaxTV
	// unchanged.
	boolean nextEqualsFirst = false, moreRows = true, changesExist = false;

	try {

	    stmt = iConnection.createStatement();

	    // All six statements are prepared up front even if a run uses only some of them, and the
	    // finally block closes each one.
	    pStmtIS = iConnection.prepareStatement(insertToTVForSource_);
	    pStmtISD = iConnection.prepareStatement(insertToTVForSourceDelete_);
	    pStmtIC = iConnection.prepareStatement(insertToTVForClient_);
	    pStmtICD = iConnection.prepareStatement(insertToTVForClientDelete_);

	    pStmtUS = iConnection.prepareStatement(updateToTVForSource_);
	    pStmtUC = iConnection.prepareStatement(updateToTVForClient_);

	    // Execute query for CD changes:
	    if (DSYUtilities.tracingSQL()) {
		DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, getDProprChanges_);
	    }
	    rs = stmt.executeQuery(getDProprChanges_);

	    // Create from metadata:
	    int[] tPKColType = null, tPKColScale = null, tDColType = null, tDColScale = null;

	    // The key columns' SQL types and scales come from the change query, so each later
	    // setObject call binds a key value with the type and scale of its column.
	    ResultSetMetaData rsmd = rs.getMetaData();

	    tPKColType = new int[pKCount_];
	    tPKColScale = new int[pKCount_];

	    for (int i = 1; i <= pKCount_; i++) {

		tPKColType[i-1] = rsmd.getColumnType(i);
		tPKColScale[i-1] = rsmd.getScale(i);
	    }

	    // Makes one pass per row plus one final pass after the last row; that final pass acts as a
	    // key change so the last key group is written.
	    while (moreRows) {

		if (rs.next()) {

		    changesExist = true;

		    // Get values of this row:
		    nextPKs = new Object[pKCount_];
			
		    for (int i = 1; i <= pKCount_; i++) {

			nextPKs[i-1] = rs.getObject(i);

			// A row stays in the current group only if every key column is equal; one differing
			// column clears the flag. On the first row the flag is still false, so no comparison
			// with the null firstPKs is made.
			if (nextEqualsFirst) {

			    if (!nextPKs[i-1].equals(firstPKs[i-1])) {
				nextEqualsFirst = false;
			    }
			}
		    }

		    // Of the operation codes, only "D", and "I" on a group's first row, are tested below.
		    nextOp = rs.getString(pKCount_+1);
		    // Blank apply qualifier means a client change:
		    if (rs.getString(pKCount_+2).trim().equals("")) {
			clientNextOp = true;
		    }
		    else {
			clientNextOp = false;
		    }
		}
		else {
		    // With no more rows, clearing nextEqualsFirst makes this pass write the last key
		    // group.
		    moreRows = false;
		    nextEqualsFirst = false;
		}

		// Runs on each key change and at the end. The previous group is written from the values of
		// its last row, which lastOp and clientLastOp still hold because they are updated only at
		// the bottom of the loop.
		if (!nextEqualsFirst) {

		    // Key change:
		    if (firstPKs != null) {

			// Last operation for this key:
			if (!lastOp.equals("D")) {

			    try {
				// The last change is not a delete, so the key is present. A client change copies
				// VERSION and CLIENT from the ST row whose SWVER equals version and whose ACCEPT
				// is not -1; if no such row exists, the INSERT ... SELECT inserts nothing. A
				// source change inserts the row with the version directly.
				if (clientLastOp) {

				    for (int i = 0; i < pKCount_; i++) {
					pStmtIC.setObject(i+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
				    }
				    pStmtIC.setInt(pKCount_+1, version);
				    if (DSYUtilities.tracingSQL()) {
					DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, insertToTVForClient_);
				    }
				    pStmtIC.executeUpdate();
				}
				else {

				    for (int i = 0; i < pKCount_; i++) {
					pStmtIS.setObject(i+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
				    }
				    pStmtIS.setInt(pKCount_+1, version);
				    if (DSYUtilities.tracingSQL()) {
					DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, insertToTVForSource_);
				    }
			    	    pStmtIS.executeUpdate();
				}
			    }
			    catch(SQLException e1) {

			    	// The code treats -803 as a duplicate key: the key already has a TV row, so it
			    	// is updated instead. Any other SQL error goes to the outer handler.
			    	if (e1.getErrorCode() == -803) {

				    // Duplicate key, update the existing tuple:
				    if (clientLastOp) {

					// Client update parameters: 1 is DELETED, 2 is VERSION, 3 to 2+n are the keys
					// of the CLIENT subquery, 3+n is its SWVER, then come the n keys of the outer
					// WHERE. With n = 2 that gives keys at 3-4, SWVER at 5 and keys at 6-7.
					pStmtUC.setInt(1, NOT_DELETED);
					pStmtUC.setInt(2, version);

					for (int i = 0; i < pKCount_; i++) {
					    pStmtUC.setObject(i+1+2, firstPKs[i], tPKColType[i], tPKColScale[i]);
					}
					pStmtUC.setInt(2+pKCount_+1, version);

					for (int i = 0; i < pKCount_; i++) {
					    pStmtUC.setObject(i+1+2+pKCount_+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
					}

					if (DSYUtilities.tracingSQL()) {
				    	    DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, updateToTVForClient_);
					}
					pStmtUC.executeUpdate();
				    }
				    else {

					// Update undeletes tuple:
					pStmtUS.setInt(1, NOT_DELETED);
					// The source update binds DELETED and VERSION at 1 and 2 and the keys from 3
					// onward, and it resets CLIENT to an empty string.
					pStmtUS.setInt(2, version);

					for (int i = 0; i < pKCount_; i++) {
					    pStmtUS.setObject(i+1+2, firstPKs[i], tPKColType[i], tPKColScale[i]);
					}

					if (DSYUtilities.tracingSQL()) {
				    	    DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, updateToTVForSource_);
					}
			    		pStmtUS.executeUpdate();
				    }
				}
				else {

				    throw e1;
			    	}
			    }
			}
			else {

			    // Delete; skipped if the key was also inserted in this window:
			    if (!firstOp.equals("I")) {

				// Trace: changes I, U, D on one key give firstOp "I" and lastOp "D", so no TV row
				// is written. Changes U, D write a row marked deleted.
				if (clientLastOp) {

				    try {
					for (int i = 0; i < pKCount_; i++) {
					    pStmtICD.setObject(i+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
					}
					pStmtICD.setInt(pKCount_+1, version);
					if (DSYUtilities.tracingSQL()) {
					    DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, insertToTVForClientDelete_);
					}
					pStmtICD.executeUpdate();
				    }
				    catch(SQLException e1) {

				    	// Same fallback as the present case, but with DELETED = 1, so an existing
				    	// TV row is marked deleted rather than removed.
				    	if (e1.getErrorCode() == -803) {
					    // Duplicate key, update the existing tuple:

					    pStmtUC.setInt(1, DELETED);
					    pStmtUC.setInt(2, version);

					    for (int i = 0; i < pKCount_; i++) {
					    	pStmtUC.setObject(i+1+2, firstPKs[i], tPKColType[i], tPKColScale[i]);
					    }
					    pStmtUC.setInt(2+pKCount_+1, version);

					    for (int i = 0; i < pKCount_; i++) {
						pStmtUC.setObject(i+1+2+pKCount_+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
					    }

					    if (DSYUtilities.tracingSQL()) {
				    		DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, updateToTVForClient_);
					    }
				    	    pStmtUC.executeUpdate();

				    	}
				    	else {

				    	    throw e1;
				    	}
				    }
				}
				else {

				    try {
					for (int i = 0; i < pKCount_; i++) {
					    pStmtISD.setObject(i+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
					}
					pStmtISD.setInt(pKCount_+1, version);
					if (DSYUtilities.tracingSQL()) {
					    DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, insertToTVForSourceDelete_);
					}
					pStmtISD.executeUpdate();
				    }
				    catch(SQLException e1) {

			  	      	if (e1.getErrorCode() == -803) {
					    // Duplicate key, update the existing tuple:

					    pStmtUS.setInt(1, DELETED);
					    // Marks the existing TV row deleted and clears its CLIENT.
					    pStmtUS.setInt(2, version);

					    for (int i = 0; i < pKCount_; i++) {
						pStmtUS.setObject(i+1+2, firstPKs[i], tPKColType[i], tPKColScale[i]);
					    }
					    if (DSYUtilities.tracingSQL()) {
				   		DSYUtilities.traceSQL("DProprTableStrategy", "updateTupleVersionTable", null, updateToTVForSource_);
					    }
					    pStmtUS.executeUpdate();
				    	}
				    	else {

				    	    throw e1;
					}
				    }
				}
			    }
			}
		    }

		    // First operation for next key:
		    firstPKs = nextPKs;
		    // Starts the next group from the row just read. On the final pass these values are
		    // never used, because the loop ends.
		    nextPKs = null;
		    firstOp = nextOp;
		    nextEqualsFirst = true;
		}

		// Updated on every pass, so that at the next key change they describe the group's last
		// row.
		lastOp = nextOp;
		clientLastOp = clientNextOp;
	    }

	    // Update MaxTV in database:
	    if (changesExist) {
		// Reached only when no exception left the loop.
		tableMgr_.setMaxTV(version);
	    }
	}
	catch(SQLException e) {

	    // Errors are logged and rethrown. TV rows already written stay, and MaxTV is not
	    // advanced.
	    String[] msgArgs = {tableInfo_.getTargetSchemaName(), tableInfo_.getTargetTableName(), tableInfo_.getDbInfo().getName()};
	    // Logs the target schema, table and database names, with the database name also passed on
	    // its own.
	    DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD015E, msgArgs, msgArgs[2]);

    	    if (DSYUtilities.tracingException()) {
		DSYUtilities.traceException("DProprReplicationStrategy",
			    "updateTupleVersionTable", e);
    	    }
	    throw e;
	}
	finally {

	    // Each object is closed only if it was created, since an early failure can leave later
	    // ones null.
	    if (rs != null) rs.close();
	    if (stmt != null) stmt.close();

    	    if (pStmtIC != null) pStmtIC.close();
    	    if (pStmtICD != null) pStmtICD.close();
    	    if (pStmtIS != null) pStmtIS.close();
    	    if (pStmtISD != null) pStmtISD.close();
    	    if (pStmtUC != null) pStmtUC.close();
    	    if (pStmtUS != null) pStmtUS.close();
	}

	if (DSYUtilities.tracingExit()) {
	    DSYUtilities.traceExit("DProprReplicationStrategy",
		"updateTupleVersionTable", null);
	}
    }
}
