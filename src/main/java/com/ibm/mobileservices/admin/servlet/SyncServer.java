/*
 * Represents one row of the DSY.Servers table, identified by the name, host address and port held
 * in memory, and reads or writes that row's flags, description, status and key columns. Each
 * getter runs a single-row query through singleValueQuery on the shared DSYDatabase instance, and
 * most setters send one UPDATE through ServerGroup.executeUpdate, with the row located by the
 * condition getPKCond builds from the current fields. setBlocked instead runs its own locked
 * read-then-write transaction on a borrowed connection, and setStatus first has ServerGroup add or
 * update the row. Setters for key columns change the in-memory field only after the database
 * update has returned.
 */
package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;

import java.sql.ResultSet;
import java.sql.Statement;

public class SyncServer implements ISyncServer, ServerGroupConst {

  // class constants
  public final static String copyrightNotice = "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

  // class variables
  static private final String dsyClassName_ = "com.ibm.mobileservices.admin.servlet.SyncServer";

  // instance variables
  protected String ip_ = null;
  /**
   * The -1 start value is always replaced, because the constructor assigns the port it is given.
   */
  protected int port_ = -1;
  protected String name_ = null;

  /**
   * Stores the key fields without touching the database, so no row has to exist yet; setStatus is
   * where ServerGroup.addServer is called when no row with this name is found.
   */
  protected SyncServer(String name, String ip, int port) {
    Object[] msgArgs = null;
    boolean traceEntry = DSYUtilities.tracingEntry();
    boolean traceExit = DSYUtilities.tracingExit();
    // The argument array is built only when entry or exit tracing is on, and the same array is
    // shared by both trace calls.
    if (traceEntry || traceExit)
      msgArgs = new Object[] { name, ip, String.valueOf(port) };
    if (traceEntry)
      DSYUtilities.traceEntry(dsyClassName_, "Constructor", msgArgs);

    port_ = port;
    name_ = name;
    ip_ = ip;

    if (traceExit)
      DSYUtilities.traceExit(dsyClassName_, "Constructor", msgArgs);
  }

  public boolean getBlocked() throws Exception {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getBlocked", null);

    boolean result = false;
    // Throws ServerDoesNotExistException when no row matches the key; a stored 'Y' gives true and
    // any other value gives false.
    String sqlResult = (String) singleValueQuery(DSYDatabase.getSingleInstance(), 
      "SELECT blocked FROM DSY.Servers WHERE " + getPKCond());
    result = sqlResult.equals("Y");

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getBlocked", new Object[] { result ? Boolean.TRUE : Boolean.FALSE });

    return result;
  }

