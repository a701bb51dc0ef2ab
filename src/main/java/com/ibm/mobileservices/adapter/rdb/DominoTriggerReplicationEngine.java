/*
 * Keeps relational mirror tables in step with a Domino source. replicate goes through the mirror
 * tables one at a time: it first downloads source changes into the mirror, then uploads client
 * changes back through the JavaDomino helper. Each mirror's sync times and table-name suffix live
 * in the DSYMLD row keyed by mirrorId_, so setMirrorId must run before fullName, download or
 * upload. Downloads apply entries from a history table and record each applied change in the
 * mirror's CI table. Uploads check that CI table to reject client changes that clash with pending
 * downloads. The setup and removal methods create and drop these tables under reference counts.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

import lotus.domino.DateTime;
import lotus.domino.NotesException;
import lotus.domino.Session;

/** DominoTriggerReplicationEngine replicates data between a relational mirror database and a Domino source.*/


public class DominoTriggerReplicationEngine extends TriggerReplicationEngine
{
  //=========== Define data members ================

  //For the setup table
  protected String mirrorLastDownloadTime_ = null; // last download time


  /**
   * Parsed from the master JDBC server string in replicate and valid only after that call;
   * download and upload pass it to JavaDomino.
   */
  protected String dominoSourceServerName_ = null;

  /**
   * Parsed in replicate by getSourceDatabaseName; used to get the server time, to get the delta
   * set and to write Domino documents.
   */
  protected String dominoSourceDatabaseName_ = null;
  /**
   * Obtained from JavaDomino in replicate; downloadGeneral uses it to turn stored time strings
   * into Domino DateTime values it can compare.
   */
  protected Session dominoSession_ = null;
  /**
   * Set to dsyadmin.nsf in replicate and passed to the delta-set call in downloadGeneral.
   */
  protected String dominoAdminDatabaseName_ = null;

  //=========== The SQL command to create and destroy the synchronization table ================

  public static final String D_MIRROR_LAST_DOWNLOAD_COLS = "mirrorId varchar(254), " +
                                                            "previousTime varchar(30), " +
                                                            "currentTime varchar(30), " +
                                                            "suffix varchar(14)";

  //=========== The Master-wide tables ================
  public static final String REFERENCE_COUNT_COLS = "schemaName varchar(128), " +
                                                    "objName varchar(128), " +
                                                    "type char(1), " +
                                                    "refCount integer, " +
                                                    "suffix varchar(14)";
  /**
   * Parallel arrays: index i pairs a global table name with its column definition. setupGlobal
   * creates the tables in this order and removeGlobal walks them in reverse.
   */
  public static final String[] dominoGlobalTables  = { "DSYRC", "DSYMLD" };
  public static final String[] dominoGlobalColumns = { REFERENCE_COUNT_COLS, D_MIRROR_LAST_DOWNLOAD_COLS };

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Returns null for every trigger type, so this engine supplies no trigger SQL. Source changes
   * reach the mirror through the Domino delta set read in downloadGeneral.
   */
  protected String genCreateTriggerStmt(int iTriggerType,
                                        String iUserSchema,
                                        String iUserTable,
                                        String iMasterHistoryTable,
                                        RDbColumnInfo[] iPrimaryKeyCols,
                                        RDbColumnInfo[] iNonPrimaryKeyCols)
      throws Exception
  {
    return null;//does nothing for domino

  } // end genCreateTriggerStmt


  /**
   * Master setup runs in auto-commit mode, so each create, drop or reference-count update is
   * committed as it runs. That is why the commit and rollback hooks below have nothing to do.
   */
  protected void setupMasterTransactionForSetup() throws Exception
  {
    master_.setAutoCommit(true);
  } // end setupMasterTransactionForSetup

  /**
   * Nothing to undo, because with auto-commit on the earlier setup statements are already
   * committed.
   */
  protected void rollbackMasterTransactionForSetup() throws Exception
  {
    // do nothing
  } // end rollbackMasterTransactionForSetup


  protected void commitMasterTransactionForSetup() throws Exception
  {
    // do nothing
  } // end commitMasterTransactionForSetup


   /**
    * Creates the per-mirror CI table on the mirror connection and, for the first mirror of a
    * source table, the shared history table on the master. setMirrorId runs first because the CI
    * name comes from fullName, which reads or creates the DSYMLD row for mirrorId_.
    */
   protected void setupTable(RDbTableInfo iTableInfo) throws Exception
  {
    DSYUtilities.traceEntry(this.getClass().getName(), "setupTable", null);

    String mirrorTableFullName = iTableInfo.getFullTargetTableName();
    setMirrorId(mirrorTableFullName);
    int refCount = 0;
    SubscriptionRDbSubTable st = iTableInfo.getSub_table();
    String mirrorSchemaName = DSYUtilities.stripDoubleQuotes(st.getTarget_schema());
    String mirrorTableName = DSYUtilities.stripDoubleQuotes(st.getTarget_table());
    String masterSchemaName = DSYUtilities.stripDoubleQuotes(st.getSource_schema());
    String masterTableName = DSYUtilities.stripDoubleQuotes(st.getSource_table());

    Vector v = iTableInfo.getSourcePrimaryKeyColumns();
    RDbColumnInfo[] primaryKeyCols = new RDbColumnInfo[v.size()];
    v.copyInto(primaryKeyCols);

    Vector nPKvec = iTableInfo.getSourceNonPrimaryKeyColumns();
    RDbColumnInfo[] nonPrimaryKeyCols = new RDbColumnInfo[nPKvec.size()];
    nPKvec.copyInto(nonPrimaryKeyCols);


    Vector replicatedPKVect = iTableInfo.getReplicatedPrimaryKeyColumns();
    StringBuffer replicatedPK=new StringBuffer();
    StringBuffer replicatedPKClause=new StringBuffer("primary key (");

    RDbColumnInfo col;
    for (Enumeration e= replicatedPKVect.elements();e.hasMoreElements();)
    {
      col=(RDbColumnInfo) e.nextElement();
	// Each entry ends with a comma and a space; the DSYchgtype text appended after the loop closes
	// both lists.
	replicatedPK.append(col.getCreateColumnSQL());
	replicatedPK.append(", ");
	replicatedPKClause.append(col.getName());
	replicatedPKClause.append(", ");
    }

    // The CI key is every replicated key column plus DSYchgtype, so one key can hold one row per
    // change type. For keys K1 and K2, the column text becomes the two column definitions followed
    // by DSYchgtype char(1) not null, and the clause becomes primary key (K1, K2, DSYchgtype).
    String ciPK = replicatedPK.toString() + "DSY" + "chgtype char(1) not null, ";
    String ciPKClause = replicatedPKClause.toString() + "DSY" + "chgtype)";

    String ciTabName = fullName("CI", mirrorSchemaName, mirrorTableName );
    // Created in the mirror tablespace. Computing ciTabName may already have inserted the DSYMLD
    // row with null times through getMirrorSuffix.
    createTable(mirror_, ciTabName, ciPK + ciPKClause, iTableInfo.getMirrorTablespace());

    // Column order matters: downloadGeneral reads the UNID, the change type and the modification
    // time as result columns 1, 2 and 3.
    String histCol = "UNID varchar(33), DSYchgtype char(1), lastModifiedTime varchar(30)" ;
    String masterHistoryTableName = fullName("DSYH", masterSchemaName, masterTableName );
    // Every mirror of the same source table shares one history table. The H reference count lets
    // only the first setup create it and lets removeTable drop it with the last mirror. Example: a
    // count of 0 creates the table and stores 1; a second mirror sees 1 and stores 2.
    refCount = getRefCount (masterSchemaName, masterTableName, "H");
    if (refCount == 0)
    {
      createTable(master_, masterHistoryTableName, histCol);
    }
    setRefCount (masterSchemaName, masterTableName, "H", refCount + 1);

   }// end setupTable

