/*
 * Reads and writes the replication record kept in the DSY.REPLICATIONSTATE table: a numeric state
 * code, a staging version counter SWVer and an update timestamp. Each reader runs a SELECT over
 * the whole table with no WHERE clause, and each writer runs an UPDATE with no WHERE clause, so a
 * write changes every row. All the named state setters go through setState, which writes the new
 * code together with CURRENT TIMESTAMP. SQL failures are rewrapped as SessionMonitorException,
 * except in getUpdateTime, which lets SQLException through, and needRecovery, which catches errors
 * and answers true. invalidate and isValid are handed on to the parent session monitor given to
 * the constructor.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * State of the replication engine, as recorded in the REPLICATIONSTATE table.
 */

public class RDbReplicationState {
   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private static String dsyClassName_ = "RDbReplicationState"; // Class name for debugging
  /**
   * invalidate and isValid are forwarded to this monitor, so it must be set for those calls to
   * work.
   */
  private RDbSessionMonitor mySM_ = null; // Parent session monitor

  /* constants */
  private static String myOwnerName_ = "DSY";

  /**
   * These values are written to and read from the STATE column; setState stores whichever one a
   * setter passes.
   */
  public final static int INACTIVE = 0;
  public final static int WAITING = 8;
  public final static int MODIFYING_STAGED_ENTRIES = 16;
  public final static int MOVING_STAGED_TO_MIRROR = 24;
  /**
   * A replicating state is stored as 32 plus a sub-state cut to its low three bits by the mask 7,
   * which gives codes 32 to 39. For example, sub-state 5 is stored as 37.
   */
  public final static int REPLICATION_ENGINE_REPLICATING = 32; // Note bitwise logic
  public final static int REPLICATION_ENGINE_STATE_MASK = 7;
  public final static int UPDATING_TUPLE_VERSION_TABLE = 56;
  public final static int REPLICATION_CLEANUP = 64;

  /* Constructor */

  RDbReplicationState(RDbSessionMonitor iSM) {
    mySM_ = iSM;
    if (DSYUtilities.tracingConstructor()) {
      DSYUtilities.traceConstructor(dsyClassName_,
				       new Object[] { iSM });
    }
  }

  /* Public methods */

