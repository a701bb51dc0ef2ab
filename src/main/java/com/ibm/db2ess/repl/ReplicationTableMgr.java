/*
 * Manages the replication control tables of one mirror table: staging (ST), tuple version (TV),
 * client version (CV), output (OT), DT and DV tables. Each is named by the control schema, a
 * two-letter prefix and a suffix from the table mapper. The constructor only gathers names and the
 * mapper, so initialize must run next: it derives the table names and column lists and builds the
 * SQL text, held in fields, that every later method runs. Per-cycle methods resolve staged
 * conflicts, move staged rows to the mirror by RI phase, and keep TV and CV versions, all keyed by
 * the sync version field. Static helpers create or drop the tables of many mirrors and clear
 * client rows from CV tables.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.adapters.rdb.MirrorSyncMonitor;
import com.ibm.db2ess.lf.SQLSubstringBuilder;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * ReplicationTableMgr manages the distributed replication metadata (control)
 * tables associated with one mirror table.  It obtains the name suffix for
 * the control tables, verifies the control table level, and provides SQL
 * helper methods.
 */

public class ReplicationTableMgr {

  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, "
    + "2003     All Rights Reserved.  US Government Users Restricted Rights "
    + "- Use, duplication or disclosure restricted by GSA ADP Schedule "
    + "Contract with IBM Corp.";

  /**
   * Class name passed as the first argument of the trace and log calls in this class.
   */
  private static final String CLASSNAME = "ReplicationTableMgr";

  /**
   * Phase codes for updatesToMirror and moveUpdatesToMirror. The top-down phase moves staged rows
   * whose OP is not 'D', and the bottom-up phase moves only 'D' rows. Only the top-down phase runs
   * the insert recovery steps around the move.
   */
  final static public int RI_TOP_DOWN_PHASE = 1;
  final static public int RI_BOTTOM_UP_PHASE = 2;

  /**
   * Database name taken from the table's database info. It keys the session monitor and table
   * mapper lookups and fills log and exception messages.
   */
  private String myDatabaseName_ = null;
  private RDbInfo myDbInfo_;
  private MirrorTableInfo myTableInfo_;
  /**
   * Set only by initialize(ReplicationDbMgr). ensureLevel, getOutputVersion, pruneTVTable,
   * setMaxTV and updateTupleVersionTableDefault dereference it, so they need that call first;
   * shutdown sets it back to null.
   */
  private ReplicationDbMgr myDbMgr_;
  private ReplicationEngine myRepEngine_;
  /**
   * Strategy created in initialize with this manager passed in; updateTupleVersionTable hands off
   * to it after its own staging-table steps.
   */
  private ReplicationStrategy strategy_;
  /**
   * Built in initialize from the cloned mirror table info. It supplies every column list,
   * delimiter and key equality test used to build the SQL text fields, and is null until then.
   */
  private SQLSubstringBuilder sBldr_ = null;
  private RDbSessionMonitor mySM_;
  /**
   * Looked up by database, mirror schema and table in the constructor, or created when the lookup
   * returns null; initialize reads the control table suffix from it.
   */
  private TableMapper myTableMapper_;
  /**
   * True when the builder reports a key-only table. moveRsToMirror then prepares no UPDATE and
   * rejects every 'U' row, and a forced insert failing with error -803 is dropped without a retry.
   */
  private boolean primaryKeysOnly_ = false;
  /**
   * Set through setRecoverStart. When true, the top-down phase of updatesToMirror marks staged
   * inserts whose key already exists in the mirror before moving rows, and restores them
   * afterwards.
   */
  private boolean recoverStart_ = false;
  /**
   * Stays false until updateTupleVersionTable finds TV rows. While it is false each call probes TV
   * and loads it from the mirror when empty, so after a fresh load the next call probes once more
   * before the flag is set.
   */
  private boolean notFirstRep_ = false;
  private boolean vertPart_ = false;
  /**
   * Public and set in initialize from the builder. When true the mirror query joins ST to DV and
   * binds the version twice, and updateTupleVersionTable deletes the DV rows of the current
   * version.
   */
  public boolean useDefaultValues_ = false;
  /**
   * Version of the replication cycle in progress. setSyncVersion, updatesToMirror and
   * resolveStagedUpdates set it, and most staged-row statements bind it as SWVER.
   */
  private int mySyncVersion_;
  /**
   * Schema of all control tables and of GLOBALCV, taken from DSYDatabase.getSchema in the
   * constructor; the mirror table itself uses myMirrorSchema_ instead.
   */
  private String mySchema_ = null;
  /**
   * Target schema and table of the cloned mirror info; used as log message arguments and joined
   * below into the qualified mirror name.
   */
  private String myMirrorSchema_ = null;
  private String myMirrorName_ = null;
  /**
   * Qualified mirror name, e.g. S.T for schema S and table T. Every mirror INSERT, UPDATE and
   * DELETE targets it, and the database manager keys cached max TV values by it.
   */
  private String myFullMirrorName_ = null;
  /**
   * Suffix from the table mapper, set in initialize. Each control table name is the schema, a dot,
   * a two-letter prefix and this suffix, so schema S with suffix X gives S.STX, S.TVX, S.CVX and
   * so on; ensureLevel reads the revision level by it.
   */
  private String mySuffix_ = null;
  //   STaaaa - Staging table for updates from all client devices
  private String mySTName_;
  //   TVaaaa - Tuple Version Table
  private String myTVName_;
  //   DTaaaa - Deleted Tuple Table
  private String myDTName_;
  //   CVaaaa - Client Version Table for a mirror table
  private String myCVName_;
  //   OTaaaa - Output Table for a mirror table
  private String myOTName_;
  //   DVaaaa - Device Version Table
  private String myDVName_;
  //   Count of replicated data columns (Non-PK)
  private int myFullDCCount_ = 0;
  /**
   * Count of subscribed non-key columns. With myDefaultCount_ it sizes the value placeholders of
   * the mirror INSERT, while the SET list of the mirror UPDATE uses this count alone.
   */
  private int mySyncDCCount_ = 0;
  //   Replicated data columns (Non-PK); subscribed data columns with a
  //   prepend ($) marker
  private String[] myFullDCList_ = null;
  /**
   * Subscribed non-key column names carrying the prepend marker; moveRsToMirror reads row values
   * by these labels from the staging query.
   */
  private String[] mySyncDCListPrepend_ = null;
  /**
   * Count of default-value columns. In every column layout they follow the subscribed columns, so
   * their INSERT parameters start at myPKCount_ + mySyncDCCount_ + 1.
   */
  private int myDefaultCount_ = 0;
  /**
   * Default-value column names carrying the prepend marker, read as result labels after the
   * subscribed columns.
   */
  private String[] myDefaultListPrepend_ = null;

  //   Count of primary key columns
  private int myPKCount_ = 0;
  //   Primary key columns, without and with a prepend ($) marker
  private String[] myPKList_ = null;
  /**
   * Key columns with the prepend marker. They serve as result labels in moveRsToMirror and as
   * staging-table column names in WHERE clauses, and are table-qualified in the master-conflict
   * join.
   */
  private String[] myPKListPrepend_ = null;

  // SQL statements

  //  INSERT statement into CV00aa - 1
  private String addCVEntrySQL1a_ = null;
  //  INSERT statement into CV00aa - 2
  private String addCVEntrySQL1b_ = null;
  //  INSERT statement into CV00aa - 3
  private String addCVEntrySQL1c_ = null;
  //   DELETE statement on CV00aa
  private String deleteCVEntrySQL1_ = null;
  //   SELECT statement on CV00aa
  private String queryCVEntrySQL1_ = null;
  //  TV00aa statement - a
  private String addTVEntrySQL1a_ = null;
  //  TV00aa statement - b
  private String addTVEntrySQL1b_ = null;
  //  TV00aa statement - c
  private String addTVEntrySQL1c_ = null;
  //  TV00aa statement - d
  private String addTVEntrySQL1d_ = null;
  //  TV00aa statement - a
  private String addTVEntrySQL2a_ = null;
  //  TV00aa statement - b
  private String addTVEntrySQL2b_ = null;
  //  TV00aa statement - c
  private String addTVEntrySQL2c_ = null;
  //  TV00aa statement - d
  private String addTVEntrySQL2d_ = null;
  //  TV00aa statement - a
  private String addTVEntrySQL3a_ = null;
  //  TV00aa statement - b
  private String addTVEntrySQL3b_ = null;
  //  TV00aa statement - c
  private String addTVEntrySQL3c_ = null;
  //  TV00aa statement - d
  private String addTVEntrySQL3d_ = null;
  //   DELETE statement on staging table ST00aa
  private String deleteSTSQL2_ = null;
  //   UPDATE statement on staging table ST00aa BYPASS INSERTS
  private String recoverSTSQL1_ = null;
  //   UPDATE statement on staging table ST00aa RESTORE INSERTS
  private String restoreSTSQL1_ = null;
  //   Resolve Master Conflict 1
  private String resolveSTSQL1_ = null;
  //   Resolve Redundant Delete 1
  private String resolveSTSQL2_ = null;
  //   Resolve Peer Conflict 1 #PK
  private String resolveSTSQL3_ = null;
  //   Peer Conflict P1
  private String resolveSTSQL4_ = null;
  //   Peer Conflict P2
  private String resolveSTSQL5_ = null;
  //   Master Conflict code for rejected entries without a code
  private String resolveSTSQL6_ = null;
  //   SELECT statement on staging table ST00aa REJECTED ENTRIES
  private String selectSTSQL1_ = null;
  //  one of four SQL statements to get records from staging table
  // for propagation
  private String selectSTSQL2a_ = null;
  /**
   * Tails appended after a version number to selectSTSQL2a_ by getIdentifyDeletesSQL,
   * getIdentifyInsertsSQL and getIdentifyUpdatesSQL; selectSTSQL2d_ is the 'U' tail.
   */
  private String selectSTSQL2b_ = null;
  private String selectSTSQL2c_ = null;
  private String selectSTSQL2d_ = null;
  //   SELECT statement on OT00aa to test client state
  private String testOTSQL1_ = null;
  //   SELECT statement on staging table for the mirror
  private String updateMirrorSQL1_ = null;
  //   UPDATE statement on mirror
  private String updateMirrorSQL2_ = null;
  //   INSERT statement on mirror
  private String updateMirrorSQL3_ = null;
  //  DELETE statement on mirror
  private String updateMirrorSQL4_ = null;
  //  REJECT statement on staging table {PK list}
  private String updateMirrorSQL5_ = null;
  //   UPDATE statement on staging table ST00aa REJECT MASTER CONFLICTS
  private String updateSTSQL2_ = null;
  //   UPDATE statement on staging table ST00aa SET SWVER
  private String updateSTSQL3_ = null;
  //  update TV00aa statement - a
  private String updateTVSQL1a_ = null;
  //  update TV00aa statement - b
  private String updateTVSQL1b_ = null;
  // update TV00aa statement - c
  private String updateTVSQL1c_ = null;
  // update TV00aa statement - d
  private String updateTVSQL1d_ = null;
  //   UPDATE statement on tuple version table TV00aa
  private String updateTVSQL2_ = null;
  /**
   * Fragments of TV updates that mark rows deleted (3a to 3c) or undeleted (4a to 4c). A version
   * number goes after the a part and a staging subquery goes between the b and c parts.
   */
  private String updateTVSQL3a_ = null;
  private String updateTVSQL3b_ = null;
  private String updateTVSQL3c_ = null;
  private String updateTVSQL4a_ = null;
  private String updateTVSQL4b_ = null;
  private String updateTVSQL4c_ = null;
  //   SQL statement to delete information from DV00aa
  private String deleteDVSQL1_ = null;
  /**
   * Probe used by updateTupleVersionTable to learn whether TV holds any row at all.
   */
  private String getTVRowsSQL_ = null;
  /**
   * Head and tail of the TV bulk load from the mirror; the sync version goes between them as the
   * VERSION literal.
   */
  private String loadTVSQL1_ = null;
  private String loadTVSQL2_ = null;
  //   SQL statement to prune TV
  private String pruneTVSQL1_ = null;
  //   SQL statement to find global cv value
  private String getMinGCVSQL1_ = null;
  //   SQL statement to select clients from client version table
  private String selectCVSQL1_ = null;
  //   SQL statement to prune CV
  private String pruneCVSQL1_ = null;
  //   SQL statement to determine if client is stale
  private String selectCVSQL2_ = null;
  //   SQL statement to find min cv value
  private String getMinCVSQL1_ = null;
  //   SQL statement to find min cv value
  private String getMinCVSQL2_ = null;
  //   SQL statement retrieve data from changes all tables
  private String selectAllChanges_ = null;
  //   SQL statement to insert tuple version info
  private String insertTVSQL_ = null;
  //   SQL statement to update tuple version info in default
  //              value processing
  private String updateTVSQL_ = null;
  //   SQL statement to get maximum version currently in the table
  private String selectMaxVersionFromTVSQL_ = null;
  //   lock to protect access to OT Table
  private Object oTLock_ = new Object();
  //   isOTLocked_ flag.  Set while the OT lock is held.
  private boolean isOTLocked_ = false;
  // Dont set @ all. use default isolation level.
  private static final int ILLEGAL_ISOLATION_LEVEL = -1;
  private static final int MOVE_RESULTS_ISOLATION_LEVEL = 1;
  private static final int UPDATE_TVTABLE_ISOLATION_LEVEL = 1;
  private static final int CREATE_TABLES_ISOLATION_LEVEL = 1;
  private static final int DROP_TABLES_ISOLATION_LEVEL = 1;

  private static final String DEFAULT_GLOBAL_TABLESPACE = "USERSPACE1";

  private String myGlobalTablespaceString_ =
    " IN " + DEFAULT_GLOBAL_TABLESPACE;

