package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sync driver working on a JDBC database
 */
class DB2jSyncDriver extends JavaCommonISync
	implements ISyncDriver
{
  private boolean doconcurrency = false;
	
	private long totalCommitTime=0;
	
  protected short dbType = 1;
  private boolean cloudscapeDB2 = false;
  private String targetJdbcUrl = "jdbc:db2j:syncDB;create=true";
  private String defaultJdbcUrl = null;

  // insert, delete and update trigger bits
  protected static int TRIG_ALL = 7;
                 
  protected Connection conn;
  private Connection pconn;

  private Properties connCache = new Properties();

  SubRefreshData subRefreshData;
  Thread srThread;
  TableFiles lastTableFile;


  protected String addPathToJdbcUrl(String useUrl, String targetDir) {
    String func = "addPathToJdbcUrl";
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2 && log != null)
      traceln(func, useUrl+" dbp "+targetDir);

    // With no target dir, targetJdbcUrl is left untouched and the given or default URL is returned
    // as is.
    if (targetDir == null) {
      if (useUrl == null)
	return defaultJdbcUrl;
      else
	return useUrl;
    }
    if (defaultJdbcUrl == null && useUrl == null) {
      if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2 && log != null)
	traceln(func,"no targetJdbcUrl");
      return null;
    }
    if (useUrl == null)
      useUrl = defaultJdbcUrl;
    // Only dbType 1 URLs are rewritten. Other types are stored and returned unchanged.
    if (dbType != 1) {
      targetJdbcUrl = useUrl;
      return targetJdbcUrl;
    }
    //
    // look for targetDir in jdbc url
    //
    StringTokenizer tok = new StringTokenizer(useUrl, ":;", true);
    boolean hasTargetDir = false;
    targetDir = targetDir.trim();
    String baseTargetDir = stripDotSlash(targetDir);
    int tokNum = 1;
    while (tok.hasMoreElements()) {
      String val = tok.nextToken();
      // The first four tokens are "jdbc", ":", "db2j", ":". Only later tokens are checked for the
      // target dir.
      if (tokNum > 4) { // skip jdbc:db2j:

	// A "net" token followed by ":" marks a network URL, which is never prefixed with a directory.
	// The check consumes the following token.
	if (val.equalsIgnoreCase ("net") && tok.hasMoreTokens() && 
	    tok.nextToken().equals (":")) {
	  hasTargetDir = true;
	  break;
	}

	val = stripDotSlash(val);
	// Any later token starting with the raw or "./"-stripped target dir counts as already pathed,
	// so "./data" and "data" match each other.
	if (val.startsWith (targetDir) ||
	    val.startsWith (baseTargetDir)) {
	  hasTargetDir = true;
	  break;
	}
      }
      tokNum++;
    }
    if (hasTargetDir) {
      targetJdbcUrl = useUrl;
      return targetJdbcUrl;
    }
    //
    // insert the target dir in front of the fifth token
    //
    String newUrl = "";
    tok = new StringTokenizer(useUrl, ":;", true);
    boolean addedTarget = false;
    int tokNum1 = 1;
    while (tok.hasMoreElements()) {
      String val = tok.nextToken();
      // Inserts targetDir before the fifth token. With targetDir "data",
      // "jdbc:db2j:syncDB;create=true" becomes "jdbc:db2j:data/syncDB;create=true". A URL with
      // fewer than five tokens is copied unchanged.
      if (!addedTarget && tokNum1 >= 5) {
          newUrl = newUrl + targetDir + "/";
	  addedTarget = true;
      }
      newUrl = newUrl + val;
      tokNum1++;
    }

    targetJdbcUrl = newUrl;
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2 && log != null)
      traceln(func," new url is '"+targetJdbcUrl+"'");

    return targetJdbcUrl;

  }

  /**
   * Removes one leading "./" or ".\". Strings shorter than two characters are returned unchanged.
   */
  private String stripDotSlash(String val) {
    if (val.length() < 2)
      return val;
    char c = val.charAt(0);
    char c2 = val.charAt(1);
    if (c == '.' && (c2 == '/' || c2 == '\\')) {
      return val.substring(2);
    }
    return val;
  }

  private void loadDriver(String driver) throws SQLException {
    String func = "loadDriver";
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func,driver);

    try {
      // newInstance runs the driver's class initialisation. Any failure is reported as an
      // SQLException carrying the original message.
      Class.forName(driver).newInstance();


    } catch (Exception e) {
      traceln(func, "Could not load driver - please check your CLASSPATH '"+driver+"'");
      System.err.println("Could not load driver - please check your CLASSPATH '"+driver+"'");
      throw new SQLException(e.toString());
    }
  }


  protected final ISyncSubscriptionSet getNewSSS(String name, String id, int mode)
  {
    return new ISSSet(name, id, 1, mode);
  }

  protected final Vector SSS_getSubscriptions(ISyncSubscriptionSet sss) {
    return ((ISSSet) sss).getSubscriptions();
  }

  protected final void SSS_addSubscription(ISyncSubscription sub,
                                           ISyncSubscriptionSet sss) {
    ((ISSSet) sss).addSubscription(sub);
  }

  protected final void SSS_setSyncState(ISyncSubscriptionSet sss,
                                   boolean enable, int mode) {
    ((ISSSet) sss).setSyncState(enable, mode);
  }


  // URLConnection methods
  //
  protected final Object openUrlConnection(String url)
    throws IOException, MalformedURLException {

    HttpURLConnection httpConn = null;
    URL myURL = new URL(url);
    httpConn = (HttpURLConnection) myURL.openConnection();

    //try at runtime if methods are not available
    try{	
	// Probes for setConnectTimeout by reflection. On a JVM without it, NoSuchMethodException is
	// caught and no timeouts are set.
	Class[] cls = new Class[1];
	cls[0]=Integer.TYPE;
	httpConn.getClass().getMethod("setConnectTimeout",cls);
	httpConn.setConnectTimeout(timeout);
	httpConn.setReadTimeout(timeout);
	}catch(NoSuchMethodException e){
		traceln("openUrlConnection", "setConnectTimeout|setReadTimeout doesn't exist in current JVM ");	
	}finally{
		    httpConn.setRequestMethod("POST");
    	    httpConn.setRequestProperty("Content-type", "application/vnd.mdsp+wbxml");
    	    // The gzip headers are sent only when compression is enabled.
    	    if (doGZIPCompression) {
	      		httpConn.setRequestProperty ("Content-encoding", "gzip");
	      		httpConn.setRequestProperty ("Accept-Encoding", "compress, gzip");
    	    }
		httpConn.setDoInput(true); 
		httpConn.setDoOutput(true);
    }
	
    return httpConn;
  }

  protected final int getContentLength(Object httpConn)
  	throws IOException
  {
    return ((HttpURLConnection)httpConn).getContentLength();
  }

  protected final DataInputStream getConnectionInputStream(Object httpConn)
    	throws IOException
  {
    return new DataInputStream(((HttpURLConnection) httpConn).getInputStream());
  }

  protected final DataOutputStream getConnectionOutputStream(Object httpConn)
    	throws IOException
  {
    return new DataOutputStream(
      ((HttpURLConnection) httpConn).getOutputStream());
  }

  protected final int getResponseCode(Object httpConn) throws IOException
  {
    try {
      InputStream in = ((HttpURLConnection)httpConn).getErrorStream();
      if (in != null)
	traceln("getResponseCode",
		"Have an error Stream "+in.toString());
      return ((HttpURLConnection)httpConn).getResponseCode();
    } catch (IOException ioe) {
      ((HttpURLConnection)httpConn).getErrorStream();
      throw ioe;
    }
  }

  protected final String getHeaderField(Object httpConn, String key)
  	throws IOException
  {
    return ((HttpURLConnection)httpConn).getHeaderField(key);
  }

  protected final String getHeaderField(Object httpConn, int n)
  	throws IOException
  {
    return ((HttpURLConnection)httpConn).getHeaderField(n);
  }

  protected final void setRequestProperty(Object httpConn, String key, String value)
  	throws IOException
  {
    ((HttpURLConnection)httpConn).setRequestProperty(key, value);
  }

  protected final void closeConnection(Object httpConn) throws IOException
  {
    ((HttpURLConnection)httpConn).disconnect();
  }
  // JDBC methods
  //
  protected final void beginSubscriptionSetSync(ISyncSubscription sub, int phase, int httpres)
  	throws SQLException
  {
    String func = "beginSubscriptionSetSync";
    String subName = sub.getName();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func, subName + " p "+ phase + " hres "+httpres);

    // A null name or a FileSubscription returns before any connection is opened or autocommit is
    // changed.
    if (subName == null)
      return;
    if(sub instanceof FileSubscription) 
	    return;
    //
    // select target connection 
    //
    if (conn == null)
	pconn = conn = openJDBCDatabase(false);
    int syncMode = sub.getSyncMode();

    if (phase == 1) {
      //
      // Clear row count for tables
      //
      Vector tables = sub.getTableMetaDataVector();

      for (int t = 0; tables != null && t < tables.size(); t++) {
        CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) 
          traceln(func, "Check for diff Config table " + csrs.getTableName());

        csrs.clearRowCount();
        // In sync mode 2, flag 1 is set on the first pass; once it is set, flag 2 is set instead.
        if (syncMode == 2) {
          int flags = csrs.getFlags();
          if ((flags & 1) == 0)
            csrs.setFlag(1);
          else
            csrs.setFlag(2);
        }

        if (gotDifferentialConfig) {
          if (csrs.operation != null)
            createDiffConfigEntities(csrs);
        }

      }
    } else if (phase == 2) {
      //
      // disable constraints for first sync
      //
       setConstraints((short) 1);

    }

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
      traceln(func, "set autocommit off");
    // From here on all work of the set stays in one transaction until commitWork or
    // abortSubscriptionSetSync ends it.
    conn.setAutoCommit(false);

  }

  protected void lockTables(ISyncSubscription sub) throws SQLException {

    Vector tables = sub.getTableMetaDataVector();
    Statement stmt = null;
    String func = "lockTables";

    // One Statement is shared by all lock calls and closed in finally, even when a lock error
    // propagates.
    try {
        for (int t = 0; tables != null && t < tables.size(); t++) {
            CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
            // Only modified tables are locked.
            if (! csrs.isModified()) {
                continue; // skip unmodified table
            }

            try {
		stmt = lockTable(stmt, csrs);
            } catch (SQLException sqle) {

                //
                // ignore tables that don't exist yet
                //
                if (!tableDoesNotExist(sqle)) {
                    throw sqle;
                }

                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                    traceln(func, "table doesn't exist");

        	
            }
        }
    }  finally {

        if (stmt != null) {
            stmt.close();
	}
    }
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
	    traceln(func, "lock Table returns normally");
  }

    /**
     * Maps dbType to that database's SQLState for an unknown table. Any other dbType always gives
     * false.
     */
    protected boolean tableDoesNotExist(SQLException sqle) {

	String sqlState = sqle.getSQLState();
	switch (dbType) {
	case 1:
            return (sqlState.equals("42X05"));

	case 2:
	    return (sqlState.equals("42704"));
	case 3:
	    return (sqlState.equals("42W33"));
	    
	}
	return false;
    }

    protected boolean alreadyExist(SQLException sqle) {
	String sqlState = sqle.getSQLState();	
	switch (dbType) {
	case 1:
            return (sqlState.equals("X0Y32"));
	case 2:
	    return (sqlState.equals("42710"));
	case 3:
	    return (sqlState.equals("52010"));
	}
	return false;
    }

    protected boolean isDuplicateKey(SQLException sqle) {

	String sqlState = sqle.getSQLState();	

	switch (dbType) {
	case 1:
            return (sqlState.equals("23500"));

	case 2:
	    return (sqlState.equals("23505"));

	case 3:
	    return (sqlState.equals("23W01"));
	    
	}
	return false;
    }

    /**
     * Lock master+history table if exists
     */
    protected Statement lockTable(Statement stmt, CSTableMetaData csrs)
	throws SQLException
    {
        String func = "lockTable";

        String schema = csrs.getSchemaName();
        String tableName = csrs.getTableName();
        String masterHistory = createMasterTableName(schema, tableName);

        try {
            // The statement is created once and handed back, so the caller owns closing it.
            if (stmt == null)
		stmt = conn.createStatement();

            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, "lock table "+masterHistory);
            stmt.execute("lock table "+masterHistory+" in exclusive mode");
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                traceln(func, "Locked table "+masterHistory);

        } catch (SQLException sqle) {
            traceln(func, "lock table failed "+masterHistory + " state "+sqle.getSQLState());
            printSQLExceptions(sqle);
	    throw sqle;
        } 
	return stmt;
	
    }



  protected final int endSubscriptionSetSync(ISyncSubscription sub, 
					     int res, 
					     int phase)
    throws IOException, SQLException
  {
    String func = "endSubscriptionSetSync";
    String subName = sub.getName();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
      traceln(func,"res "+res+" phase "+phase);
    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 30) {
      Runtime r = Runtime.getRuntime();
      traceln(func,"========================================");
      traceln(func,"total "+r.totalMemory()+" free "+r.freeMemory());
      traceln(func,"========================================");
    }

    int rc = 0;
    // Runs before the null-name and FileSubscription checks, so phase 3 resets the sync mode and
    // writes the config for every subscription.
    if (phase == 3) {
      //
      // final phase: switch the subscription back to sync mode 1
      //
      sub.setSyncMode(1);
      writeConfigDB();
    }

    if (subName == null)
      return rc;
    if (sub instanceof FileSubscription) 
	return rc;


    // Buffers are flushed in phase 2 whatever res is, but the file is closed and the thread joined
    // only when res != 1.
    if (subRefreshData != null  && phase == 2) {
      subRefreshData.flushBuffersToFile(lastTableFile);
    }
    if (phase == 2 && res != 1 && 
	!(sub instanceof FileSubscription)) {
     
      if (lastTableFile != null) {
	lastTableFile.close();
      }

      if ((globalStateFlags & 0x20) == 32) {
        try {
          persistSyncInfo(subName, phase, sub.getSyncMode(), 
	    -1, sessNoSE);
        } catch (Exception ee) {
          traceException(func, ee);
          throw new IOException(ee.toString());
        }
      }
      if (subRefreshData != null) {
	// The refresh thread must be told all tables have arrived and then joined before the tables
	// are created below.
	subRefreshData.setHasAllTables();
        try {
          srThread.join();

        } catch (InterruptedException ie) {
          if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
                traceln(func,"Join of srThread interrupted");
        }
        subRefreshData = null;
        lastTableFile = null;
      }
      //
      // Create the empty (download) or upload table
      //
      rc = createEmptyOrUploadTables(sub);
    }    
    boolean tablesAsFiles = false;
    if ((globalStateFlags & 0x20) == 32)
    {
      tablesAsFiles = true;
    }
    // 
    // mark rows as sent after the initial phase
    //
    if (phase > 1) {
      if (tablesAsFiles) {
        //
        // only for 1st sync do we need this
        //
        if (phase == 2 && res != 1) {
          //
          // write done records so modified rows are not uploaded
          //
	  markRowsSent(sub);
	}
      } else { // not tablesAsFiles
        //
        // write done records so modified rows are not uploaded
        //
        markRowsSent(sub);
      }
    }
    if (phase > 1) {
      //
      // Commit result & enable constraints if any
      //
      commitWork (conn,true);
      if (pconn != null && pconn != conn) {
    	 if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
           traceln(func,"Commit pconn");
         commitWork(pconn, true);

      }    
      // Constraints are re-enabled only after both connections have committed.
      setConstraints((short) 2);
    }

    if (pconn != null && phase == 3) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
   	 traceln(func," **** Restore to pconn conn=pconn "+ (conn == pconn));
       conn = pconn;
    }
    //
    // write contents of ss_ obj to config db after
    // subscription set sync completes.
    //
    writeConfigDB();
    return rc;
  }


  private void commitWork(Connection c, boolean autoOn)
    throws SQLException
  {
    if (c == null)
	return;

    String func = "commitWork";
    // Commit only runs with autocommit off, as JDBC rejects commit in autocommit mode. Each
    // commit's time is added to totalCommitTime.
    if (!c.getAutoCommit()) {
      if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
        traceln(func, "commit");

      long start = System.currentTimeMillis();
      c.commit();
      long elapsed = System.currentTimeMillis() - start;
      if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
        traceln(func,"PERF: Time to commit (millis) "+elapsed );

      totalCommitTime += elapsed;
    }
    // With autoOn false the connection stays in manual commit mode.
    if (!autoOn)
	return;
    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
      traceln(func, "set autocommit on");
    c.setAutoCommit(true);
  }


  protected final void abortSubscriptionSetSync()
    	throws SQLException
  {
    if (conn == null)
	return;

    String func = "abortSubscriptionSetSync";
    if (trace) 
    	traceln("DSYC000I: abortSubscriptionSetSync");
    // Rolls back only an open manual transaction. Constraints and autocommit are restored either
    // way.
    if (!conn.getAutoCommit()) {
       if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
        traceln(func, "rollback work");
      conn.rollback();
    }

    setConstraints((short) 2);

    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
      traceln(func, "set autocommit on");
    conn.setAutoCommit(true);
  }
  protected void setConstraints(short how) throws SQLException {
        String func = "setConstraints";
	// Constraint switching is skipped entirely for cloudscapeDB2.
	if (cloudscapeDB2)
		return;
        // Only 1 disables. Any other value enables.
        String sHow = how == 1 ? "disabled" : "enabled";
        if (trace)
            traceln ("DSYC000I: "+func+" "+sHow);

	Statement stmt = null;

	try {
	    stmt = conn.createStatement();

	    execute(stmt,"set constraints all "+ sHow,false);

	} catch (SQLException sqle) {
	    traceln(func,"set constraints "+how+ " failed ");
	    printSQLExceptions (sqle);
	    throw sqle;
	}
  }

  protected final int createEmptyOrUploadTables(ISyncSubscription sub)
    throws SQLException
  {
    String func = "createEmptyOrUploadTables";
    int rc = 0;
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
      traceln(func,""+sub);

    Vector tables = sub.getTableMetaDataVector();
    if (tables == null)
       return rc;

    String subJdbcUrl = sub.getSubsDirJdbcUrl();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        traceln(func, "subs jdbcurl " + subJdbcUrl);
    if (subJdbcUrl != null) {
	Connection c = (Connection)connCache.get(subJdbcUrl);
	if (c != null) {
	    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
               traceln(func,"switch to subjdbc conn "+c);

	    // This switch of conn lasts beyond this method. endSubscriptionSetSync restores pconn in
	    // phase 3.
	    conn = c;
	}
    }

    sub.getSyncMode();
    Statement stmt = null;

    for (int t = 0; t < tables.size(); t++) {

      CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
      String tableName = csrs.getTableName();
      if (tableName == null)
        continue;
      int createTrigFlag = TRIG_ALL;
      if (sub.getSubscriptionType() == 1) {
        if (!csrs.wasCreated()) {
          // Upload table failures are not rethrown; they only set rc to -1.
          try {
            createUploadTable(csrs, sub);
	    createTrigFlag = TRIG_ALL;
          } catch (SQLException sqle) {
            rc = -1;
          }
        }
      } else { // download table
          // A download create failure from SQL aborts the whole set. Any other exception only
          // marks rc and carries on with the next table.
          if (!csrs.wasCreated()) {
	      try {
		  if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                      traceln(func, csrs.getTableName());
		  if (stmt == null)
		      stmt = conn.createStatement();
 		  createTableAndIndexes(stmt,csrs);
	      } catch (SQLException sqle) {
                  traceln(func, "Create failed "+sqle.toString());
		  printSQLExceptions(sqle);
                  rc = -1;
		  throw sqle;
	      }catch (Exception e) {
                  traceln(func, "Exc: Create failed "+e.toString());
                  rc = -1;
		  
	      }
	  }
      }

      // rc is never reset to 0, so after one table fails, trigger work is skipped for that table
      // and for every later table in the set.
      if (rc == -1) // a table failed, skip the trigger work
        continue;
      //
      // get trigger info
      //
      int trigFlags = csrs.getTriggersAffected();
      if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
        traceln(func,"table "+tableName + " trigFlags "+trigFlags);

      boolean createTriggers = csrs.flagIsSet(2);

      if (!doconcurrency && !createTriggers &&(csrs.flagIsSet(8))) {
 
            setTriggers(csrs.getSchemaName(), tableName, 2,
                        csrs, trigFlags);
      } 

      else if (createTriggers) {
        //
        // create triggers as needed
        //
        try {
          createTriggers(csrs, tableName, createTrigFlag);
        } catch (Exception e) {
          traceln(func, "createTriggers failed "+e.toString());
          traceException(func,e);
          throw new SQLException(e.toString());
        }
      } else {
        //
        // no trigger work needed
        //
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
            traceln(func, "wasCreated or has triggers "+tableName);
        continue;
      }

      // Reached only when setTriggers or createTriggers ran, so the affected-trigger info is kept
      // when no trigger work was done.
      csrs.clearTriggersAffected();

    }
    if (stmt != null)
	closeStatement(stmt);
    return rc;
  }

}
