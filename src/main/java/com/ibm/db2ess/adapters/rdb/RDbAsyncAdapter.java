package com.ibm.db2ess.adapters.rdb;

import com.ibm.db2ess.adapters.SyncAdapter;
import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.engines.MsgDecoder;
import com.ibm.db2ess.engines.MsgEncoder;
import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgEncoder;
import com.ibm.db2ess.engines.RelMsgHandler;
import com.ibm.db2ess.engines.SyncMonitor;
import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.ROMirrorCV;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.repl.TableMapper;
import com.ibm.db2ess.threadpool.ThreadPool;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.adapter.rdb.ReplicationStagingTableMgr;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Stages the rows that a device sent for a relational subscription in the staging tables
 * (DSY.ST<suffix>) of the subscription's mirror database, where the next replication applies them
 * to the mirror and the source, and answers with the reply message, which lists an error when rows
 * were rejected.
 */
public class RDbAsyncAdapter implements SyncAdapter, RelMsgHandler
{
  private RelMsgEncoder encoder = null;
  private RDbSub sub = null;
  private Connection con = null;
  private RDbTableInfo table = null;
  private String operation = null;
  private int rejects = 0;
  private String client = null;
  private Client user = null;
  private int swVer = 0;

  public String getName() { return "RDbAsyncAdapter"; }

  public String getFQCN() { return getClass().getName(); }

  public void init(ThreadPool threadPool) {}

  public Map process(MsgDecoder msgDecoder, MsgEncoder msgEncoder, SyncSession syncSession)
  {
    Map result = new HashMap();
    try {
      applyMessages(msgDecoder, msgEncoder, syncSession);
      syncSession.sessionSuccessful();
      result.put(RETURN_CODE, "200");
    } catch (Exception ex) {
      syncSession.sessionFailed(ex);
      result.put(RETURN_CODE, "500");
    }
    return result;
  }

  public Map postProcess(SyncSession syncSession) { return new HashMap(); }

  /**
   * Applies the stored input of the session again, as process does.
   */
  public void doRecovery(MsgEncoder searchMsgEncoder, MsgDecoder searchMsgDecoder,
                         SyncSession searchSyncSession, int searchSessionNum, boolean flag)
                         throws SQLException, IOException, SAXException
  {
    applyMessages(searchMsgDecoder, searchMsgEncoder, searchSyncSession);
  }

  public SyncMonitor getSyncMonitor(SyncSession session) throws SQLException
  {
    ConnectionFactory factory = ((DataSource) ((RDbSub) session.getSub()).getMirror()).connect();
    return new MirrorSyncMonitor(factory, factory.getConnection());
  }

  public void pause() {}

  public void resume() {}

  public void destroy() {}

  /** Whether the rows are staged for replication rather than applied to the target table. */
  protected boolean isStaged() { return true; }

  /** The database the rows go to. */
  protected DataSource getTarget(RDbSub sub)
  {
    return (DataSource) sub.getMirror();
  }

  private void applyMessages(MsgDecoder decoder, MsgEncoder msgEncoder, SyncSession session)
      throws SQLException, IOException, SAXException
  {
    encoder = (RelMsgEncoder) msgEncoder;
    sub = (RDbSub) session.getSub();
    rejects = 0;
    ConnectionFactory factory = getTarget(sub).connect();
    con = factory.getConnection();
    try {
      if (isStaged()) {
        client = session.getDevice().getType() + "_" + session.getDevice().getId();
        user = session.getDevice().getClient();
        swVer = readOpenStagingVersion();
      }
      decoder.setMsgHandler(this);
      decoder.startDecoding();
      decoder.endDecoding();
    } finally {
      factory.release(con);
      con = null;
    }
  }