  /**
   * Create a ReplicationTableMgr for the mirror table named in iTableInfo.
   *
   * @param iTableInfo mirror/replicated table information
   * @exception ReplicationException
   * @exception SQLException
   */
  public ReplicationTableMgr(RDbTableInfo iTableInfo, ReplicationEngine
    iRepEngine) throws ReplicationException, SQLException {

    // Only references and names are recorded here. Table names, column lists and SQL text stay
    // null until initialize runs, so no SQL method works before that call.
    myRepEngine_ = iRepEngine;
    myDbInfo_ = iTableInfo.getDbInfo();
    // Works on a mirror clone of the info. Its target schema and table name the mirror, and its
    // full source table name appears in prune log messages.
    myTableInfo_ = iTableInfo.cloneToMirror();
    myDatabaseName_ = myDbInfo_.getDatabase();
    mySchema_ = DSYDatabase.getSchema();
    myMirrorSchema_ = myTableInfo_.getTargetSchema();
    myMirrorName_ = myTableInfo_.getTargetTable();
    mySM_ = RDbSessionMonitor.getInstance(myDatabaseName_);
    myFullMirrorName_ = (new StringBuffer()).append(myMirrorSchema_)
      .append(".").append(myMirrorName_).toString();
    try {
      // Reuses an existing mapper for this mirror when the lookup finds one and otherwise creates
      // one; the mapper later supplies the suffix.
      myTableMapper_ = TableMapper.get(myDatabaseName_,
        myMirrorSchema_, myMirrorName_);
      if (myTableMapper_ == null) {
        myTableMapper_ = new TableMapper(myDatabaseName_,
          myMirrorSchema_, myMirrorName_);
      }
    } catch (SessionMonitorException e) {
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "ReplicationTableMgr", e);
      }
      // A session monitor failure becomes a ReplicationException naming the database and table;
      // the original exception is only traced.
      throw new ReplicationException(
        (new StringBuffer()).append(
        "Unable to construct ReplicationTableMgr for database ")
        .append(myDatabaseName_).append(", table ").append(myFullMirrorName_)
        .toString());
    }
    if (DSYUtilities.tracingConstructor()) {
      DSYUtilities.traceConstructor(CLASSNAME, new Object [] {iTableInfo,
        iRepEngine});
    }

  }

  /**
   * Add an entry to the Client Version table.
   *
   * @param iConnection connection to repository
   * @param iClient Client for which to add entry
   * @exception SQLException
   */
  void addClientVersionEntry(Connection iConnection, String iClient, int
    iSWVer) throws SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "addClientVersionEntry", new
        Object [] {iConnection, iClient, String.valueOf(iSWVer)});
    }
    PreparedStatement pStmt = null;
    try {

      // Builds INSERT INTO CV(CLIENT,STAGE_VERSION,OUT_VERSION) VALUES(?,-1,v) with iSWVer as the
      // literal v, e.g. 12 gives VALUES(?,-1,12). The -1 stage version is later skipped by the
      // STAGE_VERSION >= 0 filter in getMinCV. The text fields are null before initialize.
      String tStr = (new StringBuffer()).append(addCVEntrySQL1a_)
        .append("?").append(addCVEntrySQL1b_).append(String.valueOf
        (iSWVer)).append(addCVEntrySQL1c_).toString();
      pStmt = iConnection.prepareStatement(tStr);
      // String.valueOf on a null client binds the four-letter text null, not SQL NULL.
      pStmt.setString(1, String.valueOf(iClient));
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "addClientVersionEntry",
          new Object [] {iClient}, tStr);
      }
      pStmt.executeUpdate();
    } catch (SQLException e) {
      // A failure is logged with message DSYD015E under the mirror schema, table and database,
      // traced and rethrown; the statement is still closed in finally. Most methods below follow
      // this pattern.
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "addClientVersionEntry", e);
      }
      throw e;
    } finally {
      // Close errors are ignored, so they cannot replace the original exception or result.
      try {
        if (pStmt != null) {
          pStmt.close();
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "addClientVersionEntry", null);
    }
  }


  /**
   * Determine if Client Version table time stamp exists for a client.
   *
   * @param iConnection connection to repository
   * @param iClient Client for which to check an entry
   * @exception SQLException
   */
  boolean clientVersionExists(Connection iConnection, String
    iClient) throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "clientVersionExists",
        new Object [] {iConnection, iClient});
    }
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    boolean ret = false;
    try {
      // COUNT(*) always returns exactly one row, so next() is called unchecked; any count above
      // zero means the client already has a CV row.
      pStmt = iConnection.prepareStatement(queryCVEntrySQL1_);
      pStmt.setString(1, iClient);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "clientVersionExists", new
          Object [] {iClient}, queryCVEntrySQL1_);
      }
      rs = pStmt.executeQuery();
      rs.next();
      if (rs.getInt(1) != 0) {
        ret = true;
      }
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "clientVersionExists", e);
      }
      throw e;
    } finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
        if (pStmt != null) {
          pStmt.close();
          pStmt = null;
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "clientVersionExists",
        new Object [] {new Boolean(ret)});
    }
    return ret;
  }


  /**
   * Delete a Version table time stamp for a client.
   *
   * @param iConnection connection to repository
   * @exception SQLException
   */
  void deleteClientVersionEntry(Connection iConnection,
    String iClient)  throws SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "deleteClientVersionEntry",
        new Object [] {iConnection, iClient});
    }
    PreparedStatement pStmt = null;
    try {

      // Removes every CV row for the client. A client with no row is not an error; the delete
      // simply affects zero rows.
      pStmt = iConnection.prepareStatement(deleteCVEntrySQL1_);
      pStmt.setString(1, iClient);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "deleteClientVersionEntry",
          new Object [] {iClient}, deleteCVEntrySQL1_);
      }
      pStmt.executeUpdate();
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "deleteClientVersionEntry", e);
      }
      throw e;
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
          pStmt = null;
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "deleteClientVersionEntry", null);
    }
  }


  /**
   * Drop database tables associated with a list of individual mirror tables.
   *
   * @param mirrConn mirror database
   * @param iRDbTableInfoSet Replicated table set to delete
   * @exception ReplicationException
   * @exception SQLException
   */
  public static void dropTables(Connection mirrConn,
    List iRDbTableInfoSet)      throws SessionMonitorException,
                               ReplicationException, SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "dropTables",
        new Object [] {iRDbTableInfoSet});
    }

    // Each list entry must be an RDbTableInfo. It is cloned to its mirror form and handed to a
    // table builder that drops that mirror's control tables through mirrConn.
    Iterator tSet = iRDbTableInfoSet.iterator();
    while (tSet.hasNext()) {
      MirrorTableInfo tInfo = ((RDbTableInfo) tSet.next()).cloneToMirror();
      ReplicationTableBuilder tTableBuilder = null;
      try {
        tTableBuilder = new ReplicationTableBuilder(tInfo);
      } catch (ReplicationException e) {
        String[] msgArgs =
          {tInfo.getTargetSchema(), tInfo.getTargetTable(),
            tInfo.getDbInfo().getDatabase()};
        DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD012E,
          msgArgs, msgArgs[2]);
        if (DSYUtilities.tracingException()) {
          DSYUtilities.traceException(CLASSNAME, "dropTables", e);
        }
        throw e;
      }
      tTableBuilder.deleteTables(mirrConn);
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "dropTables", null);
    }
    return;
  }


  /**
   * Verifies that the table level is correct to support the replication
   * logic.  If necessary, the tables are altered to revise the level.
   */
  private void ensureLevel() throws ReplicationException {
    // Reads the recorded revision level for this suffix from the database manager and lets a
    // builder for this mirror revise the tables from that level. It needs both myDbMgr_ and
    // mySuffix_ to be set.
    int oldLevel = myDbMgr_.getRevisionLevel(mySuffix_);
    ReplicationTableBuilder tBuilder = new
      ReplicationTableBuilder(myTableInfo_);
    tBuilder.reviseTables(oldLevel, myDbMgr_);
  }


  /**
   * Return the ReplicationDBMgr associated with this instance of
   * ReplicationTableMgr.  The ReplicationDBMgr keeps track of records
   * shared across all staging tables in a database, for example outVersion
   * and maxTV.
   *
   * @return ReplicationDbMgr
   */
  public ReplicationDbMgr getDbMgr() {
    // Null before initialize(ReplicationDbMgr) and after shutdown.
    return myDbMgr_;
  }


  /**
   * Get SQL to identify deletes in the staging table.
   */
  public String getIdentifyDeletesSQL(int iSWVer) {
    // Joins selectSTSQL2a_, the version and selectSTSQL2b_. For version 7 the text reads SELECT
    // <prepended keys> FROM <ST> WHERE ACCEPT >= 0 AND SWVER = 7 AND OP = 'D'. The version is
    // concatenated rather than bound, so the statement takes no parameters.
    return ((new StringBuffer()).append(selectSTSQL2a_)
      .append(iSWVer).append(selectSTSQL2b_)).toString();
  }

  /**
   * Get SQL to identify inserts in the staging table.
   */
  public String getIdentifyInsertsSQL(int iSWVer) {
    // Same pattern with the 'I' tail; updateTupleVersionTableDefault splices this query into its
    // TV insert.
    return ((new StringBuffer()).append(selectSTSQL2a_).append(iSWVer)
      .append(selectSTSQL2c_)).toString();
  }

  /**
   * Get SQL to identify updates in the staging table.
   */
  public String getIdentifyUpdatesSQL(int iSWVer) {
    // Same pattern with the 'U' tail, selecting keys of accepted staged updates at the version.
    return ((new StringBuffer()).append(selectSTSQL2a_)
      .append(iSWVer).append(selectSTSQL2d_)).toString();
  }


  /**
   * Find minimum client version across all active clients, taken from
   * the non-negative output and stage versions of the client version table.
   *
   * @param iConn connection to repository
   * @return minimum client version
   * @exception SQLException
   */
  int getMinCV(Connection iConn) throws SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "getMinCV", new Object [] {iConn});
    }
    Statement stmt = null;
    ResultSet rs = null;
    ResultSet rs1 = null;
    // Starts at Integer.MAX_VALUE so each query can only lower it. MIN over no matching rows still
    // returns one row holding NULL, which getInt reads as 0, so if either column has no
    // non-negative value the result is 0. Example: OUT_VERSION 5 and 8 with STAGE_VERSION 3 and -1
    // gives min(5, 3) = 3.
    int ret = Integer.MAX_VALUE;
    try {
      stmt = iConn.createStatement();
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "getMinCV", null, getMinCVSQL1_);
      }
      rs = stmt.executeQuery(getMinCVSQL1_);
      if (rs.next()) {
        ret = Math.min(ret, rs.getInt(1));
      }
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "getMinCV", null, getMinCVSQL2_);
      }
      // Running the second query on the same Statement closes rs, as JDBC does when a Statement is
      // executed again; rs has been read by then.
      rs1 = stmt.executeQuery(getMinCVSQL2_);
      if (rs1.next()) {
        ret = Math.min(ret, rs1.getInt(1));
      }
    } catch (SQLException e) {
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "getMinCV", e);
      }
      throw e;
    } finally {
      try {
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
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "getMinCV", new Object [] {new
        Integer(ret)});
    }
    return ret;
  }

  /**
   * Returns version of oldest row in the globalCV table for any device.
   * MIN(VERSION) FROM DSY.GLOBALCV
   *
   * @param iConn SQL connection to mirror database
   * @return Version of oldest row in globalCV table
   * @exception SQLException
   */
  public int getMinGlobalClientVersion(Connection iConn) throws SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "getMinGlobalClientVersion",
        new Object [] {iConn});
    }
    Statement stmt = null;
    ResultSet rs = null;
    int ret = 0;

    try {
      stmt = iConn.createStatement();
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "getMinGlobalClientVersion",
          null, getMinGCVSQL1_);
      }
      // MIN always yields one row, so next() is unchecked; an empty GLOBALCV gives NULL, which
      // getInt reads as 0.
      rs = stmt.executeQuery(getMinGCVSQL1_);
      rs.next();

      ret = rs.getInt(1);

    } catch (SQLException e) {
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "getMinGlobalClientVersion", e);
      }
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
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "getMinGlobalClientVersion",
        new Object [] {new Integer(ret)});
    }
    return ret;
  }

  /**
   * Obtain the OT lock for this instance of ReplicationTableMgr.
   *
   */
  boolean getOTLock() {

    // Hand-built mutex over the isOTLocked_ flag, guarded by the monitor of oTLock_: waiters loop
    // on wait() until the flag clears, then set it. An interrupt returns false without taking the
    // lock, so callers should release only after a true result. It is not reentrant; a holder
    // calling again waits for a release.
    synchronized (oTLock_) {
      while (isOTLocked_) {
        try {
          if(DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME, "getOTLock", "Waiting to get OT lock.");
          }
          oTLock_.wait();
        } catch (InterruptedException e) {
          return false;
        }
      }
      isOTLocked_ = true;
      return true;
    }
  }


  /**
   * Get the highest version written to the mirror for use in the
   * next round of replication.
   *
   * @return Highest version written to mirror
   */
  int getOutputVersion() {
    // Output version lives in the database manager, so this fails before
    // initialize(ReplicationDbMgr) and after shutdown.
    return myDbMgr_.getOutputVersion();
  }


  /**
   * Return the substring builder associated with this staging table
   *
   * @return SQL substring builder
   */
  public SQLSubstringBuilder getSQLSubstringBuilder() {
    return sBldr_;
  }


  /**
   * Return the unique suffix assigned to the control tables belonging
   * to the mirror table for which this table manager is responsible
   */
  public String getSuffix() {
    return mySuffix_;
  }


  /**
   * Get the input version for propagation of updates.
   *
   * @return Input version
   */
  public int getSyncWindowVersion() {
    return mySyncVersion_;
  }


  /**
   * Return the MirrorTableInfo associated with this instance of
   * ReplicationTableMgr.
   *
   * @return MirrorTableInfo
   */
  public MirrorTableInfo getTableInfo() {
    return myTableInfo_;
  }


  /**
   * Initialize internal state for this instance of ReplicationTableMgr
   * using the given database manager.
   *
   * @param iDbMgr
   */
  void initialize(ReplicationDbMgr iDbMgr) throws ReplicationException {

    // The manager must be stored before the no-argument initialize runs, because ensureLevel
    // inside it reads from myDbMgr_.
    myDbMgr_ = iDbMgr;
    initialize();
  }


  /**
   * Initialize internal state for this instance of ReplicationTableMgr:
   * control table names, column lists and SQL statements.
   *
   */
  void initialize() throws ReplicationException {
    int i;

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "initialize", null);
    }
    // The suffix is read first because every control table name below is built from it and
    // ensureLevel reads the revision level by it.
    mySuffix_ = myTableMapper_.getSuffix();
    sBldr_ = new SQLSubstringBuilder(myTableInfo_);
    // The strategy is created with this manager; updateTupleVersionTable later hands it the final
    // TV update step.
    strategy_ = ReplicationStrategyFactory.getStrategyInstance(this,
      myRepEngine_);
    mySTName_ =
      (new StringBuffer()).append(mySchema_).append(".ST").append(mySuffix_)
      .toString();
    myCVName_ =
      (new StringBuffer()).append(mySchema_).append(".CV").append(mySuffix_)
      .toString();
    myTVName_ =
      (new StringBuffer()).append(mySchema_).append(".TV").append(mySuffix_)
      .toString();
    myDTName_ =
      (new StringBuffer()).append(mySchema_).append(".DT").append(mySuffix_)
      .toString();
    myOTName_ =
      (new StringBuffer()).append(mySchema_).append(".OT").append(mySuffix_)
      .toString();
    myDVName_ =
      (new StringBuffer()).append(mySchema_).append(".DV").append(mySuffix_)
      .toString();
    // Revises the control tables before any statement text is built; a ReplicationException here
    // leaves initialize with the SQL fields still null.
    ensureLevel();
    // Key, subscribed and default column lists and counts come from the builder. The order of keys
    // in these arrays fixes the parameter order of every statement built below and of every
    // binding loop that uses them.
    myPKList_ = sBldr_.getPKColArray();
    myPKListPrepend_ = sBldr_.getPKColArrayPrepend();
    myPKCount_ = sBldr_.getPKColCount();
    myFullDCList_ = sBldr_.getReplicatedNonPKColArray();
    myFullDCCount_ = sBldr_.getReplicatedNonPKColCount();
    mySyncDCListPrepend_ = sBldr_.getSubscribedNonPKColArrayPrepend();
    mySyncDCCount_ = sBldr_.getSubscribedNonPKColCount();
    myDefaultListPrepend_ = sBldr_.getDefaultColArrayPrepend();
    myDefaultCount_ = sBldr_.getDefaultColCount();
    primaryKeysOnly_ = sBldr_.isPrimaryKeyOnly();
    vertPart_ = sBldr_.isVerticallyPartitioned();
    useDefaultValues_ = sBldr_.hasDefaultValues();
    // With default values, the mirror query joins ST to DV on CLIENT, binds both SWVER predicates
    // to the sync version, and appends the default columns read from DV after the subscribed ones;
    // moveUpdatesToMirror binds the second parameter only in this case.
    if (useDefaultValues_) {
      updateMirrorSQL1_ =
        (new StringBuffer()).append("SELECT ").append(mySTName_).append(".OP,").
        append(sBldr_.getPKColListPrepend(mySTName_)).
        append(sBldr_.getSubscribedNonPKColDelimiter()).
        append(sBldr_.getSubscribedNonPKColListPrepend(mySTName_)).
        append(sBldr_.getDefaultColDelimiter()).
        append(sBldr_.getDefaultColListPrepend(myDVName_)).
        append(" FROM ").append(mySTName_).append(",").append(myDVName_).
        append(" WHERE ").append(mySTName_).append(".SWVER = ? AND ").
        append(myDVName_).append(".SWVER = ? AND ").
        append(mySTName_).append(".ACCEPT >= 0 AND ").
        append(mySTName_).append(".CLIENT = ").append(myDVName_).
        append(".CLIENT").
        toString();
    } else {
      // Without default values the query reads ST alone with one SWVER parameter. In both forms
      // column 1 is OP, then keys, then subscribed and default columns: the layout moveRsToMirror
      // reads.
      updateMirrorSQL1_ =
        (new StringBuffer()).append("SELECT OP,").
        append(sBldr_.getPKColListPrepend()).
        append(sBldr_.getSubscribedNonPKColDelimiter()).
        append(sBldr_.getSubscribedNonPKColListPrepend()).
        append(" FROM ").append(mySTName_).append(" WHERE SWVER = ? AND ACCEPT >= 0").
        toString();
    }
    // Common head of the three identify queries: keys of accepted rows (ACCEPT >= 0) at a version
    // that the caller appends.
    selectSTSQL2a_ =
      (new StringBuffer()).append("SELECT ").
      append(sBldr_.getPKColListPrepend()).append(" FROM ").
      append(mySTName_).append(" WHERE ACCEPT >= 0 AND SWVER = ").toString();
    selectSTSQL2b_ =
      (new StringBuffer()).append(" AND OP = '").
      append(String.valueOf('D'))
      .append("'").toString();
    selectSTSQL2c_ =
      (new StringBuffer()).append(" AND OP = '").
      append(String.valueOf('I'))
      .append("'").toString();
    selectSTSQL2d_ =
      (new StringBuffer()).append(" AND OP = '").
      append(String.valueOf('U'))
      .append("'").toString();
    // Mirror UPDATE sets the subscribed columns as one row value: UPDATE <mirror> SET (cols) = (?,
    // ...) WHERE k1 = ? AND ... so values bind first and keys after them.
    StringBuffer pSBufferU = new StringBuffer((new StringBuffer())
      .append("UPDATE ").append(myFullMirrorName_).append(" SET (").append(
      sBldr_.getSubscribedNonPKColList()).append(") = (").toString());
    // Mirror INSERT lists keys, subscribed columns and, when present, default columns, in the same
    // order moveRsToMirror binds values.
    StringBuffer pSBufferI = new StringBuffer((new StringBuffer())
      .append("INSERT INTO ").append(myFullMirrorName_).append("(").
      append(sBldr_.getPKColList()).append(sBldr_.getSubscribedNonPKColDelimiter()).
      append(sBldr_.getSubscribedNonPKColList()).toString());

    if (myDefaultCount_ > 0) {
      pSBufferI.append((new StringBuffer()).
        append(sBldr_.getDefaultColDelimiter()).
        append(sBldr_.getDefaultColList()).toString());
    }
    pSBufferI.append(") VALUES (");
    StringBuffer pSBufferD = new StringBuffer((new StringBuffer())
      .append("DELETE FROM ").append(myFullMirrorName_).append(" WHERE ").
      toString());
    // Reject statement for a failed mirror write. It sets ACCEPT = -1 and the 'Mirror Update
    // Error' code on every accepted staged row at the bound version whose keys match; parameter 1
    // is the version and keys follow from parameter 2.
    StringBuffer pSBufferR = new StringBuffer((new StringBuffer())
      .append("UPDATE ").append(mySTName_).append(" SET ACCEPT = -1, ").
      append("REJECTCODE = '").append("Mirror Update Error").
      append("' WHERE ACCEPT >= 0 AND SWVER = ? AND ").toString());
    // A comma follows each key placeholder except the last key when no non-key columns follow.
    // Example with 2 keys, 1 subscribed and 0 default columns: this loop gives '?, ?, ' and the
    // next one '?', so the text ends VALUES (?, ?, ?).
    for (i = 0; i < myPKCount_; i++) {
      pSBufferI.append("?");
      if ((i < myPKCount_ - 1) || (mySyncDCCount_ + myDefaultCount_ > 0)) {
        pSBufferI.append(", ");
      }
    }
    for (i = 0; i < mySyncDCCount_ + myDefaultCount_; i++) {
      pSBufferI.append("?");
      if (i < mySyncDCCount_ + myDefaultCount_ - 1) {
        pSBufferI.append(", ");
      }
    }
    // UPDATE placeholders cover subscribed columns only; default columns are never updated in the
    // mirror.
    for (i = 0; i < mySyncDCCount_; i++) {
      pSBufferU.append("?");
      if (i < mySyncDCCount_ - 1) {
        pSBufferU.append(", ");
      }
    }
    pSBufferU.append(") WHERE ");
    pSBufferI.append(")");
    // One pass adds the key predicates to the UPDATE, DELETE and reject statements, joined by AND;
    // the reject statement uses prepended names because it targets the staging table.
    for (i = 0; i < myPKCount_; i++) {
      pSBufferU.append((new StringBuffer()).
        append(myPKList_[i]).append(" = ?").toString());
      pSBufferD.append((new StringBuffer()).
        append(myPKList_[i]).append(" = ?").toString());
      pSBufferR.append((new StringBuffer())
        .append(myPKListPrepend_[i]).append(" = ?").toString());
      if (i < myPKCount_ - 1) {
        pSBufferU.append(" AND ");
        pSBufferD.append(" AND ");
        pSBufferR.append(" AND ");
      }
    }
    // These statements expect at least one key column; with none, the text would end right after
    // WHERE.
    updateMirrorSQL2_ = pSBufferU.toString();
    updateMirrorSQL3_ = pSBufferI.toString();
    updateMirrorSQL4_ = pSBufferD.toString();
    updateMirrorSQL5_ = pSBufferR.toString();

    // Join predicate for master conflicts. Each prepended key name is qualified once with ST and
    // once with TV by replacing the marker with the table name, a dot and the marker. Rows must
    // also be accepted, have ACCEPT below TV's VERSION, come from a client other than the one TV
    // records, and belong to the bound version.
    StringBuffer tWhereBuffer = new StringBuffer();
    for (i = 0; i < myPKCount_; i++) {
      tWhereBuffer.append((new
        StringBuffer()).append(
        DSYUtilities.replace(myPKListPrepend_[i], "$",
        (new StringBuffer()).append(mySTName_).append(".").
        append("$").toString(), false))
        .append(" = ").append(
        DSYUtilities.replace(myPKListPrepend_[i], "$",
        (new StringBuffer()).append(myTVName_).append(".").
        append("$").toString(), false))
        .toString());
      if (i < myPKCount_ - 1) {
        tWhereBuffer.append(" AND ");
      }
    }
    tWhereBuffer.append((new StringBuffer()).append(" AND ").append(mySTName_)
      .append(".ACCEPT >= 0 ").toString());
    tWhereBuffer.append((new StringBuffer()).append(" AND ").append(mySTName_)
      .append(".ACCEPT < ").append(myTVName_).append(".VERSION").toString());
    tWhereBuffer.append((new StringBuffer()).append(" AND ").append(mySTName_)
      .append(".CLIENT <> ").append(myTVName_).append(".CLIENT").toString());
    tWhereBuffer.append((new StringBuffer()).append(" AND ").append(mySTName_)
      .append(".SWVER = ?").toString());
    String subquery =
      (new StringBuffer()).append("SELECT ").append(mySTName_).append(
      ".Client, ").
      append(mySTName_).append(".SWVer, ").
      append(sBldr_.getPKColListPrepend(mySTName_)).
      append(" FROM ").append(
      mySTName_).append(", ").
      append(myTVName_).append(" WHERE ").
      append(tWhereBuffer.toString()).toString();
    // Master-conflict reject: staged rows at the version whose (Client, SWVer, keys) tuple appears
    // in the join above get ACCEPT -1 and code 'Master Conflict'. Both parameters take the sync
    // version.
    resolveSTSQL1_ =
      (new StringBuffer()).
      append("UPDATE ").append(mySTName_).append(" SET ACCEPT = -1, ").
      append("REJECTCODE = '").append("Master Conflict").
      append("' WHERE ").append(mySTName_).append(".SWVER = ? AND ").
      append("(Client, SWVer, ").append(sBldr_.getPKColListPrepend()).
      append(") IN (").append(subquery).append(")").toString();
    // Redundant deletes are staged 'D' rows at the version whose key has no mirror row. They are
    // deleted from ST outright, whatever their ACCEPT value, rather than rejected.
    resolveSTSQL2_ =
      (new StringBuffer()).append("DELETE FROM ").append(mySTName_).
      append(" WHERE (").
      append("(").append(mySTName_).append(".SWVer = ?) AND ").
      append("(").append(mySTName_).append(".Op = '").
      append(String.valueOf('D')).
      append("') AND ").append(" NOT EXISTS (SELECT ").
      append(sBldr_.getPKColList()).append(" FROM ").
      append(myFullMirrorName_).append(" WHERE ").
      append(sBldr_.getMirrorPKEqualityTest(mySTName_)).append("))").
      toString();
    // Finds keys staged more than once. The inner EXCEPT ALL removes one copy of every distinct
    // key from the accepted rows, leaving only repeats. Example: staged keys A, A, B minus
    // distinct {A, B} leaves A. Both parameters are the sync version and the results are sorted by
    // key.
    resolveSTSQL3_ =
      (new StringBuffer()).append("SELECT DISTINCT ").
      append(sBldr_.getPKColListPrepend()).
      append(" FROM ").append(mySTName_).append(" WHERE (").
      append(sBldr_.getPKColListPrepend()).
      append(") IN (SELECT ").
      append(sBldr_.getPKColListPrepend()).append(" FROM ").
      append(mySTName_).append(" WHERE ((swver = ?) AND (accept >= 0))").
      append(" EXCEPT ALL").
      append(" SELECT DISTINCT ").
      append(sBldr_.getPKColListPrepend()).
      append(" FROM ").append(mySTName_).
      append(" WHERE ((swver = ?) AND (accept >= 0))) ORDER BY ").
      append(sBldr_.getPKColListPrepend()).toString();
    // For one conflicting key (bound first) and version (bound after the keys), lists the clients'
    // accepted rows ordered by ACCEPT descending, so the first row is the one kept.
    StringBuffer pQueryBuffer =
      new StringBuffer((new StringBuffer()).append("SELECT ").append(
      mySTName_)
      .append(".CLIENT,").append(sBldr_.getPKColListPrepend(mySTName_)).append(
      " FROM ").append(mySTName_).append(" WHERE ").
      append(sBldr_.getPKEqualityTest(mySTName_)).append(" AND (").append(
      mySTName_).append(".SWVER = ?) AND (").
      append(mySTName_).append(".ACCEPT >= 0) ORDER BY ").append(mySTName_).
      append(".ACCEPT DESC").toString());
    // Peer-conflict reject matched by client and key only: the client binds first and keys follow
    // from parameter 2.
    StringBuffer pQueryBuffer1 =
      new StringBuffer((new StringBuffer()).append("UPDATE ").append(
      mySTName_).append(" SET ACCEPT = -1, ").
      append("REJECTCODE = '").append("Peer Conflict").
      append("' WHERE CLIENT = ? AND ").toString());
    for (i = 0; i < myPKCount_; i++) {
      pQueryBuffer1.append((new StringBuffer()).
        append(myPKListPrepend_[i]).append(" = ? ").toString());
      if (i < myPKCount_ - 1) {
        pQueryBuffer1.append("AND ");
      }
    }
    resolveSTSQL4_ = pQueryBuffer.toString();
    resolveSTSQL5_ = pQueryBuffer1.toString();
    // Gives the 'Master Conflict' code to rejected rows at the version whose reject code is empty;
    // rows rejected with another code keep it.
    resolveSTSQL6_ = (new StringBuffer()).append("UPDATE ").append(mySTName_).
      append(" SET REJECTCODE = '").
      append("Master Conflict").
      append("' WHERE SWVER = ? AND ACCEPT = -1 AND REJECTCODE = ''").
      toString();
    // Rejects with 'Master Conflict' the staged rows whose keys are in the engine's reject query
    // for this mirror. It has no version filter and no parameters, so it runs as plain text.
    updateSTSQL2_ = (new StringBuffer()).append("UPDATE ").append(mySTName_).
      append(" SET ACCEPT = -1, ").
      append("REJECTCODE = '").append("Master Conflict").
      append("' WHERE (").
      append(sBldr_.getPKColListPrepend(mySTName_)).
      append(") IN (").append(myRepEngine_.
      getIdentifyRejectsSQL(myFullMirrorName_)).append(")").toString();
    // TV insert for engine and staged inserts, joined as 1a + version + 1b + staging insert query
    // + 1c + version + 1d. The EXCEPT drops tuples already in TV with the same SRID, key and
    // version.
    addTVEntrySQL1a_ = (new StringBuffer()).append("INSERT INTO ").
      append(myTVName_).append(" (SRID, ").
      append(sBldr_.getPKColListPrepend()).
      append(", VERSION) SELECT '0', ").append(sBldr_.getPKColList()).
      append(", ").toString();
    addTVEntrySQL1b_ = (new StringBuffer()).append(" FROM (").
      append(myRepEngine_.getIdentifyInsertsSQL(myFullMirrorName_)).
      append(" UNION ALL ").
      toString();
    addTVEntrySQL1c_ =
      (new StringBuffer()).append(") AS REPL_INS(").
      append(sBldr_.
      getPKColList()).
      append(") EXCEPT SELECT '0', ").
      append(sBldr_.getPKColListPrepend()).append(", ").toString();
    addTVEntrySQL1d_ = (new StringBuffer()).append(" FROM ").append(myTVName_).
      toString();
    // Mark-deleted update: rows whose key is among the engine's deletes or a staging query get
    // DELETED = 1, the version and an empty CLIENT.
    updateTVSQL3a_ = (new StringBuffer()).append("UPDATE ").append(myTVName_).
      append(" SET DELETED = 1, VERSION = ").toString();
    updateTVSQL3b_ = (new StringBuffer()).append(", CLIENT = '' WHERE (").
      append(sBldr_.getPKColListPrepend(myTVName_)).
      append(") IN (").append(myRepEngine_.
      getIdentifyDeletesSQL(myFullMirrorName_)).append(" UNION ALL ").
      toString();
    updateTVSQL3c_ = ")";
    // Insert of deleted tuples not yet in TV, in the same a to d pattern with DELETED fixed at 1;
    // the EXCEPT compares against TV rows already flagged deleted.
    addTVEntrySQL2a_ =
      (new StringBuffer()).append("INSERT INTO ").append(
      myTVName_)
      .append(" (SRID,").
      append(sBldr_.getPKColListPrepend())
      .append(",VERSION,DELETED) SELECT '0',").
      append(sBldr_.getPKColList()).append(",").toString();
    addTVEntrySQL2b_ = (new StringBuffer()).append(",1 FROM (").append(myRepEngine_.
      getIdentifyDeletesSQL(
      myFullMirrorName_)).
      append(" UNION ALL ").toString();
    addTVEntrySQL2c_ =
      (new StringBuffer()).append(") AS REPL_DEL(").
      append(sBldr_.getPKColList()).
      append(") EXCEPT SELECT '0',").
      append(sBldr_.getPKColListPrepend(myTVName_))
      .append(",").toString();
    addTVEntrySQL2d_ = (new StringBuffer()).append(",1 FROM ").append(myTVName_).
      append(" WHERE DELETED=1").toString();
    // Undelete update: deleted rows whose key is among engine inserts, engine updates or a staging
    // query get DELETED = 0, the version and an empty CLIENT.
    updateTVSQL4a_ = (new StringBuffer()).append("UPDATE ").append(myTVName_).
      append(" SET DELETED = 0, VERSION = ").toString();
    updateTVSQL4b_ = (new StringBuffer()).append(", CLIENT = '' WHERE DELETED = 1 AND (").
      append(sBldr_.getPKColListPrepend(myTVName_)).
      append(") IN (").append(myRepEngine_.
      getIdentifyInsertsSQL(myFullMirrorName_)).append(" UNION ALL ").
      append(myRepEngine_.getIdentifyUpdatesSQL(myFullMirrorName_)).
      append(" UNION ALL ").toString();
    updateTVSQL4c_ = ")";
    // Version update for live rows: a version goes after 1a and again after 1b, where VERSION <> v
    // skips rows already at that version, and a staging query goes between 1c and 1d.
    updateTVSQL1a_ = (new StringBuffer()).append("UPDATE ").append(myTVName_).
      append(" SET VERSION = ").
      toString();
    updateTVSQL1b_ = ", CLIENT = '' WHERE DELETED = 0 AND VERSION <> ";
    updateTVSQL1c_ = (new StringBuffer()).append(" AND (").
      append(sBldr_.getPKColListPrepend(myTVName_)).
      append(") IN (").append(myRepEngine_.
      getIdentifyUpdatesSQL(myFullMirrorName_)).
      append(" UNION ALL ").toString();
    updateTVSQL1d_ = ")";
    // Insert of updated tuples absent from TV, in the same pattern with DELETED fixed at 0.
    addTVEntrySQL3a_ =
      (new StringBuffer()).append("INSERT INTO ").append(
      myTVName_)
      .append(" (SRID,").
      append(sBldr_.getPKColListPrepend())
      .append(",VERSION,DELETED) SELECT '0',").
      append(sBldr_.getPKColList()).append(",").toString();
    addTVEntrySQL3b_ = (new StringBuffer()).append(",0 FROM (").
      append(myRepEngine_.
      getIdentifyUpdatesSQL(myFullMirrorName_)).
      append(" UNION ALL ").toString();
    addTVEntrySQL3c_ =
      (new StringBuffer()).append(") AS REPL_UPD(").
      append(sBldr_.getPKColList()).
      append(") EXCEPT SELECT '0',").
      append(sBldr_.getPKColListPrepend(myTVName_))
      .append(",").toString();
    addTVEntrySQL3d_ = (new StringBuffer()).append(",0 FROM ").append(myTVName_).
      append(" WHERE DELETED=0").toString();
    // The CV insert is split so addClientVersionEntry can place a client placeholder and a literal
    // out version between the parts.
    addCVEntrySQL1a_ = (new StringBuffer()).append("INSERT INTO ").
      append(myCVName_).append(
      "(CLIENT,STAGE_VERSION,OUT_VERSION)").append(" VALUES(").toString();
    addCVEntrySQL1b_ = ",-1,";
    addCVEntrySQL1c_ = ")";
    // Recovery marks accepted staged inserts at the version whose key already exists in the mirror
    // with OP 'B'; restoreSTSQL1_ turns every 'B' row at the version back into 'I'.
    recoverSTSQL1_ =
      (new StringBuffer()).
      append("UPDATE ").append(mySTName_).append(" SET OP = '")
      .append(String.valueOf('B'))
      .append("' WHERE OP = '")
      .append(String.valueOf('I'))
      .append("' AND SWVER = ? AND ACCEPT >= 0 AND ").
      append("(").append(sBldr_.getPKColListPrepend()).
      append(") IN (SELECT ").append(sBldr_.getPKColList()).
      append(" FROM ").append(myFullMirrorName_).append(")").toString();
    restoreSTSQL1_ =
      (new StringBuffer()).
      append("UPDATE ").append(mySTName_).append(" SET OP = '")
      .append(String.valueOf('I'))
      .append("' WHERE SWVER = ? AND OP = '")
      .append(String.valueOf('B'))
      .append("'").toString();
    // Any OT row for the bound client is read as pending output; the OP value is not examined.
    testOTSQL1_ =
      (new StringBuffer())
      .append("SELECT OP FROM ")
      .append(myOTName_)
      .append(" WHERE CLIENT = ?").toString();
    // Sets TV's CLIENT to the staged client for TV rows at the bound version whose (key, VERSION)
    // pair matches an accepted staged row's (key, SWVER). The first parameter selects the staged
    // rows for the subquery and the second picks the TV version.
    updateTVSQL2_ =
      (new StringBuffer())
      .append("UPDATE ")
      .append(myTVName_)
      .append(" SET CLIENT = (SELECT CLIENT FROM ")
      .append(mySTName_)
      .append(" WHERE SWVER = ? AND ACCEPT >= 0 AND ")
      .append(sBldr_.getPKEqualityTest("", myTVName_))
      .append(") WHERE VERSION = ? AND (")
      .append(sBldr_.getPKColListPrepend())
      .append(", VERSION) IN (SELECT ")
      .append(sBldr_.getPKColListPrepend())
      .append(", SWVER FROM ")
      .append(mySTName_)
      .append(" WHERE ACCEPT >= 0)").toString();
    // The version is appended as text by whoever runs this delete.
    deleteSTSQL2_ =
      (new StringBuffer())
      .append("DELETE FROM ")
      .append(mySTName_)
      .append(" WHERE SWVER = ")
      .toString();
    // Rejected rows at the version, with client and code first and keys from column 3: the layout
    // updateTupleVersionTable reads when logging them.
    selectSTSQL1_ =
      (new StringBuffer())
      .append("SELECT CLIENT,REJECTCODE,")
      .append(sBldr_.getPKColListPrepend())
      .append(" FROM ")
      .append(mySTName_)
      .append(" WHERE ACCEPT < 0 AND SWVER = ?")
      .toString();
    // Deletes DV rows of the bound version; updateTupleVersionTable runs it only when default
    // values are in use.
    deleteDVSQL1_ =
      (new StringBuffer())
      .append("DELETE FROM ")
      .append(myDVName_)
      .append(" WHERE SWVER=?")
      .toString();
    getTVRowsSQL_ =
      (new StringBuffer())
      .append("SELECT VERSION FROM ")
      .append(myTVName_)
      .toString();
    // Used after the default-value TV update to compare the table's highest version with the
    // cached one.
    selectMaxVersionFromTVSQL_ =
      (new StringBuffer())
      .append("SELECT MAX(VERSION) FROM ")
      .append(myTVName_).toString();
    loadTVSQL1_ =
      (new StringBuffer())
      .append("INSERT INTO ")
      .append(myTVName_)
      .append(" (SRID, ")
      .append(sBldr_.getPKColListPrepend())
      .append(",VERSION) SELECT '0',")
      .append(sBldr_.getPKColList())
      .append(",")
      .toString();
    loadTVSQL2_ =
      (new StringBuffer())
      .append(" FROM ")
      .append(myFullMirrorName_)
      .toString();
    deleteCVEntrySQL1_ =
      (new StringBuffer())
      .append("DELETE FROM ")
      .append(myCVName_)
      .append(" WHERE CLIENT=?")
      .toString();
    // COUNT always returns one row, which clientVersionExists reads unchecked.
    queryCVEntrySQL1_ =
      (new StringBuffer())
      .append("SELECT COUNT(*) FROM ")
      .append(myCVName_)
      .append(" WHERE CLIENT=?")
      .toString();
    // Deletes TV rows below the bound version; pruneTVTable bounds that version by the cached max
    // TV.
    pruneTVSQL1_ =
      (new StringBuffer())
      .append("DELETE FROM ")
      .append(myTVName_)
      .append(" WHERE VERSION < ?")
      .toString();
    // GLOBALCV lives in the control schema rather than per mirror; getMinGlobalClientVersion reads
    // its lowest version.
    getMinGCVSQL1_ =
      (new StringBuffer())
      .append("SELECT MIN(VERSION) FROM ")
      .append(mySchema_)
      .append(".GLOBALCV")
      .toString();
    // Select and delete share the OUT_VERSION <= v condition with v appended by pruneCVTable, so
    // the clients logged are those whose rows are then removed.
    selectCVSQL1_ =
      (new StringBuffer())
      .append("SELECT CLIENT FROM ")
      .append(myCVName_)
      .append(" WHERE OUT_VERSION <= ")
      .toString();
    pruneCVSQL1_ =
      (new StringBuffer())
      .append("DELETE FROM ")
      .append(myCVName_)
      .append(" WHERE OUT_VERSION <= ")
      .toString();
    // Counts CV rows with this client and exactly this out version; isClientStale treats zero as
    // stale.
    selectCVSQL2_ =
      (new StringBuffer())
      .append("SELECT COUNT(CLIENT) FROM ")
      .append(myCVName_)
      .append(" WHERE CLIENT = ? AND OUT_VERSION = ?")
      .toString();
    // Moves staged rows parked at SWVER Integer.MAX_VALUE to the bound version.
    updateSTSQL3_ =
      (new StringBuffer()).append("UPDATE ").append(mySTName_)
      .append(" SET SWVER = ? WHERE SWVER = ")
      .append(String.valueOf(Integer.MAX_VALUE))
      .toString();
    // Negative versions are skipped, so a new CV row with STAGE_VERSION -1 does not pull the
    // minimum down.
    getMinCVSQL1_ =
      (new StringBuffer()).append("SELECT MIN(OUT_VERSION) FROM ")
      .append(myCVName_)
      .append(" WHERE OUT_VERSION >= 0")
      .toString();
    getMinCVSQL2_ =
      (new StringBuffer())
      .append("SELECT MIN(STAGE_VERSION) FROM ")
      .append(myCVName_)
      .append(" WHERE STAGE_VERSION >= 0")
      .toString();
    // following format needs the sync window version appended
    //     This gets inserts, updates, as well as deletes
    selectAllChanges_ =
      (new StringBuffer())
      .append(myRepEngine_.getIdentifyChangesSQL(myFullMirrorName_))
      .append(" UNION ALL ")
      .append("SELECT ")
      .append(sBldr_.getPKColListPrepend())
      .append(", CLIENT,CASE OP WHEN 'D' THEN 1 ELSE 0 END CASE FROM ")
      .append(mySTName_)
      .append(" WHERE ACCEPT >=0 AND SWVER = ")
      .toString();
    // Rewrites client, version and deleted flag of the TV row with the given key; parameters 1 to
    // 3 are those values and keys start at parameter 4.
    updateTVSQL_ =
      (new StringBuffer())
      .append("UPDATE ")
      .append(myTVName_)
      .append(" SET CLIENT = ? , VERSION = ? , DELETED = ? ")
      .append(" WHERE ")
      .append(sBldr_.getPKEqualityTest(myTVName_))
      .toString();
    // default value case needs both update and insert prepared statements
    insertTVSQL_ =
      (new StringBuffer()).append("INSERT INTO ")
      .append(myTVName_)
      .append(" VALUES ('0',")
      .toString();
    // Builds positional VALUES ('0', one ? per key, then three more); for two keys the text ends
    // VALUES ('0',?,?, ?,?,?). It relies on TV's column order being SRID, keys, version, deleted
    // flag and client, the order updateTupleVersionTableDefault binds.
    for (i = 0; i < myPKCount_; i++) {
      insertTVSQL_ = (new StringBuffer()).append(insertTVSQL_)
        .append("?,")
        .toString();
    }
    insertTVSQL_ =
      (new StringBuffer()).append(insertTVSQL_).append(" ?,?,?)").toString();
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "initialize", null);
    }
  }


  /**
   * Initialize the max TV value from Tuple Version table
   *
   */
  void initMaxTV(Connection iConn) throws SQLException {

    String sql = null;
    int maxTV = -1;

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "initMaxTV",
        new Object [] {iConn});
    }
    // MAX(VERSION) always yields a row; an empty TV gives NULL, which getInt reads as 0 and stores
    // as max TV 0.
    sql =
      (new StringBuffer())
      .append("SELECT MAX(VERSION) AS MAXTV FROM ")
      .append(myTVName_)
      .toString();
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = iConn.createStatement();
      try {
        // Errors -1477 and -1476 drop and recreate TV in its own transaction and leave the cached
        // max TV untouched, so the exit trace reports -1; any other error propagates.
        rs = stmt.executeQuery(sql);
        if (rs.next()) {
          maxTV = rs.getInt("MAXTV");
          setMaxTV(maxTV);
        }
      } catch (SQLException se) {
        // For these two codes the table is dropped and recreated and max TV is left unchanged. Any
        // other error is passed on.
        int error = se.getErrorCode();
        //Table cannot be accessed
        if (error == -1477 || error == -1476) {
          //drop and recreate the table
          dropAndRecreateTupleVersionTable(iConn, true);
        } else {
          throw se;
        }
      }
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (rs != null) {
          rs.close();
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "initMaxTV",
        new Object [] {new Integer(maxTV)});
    }
    return;
  }


  /**
   * Determine if Client Version entry time stamp is stale.
   *
   * @param iConn SQL connection to mirror database
   * @param iClient designated client
   * @param iVersion client's version
   * @exception SQLException
   */
  boolean isClientStale(Connection iConn, String iClient, int iVersion)
    throws SQLException {

    PreparedStatement pStmt = null;
    ResultSet rs = null;
    // Defaults to stale; only a CV row with this client and exactly this out version clears it.
    // Example: with OUT_VERSION 9, iVersion 9 gives false and iVersion 10 gives true. Errors
    // propagate without the DSYD015E log the other methods write.
    boolean ret = true;

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "isClientStale",
        new Object [] {iConn, iClient, new Integer(iVersion)});
    }
    try {
      pStmt = iConn.prepareStatement(selectCVSQL2_);
      pStmt.setString(1, iClient);
      pStmt.setInt(2, iVersion);
      rs = pStmt.executeQuery();
      if (rs.next()) {
        if (rs.getInt(1) != 0) {
          ret = false;
        }
      }
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
        }
        if (rs != null) {
          rs.close();
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "isClientStale",
        new Object [] {new Boolean(ret)});
    }
    return ret;
  }


  /**
   * Determine if any updates are being propagated to device.
   *
   * @param iConnection connection to repository
   * @param iClient Client to check
   * @exception SQLException
   */
  public boolean isResultInOutputTable(Connection iConnection,
    String iClient) throws SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "isResultInOutputTable",
        new Object [] {iConnection, iClient});
    }

    PreparedStatement pStmtR = null;
    ResultSet rs = null;
    boolean ret = false;

    try {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "isResultInOutputTable",
          new StringBuffer().append("Preparing statement: ")
                            .append(testOTSQL1_).toString());
      }
      pStmtR = iConnection.prepareStatement(testOTSQL1_);
      pStmtR.setString(1, iClient);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities
            .traceSQL(CLASSNAME, "isResultInOutputTable",
                      new Object[] {iClient},
                      testOTSQL1_);
      }
      // Only the presence of a row matters; one row is enough for true.
      rs = pStmtR.executeQuery();
      if (rs.next()) {
        ret = true;
      }
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "isResultInOutputTable", e);
      }
      throw e;
    } finally {
      try {
        if (pStmtR != null) {
          pStmtR.close();
        }
        if (rs != null) {
          rs.close();
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "isResultInOutputTable",
        new Object [] {new Boolean(ret)});
    }
    return ret;
  }


    /**
     * Selects the staged rows of one RI phase and hands them to moveRsToMirror without forcing.
     * The phase adds an OP filter to updateMirrorSQL1_. Rows marked 'B' by insert recovery pass
     * the top-down filter but match no case in moveRsToMirror's switch, so they are read and
     * skipped.
     */
    private void moveUpdatesToMirror(Connection iConnection,
    int iRiPhase, String iRiPhaseTraceString)
    throws SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "moveUpdatesToMirror",
        new Object [] {iConnection, iRiPhaseTraceString});
    }
    ResultSet rs = null;
    Statement stmt = null;
    PreparedStatement pStmtQ = null;

    try {
      String rICondition = null;
      switch (iRiPhase) {
        case RI_TOP_DOWN_PHASE:
          // process all other records from staging table
          rICondition = (new StringBuffer()).append(" AND ").
            append(mySTName_).append(".OP <> '")
            .append('D')
            .append("'").toString();
          break;
        case RI_BOTTOM_UP_PHASE:
          rICondition = (new StringBuffer()).append(" AND ").
            append(mySTName_).append(".OP = '")
            .append('D')
            .append("'").toString();
          break;
        default:
          String message = Messages.getText(Messages.DSYG001E , new
                                            Object [] {"Invalid iRiPhase: " +
                                            iRiPhase});
          if (DSYUtilities.tracingError()) {
            DSYUtilities.traceError (this.getClass().getName(),
                                    "moveUpdatesToMirror",
                                    message);
          }
          Exception e = new Exception(message);
          SimpleReplicationEngine.dumpStack(e);
      }
      String updateMirrorSQL1WithRi =
        (new StringBuffer()).append(updateMirrorSQL1_).append(rICondition).
        toString();
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror",
          new StringBuffer().append("Preparing statement: ").append
          (updateMirrorSQL1WithRi).toString());
      }
      // Parameter 1 binds the staging SWVER; the join form used with default values also binds
      // DV.SWVER as parameter 2.
      pStmtQ = iConnection.prepareStatement(updateMirrorSQL1WithRi);
      pStmtQ.setInt(1, mySyncVersion_);
      if (useDefaultValues_) {
        pStmtQ.setInt(2, mySyncVersion_);
      }
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "moveUpdatesToMirror",
          new Object [] {new Integer(mySyncVersion_), new
          Integer(mySyncVersion_)},
          updateMirrorSQL1WithRi);
      }
      rs = pStmtQ.executeQuery();
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);
      }
      DSYUtilities.close(pStmtQ);
      throw e;
    }

    try {
      // The result set and its statement are closed after the move even when it throws.
      moveRsToMirror(iConnection, rs, false);
    } finally {
      if (stmt != null) {
        stmt.close();
      }
      if (pStmtQ != null) {
        pStmtQ.close();
      }
      if (rs != null) {
        rs.close();
      }
    }
  }


  /**
   * Move result set to mirror.
   *
   * @param iConnection connection to repository
   * @param rs result set to move
   * @exception SQLException
   */
    public void moveRsToMirror(Connection iConnection, ResultSet rs, boolean
    iForce) throws SQLException {
    PreparedStatement pStmtU = null;
    PreparedStatement pStmtI = null;
    PreparedStatement pStmtD = null;
    PreparedStatement pStmtR = null;

    ResultSetMetaData rsmd = null;
    int[] tPKColType = null;
    int[] tPKColScale = null;
    int[] tDColType = null;
    int[] tDColScale = null;

    int updateCount = 0;
    int insertCount = 0;
    int deleteCount = 0;
    int rejectCount = 0;
    int i;

    try {
      // Column types and scales are read by position: column 1 is OP, keys start at column 2 and
      // non-key columns at myPKCount_ + 2, e.g. with 2 keys the first subscribed column is column
      // 4. Values are later read by label, so the query must list the prepended names in this
      // order.
      rsmd = rs.getMetaData();
      tPKColType = new int[myPKCount_];
      tPKColScale = new int[myPKCount_];
      for (i = 0; i < myPKCount_; i++) {
        tPKColType[i] = rsmd.getColumnType(i + 1 + 1);
        tPKColScale[i] = rsmd.getScale(i + 1 + 1);
      }
      tDColType = new int[mySyncDCCount_ + myDefaultCount_];
      tDColScale = new int[mySyncDCCount_ + myDefaultCount_];
      for (i = 0; i < mySyncDCCount_ + myDefaultCount_; i++) {
        tDColType[i] = rsmd.getColumnType(i + 1 + 1 + myPKCount_);
        tDColScale[i] = rsmd.getScale(i + 1 + 1 + myPKCount_);
      }
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "moveUpdatesToMirror", e);
      }
      throw e;
    }

    try {
      // Key-only tables get no UPDATE statement; their 'U' rows are rejected below.
      if (!primaryKeysOnly_) {
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, "moveUpdatesToMirror",
            new StringBuffer().append("Preparing statement: ")
                              .append(updateMirrorSQL2_).toString());
        }
        pStmtU = iConnection.prepareStatement(updateMirrorSQL2_);
      }
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "moveRsToMirror",
          new StringBuffer().append("Preparing statement: ")
                            .append(updateMirrorSQL3_).toString());
      }
      pStmtI = iConnection.prepareStatement(updateMirrorSQL3_);
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "moveRsToMirror",
          new StringBuffer().append("Preparing statement: ")
                            .append(updateMirrorSQL4_).toString());
      }
      pStmtD = iConnection.prepareStatement(updateMirrorSQL4_);
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "moveRsToMirror",
          new StringBuffer().append("Preparing statement: ")
                            .append(updateMirrorSQL5_).toString());
      }
      pStmtR = iConnection.prepareStatement(updateMirrorSQL5_);
      // Reusable per-row buffers: keys, then subscribed values, then default values starting at
      // index mySyncDCCount_.
      Object [] rsPKs = new Object[myPKCount_];
      Object [] rsDCs = new Object[mySyncDCCount_ + myDefaultCount_];
      while (rs.next()) {
        String tOp = rs.getString(1);
        for (i = 0; i < myPKCount_; i++) {
          rsPKs[i] = rs.getObject(myPKListPrepend_[i]);
        }
        for (i = 0; i < mySyncDCCount_; i++) {
          rsDCs[i] = rs.getObject(mySyncDCListPrepend_[i]);
        }
        for (i = mySyncDCCount_; i < mySyncDCCount_ + myDefaultCount_; i++) {
          rsDCs[i] = rs.getObject(myDefaultListPrepend_[i - mySyncDCCount_]);
        }
        if (tOp == null) {
          // Rows without an operation are skipped.
        } else {
          char currentOp = tOp.charAt(0);
          boolean needRetrial = false;
          int numberOfTrials = 0;
          // At most two attempts per row: a forced insert may become an update and a forced update
          // may become an insert. A third attempt, such as insert to update to insert, throws a
          // RuntimeException that ends the move.
          do {
            if (++numberOfTrials > 2) {
              throw new RuntimeException(
                  "numberOfTrials="
                  + numberOfTrials
                  + " currentOp=" + currentOp
                  + " tOp.charAt(0)=" + tOp.charAt(0));
            }
            needRetrial = false;
          switch (currentOp) {
            case 'D':
              // DELETE binds keys from parameter 1. A failed delete rejects the staged row instead
              // of stopping the batch, and a delete matching no mirror row adds zero without a
              // rejection.
              for (i = 0; i < myPKCount_; i++) {
                pStmtD.setObject(i + 1, rsPKs[i], tPKColType[i],
                  tPKColScale[i]);
              }
              try {
                deleteCount = deleteCount + pStmtD.executeUpdate();
              } catch (SQLException e) {
                if (DSYUtilities.tracingException()) {
                  DSYUtilities.traceException(CLASSNAME, "moveRsToMirror", e);
                }
                // Reject the staged row
                for (i = 0; i < myPKCount_; i++) {
                  if (DSYUtilities.tracingError()) {
                    DSYUtilities
                      .traceError(CLASSNAME, "moveUpdatesToMirror",
                      new StringBuffer()
                      .append("Primary key column ")
                      .append(i)
                      .append(" value: ")
                      .append(rsPKs[i])
                      .append(", type: ")
                      .append(tPKColType[i])
                      .toString());
                  }
                }
                // The reject binds the sync version first, then keys from parameter 2, as laid out
                // in updateMirrorSQL5_.
                pStmtR.setInt(1, mySyncVersion_);
                for (i = 0; i < myPKCount_; i++) {
                  pStmtR.setObject(i + 2, rsPKs[i], tPKColType[i],
                                   tPKColScale[i]);
                }
                if (DSYUtilities.tracingSQL()) {
                  DSYUtilities.traceSQL(CLASSNAME, "moveRsToMirror", null,
                    updateMirrorSQL5_);
                }
                rejectCount = rejectCount + pStmtR.executeUpdate();
              }
              break;
            case 'I':
              for (i = 0; i < myPKCount_; i++) {
                pStmtI.setObject(i + 1, rsPKs[i], tPKColType[i],
                  tPKColScale[i]);
              }
              // Non-key values follow the keys, subscribed first and defaults after, matching the
              // INSERT column list.
              for (i = 0; i < mySyncDCCount_ + myDefaultCount_; i++) {
                pStmtI.setObject(i + myPKCount_ + 1, rsDCs[i],
                  tDColType[i], tDColScale[i]);
              }
              try {
                insertCount = insertCount + pStmtI.executeUpdate();
              } catch (SQLException e) {
                // With iForce, error -803 turns the insert into an update on the next pass; for
                // key-only tables the row is dropped without a rejection. The break leaves the
                // switch, not the retry loop.
                if (iForce && e.getErrorCode() == -803) {
                  if (!primaryKeysOnly_) {
                    needRetrial = true;
                    currentOp = 'U';
                  }
                  break;
                }
                if (DSYUtilities.tracingException()) {
                  DSYUtilities.traceException(CLASSNAME, "moveRsToMirror", e);
                }
                // Reject the staged row
                for (i = 0; i < myPKCount_; i++) {
                  if (DSYUtilities.tracingError()) {
                    DSYUtilities
                        .traceError(CLASSNAME, "moveRsToMirror",
                                    new StringBuffer()
                    .append("Primary key column ")
                    .append(i)
                    .append(" value: ")
                    .append(rsPKs[i])
                    .append(", type: ")
                    .append(tPKColType[i])
                    .toString());
                  }
                }
                for (i = 0; i < mySyncDCCount_; i++) {
                  if (DSYUtilities.tracingError()) {
                    DSYUtilities
                        .traceError(CLASSNAME, "moveRsToMirror",
                                    new StringBuffer()
                    .append("Non-primary key column ")
                    .append(i)
                    .append(" value: ")
                    .append(rsDCs[i])
                    .append(", type: ")
                    .append(tDColType[i])
                    .toString());
                  }
                }
                for (i = mySyncDCCount_;
                     i < mySyncDCCount_ + myDefaultCount_; i++) {
                  if (DSYUtilities.tracingError()) {
                    DSYUtilities
                        .traceError(CLASSNAME, "moveRsToMirror",
                                    new StringBuffer()
                    .append("Default Value column ")
                    .append(i)
                    .append(" value: ")
                    .append(rsDCs[i])
                    .append(", type: ")
                    .append(tDColType[i])
                    .toString());
                  }
                }
                pStmtR.setInt(1, mySyncVersion_);
                for (i = 0; i < myPKCount_; i++) {
                  pStmtR.setObject(i + 2, rsPKs[i], tPKColType[i],
                    tPKColScale[i]);
                }
                if (DSYUtilities.tracingSQL()) {
                  DSYUtilities.traceSQL(CLASSNAME, "moveRsToMirror", null,
                    updateMirrorSQL5_);
                }
                rejectCount = rejectCount + pStmtR.executeUpdate();
              }
              break;
            case 'U':
              // A key-only table has no columns to update, so every update op is rejected.
              if (primaryKeysOnly_) {
                pStmtR.setInt(1, mySyncVersion_);
                for (i = 0; i < myPKCount_; i++) {
                  pStmtR.setObject(i + 2, rsPKs[i], tPKColType[i],
                    tPKColScale[i]);
                }
                if (DSYUtilities.tracingSQL()) {
                  DSYUtilities.traceSQL(CLASSNAME, "moveRsToMirror", null,
                    updateMirrorSQL5_);
                }
                rejectCount = rejectCount + pStmtR.executeUpdate();
              } else {
                // UPDATE binds subscribed values first and keys after them; default-value columns
                // are not part of it.
                for (i = 0; i < mySyncDCCount_; i++) {
                  pStmtU.setObject(i + 1, rsDCs[i], tDColType[i],
                    tDColScale[i]);
                }
                for (i = 0; i < myPKCount_; i++) {
                  pStmtU.setObject(i + mySyncDCCount_ + 1, rsPKs[i],
                    tPKColType[i], tPKColScale[i]);
                }
                try {
                  int rowCount = pStmtU.executeUpdate();
                  updateCount = updateCount + rowCount;
                  // With iForce an update that matched no row is retried as an insert; without it,
                  // zero rows is simply counted.
                  if (iForce && rowCount == 0) {
                    needRetrial = true;
                    currentOp = 'I';
                  }
                } catch (SQLException e) {
                  if (DSYUtilities.tracingException()) {
                    DSYUtilities.traceException(CLASSNAME, "moveRsToMirror", e);
                  }
                  // Reject the staged row
                  for (i = 0; i < myPKCount_; i++) {
                    if (DSYUtilities.tracingError()) {
                      DSYUtilities
                          .traceError(CLASSNAME, "moveRsToMirror",
                                      new StringBuffer()
                      .append("Primary key column ")
                      .append(i)
                      .append(" value: ")
                      .append(rsPKs[i])
                      .append(", type: ")
                      .append(tPKColType[i])
                      .toString());
                    }
                  }
                  for (i = 0; i < mySyncDCCount_; i++) {
                    if (DSYUtilities.tracingError()) {
                      DSYUtilities
                          .traceError(CLASSNAME, "moveRsToMirror",
                                      new StringBuffer()
                      .append("Non-primary key column ")
                      .append(i)
                      .append(" value: ")
                      .append(rsDCs[i])
                      .append(", type: ")
                      .append(tDColType[i])
                      .toString());
                    }
                  }
                  pStmtR.setInt(1, mySyncVersion_);
                  for (i = 0; i < myPKCount_; i++) {
                    pStmtR.setObject(i + 2, rsPKs[i], tPKColType[i],
                      tPKColScale[i]);
                  }
                  if (DSYUtilities.tracingSQL()) {
                    DSYUtilities.traceSQL(CLASSNAME, "moveRsToMirror", null,
                      updateMirrorSQL5_);
                  }
                  rejectCount = rejectCount + pStmtR.executeUpdate();
                }
              }
              break;
          }
          } while (needRetrial);
        }
      }
    } catch (SQLException e) {
      // Errors outside the per-row handlers, such as preparing a statement or a failing reject,
      // abort the whole move: logged with message DSYD014E and rethrown.
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD014E,
        msgArgs, myDatabaseName_);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "moveRsToMirror", e);
      }
      throw e;
    } finally {
      try {
        // Counts are traced whenever the block ends, before the statements are closed.
        DSYUtilities.traceInfo(CLASSNAME, "moveRsToMirror",
            new StringBuffer()
            .append("insertCount=")
            .append(insertCount)
            .append(",updateCount=")
            .append(updateCount)
            .append(",deleteCount=")
            .append(deleteCount)
            .append(",rejectCount=")
            .append(rejectCount)
            .toString());
        if (pStmtU != null) {
          pStmtU.close();
        }
        if (pStmtI != null) {
          pStmtI.close();
        }
        if (pStmtD != null) {
          pStmtD.close();
        }
        if (pStmtR != null) {
          pStmtR.close();
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "moveUpdatesToMirror", null);
    }
  }


  /**
   * Prune unnecessary rows.
   *
   * @param iConn SQL connection to mirror database
   * @param iVer Version of rows to be deleted
   */
  void pruneCVTable(Connection iConn, int iVer) {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "pruneCVTable",
        new Object [] {iConn, new Integer(iVer)});
    }
    Statement stmt = null;
    ResultSet rs = null;

    try {
      stmt = iConn.createStatement();
      // Lists CV clients with OUT_VERSION <= iVer before deleting their rows, so each one's device
      // can be reset and logged.
      String tStr =
        (new StringBuffer())
        .append(selectCVSQL1_)
        .append(String.valueOf(iVer))
        .toString();
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "pruneCVTable", null,
          tStr);
      }
      rs = stmt.executeQuery(tStr);
      String c;
      while (rs.next()) {
        c = rs.getString(1);
        // The device id is the text after the first underscore; with no underscore indexOf gives
        // -1 and the whole name is used. Example: X_D7 looks up device D7.
        int i = c.indexOf("_");
        Device dev = MetaData.getDevicePlus(c.substring(i + 1));
        // Clients without a known device or owning client are skipped here, but their CV rows are
        // still deleted below.
        if (dev == null) {
          continue;
        }
        Client client = dev.getClient();
        if (client == null) {
          continue;
        }
        // Records data level -1 on the device, then logs DSYS016I naming the client and the source
        // table.
        dev.recordDataLevel( -1);

        DSYDatabase.getSingleInstance().logUsername(Messages.DSYS016I,
          new String[] {((Domain) client).getName(), myTableInfo_
          .getFullSourceTableName()},
          ((Domain) client).getName());
      }
      tStr =
        (new StringBuffer())
        .append(pruneCVSQL1_)
        .append(String.valueOf(iVer))
        .toString();
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "pruneCVTable", null,
          tStr);
      }
      // Running the delete on the same Statement closes rs, which has been read fully by now.
      stmt.executeUpdate(tStr);
    } catch (SQLException e) {
      // SQL errors are traced and swallowed, so the caller is not told a prune failed.
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "pruneCVTable", e);
      }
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
      } catch (Exception s) {
      }
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "pruneCVTable", null);
    }
  }


  /**
   * Prune unnecessary rows.
   *
   * @param iConn SQL connection to mirror database
   * @param minCV Rows with a lower version are deleted
   */
  void pruneTVTable(Connection iConn, int minCV) {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "pruneTVTable",
        new Object [] {iConn, new Integer(minCV)});
    }
    PreparedStatement pStmt = null;

    try {
      // Prunes only when 0 < minCV <= cached max TV. Example with max TV 10: minCV 4 deletes
      // versions 0 to 3, while minCV 0 or 12 deletes nothing. SQL errors are traced and swallowed.
      int maxTV = myDbMgr_.getMaxTV(myFullMirrorName_, null);
      if (minCV > 0 && minCV <= maxTV) {
        if(DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, "pruneTVTable", new StringBuffer().append("Preparing statement: ")
                               .append(pruneTVSQL1_).toString());
        }
        pStmt = iConn.prepareStatement(pruneTVSQL1_);
        pStmt.setInt(1, minCV);
        if (DSYUtilities.tracingSQL()) {
          DSYUtilities.traceSQL(CLASSNAME, "pruneTVTable", new Object [] {new
            Integer(minCV)}, pruneTVSQL1_);
        }
        pStmt.executeUpdate();
      }
    } catch (SQLException e) {
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "pruneTVTable", e);
      }
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
          pStmt = null;
        }
      } catch (Exception s) {
      }
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "pruneTVTable", null);
    }

  }


  /**
   * Marks staged inserts of the current sync version whose rows already
   * exist in the mirror as bypassed, so they are not inserted again.
   *
   * @param iConnection
   */
    private void recoverStagingTableInserts(Connection iConnection)
        throws SQLException {
      if (DSYUtilities.tracingEntry()) {
        DSYUtilities.traceEntry(CLASSNAME, "recoverStagingTableInserts",
                                new Object[]{iConnection});
      }
      PreparedStatement pStmt = null;

      try {
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, "recoverStagingTableInserts",
                  new StringBuffer().append("Preparing statement: ")
                      .append(recoverSTSQL1_).toString());
        }
        // Binds the sync version; rows whose key already exists in the mirror get OP 'B' so the
        // top-down move skips them. Failures log DSYD022E with the staging table and database and
        // are rethrown.
        pStmt = iConnection.prepareStatement(recoverSTSQL1_);
        pStmt.setInt(1, mySyncVersion_);
        if (DSYUtilities.tracingSQL()) {
          DSYUtilities.traceSQL(CLASSNAME, "recoverStagingInserts",
                                new Object[] { new Integer(mySyncVersion_) },
                                recoverSTSQL1_);
        }
        int numInsertsBypassed = pStmt.executeUpdate();
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, "recoverStagingTableInserts",
                                 new StringBuffer().append(
                                     "numInsertsBypassed=").append(
              numInsertsBypassed).toString());
        }
    } catch (SQLException e) {
      String[] msgArgs = {mySTName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD022E,
        msgArgs, msgArgs[1]);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "recoverStagingInserts", e);
        }
        throw e;
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
        }
      } catch (Exception s) {
      }
    }
      if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit(CLASSNAME, "recoverStagingTableInserts", null);
      }
  }


  /**
   * Restores inserts in the staging table that have been bypassed.
   * The rows are restored back to INSERT.
   *
   * @param iConnection
   */
    private void restoreStagingTableInserts(Connection iConnection)
        throws SQLException {
      if (DSYUtilities.tracingEntry()) {
        DSYUtilities.traceEntry(CLASSNAME, "restoreStagingTableInserts",
                                new Object[]{iConnection});
      }
      PreparedStatement pStmt = null;
      int updateCount = 0;
      try {
        // Turns every 'B' row of the sync version back to 'I', so later steps that filter on OP
        // 'I', such as the identify-insert queries, see them again.
        pStmt = iConnection.prepareStatement(restoreSTSQL1_);
        pStmt.setInt(1, mySyncVersion_);
        if (DSYUtilities.tracingSQL()) {
          DSYUtilities.traceSQL(CLASSNAME, "restoreStagingTableInserts",
                                new Object[] { new Integer(mySyncVersion_) },
                                restoreSTSQL1_);
        }
        updateCount = pStmt.executeUpdate();
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "restoreStagingTableInserts",
                               "Updated " + updateCount +
                               " Records from BYPASSINSERT TO INSERT");
      }
    } catch (SQLException e) {
      String[] msgArgs = {mySTName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD022E,
        msgArgs, msgArgs[1]);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "restoreStagingTableInserts", e);
        }
        throw e;
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
        }
      } catch (Exception s) {
      }
    }

      if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit(CLASSNAME, "restoreStagingTableInserts", null);
      }
    }

  /**
   * Release the OT lock for this instance of ReplicationTableMgr.
   *
   */
  void releaseOTLock() {
    // Clears the flag and wakes one waiter, which rechecks the flag in getOTLock's loop; the flag
    // is cleared whichever thread calls this.
    synchronized (oTLock_) {if(DSYUtilities.tracingInfo()) {DSYUtilities.traceInfo(CLASSNAME, "releaseOTLock", "Releasing OT lock.");} isOTLocked_ = false; oTLock_.notify(); }
  }

  /**
   * Resets a Device.
   *
   * @param iDb
   * @param iClient
   * @exception SQLException
   */
  public static void resetDevice(DSYDatabase iDb, String iClient) throws
    SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "resetDevice", new Object [] {iDb, iClient});
    }
    String sql1 = "DELETE FROM DSY.";
    String sql2 = " WHERE CLIENT = ?";

    DatabaseMetaData metadata = null;
    ResultSet rs = null;
    Connection con = null;
    try {
      // The connection comes from the database object and is released in finally even when a
      // delete fails.
      con = iDb.getConnection();
      if (con == null) {
        throw
          new SQLException(
          (new StringBuffer()).append("Could not get a connection to database ")
          .append(iDb.getJdbcServer()).toString());
      }
      metadata = con.getMetaData();
      // Every table in schema DSY matching the pattern CV% is cleared of this client's rows, so
      // all mirrors' CV tables are reached, not only this manager's. The table name is
      // concatenated and the client is bound.
      rs = metadata.getTables(null, "DSY", "CV%", null);
      while (rs.next()) {
        String tStr =
          (new StringBuffer()).append(sql1).append(rs.getString(3))
          .append(sql2).toString();
        if (DSYUtilities.tracingSQL()) {
          DSYUtilities.traceSQL(CLASSNAME, "resetDevice", new Object [] {iClient},
            tStr);
        }
        PreparedStatement ps = null;
        try {
          ps = con.prepareStatement(tStr);
          ps.setString(1, iClient);
          ps.executeUpdate();
        } finally {
          DSYUtilities.close(ps);
        }
      }
    } finally {
      DSYUtilities.close(rs);
      iDb.release(con);
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "resetDevice", null);
    }
  }

    /**
     * Resets multiple devices.
     *
     * @param iDb -- DSY database
     * @param listOfClients -- list of Strings; client names
     * @exception SQLException
     */
    public static void resetDevices(DSYDatabase iDb, List listOfClients)
      throws SQLException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "resetDevices", new Object[] {iDb, listOfClients});
        }

        Connection con = null;
        ResultSet rs = null;
        try {
            con = iDb.getConnection();
            DatabaseMetaData metadata = con.getMetaData();
            // Same table scan as resetDevice, with one prepared DELETE per table run once per
            // client; an empty list prepares the statements but deletes nothing. Each entry is
            // cast to String.
            rs = metadata.getTables(null, "DSY", "CV%", null);
            while (rs.next()) {
                String table = rs.getString(3);
                String tStr = "DELETE FROM DSY." + table;
                PreparedStatement ps = null;
                try {
                    tStr = tStr + " WHERE CLIENT = ?";
                    ps = con.prepareStatement(tStr);
                    if (DSYUtilities.tracingSQL()) {
                        DSYUtilities.traceSQL(CLASSNAME, "resetDevice", null,
                                tStr);
                    }

                    for (int i=0, n=listOfClients.size(); i<n; ++i) {
                        ps.setString(1, (String)listOfClients.get(i));
                        ps.executeUpdate();
                    }
                } finally {
                    DSYUtilities.close(ps);
                }
            }
        } finally {
            DSYUtilities.close(rs);
            iDb.releaseConnection(con);
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit (CLASSNAME, "resetDevices", null);
        }
    }

  /**
   * Sets the Master Conflict reject code on rejected staging table entries
   * of the current sync version that have no reject code.
   *
   * @param iConnection
   * @exception SQLException
   */
  private void rejectNonRefreshedClientUpdates(Connection iConnection)
    throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME,
        "rejectNonRefreshedClientUpdates",
        new Object [] {iConnection});
    }
    PreparedStatement pStmt = null;

    try {
      // Runs resolveSTSQL6_ for the sync version so rejected rows carry a code before the later
      // resolution steps.
      pStmt = iConnection.prepareStatement(resolveSTSQL6_);
      pStmt.setInt(1, mySyncVersion_);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "rejectNonRefreshedClientUpdates",
                              new Object [] { new Integer(mySyncVersion_) },
                              resolveSTSQL6_);
      }
      int numRejects = pStmt.executeUpdate();
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "rejectNonRefreshedClientUpdates",
                               new StringBuffer().append(
                                   "numRejects=").append(numRejects).toString());
      }
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME,
          "rejectNonRefreshedClientUpdates", e);
      }
      throw e;
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
          pStmt = null;
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "rejectNonRefreshedClientUpdates",
                             null);
    }
  }

  /**
   * Resolve client updates with data on mirror.
   *
   * @param iConnection
   * @exception SQLException
   */
  private void resolveClientUpdatesWithMirror(Connection iConnection)
    throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "resolveClientUpdatesWithMirror",
        new Object [] {iConnection});
    }
    PreparedStatement pStmt = null;

    try {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithMirror",
          new StringBuffer().append("Preparing statement: ")
                            .append(resolveSTSQL1_).toString());
      }
      // MASTER conflicts
      pStmt = iConnection.prepareStatement(resolveSTSQL1_);
      // Both parameters are the sync version: one for the outer SWVER test and one inside the ST
      // to TV join.
      pStmt.setInt(1, mySyncVersion_);
      pStmt.setInt(2, mySyncVersion_);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "resolveClientUpdatesWithMirror",
          new Object [] {new Integer(mySyncVersion_), new
          Integer(mySyncVersion_)},
          resolveSTSQL1_);
      }
      int numMasterConflicts = pStmt.executeUpdate();
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithMirror",
                               new StringBuffer().append(
                                   "numMasterConflicts=").append(
            numMasterConflicts).toString());
      }
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME,
          "resolveClientUpdatesWithMirror", e);
      }
      throw e;
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
          pStmt = null;
        }
      } catch (Exception s) {
        if (DSYUtilities.tracingException()) {
          DSYUtilities.traceException(CLASSNAME,
            "resolveClientUpdatesWithMirror", s);
        }
      }
    }

    try {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithMirror",
          new StringBuffer().append("Preparing statement: ")
                            .append(resolveSTSQL2_).toString());
      }
      // resolve REDUNDANT DELETES
      pStmt = iConnection.prepareStatement(resolveSTSQL2_);
      // Redundant deletes are removed after the master-conflict pass and regardless of ACCEPT, so
      // a delete just rejected above is also removed if its key has no mirror row.
      pStmt.setInt(1, mySyncVersion_);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "resolveClientUpdatesWithMirror",
          new Object [] {new Integer(mySyncVersion_)}, resolveSTSQL2_);
      }
      int numRedundantDeletes = pStmt.executeUpdate();
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithMirror",
                               new StringBuffer().append(
                                   "numRedundantDeletes=").append(
            numRedundantDeletes).toString());
      }
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME,
          "resolveClientUpdatesWithMirror", e);
      }
      throw e;
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
          pStmt = null;
        }
      } catch (Exception s) {
        if (DSYUtilities.tracingException()) {
          DSYUtilities.traceException(CLASSNAME,
            "resolveClientUpdatesWithMirror", s);
        }
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "resolveClientUpdatesWithMirror", null);
    }
  }

  /**
   * Resolve conflicting client updates from peer clients.
   *
   * @param iConnection
   * @exception SQLException
   */
  private void resolveClientUpdatesWithPeers(Connection iConnection)
    throws SQLException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "resolveClientUpdatesWithPeers",
        new Object [] {iConnection});
    }
    PreparedStatement pStmt = null;
    PreparedStatement pStmt1 = null;
    PreparedStatement pStmt2 = null;
    ResultSetMetaData rsmd = null;
    ResultSet rs = null;
    ResultSet rs1 = null;

    try {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithPeers",
          new StringBuffer().append("Preparing statement: ")
                            .append(resolveSTSQL3_).toString());
      }
      // Step one lists keys staged more than once at the version; a failure closes the statement
      // and rethrows.
      pStmt = iConnection.prepareStatement(resolveSTSQL3_);
      pStmt.setInt(1, mySyncVersion_);
      pStmt.setInt(2, mySyncVersion_);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "resolveClientUpdatesWithPeers",
          new Object [] {new Integer(mySyncVersion_), new
          Integer(mySyncVersion_)},
          resolveSTSQL3_);
      }
      rs = pStmt.executeQuery(); // get rows with #PK PEER conflicts
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME,
          "resolveClientUpdatesWithPeers", e);
      }
      DSYUtilities.close(pStmt);
      throw e;
    }
    try {
      // The key columns of this result give the types and scales used to bind keys into the
      // per-key query and the reject.
      rsmd = rs.getMetaData(); // get PK column types
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME,
          "resolveClientUpdatesWithPeers", e);
      }
      DSYUtilities.close(rs);
      DSYUtilities.close(pStmt);
      throw e;
    }

    try {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "resolveClientUpdatesWithPeers",
          new StringBuffer().append("Preparing statement: ")
                            .append(resolveSTSQL4_).toString());
      }
      pStmt2 = iConnection.prepareStatement(resolveSTSQL4_);
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "recoverStagingTableInserts",
          new StringBuffer().append("Preparing statement: ")
                            .append(resolveSTSQL5_).toString());
      }
      pStmt1 = iConnection.prepareStatement(resolveSTSQL5_);
      int[] tColType;
      int[] tColScale;
      int i;
      tColType = new int[myPKCount_];
      tColScale = new int[myPKCount_];
      // Result columns 1 to myPKCount_ are the keys, so types are taken from those positions.
      for (i = 1; i <= myPKCount_; i++) {
        tColType[i - 1] = rsmd.getColumnType(i);
        tColScale[i - 1] = rsmd.getScale(i);
      }
      while (rs.next()) {
        for (i = 1; i <= myPKCount_; i++) { // the conflicting PK values
          pStmt2.setObject(i, rs.getObject(i), tColType[i - 1], tColScale[i - 1]);
        }
        pStmt2.setInt(myPKCount_ + 1, mySyncVersion_); // find rows with matching PK
        // Executing pStmt2 again for the next key closes the previous rs1, as JDBC does for a
        // re-executed statement, so only the last one is closed in finally.
        rs1 = pStmt2.executeQuery();
        rs1.next(); // Skip the first row as it is the one to keep
        while (rs1.next()) { // reject the rest of the matching rows as peer conflicts
          pStmt1.setString(1, rs1.getString(1)); // save the client name
          for (i = 1; i <= myPKCount_; i++) { // and the PK values
            pStmt1.setObject(i + 1, rs.getObject(i), tColType[i - 1], tColScale[i - 1]);
          }
          pStmt1.executeUpdate(); // update the row
        }

      }
    } catch (SQLException e) {
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME,
          "resolveClientUpdatesWithPeers", e);
      }
      throw e;
    } finally {
      try {
        if (pStmt != null) {
          pStmt.close();
        }
        if (pStmt1 != null) {
          pStmt1.close();
        }
        if (pStmt2 != null) {
          pStmt2.close();
          pStmt2 = null;
        }
        if (rs != null) {
          rs.close();
        }
        if (rs1 != null) {
          rs1.close();
        }
      } catch (Exception s) {
      }
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "resolveClientUpdatesWithPeers", null);
    }
  }

  /**
   * Resolves any remaining conflicts in the staging table.
   *
   * @param iConnection
   * @param iVersion
   * @exception SQLException
   */
  public void resolveStagedUpdates(Connection iConnection, int iVersion) throws
    SQLException, SessionMonitorException {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "resolveStagedUpdates",
        new Object [] {iConnection, new Integer(iVersion)});
    }
    // Order matters: rejected rows first get a code, then master conflicts against TV and
    // redundant deletes are handled, then peer conflicts. The peer step counts only rows still
    // accepted, so rows rejected as master conflicts are not treated as peers.
    mySyncVersion_ = iVersion;
    rejectNonRefreshedClientUpdates(iConnection);
    resolveClientUpdatesWithMirror(iConnection);
    resolveClientUpdatesWithPeers(iConnection);
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "resolveStagedUpdates", null);
    }
  }

  /**
   * Set the max TV value
   *
   */
  public void setMaxTV(int iVersion) {
    // Cached per qualified mirror name in the database manager, so every manager of the same
    // mirror shares one value.
    myDbMgr_.setMaxTV(myFullMirrorName_, iVersion);
  }

  /**
   * Sets whether staged inserts are recovered before updates are moved
   * to the mirror in updatesToMirror().
   *
   * @param iRecoverStart
   */
  public void setRecoverStart(boolean iRecoverStart) {
    recoverStart_ = iRecoverStart;
  }

  /**
   * Sets the version number of the replication that is currently
   * being processed.
   *
   * @param iVersion
   */
  public void setSyncVersion(int iVersion) {
    mySyncVersion_ = iVersion;
  }


  /**
   * Set up a replication control table suite for each mirror table in
   * iRDbTableInfoSet.
   *
   * @param mirrConn mirror database connection
   * @param database
   * @param iRDbTableInfoSet Replicated table set to populate
   * @exception ReplicationException
   * @exception SQLException
   */
  public static void setup(Connection mirrConn,
    String database, List iRDbTableInfoSet)
    throws ReplicationException, SessionMonitorException, SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "setup", new Object [] {iRDbTableInfoSet});
    }

    // Registers the mirror connection with the database's session monitor before any tables are
    // built. Each entry is then cloned and its control tables created; a builder failure logs
    // DSYD011E and stops the loop.
    RDbSessionMonitor rSM = RDbSessionMonitor.getInstance(database);
    rSM.addDatabase(mirrConn);
    Iterator tSet = iRDbTableInfoSet.iterator();
    while (tSet.hasNext()) {
      MirrorTableInfo tInfo = ((RDbTableInfo) tSet.next()).cloneToMirror();
      ReplicationTableBuilder tTableBuilder = null;
      try {
        tTableBuilder = new ReplicationTableBuilder(tInfo);
      } catch (ReplicationException e) {
        String[] msgArgs =
          {tInfo.getTargetSchema(), tInfo.getTargetTable(), database};
        DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD011E,
          msgArgs, msgArgs[2]);
        if (DSYUtilities.tracingException()) {
          DSYUtilities.traceException(CLASSNAME, "setup", e);
        }
        throw e;
      }
      tTableBuilder.createTables(mirrConn);
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "setup", null);
    }
    return;
  }

  /**
   * Release state for this instance of ReplicationTableMgr.
   *
   */
  void shutdown() {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "shutdown", null);
    }
    // Drops the references to the infos, database manager and mapper; methods that use them, such
    // as initialize or getOutputVersion, fail afterwards, while the SQL text fields stay.
    myDbInfo_ = null;
    myTableInfo_ = null;
    myDbMgr_ = null;
    myTableMapper_ = null;
  }

  /**
   * Return state for this instance of ReplicationTableMgr.
   *
   */
  public String toString() {

    return new String((new StringBuffer()).
                      append(
        "ReplicationTableMgr for database ")
                      .append(myDatabaseName_)
                      .append(", table ")
                      .append(myFullMirrorName_)
                      .toString());
  }

  /**
   *
   * Move staged updates to the mirror.
   *
   * @param iConnection connection to local repository
   * @param iVersion current staging table version
   * @param iRiPhase RI processing phase
   * @param iRiPhaseTraceString RI phase trace String
   * @exception SQLException
   */
    public void updatesToMirror(Connection iConnection,
                                int iVersion,
                                int iRiPhase, String iRiPhaseTraceString)
    throws SQLException {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "updatesToMirror",
        new Object [] {iConnection, new Integer(iVersion), iRiPhaseTraceString});
    }
    // Recovery wraps only the top-down phase: matching inserts are marked 'B' before the move and
    // turned back to 'I' after it. If the move throws, the restore step is not reached and those
    // rows keep OP 'B'.
    mySyncVersion_ = iVersion;
    if (recoverStart_ && iRiPhase == RI_TOP_DOWN_PHASE) {
      recoverStagingTableInserts(iConnection);
    }
    moveUpdatesToMirror(iConnection, iRiPhase, iRiPhaseTraceString);
    if (recoverStart_ && iRiPhase == RI_TOP_DOWN_PHASE) {
      restoreStagingTableInserts(iConnection);
    }
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "updatesToMirror", null);
    }
  }

