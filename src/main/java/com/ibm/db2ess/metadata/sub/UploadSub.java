/*
 * Represents an upload-type JDBC subscription: it reports type 4, isTypeUpload true and isMirror
 * false. Its driver, password, user id, URL, database and sync window are not stored here but read
 * from the master object. getAddXML writes the subscription inside an AddUploadSubscription
 * element using the superclass's shared XML helpers. create and edit write to the control tables
 * through a connection the caller supplies, commit, and roll back on any failure. edit also blocks
 * the subscription by id for the duration of the change.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.util.ProgressListener;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.sync.ImmeSyncEngine;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This is a subclass of JdbcSub that represents an "upload" subscription.
 * It adds support for methods and fields that are "upload" specific.
 */
public class UploadSub extends JdbcSub
{
    /**
     * Class tag passed to every DSYUtilities.traceException call in this class.
     */
    private static final String CLASSNAME = "UploadSub";

    /**
     * These tags bracket the output of getAddXML; they are package-private, so other classes in
     * this package can use them too.
     */
    static final String ADD_TAG_START = "<AddUploadSubscription>";
    static final String ADD_TAG_END = "</AddUploadSubscription>";

    // =================================================================

   public static final String copyrightNotice =
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
    +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
    +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
    +" IBM Corp.";



/**
 * Adds no behaviour of its own and returns whatever JdbcSub builds.
 */
public Object getGUI()
{
  return super.getGUI();
}


  // =================================================================

  public void getAddXML (StringBuffer buff, int indent)
  {
     // The opening and closing tags share this indent so they line up, while everything between
     // them is written one level deeper.
     char [] space = Util.repeat(indent, Util.xmlspace);
     buff.append(Util.CRLF);
     buff.append(space);
     buff.append(ADD_TAG_START);

     // Order of output: common subscription fields, then the master's database and driver as
     // attributes, then the table list, all at indent+1.
     appendCommonSubXML(buff, indent+1);

     char [] space2 = Util.repeat(indent+1, Util.xmlspace);
     // master_ must be set before this call, or a NullPointerException is thrown.
     XMLUtil.addAttrib(buff, "MasterDb", master_.getDatabase(), space2);
     XMLUtil.addAttrib(buff, "MasterDriver", master_.getDriver(), space2);

     appendTablesXML(buff, indent+1);

     buff.append(Util.CRLF);
     buff.append(space);
     buff.append(ADD_TAG_END);
  }


  // =================================================================

  public boolean isTypeUpload()
  {
    return true;
  }

  // =================================================================

  public int getType() { return 4; }

  // =================================================================

  public String getDriver() {
    // This getter and those below all forward to getMaster(), so the subscription keeps no
    // connection settings of its own and getMaster() must not return null.
    return getMaster().getDriver();
  }

  // =================================================================

  public String getPassword() {
    return getMaster().getPassword();
  }

  // ==================================================================

  public int getSyncWindow()
  {
    return getMaster().getSyncWindow();
  }

  // ==================================================================

  public String getUserid()
  {
    return getMaster().getUserid();
  }

  // ==================================================================

  public boolean isMirror()
  {
    return false;
  }


  // ==================================================================

  public String getDatabaseUrl()
  {
    return getMaster().getDatabaseUrl();
  }

  // ==================================================================

  public String getDatabase()
  {
    return getMaster().getDatabase();
  }

  // ==================================================================

  public void create(Connection conn, ProgressListener l) throws SQLException
  {
    // A null listener is swapped for the shared default, so the message calls below need no null
    // checks.
    if (l == null) l = Util.simpleProgressListener;
    try{
      //  add to control tables

      l.onSendBackMessage("Updating control database.");
      // insert writes through conn, and its rows stay uncommitted until the next step.
      insert(conn);

      // The commit happens before ImmeSyncEngine.setup runs. If setup then throws, the catch
      // blocks still roll back and trace, but the inserted rows are already committed.
      conn.commit();

      // set up synchronization for the new subscription
      ImmeSyncEngine.setup(this);


    }
    catch(SQLException ex)
    {
      // SQL failures are rolled back, traced and rethrown as they are.
      conn.rollback();
      DSYUtilities.traceException(CLASSNAME,"create",ex);
      throw ex;
    }
    catch(Exception ex)
    {
      // Any other exception is rolled back and rethrown as a new SQLException that carries only
      // its message, not the original cause.
      conn.rollback();
      DSYUtilities.traceException(CLASSNAME,"create",ex);
      throw new SQLException(ex.getMessage());
    }
  }

  // ==================================================================

  public void edit(Connection conn, ProgressListener l) throws SQLException
  {
    if (l == null) l = Util.simpleProgressListener;
    // Set only after blockSub returns, so the finally block unblocks only a subscription that this
    // call actually blocked.
    boolean blockedSub = false;
    try{
      //update control tables
      if (!isValid() && (lastError != null))
      {
        // A subscription whose load failed is refused, and its stored error is rethrown before
        // anything is blocked or written. An invalid subscription with a null lastError skips this
        // check and is edited.
        if (l != null) l.onSendBackMessage("Cannot edit subscription because there was an error loading the subscription details: "
                               + lastError.getMessage());
        throw lastError;
      }

      // block the current subscription while it is changed
      l.onSendBackMessage("Blocking subscription "
                                        + getName()
                                        + " to make changes.");
      // If blockSub throws, blockedSub stays false and finally makes no unblock attempt.
      MetaData.blockSub(getId());
      blockedSub = true;

      l.onSendBackMessage("Updating control database.");
      // update writes the changes through conn, and the next step commits them.
      update(conn);

      conn.commit();
     
    }
    catch(SQLException ex)
    {
      conn.rollback();
      DSYUtilities.traceException(CLASSNAME,"edit",ex);
      throw ex;
    }
    catch(Exception ex)
    {
      conn.rollback();
      DSYUtilities.traceException(CLASSNAME,"edit",ex);
      throw new SQLException(ex.getMessage());
    } finally {
      // Runs on both success and failure. When isBlock() is false the subscription is unblocked,
      // and any failure while unblocking is only traced, so it cannot replace the edit's own
      // result or exception. When isBlock() is true the subscription is left blocked.
      if (blockedSub)
      {
         if (!isBlock()) {
            l.onSendBackMessage("Unblocking subscription "
                                    + getName()
                                    + ".");
            try { MetaData.unblockSub(getId());} catch (Exception e) {DSYUtilities.traceException(CLASSNAME,"edit",e);}
         } else {
            l.onSendBackMessage("Leaving subscription "
                                    + getName()
                                    + " in blocked state.");
         }
      }
    }
  }

  /**
   * Block-until-replicate is always false for this type, and the refresh and update variants do
   * nothing.
   */
  public boolean isBlockUntilReplicate() {return false;}
  public void refreshBlockUntilReplicate() {}
  public void refreshBlockUntilReplicate(Connection con) throws SQLException {}
  public void updateBlockUntilReplicate() {}
  public void updateBlockUntilReplicate(Connection con) throws SQLException {}

}
