/*
 * Applies uploaded relational actions straight to master tables. Deletes are dropped, updates are
 * rejected as unauthorized, and any other verb is written with an INSERT. The constructor splits
 * fClient at its first underscore into device type and id, looks up the user, and builds a
 * CLSyncUploadState that shares the reject list. For each row, putAction builds the INSERT and
 * points the sync state at the table. It then either hands the row to CLSync.processRow, when the
 * table's policy implements execute, or converts it to a candidate and calls execute. execute
 * updates insert and reject counters on that shared state, and close releases it.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.climpl.CLSync;
import com.ibm.db2ess.climpl.CLSyncState;
import com.ibm.db2ess.climpl.CLSyncUploadState;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.mdsp.RelationalAction;
import com.ibm.mobileservices.mdsp.RelationalActionOutputIterator;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class MasterTableActionOutputIterator extends StagingTableActionOutputIterator implements RelationalActionOutputIterator {

  /** Class name for trace point */
  private static final String CLASSNAME = "MasterTableActionOutputIterator";

	/** The copyright notice. */
		public static final String copyrightNotice =
			"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
		/**
		 * Client for fClient, looked up by the first putAction that reaches the lookup and reused
		 * for every later action; it is never reset.
		 */
		protected Client cachedClient_ = null;
    protected Connection connection_ = null;
    /**
     * When true, non-deadlock SQL failures in execute are only traced: no reject, log entry or
     * exception results.
     */
    protected boolean isHandlingSessionCancellation_ = false;
    /**
     * The same list is handed to clSyncUploadState_ in the constructor; putAction and execute
     * append rejects to it.
     */
    protected RejectActionInputIterator rejectActions_ = null;
    protected TraceMgr tr_ = null;
    /**
     * putAction and execute dereference this state, so they must not run after close has set it to
     * null.
     */
    protected CLSyncUploadState clSyncUploadState_ = null;

	/**
     * Constructor
     * @param iSubscription Subscriber information
     * @param rejectActions Reject actions
     */
    public MasterTableActionOutputIterator(SubscriptionJdbc iSubscription, RejectActionInputIterator rejectActions, int swVersion, String iClient, 
        boolean iRecover, Connection iConnection, boolean iIsHandlingSessionCancellation) throws SQLException {
        // No host variable manager or replication engine is given to the staging superclass.
        super(swVersion, null /* iHostVarMgr */, iClient, iRecover, iSubscription, null /* replicationEngine */);
        rejectActions_ = rejectActions;
        tr_ = TraceMgr.getInstance();
        connection_ = iConnection;
        isHandlingSessionCancellation_ = iIsHandlingSessionCancellation; 
        DSYDatabase dsyDB = DSYDatabase.getSingleInstance();
        // fClient is read as "type_id", split at the first underscore: "PALM_42" gives type "PALM"
        // and id "42". Without an underscore, indexOf returns -1 and the substring on the next
        // line throws StringIndexOutOfBoundsException.
        String deviceId = fClient.substring(fClient.indexOf("_") + 1);
        String deviceType = fClient.substring(0, fClient.indexOf("_"));
        String userName = dsyDB.getClientByDeviceIdType(deviceId, deviceType).getName();
        // The sync state is given the same reject list this iterator writes to, so rejects from
        // both paths end up together.
        clSyncUploadState_ = new CLSyncUploadState(this, iSubscription, deviceId, userName);
        clSyncUploadState_.setRejectActions(rejectActions_);
	}

	/**
	 * Add the action.  The contents of the action will be applied to the table.
	 * @param action action to be applied.
	 * @param recover true iff the message corresponding to this action is being recovered from the transfer log
	 */
	public void addAction(RelationalAction action, boolean recover) {
		// The action must be a JdbcAction or this cast throws ClassCastException; the recover flag
		// is passed through unchanged.
		JdbcAction jdbcAction = (JdbcAction) action;
		putAction(jdbcAction, action.getTableInfo(), fConnection, recover);
	}

	/**
	 * Calling close again does nothing, because the state is nulled after its first close;
	 * connection_ is not closed here.
	 */
	public void close() throws SQLException {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry("MasterTableActionOutputIterator", "close", null);
        if (clSyncUploadState_ != null) {
            clSyncUploadState_.close();
            clSyncUploadState_ = null;
        }
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("MasterTableActionOutputIterator", "close", null);
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		// Any SQLException from close is only traced, so finalization never propagates it.
		try {
			close();
		} catch (SQLException se) {
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo("MasterTableActionOutputIterator", "finalize", "* close *FAILED* * " + se);
		}
	}

	/**
	 * Builds the column list and the placeholders in the same order, subscribed columns first and
	 * then defaults, which execute relies on when binding. With columns A,B and default C the
	 * result is "INSERT INTO S.T (A,B,C) VALUES (?,?,?)".
	 */
	protected String genInsertStmt(
		RDbTableInfo tableInfo,
		Vector columns,
		Vector defaultColumns) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry("MasterTableActionOutputIterator", "genInsertStmt", null);
		StringBuffer insertStmtStr = new StringBuffer("INSERT INTO ");

		String masterTableName = tableInfo.getFullSourceTableName();
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo("MasterTableActionOutputIterator", "genInsertStmt", "* getFullSourceTableName() returned " + masterTableName);

		insertStmtStr.append(masterTableName + " (");

		int i = 0;
		RDbColumnInfo colInfo;
		for (i = 0; i < columns.size(); i++) {
			colInfo = (RDbColumnInfo) columns.elementAt(i);
			insertStmtStr.append(colInfo.getName() + ",");
		}

		for (i = 0; i < defaultColumns.size(); i++) {
			colInfo = (RDbColumnInfo) defaultColumns.elementAt(i);
			insertStmtStr.append(colInfo.getName() + ",");
		}

		// remove the last comma and continue
		insertStmtStr.setLength(insertStmtStr.length() - 1);
		// The trailing comma is trimmed before the values list opens.
		insertStmtStr.append(") VALUES (");

		// pad extra slots for user specified values
		for (i = 0; i < columns.size(); i++) {
			insertStmtStr.append("?,");
		}

		// pad extra slots for values with default values
		for (i = 0; i < defaultColumns.size(); i++) {
			insertStmtStr.append("?,");
		}

		// remove last comma
		insertStmtStr.setLength(insertStmtStr.length() - 1);
		insertStmtStr.append(")");

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo("MasterTableActionOutputIterator", "genInsertStmt", "*** insertStmtStr = " + insertStmtStr);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("MasterTableActionOutputIterator", "genInsertStmt", null);
		return insertStmtStr.toString();
	}
	
	/*
	 * @see com.ibm.mobileservices.mdsp.RelationalActionOutputIterator#makeAction()
	 */
	public RelationalAction makeAction() {
		// Empty actions are RejectActions, which putAction and execute later cast back to in order
		// to create rejects.
		return new RejectAction();
	}

  public void putAction(JdbcAction action, RDbTableInfo tableInfo, Connection connection, boolean recover) {
      if (DSYUtilities.tracingEntry())
          DSYUtilities.traceEntry("MasterTableActionOutputIterator", "putAction", new Object[] { "recover=" + recover });

      boolean traceInfo = DSYUtilities.tracingInfo();

      char verb = action.getVerb();
      // Deletes return before any SQL, reject or counter change.
      if (verb == 'D') {
          if (traceInfo)
              TraceMgr.trace(1, CLASSNAME +
                             ".putAction has ignored a DELETE.", null);
          return;
      }

      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 1 ***");

      // Updates are refused without touching the database: a DSYJ000E reject goes on the list and
      // the same message is logged.
      if (verb == 'U') {
          String[] msgArgs = new String[1];
          msgArgs[0] = "UPDATE";
          String message = Messages.getText(Messages.DSYJ000E, msgArgs);
          rejectActions_.add(((RejectAction) action).newReject("Unauthorized Operation", message));
          DSYDatabase.getSingleInstance().log(Messages.DSYJ000E, msgArgs);
          if (DSYUtilities.tracingError())
              TraceMgr.trace(8, message, null);
          return;
      }

      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 2 ***");

      Vector columns = tableInfo.getSubscribedColumns();
      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 3 ***");

      DSYDatabase DSYInstance = DSYDatabase.getSingleInstance();
      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 4 ***");

      // Same type_id split as in the constructor.
      String tDeviceId = fClient.substring(fClient.indexOf("_") + 1);
      String tDeviceType = fClient.substring(0, fClient.indexOf("_"));
      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 4a ***");

      if (cachedClient_ == null)
          cachedClient_ = DSYInstance.getClientByDeviceIdType(tDeviceId, tDeviceType);

      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 4b tmpClient= " + 
              cachedClient_ + " ***");
      
      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 5 ***");

      // Adds default-valued columns that are not already subscribed (as judged by
      // Vector.contains), so the INSERT supplies their defaults explicitly.
      List tDefaultColumns = (List)DSYInstance.getColumnsWithDefaultValues(cachedClient_, tableInfo);
      Vector defaultColumns = new Vector();
      if (tDefaultColumns.size() > 0) {
          if (traceInfo)
              DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 7 ***");

          int i = 0;
          for (i = 0; i < tDefaultColumns.size(); i++) {
              RDbColumnInfo obj = (RDbColumnInfo) tDefaultColumns.get(i);
              if (!columns.contains(obj))
                  defaultColumns.addElement(obj);
          } //end-for
          tDefaultColumns = null;
      } //end-if
      if (traceInfo)
          DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", "*** GDF PUT 8 ***");

      // Column order here fixes the parameter order that both the CL path and execute bind
      // against.
      String insertStmtStr = genInsertStmt(tableInfo, columns, defaultColumns);

      ((CLSyncState)clSyncUploadState_).setTable(tableInfo);
      // The table is set on the state before its current policy is read, so the policy lookup
      // refers to this table.
      boolean clImplementsExecute = ((CLSyncState)clSyncUploadState_).getCurrentTableSyncInPolicy().implementsExecute();
      if (clImplementsExecute) {
        ((CLSyncState)clSyncUploadState_).setInputAction(action);
        clSyncUploadState_.setInsertStmtStr(insertStmtStr);
        clSyncUploadState_.setColumns(columns);
        clSyncUploadState_.setDefaultColumns(defaultColumns);
        // The CL path gets everything execute would need through the shared state instead of
        // through parameters.
        CLSync.processRow(clSyncUploadState_);
      }
      else {
          CLCandidate candidate = CLSync.convertActionToCandidate(action, clSyncUploadState_);
          try {
              execute(action, insertStmtStr, columns, defaultColumns, candidate);
          }
          catch (CLCandidateException ce) {
              if (DSYUtilities.tracingInfo())
                  DSYUtilities.traceInfo("MasterTableActionOutputIterator", "putAction", ce.toString());
          }
      }

      if (DSYUtilities.tracingExit())
          DSYUtilities.traceExit("MasterTableActionOutputIterator", "putAction", 
              new Object[] { "recover=" + recover });
  } //end-method

  /**
   * Binds subscribed values from the action through setPreparedStatmentData, then defaults from
   * column metadata, using one 1-based counter. With two subscribed columns and one default, the
   * default lands at index 3.
   */
  public void execute(JdbcAction action, String insertStmtStr, Vector columns, 
      Vector defaultColumns, CLCandidate iCandidate) throws CLCandidateException {
    boolean traceInfo = DSYUtilities.tracingInfo();
    PreparedStatement pStmt = null;
    try {
      pStmt = connection_.prepareStatement(insertStmtStr);
      short colJdbcType = 0;
      int colScale = 0;
      Object colData;
      String colName;
      int i = 0;
      int count = 0;

      for (i = 0; i < columns.size(); i++) {
        RDbColumnInfo column = (RDbColumnInfo) columns.elementAt(i);
        colName = column.getName();
        colData = action.getValueForColumn(column);
        colJdbcType = column.getType();
        colScale = column.getScale();
        count++;
        setPreparedStatmentData(pStmt, colJdbcType, count, colData, colName, colScale);
      }

      // initialize columns with default values
      for (i = 0; i < defaultColumns.size(); i++) {
        RDbColumnInfo column = (RDbColumnInfo) defaultColumns.elementAt(i);
        colName = column.getName();
        colData = column.getDefaultValue();
        colJdbcType = column.getType();
        colScale = column.getScale();
        if (colData == null) {
          count++;
          // A null default is bound as SQL NULL of the column's JDBC type rather than through
          // setObject.
          pStmt.setNull(count, colJdbcType);
        }
        else {
          count++;
          pStmt.setObject(count, colData, colJdbcType, colScale);
        }
      }

      pStmt.execute();
      ((CLSyncState)clSyncUploadState_).currentUserInsertCount_++;
      return;
    }
    catch (SQLException se) {

      String sqlstate = se.getSQLState();

      // SQLSTATE class 40 means a transaction rollback. It is rethrown as DeadlockException, which
      // must be unchecked since only CLCandidateException is declared, and no reject is recorded;
      // the finally block still closes the statement.
      if (sqlstate != null && sqlstate.startsWith("40")) {
        if (DSYUtilities.tracingInfo())
          DSYUtilities.traceInfo(this.getClass().getName(), "execute",
                                 "8052: Caught and handling a possible deadlock: " + se +
                                 "fClient=" + fClient);
        throw new DeadlockException(se);
      }
      else {
        if (DSYUtilities.tracingInfo())
          DSYUtilities.traceInfo(this.getClass().getName(), "execute",
                                 "8052: Sync Server does NOT expect this to be a deadlock: " +
                                 se + "fClient=" + fClient);
      }

// IF WE'RE HANDLING SESSION CANCELLATION (CLIENT HAS DISCONNECTED, SO WE'RE DEALING WITH A CLEANUP OR "ROLLBACK"
// TYPE OPERATION), DON'T BOTHER WRITING TO THE LOG FILE.

      if (isHandlingSessionCancellation_) {
        if (DSYUtilities.tracingInfo())
          DSYUtilities.traceInfo(CLASSNAME, "execute",
                                 "5545: Handling session cancellation for Client " + 
                                 fClient + ". Ignore " + se);

        if (traceInfo)
          DSYUtilities.traceInfo(CLASSNAME, "execute", "fClient=" + fClient + ": " + se);
      }
      else {
        if (DSYUtilities.tracingInfo())
          DSYUtilities.traceInfo(CLASSNAME, "execute",
                                 "5545: No session cancellation for Client " + 
                                 fClient + ". Handling " + se);

        // The reject message combines the driver message, SQL state and vendor error code.
        String[] msgArgs = new String[1];
        msgArgs[0] = se.getLocalizedMessage() + "  SQL state=" + se.getSQLState() + " Error code=" +
            Integer.toString(se.getErrorCode());
        String message = Messages.getText(Messages.DSYJ001E, msgArgs);

        rejectActions_.add(((RejectAction) action).newReject("Master Conflict", message));
        ((CLSyncState)clSyncUploadState_).currentUserRejectCount_++;
        DSYDatabase.getSingleInstance().log(Messages.DSYJ001E, msgArgs);
        if (DSYUtilities.tracingError())
          TraceMgr.trace(8, message, null);

        CLCandidateException ce = new CLCandidateException(iCandidate, message, se);
        ((CLSyncState)clSyncUploadState_).currentCandidateExceptionVect_.add(ce);
        throw ce;
      }
    }
    finally {
      if (pStmt != null) {
        try {
          // A failed close is logged under DSYJ001E and not thrown, so it cannot mask the result
          // or exception of the insert.
          pStmt.close();
        }
        catch (SQLException se) {
          String[] msgArgs = new String[1];
          msgArgs[0] = "While trying to close pStmt, caught " + se.toString() +
                       "  SQL state=" + se.getSQLState() + " Error code=" +
                       Integer.toString(se.getErrorCode());

          DSYDatabase.getSingleInstance().log(Messages.DSYJ001E, msgArgs);
        }
        pStmt = null;
      }
    }
  } //end-method
}