/**
  * Updates tuple version table with each staging table version
  *
  */
  void updateTupleVersionTable(Connection iConnection) throws SQLException {

    Statement stmt = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    boolean inLoad = false;

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "updateTupleVersionTable", new Object [] {iConnection});
    }

    try {

      // The same Statement runs the probe, the load and the master-conflict update.
      stmt = iConnection.createStatement();
      if (!notFirstRep_) {
        try {
          if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable",
                                  null, getTVRowsSQL_);
          }
          rs = stmt.executeQuery(getTVRowsSQL_);
        } catch (SQLException se) {
          int error = se.getErrorCode();
          // Errors -1476 and -1477 recreate TV with its own commit and leave rs null, so the load
          // below runs into the new empty table.
          if (error == -1476 || error == -1477) {
            dropAndRecreateTupleVersionTable(iConnection, true);
          } else
            throw se;
        }
        if (rs == null || rs.next() == false) {
          if (rs != null) {
            rs.close();
            rs = null;
          }
          // The TV table is empty, so load it from the mirror without
          //  logging, then commit to save the data.
          iConnection.setAutoCommit(false);
          inLoad = true;

          // Activates not-logged mode on TV for this unit of work before the bulk load, which is
          // why autocommit stays off until the commit below.
          optimizeFirstRepl(iConnection);
          // Every mirror key is inserted with SRID '0' and the sync version as VERSION; e.g.
          // version 5 writes each key with VERSION 5, and the cached max TV is then set to 5.
          String loadTVSQL =
            (new StringBuffer()).append(loadTVSQL1_).append(String.valueOf(mySyncVersion_)).
            append(loadTVSQL2_).toString();
          if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable", null, loadTVSQL);
          }
          int numRowsInsertedIntoTV = stmt.executeUpdate(loadTVSQL);
          if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME, "updateTupleVersionTable",
              new StringBuffer().append("numRowsInsertedIntoTV=").append(
                  numRowsInsertedIntoTV).
              toString());
          }
          iConnection.commit();
          iConnection.setAutoCommit(true);
          inLoad = false;
          setMaxTV(mySyncVersion_);
        } else {
          rs.close();
          rs = null;
          notFirstRep_ = true;
        }
      }

      // With default values, DV rows whose SWVER is the sync version are deleted here; the count
      // is only traced.
      if(useDefaultValues_) {
        // Clean up the defaults values
        if(DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, "UpdateTupleVersionTable",
                                 new StringBuffer().append("Preparing statement: ")
                                 .append(deleteDVSQL1_).toString());
        }
        pStmt = iConnection.prepareStatement(deleteDVSQL1_);
        pStmt.setInt(1, mySyncVersion_);
        if (DSYUtilities.tracingSQL()) {
          DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable",
                                new Object[] {new Integer(mySyncVersion_)},
                                deleteDVSQL1_);
        }
        int numRowsDeletedFromDV = pStmt.executeUpdate();
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities
              .traceInfo(CLASSNAME, "updateTupleVersionTable",
                         new StringBuffer()
                         .append("numRowsDeletedFromDV=")
                         .append(numRowsDeletedFromDV)
                         .toString());
        }
        pStmt.close();
      }

      // Prior to calling updateTupleVersionTable in the strategy, mark the local rows which are unmatched
      //   to the mirror as MASTER conflict.
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable", null,
                              updateSTSQL2_);
      }
      // updateSTSQL2_ has no parameters, so it runs as plain text; the engine's reject query
      // decides which staged keys become master conflicts.
      int numMasterConflicts = stmt.executeUpdate(updateSTSQL2_);
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "updateTupleVersionTable",
          new StringBuffer().append("numMasterConflicts=").append(
              numMasterConflicts).
          toString());
      }

      // Report the rejected staging table rows to the event log.
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "UpdateTupleVersionTable",
                               new StringBuffer().append("Preparing statement: ")
                               .append(selectSTSQL1_).toString());
      }
      pStmt = iConnection.prepareStatement(selectSTSQL1_);
      pStmt.setInt(1, mySyncVersion_);
      if (DSYUtilities.tracingSQL()) {
        DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTable",
                              new Object[] {new Integer(mySyncVersion_)},
                              selectSTSQL1_);
      }
      // Each rejected row is logged with DSYD028I; keys are joined with ' | ', e.g. keys 7 and AB
      // give '7 | AB'.
      rs = pStmt.executeQuery();
      if (rs != null) {
        while (rs.next()) {
          String tDevId = rs.getString(1);
          String tRejCode = rs.getString(2);
          StringBuffer pKBuf = new StringBuffer();
          for (int i = 0; i < myPKCount_; ++i) {
            pKBuf.append(rs.getString(i+3));
            if(i < myPKCount_ - 1) {
              pKBuf.append(" | ");
            }
          }
          String tPK = new String(pKBuf);
          String[] msgArgs1 = {myDatabaseName_, myMirrorSchema_, myMirrorName_, tPK, tDevId, tRejCode};
          DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD028I, msgArgs1, msgArgs1[0]);
        }
      }

    } catch (SQLException e) {
      // An error during the first load rolls it back and restores autocommit. Every SQL error in
      // this block is logged and swallowed, and the strategy step below still runs.
      if (inLoad) {
        try {
          iConnection.rollback();
          iConnection.setAutoCommit(true);
        } catch (SQLException re) {
        }
      }
      String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
      DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(CLASSNAME, "UpdateTupleVersionTable", e);
      }
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
        if (pStmt != null) {
          pStmt.close();
        }
      } catch (SQLException e) {
      }
    }
    // The strategy's TV update runs after the finally, whether or not the steps above succeeded.
    strategy_.updateTupleVersionTable(iConnection);
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "updateTupleVersionTable", null);
    }
  }

  /**
  * Updates tuple version table with each staging table version that has default values.
  *
  */
    void updateTupleVersionTableDefault(Connection iConnection) throws
        SQLException {
      ResultSetMetaData rsmd = null;
      int[] tPKColType = null;
      int[] tPKColScale = null;
      int changes = 0;

      if (DSYUtilities.tracingEntry()) {
        DSYUtilities.traceEntry(CLASSNAME, "updateTupleVersionTableDefault",
                                new Object[] {iConnection});
      }

      boolean retry;
      // Each pass is one transaction under an exclusive TV lock. Error -911 rolls back and repeats
      // the whole pass with changes reset to zero; any other error rolls back and propagates.
      do {
        retry = false;
        changes = 0;
        Statement stmt = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        PreparedStatement pStmt3 = null;
        ResultSet rs = null;
        try {
          int i;
          // take an exclusive table lock with autocommit off while we work on it
          iConnection.setAutoCommit(false);
          stmt = iConnection.createStatement();

          String tStr = "LOCK TABLE " + myTVName_ + " IN EXCLUSIVE MODE";
          if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault",
                                  null, tStr);
          }
          stmt.executeUpdate(tStr);

          // Add the inserts which are not already in the table
          String tempString = addTVEntrySQL1a_ + String.valueOf(mySyncVersion_) +
              addTVEntrySQL1b_ + getIdentifyInsertsSQL(mySyncVersion_) +
              addTVEntrySQL1c_ + String.valueOf(mySyncVersion_) +
              addTVEntrySQL1d_;
          if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault",
                                  null, tempString);
          }
          // changes counts the TV rows inserted here plus every row updated or inserted below; it
          // decides whether the cached max TV advances.
          changes = changes + stmt.executeUpdate(tempString);

          //  This will return the records to compute client and version pairs
          tempString = selectAllChanges_ + String.valueOf(mySyncVersion_);

          pStmt = iConnection.prepareStatement(tempString);
          pStmt2 = iConnection.prepareStatement(updateTVSQL_);
          pStmt3 = iConnection.prepareStatement(insertTVSQL_);
          if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault",
                                  null, tempString);
            DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault",
                                  null, updateTVSQL_);
            DSYUtilities.traceSQL(CLASSNAME, "UpdateTupleVersionTableDefault",
                                  null, insertTVSQL_);
          }

          // The change query returns keys in columns 1 to n, the client in n+1 and the deleted
          // flag in n+2; the staged half yields 1 for 'D' rows and 0 otherwise. Types come from
          // the key columns.
          rs = pStmt.executeQuery();
          rsmd = rs.getMetaData();
          tPKColType = new int[myPKCount_];
          tPKColScale = new int[myPKCount_];
          for (i = 0; i < myPKCount_; i++) {
            tPKColType[i] = rsmd.getColumnType(i + 1);
            tPKColScale[i] = rsmd.getScale(i + 1);
          }
          // Example with 2 keys: the client is column 3 and the deleted flag column 4; the update
          // binds client 1, version 2, deleted 3 and keys 4 and 5.
          int clientOff = myPKCount_ + 1;
          int deletedOff = clientOff + 1;
          int updateCount = 0;
          // Version parameters are set once outside the loop; JDBC parameters keep their values
          // across executions until set again.
          pStmt2.setInt(2, mySyncVersion_);
          pStmt3.setInt(myPKCount_ + 1, mySyncVersion_);

          while (rs.next()) {
            // update returns the number of rows that are changed
            pStmt2.setString(1, rs.getString(clientOff));
            pStmt2.setInt(3, rs.getInt(deletedOff));
            for (i = 0; i < myPKCount_; ++i) {
              pStmt2.setObject(3 + i + 1, rs.getObject(i + 1), tPKColType[i], tPKColScale[i]);
            }
            updateCount = pStmt2.executeUpdate();
            changes = changes + updateCount;

            // No TV row for the key: one is inserted with the key, the version already bound, the
            // deleted flag and the client.
            if (updateCount <= 0) {
              // there is no entry for the row in the table so insert it
              for (i = 0; i < myPKCount_; ++i) {
                pStmt3.setObject(i + 1, rs.getObject(i + 1), tPKColType[i],tPKColScale[i]);
              }
              pStmt3.setInt(myPKCount_ + 2, rs.getInt(myPKCount_ + 2));
              pStmt3.setString(myPKCount_ + 3, rs.getString(myPKCount_ + 1));
              changes = changes + pStmt3.executeUpdate();
            }
          }
          rs.close();
          rs = null;
          if (pStmt != null) {
            pStmt.close();
            pStmt = null;
          }
          if (pStmt2 != null) {
            pStmt2.close();
            pStmt2 = null;
          }
          if (pStmt3 != null) {
            pStmt3.close();
            pStmt3 = null;
          }
          // If the table holds a higher version than the cache, the cache is raised to it; after
          // the commit, if anything changed, it is set to the sync version. Example: cache 5,
          // table max 9, sync 10 with changes gives 9 and then 10.
          int cachedMaxVersion = myDbMgr_.getMaxTV(myFullMirrorName_, null);
          rs = stmt.executeQuery(selectMaxVersionFromTVSQL_);
          int persistedMaxVersion = -1;
          if (rs.next()) {
            persistedMaxVersion = rs.getInt(1);
          }
          if (persistedMaxVersion > cachedMaxVersion) {
            setMaxTV(persistedMaxVersion);
          }
          iConnection.commit();
          if (changes > 0) {
            // If the replication cycle actually changed something update the MAXTV
            //   for this mirror table.
            setMaxTV(mySyncVersion_);
          }

        } catch (SQLException e) {
          iConnection.rollback();
          String[] msgArgs = {myMirrorSchema_, myMirrorName_, myDatabaseName_};
          DSYDatabase.getSingleInstance().log(Messages.DSYD015E, msgArgs);
          if (DSYUtilities.tracingException()) {
            DSYUtilities.traceException(CLASSNAME,
                                        "UpdateTupleVersionTableDefault", e);
          }
          if (e.getErrorCode() == -911) {
            retry = true;
          }
          else {
            throw e;
          }
        } finally {
          try {
            if (pStmt != null) {
              pStmt.close();
            }
            if (rs != null) {
              rs.close();
            }
            if (stmt != null) {
              stmt.close();
            }
            if (pStmt2 != null) {
              pStmt2.close();
              pStmt2 = null;
            }
            if (pStmt3 != null) {
              pStmt3.close();
              pStmt3 = null;
            }
            // Autocommit is restored after every pass, including a failed one, before any retry.
            iConnection.setAutoCommit(true);
          } catch (SQLException e) {
          }
        }
      } while (retry);
      if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit(CLASSNAME, "updateTupleVersionTableDefault",
                               null);
      }
      return;
    }
  
    /**
     * Drops TV and creates it again with the builder's suffix, then restores the trigger through
     * OptimizeFirstReplicationUtil. With startTxn it turns autocommit off and commits itself;
     * otherwise it runs inside the caller's transaction. Any failure rolls back, and a
     * ReplicationException is replaced by a plain SQLException.
     */
    private void dropAndRecreateTupleVersionTable(Connection iConnection,
        boolean startTxn) throws SQLException {
    
      if (DSYUtilities.tracingEntry()) {
        DSYUtilities.traceEntry(CLASSNAME, "dropAndRecreateTupleVersionTable",
                                new Object[] {iConnection});
      }
      Statement stmt = null;
      try {
        ReplicationTableBuilder tBuilder = new ReplicationTableBuilder(
            myTableInfo_);
        OptimizeFirstReplicationUtil optFirstRepl = new OptimizeFirstReplicationUtil(
            iConnection, myTVName_);
        String tNameSuffix = tBuilder.getSuffix();
        if (startTxn) {
          iConnection.setAutoCommit(false);
        }
        stmt = iConnection.createStatement();
        String dropTable = "DROP TABLE " + myTVName_;
        if (DSYUtilities.tracingSQL()) {
          DSYUtilities.traceSQL(CLASSNAME, "dropAndRecreateTupleVersionTable",
                                null, dropTable);
        }
        // The drop goes through the utility; stmt serves only to create the new table.
        optFirstRepl.executeOnTable(dropTable);
        tBuilder.createTupleVersion(stmt, tNameSuffix, true, false);
        // recreate the trigger dropped along with the table
        optFirstRepl.dropAndRecreateTriggerOnTable();
        if (startTxn) {
          iConnection.commit();
        }
      } catch (ReplicationException rE) {
        iConnection.rollback();
        SQLException se = new SQLException(
            "Failed to drop And Recreate the TupleVersionTable");
        throw se;
      } catch (SQLException se) {
        iConnection.rollback();
        throw se;
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
      if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit(CLASSNAME, "dropAndRecreateTupleVersionTable",
                               null);
      }
    }
  
    /**
     * Puts TV in not-logged-initially mode for the current unit of work before a bulk load. Error
     * -1749 recreates TV inside the caller's transaction and repeats the ALTER once; any other SQL
     * error is dropped by the return, so the caller carries on.
     */
    private void optimizeFirstRepl(Connection iConnection) throws SQLException {
      Statement stmt = null;
      String alterTvTable = "ALTER TABLE " + myTVName_ +
          " ACTIVATE NOT LOGGED INITIALLY";
      try {
        stmt = iConnection.createStatement();
        if (DSYUtilities.tracingSQL()) {
          DSYUtilities.traceSQL(CLASSNAME, "optimizeFirstRepl",
                                null, alterTvTable);
        }
        stmt.executeUpdate(alterTvTable);
      } catch (SQLException sE) {
        if (sE.getErrorCode() == -1749) {
          dropAndRecreateTupleVersionTable(iConnection, false);
          stmt.executeUpdate(alterTvTable);
        }
        return;
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    }
  
  
    /**
     * Moves staged rows of clients that MirrorSyncMonitor reports as failed from
     * replicationVersion to replicationVersion + 1, so statements filtered on the current SWVER no
     * longer see them. Example: version 12 rows of a failed client become version 13. With no
     * failed clients it returns before preparing anything.
     */
    public void delayIncompleteStagedEntries(Connection conn, int replicationVersion) throws SQLException {
    	if (DSYUtilities.tracingEntry()) {
    		DSYUtilities.traceEntry(CLASSNAME, "DelayIncompleteStagedEntries", new Object[] {conn});
    	}
    
    	String client;
    	int numUpdated;
    	PreparedStatement pStmt = null;
    	ArrayList failedClients = null;
    	// The current version is concatenated into the text; only the new version and the client
    	// are bound, and both are set again for each client.
    	String query = "UPDATE " + mySTName_ + " SET SWVER = ?" + " WHERE CLIENT = ? AND SWVER="
    			+ replicationVersion;
    	try {
    		failedClients = MirrorSyncMonitor.getFailedClients(conn);
    		if (failedClients.size() == 0)
    			return;
    
    		numUpdated = 0;
    
    		pStmt = conn.prepareStatement(query);
    
    		if (DSYUtilities.tracingSQL()) {
    			DSYUtilities.traceSQL(CLASSNAME, "delayIncompleteStagedEntries", null, query);
    		}
    
    		for (int i = 0; i < failedClients.size(); i++) {
    			client = (String) (failedClients.get(i));
    			pStmt.setInt(1, replicationVersion + 1);
    			pStmt.setString(2, client);
    			numUpdated = pStmt.executeUpdate();
    			if (DSYUtilities.tracingInfo()) {
    				DSYUtilities.traceInfo(CLASSNAME, "delayIncompleteStagedEntries", "numUpdated=" + numUpdated
    						+ ", client=" + client + ", swver=" + (replicationVersion + 1));
    			}
    		}
    
    	} finally {
    		if (pStmt != null) {
    			pStmt.close();
    		}
    	}
    	if (DSYUtilities.tracingExit()) {
    		DSYUtilities.traceExit(CLASSNAME, "DelayIncompleteStagedEntries", null);
    	}
    	return;
    }
}