  public Integer getOpenStagingSWVer(Connection iConn) 
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "getOpenStagingSWVer",
				 new Object[] { iConn });
    }

    Statement stmt = null;
    String query = null;
    ResultSet rs = null;
    // The result stays null when the table has no rows. When there are several rows, the loop
    // below keeps the value from the last one read.
    Integer tSWVer = null;

    try {
      stmt = iConn.createStatement();
      query =
	  "SELECT SWVer" +
	  " FROM " + myOwnerName_ + ".REPLICATIONSTATE";
      if (DSYUtilities.tracingSQL()) {
	DSYUtilities.traceSQL(dsyClassName_, "getOpenStagingSWVer",
				 null, query);
      }
      rs = stmt.executeQuery(query);
      
      while (rs.next()) {
	tSWVer = new Integer(rs.getInt("SWVer"));
      }
    } catch (SQLException e) {
      // Only the message text is carried over, so the SQLException itself and its SQL state are
      // not passed on.
      throw new SessionMonitorException(e.getMessage());
    } finally {
      // The result set is closed before its statement. release ignores close errors, so they
      // cannot replace an exception that is already being thrown.
      release(rs);
      release(stmt);
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(dsyClassName_, "getOpenStagingSWVer",
				 new Object[] { tSWVer } );
    }
    return tSWVer;
  }

  int getReplicationEngineState(Connection iConn)
    throws SessionMonitorException {

    // This subtracts 32 instead of masking. A stored 37 gives 5, WAITING (8) gives -24, and an
    // empty table (-1) gives -33.
    return getReplicationState(iConn) - REPLICATION_ENGINE_REPLICATING;
  }

  public int getReplicationState(Connection iConn) 
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "getReplicationState", 
				 new Object[] { iConn });
    }

    Statement stmt = null;
    String query = null;
    ResultSet rs = null;
    // -1 is returned when no row is found. needRecovery treats that value as needing recovery.
    int tState = -1;

    try {
      stmt = iConn.createStatement();
      query =
	  "SELECT State" +
	  " FROM " + myOwnerName_ + ".REPLICATIONSTATE";
      if (DSYUtilities.tracingSQL()) {
	DSYUtilities.traceSQL(dsyClassName_, "getReplicationState",
				 null, query);
      }
      rs = stmt.executeQuery(query);
      
      while (rs.next()) {
	tState = rs.getInt("State");
      }
    } catch (SQLException e) {
      throw new SessionMonitorException(e.getMessage());
    } finally {
      release(rs);
      release(stmt);
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(dsyClassName_, "getReplicationState",
				 new Object[] { new Integer(tState) } );
    }
    return tState; 
  }

  /**
   * The version is read, incremented in Java and then written back, together with state WAITING,
   * in one UPDATE. For example, SWVer 4 becomes 5 and 5 is returned. With no rows, 0 is returned
   * and the UPDATE changes nothing.
   */
  static int incrementOpenStagingSWVer(Connection iConn)
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "incrementOpenStagingSWVer",
				 new Object[] { iConn });
    }

    Statement stmt = null;
    String query = null;
    ResultSet rs = null;
    int newSWVer = 0;

    try {
      stmt = iConn.createStatement();
      query =
	  "SELECT SWVer" +
	  " FROM " + myOwnerName_ + ".REPLICATIONSTATE";
      if (DSYUtilities.tracingSQL()) {
	DSYUtilities.traceSQL(dsyClassName_, "incrementOpenStagingSWVer",
				 null, query);
      }
      rs = stmt.executeQuery(query);
      
      while (rs.next()) {
	newSWVer = rs.getInt("SWVer") + 1;
      }

      // The same Statement runs the UPDATE. Under JDBC, executing again closes the ResultSet left
      // open by the SELECT.
      query =
        "UPDATE " + myOwnerName_ + ".REPLICATIONSTATE" +
        " SET (SWVer,State,UPDATETIME) = (" +
	String.valueOf(newSWVer) + "," +
        String.valueOf(RDbReplicationState.WAITING) +
	  ",CURRENT TIMESTAMP)";
      if (DSYUtilities.tracingSQL()) {
	DSYUtilities.traceSQL(dsyClassName_, "incrementOpenStagingSWVer",
				 null, query);
      }
      stmt.executeUpdate(query);
    } catch (SQLException e) {
      throw new SessionMonitorException(e.getMessage());
    } finally {
      release(rs);
      release(stmt);
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(dsyClassName_, "incrementOpenStagingSWVer",
				 new Object[] { new Integer(newSWVer) } );
    }
    return newSWVer;
  }

  public void invalidate() { mySM_.invalidate(); }

  public boolean isValid() { return mySM_.isValid(); }

  /**
   * Closing is best-effort: a null argument is skipped and any exception from close is discarded.
   */
  static void release(ResultSet iRs) {
    if (iRs != null) {
      try {
	iRs.close();
      } catch (Exception e) {
      }
    }
  }

  static void release(Statement iStmt) {
    if (iStmt != null) {
      try {
	iStmt.close();
      } catch (Exception e) {
      }
    }
  }

  void setInactive(Connection iConn)
    throws SessionMonitorException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry("SessionMonitor", "setInactive",
				 new Object[] { iConn } );
    }
    setState(RDbReplicationState.INACTIVE,iConn);
  }

  void setModifyingStagedEntries(Connection iConn)
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "setModifyingStagedEntries",
				 new Object[] { iConn });
    }
    setState(RDbReplicationState.MODIFYING_STAGED_ENTRIES,iConn);
  }

  void setMovingStagedToMirror(Connection iConn)
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "setMovingStagedToMirror",
				 new Object[] { iConn });
    }
    setState(RDbReplicationState.MOVING_STAGED_TO_MIRROR,iConn);
  }

  void setReplicationCleanup(Connection iConn)
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "setReplicationCleanup",
				 new Object[] { iConn });
    }
    setState(RDbReplicationState.REPLICATION_CLEANUP,iConn);
  }

  void setReplicationEngineReplicating(int iState, Connection iConn)
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "setReplicationEngineReplicating",
				 new Object[] { new Integer(iState), iConn });
    }
    // Only the low three bits of iState are kept. For example, 13 & 7 = 5, so 37 is stored, while
    // 8 & 7 = 0 is stored as 32.
    setState(REPLICATION_ENGINE_REPLICATING +
	     (iState & REPLICATION_ENGINE_STATE_MASK),iConn);
  }

  /**
   * No rows are read here, so only the statement needs releasing. Unlike the public setters, this
   * method writes no entry trace of its own.
   */
  private void setState(int iState, Connection iConn)
    throws SessionMonitorException {

    Statement stmt = null;
    String query = null;

    try {
      stmt = iConn.createStatement();
      query =
           "UPDATE " + myOwnerName_ + ".REPLICATIONSTATE " +
	   "SET (STATE,UPDATETIME) = (" +
	   String.valueOf(iState) +
	   ",CURRENT TIMESTAMP)";
      if (DSYUtilities.tracingSQL()) {
	DSYUtilities.traceSQL(dsyClassName_, "setState",
				 null, query);
      }
      stmt.executeUpdate(query);
    } catch (SQLException e) {
      throw new SessionMonitorException(e.getMessage());
    } finally {
      release(stmt);
    }
  }  

  void setUpdatingTupleVersionTable(Connection iConn)
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "setUpdatingTupleVersionTable",
				 new Object[] { iConn });
    }
    setState(RDbReplicationState.UPDATING_TUPLE_VERSION_TABLE,iConn);
  }

  void setWaiting(Connection iConn)
    throws SessionMonitorException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(dsyClassName_, "setWaiting",
				 new Object[] { iConn });
    }
    setState(RDbReplicationState.WAITING,iConn);
  }

  /* Utility methods */

  public boolean needRecovery(Connection iConn) {

     // Starting at true means any path that fails to read the state reports that recovery is
     // needed.
     boolean value = true; // assume we need to recover!
     if (DSYUtilities.tracingEntry()) {
        DSYUtilities.traceEntry(dsyClassName_, "needRecovery",
                           new Object[] { iConn });
     }

     int tRepState=0;
     try {
        // Only WAITING and INACTIVE count as a clean stop. Every other code, including -1 from an
        // empty table, leaves the value true.
        tRepState = getReplicationState(iConn);

        // Check if we need to clean up our mess
        if (tRepState == RDbReplicationState.WAITING ||
            tRepState == RDbReplicationState.INACTIVE ) {
           value = false;
        }
      } catch (Exception e) {
         if (DSYUtilities.tracingInfo()) {
	    DSYUtilities.traceInfo("RDbReplicationState", "needRecovery", 
		"Could not get tRepState because "+e);
          }
        // All exceptions, not just SQL ones, are caught here, so this method never throws.
        value=true;
      }

     if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit(dsyClassName_, "needRecovery",
                           new Object[] { iConn });
      }

     return value;
    }

    /**
     * The value is UPDATETIME in milliseconds since the epoch, or 0 when the table has no rows.
     * SQLException is not wrapped here and reaches the caller.
     */
    public long getUpdateTime(java.sql.Connection con) throws SQLException {

        java.sql.PreparedStatement pStmt = null;
        java.sql.ResultSet rs = null;
        long updateTime = 0;

        try {
            String query =
                "SELECT UPDATETIME FROM " + myOwnerName_ + ".REPLICATIONSTATE";

            pStmt = con.prepareStatement(query);
            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(dsyClassName_, "getLastUpdateTime", null, query);
            }
            rs = pStmt.executeQuery();
            // Only the first row is read, whereas the other readers keep the last row.
            if (rs.next()) {
                java.sql.Timestamp ts = rs.getTimestamp(1);
                updateTime = ts.getTime();
            }
        }
        finally {
            release(rs);
            release(pStmt);
        }
        if (DSYUtilities.tracingExit()) {
           DSYUtilities.traceExit(dsyClassName_, "getLastUpdateTime",
                                new String[] { String.valueOf(updateTime) } );
        }
        return updateTime;
    }

}
