/*
 * Keeps the replication bookkeeping for one mirrored table: it builds the SQL text for that
 * table's staging (ST), client version (CV), tuple version (TV), default value (DV) and output
 * (OT) tables, then runs those statements to resolve staged client changes, apply them to the
 * mirror and record per-row and per-client versions. The constructor resolves names and a
 * TableMapper, but every statement field stays null until initialize(ReplicationDbMgr) runs, so
 * that call must come before any SQL-running method. The per-window methods share mySyncVersion_:
 * confirmStagedEntries, resolveStagedUpdates and updatesToMirror set it from their argument, while
 * the private helpers and updateTupleVersionTable read whatever it last held. The static setup,
 * dropTables and resetDevice methods work on a whole subscription or client and need no instance.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is responsible for replication operations performed
 * against a single RDB table.  Operates as a delegate from the
 * <code>ReplicationDbMgr(db)</code> to the underlying replication tables, 
 * such as ST, CV, etc.
 *
 */

public class ReplicationTableMgr
{
     //Copyright Notice
     public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
     "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights -" +
     " Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    /**
     * Class label passed to the trace and log calls; removeIncompleteStagedClients and resetDevice
     * pass the literal "ReplicationTableMgr" in some calls instead, so renaming the class means
     * changing both.
     */
    private static final String CLASSNAME = "ReplicationTableMgr";

    //Members
    private String myDatabaseName_  = null;
    /**
     * Database description taken from the table info in the constructor; shutdown clears it
     * together with the table info, db manager and mapper.
     */
    private RDbInfo myDbInfo_;
    private RDbTableInfo myTableInfo_;
    /**
     * Set only by initialize(ReplicationDbMgr); ensureLevel, getOutputVersion, setMaxTV and
     * pruneTVTable all dereference it, so the no-argument initialize depends on this having been
     * assigned first.
     */
    private ReplicationDbMgr myDbMgr_;
    private ReplicationEngine myRepEngine_;
    /**
     * Created in initialize from this manager and the engine; updateTupleVersionTable hands its
     * connection to this strategy as its final step, even after its own SQL work has failed.
     */
    private ReplicationStrategy strategy_;
    /**
     * Source of every column list, column count and equality test spliced into the SQL built in
     * initialize; a change to its column order changes the parameter positions used by
     * moveUpdatesToMirror and resolveClientUpdatesWithPeers.
     */
    private SQLSubstringBuilder sBldr_ = null;

    /**
     * Session monitor shared per database name; removeIncompleteStagedClients asks it which
     * clients' staged rows are to be deleted.
     */
    private RDbSessionMonitor mySM_;

    /**
     * Supplies the suffix that initialize appends to every support table name, so two managers
     * with the same mapper address the same ST, CV and TV tables.
     */
    private TableMapper myTableMapper_;
    /**
     * When true, no mirror UPDATE statement is prepared and moveUpdatesToMirror rejects every
     * staged update instead of applying it.
     */
    private boolean primaryKeysOnly_ = false;
    /**
     * When true, updatesToMirror runs recoverStagingTableInserts before moving changes, so staged
     * inserts whose key the mirror already holds take the batched-insert branch.
     */
    private boolean recoverStart_ = false;
    /**
     * Stays false until updateTupleVersionTable finds TV non-empty; while false, each call probes
     * TV and bulk-loads it when empty, and after a load it stays false until the next call sees
     * the loaded rows.
     */
    private boolean notFirstRep_ = false;
    private boolean vertPart_ = false;
    /**
     * Chooses the staged-change query that joins DV by CLIENT and has two SWVER parameters, and
     * makes updateTupleVersionTable delete the window's DV rows.
     */
    private boolean useDefaultValues_ = false;
    /**
     * Sync window version shared by the per-window steps; it is an int read by every step that
     * binds SWVER, so a caller must set it for the current window before calling helpers that do
     * not take a version argument.
     */
    private int mySyncVersion_;

    /**
     * Schema of the support tables, read once in the constructor; all of ST, CV, TV, DT, OT and DV
     * as well as GLOBALCV live in it.
     */
    private String mySchema_ = null;
    private String myMirrorSchema_ = null;
    private String myMirrorName_ = null;
    /**
     * Schema and table joined with a dot, e.g. schema SALES and table ORDERS give "SALES.ORDERS";
     * used both in mirror SQL and as the key for the db manager's max TV value.
     */
    private String myFullMirrorName_ = null;
    /**
     * Suffix from the mapper; with schema S and suffix 7 the staging table becomes S.ST7 and the
     * tuple version table S.TV7.
     */
    private String mySuffix_ = null;
    private String mySTName_ = null;
    private String myTVName_ = null;
    private String myDTName_ = null;
    private String myCVName_ = null;
    private String myOTName_ = null;
    private String myDVName_ = null;

    /**
     * Non-PK column counts: mySyncDCCount_ counts the subscribed columns and fixes how many value
     * parameters the mirror INSERT and UPDATE carry.
     */
    private int myFullDCCount_ = 0;
    private int mySyncDCCount_ = 0;
    private String[] myFullDCList_  = null;
    /**
     * Result-set labels used to read subscribed non-PK values by name from the staged-change
     * query, in the same order as the placeholders of the mirror INSERT and UPDATE.
     */
    private String[] mySyncDCListPrepend_  = null;

    private int myDefaultCount_ = 0;
    /**
     * Labels for the default-value columns; their values follow the subscribed ones in the row
     * buffer, matching the column order of the mirror INSERT.
     */
    private String[] myDefaultListPrepend_  = null;

    /**
     * All three primary key members describe the same columns in the same order; loops index
     * myPKList_ and myPKListPrepend_ together by position up to myPKCount_.
     */
    private int myPKCount_ = 0;
    /**
     * Plain PK column names, used in WHERE clauses against the mirror table itself.
     */
    private String[] myPKList_ = null;
    /**
     * PK column forms used for ST and TV columns and as result-set labels; they contain a "$"
     * marker that initialize substitutes when it has to qualify them by table.
     */
    private String[] myPKListPrepend_  = null;

    /**
     * Three fragments of the CV insert; addClientVersionEntry puts a "?" between a and b and the
     * version literal between b and c.
     */
    private String addCVEntrySQL1a_ = null;
    private String addCVEntrySQL1b_ = null;
    private String addCVEntrySQL1c_ = null;
    private String deleteCVEntrySQL1_ = null;
    private String queryCVEntrySQL1_ = null;
    /**
     * Four fragments of the TV insert for new rows; updateTupleVersionTableDefault places the
     * window version after a, the staged insert query after b, and the version again after c.
     */
    private String addTVEntrySQL1a_ = null;
    private String addTVEntrySQL1b_ = null;
    private String addTVEntrySQL1c_ = null;
    private String addTVEntrySQL1d_ = null;
    private String addTVEntrySQL2a_ = null;
    private String addTVEntrySQL2b_ = null;
    private String addTVEntrySQL2c_ = null;
    private String addTVEntrySQL2d_ = null;
    private String addTVEntrySQL3a_ = null;
    private String addTVEntrySQL3b_ = null;
    private String addTVEntrySQL3c_ = null;
    private String addTVEntrySQL3d_ = null;
    private String deleteSTSQL2_ = null;
    private String recoverSTSQL1_ = null;
    private String resolveSTSQL1_ = null;
    private String resolveSTSQL2_ = null;
    private String resolveSTSQL3_ = null;
    private String resolveSTSQL4_ = null;
    private String resolveSTSQL5_ = null;
    private String resolveSTSQL6_ = null;
    private String selectSTSQL1_ = null;
    private String selectSTSQL2a_ = null;
    private String selectSTSQL2b_ = null;
    private String selectSTSQL2c_ = null;
    private String selectSTSQL2d_ = null;
    private String testOTSQL1_ = null;
    private String updateMirrorSQL1_ = null;
    private String updateMirrorSQL2_ = null;
    private String updateMirrorSQL3_ = null;
    private String updateMirrorSQL4_ = null;
    private String updateMirrorSQL5_ = null;
    private String updateSTSQL1_ = null;
    private String updateSTSQL2_ = null;
    private String updateSTSQL3_ = null;
    private String updateTVSQL1a_ = null;
    private String updateTVSQL1b_ = null;
    private String updateTVSQL1c_ = null;
    private String updateTVSQL1d_ = null;
    private String updateTVSQL2_ = null;
    private String updateTVSQL3a_ = null;
    private String updateTVSQL3b_ = null;
    private String updateTVSQL3c_ = null;
    private String updateTVSQL4a_ = null;
    private String updateTVSQL4b_ = null;
    private String updateTVSQL4c_ = null;
    private String deleteDVSQL1_ = null;
    private String getTVRowsSQL_ = null;
    private String loadTVSQL1_ = null;
    private String loadTVSQL2_ = null;

    private String pruneTVSQL1_ = null;
    private String getMinGCVSQL1_ = null;
    private String selectCVSQL1_ = null;
    private String pruneCVSQL1_ = null;
    private String selectCVSQL2_ = null;
    private String getMinCVSQL1_ = null;
    private String getMinCVSQL2_ = null;
    private String selectAllChanges_ = null;
    private String insertTVSQL_ = null;
    private String updateTVSQL_ = null;

    /**
     * Monitor guarding isOTLocked_; getOTLock waits on it and releaseOTLock notifies it.
     */
    private Object oTLock_ = new Object();
    /**
     * True while some caller holds the OT lock; read and written only inside
     * synchronized(oTLock_).
     */
    private boolean isOTLocked_ = false;

    //Isolation levels
    private static final int ILLEGAL_ISOLATION_LEVEL = -1;
    private static final int  MOVE_RESULTS_ISOLATION_LEVEL = Connection.TRANSACTION_READ_UNCOMMITTED;
    private static final int UPDATE_TVTABLE_ISOLATION_LEVEL = Connection.TRANSACTION_READ_UNCOMMITTED;
    private static final int CREATE_TABLES_ISOLATION_LEVEL = Connection.TRANSACTION_READ_UNCOMMITTED;
    private static final int DROP_TABLES_ISOLATION_LEVEL = Connection.TRANSACTION_READ_UNCOMMITTED;

    /**
     * Built with a reference back to this manager, but only usable after
     * initialize(ReplicationDbMgr) passes it the schema, suffix and mirror name.
     */
    private ResultAssembler resultAssembler_ = new ResultAssembler(this);

    public ResultAssembler getResultAssembler() {return resultAssembler_;}