  /**
   * Switches the connection to repeatable read when the driver reports support. Otherwise the
   * connection keeps its current isolation and the lack of support is only traced.
   */
  protected void setupTransaction(Connection iCon) throws SQLException
  {
    StringBuffer traceBuffer = new StringBuffer (256);
    traceBuffer.append("setupTransaction: ");
    // The metadata call sits outside the try, so a failure there propagates without the traced
    // message built below.
    boolean isRrSupported = iCon.getMetaData().supportsTransactionIsolationLevel(Connection.TRANSACTION_REPEATABLE_READ);
    try
    {
      if (isRrSupported)
      {
        traceAppend("TRANSACTION_REPEATABLE_READ is supported.", traceBuffer);
        iCon.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
      }
      else if (isRrSupported == false)
      {
        traceAppend("TRANSACTION_REPEATABLE_READ is NOT supported. " +
                      "Transactions are not supported!!!", traceBuffer);
      }
    }
    catch (SQLException se)
    {
      String message = Messages.getText(Messages.DSYG001E, new Object[]{traceBuffer.toString()+se+" connection="+iCon});
      DSYUtilities.traceError(this.getClass().getName(), "setupTransaction", message);
      // A failure while setting isolation is traced with the collected text and then rethrown to
      // the caller.
      throw se;
    }
  } // end setupTransaction



  /**
   * Opens the Domino session and the master connection, then loops over mirrorTableInfos_ using
   * the shared index mirTabIdx_, which download and upload read to find the current table. For
   * each table the order is download, engine state 1 with a mirror commit, upload, engine state 2,
   * then the mirror and master commits. A failed upload therefore leaves that table's committed
   * download in place.
   */
  protected void replicate(Connection iConnection, int iVersion,
                          boolean iIsRecovery, int iState)throws Exception
  {
    DSYUtilities.traceEntry(this.getClass().getName(), "replicate", null);

    String masterUserId = masterDsyDatabase_.getUserid();
    String masterPassword = masterDsyDatabase_.getPassword();
    String masterJdbc = masterDsyDatabase_.getJdbcServer();

    // Must run before download and upload, which pass these names to JavaDomino.
    dominoSourceDatabaseName_ = getSourceDatabaseName(masterJdbc);
    dominoSourceServerName_ = getSourceServerName(masterJdbc);
    dominoAdminDatabaseName_ = "dsyadmin.nsf";

    traceInfo("replicate", "UserID=" + masterUserId + " Password=********" + " Server=" + dominoSourceServerName_ + " DBsourceName="+ dominoSourceDatabaseName_ +" DominoAdminDatabaseName=" + dominoAdminDatabaseName_);

    JavaDomino jDominoServer = new JavaDomino();
    // The session must exist before downloadGeneral, which uses dominoSession_ to build DateTime
    // values.
    jDominoServer.initJavaDominoServer(masterUserId, masterPassword, dominoSourceServerName_);

    dominoSession_ = jDominoServer.getDominoSession();

    // master_ and mirror_ are instance fields read by all the download and upload helpers; the
    // master connection is handed back in the finally block.
    master_ = getMasterConnection(masterDsyDatabase_);
    mirror_ = iConnection;

    try
    {
      // iState is reset here and passed unchanged to download and upload, which use it only in
      // trace output.
      iState=0;

      if(iIsRecovery == false)
          traceInfo("replicate", "* This is NOT recovery. *");
      else
      {
        traceInfo("replicate", "*** This is recovery. ***");
      }

      setupTransactions();

        mirTabIdx_=0;

          while (mirTabIdx_ < mirrorTableInfos_.length)
          {
            RDbTableInfo mirTabInfo = mirrorTableInfos_[mirTabIdx_];
            String mirrorTableFullName = mirTabInfo.getFullTargetTableName(); // the table full name of the mirror
            // mirrorId_ drives every DSYMLD lookup and the CI table name, so it must change before
            // each table's download.
            setMirrorId(mirrorTableFullName);//sets mirrorId_ using full name of the table

            mirTabInfo.getFullSourceTableName();// the table full name of the source

            traceInfo("replicate", "* Download begins. * " + mirrorTableFullName);

            download(iConnection, iIsRecovery, iState, jDominoServer);

            mgr_.setReplicationEngineState(1, mirror_);
            mirror_.commit();

            traceInfo("replicate", "* Upload begins. * " + mirrorTableFullName);
            upload(iConnection, iVersion, iIsRecovery, iState, jDominoServer);

            mgr_.setReplicationEngineState(2, mirror_);
            mirror_.commit();

            // The master commit comes after the mirror commit and covers the DSYMLD time updates,
            // history changes and source deletes made for this table.
            master_.commit();

            traceInfo("replicate", "* Upload finished. * " + mirrorTableFullName);

            mirTabIdx_++; // do next table
          } // end while (mirTabIdx_ < mirrorTableInfos_.length)
          jDominoServer.closeDominoSession();

    }
    catch(Throwable e)
    {
      if (e instanceof SQLException)
          logDatabaseError("replicate", (SQLException)e);

      e.printStackTrace();

      DSYUtilities.traceError(this.getClass().getName(), "replicate", e.toString());

      traceInfo("replicate", "Rollback transactions for "+e);
      // Rolls back both connections, which undoes only the work done since the last per-table
      // commits.
      mirror_.rollback();
      master_.rollback();
      if (e instanceof Exception) {
        SimpleReplicationEngine.dumpStack((Exception)e);
        // Any Throwable is rethrown; one that is not an Exception is wrapped in a new Exception
        // that carries its text.
        throw (Exception)e;
      } else {
        throw new Exception (e.toString());
      }
    }
    finally
    {
      // Runs on success and failure alike and releases the master connection obtained above.
      safelyReleaseConnection (masterDsyDatabase_, master_);
    }
    traceInfo("replicate", "* Replication finishes. *");
    DSYUtilities.traceExit(this.getClass().getName(), "replicate", null);
  } // end replicate

  protected void downloadFirstTime(Connection iConnection, boolean iIsRecovery,
                                  int iState, JavaDomino jDomino)
                                      throws Exception
  {
    Object[] msgArgs =
    {iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)};
    DSYUtilities.traceEntry(this.getClass().getName(), "downloadFirstTime",
                            msgArgs);

    // Taken before the copy and stored as both previousTime and currentTime, so the next
    // downloadGeneral asks for changes from this point.
    String serverTime = jDomino.getDominoServerTime(dominoSourceDatabaseName_);

    String mldString = "UPDATE DSYMLD SET previousTime = '" +
                        serverTime + "', currentTime = '" + serverTime + "' WHERE mirrorId='" + mirrorId_ +"'";

    Statement mldStmt = master_.createStatement();

    DSYUtilities.traceSQL(this.getClass().getName(), "downloadFirstTime", null,
                          mldString);
    mldStmt.executeUpdate(mldString);
    traceInfo("downloadFirstTime",
              "Updating times in DSYMLD table executed sucessfully.");
    mldStmt.close();