  /**
   * Works as a compare-and-set on the blocked flag: it fails with "Unable to set block." when the
   * row is missing or already holds the requested value.
   */
  public void setBlocked(boolean iBlocked) throws Exception {
    String methodName = "setBlocked";
    Object[] msgArgs = { String.valueOf(iBlocked) };
    DSYUtilities.traceEntry(dsyClassName_, methodName, msgArgs);

    DSYDatabase db = DSYDatabase.getSingleInstance();
    java.sql.Connection c = db.getConnection();
    Exception ex = null;
    int isolation = -1;
    Statement selectStmt = null;
    Statement updateStmt = null;
    try {
      // Auto-commit and isolation are saved here so they can be put back before the connection is
      // released.
      boolean ac = c.getAutoCommit();
      isolation = c.getTransactionIsolation();
      int trial = 1;
      boolean succeeded = false;
      do {
        try {
          // Any open transaction is ended and auto-commit switched on before the isolation change;
          // on failure the same reset is repeated every 100 ms until the change is accepted.
          c.rollback();
          c.setAutoCommit(true);
          c.setTransactionIsolation(java.sql.Connection.TRANSACTION_REPEATABLE_READ);
          succeeded = true;
        } catch (java.sql.SQLException se) {
          // no loop term condition, loop until we get it :(
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(dsyClassName_, methodName, "Trial #" + trial++ + " resulted in " + se);
          c.rollback();
          c.setAutoCommit(true);
          try {
            Thread.sleep(100);
          } catch (InterruptedException ie) {
            // An interrupt is turned into an SQLException, which the outer catch records and
            // rethrows after cleanup.
            throw new java.sql.SQLException(ie.toString());
          }
        }
      } while (!succeeded);
      // From here the select, the update and the final commit or rollback form one transaction.
      c.setAutoCommit(false);
      selectStmt = c.createStatement();
      updateStmt = c.createStatement();

      // FOR UPDATE locks the row, so its value cannot change between this read and the update
      // below.
      selectStmt.execute("SELECT blocked FROM DSY.Servers WHERE " + getPKCond() + " FOR UPDATE");
      ResultSet rs = selectStmt.getResultSet();
      boolean rollback = false;
      if (rs.next()) {
        String str = rs.getString(1);
        // Example: iBlocked true with a stored 'Y' leaves nothing to change, so the request is
        // refused; true with a stored 'N' goes on to the update.
        if ((iBlocked && str.equals("Y")) || ((!iBlocked) && str.equals("N"))) {
          rollback = true;
        }
      } else {
        rollback = true;
      }
      rs.close();
      if (rollback) {
        // The exception is only recorded here; the connection settings are still restored and it
        // is thrown at the end.
        ex = new Exception("Unable to set block.");
        c.rollback();
      } else {
        updateStmt.execute("UPDATE DSY.Servers SET blocked='" + (iBlocked ? "Y" : "N") + "' WHERE " + getPKCond());
        c.commit();
      }

      updateStmt.close();
      selectStmt.close();
      trial = 1;
      succeeded = false;
      do {
        try {
          // Restoring the saved isolation is retried every 50 ms, committing between tries to
          // clear any transaction left open.
          c.setTransactionIsolation(isolation);
          succeeded = true;
        } catch (java.sql.SQLException se) {
          // no loop term condition, loop until we get it :(
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(dsyClassName_, methodName, "Trial #" + trial++ + " resulted in " + se);
          c.commit();
          try {
            Thread.sleep(50);
          } catch (InterruptedException ie) {
            throw new java.sql.SQLException(ie.toString());
          }
        }
      } while (!succeeded);
      c.setAutoCommit(ac);
    } catch (Exception e) {
      ex = e;
      closeStatement(updateStmt);
      closeStatement(selectStmt);
      c.setAutoCommit(true);
      if (isolation != -1) {
        c.setTransactionIsolation(isolation);
      }
    } finally {
      // The connection is handed back on every path, including after the catch.
      db.releaseConnection(c);
    }
    DSYUtilities.traceExit(dsyClassName_, methodName, msgArgs);
    // Thrown only after exit tracing, so the trace shows the call ending whether or not it failed.
    if (ex != null) {
      throw ex;
    }
  }

  public String getDescription() throws Exception {
    DSYUtilities.traceEntry(dsyClassName_, "getDescription", null);

    String result = (String) singleValueQuery(DSYDatabase.getSingleInstance(), 
      "SELECT description FROM DSY.Servers WHERE " + getPKCond());

    DSYUtilities.traceExit(dsyClassName_, "getDescription", null);
    return result;
  }

  public void setDescription(String iDescription) throws Exception {
    Object[] msgArgs = { iDescription };
    DSYUtilities.traceEntry(dsyClassName_, "setDescription", msgArgs);

    // The description is quote-escaped before it goes into the SQL literal.
    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(), 
      "UPDATE DSY.Servers SET description='" + escapeSql(iDescription) + "' WHERE " + getPKCond());

