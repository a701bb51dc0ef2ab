/*
 * Manages the list of servers kept in the DSY.Servers table, using SQL strings run on the
 * DSYDatabase singleton. Insert, update and delete methods build a statement and pass it to
 * executeUpdate, or to executeUpdateSilently in the case of addServerSilently. Each lookup passes
 * a WHERE filter to queryForServerList, which turns every row into a SyncServer inside a Vector.
 * Both update helpers and the query close the DSYDatabaseObject they obtain, and on SQLException
 * they either log or only trace it before rethrowing. The liveness filters compare the Status
 * column with DEAD, so any other status, UNKNOWN included, counts as alive.
 */
package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ServerGroup implements
                        IServerGroup,
                        ServerGroupConst
{
  public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Class name given to every trace call here and placed in the text of the exception thrown by
   * getServerByName.
   */
  private static final String dsyClassName_ = "ServerGroup";

  /**
   * Package-private, so only code in this package can create an instance; it does nothing beyond
   * tracing.
   */
  ServerGroup()
  {
    if(DSYUtilities.tracingConstructor())
      DSYUtilities.traceConstructor(dsyClassName_, null);
  }

  /**
   * Nothing is stored on the instance; each call asks ServerGroupFactory again, which is why the
   * factory's I/O, class-loading and SQL exceptions pass through.
   */
  public String getId()
    throws ClassNotFoundException, IOException, SQLException
  {
    return ServerGroupFactory.getServerGroupId();
  }

  /**
   * Inserts a row like the public five-argument addServer, but through executeUpdateSilently. A
   * failed insert is traced only when info tracing is on and is not written to the database log,
   * yet the SQLException still reaches the caller.
   */
  protected static void addServerSilently(String iName, String iIP, int iPort, boolean iSyncEnabled, boolean iReplEnabled)
    throws Exception
  {
    // This call performs no checks.

    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_,
                              "addServerSilently",
                              new Object[] {iName, iIP, new Integer(iPort), iSyncEnabled ? Boolean.TRUE : Boolean.FALSE, iReplEnabled ? Boolean.TRUE : Boolean.FALSE});

    DSYDatabase ctldb = DSYDatabase.getSingleInstance();
    DSYIdfltProperties idp = DSYIdfltProperties.getSingleInstance();

    boolean singleSrv = (0 == idp.getInt("ServerEnvironment", 0));

    ServerGroup.executeUpdateSilently(ctldb,
      "INSERT INTO " +
      SG_TABLE + " (Name, Host, Port, SyncEnabled, ReplEnabled)" +
      " VALUES (" +
      DSYUtilities.quote(iName, false) + ", " +
      DSYUtilities.quote(iIP, false) + ", " +
      iPort + ", '" +
      (iSyncEnabled ? "Y" : "N") + "', '" +
      (iReplEnabled ? "Y" : "N") + "')");

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "addServerSilently", null);
  }

  /**
   * Rows are matched by Name alone, and only Host and Port are rewritten, so every row carrying
   * that name gets the new address while its flags, status and name stay the same.
   */
  protected static void updateServer(String iName, String iIP, int iPort)
    throws Exception
  {
    // This call performs no checks.

    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_,
                              "updateServer",
                              new Object[] {iName, iIP, new Integer(iPort)});

    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(),
      "UPDATE " +
      SG_TABLE +
      " SET Host=" + DSYUtilities.quote(iIP, false) + " , Port=" + iPort + " WHERE name=" + DSYUtilities.quote(iName, false));

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "updateServer", null);
  }

  /**
   * Static three-argument form that always enables both sync and replication by writing 'Y' to
   * both columns.
   */
  protected static void addServer(String iName, String iIP, int iPort)
     throws Exception
    {
      // This call performs no checks.

      if(DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry(dsyClassName_,
                                "addServer",
                                new Object[] {iName, iIP, new Integer(iPort)});

      ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(),
        "INSERT INTO " +
        SG_TABLE + " (Name, Host, Port, SyncEnabled, ReplEnabled)" +
        " VALUES (" +
        DSYUtilities.quote(iName, false) + ", " +
        DSYUtilities.quote(iIP, false) + ", " +
        iPort + ", " +
        "'Y', 'Y')");

      if(DSYUtilities.tracingExit())
        DSYUtilities.traceExit(dsyClassName_, "addServer", null);
    }

  /**
   * Instance form of the five-argument insert. Unlike addServerSilently, a failing insert is
   * logged through logDatabaseError before it is rethrown.
   */
  public void addServer(String iName, String iIP, int iPort, boolean iSyncEnabled, boolean iReplEnabled)
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_,
                              "addServer",
                              new Object[] {iName, iIP, new Integer(iPort), iSyncEnabled ? Boolean.TRUE : Boolean.FALSE, iReplEnabled ? Boolean.TRUE : Boolean.FALSE});

    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(),
      "INSERT INTO " +
      SG_TABLE + " (Name, Host, Port, SyncEnabled, ReplEnabled)" +
      " VALUES (" +
      DSYUtilities.quote(iName, false) + ", " +
      DSYUtilities.quote(iIP, false) + ", " +
      iPort + ", '" +
      (iSyncEnabled ? "Y" : "N") + "', '" +
      (iReplEnabled ? "Y" : "N") + "')");

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "addServer", null);
  }

  /**
   * Fills every column this class uses. A null description becomes the SQL literal NULL rather
   * than a quoted string, and the status is written as a bare number, e.g. 999 for UNKNOWN.
   */
  public void addServer(String iName, String iIP, int iPort, String iDescription, boolean iSyncEnabled, boolean iReplEnabled, int iStatus, boolean iBlocked)
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_,
                              "addServer",
                              new Object[] {iName, iIP, new Integer(iPort), iDescription, iSyncEnabled ? Boolean.TRUE : Boolean.FALSE, iReplEnabled ? Boolean.TRUE : Boolean.FALSE, new Integer(iStatus), iBlocked ? Boolean.TRUE : Boolean.FALSE});

    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(),
      "INSERT INTO " +
      SG_TABLE + " (Name, Host, Port, Description, SyncEnabled, ReplEnabled, Status, Blocked)" +
      " VALUES (" +
      DSYUtilities.quote(iName, false) + ", " +
      DSYUtilities.quote(iIP, false) + ", " +
      iPort + ", " +
      (iDescription != null ? DSYUtilities.quote(iDescription, false) : "NULL") + ", '" +
      (iSyncEnabled ? "Y" : "N") + "', '" +
      (iReplEnabled ? "Y" : "N") + "', " +
      String.valueOf(iStatus) + ", '" +
      (iBlocked ? "Y" : "N") + "')");

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "addServer", null);
  }

  /**
   * Looks the name up with an exact-match filter and expects exactly one row back.
   */
  public ISyncServer getServerByName(String name)
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getServerByName", null);

    Vector servers = ServerGroup.queryForServerList(DSYDatabase.getSingleInstance(),
                                                    "name=" + DSYUtilities.quote(name, false));

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getServerByName", null);

    // queryForServerList returns a Vector whenever it does not throw.
    if (servers == null) return null;
    // Any count other than one throws, so a name with no row also ends here, not only a name
    // shared by several rows. The exit trace above has already been written when this throws.
    if (servers.size() != 1) throw new Exception(dsyClassName_ +  ".getServerByName error. Too many servers with this name.");

    return (ISyncServer)servers.elementAt(0);
  }

  /**
   * Only the server's name is used, so every row with that name is deleted regardless of its host
   * or port.
   */
  public void removeServer(ISyncServer iSyncServer)
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "removeServer", new Object[] {iSyncServer});

    ServerGroup.executeUpdate(DSYDatabase.getSingleInstance(),
      "DELETE FROM " + SG_TABLE + " WHERE name=" + DSYUtilities.quote(iSyncServer.getName(), false));

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "removeServer", new Object[] {iSyncServer});
  }

  /**
   * queryForServerList always appends " WHERE ", so the always-true filter "0=0" is what returns
   * every row.
   */
  public Vector getAllServers()
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getAllServers", null);

    Vector servers = ServerGroup.queryForServerList(DSYDatabase.getSingleInstance(),
                                                    "0=0");

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getAllServers", null);

    return servers;
  }

  /**
   * Sync-enabled servers whose status is not DEAD (0). A row with status 999 is included and one
   * with status 0 is not. The Blocked column is not checked here.
   */
  public Vector getAliveSyncEnabledServers()
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getAliveSyncEnabledServers", null);

    Vector servers = ServerGroup.queryForServerList(DSYDatabase.getSingleInstance(),
                                                    "syncEnabled='Y' AND status<>" + DEAD);

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getAliveSyncEnabledServers", null);

    return servers;
  }

  /**
   * Counts matching rows in the database instead of loading them. Unlike
   * getAliveSyncEnabledServers, it also requires blocked='N'.
   */
  public boolean aliveUnblockedSyncEnabledServerExists()
    throws Exception
  {
    // Returns true if one or more servers are live, unblocked and sync enabled

    if (DSYUtilities.tracingEntry())
    {
       DSYUtilities.traceEntry(dsyClassName_, "aliveUnblockedSyncEnabledServerExists", null);
    }

    // The result is cast to Integer, so SyncServer.singleValueQuery must hand back an Integer for
    // this COUNT(*) query.
    Integer sqlResult = (Integer) SyncServer.singleValueQuery(
                                         DSYDatabase.getSingleInstance(),
                                         "SELECT COUNT(*) FROM " +
                                         SG_TABLE +
                                         " WHERE blocked='N' AND " +
                                                "syncEnabled='Y' AND " +
                                                "status<>" + DEAD);

    if (DSYUtilities.tracingExit())
    {
       DSYUtilities.traceExit(dsyClassName_, "aliveUnblockedSyncEnabledServerExists", null);
    }

    return sqlResult.intValue() > 0;
  }

  /**
   * Servers that are replication-enabled, unblocked and not DEAD, all three conditions together.
   */
  public Vector getAliveUnblockedReplEnabledServers()
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getAliveUnblockedReplEnabledServers", null);

    Vector servers = ServerGroup.queryForServerList(DSYDatabase.getSingleInstance(),
                                                    "replEnabled='Y' AND blocked='N' AND status<>" + DEAD);

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getAliveUnblockedReplEnabledServers", null);

    return servers;
  }

  /**
   * Every server whose status is anything but DEAD, whatever its flags or blocked state.
   */
  public Vector getAliveServers()
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getAliveServers", null);

    Vector servers = ServerGroup.queryForServerList(DSYDatabase.getSingleInstance(),
                                                    "status<>" + DEAD);

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getAliveServers", null);

    return servers;
  }

  /**
   * Matches the Host column exactly against the quoted argument and applies no status filter.
   */
  public Vector getServersOnHost(String host)
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getAliveServersOnHost", null);

    Vector servers = ServerGroup.queryForServerList(DSYDatabase.getSingleInstance(),
                                                    "host=" + DSYUtilities.quote(host, false));

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getAliveServersOnHost", null);

    return servers;
  }

  /**
   * The complement of getAliveServers: only rows whose status equals DEAD (0).
   */
  public Vector getDeadServers()
    throws Exception
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_, "getDeadServers", null);

    Vector servers = ServerGroup.queryForServerList(DSYDatabase.getSingleInstance(),
                                                    "status=" + DEAD);

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "getDeadServers", null);

    return servers;
  }

  /**
   * Runs one data-changing statement. On SQLException it writes the whole exception chain to the
   * trace and the database log, then rethrows the same exception.
   */
  public static void executeUpdate(DSYDatabase iDsyDb, String iSQLString) throws SQLException
  {
    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_,
                              "executeUpdate", null);

    DSYDatabaseObject dbObj = null;
    try
    {
      // This method has no special logic to determine if
      // the database prepared statement is valid to execute
      // against.  It simply attempts the operation and
      // returns.  If the operation succeeds an exception is not
      // thrown.  If it failed an exception is thrown containing
      // the reason it failed.

      dbObj = iDsyDb.executeUpdate(iSQLString);
    }
    catch (SQLException se)
    {
      ServerGroup.logDatabaseError("executeUpdate", se);

      // Log and rethrow the exception.
      throw se;
    }
    finally
    {
      // dbObj stays null if iDsyDb.executeUpdate threw, and only an object that was actually
      // obtained is closed.
      if(dbObj != null)
        iDsyDb.close(dbObj);
    }

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "executeUpdate", null);
  }

  /**
   * Same flow as executeUpdate, but a failure is only traced at info level. Nothing goes to the
   * database log, yet the exception is still thrown.
   */
  public static void executeUpdateSilently(DSYDatabase iDsyDb, String iSQLString) throws SQLException
  {
    // This method has no special logic to determine if
    // the database prepared statement is valid to execute
    // against.  It simply attempts the operation and
    // returns.  If the operation succeeds an exception is not
    // thrown.  If it failed an exception is thrown containing
    // the reason it failed.

    if(DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName_,
                              "executeUpdateSilently", null);

    DSYDatabaseObject dbObj = null;
    try
    {
      dbObj = iDsyDb.executeUpdate(iSQLString);
    }
    catch (SQLException se)
    {
      if(DSYUtilities.tracingInfo())
      {
        // Exceptions here are often expected.
        // Nothing is written to the log master and no
        // alerts are generated but it is traced for
        // diagnostic purposes.

        DSYUtilities.traceInfo(dsyClassName_,
          "executeUpdateSilently", "The following exception is being ignored and is probably expected.");

        DSYUtilities.traceInfo(dsyClassName_,
          "executeUpdateSilently", se.toString());
      }
      // Rethrowing means callers of addServerSilently still see the failure even though it was not
      // logged.
      throw se;
    }
    finally
    {
      if(dbObj != null)
        iDsyDb.close(dbObj);
    }

    if(DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName_, "executeUpdateSilently", null);
  }

  /**
   * Builds one message from an SQLException and every exception chained after it, then traces it
   * as an error and writes it to the database log under DSYJ001E.
   */
  public static void logDatabaseError(String iMethodName, SQLException se)
  {
    StringBuffer databaseMessage = new StringBuffer();
    while(se != null)
    {
      // This is a common exception handing routine that gets the
      // exception text and creates a message that can be logged
      // into the log master.

      databaseMessage.append(se.getLocalizedMessage());

      // Each entry gives the message, the SQL state and the error code, followed by a newline.
      databaseMessage.append("  SQL state=" + se.getSQLState());

      // Vendor specific number, informational only
      databaseMessage.append(" Error code=" + Integer.toString(se.getErrorCode()));

      databaseMessage.append('\n');

      // Moves to the next chained exception; the loop ends when getNextException returns null.
      se = se.getNextException();
    }
    // Drops the newline added after the last exception in the chain.
    databaseMessage.setLength(databaseMessage.length() - 1);

    String[] msgArgs  = new String[] {databaseMessage.toString()};

    String message0 = Messages.getText(Messages.DSYJ001E, msgArgs);

    if(DSYUtilities.tracingError())
    {
      DSYUtilities.traceError(dsyClassName_,
        iMethodName, message0);
    }

    // The text goes in as the message argument of DSYJ001E, so the same text appears in the trace
    // and in the database log.
    DSYDatabase.getSingleInstance().log(Messages.DSYJ001E, msgArgs, null, null, DSYDatabase.getDatabase());
  }

  /**
   * Hands the exception to LogErrorMgr; being static and synchronized, only one thread at a time
   * can run this call.
   */
  public static synchronized void dumpStack(Exception e)
  {
    LogErrorMgr.logError(1, 1, null, null, null, e);
  }

  /**
   * Runs a SELECT with the caller's filter pasted in after WHERE without changes, so callers must
   * quote any values inside it. Returns one SyncServer per row, in the order the database gives
   * the rows.
   */
  public static Vector queryForServerList(DSYDatabase iDsyDb, String iSQLFilter) throws SQLException
  {
	   if(DSYUtilities.tracingEntry())
	      DSYUtilities.traceEntry(dsyClassName_, "queryForServerVect", null);
	
	   // Columns are read back by position below (1 Host, 2 Port, 3 Name), so this column order
	   // must stay in step with those getString and getInt calls.
	   String sqlString = "SELECT Host, Port, Name FROM " +
	      SG_TABLE + " WHERE " + iSQLFilter;
	   String host;
	   int port;
	   String name;
	   SyncServer syncServer;
	   Vector result = new Vector();
	   
	   DSYDatabaseObject dbObj = null;
	   try
	   {
	      dbObj = iDsyDb.execute(sqlString);
	      ResultSet rs = dbObj.getResultSet();
	
	      // A null result set yields an empty Vector rather than an error.
	      if(rs != null)
	      {
	         while(rs.next())
	         {
	            host = rs.getString(1);
	            port = rs.getInt(2);
	            name = rs.getString(3);
	
	            // The constructor takes name first, unlike the Host, Port, Name order of the
	            // query.
	            syncServer = new SyncServer(name, host, port);
	
	            result.addElement(syncServer);
	         }
	      }
	
	      // Closed in the finally block below on every path.
	
	   }
	   catch (SQLException se)
	   {
	      // Read failures are logged like executeUpdate failures and then rethrown; the finally
	      // block still closes dbObj.
	      ServerGroup.logDatabaseError("queryForServerVect", se);
	      throw se;
	   }
	   finally
	   {
	      if(dbObj != null)
	         iDsyDb.close(dbObj);
	   }
	
	   if(DSYUtilities.tracingExit())
	      DSYUtilities.traceExit(dsyClassName_, "queryForServerVect", null);
	
	   return result;
	}

  /**
   * Exercises the class against the live table: it empties it, inserts six servers, reads them
   * back, changes their status, runs the list queries and removes one, and in every case leaves a
   * single starting row at the end.
   */
  public static void main(String[] args)
  {
    try
    {
      // Empty the server group table
      executeUpdate(DSYDatabase.getSingleInstance(), "DELETE FROM " + SG_TABLE);

      // Next add 6 servers to ServerGroupTable
      IServerGroup sg = ServerGroupFactory.getServerGroup();
      // Only this server is created with the eight-argument form, with a null description, status
      // 999 and not blocked.
      sg.addServer("su", "127.0.0.1", 1, null, true, false, 999, false);
      sg.addServer("sd", "127.0.0.1", 2, true, false);
      sg.addServer("ru", "127.0.0.1", 3, false, true);
      sg.addServer("rd", "127.0.0.1", 4, false, true);
      sg.addServer("sru", "127.0.0.1", 5, true, true);
      sg.addServer("srd", "127.0.0.1", 6, true, true);
      System.out.println("Servers added.");

      // Next get the server objects
      ISyncServer su = ServerGroupFactory.getSyncServer("su", "127.0.0.1", 1);
      ServerGroupFactory.getSyncServer("sd", "127.0.0.1", 2);
      ISyncServer ru = ServerGroupFactory.getSyncServer("ru", "127.0.0.1", 3);
      ServerGroupFactory.getSyncServer("rd", "127.0.0.1", 4);
      ISyncServer sru = ServerGroupFactory.getSyncServer("sru", "127.0.0.1", 5);
      ServerGroupFactory.getSyncServer("srd", "127.0.0.1", 6);
      ISyncServer sruaa = ServerGroupFactory.getSyncServer();
      System.out.println("Servers retrieved.");

      // Fiddle with status (999 is value used for unknown)
      su.setStatus(999);
      ru.setStatus(999);
      sru.setStatus(999);
      sruaa.setStatus(999);
      System.out.println("Server status set.");

      // Each Vector is printed with Vector.toString, so every SyncServer appears in its own
      // toString form.
      System.out.println("getAliveSyncEnabledServers() returned " + sg.getAliveSyncEnabledServers());
      System.out.println("getAliveUnblockedReplEnabledServers() returned " + sg.getAliveUnblockedReplEnabledServers());

      // Deletes the "sru" row by name, so the list calls after this should no longer contain it.
      sg.removeServer(sru);
      System.out.println("sru removed.");

      System.out.println("getAllServers() returned " + sg.getAllServers());
      System.out.println("getAliveServers() returned " + sg.getAliveServers());
      System.out.println("getDeadServers() returned " + sg.getDeadServers());

      System.out.println("su.setHost(\"su new hostname\");");
      su.setIP("9.99.1.2");
      System.out.println("su.getHost() returned " + su.getIP());
      System.out.println("It looks good.");
    }
    catch (Exception e)
    {
      String message = "Something is bad. " + e;
      System.out.println(message);
      if(DSYUtilities.tracingError()) DSYUtilities.traceError(dsyClassName_, "main",
        message);
      e.printStackTrace();
    }
    finally
    {
      // Runs whether the test passed or failed, wiping the table again so that the test rows do
      // not remain.
      try
      {
        // Empty the server group table
        executeUpdate(DSYDatabase.getSingleInstance(), "DELETE FROM " + SG_TABLE);

        // Add the starting record now
        IServerGroup sg = ServerGroupFactory.getServerGroup();
        // Resets the table to a single server named "sname" on port 1099 with sync and replication
        // enabled, status 999 and not blocked.
        sg.addServer("sname", "127.0.0.1", 1099, null, true, true, 999, false);
      }
      catch (Exception e)
      {
        String message = "Something is very bad.  Clean up the Server Group table yourself. " + e;
        System.out.println(message);
        if(DSYUtilities.tracingError()) DSYUtilities.traceError(dsyClassName_, "main",
          message);
        e.printStackTrace();
      }
    }
  }
}
