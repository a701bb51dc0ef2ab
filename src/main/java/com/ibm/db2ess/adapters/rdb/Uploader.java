package com.ibm.db2ess.adapters.rdb;

import com.ibm.db2ess.engines.MsgDecoder;
import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgEncoder;
import com.ibm.db2ess.engines.RelMsgHandler;
import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.events.InvalidDefaultValue;
import com.ibm.db2ess.events.manager.EventManager;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.sub.UploadSub;
import com.ibm.db2ess.trace.TraceMgr;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.xml.sax.SAXException;

/**
 * Base of the uploaders of upload subscriptions: receives the decoded rows of a session, table by
 * table and operation by operation, and hands each result set to applyToSourceTable. Rows that
 * cannot be applied go back to the device as reject rows.
 */
public abstract class Uploader implements RelMsgHandler
{
  protected MsgDecoder decoder = null;
  protected RelMsgEncoder encoder = null;
  protected SyncSession sSess = null;
  protected UploadSub upSub = null;
  protected Client client = null;
  protected Connection con = null;

  /** The current table, its source name and its columns. */
  protected RDbTableInfo tableInfo = null;
  protected String tableName = null;
  protected RDbColumnInfo[] allCols = null;
  protected RDbColumnInfo[] pkCols = null;

  /** The current operation and whether it holds reject rows. */
  protected String curOp = null;
  protected boolean isReject = false;

  public Uploader(MsgDecoder decoder, RelMsgEncoder encoder, SyncSession syncSession, UploadSub subscription)
  {
    this.decoder = decoder;
    this.encoder = encoder;
    this.sSess = syncSession;
    this.upSub = subscription;
    if (syncSession.getDevice() != null)
      client = syncSession.getDevice().getClient();
  }

  /** Applies the rows of the result set to the source table. */
  protected abstract void applyToSourceTable(RDBResultSet rs, RDbColumnInfo[] cols);

  public void start() {}

  public void end() {}

  public void startDatabase(String localDb, boolean isSubscribes) {}

  public void endDatabase(String localDb, boolean isSubscribes) {}

  public void endTable(String table) throws SAXException
  {
    try { encoder.endTable(table); } catch (IOException ex) { throw new SAXException(ex); }
  }

  public void startOperation(String op, boolean isSubscribes) throws SAXException
  {
    curOp = op;
    isReject = isSubscribes;
    try { encoder.startOperation(op, isSubscribes); } catch (IOException ex) { throw new SAXException(ex); }
  }

  public void endOperation(String op, boolean isSubscribes) throws SAXException
  {
    try { encoder.endOperation(op, isSubscribes); } catch (IOException ex) { throw new SAXException(ex); }
    curOp = null;
  }

  public void newResultSet(RDBResultSet rs)
  {
    applyToSourceTable(rs, allCols);
  }

  /**
   * Sends the current row back as a reject row of the current operation, with the values that can
   * still be read; the reason is traced.
   */
  protected void buildRejectRow(RDBResultSet rs, RDbColumnInfo[] cols, String reason)
  {
    TraceMgr.traceInfo("buildRejectRow", "Uploader", reason + " row rejected on " + tableName);
    try {
      encoder.endOperation(curOp, isReject);
      encoder.startOperation(curOp, true);
      encoder.startRow();
      for (int i = 0; i < cols.length; i++) {
        if (!cols[i].isSubscribe())
          continue;
        String value = null;
        try {
          value = rs.getString(cols[i]);
        } catch (SQLException ex) {
          // unreadable values go back as null
        }
        if (value == null)
          encoder.addNull();
        else
          encoder.addString(value, cols[i]);
      }
      encoder.endRow();
      encoder.endOperation(curOp, true);
      encoder.startOperation(curOp, isReject);
    } catch (IOException ex) {
      TraceMgr.traceException(ex, "Unable to send reject row for " + tableName);
    }
  }

  /**
   * Raises the event for a column of the current table that has no default value for the user or
   * the user's group.
   */
  protected void createEventInvalidDefaultValue()
  {
    String group = (client == null || client.getGroup() == null) ? null : ((Domain) client.getGroup()).getName();
    EventManager.newEvent(new InvalidDefaultValue(this, null, group,
                                                  client == null ? null : ((Domain) client).getName(), tableName,
                                                  ((DataSource) upSub.getMaster()).getDatabase()));
  }
}