    // mirTabIdx_, set by replicate, selects the table being processed.
    RDbTableInfo mirTabInfo =  mirrorTableInfos_[mirTabIdx_];
    RDbTableInfo masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);

     String filter = masTabInfo.getWhere_clause_MasterToMirror();

    StringBuffer mirColNames = new StringBuffer();
    StringBuffer masColNames = new StringBuffer();
    StringBuffer allParamMarkers = new StringBuffer();
    StringBuffer pKParamMarkers = new StringBuffer();
    StringBuffer mirPKNames = new StringBuffer();
    Vector mirColInfos =  new Vector();
    Vector masColInfos =  new Vector();
    // The loop below pairs mirColInfos and masColInfos by index, so this call must fill both
    // vectors and both name lists in the same column order.
    genSQLLists(mirTabInfo,masTabInfo, mirColNames, masColNames,
                allParamMarkers, mirColInfos, masColInfos, 
                pKParamMarkers, mirPKNames);

   // select the master's columns
   String selectString = "SELECT " + masColNames + " FROM " + mirTabInfo.getFullSourceTableName();

   // An empty filter leaves the select unrestricted.
   if (filter.length () > 0) {
     selectString = selectString + " WHERE " + filter;
   }
   traceInfo("downloadFirstTime", "selectString = " + selectString);

   String insertString = "INSERT INTO " + mirTabInfo.getFullTargetTableName() + " (" +
                 mirColNames + ") VALUES (" + allParamMarkers + ")";
   traceInfo("downloadFirstTime", "insertString = " + insertString);
   
   String ciTabName = fullName("CI", mirTabInfo.getTargetSchemaName(), mirTabInfo.getTargetTableName() );
   // Every copied row gets a CI entry with change type I, keyed by the mirror key columns.
   String ciString = "INSERT INTO " + ciTabName + " (" + mirPKNames + "," + "DSY" + "chgtype) VALUES (" + pKParamMarkers + ",'" + "I" + "')";
   traceInfo("downloadFirstTime", "ciString = " + ciString);

   Statement selectStmt = master_.createStatement();
   Statement cheTransStmt = master_.createStatement();
   ResultSet rs=selectStmt.executeQuery(selectString);

   traceInfo("downloadFirstTime", "selectString executed successfully...");
   PreparedStatement insertStmt = mirror_.prepareStatement(insertString);
   PreparedStatement ciStmt = mirror_.prepareStatement(ciString);

   if (rs != null)
   {
     while (rs.next())
     {
       rowTraceBuffer.setLength(0);
       try{
         int mirColIdx= 0;
         int	mirPKJdbcIdx = 1;
         // Result column n goes to insert parameter n, and key columns are also bound to the CI
         // insert in column order. Example: with columns A (key), B and C (key), the insert takes
         // A, B and C as parameters 1 to 3, and the CI insert takes A as 1 and C as 2.
         for (mirColIdx =0;mirColIdx < mirColInfos.size();mirColIdx ++ )
         {
           RDbColumnInfo mirColInfo = (RDbColumnInfo)mirColInfos.elementAt(mirColIdx);
           RDbColumnInfo masColInfo = (RDbColumnInfo)masColInfos.elementAt(mirColIdx);
           bindColumn( mirColIdx + 1, masColInfo,
                        rs, mirColIdx + 1, mirColInfo, insertStmt);
           short keySeq = mirColInfo.getKeySeq();
           traceInfo("downloadFirstTime", "keySeq=" + keySeq + ", keyName=" + mirColInfo.getName());
           // A keySeq above zero marks a key column; other columns are not bound to the CI insert.
           if (keySeq > 0)
           {
             traceInfo("downloadFirstTime", "yes, setColData: keySeq=" + keySeq + ", keyName=" + mirColInfo.getName());
             bindColumn ( (mirColIdx + 1), masColInfo, rs,  mirPKJdbcIdx ++, mirColInfo, ciStmt);
           }
         }

         insertStmt.executeUpdate();
         traceInfo("downloadFirstTime", "insertString executed successfully...");
         ciStmt.executeUpdate();
         traceInfo("downloadFirstTime", "ciString executed successfully...");


       } catch (SQLException se) {
         // A failure on any row stops the copy and is rethrown, so replicate rolls back the mirror
         // inserts made so far.
         String message = Messages.getText(Messages.DSYG001E, new Object[]{rowTraceBuffer.toString()});
         DSYUtilities.traceError(this.getClass().getName(), "downloadFirstTime", message);
         SimpleReplicationEngine.dumpStack(se);
         throw se;
       }
     }//while
   }
   selectStmt.close();
   cheTransStmt.close();

   insertStmt.close();
   ciStmt.close();

  DSYUtilities.traceExit(this.getClass().getName(), "downloadFirstTime",
                        msgArgs);
 } // end downloadFirstTime

 /**
 * Uploads the client deletes, inserts and updates of the mirror table to the
 * Domino source. A client change is rejected when the CI table holds a
 * pending change for the same primary key.
 */
  protected void upload(Connection iConnection, int iVersion,
                        boolean iIsRecovery, int iState, JavaDomino jDomino)
                            throws Exception {

      // Runs three passes in the order deletes, inserts, updates. Each pass queries the mirror for
      // the identified rows and hands each row to uploadApply, which either applies it to the
      // source or records a rejection.
      Object[] msgArgs =
        {String.valueOf(iIsRecovery), String.valueOf(iState)};
      DSYUtilities.traceEntry(this.getClass().getName(), "upload", msgArgs);

      //Get mirror the master table info corresponding to mirror table
      RDbTableInfo mirTabInfo =  mirrorTableInfos_[mirTabIdx_];
      RDbTableInfo masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);

      String mirFullName = mirTabInfo.getFullTargetTableName(); // the table full name of the mirror
      traceInfo("upload", "mirFullName = " + mirFullName);

      String masFullName = mirTabInfo.getFullSourceTableName();// the table full name of the source
      traceInfo("upload", "masFullName = " + masFullName);


   // mgr_ supplies the queries that identify the client changes made since iVersion.
   String clientDeletesString =
       mgr_.getIdentifyDeletesSQL(mirFullName, iVersion);
    traceInfo("upload", "clientDeletesString = " +
              clientDeletesString);

    String clientInsertsString =
        mgr_.getIdentifyInsertsSQL(mirFullName, iVersion);
    traceInfo("upload", "clientInsertsString = " +
              clientInsertsString);

    String clientUpdatesString =
        mgr_.getIdentifyUpdatesSQL(mirFullName, iVersion);
    traceInfo("upload", "clientUpdatesString = " +
              clientUpdatesString);


    StringBuffer mirColNames = new StringBuffer();
    StringBuffer masColNames = new StringBuffer();
    StringBuffer allParamMarkers = new StringBuffer();
    StringBuffer pKParamMarkers = new StringBuffer();
    StringBuffer mirPKNames = new StringBuffer();
    StringBuffer masPKNames = new StringBuffer();
    StringBuffer mirPKCond = new StringBuffer();
    StringBuffer masPKCond = new StringBuffer();
    StringBuffer mirUpdateClause = new StringBuffer();
    Vector mirColInfos =  new Vector();
    Vector masColInfos =  new Vector();
    Vector mirPKInfos =  new Vector();
    Vector masPKInfos =  new Vector();
    // This longer genSQLLists form also yields the key conditions, the update clause and the
    // key-column vectors used for binding and for rejection handling.
    genSQLLists(mirTabInfo, masTabInfo, mirColNames,
        masColNames, allParamMarkers, mirColInfos,
        masColInfos, pKParamMarkers, mirPKNames,
        masPKNames, mirPKCond, masPKCond, mirUpdateClause,
        mirPKInfos, masPKInfos);

   String hisTabName = fullName("DSYH", "null", DSYUtilities.stripDoubleQuotes(mirTabInfo.getSourceTableName()));
   // Reads the mirror row by its key, so uploadApply can pass full column values to the Domino
   // document call.
   String selectString = "SELECT " + mirColNames + " FROM " + mirFullName +
                          " WHERE " +  mirPKCond;

   traceInfo("upload", "selectString = " + selectString);
   
   //select the master's columns
   String insertString = "INSERT INTO " + masFullName + " (" +
                 masColNames + ") VALUES (" + allParamMarkers + ")";
   traceInfo("upload", "insertString = " + insertString);
   String deleteString = "DELETE FROM " + masFullName +
                  " WHERE " + masPKCond;
   traceInfo("upload", "deleteString = " + deleteString);
   String ciTabName = fullName("CI", mirTabInfo.getTargetSchemaName(), mirTabInfo.getTargetTableName() );
   // A rejected client change is recorded in the CI table with change type R and the row's key; R
   // is fixed in the SQL text, so the key markers start at parameter 1.
   String ciString = "INSERT INTO " + ciTabName + " (" + "DSY" +
                 "chgtype," + mirPKNames + ") VALUES ('" + "R" + "'," + pKParamMarkers + ")";
   traceInfo("upload", "ciString = " + ciString);

   PreparedStatement selectStmt = mirror_.prepareStatement(selectString);
   traceInfo("upload", "After prepared selectString");
   PreparedStatement deleteStmt = master_.prepareStatement(deleteString);
   traceInfo("upload", "After prepared deleteString");

   PreparedStatement ciStmt = mirror_.prepareStatement(ciString);

    traceInfo("upload", "Prepared the SELECT SQL statement for the Mirror and " +
            "INSERT/DELETE/UPDATE SQL statements for the Master.");
    
    // Finds pending download entries, of any type other than R, for the same key. A hit means the
    // source changed this row, so the client change is rejected.
    String htSelectString = "SELECT DSYchgtype FROM " + ciTabName+ " WHERE " +
      mirPKCond + " AND " + 
      "DSY" + "chgtype <> '" + "R" +
      "'";
    traceInfo("upload", "htSelectString = " + htSelectString);
    PreparedStatement htSelectStmt =mirror_.prepareStatement(htSelectString);
    ResultSet rs;
    traceInfo("upload", "Prepared htSelectStmt.");
    // The array position is passed to uploadApply as the change kind, so this order must match the
    // values of CLIENT_DELETES, CLIENT_INSERTS and CLIENT_UPDATES.
    String[] clientChangesStrings =  {
        clientDeletesString, clientInsertsString, clientUpdatesString};

    PreparedStatement[] masterStmts =  {
        deleteStmt};

    Statement clientChangesStmt = null;
    try {
    for (int clientChanges = 0; clientChanges <clientChangesStrings.length;
         clientChanges++) {
      clientChangesStmt = iConnection.createStatement();
      traceInfo("upload", "clientChangesStrings = " +
          clientChangesStrings[clientChanges]);
      rs = clientChangesStmt.executeQuery(clientChangesStrings[clientChanges]);
      if (rs != null) {
        while (rs.next()) {
          // Created fresh for each row, so an error message carries only that row's steps.
          StringBuffer traceBuffer = new StringBuffer(256);
          rowTraceBuffer.setLength(0);
          try {
            uploadApply(rs, clientChanges, deleteStmt, 
                selectStmt, ciStmt, htSelectStmt,
                masColInfos, mirColInfos,
                masPKInfos, mirPKInfos, iIsRecovery, masColNames, 
                ciTabName, mirPKNames, pKParamMarkers, masPKCond, mirPKCond, mirUpdateClause,
                mirTabInfo, traceBuffer, jDomino);
          }
          catch (SQLException se) {
            String message = Messages.getText(Messages.DSYG001E,
                new Object[] {
                traceBuffer.toString() + se});
            DSYUtilities.traceError(this.getClass().getName(), "upload", message);
            message = Messages.getText(Messages.DSYG001E,
                                        new Object[]
                                        {rowTraceBuffer.toString()});
            DSYUtilities.traceError(this.getClass().getName(), "upload", message);
            SimpleReplicationEngine.dumpStack(se);
            // A failure that uploadApply does not absorb ends the upload; replicate then rolls
            // back both connections.
            throw se;
          }
        }
      }
      clientChangesStmt.close();
    }
    } finally {
      // Closes every statement even when a pass fails.
      DSYUtilities.close(clientChangesStmt);
      DSYUtilities.close(selectStmt);
      DSYUtilities.close(deleteStmt);
      DSYUtilities.close(ciStmt);
      DSYUtilities.close(htSelectStmt);
    }

    DSYUtilities.traceExit(this.getClass().getName(), "upload", null);
  } // end upload
  
  /**
   * Applies one identified client change. It first looks in the CI table for a pending download
   * change on the same key; if one is found, it writes an R entry and returns. Deletes run against
   * the source table. Inserts and updates send the mirror row to a Domino document and store the
   * note UNID and time back in the mirror. A Domino or database failure goes through
   * handleUploadConstraintViolation and an R entry instead of being thrown.
   */
  protected void uploadApply(ResultSet iRs,
                             int iClientChanges,
                             PreparedStatement deleteStmt,
                             PreparedStatement iSelectStmt,
                             PreparedStatement iCiStmt,
                             PreparedStatement iHtSelectStmt,
                             Vector iMasColInfos,
                             Vector iMirColInfos,
                             Vector iMasPKInfos,
                             Vector iMirPKInfos,
                             boolean iIsRecovery,
                             StringBuffer iMasColNames, 
                             String iCiTabName,
                             StringBuffer iMirPKNames,
                             StringBuffer iPKParamMarkers,
                             StringBuffer iMasPKCond,
                             StringBuffer iMirPKCond,
                             StringBuffer iMirUpdateClause,
                             RDbTableInfo iMirTabInfo,
                             StringBuffer oTraceBuffer, 
                             JavaDomino jDomino)
      throws SQLException {
    traceInfo("uploadApply", "clientChanges = " + iClientChanges);
    String clientChangesDebugString = null;
    switch (iClientChanges) {

      case CLIENT_DELETES:
        clientChangesDebugString = "CLIENT_DELETES";
        break;
      case CLIENT_INSERTS:
        clientChangesDebugString = "CLIENT_INSERTS";
        break;
      case CLIENT_UPDATES:
        clientChangesDebugString = "CLIENT_UPDATES";
        break;
      default:
        clientChangesDebugString = "Invalid iClientChanges=" + iClientChanges;
    }
    oTraceBuffer.append("uploadApply: clientChangesDebugString=" +
                        clientChangesDebugString + " ");

    traceAppend("Bind PK to Master History Table statement.", oTraceBuffer);
    // Key values come from the identified row starting at column 1 and fill the CI lookup's key
    // conditions starting at parameter 1.
    bindColumns(1, iMirPKInfos, iRs, 1, iMasPKInfos, iHtSelectStmt);
    ResultSet htRs = iHtSelectStmt.executeQuery();
    traceInfo("uploadApply", "4283: iHtSelectStmt executed for " +
              clientChangesDebugString);
    // Any matching CI row is enough to reject the change; its content is not read.
    if ((htRs != null) && htRs.next()) {
      traceInfo("uploadApply", "4283: Reject this change: " +
                clientChangesDebugString);
      traceAppend("* Reject the client change for obsolete data. *", oTraceBuffer);
      traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);
      bindColumns(1, iMirPKInfos, iRs, 1, iMirPKInfos, iCiStmt);

      try {
        iCiStmt.executeUpdate();
      }
      catch (SQLException se) {
        logDatabaseError("uploadApply", se);
          // Outside recovery a failed R write aborts the upload; during recovery it is only
          // traced.
          if (iIsRecovery == false) {
            throw se;
          }
          else {
            traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
          }
      }
      iCiStmt.clearParameters();
      htRs.close();
      return;
    }
    // Cleared only on the accept path; the reject path clears the CI statement instead and
    // returns.
    iHtSelectStmt.clearParameters();
    try{
      if (iClientChanges == CLIENT_DELETES)
      {
        traceAppend("Bind PK to DELETE statement.", oTraceBuffer);
        // The source delete uses the master key condition, bound from the identified row's key
        // values.
        bindColumns(1, iMirPKInfos, iRs, 1,
                    iMasPKInfos, deleteStmt);
        deleteStmt.executeUpdate();
        deleteStmt.clearParameters();
      }
      else //CLIENT_INSERTS or CLIENT_UPDATES
      {
          traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
          bindColumns(1, iMirPKInfos, iRs, 1,
                      iMirPKInfos, iSelectStmt);
          ResultSet dataRs = iSelectStmt.executeQuery();
          iSelectStmt.clearParameters();
          String noteUNID=null;
          String masterFullTableName=iMirTabInfo.getFullSourceTableName();
          Timestamp docCreatedTime;
          String updateStr="";
          PreparedStatement mirUStmt;

          if (dataRs != null && dataRs.next())
          {
              // Column 2 of the mirror select is read as the note UNID, so mirColNames must list
              // that column second. A null value leads to the branch below that fetches a new UNID
              // from jDomino after the document call.
              noteUNID=dataRs.getString(2);
              //create an insert/update doc
              jDomino.createDocument(1,iMirColInfos, dataRs, dominoSourceDatabaseName_, masterFullTableName, iClientChanges, noteUNID);

              // For a new note, the UNID and time are written back to the mirror row, because
              // downloadGeneral matches mirror rows to history entries by NoteUNID.
              if (noteUNID == null)
              {
                //need to update NoteUnid in user table
                noteUNID = jDomino.getDominoNoteUNID();
                docCreatedTime = jDomino.getDominoNoteCreatedTime();


                // The UNID is placed in the SQL text and the timestamp in parameter 1, so the key
                // values are bound from parameter 2 on.
                updateStr="UPDATE " + iMirTabInfo.getFullTargetTableName() + " SET NoteUNID='" + noteUNID + "', NoteModified=? WHERE " +
                    iMirPKCond ;

                mirUStmt = mirror_.prepareStatement(updateStr);
                mirUStmt.setTimestamp(1,docCreatedTime);
                bindColumns(1, iMirPKInfos, iRs, 2,
                            iMirPKInfos, mirUStmt);

                mirUStmt.executeUpdate();
                traceInfo("uploadApply", "updateStr executed sucessfully...");
                mirUStmt.close();
              }else
              {
                //need to update NoteModified in user table
                docCreatedTime = jDomino.getDominoNoteCreatedTime();


                // An existing note keeps its UNID and only NoteModified is refreshed.
                // downloadGeneral compares this value with a history entry's time and deletes the
                // entry when they match.
                updateStr="UPDATE " + iMirTabInfo.getFullTargetTableName() + " SET NoteModified=? WHERE " +
                    iMirPKCond ;

                mirUStmt = mirror_.prepareStatement(updateStr);
                mirUStmt.setTimestamp(1,docCreatedTime);
                bindColumns(1, iMirPKInfos, iRs, 2,
                            iMirPKInfos, mirUStmt);

                mirUStmt.executeUpdate();
                traceInfo("uploadApply", "updateStr executed sucessfully...");
                mirUStmt.close();

              }

          }

          // Closed on both the found and empty paths; an insert or update whose key is no longer
          // in the mirror changes nothing.
          dataRs.close();

      }

    }
    catch (NotesException ne)
    {
      // A Domino failure rejects the change as an SQL failure does below.
      DSYUtilities.traceInfo(this.getClass().getName(), "uploadApply",
                                     "message= " + ne.getMessage() +" id = " + ne.id);
      traceAppend("* Reject the client change for Domino error. *", oTraceBuffer);
      handleUploadConstraintViolation(iClientChanges, iRs, iMasColNames,
                                       iCiTabName,
                                       iMirPKNames, iPKParamMarkers,
                                       iMasPKCond, iMirPKCond, iMirUpdateClause,
                                       iMirTabInfo,
                                       iMasColInfos, iMirColInfos,
                                       iMasPKInfos, iMirPKInfos, oTraceBuffer);
      traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);
      // The R entry is keyed on the identified row's key values, bound from parameter 1 because R
      // is fixed in the SQL text.
      bindColumns(1, iMirPKInfos, iRs, 1,
                  iMirPKInfos, iCiStmt);
      try {
        iCiStmt.executeUpdate();
      }
      catch (SQLException se) {
        logDatabaseError("uploadApply", se);
          if (iIsRecovery == false) {
            throw se;
          }
          else {
            traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
          }
      }
      iCiStmt.clearParameters();
    }
    catch (SQLException e) {
      // Covers failures of the source delete, the mirror select and the write-back updates alike.
      logDatabaseError("uploadApply", e);
      traceAppend("* Reject the client change for database error. *", oTraceBuffer);
      handleUploadConstraintViolation(iClientChanges, iRs, iMasColNames,
                                       iCiTabName, 
                                       iMirPKNames, iPKParamMarkers,
                                       iMasPKCond, iMirPKCond, iMirUpdateClause,
                                       iMirTabInfo,
                                       iMasColInfos, iMirColInfos,
                                       iMasPKInfos, iMirPKInfos, oTraceBuffer);
      traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);
      bindColumns(1, iMirPKInfos, iRs, 1,
                  iMirPKInfos, iCiStmt);
      try {
        iCiStmt.executeUpdate();
      }
      catch (SQLException se) {
        logDatabaseError("uploadApply", se);
          if (iIsRecovery == false) {
            throw se;
          }
          else {
            traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
          }
      }
      iCiStmt.clearParameters();
    }

  } // end uploadApply


  /**
   * Delta download for a mirror that has downloaded before. It moves the sync window forward in
   * DSYMLD and asks JavaDomino for the delta since the stored time. It then resolves modified
   * history entries against the mirror, applies each remaining entry through downloadGeneralApply,
   * and finally empties the history table.
   */
  protected void downloadGeneral(Connection iConnection, boolean iIsRecovery,
                                  int iState, JavaDomino jDomino)
                                      throws Exception
  {
    Object[] msgArgs =
    {iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)};
    DSYUtilities.traceEntry(this.getClass().getName(), "downloadGeneral",
                            msgArgs);
    ResultSet rs = null;
    // 1. Get the current time from DSYMLD directly,
    //    move currenttime to previous time.

    Statement mldStmt = master_.createStatement();

    rs = mldStmt.executeQuery("SELECT currentTime FROM DSYMLD" +
                              " WHERE mirrorId='" + mirrorId_ +"'");
    // Expects the DSYMLD row to exist; getMirrorSuffix creates it and downloadFirstTime fills its
    // times.
    rs.next();
    String sTime = rs.getString(1);
    mldStmt.close();
    traceInfo("downloadGeneral", "The Sync Window Version (ts) where the mirror last time " +
              						"performed download successfully is " + sTime);

  //Update previous time = current time.
    mldStmt = master_.createStatement();

    // previousTime now holds the start of this window, so a failed delta can restore currentTime
    // from it.
    mldStmt.executeUpdate("UPDATE DSYMLD" +
                                  " SET previousTime=currentTime" +
                                  " WHERE mirrorId='" + mirrorId_ +"'");

    mldStmt.close();

    RDbTableInfo mirTabInfo =  mirrorTableInfos_[mirTabIdx_];
    RDbTableInfo masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);

    String masterFullTableName=mirTabInfo.getFullSourceTableName();

    String mirrorFullTableName=mirTabInfo.getFullTargetTableName();
    String masterHistoryTableName = fullName("DSYH", "null", DSYUtilities.stripDoubleQuotes(mirTabInfo.getSourceTableName()));

    //get the deltaset from domino; false fail, true is ok

    boolean bDelta = jDomino.getDominoDeltaSet(dominoSourceServerName_,
           dominoAdminDatabaseName_, masterFullTableName, dominoSourceDatabaseName_, masterHistoryTableName, sTime);
    // On failure, currentTime goes back to previousTime, which equals sTime, so the window is
    // unchanged for the next run. The history table is neither processed nor trimmed.
    if (!bDelta)
    {
      String mldUpdate = "UPDATE DSYMLD" +
                              " SET currentTime = previousTime" +
                              " WHERE mirrorId='" + mirrorId_ +"'";


       mldStmt = master_.createStatement();
      mldStmt.executeUpdate(mldUpdate);
      traceInfo("downloadGeneral", "Fail to get delta.");
      mldStmt.close();

      DSYUtilities.traceExit(this.getClass().getName(), "downloadGeneral",
                              msgArgs);
      return;
    }

    // 2. Update the latest time
    String nextTimeToGetDelta = jDomino.getDominoNextGetDeltaTime();

    mldStmt = master_.createStatement();

    // The next delta will start at the time JavaDomino reports; it is stored before any entries
    // are applied.
    String mldUpdate = "UPDATE DSYMLD" +
                              " SET currentTime= '" + nextTimeToGetDelta + "' " +
                              "WHERE mirrorId='" + mirrorId_ +"'";

    mldStmt.executeUpdate(mldUpdate);
    traceInfo("downloadGeneral", mldUpdate + " executed successfully...");
    mldStmt.close();

    traceInfo("downloadGeneral", "Next time to get delta =  " +
              nextTimeToGetDelta.toString());


    // 3. Resolve each modified ('M') history row into an insert, an update,
    //    or drop it when the mirror already has the same modification time.
    String histSelect = "SELECT * from " + masterHistoryTableName;
    mldStmt = master_.createStatement();
    ResultSet hRs = mldStmt.executeQuery(histSelect);
    while (hRs.next())
    {
      // Column 2 is DSYchgtype and column 1 the UNID, following the history layout from
      // setupTable; only M entries are resolved here.
      if (hRs.getString(2).charAt(0) == 'M')
      {
        Statement mirStmt = mirror_.createStatement();
        Statement histStmt = master_.createStatement();

        ResultSet mirRs = mirStmt.executeQuery("SELECT NoteUNID, NoteModified FROM "+ mirrorFullTableName + " WHERE NoteUNID='" + hRs.getString(1) +"'");
        // No mirror row with this UNID means the note is new to the mirror, so the entry becomes
        // an insert.
        if (!mirRs.next())
        {
           //change to I

          histStmt.executeUpdate("UPDATE " + masterHistoryTableName + " SET DSYchgtype = 'I' WHERE UNID='" + hRs.getString(1) + "'");

        } else // else exist same unid
        {
          DateTime fromMirrorTable = dominoSession_.createDateTime(mirRs.getString(2));// this is mirror modified
          DateTime fromHistoryTable = dominoSession_.createDateTime(hRs.getString(3));// lastModifiedTime of the history row
          // Equal times mean the mirror already holds this version, for example one written back
          // by uploadApply, so the history entry is deleted; otherwise it becomes an update. The
          // UPDATE and DELETE act on every history row with this UNID.
          if (fromHistoryTable.timeDifference(fromMirrorTable) == 0) //history table 0 means less than 1 sec difference in time
          {
             histStmt.executeUpdate("DELETE FROM " + masterHistoryTableName + " WHERE UNID='" + mirRs.getString(1) + "'");

          } else //change to u
          {
             histStmt.executeUpdate("UPDATE " + masterHistoryTableName + " SET DSYchgtype = 'U' WHERE UNID='" + mirRs.getString(1) + "'");

          }

        }
        mirStmt.close();
        histStmt.close();
      }
    }
    mldStmt.close();


    String filter = masTabInfo.getWhere_clause_MasterToMirror();
    traceInfo("downloadGeneral", "filter = " + filter);

    StringBuffer mirColNames = new StringBuffer();
    StringBuffer masColNames = new StringBuffer();
    StringBuffer allParamMarkers = new StringBuffer();
    StringBuffer pKParamMarkers = new StringBuffer();
    StringBuffer mirPKNames = new StringBuffer();
    StringBuffer masPKNames = new StringBuffer();
    StringBuffer mirPKCond = new StringBuffer();
    StringBuffer masPKCond = new StringBuffer();
    StringBuffer mirUpdateClause = new StringBuffer();
    Vector mirColInfos =  new Vector();
    Vector masColInfos =  new Vector();
    Vector mirPKInfos =  new Vector();
    Vector masPKInfos =  new Vector();
    genSQLLists(mirTabInfo, masTabInfo, mirColNames,
        masColNames, allParamMarkers, mirColInfos,
        masColInfos, pKParamMarkers, mirPKNames,
        masPKNames, mirPKCond, masPKCond, mirUpdateClause,
        mirPKInfos, masPKInfos);

   // The source select and the mirror statements find rows by NoteUNID rather than by the
   // replicated key, because history entries carry only the UNID.
   String domMasPKCond = "NoteUNID = ?";

   // With a filter, the source row must also pass it; downloadGeneralApply treats an empty result
   // as a row filtered out or gone.
   String selectString = "SELECT " + masColNames + " FROM " + masterFullTableName +
                          " WHERE " +  domMasPKCond; // select the master's columns
   if (filter.length () > 0) {
     selectString = selectString + " AND " + filter;
   }
   traceInfo("downloadGeneral", "selectString = " + selectString);

   String insertString = "INSERT INTO " + mirTabInfo.getFullTargetTableName() + " (" +
                 mirColNames + ") VALUES (" + allParamMarkers + ")";
   traceInfo("downloadGeneral", "insertString = " + insertString);

    String deleteString = "DELETE FROM " + mirTabInfo.getFullTargetTableName() +
                   " WHERE " + domMasPKCond;
   traceInfo("downloadGeneral", "deleteString = " + deleteString);

   String updateString = "UPDATE " + mirTabInfo.getFullTargetTableName() + " SET " +
                 mirUpdateClause + " WHERE " + domMasPKCond;
   traceInfo("downloadGeneral", "updateString = " + updateString);
   String ciTabName = fullName("CI", mirTabInfo.getTargetSchemaName(), mirTabInfo.getTargetTableName() );

   // The change type is parameter 1 here, so the key values are bound from parameter 2 on.
   String ciString = "INSERT INTO " + ciTabName + " (" + "DSY" +
                 "chgtype," + mirPKNames + ") VALUES (?," + pKParamMarkers + ")";
   traceInfo("downloadGeneral", "ciString = " + ciString);

    // Reads the mirror's key values for a UNID. They fill the CI entry, which is keyed by the
    // replicated key and not by the UNID.
    String pkString = "SELECT " + mirPKNames + " FROM " + mirTabInfo.getFullTargetTableName() +
                        " WHERE " + domMasPKCond;
    traceInfo("downloadGeneral", "pkString = " + pkString);

    PreparedStatement selectStmt = master_.prepareStatement(selectString);
    PreparedStatement insertStmt = mirror_.prepareStatement(insertString);
    PreparedStatement deleteStmt = mirror_.prepareStatement(deleteString);
    PreparedStatement updateStmt = mirror_.prepareStatement(updateString);
    PreparedStatement ciStmt = mirror_.prepareStatement(ciString);
    PreparedStatement pkStmt = mirror_.prepareStatement(pkString);

    traceInfo("downloadGeneral", "Prepared the SELECT SQL statement for the Master and " +
            "INSERT/DELETE/UPDATE SQL statements for the Mirror.");

    String htSelectString = "SELECT DISTINCT DSYchgtype, UNID FROM " +
         masterHistoryTableName + " ORDER BY UNID, "  + "DSY" + "chgtype" + " ASC";//deletes sort before inserts
    traceInfo("downloadGeneral", "htSelectString = " + htSelectString);
    Statement htSelectStmt =master_.createStatement();


     rs = htSelectStmt.executeQuery(htSelectString);

      if (rs != null) {
        while (rs.next()) {
          StringBuffer traceBuffer = new StringBuffer(256);
          rowTraceBuffer.setLength(0);
          try {
            downloadGeneralApply(rs, selectStmt, insertStmt, deleteStmt,
                                  updateStmt, ciStmt, pkStmt, masColInfos,
                       mirColInfos, masPKInfos, mirPKInfos,
                       iIsRecovery, traceBuffer);
          }
          catch (SQLException se) {
            String message = Messages.getText(Messages.DSYG001E,
                                              new Object[]
                                              {traceBuffer.toString() + se});
            DSYUtilities.traceError(this.getClass().getName(), "downloadGeneral", message);
            message = Messages.getText(Messages.DSYG001E,
                                       new Object[]
                                       {rowTraceBuffer.toString()});
            DSYUtilities.traceError(this.getClass().getName(), "downloadGeneral", message);
            SimpleReplicationEngine.dumpStack(se);
            // The error is rethrown so replicate rolls back, and the history trim below is
            // skipped.
            throw se;
          }
        }
      }
      htSelectStmt.close();
      selectStmt.close();
      deleteStmt.close();
      insertStmt.close();
      updateStmt.close();
      ciStmt.close();
      pkStmt.close();

    // Runs after every entry has been applied or skipped, emptying the whole history table.
    String trimHtString = "DELETE FROM " +  masterHistoryTableName;
   traceInfo("downloadGeneral", "trimHtString = " + trimHtString);
   Statement trimHtStmt = master_.createStatement();
   trimHtStmt.executeUpdate(trimHtString);
    trimHtStmt.close();

     DSYUtilities.traceExit(this.getClass().getName(), "downloadGeneral",
                        msgArgs);
    return;
  } // end downloadGeneral

  /**
   * Applies one history entry (change type, UNID) to the mirror and switches the type when the
   * mirror disagrees. An update that matches no mirror row becomes an insert. An update filtered
   * out at the source becomes a delete, and a filtered-out insert is skipped. An insert that fails
   * with error code -803 becomes an update. The do-while repeats while needToDoMore is set, and
   * the final type is written with the row's key to the CI table.
   */
  protected void downloadGeneralApply(ResultSet iHtRs,
                                      PreparedStatement iSelectStmt,
                                      PreparedStatement iInsertStmt,
                                      PreparedStatement iDeleteStmt,
                                      PreparedStatement iUpdateStmt,
                                      PreparedStatement iCiStmt,
                                      PreparedStatement iPKSelectStmt,
                                      Vector iMasColInfos, Vector iMirColInfos,
                                      Vector iMasPKInfos, Vector iMirPKInfos,
                                      boolean iIsRecovery,
                                      StringBuffer oTraceBuffer)
      throws SQLException
  {
     char chgtype0 = iHtRs.getString(1).charAt(0);
     oTraceBuffer.append("downloadGeneralApply: chgtype0=" + chgtype0 + " ");

    ResultSet rs = null;
    int pKIdx = 0;
    int colIdx = 0;
    int htOffset = 2;
    boolean needToDoMore = false;
    int applyRowCount = 0;
    // Set when an update falls back to an insert. It stops that insert from turning back into an
    // update, so the loop cannot cycle U, I, U.
    boolean upgradedToInsert = false;
    do
    {
      needToDoMore = false;
      traceAppend("chgtype0=" + chgtype0 + ' ', oTraceBuffer);
      switch (chgtype0)
      {
        case 'D':
        {
          // Delete the row from the mirror.
          traceAppend("Bind PK to DELETE statement.", oTraceBuffer);

          iDeleteStmt.setString(1, iHtRs.getString(2));

           // CI parameter 1 gets the change type; the key values follow from parameter 2.
           iCiStmt.setString(1, String.valueOf(chgtype0));

         // Mirror keys are read before the delete, because afterwards no row with this UNID
         // remains to read them from.
         iPKSelectStmt.setString(1, iHtRs.getString(2));
          ResultSet pkRs = iPKSelectStmt.executeQuery();
         DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", "iPKSelectStmt executed successfully...");
         while (pkRs.next() == true)
         {
            bindColumns(1, iMirPKInfos, pkRs, 2,
                                        iMirPKInfos, iCiStmt);
         }
          try
          {
            applyRowCount = iDeleteStmt.executeUpdate();
            iDeleteStmt.clearParameters();
            // When nothing was deleted there is nothing to record, so the method returns without a
            // CI entry.
            if (applyRowCount == 0)
            {
                  //can not be deleted ; nothing is done on ci
                  DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply",
                                 "This row did not exist in mirror and therefore can not be deleted:");
                  DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
                  return;
            } //  applyrowcount 0
          }
          catch (SQLException se)
          {
            logDatabaseError("downloadGeneralApply", se);
            throw se;
          }

          break;
        } // end DELETE
        case 'U':
        {
          traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
          iSelectStmt.setString(1, iHtRs.getString(2));

          traceAppend("Bind PK to UPDATE statement.", oTraceBuffer);
          // The SET clause has one marker per mirror column, so the UNID condition follows them.
          // Example: with 4 mirror columns the UNID is bound to parameter 5.
          int updateOffset = iMirColInfos.size() + 1;
          DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", "updateOffset ="+ updateOffset );

          iUpdateStmt.setString(updateOffset, iHtRs.getString(2));

          rs = iSelectStmt.executeQuery();
          iSelectStmt.clearParameters();
          if (rs != null)
          {
            boolean passedFilter = false;
            // A row comes back only if it still exists at the source and passes the filter. Every
            // returned row is bound, so the last one wins.
            while (rs.next())
            {
              traceAppend("Bind columns to UPDATE statement.", oTraceBuffer);

              for ( int col =0; col< iMasColInfos.size(); col ++)
                 DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply",  "masColName = " + iMasColInfos.elementAt(col));
              for ( int col =0; col< iMirColInfos.size(); col ++)
                  DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply",  "mirColName = " + iMirColInfos.elementAt(col));
             DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply",  "Before bindColumns" );

              bindColumns(1, iMasColInfos, rs,
                                         1, iMirColInfos, iUpdateStmt);
              DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", "After bindColumns");
              passedFilter = true;
            }
            rs.close();

            if (passedFilter == true)
            {
              // Zero rows updated means the mirror lacks this UNID, so the entry is retried as an
              // insert with upgradedToInsert set.
              applyRowCount = iUpdateStmt.executeUpdate();
              if (applyRowCount == 0)
              {
                // Row doesn't exist. Upgrade to an INSERT.
                chgtype0 = 'I';
                upgradedToInsert = true;
                needToDoMore = true;
                DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply",
                               "This row does not exist in mirror.  Try to INSERT instead of UPDATE:");
                DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
              } // end applyRowCount == 0

            }
            else // passedFilter == false, must delete
            {
              // A row that no longer comes back from the source select is removed from the mirror
              // by rerunning as D.
              chgtype0 = 'D';
              needToDoMore = true;
              DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply",
                             "This row does not pass the filter.  Try to delete it:");
              DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
            } // end passedFilter == false
            iUpdateStmt.clearParameters();
          }
          break;
        } // end UPDATE
        case 'I': // INSERT
        {
          traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
            iSelectStmt.setString(1, iHtRs.getString(2));
          rs = iSelectStmt.executeQuery();
          iSelectStmt.clearParameters();
          if (rs != null)
          {
            boolean passedFilter = false;
            while (rs.next())
            {
              traceAppend("Bind columns to INSERT statement.", oTraceBuffer);
              bindColumns(1, iMasColInfos, rs, 1,
                          iMirColInfos, iInsertStmt);
              passedFilter = true;
            }
            rs.close();
            // The source row is absent or filtered out, so the insert is skipped and no CI entry
            // is written.
            if (passedFilter == false)
            {
              return;
            }
              try
              {
                iInsertStmt.executeUpdate();
              }
              catch (SQLException se)
              {
                // The code treats error code -803 as the row already being in the mirror, so it
                // retries the entry as an update, unless the entry came from an update that
                // matched no row; then the error is rethrown.
                if (se.getErrorCode() == -803 && !upgradedToInsert) //already exist, so this insert have to become update
                {
                  DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply",
                                 "This row is already in mirror and INSERT causes a PK conflict:");
                  DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
                  needToDoMore = true;
                  chgtype0 = 'U';
                }
                else
                {
                  logDatabaseError("downloadGeneralApply", se);
                  throw se;
                }
              }
            iInsertStmt.clearParameters();
          } // end if (rs != null)
          break;
        } // end INSERT
        default:
        {
          // An unknown type is traced, not thrown. The loop ends and the type is still written to
          // the CI table below.
          String message = Messages.getText(Messages.DSYG001E,
                                            new Object[]
                                            {new String("bad chgtype0=" +
              chgtype0)});
          DSYUtilities.traceError(this.getClass().getName(), "downloadGeneralApply", message);

          break;
        } // end error statements
      } // end switch (chgtype0)
    } while (needToDoMore == true);

    //write to ci table
    if (chgtype0 != 'D')
    {
      // A D entry bound its keys before the delete; other types read the mirror keys now, after
      // the insert or update has put the row in place.
      iCiStmt.setString(1, String.valueOf(chgtype0));
      iPKSelectStmt.setString(1, iHtRs.getString(2));
      ResultSet pkRs = iPKSelectStmt.executeQuery();
      DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", "iPKSelectStmt executed successfully...");
      while (pkRs.next() == true)
      {
           bindColumns(1, iMirPKInfos, pkRs, 2,
                                       iMirPKInfos, iCiStmt);
      }
    }
    try
    {
      iCiStmt.executeUpdate();
    }
    catch (SQLException ciSe)
    {
      // A CI row with the same key and type already exists. The change is already in the mirror,
      // so the duplicate is only traced and the method returns.
      if (ciSe.getErrorCode() == -803) // PK conflict in the CI table
      {
        DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", "CI Table has a PK conflict");
        DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", oTraceBuffer.toString() + ciSe);
        DSYUtilities.traceInfo(this.getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString());
        return;
      }
      else
      {
        logDatabaseError("downloadGeneralApply", ciSe);
        throw ciSe;
      }
    }
    finally
    {
      // Parameters are cleared on every path, so the next entry starts with an empty CI statement.
      iCiStmt.clearParameters();
    }

  } // end downloadGeneralApply


  /**
   * Locks the DSYSWV row exclusively by updating SWV without changing its value.
   */
  protected void lockSWVExclusively() throws SQLException
  {
    // The net effect on SWV is zero: a value of 7 becomes 8 and then 7 again. The updates are
    // there only for the row lock they take.
    Statement swvStmt = master_.createStatement();
    swvStmt.executeUpdate("UPDATE DSYSWV SET SWV=SWV+1");
    swvStmt.executeUpdate("UPDATE DSYSWV SET SWV=SWV-1");
    swvStmt.close();
  }

  /**
   * Undoes setupTable for one mirror. It optionally drops the mirror table, always drops its CI
   * table, releases one H reference on the shared history table, and deletes the DSYMLD row. The
   * CI name comes from getMirrorSuffix, which creates a DSYMLD row if none exists, so the final
   * DELETE removes it either way.
   */
  public void removeTable(RDbTableInfo iTableInfo, boolean iDropMirror) throws Exception {
    
    String mirrorTableFullName = iTableInfo.getFullTargetTableName();

    setMirrorId(mirrorTableFullName);
    Statement stmt = mirror_.createStatement();
    if (iDropMirror) {
      stmt.executeUpdate("DROP TABLE " + mirrorTableFullName);
      stmt.close();
      traceInfo("DominoRemoveTable", "Mirror table " + mirrorTableFullName + " dropped.");
    } else {
      stmt.close();
    }
    
    int refCount=0;
    SubscriptionRDbSubTable st = iTableInfo.getSub_table();
    String mirrorSchemaName = DSYUtilities.stripDoubleQuotes(st.getTarget_schema());
    String mirrorTableName = DSYUtilities.stripDoubleQuotes(st.getTarget_table());
    String masterSchemaName = DSYUtilities.stripDoubleQuotes(st.getSource_schema());
    String masterTableName = DSYUtilities.stripDoubleQuotes(st.getSource_table());
    dropTable(mirror_, fullName("CI", mirrorSchemaName, mirrorTableName));
    refCount = getRefCount (masterSchemaName, masterTableName, "H");
    // A count of 1 or below means this is the last user, so the history table is dropped. The
    // stored count then becomes refCount minus one, for example 1 becomes 0.
    if (refCount <=1) {
      dropTable(master_, fullName("DSYH", masterSchemaName, masterTableName));
    }
    setRefCount (masterSchemaName, masterTableName, "H", refCount-1);
    String mldString =
              "DELETE FROM DSYMLD" +
              " WHERE mirrorId='" + mirrorId_ + "'";

      stmt = master_.createStatement();
      DSYUtilities.traceSQL(this.getClass().getName(), "DominoRemoveTable", null,mldString);
      stmt.executeUpdate(mldString);
      stmt.close();
    
  } // end removeTable

  /** Dispatches to downloadFirstTime or downloadGeneral, as needed.*/

  protected void download(Connection iConnection, boolean iIsRecovery,
                                  int iState, JavaDomino jDomino)
                                      throws Exception
  {
    // Chosen from DSYMLD.currentTime for mirrorId_: a null time or a missing row leads to the
    // first-time copy.
    if (isDownloadFirstTime() == true)
    {
        downloadFirstTime(iConnection, iIsRecovery, iState, jDomino);
    }
    else
    {
      downloadGeneral(iConnection, iIsRecovery, iState, jDomino);
    }
  } // end download


  /** Get mirror suffix, creating the DSYMLD row when it is missing.*/
  protected String getMirrorSuffix() throws Exception {
    Object[] o = {mirrorId_};
    DSYUtilities.traceEntry(this.getClass().getName(), "getMirrorSuffix", o);

    String suffix = null;
    Statement stmt = null;

    try {
      stmt = master_.createStatement();
      String selectString = "SELECT suffix FROM DSYMLD WHERE mirrorId='" + mirrorId_ +"'";

      DSYUtilities.traceSQL(this.getClass().getName(), "getMirrorSuffix", null, selectString);
      ResultSet rs = stmt.executeQuery(selectString);

      if ((rs != null) && rs.next())
      {
        suffix=rs.getString("suffix");
      }
      // A new row gets null times, which makes isDownloadFirstTime return true and so selects
      // downloadFirstTime for the first replication.
      if (suffix==null) {
        suffix= generateSuffix();
        String insertString = "INSERT INTO DSYMLD(mirrorId, previousTime, currentTime, suffix) VALUES ('" + mirrorId_ +"', null, null, '" + suffix + "')";
        DSYUtilities.traceSQL(this.getClass().getName(), "getMirrorSuffix", null, insertString);
        stmt.executeUpdate(insertString);
      }
    } catch (SQLException se) {
      DSYUtilities.traceInfo(this.getClass().getName(), "getMirrorSuffix", se + "mirrorId_=" + mirrorId_);
      logDatabaseError("getMirrorSuffix", se);
      SimpleReplicationEngine.dumpStack(se);
      throw se;
    }
    finally {
      if (stmt != null)
          stmt.close();
    }

    DSYUtilities.traceExit(this.getClass().getName(), "getMirrorSuffix", new Object[]
                           {mirrorId_, suffix});

    return suffix;
  }


  /**
   * Reads currentTime from the DSYMLD row for mirrorId_ and caches it in mirrorLastDownloadTime_.
   * With no row or a null time the result stays true; any stored time gives false.
   */
  public boolean isDownloadFirstTime()
    throws SQLException
  {
    DSYUtilities.traceEntry(this.getClass().getName(), "isDownloadFirstTime", null);

    boolean isFirst = true;
    Statement stmt = null;

    // Get the last downloaded time of the mirror table from the DSYMLD table.
    try
    {
      stmt = master_.createStatement();
      String selectString = "SELECT currentTime FROM DSYMLD WHERE mirrorId='" + mirrorId_ +"'";

      DSYUtilities.traceSQL(this.getClass().getName(), "isDownloadFirstTime", null, selectString);
      ResultSet rs = stmt.executeQuery(selectString);

     if (rs == null)
      {
        String message = Messages.getText(Messages.DSYG001E,
                            new Object[] {new String("mirrorId (" + mirrorId_ + ") is missing from " + "DSYMLD" + " in source.")});
        DSYUtilities.traceError(this.getClass().getName(), "isDownloadFirstTime", message);
        SQLException e = new SQLException(message);
        SimpleReplicationEngine.dumpStack(e);
        throw e;
      }
      else if (rs.next())
      {
        mirrorLastDownloadTime_ = rs.getString("currentTime");
        DSYUtilities.traceInfo(this.getClass().getName(), "isDownloadFirstTime",
                       "currentTime=" + mirrorLastDownloadTime_);
        if (mirrorLastDownloadTime_==null) {
          isFirst = true;
        } else {
          isFirst = false;
        }
      }
    }
    catch (SQLException se)
    {
      logDatabaseError("isDownloadFirstTime", se);
      throw se;
    }
    finally
    {
      if (stmt != null)
          stmt.close();
    }

    DSYUtilities.traceExit(this.getClass().getName(), "isDownloadFirstTime",
                           new Object[]
                           {String.valueOf(isFirst)});
    return isFirst;
  } // end isDownloadFirstTime

  /**
   * Returns the text from index 13 up to the first slash at index 14 or later, or up to the first
   * semicolon when there is no such slash. Example: with a slash at 20 and a semicolon at 30,
   * characters 13 to 19 are returned. A string with neither character makes substring throw.
   */
  public String getSourceDatabaseName(String jdbcServer)
  {
	  int indexOfFwdSlash = jdbcServer.indexOf('/', 14);
	  int indexOfSemiCol = jdbcServer.indexOf(';');
	  if(indexOfFwdSlash != -1)
	  {
		  return jdbcServer.substring(13, indexOfFwdSlash);
	  }
	  else
	  {
		  return jdbcServer.substring(13, indexOfSemiCol);
	  }
  }

  /**
   * Returns the text between that same slash and the first semicolon, or null when there is no
   * slash at index 14 or later. Example: a slash at 20 and a semicolon at 30 give characters 21 to
   * 29.
   */
  public String getSourceServerName(String jdbcServer)
  {
	  int indexOfFwdSlash = jdbcServer.indexOf('/', 14);
	  int indexOfSemiCol = jdbcServer.indexOf(';');
	  if(indexOfFwdSlash != -1)
	  {
		  return jdbcServer.substring(indexOfFwdSlash + 1, indexOfSemiCol);
	  }
	  else
	  {
		  return null;
	  }
  }

  /**
   * Creates each global table on the master only when its A reference count is 0, then stores the
   * count plus one, so repeated setups share one copy of DSYRC and DSYMLD.
   */
  protected void setupGlobal() throws Exception {
    DSYUtilities.traceEntry(this.getClass().getName(), "setupGlobal", null);

    int i=0;
    for (i=0; i<dominoGlobalTables.length; i++) {
      int refCount = getRefCount (TriggerReplicationEngine.getGlobalSchema(), dominoGlobalTables[i], "A");
      if (refCount == 0) {
        createTable(master_, dominoGlobalTables[i], dominoGlobalColumns[i]);
      }
      setRefCount (TriggerReplicationEngine.getGlobalSchema(), dominoGlobalTables[i], "A", refCount + 1);
    }
    DSYUtilities.traceExit(this.getClass().getName(), "setupGlobal", null);
  } // end setupGlobal

  /**
   * Walks the tables in reverse of setupGlobal, stores each count minus one, and drops a table
   * when the old count was 1 or less. An SQL failure on one table is traced and the loop moves on
   * to the next.
   */
  protected void removeGlobal() throws Exception {
    int i=0;
    for (i=dominoGlobalTables.length-1; i>=0; i--) {
      int refCount = getRefCount (TriggerReplicationEngine.getGlobalSchema(), dominoGlobalTables[i], "A");
      try{

         setRefCount (TriggerReplicationEngine.getGlobalSchema(), dominoGlobalTables[i], "A", refCount - 1);
         if (refCount <= 1) {
            dropTable(master_, dominoGlobalTables[i]);
          }
      } catch (SQLException se) {
        traceInfo("removeGlobal", se.toString());
      }
    } // end for loop
  } // end removeGlobal

  /**
   * CI names are per mirror: DSY.CI plus the suffix held in DSYMLD for mirrorId_, so setMirrorId
   * must run first. Other prefixes get the master suffix for the object name. The schema argument
   * does not enter the result, so callers may pass the string null.
   */
  protected String fullName(String iPrefix, String iSchemaName, String iObjName) throws Exception {
    if (iPrefix.equals("CI")) {
      return "DSY."+iPrefix+getMirrorSuffix();
    } else {
      return iPrefix+getMasterSuffix("", iObjName);
    }
  } // end fullName

} // end class DominoTriggerReplicationEngine