    /**
     * Constructs a new ReplicationTableMgr.
     *
     * @param iTableInfo      table information
     * @param iRepEngine      replication engine
     *
     */
    public ReplicationTableMgr(RDbTableInfo iTableInfo, ReplicationEngine iRepEngine)
    throws ReplicationException
    {

        // Only names and references are taken here; no SQL text exists until initialize runs.
        myRepEngine_ = iRepEngine;
        myTableInfo_ = iTableInfo;
        myDbInfo_ = myTableInfo_.getDbInfo();
        myDatabaseName_ = myDbInfo_.getName();
        // The support-table schema comes from a static database setting rather than from the table
        // info, so all managers share one schema.
        mySchema_ = DSYDatabase.getSchema();
        myMirrorSchema_ = myTableInfo_.getTargetSchemaName();
        myMirrorName_ = myTableInfo_.getTargetTableName();
        // Looked up by database name, so every manager for the same database gets the same
        // monitor.
        mySM_ =  RDbSessionMonitor.getInstance(myDatabaseName_);
        myFullMirrorName_ = new StringBuffer().append(myMirrorSchema_).append(".").append(myMirrorName_).toString();

        try {

            // Reuses a mapper already registered for this database, schema and table; only when
            // none exists is a new one constructed, which keeps the suffix stable across managers
            // of one table.
            myTableMapper_ = TableMapper.get(myDatabaseName_, myMirrorSchema_, myMirrorName_);

            if (myTableMapper_ == null) {
                 myTableMapper_ = new TableMapper(myDatabaseName_, myMirrorSchema_, myMirrorName_);
            }

        } catch(SessionMonitorException e) {

            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "ReplicationTableMgr", e);
            }
            // The SessionMonitorException is traced but not chained; the caller sees only a
            // ReplicationException naming the database and table.
            throw new ReplicationException("Unable to construct ReplicationTableMgr for database " + myDatabaseName_ + ", table " + myFullMirrorName_);
        }

        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(CLASSNAME, new Object[] { iTableInfo, iRepEngine });
        }

    }


     /**
     * Adds an entry to the client version table.
     *
     * @param iConnection      An open database connection
     * @param iClient          The client id
     * @param iSWVer           Version to associate with this client
     */
    void addClientVersionEntry(Connection iConnection, String iClient, int iSWVer) throws SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "addClientVersionEntry", new Object[] { iConnection, iClient, String.valueOf(iSWVer) });
        }
        PreparedStatement stmt = null;
        try {
            // The version is concatenated into the text and only the client is bound; with iSWVer
            // 42 the statement ends "VALUES(?,-1,42)", so STAGE_VERSION always starts at -1 and
            // OUT_VERSION at the given version.
            String tStr = new StringBuffer().append(addCVEntrySQL1a_).append("?").append(addCVEntrySQL1b_).append(String.valueOf(iSWVer)).append(addCVEntrySQL1c_).toString();
            stmt = iConnection.prepareStatement(tStr);
            stmt.setString(1, iClient);
            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "addClientVersionEntry", new Object[] {iClient}, tStr);
            }
            // A duplicate or failing insert reaches the catch block, which logs DSYD015E with
            // schema, table and database before rethrowing the same exception.
            stmt.executeUpdate();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "addClientVersionEntry", e);}
            throw e;
        } finally{
            // Close failures are swallowed so they never hide the insert's own exception.
            try { if (stmt != null) stmt.close(); } catch (Exception ignored) {}
        }
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "addClientVersionEntry", null);
        }
    }

    /**
     * Returns true if entry in client version table exists for indicated client
     * @return True if an entry in the client version exists
     */
    boolean clientVersionExists(Connection iConnection, String iClient) throws SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "clientVersionExists", new Object[] {iConnection, iClient} );
        }

        PreparedStatement pStmt = null;
        ResultSet rs = null;
        boolean ret = false;

        try {

            // The query counts CV rows for the client, so the answer does not depend on whether
            // one or several rows exist.
            pStmt = iConnection.prepareStatement(queryCVEntrySQL1_);

            pStmt.setString(1, iClient);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "clientVersionExists", new Object[] {iClient}, queryCVEntrySQL1_);
            }

            rs = pStmt.executeQuery();

            // An aggregate without GROUP BY yields exactly one row, so the result of next() is not
            // checked; for an unknown client the count is 0.
            rs.next();

            // Any non-zero count means present, e.g. two rows for one client still return true.
            if (rs.getInt(1) != 0) {
                ret = true;
            }

        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "clientVersionExists", e);}
            throw e;
        } finally{
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
            } catch (Exception ignored) {}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "clientVersionExists", new Object[] {new Boolean(ret)} );
        }

        return ret;
    }

    /**
     * Removes the staged entries of incomplete clients and assigns the
     * current sync window version to the remaining staged entries.
     *
     * @param iConnection          An open database connection
     * @param iSWVer             The current sync window version number
     * @exception                SQLException      for SQL errors
     * @exception                SessionMonitorException
     */
    void confirmStagedEntries(Connection iConnection, int iSWVer) throws SessionMonitorException, SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "confirmStagedEntries", new Object[] {iConnection, new Integer(iSWVer)} );
        }

        // Stored before the update so removeIncompleteStagedClients, which reads the field, uses
        // the same window.
        mySyncVersion_ = iSWVer;

        PreparedStatement pStmt = null;
        try {
            // Staged rows wait under SWVER = Integer.MAX_VALUE (2147483647); this update renumbers
            // every such row to iSWVer, e.g. all pending rows become window 20 when iSWVer is 20.
            pStmt = iConnection.prepareStatement(updateSTSQL3_);
            pStmt.setInt(1, iSWVer);
            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "confirmStagedEntries", new Object[] {new Integer(iSWVer)}, updateSTSQL3_);
            }

            pStmt.executeUpdate();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "updateSTEntrySQL3_", e);}
            throw e;
        } finally{
            try {
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
            } catch (Exception ignored) {}
        }

        // This must run after the confirm update, which gives the pending rows of those clients
        // SWVER = iSWVer, so the delete on SWVER = iSWVer matches them.
        removeIncompleteStagedClients(iConnection);

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "confirmStagedEntries", null);
        }
    }

    /**
     * Removes the entry from the client version table(CV).
     *
     * @param iConnection      An open database connection
     * @param iClient          The client id
     */
    void deleteClientVersionEntry(Connection iConnection, String iClient) throws SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "deleteClientVersionEntry", new Object[] {iConnection, iClient });
        }

        PreparedStatement pStmt = null;
        try {
            // Deletes every CV row for the client; when there is none the update simply affects
            // zero rows and no error is raised.
            pStmt = iConnection.prepareStatement(deleteCVEntrySQL1_);
            pStmt.setString(1, iClient);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "deleteClientVersionEntry", new Object[] {iClient}, deleteCVEntrySQL1_);
            }

            pStmt.executeUpdate();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "deleteClientVersionEntry", e);}
            throw e;
        } finally{
            try {
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
            } catch (Exception ignored) {}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "deleteClientVersionEntry", null);
        }
    }

    /**
     * Drop a database replication support objects.
     *
     * @param iSubscription    The subscription whose tables need dropping.
     * @param iRDbTableInfoSet The set of tables in the subscription.
     * @exception              SessionMonitorException
     * @exception              ReplicationException
     * @exception              SQLException
     */
    public static void dropTables(Subscription iSubscription, Vector iRDbTableInfoSet) throws SessionMonitorException, ReplicationException, SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "dropTables", new Object[] {iSubscription, iRDbTableInfoSet} );
        }

        // The vector must be non-empty, as elementAt(0) throws on an empty one; the first table's
        // database is used for every table in the set.
        RDbTableInfo tFirst = (RDbTableInfo)iRDbTableInfoSet.elementAt(0);
        RDbInfo tDbInfo = tFirst.getDbInfo();
        String tDbName = tDbInfo.getName();
        RDbSessionMonitor.getInstance(tDbName);

        Connection tConn = null;

        try {

            // A connection is borrowed from the cached database keyed by the upper-cased name and
            // the subscription mirror's credentials; the same key is rebuilt in the finally block
            // to hand it back.
            tConn = DSYDatabase.getSingleInstance().getCachedDatabase(tDbName.toUpperCase(),
                     "COM.ibm.db2.jdbc.app.DB2Driver",
                     ((SubscriptionRDb)iSubscription.getObject()).getMirror().getUserid(),
                     ((SubscriptionRDb)iSubscription.getObject()).getMirror().getPassword()).getConnection();


            // Tables are dropped one at a time; if a builder cannot be created, DSYD011E is logged
            // and the exception rethrown, leaving tables dropped earlier in the loop dropped.
            Enumeration tSet = iRDbTableInfoSet.elements();
            while (tSet.hasMoreElements()) {

                RDbTableInfo tInfo = (RDbTableInfo)tSet.nextElement();
                ReplicationTableBuilder tTableBuilder = null;
                try{
                   tTableBuilder = new ReplicationTableBuilder(tInfo);
                }catch(ReplicationException e){
                    String [] msgArgs = {tInfo.getTargetSchemaName(), tInfo.getTargetTableName(), tDbName};
                              DSYDatabase.getSingleInstance().logDatabasename( Messages.DSYD011E, msgArgs, msgArgs[2]);
                    if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "dropTables", e);}
                    throw e;
                }
                tTableBuilder.deleteTables(tConn);
            }

        } finally {
            // Runs on success and failure alike so the borrowed connection always returns to the
            // cache it came from.
            if (tConn != null) {
                DSYDatabase.getSingleInstance().getCachedDatabase(tDbName.toUpperCase(),
                     "COM.ibm.db2.jdbc.app.DB2Driver",
                     ((SubscriptionRDb)iSubscription.getObject()).getMirror().getUserid(),
                     ((SubscriptionRDb)iSubscription.getObject()).getMirror().getPassword()).releaseConnection(tConn);
                tConn = null;
            }
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "dropTables", null);
        }
    }

    /**
    * Ensures replication tables are at the expected level for this release
    */
    private void ensureLevel() throws ReplicationException {
        // The stored revision level is keyed by this table's suffix, so initialize must have set
        // mySuffix_ before this runs.
        int oldLevel = myDbMgr_.getRevisionLevel(mySuffix_);
        ReplicationTableBuilder tBuilder = new ReplicationTableBuilder(myTableInfo_);
        // The builder revises the support tables starting from the old level; a failure surfaces
        // as ReplicationException from initialize.
        tBuilder.reviseTables(oldLevel, myDbMgr_);
    }


    public ReplicationDbMgr getDbMgr() {
        return myDbMgr_;
    }

    /**
     * The three identify methods differ only in the OP filter; with iSWVer 5 this returns "SELECT
     * <pk> FROM ST WHERE ACCEPT >= 0 AND SWVER = 5 AND OP = '<old value>'", selecting keys of
     * accepted staged deletes.
     */
    public String getIdentifyDeletesSQL(int iSWVer) {
        return new StringBuffer().append(selectSTSQL2a_).append(iSWVer).append(selectSTSQL2b_).toString();
    }

    /**
     * Same query with the STAGING_NEW_VALUE filter, used by updateTupleVersionTableDefault as the
     * staged half of the new-row insert.
     */
    public String getIdentifyInsertsSQL(int iSWVer) {
        return new StringBuffer().append(selectSTSQL2a_).append(iSWVer).append(selectSTSQL2c_).toString();
    }

    /**
     * Same query with the STAGING_UPDATE_VALUE filter.
     */
    public String getIdentifyUpdatesSQL(int iSWVer) {
        return new StringBuffer().append(selectSTSQL2a_).append(iSWVer).append(selectSTSQL2d_).toString();
    }

    /**
     * returns minimum client version represented in this CV table
     * @exception SQLException        if a SQL exception occurs
     */
    int getMinCV(Connection iConn) throws SQLException{
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "getMinCV", new Object[] {iConn}  );
        }

        Statement stmt = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        // Starts at Integer.MAX_VALUE so each query can only lower it; with a minimum OUT_VERSION
        // of 12 and a minimum STAGE_VERSION of 9 the result is 9.
        int ret = Integer.MAX_VALUE;

        try {
            stmt = iConn.createStatement();

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "getMinCV", null, getMinCVSQL1_);
            }
            // Only non-negative versions count, so the -1 STAGE_VERSION given to new CV rows never
            // becomes the minimum.
            rs = stmt.executeQuery(getMinCVSQL1_);
            if (rs.next()) {
          	  // MIN over no qualifying rows returns SQL NULL, which getInt reads as 0, so an empty
          	  // CV table yields 0 rather than Integer.MAX_VALUE.
          	  ret = Math.min(ret, rs.getInt(1));
            }

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "getMinCV", null, getMinCVSQL2_);
            }
            // The same Statement runs the second query; JDBC closes the first result set at that
            // point, which is why it is fully read before this call.
            rs1 = stmt.executeQuery(getMinCVSQL2_);
            if (rs1.next()) {
          	  ret = Math.min(ret, rs1.getInt(1));
            }
        } catch (SQLException e) {
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "getMinCV", e);}
            throw e;
        } finally {
            try{
                   if (rs != null) {
                        rs.close();
                        rs = null;
                   }
                   if (rs1 != null) {
                        rs1.close();
                        rs1 = null;
                   }
                   if (stmt != null) {
                        stmt.close();
                        stmt = null;
                   }
               }catch(Exception e){}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "getMinCV",  new Object[] {new Integer(ret)}  );
        }

        return ret;

    }

    /**
     * returns minimum client version represented in the global client
     * version table
     * @exception SQLException        if a SQL exception occurs
     */
    public int getMinGlobalClientVersion(Connection iConn) throws SQLException{

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "getMinGlobalClientVersion", new Object[] {iConn}  );
        }

        Statement stmt = null;
        ResultSet rs = null;
        int ret = 0;

        try {
            stmt = iConn.createStatement();

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "getMinGlobalClientVersion", null, getMinGCVSQL1_);
            }
            // The global table sits in the support schema, not the per-table suffix tables, so
            // every table manager reads the same value.
            rs = stmt.executeQuery(getMinGCVSQL1_);

            // The aggregate always yields one row; an empty GLOBALCV gives NULL, which getInt
            // returns as 0.
            rs.next();

            ret = rs.getInt(1);

        } catch (SQLException e) {
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "getMinGlobalClientVersion", e);}
            throw e;
        } finally {
            try {
                  if (rs != null) {
                       rs.close();
                       rs = null;
                  }
                  if (stmt != null) {
                     stmt.close();
                     stmt = null;
                  }
           }catch(Exception e){}

        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "getMinGlobalClientVersion",  new Object[] {new Integer(ret)}  );
        }

        return ret;

     }

    /**
     * Obtains a lock on the OT table.
     *
     * @return boolean  True if a lock was successfully obtained
     */
    boolean getOTLock() {

        // The flag plus wait/notify form a simple non-reentrant lock: a thread that calls this
        // twice without releasing waits on itself.
        synchronized(oTLock_) {

            // The flag is rechecked after each wakeup because another waiter may have taken the
            // lock first.
            while (isOTLocked_) {

                try {
                    if (DSYUtilities.tracingInfo()) {
                        DSYUtilities.traceInfo(CLASSNAME, "getOTLock", "Waiting to get OT lock.");
                   }

                    // wait releases the monitor, so releaseOTLock can enter and clear the flag
                    // while this thread sleeps.
                    oTLock_.wait();

                } catch (InterruptedException e) {
                    // On interruption the lock is not taken and false is returned; the caller must
                    // not call releaseOTLock in that case.
                    return false;
                }
            }

            isOTLocked_ = true;

            return true;
        }
   }

    /**
     * Delegates to the db manager, so it needs initialize(ReplicationDbMgr) to have run.
     */
    int getOutputVersion() {
        return myDbMgr_.getOutputVersion();
    }

    SQLSubstringBuilder getSQLSubstringBuilder() { 
    	return sBldr_; 
    }
    
    String getSuffix() {
        return mySuffix_;
    }

    /**
     * Returns the last version stored by any setter or per-window method, not necessarily the
     * window the caller is processing.
     */
    int getSyncWindowVersion() {
        return mySyncVersion_;
    }

    RDbTableInfo getTableInfo() {
        return myTableInfo_;
    }

    /**
     * Initializes the ReplicationTableMgr.
     */
    void initialize(ReplicationDbMgr iDbMgr) throws ReplicationException {
        // Must be stored before initialize() runs because ensureLevel reads it.
        myDbMgr_ = iDbMgr;
        initialize();
        // Runs after initialize() because only then is the suffix known.
        resultAssembler_.initialize(mySchema_, mySuffix_, myFullMirrorName_);
    }

    /**
     * Initializes the ReplicationTableMgr.
     */
    void initialize() throws ReplicationException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "initialize", null );
        }

        // Read first since every support table name below is built from it.
        mySuffix_ = myTableMapper_.getSuffix();

        sBldr_ = new SQLSubstringBuilder(myTableInfo_);

        // The strategy receives this manager, so it can read the state initialized below.
        strategy_ = ReplicationStrategyFactory.getStrategyInstance(this, myRepEngine_);

        //staging table
        mySTName_ = new StringBuffer().append(mySchema_).append(".ST").append(mySuffix_).toString();
        //client version table
        myCVName_ = new StringBuffer().append(mySchema_).append(".CV").append(mySuffix_).toString();
        //tuple version table
        myTVName_ = new StringBuffer().append(mySchema_).append(".TV").append(mySuffix_).toString();
        //default table
        myDTName_ = new StringBuffer().append(mySchema_).append(".DT").append(mySuffix_).toString();
        //client OT table
        myOTName_ = new StringBuffer().append(mySchema_).append(".OT").append(mySuffix_).toString();
        //DefaultValue table
        myDVName_ = new StringBuffer().append(mySchema_).append(".DV").append(mySuffix_).toString();

        //Make sure tables are at current level
        ensureLevel();

        //PK columns
        myPKList_ = sBldr_.getPKColArray();
        // Taken after ensureLevel has revised the tables, so the lists match the current table
        // level.
        myPKListPrepend_ = sBldr_.getPKColArrayPrepend();
        myPKCount_ = sBldr_.getPKColCount();

        //All non-PK columns
        myFullDCList_ = sBldr_.getReplicatedNonPKColArray();
        // Every replicated non-PK column, whether or not the client subscribes to it.
        myFullDCCount_ = sBldr_.getReplicatedNonPKColCount();

        //Non-PK columns subscribed by client
        mySyncDCListPrepend_ = sBldr_.getSubscribedNonPKColArrayPrepend();
        // Only subscribed non-PK columns are moved to the mirror; their count fixes the value
        // placeholders of the mirror INSERT and UPDATE.
        mySyncDCCount_ = sBldr_.getSubscribedNonPKColCount();
        
        //Default value columns 
        myDefaultListPrepend_ = sBldr_.getDefaultColArrayPrepend();
        // A zero count leaves the default columns out of the INSERT column list entirely.
        myDefaultCount_ = sBldr_.getDefaultColCount();
        
        // The builder decides these three modes from the table info; initialize only copies them.
        primaryKeysOnly_ = sBldr_.isPrimaryKeyOnly();
        vertPart_ = sBldr_.isVerticallyPartitioned();
        useDefaultValues_ = sBldr_.hasDefaultValues();

        //Staged changes to be applied to the mirror
        if (useDefaultValues_) {

             // The DV variant joins ST and DV on CLIENT with two "?" for the two SWVER tests, both
             // bound to the same version; its column order OP, PKs, subscribed columns, default
             // columns is what moveUpdatesToMirror's position arithmetic expects.
             updateMirrorSQL1_ = new StringBuffer().append("SELECT ").append(mySTName_).append(".OP,")
                                 .append(sBldr_.getPKColListPrepend(mySTName_)).append(sBldr_.getSubscribedNonPKColDelimiter())
                                 .append(sBldr_.getSubscribedNonPKColListPrepend(mySTName_)).append(sBldr_.getDefaultColDelimiter())
                                 .append(sBldr_.getDefaultColListPrepend(myDVName_)).append(" FROM ")
                                 .append(mySTName_).append(",").append(myDVName_).append(" WHERE ")
                                 .append(mySTName_).append(".SWVER = ? AND ").append(myDVName_).append(".SWVER = ? AND ").
                                 append(mySTName_).append(".ACCEPT >= 0 AND ")
                                 .append(mySTName_).append(".CLIENT = ")
                                 .append(myDVName_).append(".CLIENT").toString();
        }else{

            // Without default values only ST is read and there is a single SWVER parameter.
            updateMirrorSQL1_ = new StringBuffer().append("SELECT OP,")
                                 .append(sBldr_.getPKColListPrepend()).append(sBldr_.getSubscribedNonPKColDelimiter())
                                 .append(sBldr_.getSubscribedNonPKColListPrepend()).append(" FROM ")
                                 .append(mySTName_).append(" WHERE SWVER = ? AND ACCEPT >= 0").toString();
        }

        // Ends in "SWVER = " so the version is appended as a literal by the three identify
        // methods.
        selectSTSQL2a_ = new StringBuffer().append("SELECT ").append(sBldr_.getPKColListPrepend()).append(" FROM ")
                        .append(mySTName_).append(" WHERE ACCEPT >= 0 AND SWVER = ").toString();

        selectSTSQL2b_ = new StringBuffer().append(" AND OP = '").append(String.valueOf(ReplicationStagingTableMgr.STAGING_OLD_VALUE)).append("'").toString();
        selectSTSQL2c_ = new StringBuffer().append(" AND OP = '").append(String.valueOf(ReplicationStagingTableMgr.STAGING_NEW_VALUE)).append("'").toString();
        selectSTSQL2d_ = new StringBuffer().append(" AND OP = '").append(String.valueOf(ReplicationStagingTableMgr.STAGING_UPDATE_VALUE)).append("'").toString();

        //UPDATE TABLE SET (COL1, COl2...) = (X, Y...) WHERE A = B AND C = D
        StringBuffer pSBufferU = new StringBuffer(new StringBuffer().append("UPDATE ").append(myFullMirrorName_).append(" SET (").append(sBldr_.getSubscribedNonPKColList()).append(") = (").toString());

        //INSERT INTO TABLE (COL1, COl2...) VALUES (X, Y...)
        StringBuffer pSBufferI = new StringBuffer(new StringBuffer().append("INSERT INTO ").append(myFullMirrorName_).append("(")
                                              .append(sBldr_.getPKColList()).append(sBldr_.getSubscribedNonPKColDelimiter()).append(sBldr_.getSubscribedNonPKColList()).toString());
        // Default columns are added to the INSERT column list only when present, matching the
        // extra value placeholders below.
        if (myDefaultCount_ > 0) {
              pSBufferI.append(new StringBuffer().append(sBldr_.getDefaultColDelimiter())
                  .append(sBldr_.getDefaultColList()).toString());
        }
        pSBufferI.append(") VALUES (");

        //DELETE FROM TABLE WHERE A = B
        StringBuffer pSBufferD = new StringBuffer(new StringBuffer().append("DELETE FROM ").append(myFullMirrorName_).append(" WHERE ").toString());

        //UPDATE ST SET OP = 'B' WHERE ACCEPT >= 0 AND SWVER = ? AND A = ?
        StringBuffer pSBufferB = new StringBuffer(new StringBuffer().append("UPDATE ").append(mySTName_)
                                                    .append(" SET OP = '").append(String.valueOf(ReplicationStagingTableMgr.STAGING_BATCHED_INSERT_VALUE)).append("' WHERE ACCEPT >= 0 AND SWVER = ? AND ").toString());

        //UPDATE ST SET ACCEPT = -1, REJECTCODE = '...' WHERE ACCEPT >= 0 AND SWVER = ? AND A = ?
        StringBuffer pSBufferR = new StringBuffer(new StringBuffer().append("UPDATE ").append(mySTName_)
                                                    .append(" SET ACCEPT = -1, REJECTCODE = '").append(ReplicationStagingTableMgr.REPL_UPDATE_FAILED_REJECT_TEXT)
                                                    .append("' WHERE ACCEPT >= 0 AND SWVER = ? AND ").toString());

        //Complete the SQL statements
        for (int i=0; i < myPKCount_; i++) {

            // One "?" per PK; a comma follows unless this is the last PK and there are no data
            // columns, e.g. one PK and no other columns gives "VALUES (?)".
            pSBufferI.append("?");

             if (i < myPKCount_ - 1 ||  (mySyncDCCount_ + myDefaultCount_) > 0) {
                     pSBufferI.append(", ");
             }
        }

        // With 2 PKs, 3 subscribed and 1 default column the two loops produce six placeholders "?,
        // ?, ?, ?, ?, ?" in column-list order.
        for (int i=0; i < mySyncDCCount_ + myDefaultCount_; i++) {

            pSBufferI.append("?");

            if (i < mySyncDCCount_ + myDefaultCount_ - 1) {
                pSBufferI.append(", ");
            }
        }

        // The UPDATE sets only subscribed non-PK columns; default columns are written on insert
        // only.
        for (int i=0; i < mySyncDCCount_; i++) {

            pSBufferU.append("?");

            if (i < mySyncDCCount_ - 1) {
                pSBufferU.append(", ");
            }
        }

        pSBufferU.append(") WHERE ");
        pSBufferI.append(")");

        // The mirror UPDATE and DELETE match on plain PK names, while the ST statements use the PK
        // forms; with PKs A and B each clause reads "A = ? AND B = ?".
        for (int i=0; i < myPKCount_; i++) {

            pSBufferU.append(new StringBuffer().append(myPKList_[i]).append(" = ?").toString());
            pSBufferD.append(new StringBuffer().append(myPKList_[i]).append(" = ?").toString());
            pSBufferB.append(new StringBuffer().append(myPKListPrepend_[i]).append(" = ?").toString());
            pSBufferR.append(new StringBuffer().append(myPKListPrepend_[i]).append(" = ?").toString());

            if (i < myPKCount_ - 1) {
                pSBufferU.append(" AND ");
                pSBufferD.append(" AND ");
                pSBufferB.append(" AND ");
                pSBufferR.append(" AND ");
            }
        }

        // Parameter layouts fixed here: UPDATE binds data columns first then PKs, DELETE binds PKs
        // only, and the batched and reject statements bind SWVER at 1 and PKs from 2.
        updateMirrorSQL2_ = pSBufferU.toString();
        updateMirrorSQL3_ = pSBufferI.toString();
        updateMirrorSQL4_ = pSBufferD.toString();
        updateSTSQL1_ = pSBufferB.toString();
        updateMirrorSQL5_ = pSBufferR.toString();

        // Join condition between ST and TV used by the master-conflict subquery.
        StringBuffer tWhereBuffer = new StringBuffer();

        for (int i=0; i < myPKCount_; i++) {

            // The "$" marker of each PK form is replaced by a table-qualified marker on each side,
            // so the condition compares the ST copy of the column with the TV copy.
            tWhereBuffer.append(new StringBuffer().append(DSYUtilities.replace(myPKListPrepend_[i],"$",new StringBuffer().append(mySTName_).append(".").append("$").toString(),false))
                                .append(" = ").append(DSYUtilities.replace(myPKListPrepend_[i],"$",new StringBuffer().append(myTVName_).append(".").append("$").toString(),false))
                                .toString());

            if (i < myPKCount_  - 1) {
                tWhereBuffer.append(" AND ");
            }
        }

        // A staged row conflicts when it is accepted, its ACCEPT value is below the TV row's
        // VERSION, the TV row was last set by another client, and it belongs to this window; e.g.
        // ACCEPT 10 against TV VERSION 15 from another client conflicts.
        tWhereBuffer.append(new StringBuffer().append(" AND ").append(mySTName_).append(".ACCEPT >= 0 ").toString());
        tWhereBuffer.append(new StringBuffer().append(" AND ").append(mySTName_).append(".ACCEPT < ").append(myTVName_).append(".VERSION").toString());
        tWhereBuffer.append(new StringBuffer().append(" AND ").append(mySTName_).append(".CLIENT <> ").append(myTVName_).append(".CLIENT").toString());
        tWhereBuffer.append(new StringBuffer().append(" AND ").append(mySTName_).append(".SWVER = ?").toString());

        String subquery = new StringBuffer().append("SELECT ").append(mySTName_).append(".Client, ")
                        .append(mySTName_).append(".SWVer, ")
                        .append(sBldr_.getPKColListPrepend(mySTName_)).append(" FROM ")
                        .append(mySTName_).append(", ")
                        .append(myTVName_).append(" WHERE ")
                        .append(tWhereBuffer.toString()).toString();

        // Two "?" appear: the outer SWVER and the subquery's SWVER, both bound to the window by
        // resolveClientUpdatesWithMirror; matched rows get ACCEPT -1 and the master-conflict code.
        resolveSTSQL1_ = new StringBuffer().append("UPDATE ").append(mySTName_)
                        .append(" SET ACCEPT = -1, REJECTCODE = '").append(ReplicationStagingTableMgr.DSY_MASTER_CONFLICT).append("' WHERE ").append(mySTName_).append(".SWVER = ? AND (Client, SWVer, ")
                        .append(sBldr_.getPKColListPrepend()).append(") IN (").append(subquery).append(")").toString();

        //If synchronizing with the mirror, a delete operation should only be carried forward if
        //the row to be deleted exists in the mirror.
        resolveSTSQL2_ = new StringBuffer().append("DELETE FROM ").append(mySTName_).append(" WHERE ((")
                        .append(mySTName_).append(".SWVer = ?) AND (")
                        .append(mySTName_).append(".Op = '").append(String.valueOf(ReplicationStagingTableMgr.STAGING_OLD_VALUE)) .append("') AND ")
                        .append(" NOT EXISTS (SELECT ").append(sBldr_.getPKColList()).append(" FROM ").append(myFullMirrorName_).append(" WHERE ")
                        .append(sBldr_.getMirrorPKEqualityTest(mySTName_)).append("))").toString();

        //Conflict detection with peers requires the identification of all
        //updates made to the same primary key in a server synchronization
        resolveSTSQL3_ = new StringBuffer().append("SELECT DISTINCT ").append(sBldr_.getPKColListPrepend())
                        .append(" FROM ").append(mySTName_)
                        .append(" WHERE (").append(sBldr_.getPKColListPrepend())
                        .append(") IN (SELECT ").append(sBldr_.getPKColListPrepend())
                        .append(" FROM ").append(mySTName_)
                        .append(" WHERE ((swver = ?) AND (accept >= 0)) EXCEPT ALL")
                        .append(" SELECT DISTINCT ").append(sBldr_.getPKColListPrepend())
                        .append(" FROM ").append(mySTName_)
                        .append(" WHERE ((swver = ?) AND (accept >= 0))) ORDER BY ").append(sBldr_.getPKColListPrepend()).toString();

        //Step 1 of server altereration message generation in the event of conflict detection
        StringBuffer pQueryBuffer = new StringBuffer(new StringBuffer().append("SELECT ")
                                    .append(mySTName_).append(".CLIENT,").append(sBldr_.getPKColListPrepend(mySTName_))
                                    .append(" FROM ").append(mySTName_).append(" WHERE ")
                                    .append(sBldr_.getPKEqualityTest(mySTName_)).append(" AND (").append(mySTName_).append(".SWVER = ?)" + " AND (")
                                    .append(mySTName_).append(".ACCEPT >= 0) ORDER BY ")
                                    .append(mySTName_).append(".ACCEPT DESC").toString());

        // Step 2 of server altreration message generation in the event of conflict detection
        StringBuffer pQueryBuffer1 = new StringBuffer(new StringBuffer().append("UPDATE ").append(mySTName_)
                                    .append(" SET ACCEPT = -1, REJECTCODE = '").append(ReplicationStagingTableMgr.DSY_PEER_CONFLICT)
                                    .append("' WHERE CLIENT = ? AND ").toString());

        // The peer-reject statement binds CLIENT at 1 and the PK values from 2, in PK order.
        for (int i = 0; i < myPKCount_; i++) {

           pQueryBuffer1.append(new StringBuffer().append(myPKListPrepend_[i]).append(" = ? ").toString());

           if (i < myPKCount_  - 1) {
                pQueryBuffer1.append("AND ");
           }
        }

        // resolveClientUpdatesWithPeers binds PK values at 1..n and the window at n+1 on this
        // query, so the PK equality test must supply exactly n placeholders ahead of SWVER; ACCEPT
        // DESC puts the row to keep first.
        resolveSTSQL4_ = pQueryBuffer.toString();
        resolveSTSQL5_ = pQueryBuffer1.toString();

        //Give rejected entries of the uplink that have no reject code
        //a master-conflict message
        resolveSTSQL6_ = new StringBuffer().append("UPDATE ")
                                   .append(mySTName_)
                                   .append(" SET REJECTCODE = '")
                                   .append(ReplicationStagingTableMgr.DSY_MASTER_CONFLICT)
                                   .append("' WHERE SWVER = ? AND ACCEPT = -1")
                                   .append(" AND REJECTCODE = ''")
                                   .toString();

        //For rejected mirror updates
        updateSTSQL2_ = new StringBuffer().append("UPDATE ").append(mySTName_)
                        .append(" SET ACCEPT = -1, ").append("REJECTCODE = '").append(ReplicationStagingTableMgr.DSY_MASTER_CONFLICT)
                        .append("' WHERE (").append(sBldr_.getPKColListPrepend(mySTName_)).append(") IN (").append(myRepEngine_.getIdentifyRejectsSQL(myFullMirrorName_)).append(")").toString();

        //Adds TV entries for inserted rows that are not yet in the TV table
        addTVEntrySQL1a_ = new StringBuffer().append("INSERT INTO ").append(myTVName_).append(" (SRID, ")
                                .append(sBldr_.getPKColListPrepend()).append(", VERSION) SELECT '0', ").append(sBldr_.getPKColList())
                                .append(", ").toString();
        // Assembled as "SELECT '0', pk, <ver> FROM (engine inserts UNION ALL staged inserts)
        // EXCEPT SELECT '0', pk forms, <ver> FROM TV"; because both sides select the same literal
        // version, EXCEPT drops any key already in TV, e.g. with version 30, keys 1 and 2, and key
        // 2 in TV, only ('0',1,30) is inserted.
        addTVEntrySQL1b_ = new StringBuffer().append(" FROM (").append(myRepEngine_.getIdentifyInsertsSQL(myFullMirrorName_)).append(" UNION ALL ").toString();
        addTVEntrySQL1c_ = new StringBuffer().append(") AS REPL_INS(").append(sBldr_.getPKColList()).append(") EXCEPT SELECT '0', ").append(sBldr_.getPKColListPrepend()).append(", ").toString();
        addTVEntrySQL1d_ = new StringBuffer().append(" FROM ").append(myTVName_).toString();

        //Marks the TV entries of deleted rows as deleted
        updateTVSQL3a_ = new StringBuffer().append("UPDATE ").append(myTVName_).append(" SET DELETED = 1, VERSION = ").toString();
        updateTVSQL3b_ = new StringBuffer().append(", CLIENT = '' WHERE (").
                        append(sBldr_.getPKColListPrepend(myTVName_)).append(") IN (").append(myRepEngine_.getIdentifyDeletesSQL(myFullMirrorName_)).append(" UNION ALL ").toString();
        updateTVSQL3c_ = new StringBuffer().append(")").toString();

         //Adds deleted TV entries for deleted rows that are not yet in the TV table
         addTVEntrySQL2a_ = new StringBuffer().append("INSERT INTO ").append(myTVName_).append(" (SRID,")
                                .append(sBldr_.getPKColListPrepend()).append(",VERSION,DELETED) SELECT '0',")
                                .append(sBldr_.getPKColList()).append(",").toString();
         addTVEntrySQL2b_ = new StringBuffer().append(",1 FROM (").append(myRepEngine_.getIdentifyDeletesSQL(myFullMirrorName_)).append(" UNION ALL ").toString();
         addTVEntrySQL2c_ = new StringBuffer().append(") AS REPL_DEL(").append(sBldr_.getPKColList()).append(") EXCEPT SELECT '0',")
                                .append(sBldr_.getPKColListPrepend(myTVName_)).append(",").toString();
         addTVEntrySQL2d_ = new StringBuffer().append(",1 FROM ").append(myTVName_).append(" WHERE DELETED=1").toString();

         //Revives deleted TV entries of inserted or updated rows
         updateTVSQL4a_ = new StringBuffer().append("UPDATE ").append(myTVName_).append(" SET DELETED = 0, VERSION = ").toString();
         updateTVSQL4b_ = new StringBuffer().append(", CLIENT = '' WHERE DELETED = 1 AND (")
                          .append(sBldr_.getPKColListPrepend(myTVName_)).append(") IN (").append(myRepEngine_.getIdentifyInsertsSQL(myFullMirrorName_)).append(" UNION ALL ")
                          .append(myRepEngine_.getIdentifyUpdatesSQL(myFullMirrorName_)).append(" UNION ALL ").toString();
         updateTVSQL4c_ = new StringBuffer().append(")").toString();

         //Sets the version of the TV entries of updated rows
         updateTVSQL1a_ = new StringBuffer().append("UPDATE ").append(myTVName_).append(" SET VERSION = ").toString();
         updateTVSQL1b_ = new StringBuffer().append(", CLIENT = '' WHERE DELETED = 0 AND VERSION <> ").toString();
         updateTVSQL1c_ = new StringBuffer().append(" AND (")
                          .append(sBldr_.getPKColListPrepend(myTVName_)).append(") IN (").append(myRepEngine_.getIdentifyUpdatesSQL(myFullMirrorName_)).append(" UNION ALL ").toString();
         updateTVSQL1d_ = new StringBuffer().append(")").toString();

         //Adds TV entries for updated rows that are not yet in the TV table
         addTVEntrySQL3a_ = new StringBuffer().append("INSERT INTO ").append(myTVName_).append(" (SRID,")
                                .append(sBldr_.getPKColListPrepend()).append(",VERSION,DELETED) SELECT '0',")
                                .append(sBldr_.getPKColList()).append(",").toString();
         addTVEntrySQL3b_ = new StringBuffer().append(",0 FROM (").append(myRepEngine_.getIdentifyUpdatesSQL(myFullMirrorName_)).append(" UNION ALL ").toString();
         addTVEntrySQL3c_ = new StringBuffer().append(") AS REPL_UPD(").append(sBldr_.getPKColList()).append(") EXCEPT SELECT '0',")
                                .append(sBldr_.getPKColListPrepend(myTVName_)).append(",").toString();
         addTVEntrySQL3d_ = new StringBuffer().append(",0 FROM ").append(myTVName_).append(" WHERE DELETED=0").toString();

        // INSERT INTO CV (CLIENT,STAGE_VERSION,OUT_VERSION) VALUES (?, -1, version)
        addCVEntrySQL1a_ = new StringBuffer().append("INSERT INTO ").append(myCVName_)
                                    .append("(CLIENT,STAGE_VERSION,OUT_VERSION)")
                                    .append(" VALUES(")
                                    .toString();
        // New clients start with STAGE_VERSION -1, which the ">= 0" filter of getMinCVSQL2_
        // ignores.
        addCVEntrySQL1b_ = ",-1,";
        addCVEntrySQL1c_ = new StringBuffer().append(")").toString();

        //Marks staged inserts whose primary key is already in the mirror as batched inserts
        recoverSTSQL1_ = new StringBuffer().append("UPDATE ").append(mySTName_).append(" SET OP = '").append(String.valueOf(ReplicationStagingTableMgr.STAGING_BATCHED_INSERT_VALUE)).append("' WHERE ")
                        .append("OP = '").append(String.valueOf(ReplicationStagingTableMgr.STAGING_NEW_VALUE)).append("' AND SWVER = ? AND ACCEPT >= 0 AND (")
                        .append(sBldr_.getPKColListPrepend()).append(") IN (SELECT ").append(sBldr_.getPKColList()).append(" FROM ").append(myFullMirrorName_).append(")").toString();

        // isResultInOutputTable only checks whether a row exists; the OP value selected is never
        // read.
        testOTSQL1_ = new StringBuffer().append("SELECT OP FROM ").append(myOTName_).append(" WHERE CLIENT = ?").toString();
        //Sets the client of the TV entries changed in this sync window
        updateTVSQL2_ = new StringBuffer().append("UPDATE ").append(myTVName_).append(" SET CLIENT = (SELECT CLIENT FROM ")
                        .append(mySTName_).append(" WHERE SWVER = ? AND ACCEPT >= 0 AND ").append(sBldr_.getPKEqualityTest("",myTVName_))
                        .append(") WHERE VERSION = ? AND (")
                        .append(sBldr_.getPKColListPrepend()).append(", VERSION) IN (SELECT ")
                        .append(sBldr_.getPKColListPrepend()).append(", SWVER FROM ")
                        .append(mySTName_).append(" WHERE ACCEPT >= 0)").toString();

        // Ends in "SWVER = " so removeIncompleteStagedClients appends the version literal and its
        // client list.
        deleteSTSQL2_ = new StringBuffer().append("DELETE FROM ").append(mySTName_).append(" WHERE SWVER = ").toString();

        // Rejected staged entries, for logging
        selectSTSQL1_ = new StringBuffer().append("SELECT CLIENT,REJECTCODE,").append(sBldr_.getPKColListPrepend()).append(" FROM ").append(mySTName_).append(" WHERE ACCEPT < 0 AND SWVER = ?").toString();

        // Removes one window's DV rows; updateTupleVersionTable runs it only in default-value
        // mode.
        deleteDVSQL1_ = new StringBuffer().append("DELETE FROM ").append(myDVName_).append(" WHERE SWVER=?").toString();

        // Used only to test whether TV holds any row.
        getTVRowsSQL_ = new StringBuffer().append("SELECT VERSION FROM ").append(myTVName_).toString();

        // With loadTVSQL2_ forms "INSERT INTO TV (SRID, pk, VERSION) SELECT '0', pk, <ver> FROM
        // mirror", giving every mirror row the window version.
        loadTVSQL1_ = new StringBuffer().append("INSERT INTO ").append(myTVName_).append(" (SRID, ")
                        .append(sBldr_.getPKColListPrepend()).append(",VERSION) SELECT '0',")
                        .append(sBldr_.getPKColList()).append(",").toString();
        loadTVSQL2_ = new StringBuffer().append(" FROM ").append(myFullMirrorName_).toString();

        deleteCVEntrySQL1_ = new StringBuffer().append("DELETE FROM ").append(myCVName_).append(" WHERE CLIENT=?").toString();

        // Counting rather than selecting lets clientVersionExists read a single value.
        queryCVEntrySQL1_ = new StringBuffer().append("SELECT COUNT(*) FROM ").append(myCVName_).append(" WHERE CLIENT=?").toString();

        // Strictly less than, so rows at exactly the minimum client version are kept.
        pruneTVSQL1_ = new StringBuffer().append("DELETE FROM ").append(myTVName_).append(" WHERE VERSION < ?").toString();

        // Reads the global client version table in the support schema.
        getMinGCVSQL1_ = new StringBuffer().append("SELECT MIN(VERSION) FROM ").append(mySchema_).append(".GLOBALCV").toString();

        // Ends in "<= " so pruneCVTable appends its version literal; the delete below uses the
        // same condition so the logged clients match the deleted rows.
        selectCVSQL1_ = new StringBuffer().append("SELECT CLIENT FROM ").append(myCVName_).append(" WHERE OUT_VERSION <= ").toString();

        //Prune the ClientVersion table of old entries
        pruneCVSQL1_  = new StringBuffer().append("DELETE FROM ").append(myCVName_).append(" WHERE OUT_VERSION <= ").toString();

        // For checking if device is up to date
        selectCVSQL2_ = new StringBuffer().append("SELECT COUNT(CLIENT) FROM ")
                             .append(myCVName_)
                             .append(" WHERE CLIENT = ? AND OUT_VERSION = ?")
                             .toString();

        // Integer.MAX_VALUE is the pending-window marker that confirmStagedEntries rewrites to the
        // real version.
        updateSTSQL3_ = new StringBuffer().append("UPDATE ").append(mySTName_)
                             .append(" SET SWVER = ? WHERE SWVER = ")
                             .append(String.valueOf(Integer.MAX_VALUE))
                             .toString();

        // Negative OUT_VERSION values are excluded from the minimum.
        getMinCVSQL1_ = new StringBuffer().append("SELECT MIN(OUT_VERSION) FROM ").append(myCVName_)
                             .append(" WHERE OUT_VERSION >= 0")
                             .toString();

        //Minimum stage version still in use
        getMinCVSQL2_ = new StringBuffer().append("SELECT MIN(STAGE_VERSION) FROM ")
                             .append(myCVName_)
                            .append(" WHERE STAGE_VERSION >= 0")
                            .toString();

        //Changes identified by the replication engine plus the accepted
        //staged changes of a sync window: PK columns, CLIENT, DELETED
        selectAllChanges_ =  new StringBuffer().append(myRepEngine_.getIdentifyChangesSQL(myFullMirrorName_)).append(" UNION ALL ")
                             .append("SELECT ").append(sBldr_.getPKColListPrepend()).append(", CLIENT,CASE OP WHEN 'D' THEN 1 ELSE 0 END CASE FROM ")
                             .append(mySTName_).append(" WHERE ACCEPT >=0 AND SWVER = ").toString();
        // Binds CLIENT at 1, VERSION at 2, DELETED at 3 and the PK equality values from 4, the
        // layout updateTupleVersionTableDefault follows.
        updateTVSQL_ = new StringBuffer().append("UPDATE ").append(myTVName_).append(" SET CLIENT = ? , VERSION = ? , DELETED = ? ")
                                 .append(" WHERE ").append(sBldr_.getPKEqualityTest(myTVName_)).toString();

          // No column list is given, so values follow TV's column order SRID, PKs, VERSION,
          // DELETED, CLIENT; with 2 PKs the result is "INSERT INTO TV VALUES ('0',?,?, ?,?,?)".
          insertTVSQL_ = new StringBuffer().append("INSERT INTO ").append(myTVName_).append(" VALUES ('0',").toString();
        	// One placeholder per PK; the three trailing placeholders take VERSION at n+1, DELETED
        	// at n+2 and CLIENT at n+3.
        	for(int i = 0; i < myPKCount_; i++){
        		insertTVSQL_ = new StringBuffer().append(insertTVSQL_).append("?,").toString();
        	}
        	insertTVSQL_ = new StringBuffer().append(insertTVSQL_).append(" ?,?,?)").toString();
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "initialize", null);
        }
    }

    /**
     * Initialize the max TV entry for this table.
     *
     * @param iConn   An open database connection
     * @exception     SQLException  if a SQL exception occurs
     *
     */
    void initMaxTV(Connection iConn) throws SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "initMaxTV", new Object[] {iConn}  );
        }

        // The alias lets the value be read by label.
        String sql = new StringBuffer().append("SELECT MAX(VERSION) AS MAXTV FROM ").append(myTVName_).toString();

        Statement stmt = null;
        ResultSet rs = null;
        // Stays -1 only when no row comes back; an aggregate always returns a row, so in practice
        // an empty TV gives NULL, read as 0, and setMaxTV(0) is called.
        int maxTV = -1;

        try {
            stmt = iConn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
          	  maxTV = rs.getInt("MAXTV");
          	  setMaxTV(maxTV);
            }
        } finally {
            try{
                   if (stmt != null) stmt.close();
                   if (rs != null) rs.close();
               }catch(Exception e){}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "initMaxTV",  new Object[] {new Integer(maxTV)}  );
        }
    }


    /**
     * Return true if the client ST version is stale
     * <p>
     *
     * @param  iConn                An open database connection
     * @param  iClient              The client
     * @param  iVersion             Current server version
     * @return boolean              true if client ST version is stale
     */
    boolean isClientStale(Connection iConn, String iClient, int iVersion) throws SQLException{

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "isClientStale", new Object[]  { iConn, iClient, new Integer(iVersion) });
        }

        PreparedStatement pStmt = null; ResultSet rs = null;
        // Starts as stale so a missing CV row, or a failed query, never reports the client as
        // current.
        boolean ret = true;

        try {

            // Matches the client together with the given version, so a CV row at any other
            // OUT_VERSION still counts as stale.
            pStmt = iConn.prepareStatement(selectCVSQL2_);

            pStmt.setString(1, iClient);
            pStmt.setInt(2, iVersion);

            rs = pStmt.executeQuery();
            //Should be one row in the CV table if this client is NOT stale

            if (rs.next()) {

                 // E.g. client at OUT_VERSION 7 checked with iVersion 7 gives false; checked with
                 // 8, or absent from CV, gives true.
                 if (rs.getInt(1) != 0) ret = false;
            }

        } finally {
            try{
                if (pStmt != null) pStmt.close();
                if (rs != null) rs.close();
               }catch(Exception e){}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "isClientStale", new Object[] { new Boolean(ret)} );
        }

        return ret;

    }

    /**
     * Returns true if the Client already exists in the output table.
     *
     * @param   iConnection         An open database connection
     * @param   iClient             The client ID
     * @exception                   SQLException  if a SQL exception occurs
     *
     * @return                      True if the Client exists in the output table
     */
    public boolean isResultInOutputTable(Connection iConnection, String iClient) throws SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "isResultInOutputTable", new Object[]  { iConnection, iClient });
        }

        PreparedStatement pStmtR = null;
        ResultSet rs = null;
        boolean ret = false;

        try {
            // Test if the client id is already in the Output table
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "isResultInOutputTable", new StringBuffer().append("Preparing statement: ").append(testOTSQL1_).toString());
            }

            // The statement is prepared on every call; the client is its only parameter.
            pStmtR = iConnection.prepareStatement(testOTSQL1_);
            pStmtR.setString(1, iClient);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "isResultInOutputTable", new Object[] {iClient}, testOTSQL1_);
            }

            rs = pStmtR.executeQuery();

            // One or more OT rows for the client count as present.
            if (rs.next()) {
                ret = true;
           }

        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "isResultInOutputTable", e);}
            throw e;
        } finally{
            try{
                if (pStmtR != null) pStmtR.close();
                if (rs != null) rs.close();
               }catch(Exception e){}
            }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "isResultInOutputTable", new Object[] { new Boolean(ret)} );
        }

        return ret;
    }

    /**
     * Move updates to mirror
     */
    private void moveUpdatesToMirror(Connection iConnection) throws SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "moveUpdatesToMirror", new Object[] {iConnection} );
        }

        ResultSet  rs = null;
        Statement  stmt = null;
        PreparedStatement pStmtQ = null, pStmtU = null, pStmtI = null, pStmtD = null, pStmtB = null, pStmtR = null;
        ResultSetMetaData  rsmd = null;
        int[] tPKColType, tPKColScale, tDColType, tDColScale;

        try {

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Preparing statement: ").append(updateMirrorSQL1_).toString());
            }

            // Selects the accepted staged rows of the window held in mySyncVersion_, so the caller
            // must have set it for the current window.
            pStmtQ = iConnection.prepareStatement(updateMirrorSQL1_);
            pStmtQ.setInt(1,mySyncVersion_);

            // Only the DV variant of the query has a second SWVER parameter.
            if (useDefaultValues_) {
                pStmtQ.setInt(2, mySyncVersion_);
            }

            if (DSYUtilities.tracingSQL()) {
               DSYUtilities.traceSQL(CLASSNAME, "moveUpdatesToMirror", new Object[] {new Integer(mySyncVersion_),new Integer(mySyncVersion_)}, updateMirrorSQL1_);
            }

            rs = pStmtQ.executeQuery();

            tPKColType = null;
            tPKColScale = null;
            tDColType = null;
            tDColScale = null;

        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);}
            // Only the query statement is closed here because the finally block of the later try
            // has not been entered yet.
            DSYUtilities.close(pStmtQ);
            throw e;
        }

        try {

           // Column 1 is OP, PKs occupy 2..n+1 and data columns follow; with 2 PKs, 3 subscribed
           // and 1 default column the PK types come from columns 2 and 3 and data types from 4 to
           // 7.
           rsmd = rs.getMetaData();
           tPKColType = new int[myPKCount_];
           tPKColScale = new int[myPKCount_];

           for (int i=0; i < myPKCount_; i++) {
               tPKColType[i] = rsmd.getColumnType(i+2);
              tPKColScale[i] = rsmd.getScale(i+2);
           }

           tDColType = new int[mySyncDCCount_ + myDefaultCount_];
           tDColScale = new int[mySyncDCCount_ + myDefaultCount_];

           for (int i=0; i < mySyncDCCount_ + myDefaultCount_; i++) {
               tDColType[i] = rsmd.getColumnType(i+2+myPKCount_);
              tDColScale[i] = rsmd.getScale(i+2+myPKCount_);
           }


        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);}
            throw e;
        }

        try {
            // For PK-only tables no UPDATE statement exists, and the update branch below checks
            // the same flag, so the null pStmtU is never used.
            if (!primaryKeysOnly_){

                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Preparing statement: ").append(updateMirrorSQL2_).toString());
                }
                pStmtU = iConnection.prepareStatement(updateMirrorSQL2_);
            }

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Preparing statement: ").append(updateMirrorSQL3_).toString());
            }
            pStmtI = iConnection.prepareStatement(updateMirrorSQL3_);

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Preparing statement: ").append(updateMirrorSQL4_).toString());
            }
            pStmtD = iConnection.prepareStatement(updateMirrorSQL4_);

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Preparing statement: ").append(updateSTSQL1_).toString());
            }
            pStmtB = iConnection.prepareStatement(updateSTSQL1_);

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Preparing statement: ").append(updateMirrorSQL5_).toString());
            }
            pStmtR = iConnection.prepareStatement(updateMirrorSQL5_);

            // Buffers reused for every row; each row overwrites all positions before any statement
            // is bound.
            Object[] rsPKs = new Object[myPKCount_];
            Object[] rsDCs = new Object[mySyncDCCount_ + myDefaultCount_];

            while (rs.next()) {

                String tOp = rs.getString(1);

                for (int i=0; i <myPKCount_; i++) {
                    // Values are read by column label, while SQL types come from positions, so
                    // labels and positions must describe the same columns.
                    rsPKs[i] = rs.getObject(myPKListPrepend_[i]);
                }

                for (int i=0; i < mySyncDCCount_; i++) {
                    rsDCs[i] = rs.getObject(mySyncDCListPrepend_[i]);
                }

                // Default values are stored after the subscribed values, matching the mirror
                // INSERT's column order.
                for (int i=mySyncDCCount_; i < mySyncDCCount_ + myDefaultCount_; i++) {
                    rsDCs[i] = rs.getObject(myDefaultListPrepend_[i-mySyncDCCount_]);
                }
                
                // Rows with a null OP are skipped; unknown OP characters fall through the switch
                // and are ignored as well.
                if (tOp != null) {

                    switch(tOp.charAt(0)) {

                        // New rows are inserted into the mirror, binding PKs at 1..n and data at
                        // n+1 onwards with the type and scale read from the query metadata.
                        case ReplicationStagingTableMgr.STAGING_NEW_VALUE:

                             for (int i=0; i < myPKCount_; i++) {
                                 pStmtI.setObject(i+1, rsPKs[i], tPKColType[i], tPKColScale[i]);
                             }

                             for (int i=0; i < mySyncDCCount_ + myDefaultCount_; i++) {
                                 pStmtI.setObject(i+1+myPKCount_, rsDCs[i], tDColType[i], tDColScale[i]);
                             }

                             // A failing row does not abort the pass: its values are traced, the
                             // staged rows for that key and window get ACCEPT -1 with the
                             // update-failed reject text, and the loop moves on.
                             try{

                                 pStmtI.executeUpdate();
                             } catch( SQLException e) {

                                 if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);}

                                 for (int i=0; i < myPKCount_; i++) {
                                     if(DSYUtilities.tracingError()) {DSYUtilities.traceError(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Primary key column ").append(i).append(" value: ").append(rsPKs[i]).append(", type: ").append(tPKColType[i]).toString());}
                                 }

                                 for (int i=0; i < mySyncDCCount_; i++) {
                                     if(DSYUtilities.tracingError()) {DSYUtilities.traceError(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Non-primary key column ").append(i).append(" value: ").append(rsDCs[i]).append(", type: ").append(tDColType[i]).toString());}
                                 }

                                 for (int i=mySyncDCCount_; i < mySyncDCCount_ + myDefaultCount_; i++) {
                                     if(DSYUtilities.tracingError()) {DSYUtilities.traceError(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Default Value column ").append(i).append(" value: ").append(rsDCs[i]).append(", type: ").append(tDColType[i]).toString());}
                                 }

                                 // The reject statement binds the window at 1 and the PK values
                                 // from 2.
                                 pStmtR.setInt(1, mySyncVersion_);
                                 for (int i=0; i < myPKCount_; i++) {
                                     pStmtR.setObject(i+2, rsPKs[i], tPKColType[i], tPKColScale[i]);
                                 }

                                 if (DSYUtilities.tracingSQL()) {
                                    DSYUtilities.traceSQL(CLASSNAME, "moveUpdatesToMirror", null, updateMirrorSQL5_);
                                 }

                                 pStmtR.executeUpdate();

                                 continue;
                             }
                             continue;

                        // Staged deletes remove the mirror row by key; deleting a key that is
                        // absent affects zero rows and raises no error.
                        case ReplicationStagingTableMgr.STAGING_OLD_VALUE:

                            for (int i=0; i < myPKCount_; i++) {
                                 pStmtD.setObject(i+1, rsPKs[i], tPKColType[i], tPKColScale[i]);
                            }

                            try{

                                  pStmtD.executeUpdate();
                            } catch(SQLException e) {

                                  if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);}

                                  for (int i=0; i < myPKCount_; i++) {
                                      if(DSYUtilities.tracingError()) {DSYUtilities.traceError(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Primary key column ").append(i).append(" value: ").append(rsPKs[i]).append(", type: ").append(tPKColType[i]).toString());}
                                  }

                                  pStmtR.setInt(1,mySyncVersion_);
                                  for (int i=0; i < myPKCount_; i++) {
                                      pStmtR.setObject(i+2, rsPKs[i], tPKColType[i], tPKColScale[i]);
                                  }

                                  if (DSYUtilities.tracingSQL()) {
                                     DSYUtilities.traceSQL(CLASSNAME, "moveUpdatesToMirror", null, updateMirrorSQL5_);
                                  }

                                 pStmtR.executeUpdate();

                                 continue;
                            }

                            continue;

                        // No mirror statement runs for this case; only the staged rows of this key
                        // and window are written with OP set to the batched value.
                        case ReplicationStagingTableMgr.STAGING_BATCHED_INSERT_VALUE:

                            pStmtB.setInt(1,mySyncVersion_);
                            for (int i=0; i < myPKCount_; i++) {
                                pStmtB.setObject(i+2, rsPKs[i], tPKColType[i], tPKColScale[i]);
                            }

                            if (DSYUtilities.tracingSQL()) {
                                DSYUtilities.traceSQL(CLASSNAME, "moveUpdatesToMirror", null, updateSTSQL1_);
                            }

                            pStmtB.executeUpdate();

                            continue;

                        // A PK-only table has no columns to update, so the staged update is
                        // rejected with the update-failed reject text.
                        case ReplicationStagingTableMgr.STAGING_UPDATE_VALUE:

                            if (primaryKeysOnly_) {

                                pStmtR.setInt(1,mySyncVersion_);
                                for (int i=0; i < myPKCount_; i++) {
                                    pStmtR.setObject(i+2, rsPKs[i], tPKColType[i], tPKColScale[i]);
                                }

                                if (DSYUtilities.tracingSQL()) {
                                    DSYUtilities.traceSQL(CLASSNAME, "moveUpdatesToMirror", null, updateMirrorSQL5_);
                                }
                                pStmtR.executeUpdate();

                            } else {

                                // SET values are bound at 1..m and PKs follow; with 3 subscribed
                                // columns and 2 PKs the keys go to positions 4 and 5.
                                for (int i=0; i < mySyncDCCount_; i++) {
                                    pStmtU.setObject(i+1, rsDCs[i], tDColType[i], tDColScale[i]);
                                }

                                for (int i=0; i < myPKCount_; i++) {
                                    pStmtU.setObject(i+mySyncDCCount_+1, rsPKs[i], tPKColType[i], tPKColScale[i]);
                                }

                                try {
                                    // An UPDATE that matches no mirror row affects zero rows
                                    // without an exception, so the staged row is not rejected in
                                    // that case.
                                    pStmtU.executeUpdate();
                                } catch (SQLException e) {

                                    if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);}

                                    for (int i=0; i < myPKCount_; i++) {
                                        if(DSYUtilities.tracingError()) {DSYUtilities.traceError(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Primary key column ").append(i).append(" value: ").append(rsPKs[i]).append(", type: ").append(tPKColType[i]).toString());}
                                    }

                                    for (int i=0; i < mySyncDCCount_; i++) {
                                        if(DSYUtilities.tracingError()) {DSYUtilities.traceError(CLASSNAME, "moveUpdatesToMirror", new StringBuffer().append("Non-primary key column ").append(i).append(" value: ").append(rsDCs[i]).append(", type: ").append(tDColType[i]).toString());}
                                    }

                                    pStmtR.setInt(1,mySyncVersion_);
                                    for (int i=0; i < myPKCount_; i++) {
                                        pStmtR.setObject(i+2, rsPKs[i], tPKColType[i], tPKColScale[i]);
                                    }

                                    if (DSYUtilities.tracingSQL()) {
                                        DSYUtilities.traceSQL(CLASSNAME, "moveUpdatesToMirror", null, updateMirrorSQL5_);
                                    }

                                    pStmtR.executeUpdate();

                                    continue;
                                }
                            }
                    }
                }
            }
        } catch (SQLException e) {
            // Errors not handled per row, such as from rs.next or a reject statement, end the
            // pass; they are logged as DSYD014E and rethrown, and changes already made are not
            // undone here.
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().logDatabasename( Messages.DSYD014E, msgArgs, myDatabaseName_);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);}
            throw e;
        } finally{
            try{
                   if (stmt != null) stmt.close();
                   if (pStmtQ != null) pStmtQ.close();
                   if (pStmtU != null) pStmtU.close();
                   if (pStmtI != null) pStmtI.close();
                   if (pStmtD != null) pStmtD.close();
                   if (pStmtB != null) pStmtB.close();
                   if (pStmtR != null) pStmtR.close();
                   if (rs != null) rs.close();
            }catch(Exception ignored) {}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "moveUpdatesToMirror", null);
        }
    }


    /**
     * Prune old client version CV table entries.
     *
     * @param   iVer               Version number less than or equal to which records should be removed
     */
    void pruneCVTable(Connection iConn, int iVer) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "pruneCVTable", new Object[] {iConn, new Integer(iVer)} );
        }

        Statement stmt = null;
        ResultSet rs = null;
        DSYDatabase dsyDb = DSYDatabase.getSingleInstance();

        String tStr; // Build the SQL statement string

        try {

            stmt = iConn.createStatement();

            //Determine who we're pruning
            tStr = new StringBuffer().append(selectCVSQL1_).append(String.valueOf(iVer)).toString();

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "pruneCVTable", null, tStr);
            }

            rs = stmt.executeQuery(tStr);

            while (rs.next()) {
               // Each CLIENT value is split at its first underscore: the part before is passed as
               // the type and the part after as the device id, e.g. "X_abc" gives type "X" and id
               // "abc", so every pruned id must contain an underscore.
               String c = rs.getString(1);
               int i = c.indexOf("_");

               //Log which devices/clients we're pruning.
               Device dev = dsyDb.getDeviceByIdType(c.substring(i + 1), c.substring(0, i));
               Client client = dsyDb.getClientByDeviceIdType(c.substring(i + 1), c.substring(0, i));
               // A message is logged only when both device and client are found; unknown ids are
               // pruned silently.
               if (dev != null && client != null){
                 dsyDb.logUsername(Messages.DSYS016I, new String [] {client.getName()  , myTableInfo_.getFullSourceTableName()}, client.getName());
               }
           }

          // The delete uses the same condition as the select above, so exactly the logged clients'
          // rows go.
          tStr = new StringBuffer().append(pruneCVSQL1_).append(String.valueOf(iVer)).toString();

          if (DSYUtilities.tracingSQL()) {
              DSYUtilities.traceSQL(CLASSNAME, "pruneCVTable", null, tStr);
          }

          stmt.executeUpdate(tStr);

        } catch (SQLException e) {
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "pruneCVTable", e);}

        } finally {
            try{
                       if (rs != null) {
                            rs.close();
                            rs = null;
                       }
                       if (stmt != null) {
                          stmt.close();
                          stmt = null;
                       }
               }catch(Exception e){}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "pruneCVTable", null);
        }
    }

    /**
     * Prune the master backend of historical TV changes
     *
     */
    void pruneTVTable(Connection iConn, int minCV) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "pruneTVTable", new Object[] {iConn, new Integer(minCV)} );
        }

        PreparedStatement pStmt = null;
        try {
            // The cached maximum tuple version for this mirror, kept by the db manager and updated
            // through setMaxTV.
            int maxTV = myDbMgr_.getMaxTV(myFullMirrorName_, null);

            // Pruning runs only for a positive minimum no larger than the maximum version: minCV 8
            // with max 12 deletes VERSION < 8, while minCV 0, such as getMinCV returns for an
            // empty CV, deletes nothing.
            if (minCV > 0 && minCV <= maxTV) {

                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo(CLASSNAME, "pruneTVTable", new StringBuffer().append("Preparing statement: ").append(pruneTVSQL1_).toString());
                }

                pStmt = iConn.prepareStatement(pruneTVSQL1_);
                pStmt.setInt(1, minCV);

                if (DSYUtilities.tracingSQL()) {
                       DSYUtilities.traceSQL(CLASSNAME, "pruneTVTable", new Object[] {new Integer(minCV)}, pruneTVSQL1_);
                }

                pStmt.executeUpdate();
            }

            } catch (SQLException e) {
                if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "pruneTVTable", e);}
            } finally {
                try{
                   if (pStmt != null) {
                        pStmt.close();
                        pStmt = null;
                   }
               }catch(Exception e){}
           }
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "pruneTVTable", null);
        }
    }



    /**
     * Used when the start recovers from an interrupted sync window.
     * Staged inserts of the current sync window whose primary key already
     * exists in the mirror are marked as batched inserts.
     *
     * @exception                   SQLException
     */
    private void recoverStagingTableInserts(Connection iConnection) throws SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "recoverStagingTableInserts",  new Object[]{iConnection}  );
        }

        PreparedStatement pStmt = null;

        try {
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "recoverStagingTableInserts", new StringBuffer().append("Preparing statement: ").append(recoverSTSQL1_).toString());
            }
            // Inserts of the window whose key the mirror already holds are relabelled as batched,
            // so moveUpdatesToMirror no longer tries to insert an existing key.
            pStmt = iConnection.prepareStatement(recoverSTSQL1_);
            pStmt.setInt(1, mySyncVersion_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "recoverStagingInserts", new Object[] { new Integer(mySyncVersion_)}, recoverSTSQL1_);
            }

            pStmt.executeUpdate();

        } catch (SQLException e) {
            String [] msgArgs = {mySTName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().logDatabasename( Messages.DSYD022E, msgArgs, msgArgs[1]);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "recoverStagingInserts", e);}
            throw e;
        } finally {
            try{
                   if (pStmt != null) pStmt.close();
            }catch(Exception ignored){}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "recoverStagingTableInserts",  null );
        }
    }


    /**
     * Releases a lock on the OT table.
     */
    void releaseOTLock() {

       synchronized(oTLock_) {
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "releaseOTLock", "Releasing OT lock.");
            }

            // Clears the flag and wakes one waiter, which rechecks the flag in its loop; the flag
            // is cleared whichever thread calls this.
            isOTLocked_ = false;
            oTLock_.notify();
       }
    }

    private void removeIncompleteStagedClients(Connection iConnection) throws SQLException, SessionMonitorException {

          if (DSYUtilities.tracingEntry()) {
              DSYUtilities.traceEntry(CLASSNAME, "removeIncompleteStagedClients", new Object[] {iConnection}  );
          }

          PreparedStatement stmt = null;

          try {
              // An empty client list returns at once, leaving every staged row of the window in
              // place.
              Vector tClients = mySM_.getClientsForStaging();

              if (tClients.isEmpty()) {
                  return;
              }

              // Build the where part
              StringBuffer tSB = new StringBuffer(" AND (CLIENT = ?");

              // One placeholder per client, e.g. three clients give " AND (CLIENT = ? OR CLIENT =
              // ? OR CLIENT = ?)".
              for (int i=1; i < tClients.size(); i++) {
                  tSB.append(" OR CLIENT = ?");
              }

              tSB.append(")");

              // The window is a literal, e.g. 20 gives "DELETE FROM ST WHERE SWVER = 20 AND
              // (CLIENT = ? ...)".
              String tStr = new StringBuffer().append(deleteSTSQL2_).append(mySyncVersion_).append(tSB.toString()).toString();

              // Bind the clients to the where part
              stmt = iConnection.prepareStatement(tStr);

              for (int i=0; i < tClients.size(); i++) {
                  // Every element of the vector must be a String, or the cast throws.
                  stmt.setString(i + 1, (String)tClients.elementAt(i));
              }

              if (DSYUtilities.tracingSQL()) {
                  DSYUtilities.traceSQL("ReplicationTableMgr", "recoverStagingInserts", tClients.toArray(), tStr);
              }

              stmt.executeUpdate();

          } catch (SQLException e) {
                  String [] msgArgs = {mySTName_, myDatabaseName_};
                            DSYDatabase.getSingleInstance().logDatabasename( Messages.DSYD022E, msgArgs, msgArgs[1]);
                  if(DSYUtilities.tracingException()) {DSYUtilities.traceException("ReplicationTableMgr", "recoverStagingInserts", e);}
                  throw e;
          } finally {
              try{
                         if (stmt != null) stmt.close();
                 }catch(Exception e){}
          }

          if (DSYUtilities.tracingExit()) {
              DSYUtilities.traceExit(CLASSNAME, "removeIncompleteStagedClients", null);
          }
     }


    /**
     * Remove the entries related to the given client from all CV tables
     *
     * @exception                   SQLException
     */
    public static void resetDevice(DSYDatabase iDb, String iClient) throws SQLException {

        if (DSYUtilities.tracingEntry()) {

            DSYUtilities.traceEntry(CLASSNAME, "resetDevice", new Object[] {iDb, iClient} );
        }

        // The schema is fixed as "DSY" here because the static method has no instance schema to
        // use.
        String sql1 = "DELETE FROM DSY.";
        String sql2 = " WHERE CLIENT = ?";

        DatabaseMetaData metadata = null;
        ResultSet rs = null;
        Connection con = null;
        PreparedStatement stmt = null;

        try {

            con = iDb.getConnection();
            // A null connection is turned into an SQLException naming the JDBC server.
            if (con == null) {
                throw new SQLException("Could not get a connection to database " +
                    iDb.getJdbcServer());
            }

            metadata = con.getMetaData();
            // Finds every table in schema DSY whose name begins with CV, so a client is removed
            // from each table's client version table in one call.
            rs = metadata.getTables(null, "DSY", "CV%", null);

            while (rs.next()) {

                String tStr = new StringBuffer().append(sql1).append(rs.getString(3)).append(sql2).toString();

                if (DSYUtilities.tracingSQL()) {
                  DSYUtilities.traceSQL("ReplicationTableMgr", "resetDevice", new Object[] {iClient}, tStr);
                }

                // The previous table's statement is closed before the next is prepared, so at most
                // one is open at a time.
                DSYUtilities.close(stmt);
                stmt = con.prepareStatement(tStr);
                stmt.setString(1, iClient);
                stmt.executeUpdate();
            }

        } finally {

            DSYUtilities.close(rs);
            DSYUtilities.close(stmt);
            // The connection is released to the database object even when a delete fails.
            iDb.release(con);
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("ReplicationTableMgr", "resetDevice", null);
        }

    }


    /**
     * Sets the master conflict reject code on rejected entries of the
     * current sync window that have no reject code
     *
     * @exception                   SQLException
     */
    private void rejectNonRefreshedClientUpdates(Connection iConnection) throws SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "rejectNonRefreshedClientUpdates",  new Object[] {iConnection}  );
        }

        PreparedStatement pStmt = null;

        try {
            // Rows of the window already rejected with an empty reject code get the
            // master-conflict code; rows with any other code, or still accepted, are left alone.
            pStmt = iConnection.prepareStatement(resolveSTSQL6_);
            pStmt.setInt(1, mySyncVersion_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "rejectNonRefreshedClientUpdates", new Object[] {new Integer(mySyncVersion_)}, resolveSTSQL6_);
            }

            pStmt.executeUpdate();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "rejectNonRefreshedClientUpdates", e);}
            throw e;
        } finally {
            try{
                 if (pStmt != null) {
                      pStmt.close();
                      pStmt = null;
                 }
            }catch(Exception ignored) {}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "rejectNonRefreshedClientUpdates", null);
        }

    }


    /**
     * Resolve uplink updates against current mirror data.  Any updates whose
     * version is earlier than the maximum version in the tuple version
     * table and which are from different clients are suspect
     *
     * @exception                   SQLException
     */
    private void resolveClientUpdatesWithMirror(Connection iConnection) throws SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "resolveClientUpdatesWithMirror",  new Object[] { iConnection }  );
        }

        PreparedStatement pStmt = null;

        try {
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithMirror", new StringBuffer().append("Preparing statement: ").append(resolveSTSQL1_).toString());
            }

            // Both parameters get the window version: the outer filter and the correlated
            // subquery.
            pStmt = iConnection.prepareStatement(resolveSTSQL1_);

            pStmt.setInt(1, mySyncVersion_);
            pStmt.setInt(2, mySyncVersion_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "resolveClientUpdatesWithMirror", new Object[] {new Integer(mySyncVersion_),new Integer(mySyncVersion_)}, resolveSTSQL1_);
            }

            pStmt.executeUpdate();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "resolveClientUpdatesWithMirror", e);}
            throw e;
        }

        try {
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithMirror", new StringBuffer().append("Preparing statement: ").append(resolveSTSQL2_).toString());
            }
            // The first statement is closed before the variable is reused for the delete of staged
            // deletes whose key is missing from the mirror, so moveUpdatesToMirror never receives
            // them.
            if (pStmt != null) pStmt.close();
            pStmt = iConnection.prepareStatement(resolveSTSQL2_);
            pStmt.setInt(1,mySyncVersion_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "resolveClientUpdatesWithMirror", new Object[] {new Integer(mySyncVersion_)}, resolveSTSQL2_);
            }

            pStmt.executeUpdate();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "resolveClientUpdatesWithMirror", e);}
            throw e;
        } finally {
            try{
                   if (pStmt != null) pStmt.close();
            }catch(Exception ignored) {}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "resolveClientUpdatesWithMirror", null);
        }

    }

    /**
     * Reject all but the latest acceptable client updates for each primary key
     *
     * @exception                   SQLException
     */
     private void resolveClientUpdatesWithPeers(Connection iConnection) throws SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "resolveClientUpdatesWithPeers",  new Object[] {iConnection}  );
        }

        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;
        PreparedStatement pStmtQ = null;
        ResultSetMetaData rsmd = null;
        ResultSet rs = null;
        ResultSet rs1 = null;

        try {

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithPeers", new StringBuffer().append("Preparing statement: ").append(resolveSTSQL3_).toString());
            }
            // Finds keys staged more than once: EXCEPT ALL removes one copy of each key, e.g. key
            // K staged 3 times leaves K,K and DISTINCT reports K once, while a key staged once
            // disappears; both parameters are the window.
            pStmt = iConnection.prepareStatement(resolveSTSQL3_);
            pStmt.setInt(1, mySyncVersion_);
            pStmt.setInt(2, mySyncVersion_);

            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "resolveClientUpdatesWithPeers", new Object[] {new Integer(mySyncVersion_),new Integer(mySyncVersion_)}, resolveSTSQL3_);
            }

            rs = pStmt.executeQuery();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "resolveClientUpdatesWithPeers", e);}
            DSYUtilities.close(pStmt);
            throw e;
        }

        try {
            // The first n result columns are the PKs; their types and scales are reused to bind
            // the per-key statements.
            rsmd = rs.getMetaData();
        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "resolveClientUpdatesWithPeers", e);}
            DSYUtilities.close(rs);
            DSYUtilities.close(pStmt);
            throw e;
        }

        try {

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithPeers", new StringBuffer().append("Preparing statement: ").append(resolveSTSQL4_).toString());
            }
            // The first statement is kept so the finally block can close it after pStmt is reused.
            pStmtQ = pStmt;
            pStmt = iConnection.prepareStatement(resolveSTSQL4_);

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME, "recoverStagingTableInserts", new StringBuffer().append("Preparing statement: ").append(resolveSTSQL5_).toString());
            }
            pStmt1 = iConnection.prepareStatement(resolveSTSQL5_);

            int[] tColType = new int[myPKCount_];
            int[] tColScale = new int[myPKCount_];

            for (int i = 1; i <= myPKCount_; i++) {
                tColType[i-1] = rsmd.getColumnType(i);
                tColScale[i-1] = rsmd.getScale(i);

            }

            while (rs.next()) {

                for (int i = 1; i <= myPKCount_; i++) {
                    // PK values go to positions 1..n and the window to n+1, as the per-key query
                    // expects.
                    pStmt.setObject(i, rs.getObject(i), tColType[i-1], tColScale[i-1]);
                }

                pStmt.setInt(myPKCount_+1, mySyncVersion_);
                // Re-executing the same prepared statement closes the previous key's result set,
                // so only the last one is left for the finally block.
                rs1 = pStmt.executeQuery();
                // Rows come in descending ACCEPT order, e.g. client B at ACCEPT 15 and client A at
                // 12 for key K: B's row is skipped and A's rows for K get the peer-conflict code.
                rs1.next();  //skip the first entry: it is the one that is kept

                //add conflict messages for each device with a prior conflicting update
                while (rs1.next()) {
                    pStmt1.setString(1,rs1.getString(1));

                    for (int i = 1; i <= myPKCount_; i++) {
                         pStmt1.setObject(i+1, rs.getObject(i), tColType[i-1], tColScale[i-1]);
                    }

                    pStmt1.executeUpdate();
                 }
            }

        } catch (SQLException e) {
            String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                      DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
            if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "resolveClientUpdatesWithPeers", e);}
            throw e;

        } finally {
            try{
                   if (pStmt != null) pStmt.close();
                   if (pStmt1 != null) pStmt1.close();
                   if (rs != null) rs.close();
                   if (rs1 != null) rs1.close();
                   if (pStmtQ != null) pStmtQ.close();
            } catch(Exception ignored){}
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "resolveClientUpdatesWithPeers", null);
        }

    }


    /**
     * updates the ST table entries for the writes in the current
     * uplink
     *
     * @exception                   SQLException
     * @exception                   SessionMonitorException
     */
    public void resolveStagedUpdates(Connection iConnection, int iVersion) throws SQLException, SessionMonitorException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "resolveStagedUpdates", new Object[] {iConnection, new Integer(iVersion)}  );
        }

        // Stored before the three steps because each of them reads the field instead of taking the
        // version.
        mySyncVersion_ = iVersion;

        // Runs first so only rejects that already lack a code get the master-conflict text; the
        // later steps set their own codes.
        rejectNonRefreshedClientUpdates(iConnection);

        resolveClientUpdatesWithMirror(iConnection);

        // Runs after the mirror check so rows already rejected there (ACCEPT -1) are left out of
        // the peer comparison by its accept >= 0 filters.
        resolveClientUpdatesWithPeers(iConnection);

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "resolveStagedUpdates", null);
        }
    }

    /**
     * setMaxTV
     *
     * @param iVersion The tuple version
     */
    public void setMaxTV(int iVersion){
        // Stored in the db manager under the full mirror name, where pruneTVTable reads it back.
        myDbMgr_.setMaxTV(myFullMirrorName_, iVersion);
    }

    /**
     * setRecoverStart
     *
     * @param iRecoverStart True if start is a product of last sync window crash
     */
    public void setRecoverStart(boolean iRecoverStart){
        recoverStart_ = iRecoverStart;
    }

    /**
     * setSyncVersion
     *
     * @param iVersion The sync version
     */
    public void setSyncVersion(int iVersion) {

        mySyncVersion_ = iVersion;
    }


    /**
     * Set up database replication support objects.
     *
     * @param iSubscription    Subscription whose tables need to be
     *                         set up for replication support.
     * @param iRDbTableInfoSet The set of tables that will be added to
     *                         the subscription
     * @exception              SessionMonitorException
     * @exception              ReplicationException
     * @exception              SQLException
     */
    public static void setup(Subscription iSubscription, Vector iRDbTableInfoSet) throws ReplicationException, SessionMonitorException, SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "setup", new Object[] {iSubscription, iRDbTableInfoSet} );
        }

        // Same rule as dropTables: the vector must be non-empty and the first table's database
        // serves the whole set.
        RDbTableInfo tFirst = (RDbTableInfo)iRDbTableInfoSet.elementAt(0);
        RDbInfo tDbInfo = tFirst.getDbInfo();
        String tDbName = tDbInfo.getName();
        RDbSessionMonitor rSM = null;

        rSM = RDbSessionMonitor.getInstance(tDbName);

        Connection tConn = null;

        try {

            tConn = DSYDatabase.getSingleInstance().getCachedDatabase(tDbName.toUpperCase(),
                                  "COM.ibm.db2.jdbc.app.DB2Driver",
                                  ((SubscriptionRDb)iSubscription.getObject()).getMirror().getUserid(),
                                  ((SubscriptionRDb)iSubscription.getObject()).getMirror().getPassword()).getConnection();

            // The connection is registered with the database's session monitor before any table is
            // created.
            rSM.addDatabase(tConn);

            Enumeration tSet = iRDbTableInfoSet.elements();

            while (tSet.hasMoreElements()) {
                RDbTableInfo tInfo = (RDbTableInfo)tSet.nextElement();
                ReplicationTableBuilder tTableBuilder = null;

                try{
                        tTableBuilder = new ReplicationTableBuilder(tInfo);
                }catch(ReplicationException e){
                        String [] msgArgs = {tInfo.getTargetSchemaName(), tInfo.getTargetTableName(), tDbName};
                                  DSYDatabase.getSingleInstance().logDatabasename( Messages.DSYD011E, msgArgs, msgArgs[2]);
                        if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "setup", e);}
                        throw e;
                }
                // Tables are created one at a time; a failure part way leaves earlier tables
                // created.
                tTableBuilder.createTables(tConn);
            }

        } finally {
             if (tConn != null) {
                 DSYDatabase.getSingleInstance().getCachedDatabase(tDbName.toUpperCase(),
                                       "COM.ibm.db2.jdbc.app.DB2Driver",
                                       ((SubscriptionRDb)iSubscription.getObject()).getMirror().getUserid(),
                                       ((SubscriptionRDb)iSubscription.getObject()).getMirror().getPassword()).releaseConnection(tConn);
                 tConn = null;
            }
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "setup", null);
        }

    }
    /**
     * Shuts down the ReplicationTableMgr.
     */
    void shutdown() {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "shutdown", null);
        }

        // Later calls that reach the table info, db manager or mapper throw NullPointerException;
        // the built SQL strings stay in place.
        myDbInfo_ = null;
        myTableInfo_ = null;
        myDbMgr_ = null;
        myTableMapper_ = null;

    }


     /**
     * This method is intended to be called to get this table manager's name when it's printed
     *
     * @return String A string representing this manager
     */
    public String toString() {
        return new String("ReplicationTableMgr for database " + myDatabaseName_ + ", table " + myFullMirrorName_);
    }

    public void updatesToMirror(Connection iConnection, int iVersion) throws SQLException {

        if (DSYUtilities.tracingEntry()) {
             DSYUtilities.traceEntry(CLASSNAME, "updatesToMirror", new Object[] {iConnection, new Integer(iVersion)}  );
        }

        // Stored before either step because both read it.
        mySyncVersion_ = iVersion;

        // The recovery step has to precede the move so relabelled inserts take the batched branch.
        if(recoverStart_) {recoverStagingTableInserts(iConnection);}

        moveUpdatesToMirror(iConnection);

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "updatesToMirror", null);
        }

     }


    /**
     * updateTupleVersionTable
     * Update the TV table with relevant uplink data.
     * SQL errors are logged and not passed on.
     *
     * @exception                       SQLException
     */
     void updateTupleVersionTable(Connection iConnection) throws SQLException {
         if (DSYUtilities.tracingEntry()) {
             DSYUtilities.traceEntry(CLASSNAME, "updateTupleVersionTable", new Object[] { iConnection} );
         }

         Statement stmt = null;
         PreparedStatement pStmt = null;
         ResultSet rs = null;
         boolean inLoad = false;

          try {

              stmt = iConnection.createStatement();
              // The emptiness probe and bulk load happen only until TV has been seen non-empty
              // once.
              if (!notFirstRep_) {
                  try {
                      // Reading TV probes whether it holds rows; one specific error code from the
                      // probe leads to dropping and recreating TV, and any other error goes to the
                      // outer catch.
                      rs = stmt.executeQuery(getTVRowsSQL_);
                  } catch (SQLException se) {
                      if (se.getErrorCode() != -1476) throw se;
                      // After recreation rs is still null, so the next test treats TV as empty and
                      // loads it.
                      dropAndRecreateTupleVersionTable(iConnection);
                    } 
                  if (rs == null || !rs.next()) {
                      if (rs != null) rs.close();
                      rs = null;
                      // Auto-commit is turned off so the ALTER and the load are committed together
                      // at the commit below; inLoad tells the catch block to roll them back.
                      iConnection.setAutoCommit(false);
                      inLoad = true;
                      String alterTvTable = new StringBuffer().append("ALTER TABLE ").append(myTVName_).append(" ACTIVATE NOT LOGGED INITIALLY").toString();

                      if (DSYUtilities.tracingSQL()) {
                         DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable", null, alterTvTable);
                      }
                      try {
                          stmt.executeUpdate(alterTvTable); 
                      } catch (SQLException sE) {
                          // Only the one error code checked here leads to recreating TV and
                          // repeating the ALTER once; any other error goes to the outer catch.
                          if (sE.getErrorCode() != -1749) throw sE;
                          dropAndRecreateTupleVersionTable(iConnection);
                          stmt.executeUpdate(alterTvTable); 
                      }

                      // Every mirror row gets the window version, e.g. window 20 over 500 mirror
                      // rows gives 500 TV rows at version 20, and setMaxTV(20) records it.
                      String loadTVSQL = new StringBuffer().append(loadTVSQL1_).append(String.valueOf(mySyncVersion_)).append(loadTVSQL2_).toString();
                      if (DSYUtilities.tracingSQL()) {
                         DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable", null, loadTVSQL);
                      }
                      stmt.executeUpdate(loadTVSQL);
                    iConnection.commit();
                    iConnection.setAutoCommit(true);
                    inLoad = false;
                    setMaxTV(mySyncVersion_);
                } else {
                    rs.close();
                    rs = null;
                    // TV already has rows, so later calls skip the probe and load entirely.
                    notFirstRep_ = true;
                 }
               }

                  // In default-value mode the DV rows of this window are removed once the TV work
                  // of the window starts.
                  if (useDefaultValues_) {

                    if (DSYUtilities.tracingInfo()) {
                         DSYUtilities.traceInfo(CLASSNAME, "UpdateTupleVersionTable", new StringBuffer().append("Preparing statement: ").append(deleteDVSQL1_).toString());
                    }

                    pStmt = iConnection.prepareStatement(deleteDVSQL1_);
                    pStmt.setInt(1, mySyncVersion_);
                    if (DSYUtilities.tracingSQL()) {
                       DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable", new Object[] {new Integer(mySyncVersion_)}, deleteDVSQL1_);
                    }
                    pStmt.executeUpdate();
                    pStmt.close();
                }

                if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable", null, updateSTSQL2_);
                }

                // Staged rows whose keys the engine reports through its reject query get ACCEPT -1
                // and the master-conflict code.
                stmt.executeUpdate(updateSTSQL2_);

                if (DSYUtilities.tracingInfo()) {
                           DSYUtilities.traceInfo(CLASSNAME, "UpdateTupleVersionTable", new StringBuffer().append("Preparing statement: ").append(selectSTSQL1_).toString());
                }
                // Rejected rows of the window are read only to be logged, one DSYD028I message
                // each.
                pStmt = iConnection.prepareStatement(selectSTSQL1_);
                pStmt.setInt(1,mySyncVersion_);

                if (DSYUtilities.tracingSQL()) {
                   DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable", new Object[] {new Integer(mySyncVersion_)}, selectSTSQL1_);
                }

                rs = pStmt.executeQuery();
                if (rs != null) {

                      String tDevId;
                      String tRejCode;

                      while (rs.next()) {

                          tDevId = rs.getString(1);
                          tRejCode = rs.getString(2);
                          StringBuffer pKBuf = new StringBuffer();

                          for (int i = 0; i < myPKCount_; i++){
                              // PK values are joined with " | ", e.g. key (7, "A") is logged as "7
                              // | A".
                              pKBuf.append(rs.getString(i+3));
                              if(i < myPKCount_ - 1) {pKBuf.append(" | ");}
                          }

                         String tPK = new String(pKBuf);
                         String[] msgArgs1= {myDatabaseName_, myMirrorSchema_, myMirrorName_, tPK, tDevId, tRejCode};
                                 DSYDatabase.getSingleInstance().logDatabasename( Messages.DSYD028I, msgArgs1, msgArgs1[0]);
                        }
               }
        } catch (SQLException e) {
             // A rollback is needed only while the load transaction is open; auto-commit is
             // restored either way.
             if (inLoad) {
                 try {
                     iConnection.rollback();
                     iConnection.setAutoCommit(true);
                 } catch (SQLException re) {}
             }
             // The error is logged but not rethrown, so the method continues to the strategy call.
             String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
                        DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
             if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "UpdateTupleVersionTable", e);}
        } finally {
                try {
                    if(rs!=null){ rs.close(); }
                    if (stmt != null) {stmt.close();}
                    if (pStmt != null) {pStmt.close();}
                } catch (SQLException e) {}
        }

        // The strategy's own TV update runs after this method's SQL, whether or not that SQL
        // succeeded.
        strategy_.updateTupleVersionTable(iConnection);

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "updateTupleVersionTable", null);
        }


    }

    /**
     * updateTupleVersionTableDefault
     * Update the TV table with relevant uplink data.
     * The work is retried when it fails because of a deadlock.
     * <p>
     * @see ReplicationTableMgr#updateTupleVersionTable
     * @exception                       SQLException
     */
    void updateTupleVersionTableDefault(Connection iConnection) throws SQLException {
         if (DSYUtilities.tracingEntry()) {
             DSYUtilities.traceEntry(CLASSNAME, "updateTupleVersionTableDefault", new Object[] { iConnection} );
         }

        int changes = 0;
        Statement  stmt      = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        PreparedStatement pStmt3 = null;
        ResultSet rs = null;
        ResultSetMetaData  rsmd = null;
        boolean deadlock = false;
        // The whole unit is repeated for as long as the error code checked in the catch block
        // keeps occurring; there is no retry limit.
        do{
              try {
                 deadlock = false;
                 changes = 0;
                 // Manual commit keeps the table lock, the new-row insert and the per-row updates
                 // in one transaction.
                 iConnection.setAutoCommit(false);
                 stmt = iConnection.createStatement();

                 //Obtain an exclusive lock on the TV table
                 String tStr = new StringBuffer().append("LOCK TABLE ").append(myTVName_).append(" IN EXCLUSIVE MODE").toString();
                 if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault", null, tStr);
                 }

                 // The exclusive lock is held until the commit or rollback below.
                 stmt.executeUpdate(tStr);

                 //Add TV entries for new inserts from the mirror and the staging table
                 String tempString = new StringBuffer().append(addTVEntrySQL1a_).append(String.valueOf(mySyncVersion_)).append(addTVEntrySQL1b_)
                                 .append(getIdentifyInsertsSQL(mySyncVersion_)).append(addTVEntrySQL1c_)
                                 .append(String.valueOf(mySyncVersion_)).append(addTVEntrySQL1d_).toString();
                 if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault", null, tempString);
                 }
                 // The count of inserted rows feeds the changes total that decides whether
                 // setMaxTV runs.
                 changes += stmt.executeUpdate(tempString);
                 stmt.close();
                 // The query returns the engine's changes plus the accepted staged rows of this
                 // window, each as PKs, CLIENT and DELETED, where DELETED is 1 for OP 'D' and 0
                 // otherwise.
                 tempString = new StringBuffer().append(selectAllChanges_).append(String.valueOf(mySyncVersion_)).toString();
                 pStmt      = iConnection.prepareStatement(tempString);
                 pStmt2     = iConnection.prepareStatement(updateTVSQL_);
                 pStmt3     = iConnection.prepareStatement(insertTVSQL_);

                 if (DSYUtilities.tracingSQL()) {
                     DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault", null, tempString);
                     DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault", null, updateTVSQL_);
                     DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault", null, insertTVSQL_);
                 }

                 //This result set is organized in the following way:
                 //PK1, PK2, ..., CLIENT, DELETED
                 rs      = pStmt.executeQuery();
                 rsmd    = rs.getMetaData();
                 int[] tPKColType = new int[myPKCount_];
                 int[] tPKColScale = new int[myPKCount_];
                 for (int i = 0; i < myPKCount_; i++){
                     tPKColType[i] = rsmd.getColumnType(i+1);
                     tPKColScale[i] = rsmd.getScale(i+1);
                 }
                 // With 2 PKs, CLIENT is column 3 and DELETED column 4.
                 int clientOff  = myPKCount_ + 1;
                 int deletedOff = clientOff + 1;
                 int updateCount = 0;
                 // The version is the same for every row, so it is bound once before the loop; the
                 // other parameters are rebound per row.
                 pStmt2.setInt(2,mySyncVersion_);
                 pStmt3.setInt(myPKCount_+1,mySyncVersion_);
                 while(rs.next()){
                     pStmt2.setString(1,rs.getString(clientOff));
                     pStmt2.setInt(3,rs.getInt(deletedOff));
                     for(int j = 0; j < myPKCount_; j++){
                         // PK values go to positions 4 onwards, after CLIENT, VERSION and DELETED.
                         pStmt2.setObject(3 + j + 1, rs.getObject(j+1), tPKColType[j], tPKColScale[j]);
                     }
                     updateCount = pStmt2.executeUpdate();
                     changes += updateCount;
                     // A row that matches no TV entry is inserted instead, e.g. key 5 absent from
                     // TV in window 20 gives ('0', 5, 20, deleted, client).
                     if (updateCount <= 0) {
                         for(int k = 0; k < myPKCount_; k++)
                             pStmt3.setObject(k+1, rs.getObject(k+1), tPKColType[k], tPKColScale[k]);
                         // DELETED is read from column n+2 and CLIENT from n+1, the same columns
                         // as deletedOff and clientOff.
                         pStmt3.setInt(myPKCount_+2,rs.getInt(myPKCount_+2));
                         pStmt3.setString(myPKCount_+3,rs.getString(myPKCount_+1));
                         changes += pStmt3.executeUpdate();
                     }
                 }
                 rs.close();
                 pStmt.close();
                 pStmt2.close();
                 pStmt3.close();
                 // Committing releases the exclusive lock; a key listed twice by UNION ALL is
                 // updated twice, and the later row's values remain.
                 iConnection.commit();
                 // The cached maximum is raised only when some TV row changed.
                 if (changes > 0) {
                     setMaxTV(mySyncVersion_);//track the max database version in the TV table
                 }
             } catch (SQLException e) {
               // The rollback undoes all TV work of this attempt; then the error is logged, and
               // only the error code checked below causes another pass.
               iConnection.rollback();
               String [] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
               DSYDatabase.getSingleInstance().log( Messages.DSYD015E, msgArgs);
               if(DSYUtilities.tracingException()) {DSYUtilities.traceException(CLASSNAME, "UpdateTupleVersionTableDefault", e);}
               if(e.getErrorCode() == -911) { deadlock = true;}
               else throw e;
             } finally {
                 try {
                         if(pStmt != null){pStmt.close();}
                         if(pStmt2 != null){pStmt2.close();}
                         if(pStmt3 != null){pStmt3.close();}
                         if(rs != null){rs.close();}
                         if (stmt != null) {stmt.close();}
                         // Auto-commit is restored after every attempt, including the one that
                         // ends in a retry.
                         iConnection.setAutoCommit(true);
                 } catch (SQLException e) {}
             }
           } while(deadlock);
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "updateTupleVersionTableDefault", null);
        }
    }

    /**
     * dropAndRecreateTupleVersionTable
     * 
     * @param iConnection       An open database connection
     * @exception                       SQLException
     */
    void dropAndRecreateTupleVersionTable(Connection iConnection) throws SQLException {
        iConnection.setAutoCommit(false);

        Statement stmt = iConnection.createStatement();

        String myTablespaceString = "";
        // A tablespace clause is added only when the mirror tablespace is set.
        if( myTableInfo_.getMirrorTablespace() != null ){
          myTablespaceString = new StringBuffer().append(" IN ").append(myTableInfo_.getMirrorTablespace()).toString();
        }
        
        Vector tFullPKCols = myTableInfo_.getReplicatedPrimaryKeyColumns();
        StringBuffer tPKBuffer = new StringBuffer();     
        RDbColumnInfo tCol;
        // Each replicated PK column contributes its own definition, separated by commas, in the
        // order of the table info.
        for (int i = 0; i < tFullPKCols.size(); i++) {
            tCol = (RDbColumnInfo)tFullPKCols.elementAt(i);
            tPKBuffer.append(new StringBuffer().append(" ").append(tCol.getCreateColumnSQL("$")).toString());
             if (i < tFullPKCols.size() - 1) {
                 tPKBuffer.append(",");
           }
        }
        String myFullPKColDefs = tPKBuffer.toString();
    
        // Dropping TV discards all tuple versions, which is why the caller treats the new table as
        // empty and reloads it.
        stmt.executeUpdate(new StringBuffer().append("DROP TABLE ").append(myTVName_).toString());

        // The column order SRID, PKs, VERSION, DELETED, CLIENT is what insertTVSQL_ relies on,
        // since that insert gives no column list.
        String createTVTableString = new StringBuffer().append("CREATE TABLE ").append(myTVName_)
                        .append(" (SRID CHAR(13) FOR BIT DATA NOT NULL, ")
                        .append(myFullPKColDefs).append(",")
                        .append(" VERSION INT NOT NULL,")
                        .append(" DELETED INT NOT NULL WITH DEFAULT,")
                        .append(" CLIENT VARCHAR(60) NOT NULL WITH DEFAULT,")
                        .append(" PRIMARY KEY (SRID))")
                        .append(myTablespaceString).append(" NOT LOGGED INITIALLY").toString();
        System.out.println(new StringBuffer().append("re-create TV= ").append(createTVTableString).toString());
        stmt.executeUpdate(createTVTableString);
        stmt.close();
        // Commits the drop and create; auto-commit is left off, so the caller's transaction
        // setting takes over from here.
        iConnection.commit();
    }
}
