/*
 * Reads and writes the REPLICATIONSTATE table in the configured schema over a JDBC connection the
 * caller supplies, tracking the replication phase as an integer State and a version counter SWVer.
 * Each query method builds a plain SQL string, runs it on a new Statement, turns any SQLException
 * into a SessionMonitorException, and closes its resources in finally through the release helpers.
 * Every phase setter goes through setState, which overwrites State and UPDATETIME.
 * incrementOpenStagingSWVer instead bumps SWVer and resets State to WAITING in one update.
 * needRecovery reads State back and reports whether it is anything other than WAITING or INACTIVE,
 * while validity checks are passed to the owning session monitor.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

// To intercept the replication state info from the database
public class RDbReplicationState {
        public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

        /**
         * Class name passed to every trace call so that trace output identifies this class.
         */
        private static String dsyClassName_ = "RDbReplicationState";

        /**
         * Owning session monitor, set by the constructor; invalidate and isValid forward to it, so
         * it must be non-null before either is called.
         */
        private RDbSessionMonitor mySM_ = null;

        /**
         * Schema prefix used by every query, read once when the class loads and shared by all
         * instances and by the static increment method.
         */
        private static String myOwnerName_ = DSYDatabase.getSchema();

                //----------------------------------------------------------------
                // the status values in the replication state table
                //----------------------------------------------------------------
        /**
         * The state table indicator that the replication engine is inactive
         */
        public static final int INACTIVE = 0;

        /**
         * The state table indicator for the stuff being written to the staging tables.
         */
        public static final int WAITING = 8;

        /**
         * The state table indicator for the stuff reading and modifying the staging
         * tables.
         */
        public static final int MODIFYING_STAGED_ENTRIES = 16;

        /**
         * The state table indicator for the stuff moving from staging to mirror.
         */
        public static final int MOVING_STAGED_TO_MIRROR = 24;

        /**
         * There is an active Replication Engine running
         * bit OR'ed with the states below. The bit is masked off to get the
         * Replication Engine state.
         */
        public static final int REPLICATION_ENGINE_REPLICATING = 32;
        /**
         * Keeps only the low three bits, so the sub-state given to setReplicationEngineReplicating
         * is reduced to 0 through 7 before 32 is added; for example 10 becomes 2 and is stored as
         * 34.
         */
        public static final int REPLICATION_ENGINE_STATE_MASK = 0x07;

        /**
         * The replication engine is updating the tuple version table
         */
        public static final int UPDATING_TUPLE_VERSION_TABLE = 56;

        /**
         * Doing cleanup work after replication
         */
        public static final int REPLICATION_CLEANUP = 64;

        /**
         * Package constructor
         * @param - iSM is the parent session monitor.
         */
        RDbReplicationState(RDbSessionMonitor iSM) {
                mySM_ = iSM;
                if (DSYUtilities.tracingConstructor()) {
                    DSYUtilities.traceConstructor(dsyClassName_, new Object[] { iSM });
                }
        }

        /**
         * Returns SWVer as an Integer, or null when the table has no rows; if there are several
         * rows, the value of the last row read is kept.
         */
        public Integer getOpenStagingSWVer(Connection iConn)
                throws SessionMonitorException {
         if (DSYUtilities.tracingEntry()) {
           DSYUtilities.traceEntry(dsyClassName_,
                                   "getOpenStagingSWVer", new Object[] { iConn });
         }

                Statement stmt = null;
                String query = null;
                ResultSet rs = null;
                Integer tSWVer = null;
                try{
                   // A new Statement is created on every call and closed in finally, so nothing is
                   // held between calls.
                   stmt = iConn.createStatement();
                   query = new StringBuffer()
                           .append("SELECT SWVer FROM ")
                           .append(myOwnerName_)
                           .append(".REPLICATIONSTATE")
                           .toString();
                   if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(dsyClassName_,
                                           "getOpenStagingSWVer",
                                           null, query);
                   }
                   rs = stmt.executeQuery(query);
                   while(rs.next()) {
                        tSWVer = new Integer(rs.getInt("SWVer"));
                   }

                 } catch (SQLException e) {
                   // Only the SQL message text is carried into the SessionMonitorException; the
                   // original exception is not chained.
                   throw new SessionMonitorException(e.getMessage());
                 } finally {
                   // Runs on both success and failure; release swallows close errors, so they
                   // cannot replace the exception being thrown.
                   release(rs);
                   release(stmt);
                 }
         if (DSYUtilities.tracingExit()) {
             DSYUtilities.traceExit(dsyClassName_,
                                    "getOpenStagingSWVer",
                                    new Object[] {tSWVer});
         }
                return tSWVer;
        }

        /**
         * Removes the replicating flag by subtracting 32 rather than by masking, so a stored 35
         * yields 3. A state without the flag, such as WAITING at 8, yields -24, and an empty table
         * (read as -1) yields -33.
         */
        int getReplicationEngineState(Connection iConn)
                throws SessionMonitorException {

                int tState = getReplicationState(iConn);
                tState -= REPLICATION_ENGINE_REPLICATING;
                return tState;
        }

        public int getReplicationState(Connection iConn)
                throws SessionMonitorException {
         if (DSYUtilities.tracingEntry()) {
           DSYUtilities.traceEntry(dsyClassName_,
                                   "getReplicationState", new Object[] { iConn });
         }

                Statement stmt = null;
                String query = null;
                ResultSet rs = null;
                // -1 is returned when the table has no rows, a value that matches none of the
                // state constants.
                int tState = -1;
                try{
                    stmt = iConn.createStatement();
                    query = new StringBuffer()
                            .append("SELECT State FROM ")
                            .append(myOwnerName_)
                            .append(".REPLICATIONSTATE")
                            .toString();
                   if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(dsyClassName_,
                                           "getReplicationState",
                                           null, query);
                   }

                   rs = stmt.executeQuery(query);

                   // If there are several rows, the last row read wins.
                   while (rs.next()) {
                      tState = rs.getInt("State");
                   }

                } catch (SQLException e) {
                     throw new SessionMonitorException(e.getMessage());
                } finally {
                  release(rs);
                  release(stmt);
                }
         // The exit trace is reached only on success, because a thrown SessionMonitorException
         // leaves the method before this point.
         if (DSYUtilities.tracingExit()) {
           DSYUtilities.traceExit(dsyClassName_,
                                  "getReplicationState",
                                  new Object[] { new Integer(tState)});
         }
                return tState;
        }

        /**
         * Reads the open staging SWVer from the replication state table,
         * writes SWVer + 1 back to the table and sets the state to WAITING.
         * @param - the connection to be used.
         * Returns - the incremented number added to the table.
         */
        static int incrementOpenStagingSWVer(Connection iConn)
                throws SessionMonitorException {
         if (DSYUtilities.tracingEntry()) {
           DSYUtilities.traceEntry(dsyClassName_,
                                   "incrementOpenStagingSWVer", new Object[] { iConn });
         }

                Statement stmt = null;
                String query = null;
                ResultSet rs = null;
                // Starts at 0, so an empty table yields 1; the UPDATE below then changes no rows,
                // but 1 is still returned.
                int newSWVer = 0;
                try{
                   stmt = iConn.createStatement();
                   query = new StringBuffer()
                           .append("SELECT SWVer FROM ")
                           .append(myOwnerName_)
                           .append(".REPLICATIONSTATE")
                           .toString();
                   if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(dsyClassName_,
                                           "incrementOpenStagingSWVer", null, query);
                   }
                   rs = stmt.executeQuery(query);
                   while(rs.next()) {
                        // For example, a stored SWVer of 7 gives 8, which is written back and
                        // returned.
                        newSWVer = rs.getInt("SWVer") + 1;
                   }

                   // Reuses the same Statement; under JDBC, executing it again closes the earlier
                   // ResultSet, which has already been fully read. The UPDATE has no WHERE clause,
                   // so every row receives the new SWVer, State WAITING and the database's current
                   // timestamp.
                   query = new StringBuffer()
                           .append("UPDATE ")
                           .append(myOwnerName_)
                           .append(".REPLICATIONSTATE")
                           .append(" SET (SWVer,State,UPDATETIME) = (")
                           .append(String.valueOf(newSWVer))
                           .append(",")
                           .append(String.valueOf(WAITING))
                           .append(",")
                           .append("CURRENT TIMESTAMP)")
                           .toString();
                   if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(dsyClassName_,
                                           "incrementOpenStagingSWVer",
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
             DSYUtilities.traceExit(dsyClassName_,
                                    "incrementOpenStagingSWVer",
                                    new Object[] { new Integer(newSWVer)});
         }
                return newSWVer;
        }

        /**
         * Call this when the session is not longer in use.
         */
        public void invalidate() {
            // Forwards to the session monitor; this object keeps no validity flag of its own.
            mySM_.invalidate();
        }

        /**
         * Returns a boolean for if this object is valid.
         * @returns - whether or not this object is valid.
         */
        public boolean isValid() {
            return mySM_.isValid();
        }

        /**
         * Null-tolerant close used in finally blocks; any exception from close is swallowed.
         */
        static void release(ResultSet iRs) {
           if(iRs != null) {
                   try {
                        iRs.close();
                   }catch (Exception e) {
                   }
           }
        }

        static void release(Statement iStmt) {
           if(iStmt != null) {
                   try {
                       iStmt.close();
                   }catch (Exception e) {
                   }
           }
        }

        /**
         * INACTIVE is one of the two states that needRecovery treats as not needing recovery.
         */
        void setInactive(Connection iConn)
                throws SessionMonitorException {

         if (DSYUtilities.tracingEntry()) {
           DSYUtilities.traceEntry("SessionMonitor",
                                   "setInactive", new Object[] { iConn });
         }
                setState(INACTIVE, iConn);
        }

	/**
         * Sets the state to be MODIFYING_STAGED_ENTRIES.
         * @param - iConn is the DB connection to use.
         */

         void setModifyingStagedEntries(Connection iConn)
                 throws SessionMonitorException {
          if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(dsyClassName_,
                                    "setModifyingStagedEntries", new Object[] { iConn });
          }
                 setState(MODIFYING_STAGED_ENTRIES, iConn);
         }

         void setMovingStagedToMirror(Connection iConn)
                 throws SessionMonitorException {
          if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(dsyClassName_,
                                    "setMovingStagedToMirror", new Object[] { iConn });
          }
                 setState(MOVING_STAGED_TO_MIRROR, iConn);
         }

         void setReplicationCleanup(Connection iConn)
                 throws SessionMonitorException {
          if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(dsyClassName_,
                                    "setReplicationCleanup", new Object[] { iConn });
          }
                 setState(REPLICATION_CLEANUP, iConn);
         }

         void setReplicationEngineReplicating(int iState, Connection iConn)
                 throws SessionMonitorException {
          if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(dsyClassName_,
                                    "setReplicationEngineReplicating",
                                    new Object[] { new Integer(iState), iConn });
          }
                 // For example, iState 3 stores 35, which getReplicationEngineState turns back
                 // into 3.
                 setState(REPLICATION_ENGINE_REPLICATING + (iState & REPLICATION_ENGINE_STATE_MASK), iConn);
         }

        /**
         * Shared writer for every phase setter: it overwrites State and UPDATETIME in every row,
         * since there is no WHERE clause, and leaves SWVer unchanged. Entry tracing is done by the
         * callers, so only the SQL is traced here.
         */
        private void setState(int iState, Connection iConn)
                throws SessionMonitorException {
                Statement stmt = null;
                String query = null;

                try{
                   stmt = iConn.createStatement();
                   query = new StringBuffer()
                           .append("UPDATE ")
                           .append(myOwnerName_)
                           .append(".REPLICATIONSTATE ")
                           .append("SET (STATE,UPDATETIME) = (")
                           .append(String.valueOf(iState))
                           .append(",CURRENT TIMESTAMP)")
                           .toString();
                   if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(dsyClassName_,
                                           "setState", null, query);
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
            DSYUtilities.traceEntry(dsyClassName_,
                                    "setUpdatingTupleVersionTable", new Object[] { iConn });
          }
                 setState(UPDATING_TUPLE_VERSION_TABLE, iConn);
         }

        /**
         * Sets the state to be waiting.
         * @param - iConn is the DB connection to use.
         */
         void setWaiting(Connection iConn)
                 throws SessionMonitorException {
          if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(dsyClassName_,
                                    "setWaiting", new Object[] { iConn });
          }
                 // WAITING is also the state that incrementOpenStagingSWVer writes, and one of the
                 // two states needRecovery accepts as settled.
                 setState(WAITING, iConn);
         }

    /**
     * Returns true unless the stored State is exactly WAITING or INACTIVE. For example, 16
     * (MODIFYING_STAGED_ENTRIES), any flagged value such as 35, and an empty table read as -1 all
     * give true. Read errors are traced at info level and never thrown to the caller.
     */
    public boolean needRecovery( Connection iConn ){
      // The default of true is what the catch path returns when the state cannot be read.
      boolean value= true;

      if (DSYUtilities.tracingEntry()) {
        DSYUtilities.traceEntry(dsyClassName_, "needRecovery", new Object[] { iConn });
      }

      int tRepState = 0;
      try {
        tRepState = getReplicationState(iConn);
        value = ( tRepState != RDbReplicationState.WAITING &&
                  tRepState != RDbReplicationState.INACTIVE );
      } catch(Exception e) {
        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo("RDbReplicationState",
                                   "needRecovery",
                                   "Could not get tRepState because " + e );
        }
        // an unreadable state is treated as needing recovery
        value= true;
      }
      if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit(dsyClassName_,
                               "needRecovery",
                               new Object[] { iConn });
      }
      return value;
    }
}
