/*
 * Keeps the DSY.TV<suffix> tuple version rows for one table in line with the rows of its DB2
 * replication changed data table. Here the change query reads that table alone, with no
 * unit-of-work join. Construction stores the table info and suffix, then createSQL builds the
 * query, two insert variants and two update statements. updateTupleVersionTable walks the
 * key-ordered change rows and writes one row per key run, stamped with the sync window version. It
 * falls back from insert to update when the key exists. If any change rows existed, it then fills
 * CLIENT from DSY.ST<suffix> and stores the version through setMaxTV.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.lf.SQLSubstringBuilder;
import com.ibm.db2ess.metadata.datasrc.DB2TableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Uses the inherited tableMgr_ for table info, suffix, SQL substring builder, sync window version
 * and setMaxTV.
 */
public class DProprReplicationStrategy_8 extends DProprReplicationStrategy {

  public static final
  String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private static final String CLASSNAME = "DProprReplicationStrategy_8";

  /**
   * Provides the changed data table name and, when an SQLException is logged, the target schema,
   * table and database names.
   */
  private
  DB2TableInfo        tableInfo_         =   null;
  /**
   * Key column count; result set columns 1..pKCount_ are keys, pKCount_+1 is IBMSNAP_OPERATION and
   * pKCount_+2 is IBMSNAP_INTENTSEQ.
   */
  private
  int                 pKCount_;
  /**
   * Names this table's DSY.TV and DSY.ST tables when appended to those prefixes.
   */
  private
  String              suffix_            =   null;
  /**
   * Change query over the changed data table only, built once by createSQL.
   */
  private
  String              getDProprChanges_  =   null;
  /**
   * Not-deleted insert; parameters 1..pKCount_ are keys and pKCount_+1 is VERSION.
   */
  private
  String              insertToTVForSource_                =   null;
  /**
   * Deleted-row insert with DELETED as the literal 1, bound the same way as insertToTVForSource_.
   */
  private
  String              insertToTVForSourceDelete_          =   null;
  /**
   * Parameters: 1 DELETED, 2 VERSION, then the key equality test from index 3.
   */
  private
  String              updateToTVForSource_                =   null;
  /**
   * Both of its parameters take the sync window version.
   */
  private
  String              updateTVClient_                     =   null;

  public
  DProprReplicationStrategy_8(ReplicationTableMgr  iTableMgr)
  {
    super(iTableMgr);
    if (DSYUtilities.tracingConstructor())
        DSYUtilities.traceConstructor(CLASSNAME, new Object[] {iTableMgr});
    // These assignments precede createSQL because it reads tableInfo_ and suffix_.
    tableInfo_ = (DB2TableInfo) tableMgr_.getTableInfo();
    suffix_ = tableMgr_.getSuffix();
    createSQL();
  }

  private
  void createSQL()
  {
    SQLSubstringBuilder sBldr = tableMgr_.getSQLSubstringBuilder();
    // createSQL is the only place pKCount_ is set, and updateTupleVersionTable sizes its arrays
    // from it.
    pKCount_ = sBldr.getPKColCount();
    String tSchema = "DSY";
    // Sorting by key and then IBMSNAP_INTENTSEQ places all rows of a key together and in sequence,
    // which the loop relies on to find run boundaries.
    getDProprChanges_ =
        new StringBuffer()
          .append("SELECT ").append(sBldr.getPKColList("Q1")).append(", Q1.IBMSNAP_OPERATION, Q1.IBMSNAP_INTENTSEQ")
          .append(" FROM ").append(tableInfo_.getChangedDataTableName()).append(" Q1")
          .append(" ORDER BY ").append(sBldr.getPKColList("Q1"))
          .append(", Q1.IBMSNAP_INTENTSEQ")
          .toString();
    // "VALUES('0',?" carries the VERSION placeholder and each key adds ",?"; for one key column
    // the result ends "VALUES('0',?,?)".
    StringBuffer sBfr =
        new StringBuffer(
          new StringBuffer()
            .append("INSERT INTO ").append(tSchema).append(".TV").append(suffix_)
            .append("(SRID,").append(sBldr.getPKColListPrepend()).append(",VERSION)")
            .append(" VALUES('0',?")
            .toString()
        );
    for (int i = 0; i < sBldr.getPKColCount(); i++)
    {
      sBfr.append(",?");
    }
    insertToTVForSource_ =
        new StringBuffer()
          .append(sBfr.toString())
          .append(")")
          .toString();

    sBfr = null;
    sBfr =
        new StringBuffer(
          new StringBuffer()
            .append("INSERT INTO ").append(tSchema).append(".TV").append(suffix_)
            .append("(SRID,").append(sBldr.getPKColListPrepend()).append(",VERSION,DELETED)")
            .append(" VALUES('0',?")
            .toString()
        );
    for (int i = 0; i < sBldr.getPKColCount(); i++)
    {
      sBfr.append(",?");
    }
    // ",1)" fixes DELETED in the SQL text, so the bindings match the plain insert.
    insertToTVForSourceDelete_ =
        new StringBuffer()
          .append(sBfr.toString())
          .append(",1)")
          .toString();

    // Besides DELETED and VERSION, CLIENT is blanked so updateTVClient_ can refill it afterwards.
    updateToTVForSource_ =
        new StringBuffer()
          .append("UPDATE ").append(tSchema).append(".TV").append(suffix_)
          .append(" SET DELETED = ?, VERSION = ?, CLIENT = '' WHERE ")
          .append(sBldr.getPKEqualityTest(new StringBuffer().append(tSchema).append(".TV").append(suffix_).toString()))
          .toString();

    // Updates rows at the given VERSION whose key and version match a DSY.ST<suffix> row with
    // ACCEPT >= 0, taking CLIENT from that row.
    updateTVClient_ =
        new StringBuffer()
          .append("UPDATE ").append(tSchema).append(".TV").append(suffix_)
          .append(" SET CLIENT = (SELECT CLIENT FROM ")
          .append(tSchema).append(".ST").append(suffix_).append(" WHERE SWVER = ? AND ACCEPT >= 0 AND ")
          .append(sBldr.getPKEqualityTest("", new StringBuffer().append(tSchema).append(".TV").append(suffix_).toString()))
          .append(") WHERE VERSION = ? AND (")
          .append(sBldr.getPKColListPrepend())
          .append(", VERSION) IN (SELECT ")
          .append(sBldr.getPKColListPrepend())
          .append(", SWVER FROM ").append(tSchema).append(".ST").append(suffix_).append(" WHERE ACCEPT >= 0)")
          .toString();
  }