    DSYUtilities.traceExit(dsyClassName_, "setDescription", msgArgs);
  }

  public boolean getReplication() throws Exception {
    DSYUtilities.traceEntry(dsyClassName_, "getReplication", null);

    boolean result = false;
    String sqlResult = (String) singleValueQuery(DSYDatabase.getSingleInstance(), 
      "SELECT replEnabled FROM DSY.Servers WHERE " + getPKCond());
    // A stored 'Y' means enabled; any other value reads as disabled.
    result = sqlResult.equals("Y");

    DSYUtilities.traceExit(dsyClassName_, "getReplication", null);
    return result;
  }

  public void setReplication(boolean iEnabled) throws Exception {
    Object[] msgArgs = { String.valueOf(iEnabled) };
    DSYUtilities.traceEntry(dsyClassName_, "setReplication", msgArgs);

    // Writes 'Y' or 'N', the two values the matching getter tells apart.
    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(), 
      "UPDATE DSY.Servers SET replEnabled='" + (iEnabled ? "Y" : "N") + "' WHERE " + getPKCond());

    DSYUtilities.traceExit(dsyClassName_, "setReplication", msgArgs);
  }

  public boolean getSynchronization() throws Exception {
    DSYUtilities.traceEntry(dsyClassName_, "getSynchronization", null);

    boolean result = false;
    String sqlResult = (String) singleValueQuery(DSYDatabase.getSingleInstance(),
       "SELECT syncEnabled FROM DSY.Servers WHERE " + getPKCond());
    result = sqlResult.equals("Y");

    DSYUtilities.traceExit(dsyClassName_, "getSynchronization", null);
    return result;
  }

  public void setSynchronization(boolean iEnabled) throws Exception {
    Object[] msgArgs = { String.valueOf(iEnabled) };
    DSYUtilities.traceEntry(dsyClassName_, "setSynchronization", msgArgs);

    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(), 
      "UPDATE DSY.Servers SET syncEnabled='" + (iEnabled ? "Y" : "N") + "' WHERE " + getPKCond());

    DSYUtilities.traceExit(dsyClassName_, "setSynchronization", msgArgs);
  }

  /**
   * Returns the in-memory address; the table is not read again.
   */
  public String getIP() throws Exception {
    return ip_;
  }

  public void setIP(String ip) throws Exception {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "setIP", new Object[] { ip });

    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(), 
      "UPDATE DSY.Servers SET HOST='" + escapeSql(ip) + "' WHERE " + getPKCond());
    // Assigned only after the update, because getPKCond must still produce the old host for the
    // WHERE clause to find the row.
    ip_ = ip;

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "setIP", new Object[] { ip });
  }

  public String getHost() {
    return null;

  }

  public void setHost(String iHost) throws Exception {

  }

  public String getName() {
    return name_;
  }

  public void setName(String iName) throws Exception {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "setName", new Object[] { iName });

    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(), 
      "UPDATE DSY.Servers SET NAME='" + escapeSql(iName) + "' WHERE " + getPKCond());
    // Set after the update so the WHERE clause still matches the old name.
    name_ = iName;

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "setName", new Object[] { iName });

  }

  public int getPort() {
    return port_;
  }

  public void setPort(int iPort) throws Exception {
    Object[] msgArgs = { String.valueOf(iPort) };
    DSYUtilities.traceEntry(dsyClassName_, "setPort", msgArgs);

    // The port goes in as an unquoted number, and the old port_ still forms the key here.
    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(), 
      "UPDATE DSY.Servers SET PORT=" + String.valueOf(iPort) + " WHERE " + getPKCond());
    port_ = iPort;

    DSYUtilities.traceExit(dsyClassName_, "setPort", msgArgs);
  }

  public boolean getAlive() throws Exception {
    DSYUtilities.traceEntry(dsyClassName_, "getAlive", null);

    // Only status 0 counts as alive; 999 or any other code gives false.
    boolean result = getStatus() == 0;

    DSYUtilities.traceExit(dsyClassName_, "getAlive", new Object[] { result ? Boolean.TRUE : Boolean.FALSE });
    return result;
  }

  public int getStatus() throws Exception {
    DSYUtilities.traceEntry(dsyClassName_, "getStatus", null);

    int result = 0;
    // The status column has to come back as an Integer for this cast to succeed.
    Integer sqlResult = (Integer) singleValueQuery(DSYDatabase.getSingleInstance(), 
      "SELECT status FROM DSY.Servers WHERE " + getPKCond());
    result = sqlResult.intValue();

    DSYUtilities.traceExit(dsyClassName_, "getStatus", null);
    return result;
  }

  public String getStatusAsText() throws Exception {
    DSYUtilities.traceEntry(dsyClassName_, "getStatusAsText", null);

    int statusCode = getStatus();
    String statusString = null;

    // Codes other than 0 and 999 are traced and give a null result.
    switch (statusCode) {
      case 0 :
        statusString = DSYStringPool.get(317);
        break;
      case 999 :
        statusString = DSYStringPool.get(318);
        break;
      default :
        DSYUtilities.traceInfo(dsyClassName_, "getStatusAsText", "Invalid status = " + String.valueOf(statusCode));
        break;
    }

    DSYUtilities.traceExit(dsyClassName_, "getStatusAsText", null);
    return statusString;
  }

  public void setStatus(int iStatus) throws Exception {
    Object[] msgArgs = null;
    boolean traceEntry = DSYUtilities.tracingEntry();
    boolean traceExit = DSYUtilities.tracingExit();
    if (traceEntry || traceExit)
      msgArgs = new Object[] { String.valueOf(iStatus) };
    if (traceEntry)
      DSYUtilities.traceEntry(dsyClassName_, "setStatus", msgArgs);

    ISyncServer myself = this;
    String methodName_ = "setStatus";
    // Existence is tested by name alone, scanning every row of DSY.Servers, while the status
    // update below matches name, host and port.
    boolean result = doesServerExist(DSYDatabase.getSingleInstance(), "SELECT NAME FROM DSY.Servers", myself.getName());
    // Make sure this server has a row in the server table before its status is set
    if (result == true) {
      // Afterwards the row is expected to carry this object's name, IP and port, which the key
      // condition in the status update needs.
      ServerGroup.updateServer(myself.getName(), myself.getIP(), myself.getPort());
    } else {
      ServerGroup.addServer(myself.getName(), myself.getIP(), myself.getPort());
    }
    if (DSYUtilities.tracingInfo()) {
      DSYUtilities.traceInfo(
        dsyClassName_,
        methodName_,
        "Added "
          + myself.getName()
          + " into server group assuming  it is sync-enabled and repl-enabled.");
    }
    
    // Runs after the add or update above, so the row it targets has been written first.
    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(), 
      "UPDATE DSY.Servers SET status=" + String.valueOf(iStatus) + " WHERE " + getPKCond());

    if (traceExit)
      DSYUtilities.traceExit(dsyClassName_, "setStatus", msgArgs);
  }

  public String toString() {
    return "SyncServer(" + getName() + ")";
  }

  public boolean equals(ISyncServer iss) {
    try {
      // Compares all three key fields; any exception from the other object's getters yields false.
      return ip_.equals(iss.getIP()) && name_.equals(iss.getName()) && port_ == iss.getPort();
    } catch(Exception e) {
      if(DSYUtilities.tracingException()) {
        DSYUtilities.traceException(dsyClassName_, "equals", e);
      }
      return false;
    }
  }

  private String getPKCond() {
    return 
      "name='"
        + escapeSql(name_)
        + "' AND host='"
        + escapeSql(ip_)
        + "' AND port="
        + port_;
  }

  /* Doubles single quotes so a value can be placed inside an SQL string literal. */
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /* Closes a statement if it was created; an error while closing is ignored. */
  private static void closeStatement(Statement s) {
    if (s != null) {
      try {
        s.close();
      } catch (java.sql.SQLException se) {
        // nothing more can be done with this statement
      }
    }
  }

  /**
   * Returns column 1 of the first row, throws ServerDoesNotExistException when there are no rows,
   * and returns null if no result set comes back; SQL errors are logged through ServerGroup and
   * rethrown, and the database object is closed on every path.
   */
  protected static Object singleValueQuery(DSYDatabase iDsyDb, String iSQLString) throws Exception {
    DSYUtilities.traceEntry(dsyClassName_, "singleValueQuery", null);

    Object result = null;
    DSYDatabaseObject dbObj = null;
    try {
      dbObj = iDsyDb.execute(iSQLString);
      ResultSet rs = dbObj.getResultSet();
      if (rs != null) {
        if (rs.next()) {
          result = rs.getObject(1);
        } else {
          throw new ServerDoesNotExistException("The following query produced an empty ResultSet: " + iSQLString);
        }
      }
    } catch (java.sql.SQLException se) {
      ServerGroup.logDatabaseError("singleValueQuery", se);
      throw se;
    } finally {
      if (dbObj != null)
        iDsyDb.close(dbObj);
    }

    DSYUtilities.traceExit(dsyClassName_, "singleValueQuery", null);
    return result;
  }

  /* This method is very similar to singleValueQuery, but doesn't terminate on the first row found. */
  protected static boolean doesServerExist(DSYDatabase iDsyDb, String iSQLString, String serverName) throws Exception {
    Object[] msgArgs =  { iSQLString, serverName };
    DSYUtilities.traceEntry(dsyClassName_, "singleValueQuery", msgArgs);

    boolean result = false;
    DSYDatabaseObject dbObj = null;
    try {
      dbObj = iDsyDb.execute(iSQLString);
      // Every row is read; the result becomes true as soon as any first-column value equals
      // serverName and stays true.
      ResultSet rs = dbObj.getResultSet();
      if (rs != null) {
        while (rs.next()) {
          if (rs.getObject(1).equals(serverName)) {
            result = true;
          }
        }
      }
    } catch (java.sql.SQLException se) {
      ServerGroup.logDatabaseError("singleValueQuery", se);
      throw se;
    } finally {
      if (dbObj != null)
        iDsyDb.close(dbObj);
    }

    DSYUtilities.traceExit(dsyClassName_, "singleValueQuery", null);
    return result;
  }

}