  /** The sync version that the next replication of the mirror applies (DSY.REPLICATIONSTATE). */
  private int readOpenStagingVersion() throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement("SELECT SWVER FROM " + DSYDatabase.getSchema() + ".REPLICATIONSTATE");
    ResultSet rs = null;
    try {
      rs = pStmt.executeQuery();
      return rs.next() ? rs.getInt(1) : 0;
    } finally {
      DBUtils.close(rs);
      DBUtils.close(pStmt);
    }
  }

  /** The suffix of the mirror objects (ST, CV) of the current table. */
  private String getMirrorSuffix() throws SQLException
  {
    String suffix = table.getMirrorTableSuffix();
    if (suffix == null)
      suffix = TableMapper.getSuffix(getTarget(sub).getDatabase(), ((SubTable) table).getTargetSchema(),
                                     ((SubTable) table).getTargetTable());
    return suffix;
  }

  /**
   * Writes the client's row of the default-value table (DSY.DV<suffix>) of a table with default
   * columns, once per sync version: replication moves only the staged rows that join it on CLIENT
   * and SWVER, and takes the default columns' values from it.
   */
  private void insertDefaultValues(String suffix) throws SQLException
  {
    List cols = table.getDefaultColumns();
    if (cols.isEmpty())
      return;
    Object[] values = new Object[cols.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = user.getDefaultValueForColumn((RDbColumnInfo) cols.get(i));
    PreparedStatement pStmt = con.prepareStatement("INSERT INTO " + DSYDatabase.getSchema() + ".DV" + suffix + " (CLIENT,SWVER," +
        DBUtils.getColumnNames(cols, ",", "$", false, false) + ") VALUES (?,?," + DBUtils.getQuestionMarksForColumns(cols.size(), ",") + ")");
    try {
      pStmt.setString(1, client);
      pStmt.setInt(2, swVer);
      DBUtils.setPreparedStmtParameters(pStmt, 3, cols, values, false);
      pStmt.executeUpdate();
    } catch (SQLException ex) {
      if (!"23505".equals(ex.getSQLState()))
        throw ex;
    } finally {
      DBUtils.close(pStmt);
    }
  }

  public void start() throws SAXException
  {
    try { encoder.start(); } catch (IOException ex) { throw new SAXException(ex); }
  }

  public void end() throws SAXException
  {
    try { encoder.end(); } catch (IOException ex) { throw new SAXException(ex); }
  }

  public void startDatabase(String localDb, boolean useTransaction) throws SAXException
  {
    try { encoder.startDatabase(localDb, useTransaction); } catch (IOException ex) { throw new SAXException(ex); }
  }

  public void endDatabase(String localDb, boolean useTransaction) throws SAXException
  {
    try {
      if (rejects > 0) {
        encoder.start_ERROR_LIST();
        encoder.add_ERROR("server.result_assembly", "server.rows_rejected", String.valueOf(rejects));
        encoder.end_ERROR_LIST();
      }
      encoder.endDatabase(useTransaction);
    } catch (IOException ex) {
      throw new SAXException(ex);
    }
  }

  public void startTable(String tableName) throws SAXException
  {
    table = sub.getTable(tableName);
    if (table == null)
      throw new SAXException("Table " + tableName + " is not in subscription " + sub);
  }

  public void endTable(String tableName) {}

  public void startOperation(String op, boolean isReject) { operation = op; }

  public void endOperation(String op, boolean isReject) {}

  /**
   * A row that the database refuses is counted as a reject and traced; the rows after it are
   * still applied. A staged row that is already in the staging table (as on recovery) is left as
   * it is.
   */
  public void newResultSet(RDBResultSet rs) throws SAXException
  {
    boolean remove = "remove".equals(operation);
    boolean staged = isStaged();
    List cols = remove ? table.getSubscribedPrimaryKeyColumns() : table.getSubscribedColumns();
    List pkCols = table.getSubscribedPrimaryKeyColumns();
    String name = ((SubTable) table).getFullSourceTableName();
    String sql;
    // A staged row's ACCEPT is the version the client last received (its CV OUT_VERSION, -1 if
    // none); replication rejects it when the mirror row changed after that version.
    int accept = -1;
    if (staged) {
      try {
        String suffix = getMirrorSuffix();
        name = DSYDatabase.getSchema() + ".ST" + suffix;
        accept = new ROMirrorCV(suffix, false, con).getOutVersion(client, con);
        insertDefaultValues(suffix);
      } catch (SQLException ex) {
        throw new SAXException(ex);
      }
      sql = "INSERT INTO " + name + " (CLIENT,OP," + DBUtils.getColumnNames(cols, ",", "$", false, false) + ",SWVER,ACCEPT) VALUES (?,?," +
            DBUtils.getQuestionMarksForColumns(cols.size(), ",") + ",?,?)";
    }
    else if ("insert".equals(operation))
      sql = "INSERT INTO " + name + " (" + DBUtils.getColumnNames(cols, ",", "", false, false) + ") VALUES (" +
            DBUtils.getQuestionMarksForColumns(cols.size(), ",") + ")";
    else if (remove)
      sql = "DELETE FROM " + name + " WHERE " + DBUtils.getColumnEqualityStringWithRightSideQMarks(pkCols, "");
    else
      sql = "UPDATE " + name + " SET " + DBUtils.getColumnEqualityStringWithRightSideQMarks(cols, "").replaceAll(" AND ", ",") +
            " WHERE " + DBUtils.getColumnEqualityStringWithRightSideQMarks(pkCols, "");
    PreparedStatement pStmt = null;
    try {
      pStmt = con.prepareStatement(sql);
      while (rs.next()) {
        Object[] values = new Object[cols.size()];
        for (int i = 0; i < values.length; i++)
          values[i] = rs.getString((RDbColumnInfo) cols.get(i));
        try {
          pStmt.clearParameters();
          DBUtils.setPreparedStmtParameters(pStmt, staged ? 3 : 1, cols, values, false);
          if (staged) {
            char op = remove ? ReplicationStagingTableMgr.STAGING_OLD_VALUE : "insert".equals(operation)
                      ? ReplicationStagingTableMgr.STAGING_NEW_VALUE : ReplicationStagingTableMgr.STAGING_UPDATE_VALUE;
            pStmt.setString(1, client);
            pStmt.setString(2, String.valueOf(op));
            pStmt.setInt(cols.size() + 3, swVer);
            pStmt.setInt(cols.size() + 4, accept);
          }
          else if (!remove && !"insert".equals(operation)) {
            Object[] keys = new Object[pkCols.size()];
            for (int i = 0; i < keys.length; i++)
              keys[i] = values[cols.indexOf(pkCols.get(i))];
            DBUtils.setPreparedStmtParameters(pStmt, cols.size() + 1, pkCols, keys, false);
          }
          if (pStmt.executeUpdate() == 0)
            rejects++;
        } catch (SQLException ex) {
          if (staged && "23505".equals(ex.getSQLState()))
            continue;
          TraceMgr.traceException(ex, "Row rejected on " + name);
          rejects++;
        }
      }
      if (!con.getAutoCommit())
        con.commit();
    } catch (SQLException ex) {
      throw new SAXException(ex);
    } finally {
      DBUtils.close(pStmt);
    }
  }
}