  public
  void updateTupleVersionTable(Connection iConnection) throws SQLException
  {
    if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry(CLASSNAME, "updateTupleVersionTable", new Object[] {iConnection});
    Statement stmt      =    null;
    PreparedStatement pStmtIS =   null;
    PreparedStatement pStmtISD =   null;
    PreparedStatement pStmtUS =   null;
    PreparedStatement pStmtUC =   null;
    ResultSet rs        =    null;
    Object[] firstPKs   =    null;
    Object[] nextPKs    =    null;
    String firstOp      =    null;
    String nextOp       =    null;
    String lastOp       =    null;
    // One version for every row this call inserts or updates.
    int version         =    tableMgr_.getSyncWindowVersion();
    final int NOT_DELETED     =    0;
    final int DELETED         =    1;
    boolean clientNextOp      = false;
    boolean clientLastOp      = false;
    boolean nextEqualsFirst   = false;
    boolean moreRows          = true;
    boolean changesExist      = false;
    try
    {
      stmt          =    iConnection.createStatement();
      pStmtIS  =   iConnection.prepareStatement(insertToTVForSource_);
      pStmtISD  =   iConnection.prepareStatement(insertToTVForSourceDelete_);
      pStmtUS  =   iConnection.prepareStatement(updateToTVForSource_);
      pStmtUC  =   iConnection.prepareStatement(updateTVClient_);

      //Get the PK columns
      if (DSYUtilities.tracingSQL())
          DSYUtilities.traceSQL(CLASSNAME, "updateTupleVersionTable", null, getDProprChanges_);
      rs = stmt.executeQuery(getDProprChanges_);
      int[]             tPKColType          = null;
      int[]             tPKColScale         = null;
      // Types and scales of the key columns are taken from the result set so setObject binds keys
      // with matching types.
      ResultSetMetaData rsmd = rs.getMetaData();
      tPKColType = new int[pKCount_];
      tPKColScale = new int[pKCount_];
      for (int i = 1; i <= pKCount_; i++)
      {
        tPKColType[i-1] = rsmd.getColumnType(i);
        tPKColScale[i-1] = rsmd.getScale(i);
      }

      /* Consecutive change rows for the same key are collapsed into one tuple version entry */
      while (moreRows)
      {
        // While a run is open nextEqualsFirst starts true and is cleared by the first key column
        // that differs from firstPKs.
        if (rs.next())
        {
          changesExist = true;
          nextPKs = new Object[pKCount_];
          for (int i = 1; i <= pKCount_ ; i++)
          {
            nextPKs[i-1] = rs.getObject(i);
            if (nextEqualsFirst)
            {
              if (!nextPKs[i-1].equals(firstPKs[i-1]))
                nextEqualsFirst = false;
            }
          }
          nextOp = rs.getString(pKCount_+1);
          // Tests whether column pKCount_+2, here IBMSNAP_INTENTSEQ, is blank after trim.
          if (rs.getString(pKCount_+2).trim().equals(""))
            clientNextOp = true;
          else
            clientNextOp = false;
        }
        else
        {
          // Ending the data also closes the open run so its row is written.
          moreRows = false;
          nextEqualsFirst = false;
        }

        // When a run closes, lastOp is still the previous row's operation, since it is assigned
        // only after this block.
        if (!nextEqualsFirst)
        {
          // Example: rows K:U, K:D yield a deleted row for K; rows K:I, K:U yield a not-deleted
          // row.
          if (firstPKs != null) //null until the first row has been read
          {
            if (lastOp.equals("D"))
            {
              if (!firstOp.equals("I"))
              {
                try
                {
                  for (int i = 0; i < pKCount_; i++)
                  {
                    pStmtISD.setObject(i+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
                  }
                  pStmtISD.setInt(pKCount_+1, version);
                  if (DSYUtilities.tracingSQL())
                    DSYUtilities.traceSQL(CLASSNAME, "updateTupleVersionTable", null, insertToTVForSourceDelete_);
                  pStmtISD.executeUpdate();
                }
                catch (SQLException e1)
                {
                  // DB2 reports SQLCODE -803 for a duplicate key, so the existing TV row is
                  // updated with DELETED = 1 and the new version; other errors are rethrown.
                  if (e1.getErrorCode()==-803)
                  {
                    pStmtUS.setInt(1, DELETED);
                    pStmtUS.setInt(2, version);
                    for (int i = 0; i < pKCount_; i++)
                    {
                      pStmtUS.setObject(i+1+2, firstPKs[i], tPKColType[i], tPKColScale[i]);
                    }
                    if (DSYUtilities.tracingSQL())
                        DSYUtilities.traceSQL(CLASSNAME, "updateTupleVersionTable", null, updateToTVForSource_);
                    pStmtUS.executeUpdate();
                 }
                 else throw e1;
                }
              }
            }
            else
            {
              // Runs ending in any operation but D get a not-deleted row.
              try
              {
                for (int i = 0; i < pKCount_; i++)
                {
                  pStmtIS.setObject(i+1, firstPKs[i], tPKColType[i], tPKColScale[i]);
                }
                pStmtIS.setInt(pKCount_+1, version);
                if (DSYUtilities.tracingSQL())
                  DSYUtilities.traceSQL(CLASSNAME, "updateTupleVersionTable", null, insertToTVForSource_);
                pStmtIS.executeUpdate();
              }
              catch (SQLException e1)
              {
                if (e1.getErrorCode()==-803)
                {
                  // The duplicate key path marks the existing row not deleted at the new version.
                  pStmtUS.setInt(1, NOT_DELETED);
                  pStmtUS.setInt(2, version);
                  for (int i = 0; i < pKCount_; i++)
                  {
                    pStmtUS.setObject(i+1+2, firstPKs[i], tPKColType[i], tPKColScale[i]);
                  }
                  if (DSYUtilities.tracingSQL())
                      DSYUtilities.traceSQL(CLASSNAME, "updateTupleVersionTable", null, updateToTVForSource_);
                  pStmtUS.executeUpdate();
               }
               else throw e1;
              }
            }
          }
          // The current row opens the next run; at end of data this sets firstPKs to null.
          firstPKs = nextPKs;
          nextPKs = null;
          firstOp = nextOp;
          nextEqualsFirst = true;
        }

        lastOp = nextOp;
        clientLastOp = clientNextOp;
      }

      // Nothing further runs when the change table returned no rows.
      if (changesExist)
      {
        pStmtUC.setInt(1,version);
        pStmtUC.setInt(2,version);
        pStmtUC.executeUpdate();
        // Only reached after the CLIENT update succeeds.
        tableMgr_.setMaxTV(version);
      }

    }
    catch (SQLException e)
    {
      // SQL errors raised in the try block are logged as DSYD015E with target schema, table and
      // database, and are then rethrown. The casts require tableInfo_ to also be a SubTable and an
      // RDbTableInfo.
      String[] msgArgs =
      {
        ((SubTable)tableInfo_).getTargetSchema(),
        ((SubTable)tableInfo_).getTargetTable(),
        ((RDbTableInfo)tableInfo_).getDbInfo().getDatabase()
      };
      DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD015E,msgArgs,msgArgs[2]);
      if (DSYUtilities.tracingException())
          DSYUtilities.traceException(CLASSNAME, "updateTupleVersionTable", e);
      throw e;
    }
    finally
    {
      // Closes the result set and all statements whether the method returns or throws.
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
      if (pStmtIS != null)
        pStmtIS.close();
      if (pStmtISD != null)
        pStmtISD.close();
      if (pStmtUC != null)
        pStmtUC.close();
      if (pStmtUS != null)
        pStmtUS.close();
    }
    // Traced only on normal return.
    if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "updateTupleVersionTable", null);
  }

}
