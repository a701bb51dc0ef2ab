/*
 * Keeps a sync client's configuration and data in a local JDBC database, using the shared
 * connection conn, which openJDBCDatabase opens when first needed and endSync or close closes
 * again. The subscription sets in the inherited allSubSets vector are saved to dsy.db2subsets,
 * dsy.db2subscriptions, dsy.db2tables and dsy.db2tableSchema and rebuilt from them, and
 * getConfigStore falls back to purge when that read fails. Rows received from the server pass
 * through openTable and then readRowData. They land either in the user tables or, under
 * atomicSync, in IN, UP and DL copy tables that applyUpdatesToDatabase merges later. Local changes
 * are captured by generated triggers into MH history tables; sendModifiedRows reads these for
 * upload and markRowsSent empties them afterwards.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.event.ISyncEvent;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Implment the interface of the ISyncProvider
 */
public class DB2jISyncProvider extends JavaCommonISync 
  implements ISyncDriver, ISyncProvider, ISyncService, ISyncConfigStore {
	  
    /**
     * Milliseconds spent in setTriggers, dropTriggers and createTriggers. Time is added only when
     * performance debugging is on at a level above 3. endSync logs the running total, and nothing
     * in this class resets it.
     */
    protected long totalTriggerTime=0;
    /**
     * Set by getConfigStore to how long the config read, or the purge and schema creation, took.
     * It is set only when a log exists and the performance level is above 3, and endSync reports
     * it.
     */
    protected long configTime = 0;
    /**
     * Holds the start time while openJDBCDatabase runs. When a log exists it is then overwritten
     * with the elapsed time, so after a timed open it is a duration: a start of 1200000 and an end
     * of 1200150 leave 150.
     */
    private long openDbTime = 0;
    /**
     * Receives the stack traces printed on failures in readConfigDB, getPrimaryKeyInfo,
     * createTriggers and other methods. The PrintStream given to a constructor goes to the
     * superclass, not here, so this stays System.out.
     */
    private PrintStream stream = System.out;
    	
	
    // is the base database db2
    private boolean db2 = false;
    /**
     * Local database credentials. createSyncService with Properties replaces both from
     * target.db.user and target.db.pass even when a key is missing. A null user name makes
     * openJDBCDatabase connect without any credentials.
     */
    private String dbUserName = "db2admin";
    private String dbPassword = "db2admin";
    /**
     * Driver class that loadDriver and readConfigDB load by reflection before any connection is
     * made; target.db.driver replaces it.
     */
    private String jdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver"; 
    /**
     * Used when no DataSource was given. The create=true attribute asks the driver to make the
     * database if it is absent, and a URL starting with jdbc:db2: sets the db2 flag in
     * openJDBCDatabase.
     */
    private String jdbcUrl = "jdbc:db2j:syncDB;create=true";
    /**
     * Prefix of the change history tables. createMasterTableName puts the same two letters before
     * the table name, so ORDERS records its changes in MHORDERS.
     */
    private static final String  MASTER_HISTORY_PREFIX = "MH";
	/**
	 * Prefix that prefixTableName puts on the insert copy table filled by an atomic sync, so
	 * ORDERS gets INORDERS.
	 */
	protected static final String INS_PREFIX = "IN";

	/**
	 * Prefix of the update copy table filled by an atomic sync, so ORDERS gets UPORDERS.
	 */
	protected static final String UP_PREFIX = "UP";

	/**
	 * Prefix of the delete copy table, which holds only key columns. recreateCopyTables builds the
	 * name the same way, so ORDERS gets DLORDERS.
	 */
	protected static final String DELETE_PREFIX = "DL";
	/**
	 * Trigger flag bits, combined by OR: 1 delete, 2 insert, 4 update. createTriggers,
	 * dropTriggers and copyTableData test them with &.
	 */
	protected static final int TRIG_DELETE = 1;
	protected static final int TRIG_INSERT = 2;
	protected static final int TRIG_UPDATE = 4;
	/**
	 * 1 | 2 | 4 = 7, every trigger kind; this is the literal 7 passed to createTriggers and
	 * dropTriggers throughout the class.
	 */
	protected static final int TRIG_ALL = (TRIG_DELETE | TRIG_INSERT | TRIG_UPDATE);
	/**
	 * Values of the mode argument of setTriggers: 2 issues enabled, and any other value, 1
	 * included, issues disabled.
	 */
	protected static final int DISABLE_TRIG = 1;
	protected static final int ENABLE_TRIG = 2;
	/**
	 * The bit that writeTables stores in the flags column of dsy.db2tables for a read-only table
	 * and that readTables tests with flags & 1.
	 */
	protected static final int READONLY_TABLE = 1;
    private HttpURLConnection httpConn;
    /**
     * When set by the DataSource constructor, openJDBCDatabase takes its connections from here and
     * does not use jdbcUrl.
     */
    private DataSource ds;
    // database connection
    protected Connection conn;
    /**
     * Scratch buffer that the row readers reuse for each received column. It grows only when a
     * column is longer than the buffer: to the column length plus 20, or plus 256 in doInsert. It
     * is never shrunk.
     */
    private byte [] rowData;
    /**
     * Row count of the apply in progress. openTable resets it to 0, readCDataExecuteDelete adds to
     * it, and readRowData stores each apply method's result here and returns it.
     */
    private int numRows;
    /**
     * Created on the first notification and refilled with setEventValues for each later one. A
     * listener that keeps the reference therefore sees its values change.
     */
    private ISyncEvent syncEvent;
    /**
     * Server address and sync credentials. Only the four-argument createSyncService sets all of
     * them; the URI form sets user and password but leaves host and port as they were.
     */
    private String host, port, user, password;

    /**
     * Both createSyncService forms set this to the provider itself, which is then returned as the
     * ISyncService.
     */
    private ISyncService service;

    /** version of iSync client */
    private static final int MAJOR_VERSION = 8;
    private static final int MINOR_VERSION = 1;
    private static final int MOD_VERSION = 2;

    /** force configDB name */
    private static final String configDbName = "Configdb";
    
    /**
     * Becomes true once create schema dsy has been issued through a statement. Because execute
     * ignores the error, a schema that already exists also sets it, and createSchema then returns
     * at once on later calls.
     */
    private boolean dsySchemaCreated;

    /** name of the subscription set that holds the config entry */
    static final String CONFIG_NAME = "CONFIG";

  /**
   * Passed into every ISyncEvent as the retry count; nothing in this class changes it from 0.
   */
  int numRetries = 0;

	/**
	 * Set the service used to mediate the sync from the server name, port,
	 * user, and password.
	 */
	
	public ISyncService createSyncService(String host, String port, String user,
	                                          String password) {
	    // Kept so getHost and getPort can return them; the superclass receives the same four
	    // values through setService.
	    this.host = host;
	    this.port = port;
	    this.user = user;
	    this.password = password;
	    this.service = this;
	    super.setService(host, port, user, password);
	    return service;
	}
	
	/**
	 * Set the service used to mediate the sync from a uri and a Properties
	 * object. The properties read are
	 *      isync.user
	 *      isync.password
	 *      target.db.user
	 *      target.db.pass
	 *      target.db.url
	 *      target.db.driver
	 *      isync.trace
	 *      isync.encoding
	 *      isync.messageSize
	 */
	public ISyncService createSyncService(String uri, Object propObj) 
		throws ISyncException {
		// Properties are read only when propObj is a Properties object. For any other object, or
		// null, the credentials, URL and driver stay as they are, and only the service is set.
		if(trace && log != null) log.log("createSyncService()");
	    if ((propObj != null) && (propObj instanceof Properties ))    {
	        Properties p = (Properties)propObj;
	        String x;
			// These four assignments run whether or not the key exists, so a missing isync.user or
			// target.db.user leaves null. The keys that follow change their field only when
			// present.
			this.user = p.getProperty("isync.user");
			password = p.getProperty("isync.password");
			dbUserName = p.getProperty("target.db.user");
			dbPassword = p.getProperty("target.db.pass");
			x = p.getProperty("target.db.url");
			if(x != null) setJdbcUrl(x);
			x = p.getProperty("target.db.driver");
			if(x != null) setJdbcDriver(x);
			// Any value other than exactly Y, including lower-case y, turns tracing off.
			x = p.getProperty("isync.trace");
			if(x != null) {
				if( x.equals("Y")) trace = true;
				else	trace = false;
			}
			x = p.getProperty("isync.encoding");
			if(x != null) {
				// The chosen code page is printed to standard output each time it is set, in
				// addition to the debug log line below.
				System.out.println("code page "+x);
				codepage = x;
				if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
					log.log( "codepage "+x);
			}
			x = p.getProperty("isync.messageSize");
			if( x != null) {
				// Kept as the text given. The message size is not parsed or checked here.
				transferMax = x;
				if(trace && log != null) log.log("user msgsize "+x);
			}
	    }
		this.service = this;
		// The superclass gets the user and password read above, which are null when those keys
		// were missing from the properties.
		super.setService(uri, user, password);
		return service;
	}
	
	/**
	 * @return the version of Mobile Library that is used
	 */
	public int getVersion() {
		return 134283776;
	}

	/**
	 * get the date mx was built	
	 */
	public String getBuildDate() throws ISyncException {
		return "2004-10-02";
	}

	
	/**
	 * Read the session number and the config database. If the config
	 * database cannot be read, the subscription sets are purged and the
	 * schema is created.
	 * @return this config store
	 */
	public ISyncConfigStore getConfigStore(String unusedPath) throws ISyncException {
		// The start time is taken only at performance level above 3; configTime is computed from
		// it below under the same level, and only when a log exists.
		long configStart = 0;
		if(DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) configStart = System.currentTimeMillis();
		if(trace && log != null) log.log("getConfigStore()");
		/* read the db2j config db and pass the subscription sets and
		 * subscriptions to serverStateful.
		 */
		sessNoSE = readSessionNumber();
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL>5)
			log.log(" set sessNoSE to "+sessNoSE);

		// Any exception that readConfigDB reports resets the subscription
		// sets and creates the schema.
		
		try {
			// readSessionNumber has usually opened conn already, or has thrown ISyncException when
			// it could not connect. A failure here therefore comes from the driver or the dsy.db2*
			// tables, for example when they do not exist yet. Any exception, not only SQL errors,
			// resets memory to a single CONFIG set.
			readConfigDB(configDbName);
		} catch (Exception e) {
			purge();
             // Given null, createSchema opens and closes its own statement. The config tables
             // themselves are not made here; writeConfigDB creates them when it next runs.
             createSchema(null);
	   }
	   // The dump runs whenever a log exists, regardless of the debug flags.
	   if(log != null) DB2jDebug.dumpSubSets(allSubSets, "getConfigStore", log.getStream());
	   if(log != null && DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL>3) {
	   	long end = System.currentTimeMillis();
	   	log.log("PERF: Time to readConfig or purge/createSchema (millis) "+(end - configStart));
	   	configTime = end - configStart;
	   }
	   return this;
	}

	 /**
	  * With a null statement it makes and later closes its own, opening conn if needed. A
	  * statement passed in is used and left open for the caller, as writeConfigDB and
	  * persistSessionNumber need it afterwards.
	  */
	 private void createSchema(Statement stmt) {
        boolean createdStmt = false;
        if (dsySchemaCreated)
            return;
            
        try {
            if (stmt==null) {
            // open the database
                createdStmt = true;
                if (conn == null) 
                    conn = openJDBCDatabase();
                stmt = conn.createStatement();
            }
            // create the schema to hold info
            execute(stmt, "create schema dsy", true);
            dsySchemaCreated = true;
        } catch (SQLException sqle) {
            // Only getting a connection or a statement can land here, since execute swallows the
            // create error. The flag then stays false and the next call tries again.
            if(log != null &&  DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10) {
                log.log("Failed to create schema");
                printSQLExceptions(sqle);
            }
        } finally {
            try {
               if (createdStmt && stmt != null)
                    stmt.close();
            } catch (SQLException e) {}
        }
    }

	/**
	 * @return the host associated with the service
	 */
    public String getHost() {
        return host;
    }

	/**
	 * @return the port associated with the service
	 */
 
    public String getPort() {
        return port;
    }
	
/**
 * Either the isync.encoding value taken by createSyncService, or the superclass's codepage as it
 * was.
 */
public String getCharEncoding() { return codepage; }

	public ISyncDriver getSyncDriver() { 
		if( trace && log != null) log.log("getSyncDriver()");
		return this; 
	}

	private ISyncSubscriptionSet [] ssArray;
	/**
	 * @return an array of subscription sets. Starts with 1, since 0 is the 
	 * CONFIG table and not part of the public array. If there are no 
	 * subscription sets, return null
	 */
	public ISyncSubscriptionSet [] getSubscriptionSets() {
		if( trace && log != null) log.log("getSubScriptionSets()");
		// Index 0 of allSubSets is taken to be the CONFIG set, so a size of 1 means there are no
		// user sets. With three entries, the result holds the sets at indexes 1 and 2.
		if( allSubSets == null || allSubSets.size() == 1) return null;
		// The array is cached and reallocated only when it is missing or shorter than needed, so
		// callers receive the same array object across calls.
		if( ssArray == null || ssArray.length < allSubSets.size() - 1) {
			ssArray = new ISyncSubscriptionSet[allSubSets.size() - 1];
		}
		for(int ss = 1; ss < allSubSets.size(); ss++) {
			ssArray[ss - 1] = (ISyncSubscriptionSet) allSubSets.elementAt(ss);
			if (log != null) log.log("\tssArray["+(ss-1)+"] = "+ssArray[ss-1]);
		}
		return ssArray;
	}

	/**
	 * Completely purge all subscriptions from the system. No
	 * synchronization packets are generated for the deletions.
	 * Make a new CONFIG subSet.
	 */
	public final void purge() {
		// The CONFIG set built here has a null id, status 1 and mode 2, and its one subscription
		// has a null name. readSubscription builds a similar entry when it reads a set with a null
		// id.
		if(trace && log != null) log.log("purge()");
		// Only the in-memory list is cleared; the config tables keep their rows until
		// writeConfigDB rewrites them.
		allSubSets.removeAllElements();
		ISyncSubscriptionSet subSet = new ISSSet(CONFIG_NAME, null, 1, 2);
		ISyncSubscription subscription = new ISyncSubscription(null, "configentry");
		((ISSSet)subSet).addSubscription(subscription);
		allSubSets.addElement(subSet);
		if(log != null) DB2jDebug.dumpSubSets(allSubSets, "purge", log.getStream());
	}

  // status of provider
	private byte status = 1;
	/**
	 * Number of extra leading values in a conflict row: the conflict type and reason that doInsert
	 * reads before the table columns.
	 */
	private static final int CONFLICT_META_NUM_COLS = 2;
	
	/**
	 * @return the status of this datastore
	 */
	public byte getStatus() { return status; }

	private static final byte
		ST_START = 0,
		ST_CREATE = 1,
		ST_TABLE = 2,
		ST_COPYREST = 3;


	/**
	 * Default constructor
	 */
    public DB2jISyncProvider() {
        // Each constructor sets the same device name and client version; only the DataSource form
        // also keeps a data source.
        super(null);
        setDeviceName("11");
        setClientVersion("8.0.1");
    }
    
	/**
	 * Contructor that provides a PrintStream used to write to log, trace, and 
	 * perf debugging info.
	 */
    public DB2jISyncProvider(PrintStream stream) {
        super(stream);
        setDeviceName("11");
        setClientVersion("8.0.1");
    }
    
    /**
     * Constructor
     * @param ds DataSource of the database
     * @param stream PrintStream used as an output stream for trace and perf data
     *
     */
     public DB2jISyncProvider(DataSource ds, PrintStream stream) {
        // Only this constructor supplies a DataSource, which then takes precedence over jdbcUrl
        // for every connection.
        super(stream);
        this.ds = ds;
        setDeviceName("11");
        setClientVersion("8.0.1");
    }


    /**
     * Closing and nulling conn means the next method that needs the database opens a fresh
     * connection through openJDBCDatabase; close errors are dropped.
     */
    protected void endSync() {
      if (conn != null) {
              try  {
                  conn.close();
                  } catch (SQLException sqle) {}
                  finally {
                     conn = null;
                  }
              }
      // The three totals are reported together, and only when a log exists with performance level
      // above 3.
      if (log != null && DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
      		log.log("PERF_TOTAL: Total time to read/write Config: "+configTime);
      		log.log("PERF_TOTAL: Total time to manipulate triggers: "+totalTriggerTime);
      		log.log("PERF_TOTAL: Time to open database "+ openDbTime);
      	}
    }


	/**
	 * Takes effect at the next loadDriver or readConfigDB; a connection already open is not
	 * affected.
	 */
	private void setJdbcDriver(String driver) {
		jdbcDriver = driver;
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
			log.log( "set Driver to "+driver);
	}
	/**
	 * Changing the URL affects only connections opened afterwards; an open conn keeps its database
	 * until endSync or close.
	 */
	private void setJdbcUrl(String url) {
		jdbcUrl = url;
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
			log.log(" Set jdbc Url to " + url);
	}
	
	/**
	 * Class.forName loads and initialises the driver class, which is how a JDBC driver registers
	 * with DriverManager; newInstance also builds one object. Any failure is printed with the
	 * driver name and rethrown as ISyncException, which readSessionNumber answers with the default
	 * session number 1.
	 */
	private void loadDriver() throws ISyncException {
		try  {
			Class.forName(jdbcDriver).newInstance();
		} catch   (Exception e)   {

			System.err.println("Could not load driver - please check your CLASSPATH "+ jdbcDriver +" "+ e.getMessage());
			throw new ISyncException(e.toString());
		}
	}

	/**
	 * New sets start with status 1, the same status purge gives the CONFIG set.
	 */
	protected final ISyncSubscriptionSet getNewSSS( String name, String id, int mode) {
		return (ISyncSubscriptionSet) new ISSSet(name, id, 1, mode);
		
	}
	

	
	/**
	 * get the subscriptions of a subscription set
	 */
	protected final Vector SSS_getSubscriptions(ISyncSubscriptionSet sss) {
		// This helper and the two after it cast to ISSSet, so every subscription set handled by
		// this provider must be one. The sets made by getNewSSS, purge and readConfigDB are.
		return ((ISSSet)sss).getSubscriptions();
	}


	protected final void SSS_addSubscription(ISyncSubscription sub, ISyncSubscriptionSet sss) {
		((ISSSet)sss).addSubscription(sub); 
	}

	protected final void SSS_setSyncState(ISyncSubscriptionSet sss, boolean enable, int mode) { 
		((ISSSet)sss).setSyncState(enable, mode); 
	}
	

	/**
	 * open a POST HttpURLConnection to the url on java platform
	 */
	 protected final Object openUrlConnection(String url)
    		throws IOException, MalformedURLException {
    		// Request method, headers and the output flag must all be set before any stream is
    		// taken, because HttpURLConnection makes the connection when a stream is first
    		// requested.
    		HttpURLConnection httpConn = null;
    		URL myURL = new URL(url);
               httpConn = (HttpURLConnection)myURL.openConnection();
               httpConn.setRequestMethod("POST");
               httpConn.setRequestProperty("Content-type","application/octet-stream");
               httpConn.setDoInput(true);
               httpConn.setDoOutput(true);
               return httpConn;
    	}

    	/**
    	 * HttpURLConnection returns -1 when the response carries no length.
    	 */
    	protected final int getContentLength(Object httpConn) throws IOException {
    		return ((HttpURLConnection) httpConn).getContentLength();
    	}

    	protected final DataInputStream getConnectionInputStream(Object httpConn) 	throws IOException {
    		return new DataInputStream(((HttpURLConnection) httpConn).getInputStream());
    	}

    	protected final DataOutputStream getConnectionOutputStream(Object httpConn)
      		throws IOException {
      		return new DataOutputStream(((HttpURLConnection)httpConn).getOutputStream());
    	 }

        /**
         * When the status cannot be read, the error stream is fetched and dropped, and the
         * original IOException is then rethrown to the caller.
         */
        protected final int getResponseCode(Object httpConn) throws IOException {
            try {
               return ((HttpURLConnection) httpConn).getResponseCode();
            } catch (IOException ioe) {
            	((HttpURLConnection) httpConn).getErrorStream();
            	throw ioe;
            }
    	}

    	 protected final String getHeaderField(Object httpConn, String key) 
    					throws IOException {
           return ((HttpURLConnection) httpConn).getHeaderField(key);
         }

    	/**
    	 * With HttpURLConnection, index 0 gives the status line and higher indexes give the header
    	 * values in order.
    	 */
    	protected final String getHeaderField(Object httpConn, int n) throws IOException {
          return ((HttpURLConnection) httpConn).getHeaderField(n);
        }
    		
        protected final void setRequestProperty(Object httpConn, String key, String value) 
    				throws IOException {
           ((HttpURLConnection) httpConn).setRequestProperty(key, value);
        }

    	protected final void 	closeConnection(Object httpConn) throws IOException {
    		((HttpURLConnection) httpConn).disconnect();
    	}

        /**
         * The CONFIG set's subscription has a null name and is skipped here, so no transaction is
         * opened for it; endSubscriptionSetSync skips it the same way.
         */
        protected final void beginSubscriptionSetSync(ISyncSubscription sub) throws SQLException {
          String subName = sub.getName();
          if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5)
       		 log.log( "beginSubscriptionSetSync "+subName);
          if (subName == null) return;
          
          if (conn == null) {
              conn = openJDBCDatabase();
              }
          
          if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5) log.log("set autocommit off");
          // With autocommit off, every row applied for this subscription is either committed
          // together by endSubscriptionSetSync or discarded by abortSubscriptionSetSync.
          conn.setAutoCommit(false);
      }

      /**
       * Expects conn to have been opened by beginSubscriptionSetSync for the same subscription;
       * with conn still null, a named subscription would throw NullPointerException.
       */
      protected final void endSubscriptionSetSync(ISyncSubscription sub) throws SQLException {
        String subName = sub.getName();
        if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5) 
        	log.log("endSubscriptionSetSync");
        if (subName == null) return;
       
        // Commits only when a transaction is open, then restores autocommit so that later config
        // writes commit immediately.
        if (!conn.getAutoCommit()) 	{
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5) log.log("commit");
            conn.commit();
        }
        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>5) log.log( "set autocommit on");
        conn.setAutoCommit(true);       
    
      }


      /**
       * Takes no subscription, so it does not skip the CONFIG entry, and it needs conn to be open.
       */
      protected final void abortSubscriptionSetSync() throws SQLException {

      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5) 
      	log.log("abortSubscriptionSetSync");
      	 if (!conn.getAutoCommit()) 	{
      	       if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>5) log.log("set autocommit on");
      		    // Rolling back drops every row applied since beginSubscriptionSetSync turned
      		    // autocommit off.
      		    conn.rollback();
      	  }
                 if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
                     log.log("set autocommit on");
                 // Autocommit is turned back on even when no rollback was needed.
                 conn.setAutoCommit(true);
                
      }

      /**
       * The superclass is closed first. The shared connection is then closed, ignoring errors, and
       * nulled so a later use reopens it.
       */
      public final void close() {
    	  if(trace && log != null) log.log("close()");
    	  super.close();
       	  if (conn != null) {
    		  // close any users connections
    		  try  {
    			  conn.close();
                    } catch (SQLException sqle) { }
                conn = null;
    	  }
      }

     /**
      * Returns the failure instead of throwing it. With ignore true even a failure yields null, so
      * callers of that form cannot tell success from failure. writeConfigDB, for example, drops
      * its tables this way whether or not they exist.
      */
     private SQLException execute(Statement stmt, String cmd, boolean ignore) {
            if(log != null &&  DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>5)  
    	            log.log("execute: "+cmd);
            try {
                stmt.execute(cmd);
            } catch (SQLException sqle) {
                if (ignore)
                    return null;
                else
                    return sqle;
                }
            return null;
     }

        /**
         * Walks the getNextException chain, so errors the driver attaches behind the first one are
         * logged too. A null argument logs nothing.
         */
        private void printSQLExceptions(SQLException sqle) {
         	if (log == null) return;
             while (sqle != null) {
                 log.log("Error: "+sqle.toString());
                 sqle = sqle.getNextException();
             }
        }
        
        protected void updateConfigDBSubSetMode(String subSetName, int mode) {
        	Statement stmt = null;
        	// quotes in the name are doubled so it stays one SQL literal
        	String quotedName = (subSetName == null) ? null : subSetName.replace("'", "''");
        	String cmd = "update dsy.db2subsets set mode = "+mode+" where name = '"+quotedName+"'";
        	if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5)
        		log.log( " updateConfigDBSubSetMode : set mode for "+subSetName+"="+mode);
        	try {
        	 	stmt = conn.createStatement();
                            
            	// execute ignores the update's own failure, so the catch below sees only errors
            	// from creating or closing the statement.
            	execute(stmt, cmd, true);
            	// The statement is closed here and again in finally; closing a JDBC Statement that
            	// is already closed has no effect.
            	stmt.close();
            }
        	catch (SQLException sqle)
        	{
             if( log != null) log.log("cmd "+cmd+" failed "+sqle.toString());
            } finally {
            	try {
            		if (stmt != null) stmt.close();
            	 	}
             	catch (SQLException sqle){}
            }
        }
        
            /**
             * Write the config data to the database
             * The table names begin with "dsy.db2".
             * @throws SQLException
             */
        protected final void writeConfigDB() throws SQLException {
             // Each call rewrites the whole configuration from allSubSets. The four tables are
             // dropped, recreated empty and refilled, so rows of sets no longer in memory
             // disappear.
             Statement stmt = null;
             if (conn == null) {
                 conn = openJDBCDatabase();
             }
            
                stmt = conn.createStatement();

            // Drop failures, such as tables that do not exist on a first write, are ignored.
            String cmd = "drop table dsy.db2subsets";
            execute(stmt, cmd, true);
          
            cmd = "drop table dsy.db2subscriptions";
            execute(stmt, cmd, true);

            cmd = "drop table dsy.db2tables";
            execute(stmt, cmd, true);

            cmd = "drop table dsy.db2tableSchema";
            execute(stmt, cmd, true);
                              
        
            // Makes sure schema dsy exists before the create statements; the statement passed in
            // stays open for them.
            createSchema(stmt);
            // Column order matters: readConfigDB reads this table with select * by position as
            // mode, name, id, status, enabled. A create failure is only printed.
            SQLException sqle = execute(stmt, "create table dsy.db2subsets "+"(mode smallint, name varchar(18), id varchar(40), status smallint, enabled smallint)", false);
            printSQLExceptions(sqle);
          
            sqle = execute(stmt, "create table dsy.db2subscriptions "+"( name varchar(18), id varchar(40),  subSetId varchar(40), subtype int, destFile varchar(128))", false);
            printSQLExceptions(sqle);
        
            // flags holds READONLY_TABLE for a read-only table; rows are found again by the
            // subscription id in the first column.
            sqle = execute(stmt, "create table dsy.db2tables "+ "(id varchar(40), name varchar(128), tabschema varchar(128), numCols int, flags int)" , false);
            printSQLExceptions(sqle);

            sqle = execute(stmt, "create table dsy.db2tableSchema "+"(type char(1), name varchar(128), dmlStmt varchar(4096))", false);
            printSQLExceptions(sqle);
       
            
             if( stmt != null) stmt.close();

             // The three inserts are prepared once and reused for every set, subscription and
             // table written below.
             String pstmtString = "insert into dsy.db2subsets values(?, ?, ?, ?, ?)";
            
             PreparedStatement pstmt =  conn.prepareStatement(pstmtString);

             String subs = "insert into dsy.db2subscriptions values (?, ?, ?, ?, ?)";
             PreparedStatement pstmt2 = conn.prepareStatement(subs);

             String tabs = "insert into dsy.db2tables values (?, ?, ?, ?, ?)";
             PreparedStatement pstmt3 = conn.prepareStatement(tabs);

             // The CONFIG set is written like any other set, with its null id stored as SQL NULL
             // through setVarChar.
             for(int ss = 0; ss < allSubSets.size(); ss++) {
                 ISSSet subSet = (ISSSet) allSubSets.elementAt(ss);
                        
             // insert one row into db2subsets for the subscription set
                 int syncMode;
                 syncMode = subSet.getSyncMode();
                 pstmt.setShort(1, (short) syncMode);

                 String name = subSet.getName();
                 setVarChar(pstmt, 2, name);

                 String id = subSet.getId();
                 setVarChar(pstmt, 3, id);
            
                 pstmt.setShort(4,(short) subSet.getStatus());
                 
                 boolean enabled = subSet.isEnabled();
                 // Stored as 1 or 0; readConfigDB enables a set only for the value 1.
                 if(enabled) pstmt.setShort(5, (short) 1);
                 else pstmt.setShort(5, (short) 0);
                 if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL>5) 
                 	log.log("SubSet #"+ss +" "+name+"  id "+id+" mode "+syncMode);
                 pstmt.execute();

                 // The set's subscriptions and their tables are written right after the set's own
                 // row, reusing the prepared inserts.
                 writeSubscription( conn, pstmt2, pstmt3, subSet);
             }
             
             pstmt.close();
        
             pstmt2.close(); 
             pstmt3.close();
                     
         } // end writeConfigDB

  /**
   * A null value is bound with setNull and type VARCHAR, so the column holds SQL NULL rather than
   * a string.
   */
  private void setVarChar(PreparedStatement pstmt, int col, String val) throws SQLException {
	  if (val == null) {
		  pstmt.setNull(col, java.sql.Types.VARCHAR);
		  
	  } else {
		  pstmt.setString(col, val);
	  }
  }
	/**
	 * Writes the subscriptions of a subscription set into the config db
	 * @param conn
	 * @param subInsert insert into dsy.db2subscriptions
	 * @param tableInsert insert into the tables of the config db
	 * @param subSet
	 * @throws SQLException
	 */
  private final void writeSubscription(Connection conn, 
		  			PreparedStatement subInsert, PreparedStatement tableInsert,
		            ISSSet subSet)
		  			  throws SQLException {
     
    // get subscriptions
    Vector subs = subSet.getSubscriptions();
    if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
      log.log("writeSubscriptions subs "+subs);
    // A set without a subscription vector writes no subscription rows.
    if (subs == null) return;
    // The CONFIG set's id is null, so its subscription row is stored with a null subSetId.
    // readSubscription never selects such rows; for a null set id it makes the config entry
    // itself.
    String subSetId = subSet.getId();		    
    int subSetSyncMode = subSet.getSyncMode();
    
    // A failure on one subscription is printed and ends the loop, so later subscriptions of this
    // set are not written. The caller still goes on to the next set.
    try {

      // loop for each subscription
      for (int s=0; s < subs.size(); s++) {
        ISyncSubscription sub =
               (ISyncSubscription)subs.elementAt(s);
        String subName = sub.getName();
        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
           log.log("Subscription #"+s+" "+subName);

        setVarChar (subInsert, 1, subName);
        
        String id = sub.getId();
        setVarChar (subInsert, 2, id);
        setVarChar (subInsert, 3, subSetId);
        
        
        int subType = 0;
        String destFile = null;
        // The stored subtype decides which class readSubscription rebuilds: 0 and 1 a plain
        // ISyncSubscription, 2 a FileSubscription with its destination file.
        subType = sub.getSubscriptionType();
        // Only a FileSubscription has a destination file; for other types destFile stays null and
        // is bound as SQL NULL.
        if (sub instanceof FileSubscription) {
        	FileSubscription fsub = (FileSubscription)sub;
        	destFile = fsub.getDestFileName();
        }
        subInsert.setInt(4, subType);
        setVarChar (subInsert, 5, destFile);
        
        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
           log.log(" execute insert to dsy.db2subscriptions "+subName+
            " id "+id+" subSetId "+subSetId+" subType "+subType+
             " destFile "+destFile);
        
        subInsert.execute();
       
        // Tables are written under the subscription id, which readTables uses to find them again.
        writeTables(tableInsert, id, sub, subSetSyncMode);
      }      
    } catch (SQLException sqle) {
    	printSQLExceptions(sqle);
	}
  }
  
  private void writeTables (PreparedStatement pstmt,  
		  					String id, 
		  					ISyncSubscription sub,
		  					int subSetSyncMode)
		  					throws SQLException {

    // A subscription without table metadata writes no table rows.
    Vector tables = sub.getTableMetaDataVector();
    if (tables == null)
      return;
  
    // loop for each table in subscription
    CSTableMetaData csrs;
    
    for (int t=0; t < tables.size(); t++) {
      csrs = (CSTableMetaData)tables.elementAt(t);
      
      String tableName = csrs.getTableName();
      String schema = csrs.getSchemaName();
        
      boolean readOnlyTable = csrs.isReadOnlyTable();
      // Only the read-only bit is stored; readTables restores it from flags & 1.
      int flags = 0;
      if (readOnlyTable)
        flags = 1;
      
      int numCols = csrs.getNumCols();
      
      if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
        log.log("id "+id+" name "+tableName+" schema "+schema+" numCols "+numCols);
            
      pstmt.setString(1, id);                // subscription ID
      pstmt.setString(2, tableName);	     // table name
      pstmt.setString(3, schema);
      pstmt.setInt(4,  numCols);		   	 // Number of Cols
      pstmt.setInt(5,  flags);				 // Flags, Read-Only
      
      if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
        log.log("execute insert to tables "+id+" name "+tableName+" numCols "
        + numCols+" schema "+schema);
      pstmt.execute ();
      
      // The create statement and the index statements follow the table row, so readTables can
      // restore the table's DDL by name.
      writeTableInfo(csrs);
      
      // For subscription type 1, the local table is created here if possible. createUploadTable
      // returns false when the create fails, for example because the table already exists, so
      // triggers are made only with a newly created table.
      if (sub.getSubscriptionType() == 1) {
        // create Upload table
    	if (createUploadTable(csrs, sub)) {  // false if the table could not be created
    		try {
    			// create trigger
    			createTriggers(csrs, tableName, 7);
    		} catch (SQLException sqle) {
    			if (log != null)
    				log.log("Create UPLOAD triggers failed "+sqle.toString());
    		}
    	}
      }
    }
    
    
  }
 
	/**
	 * Creates the tables of a subscription that have not been created yet.
	 * @param subSetSyncMode
	 * @param subscription
	 */
  
  protected void createEmptyTables (int subSetSyncMode, ISyncSubscription subscription) {
		
		if (log != null)
		   log.log("createEmptyTables: "+subscription);

		
		// A null subscription has been logged above and is then ignored.
		if (subscription == null) 
			return;
		
		// create tables
		Vector tabs = subscription.getTableMetaDataVector();
	    
	    if (tabs == null) 
	      return;	    
	    
	    // to each table, create
	    CSTableMetaData csrs;
	    for (int t=0; t < tabs.size(); t++) {
	      csrs = (CSTableMetaData)tabs.elementAt(t);
	      // create the tables that were not created yet
	      if (csrs != null && !atomicSync) {
	    	  // Runs only in mode 2 and outside an atomic sync, and skips tables already marked
	    	  // created; calling this twice creates nothing the second time.
	    	  if (    (subSetSyncMode == 2)
	    			  && !csrs.wasCreated()) {
			      try {
			    	  if (log != null)
			    	     log.log("createEmptyTables: "+csrs.getTableName());
			    	  
			    	  // Creates the table, then all three trigger kinds with their history table.
			    	  // A failure of either is printed, and the loop moves on to the next table.
			    	  createTable(csrs);
			    	  createTriggers(csrs, csrs.getTableName(), 7);
			      } catch (SQLException sqle) {
			    	  if (log != null)
			    	     log.log("createEmptyTables: Create failed ");
			    	  printSQLExceptions(sqle);
				}
	      
			      
	    	  }
	      }
	    }
		
	}
	
   
   
	/**
	 * Updates the column counts of the subscription's tables in the config DB.
	 * @param sub
	 * @exception SQLException
	 */
   
	private void updateConfigDBTableColNums (ISyncSubscription sub) throws SQLException {

		// Called from applyUpdatesToDatabase after an atomic sync in mode 2, so that dsy.db2tables
		// gets the column counts now held in memory.
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 2)
		   log.log("updateConfigDBTableColNums "+sub);


		Vector tables = sub.getTableMetaDataVector();
	    
	    if (tables == null) 
	      return;	    
	    
	  // Update db2tables setting numCols
	    
	    String uptabs = "update dsy.db2tables set numcols = ? where name = ? and tabschema = ?";
	    
		// Prepared before the try, so a failure here leaves nothing to close; both statements are
		// closed in the finally block.
		PreparedStatement pstmt = conn.prepareStatement(uptabs);
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 9)
			log.log("updateConfigDBTableColNums: "+uptabs);
		
		
		
		PreparedStatement stmt = null;
		
		try {
			
			CSTableMetaData csrs;
			for (int t=0; t < tables.size(); t++) {
				
				csrs = (CSTableMetaData)tables.elementAt(t);
				String tableName = csrs.getTableName();
				String schema = csrs.getSchemaName();
				int numCols = csrs.getNumCols();
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
					log.log("update db2tables where name="+tableName+
							" & schema="+schema+
							" set numCols="+numCols);
				
				// Rows without a schema are matched by name alone, using a second statement
				// prepared on first need and reused. Its failures are printed and swallowed, while
				// failures on the schema path are rethrown.
				if (schema != null) {
					// Binding order follows the SQL text: numcols first, then name, then
					// tabschema.
					pstmt.setInt(1, numCols);
					pstmt.setString(2, tableName);
					pstmt.setString(3, schema);
					pstmt.execute();
				} else {

					try {
						if (stmt == null) 
							stmt = conn.prepareStatement("update dsy.db2tables set numCols = ? where name = ?");

						stmt.setInt(1, numCols);
						stmt.setString(2, tableName);
						stmt.execute();
					} catch (SQLException se) {
						printSQLExceptions(se);
					}
				}
			}
			
		} catch (SQLException sqle) {
			if (log != null) 
				log.log("updateConfigDBTableColNums failed");
			printSQLExceptions(sqle);
			// The rethrown error reaches applyUpdatesToDatabase, which turns it into an
			// ISyncException.
			throw sqle;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (stmt!=null)
				stmt.close();
		}
		
	}

	/**
	 * Writes the create statement and the index statements of a table
	 * into the config db
	 * @param csrs
	 * @throws SQLException
	 */
   
	private void writeTableInfo(CSTableMetaData csrs) throws SQLException {
		   
		PreparedStatement stmt = conn.prepareStatement("insert into dsy.db2tableSchema values (?, ?, ?)");

		// 	 write download store to config db as db2tableschema - type = C(reate)
		
		// get CSTableMetaData
		//
		String tableName = csrs.getTableName();
		// The stored create statement is the one CSTableMetaData holds. createTable, openTable and
		// recreateCopyTables add the schema or copy prefix only when they run it.
		String createTable = csrs.getTableInfo();
		// get indexes

		java.util.Vector indexes = csrs.getIndexes();


		try {
			// The C row is written first. On failure the statement is closed and the error goes up
			// to writeSubscription, which stops writing that set's subscriptions.
			stmt.setString(1, "C");
			stmt.setString(2, tableName);
			stmt.setString(3, createTable);
			stmt.execute();
		} catch (SQLException sqle) {

			printSQLExceptions (sqle);
			stmt.close();
			throw sqle;
		}

		// A table without indexes gets only its C row.
		if (indexes != null) {
			// for each index, write it as type = I(ndex)
			String createIndex = null;
			for (int i=0; i < indexes.size(); i++) {
				createIndex = (String)indexes.elementAt(i);
				//
				// write to db2tableschema
				try {
					stmt.setString(1, "I");
					stmt.setString(2, tableName);
					stmt.setString(3, createIndex);
					stmt.execute();
				} catch (SQLException sqle) {
					printSQLExceptions(sqle);
					stmt.close();
					throw sqle;
				}

			}
		}

		stmt.close();
	}

  

 private boolean createUploadTable (CSTableMetaData csrs, ISyncSubscription sub) {
  	 Statement st = null;
  	 // Run with an empty prefix, so the table keeps its own name, qualified by its schema when it
  	 // has one.
  	 String createStmt = csrs.getTableInfo();

    	// Without a statement nothing can be created, so false is returned and the caller makes no
    	// triggers.
    	try {
			st = conn.createStatement();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("Failed to createStatement: "+sqle.getMessage());
		
			printSQLExceptions (sqle);
			return false;
		}
   		// if schema, we need to issue a create schema
   		//
   		String schema = csrs.getSchemaName();
   		// The schema is created once per table metadata. An error because it already exists is
   		// ignored, and the mark makes later calls skip this step.
   		if (schema != null) {
   			if (csrs.isSchemaCreated() == false) {
   				execute(st, "create schema "+schema, true);
   				csrs.setSchemaCreated();
   			}
   		}
		
		// prefix the table name in createStmt
		//
		String pfx = "";
		// An empty prefix and verb -1 only put the schema before the table name; no copy-table
		// name is recorded in csrs.
		createStmt = prefixTableName(csrs, createStmt, pfx, -1);
		
		if (log != null && DB2jDebug.DB2j_DEBUG)
			log.log("createUploadTable "+createStmt);
		
		try {
			st.execute(createStmt);
			if (log != null && DB2jDebug.DB2j_DEBUG)
				log.log("\tSUCCEEDED");
  
		}	catch (SQLException sqle) {
			// Any create failure, including an existing table, returns false without logging.
			return false;
		} finally {
			closeStatement(st);
		}
		
	 	return true;
    
  }
  	
  
	/**
	 * Reads the subscription sets, their subscriptions and tables
	 * from the config DB.
	 * @param configDbName
	 * @exception Exception
	 */
   
	protected void readConfigDB(String configDbName) 
	throws  java.io.IOException, Exception {

		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
			log.log("readConfigDB");

		// loads the JDBC driver

		try {
			// Loads the driver itself, so the read can run before any connection exists. Unlike
			// loadDriver, the failure message does not name the driver.
			Class.forName(jdbcDriver).newInstance();
		} catch (Exception e) {
			System.err.println("Could not load " +
			"driver - please check your CLASSPATH");
			throw new ISyncException(e.toString ());
		}

		// Sets are collected in a new vector and placed in allSubSets only after everything was
		// read. A failure leaves the old list in place until the caller's purge.
		Vector configSubSets = new Vector (2);


		// read from config db, fill in the
		//
		Statement stmt = null;
		ResultSet rs = null;

		try {
			if (conn == null)
				conn = openJDBCDatabase();

			stmt = conn.createStatement();

			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log(" Select * from dsy.db2subsets");

			// Read with select * by position, relying on the column order writeConfigDB used:
			// mode, name, id, status, enabled.
			rs = stmt.executeQuery("select * from dsy.db2subsets");

			short mode;  
			String name;
			String id;
			int status;
			int enabled;

			ISSSet subSet = null;   	  		
			while (rs.next()) {

				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log(" Got a row ");

				mode = rs.getShort(1);	            
				name = rs.getString(2);
				// get Id
				id = rs.getString(3);
				status = rs.getShort(4);
				enabled = rs.getShort(5);

				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
					log.log(" SUBSET:  name "+name
							+" id "+id
							+" mode "+mode
							+" status "+status
							+" enabled "+enabled);

				// The constructor takes status before mode, the reverse of the column order.
				subSet = new ISSSet(name, id, status, mode);
				
				// Only 1 enables the set; 0 or any other value disables it.
				if (enabled == 1)
					subSet.enable();
				else
					subSet.disable();

				configSubSets.addElement(subSet);  

			}  // each subset	
			// Closed and nulled here so the finally block does not close them a second time.
			rs.close();
			stmt.close();
			rs=null;
			stmt = null;
		
			ISyncSubscription sub;
			
			// for each subSet, get the subscriptions
			for (int ss=0; ss < configSubSets.size(); ss++) {
				subSet = (ISSSet)configSubSets.elementAt(ss);

					// Subscriptions are read per set by set id, then each subscription's tables by
					// subscription id. The set's sync mode decides whether schemas count as
					// already created.
					readSubscription (conn, subSet);

					Vector subs = subSet.getSubscriptions();
					if (subs == null) 
						continue;
					int syncMode = subSet.getSyncMode();
					// for each subscription, read the tables
					for (int s = 0; s < subs.size(); s++) {
						
						sub = (ISyncSubscription)subs.elementAt(s);
						id = sub.getId();
					
						// read tables
						readTables(conn, sub, id, syncMode);
					}
				
			}
			
			

			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) 
				DB2jDebug.dumpSubSets (configSubSets, "readConfig", log.getStream());


		} catch (Exception e) {
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
				log.log("readConfigDB Exception "+e.toString());
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 99)
				e.printStackTrace(stream);
			// Rethrown unchanged; getConfigStore treats any exception as a reason to purge.
			throw e;
		} finally {

			// cleanup
			try {
				if (rs!=null)
					rs.close();
				if (stmt!=null) {
					stmt.close();
				}
			} catch (Exception ce) {
				// A close failure is turned into a plain Exception and thrown even when the read
				// itself succeeded; getConfigStore answers it with a purge too.
				throw new Exception ("Can't close rs or stmt "+ce.getMessage());
			}
		}

		// Reached only when reading succeeded; until this point allSubSets kept the previous sets.
		this.allSubSets = configSubSets;

		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
			log.log("readConfigDB done");

	}
	
	private void readSubscription (Connection conn, ISSSet subSet) throws SQLException {

		ISyncSubscription subscription;
		
		
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log("readSubscription 's ");

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			// Select just the subscriptions for this subSet

			String subSetId = subSet.getId();
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log("readSubscription subSetId is "+subSetId);
			
			// A null set id marks the CONFIG set, whose subscription is not stored by id, so the
			// entry with a null name is made directly instead of querying.
			if (subSetId == null) {
				// create the null subscription.
				subscription = new ISyncSubscription(null,
						       "configentry",
						       null);
                subSet.addSubscription (subscription);
				return;
			}

			// The four needed columns are selected by name, so this query does not depend on the
			// column order of the table.
			String query = 
				"select name, id, subtype, destfile from dsy.db2subscriptions where subSetId = ?";
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log(" Issue : "+query);

			stmt = conn.prepareStatement(query);
			stmt.setString(1, subSetId);
			rs = stmt.executeQuery();
			
			String name, id, dest;
			int subType;

			// for this subset, read subscription info
			while (rs.next()) {

				name = rs.getString(1);	            
				// get Id
				id = rs.getString(2);
				
				subType = rs.getInt(3);
				
				dest = rs.getString(4);
				if (rs.wasNull()) 
					dest = null;

				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1)
					log.log(" CONFIG_SUBSCRIPTION "
							+" name "+name
							+" id "+id
							+" subType "+subType);

				subscription = null;
				// Types 0 and 1 both build a plain ISyncSubscription; type 1 also records its
				// type, which writeTables and copyTableToBaseTables test.
				if (subType == 0) {
					subscription = new ISyncSubscription (name, id);
				} else if (subType == 1) {
					subscription = new ISyncSubscription (name, id);
					subscription.setSubscriptionType(subType);
				} else if (subType == 2) {
					// FileSubscription takes id, destination and name in that order, unlike the
					// name-first ISyncSubscription constructor.
					subscription = new FileSubscription (id, dest, name);
				}

				subSet.addSubscription (subscription);
			}

		} finally {

			// cleanup
			if (rs!=null)
				rs.close();
			if (stmt!=null) {
				stmt.close();
			}
		}	

		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log("readSubscription's DONE");
	}

    /** 
     * Read the table definitions of a subscription from the DB2j catalog tables
     * @param conn JDBC connection
     * @param sub  Subscription the tables are added to
     * @param id   user ID
     * @param mode 2 leaves the schemas marked as not yet created
     **/
    private void readTables( 
                             Connection conn,
                             ISyncSubscription sub, 
                             String id, 
                             int mode )
        throws SQLException
    {
        PreparedStatement stmt = null;
        PreparedStatement schemaStmt = null;
        ResultSet rs = null;
        String x;
        try {
            // The id passed in is the subscription id under which writeTables stored these rows.
            x =	"select name, tabschema, numCols, flags from dsy.db2tables where id = ?";
            stmt = conn.prepareStatement(x);
            stmt.setString(1, id);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String tableName = rs.getString(1);
                String schema = rs.getString(2);
                int numCols = rs.getInt(3);
                int flags = rs.getInt(4);
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>1 )){
                    log.log ("\t\treadTables " + tableName + " #cols " + numCols + " schema " + schema + " flags " + flags);
                }
                boolean readOnlyTable = false;
                // Only bit 1 of flags, the READONLY_TABLE value, is used.
                if ( (flags & 1) != 0 ){
                    readOnlyTable = true;
                }
                CSTableMetaData csrs = new CSTableMetaData( tableName,
                                                            numCols,
                                                            schema,
                                                            log, 
                                                            readOnlyTable );
                // In mode 2 schemas are left unmarked, so the next create of the table also issues
                // create schema; in other modes the schema is taken as existing.
                if ( mode != 2 ) {
                    csrs.setSchemaCreated();
                }
                sub.addTableMetaData( csrs );
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>10 )){
                    log.log("\tAdding rs " + schema + "." + tableName + " " + numCols);
                }
            }
            rs.close();
            rs = null;
		
            // get the create table statements
            Vector tables = sub.getTableMetaDataVector();
            // A subscription without tables skips the DDL query.
            if ((tables != null) && (tables.size() > 0)){
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>5 )){
                    log.log(" read TABLE INFO");
                }
                x =	 "select type, dmlstmt from dsy.db2tableSchema where name = ?";
                schemaStmt = conn.prepareStatement(x);
                // get the createTable statements
                for (int t=0; t<tables.size(); t++){
                    CSTableMetaData csrs = (CSTableMetaData)tables.elementAt(t);
                    String tableName = csrs.getTableName();
                    if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>10 )){
                        log.log("\ttable " + tableName);
                    }
                    schemaStmt.setString(1, tableName);
                    rs = schemaStmt.executeQuery();
                    while (rs.next()) {
                        String type = rs.getString(1);
                        String createStmt = rs.getString(2);
                        if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && ( DB2jDebug.CONFIG_LEVEL>10 )){
                            log.log(" type " + type + "  createStmt " + createStmt);
                        }
                        // A C row holds the table's create statement, which setTableInfo stores;
                        // every other type is passed on as an index statement.
                        if (type.equals("C")) { // creating the table - stmt contains the "(..." part
                            csrs.setTableInfo( createStmt);
                        } 
                        else { // all others - stmt is the full create stmt
                            csrs.addCreateIndex( (String) null, createStmt);
                        }
                    }
                }
            }
        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if (schemaStmt != null) {
                schemaStmt.close();
            }
            if (stmt != null) {
                stmt.close();
            }
		
        }

    }



    /**
     * Called after sync to clear the recorded changes of every
     *  modified table of the subscription
     *
     * @param subSetSyncMode sync mode; 2 leaves the changes in place
     * @param subscription subscription affected by the sync
     **/
    protected void markRowsSent(int subSetSyncMode,
                                ISyncSubscription subscription)
    {
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>2)) {
            log.log("markRowsSent: sub name: " + subscription.getName() + " mode " + subSetSyncMode);
        }
        // In mode 2 the history is left in place; in other modes each modified table's MH table is
        // emptied.
        if (subSetSyncMode == 2){
            return;
        }
        Vector tmds = subscription.getTableMetaDataVector();
        if (tmds == null) {
            if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>5)) {
                log.log("\t\tNo TableMetaData vector");
            }
            return;
        }
        for (int t=0; t<tmds.size(); t++){
            CSTableMetaData csrs = (CSTableMetaData)tmds.elementAt(t);
            // sendModifiedRows sets the modified flag only for tables whose changes were sent, so
            // a table that failed keeps its history for the next sync.
            if (!(csrs.isModified()) ) {
                if ((log != null) && (DB2jDebug.CONFIG_DEBUG) && (DB2jDebug.CONFIG_LEVEL>10)) {
                    log.log(" Not modified resultSets " + csrs.getTableName());
                }
                continue; // rs not changed
            }
		
            clearSentChangedRows(csrs);
				
        } // for each resultSet

    } // markRowsSent

    /**
     * we got a create table message which we interpret as
     *  a request to create the table locally
     *
     * @param csrs The instance with the create statement
     **/
    private void createTable( CSTableMetaData csrs )
        throws java.sql.SQLException
    {
        // Unlike createUploadTable, this method rethrows a failure, and csrs is marked created
        // only after the create succeeds.
        String tableName =  csrs.getTableName();
        String schema =  csrs.getSchemaName();
        Statement stmt = null;
        try {
            if (conn == null) {
                conn = openJDBCDatabase();
            }
            stmt = conn.createStatement();
        }
        catch ( java.sql.SQLException sqle) {
            if ((log != null)) {
                log.log("Create Statment failed " );
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
	
        // create the schema if need be - and we haven't already done it
        if ((schema != null) && !( csrs.isSchemaCreated() ) ) {
            // The error from an existing schema is ignored, and the mark stops later creates for
            // this table from trying again.
            execute( stmt, "create schema " + schema, true);
            csrs.setSchemaCreated();
        }

        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>10)) {
            log.log("createTable: Create empty non-existent base table " + tableName );
        }
        String createStmt = csrs.getTableInfo();
        // Puts the schema, if any, before the table name in the stored statement; no copy prefix
        // is added.
        createStmt = prefixTableName( csrs, createStmt, "", -1);

        try {
            if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                log.log("Create table " + createStmt);
            }
            stmt.execute( createStmt );
            csrs.setCreated();
        }
        catch ( java.sql.SQLException sqle) {
            if ((log != null)) {
                log.log("Create table failed " + createStmt);
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
        finally {
            try {
                if (stmt != null ) {
                    stmt.close();
                }
            } catch (SQLException s){}
        }
    } // createTable

    /**
     * Called after sync to delete all rows from the master table
     *  of a modified table
     *
     * @param csrs table affected by the sync
     **/
    private void clearSentChangedRows( CSTableMetaData csrs)
    {
        // Runs only for a modified table and empties its MH table, the record of the changes just
        // sent. Errors are logged only at debug level above 1 and are otherwise dropped.
        Statement stmt = null;
        try {
            if ( csrs.isModified()) {
                if (conn == null) {
                    conn = openJDBCDatabase();
                }
                stmt = conn.createStatement();
                String tableName = csrs.getTableName();
                String schema = csrs.getSchemaName();
                String masterTableName = createMasterTableName( schema, tableName );
                if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>5)) {
                    log.log("clearSentChangedRows: " + masterTableName);
                }
                String cmd = "delete from " + masterTableName;
                int cnt = stmt.executeUpdate( cmd );
                if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>5)) {
                    log.log(" Deleted " + cnt + " rows");
                }
		
            }
        }  catch (SQLException sqle){
            if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>1)) {
                log.log("clearSentChangedRows exception ");
                printSQLExceptions(sqle);
            }
        } finally {
            try {
                if (stmt != null ) {
                    stmt.close();
                }
            } catch (SQLException s){}
        }

    } // clearSentChangedRows
	

    protected final int readRowData ( DataInputStream din, 
                                      int subSetSyncMode,
                                      ISyncSubscription sub, 
                                      TableMetaData db2ers, 
                                      int len, 
                                      int verbMode, 
                                      boolean hadConflictErrors )
        throws java.io.IOException, java.lang.Exception 
    {
        // len is the byte count of all rows in this message part; the apply method chosen below
        // keeps reading rows until it is used up.
        CSTableMetaData csrs = (CSTableMetaData) db2ers ;
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>4)) {
            log.log("readRowData: "
                    + len + " csrs " + csrs 
                    + " verbmode " + verbMode
                    + " hadConflict " + hadConflictErrors
                    + " csrs.isConflictTable() " + csrs.isConflictTable() );
        }
	
        String tableName = null;
        int trigFlags = 0; // flags of the triggers to enable after the data is loaded
		
        try {
	    
            // The cast above lets null through, so a null table reaches this explicit check.
            if (csrs == null) { // how did this happen?
                throw new Exception ("readRowData got null table");
            }

            int numCols = csrs.getNumCols();

            // Chooses the target table: the user table for conflict rows or outside an atomic
            // sync. Under atomicSync it is the copy table for the verb: 1 IN, 2 UP, anything else
            // DL.
            if ( csrs.isConflictTable() || (!atomicSync) ) {
                tableName = csrs.getTableName();
            }
            else {
                if( verbMode == 1 ) {
                    tableName = csrs.getInsTableName();
                } else if (verbMode == 2 ) {
                    tableName = csrs.getUpTableName();
                } else {
                    tableName = csrs.getDelTableName();
                }
            }
            if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>4)) {
                log.log ("The name of the table is: " + tableName);
            }
	
            if (conn == null) {
                conn = openJDBCDatabase();
            }

            DatabaseMetaData dmd = conn.getMetaData();

            // A count of 0 or less means it was never stored; it is then read from the database
            // metadata and saved into csrs.
            if (numCols <= 0) {
                numCols = getNumberOfColumns( dmd, tableName, csrs);
            }

            if (numCols<=0) {
                throw new Exception ("Cannot get number of columns for "  + tableName);
            }
	    
            /*-------------------------------------------------------*/
            /* Special Handling for Conflict Table or Insert Verb    */
            /*-------------------------------------------------------*/
            if (csrs.isConflictTable() || (verbMode == 1))  {
                // Conflict rows and inserts both go through doInsert, which either inserts rows or
                // hands conflict rows to the listener. trigFlags 2 names the insert trigger for
                // the finally block.
                trigFlags = 2;
                numRows = doInsert( din, conn, csrs, numCols, dmd,len, verbMode);
                // Outside atomicSync, and when there were no conflict errors, the triggers and the
                // history table are rebuilt after the insert.
                if ((!atomicSync) && (!hadConflictErrors)){ // normal sync
                    createTriggers( csrs, tableName, 7);
                }
                // This early return still runs the finally block below, which in mode 1 enables
                // the triggers again.
                return numRows;
            }
            else{
                // Verb 4 is a delete. Under atomicSync the keys are stored in the DL copy table
                // for applyUpdatesToDatabase; otherwise the rows are deleted at once.
                if (verbMode == 4)  {
                    trigFlags = 1;
		
                    if( atomicSync) {
                        numRows = doDeleteInsert( din, conn, csrs, numCols,dmd,len);
                    } else { // delete only - single procedure
                        numRows = doDelete( din, conn, csrs, numCols,dmd,len);
                    }
                } else { // any other verb is applied as an update
                    // Any other verb is an update. Under atomicSync whole rows go into the UP copy
                    // table; otherwise each row is updated or, when no row matches, inserted.
                    trigFlags = 4;
                    if( atomicSync) {
                        numRows = doUpdateInsert( din, conn, csrs, numCols,dmd,len);
                    } else { // just apply the update
                        numRows = doUpdate( din, conn, csrs, numCols,dmd,len);
                    }
                }
            }
	
            // now reset the triggers - except for subset sync mode 1
            if ( subSetSyncMode != 1) {
                // In mode 1 the triggers are not rebuilt; outside atomicSync the finally block
                // enables the ones openTable disabled.
                createTriggers( csrs, tableName, 7 );
            }
        } finally {
            // Mirrors openTable, which in mode 1 outside atomicSync disabled the triggers with
            // setTriggers mode 1. Mode 2 enables them again even when the apply threw.
            if ((subSetSyncMode == 1)
                && (tableName != null) 
                && (!atomicSync) 
                && (!csrs.isConflictTable()) ) { 
                setTriggers( csrs.getSchemaName(), tableName , 2, csrs , trigFlags);
            }
        }
		
        return numRows;
    } // readRowData
	
	
    /**
     * Fills pkColNames in key sequence order, not column order. A key declared as (CODE, ID)
     * yields CODE at index 0 and ID at index 1, with the rest left null. reorderPkCols turns this
     * into a column-aligned array where callers need one.
     */
    private int getPrimaryKeyInfo( CSTableMetaData csrs,
                                   DatabaseMetaData dmd, 
                                   String tableName,
                                   int numCols,
                                   String[] pkColNames )
        throws java.sql.SQLException, Exception
    {
        ResultSet keyRs = null;
        int numPks = 0;	
        try {
            String schema = csrs.getSchemaName();
            // A null schema tells getPrimaryKeys not to narrow the search by schema, as
            // DatabaseMetaData defines it.
            keyRs = dmd.getPrimaryKeys( null, schema, tableName );
            if (keyRs == null) {
                throw new SQLException("IMPOSSIBLE: no primary keys in " + tableName);
            }

            int pkColNum = pkColNames.length;
            if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                log.log ("got primary key info " + keyRs +
                         " pkColName len " + pkColNum);
            }
            numPks=0;
            int i=0;
            while( keyRs.next() ) {
                if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                    log.log("PK loop");
                }
                numPks++;
                // Result columns 4 and 5 of the JDBC getPrimaryKeys result are COLUMN_NAME and
                // KEY_SEQ; KEY_SEQ starts at 1, hence seq-1 as the index.
                String colName = keyRs.getString(4);
                short seq = keyRs.getShort(5);
                if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>10)) {
                    log.log (">>> PK " + colName + " seq " + seq);
                }
                if (((seq-1) < 0) || ( (seq-1)> pkColNum)) {
                    if (log != null) {
                        log.log ("   getPrimKey index out of range "   
                                 + seq + " (seq -1 ) array size " + pkColNum 
                                 + " pkName " + colName 
                                 + " tableName " + tableName);
                    }
                }
                pkColNames[seq-1] = colName;
                if ((log != null) && (DB2jDebug.JDBC_DEBUG) && (DB2jDebug.JDBC_LEVEL>20)) {
                    log.log  (" set pk into " + (seq-1) );
                }
                i++;
            }
            // Rows are matched by key, so a table without a primary key is an error here.
            if (numPks == 0) {
                throw new SQLException("Could not get Primary Key info for " + tableName);
            }
            return numPks;
        } catch (Exception e) {    
            if (log != null) {
                log.log ("getPrimaryKeyInfo failed " + e.toString());
            }
            // Every failure, including the no-key case above, prints a stack trace and is
            // rethrown.
            e.printStackTrace(stream);
            throw e;
        } finally {
            if (keyRs != null) {
                keyRs.close();
            }
        }
    } // getPrimaryKeyInfo


    /**
     * Deletes the rows sent by the client from the table,
     *  matching them by their primary key columns
     *
     * @return number of rows deleted
     **/
    private int doDelete( DataInputStream din, 
                          Connection conn,
                          CSTableMetaData csrs,
                          int numCols, 
                          DatabaseMetaData dmd,
                          int len ) 
        throws java.io.IOException, java.lang.Exception  
    {
        String tableName = csrs.getTableName();
        String schema = csrs.getSchemaName();
        // Sized by the column count so that any number of key columns fits.
        String [] pkColNames = new String[numCols];
        int numPks = getPrimaryKeyInfo( csrs, dmd, tableName, numCols, pkColNames );
        short[] types = new short[numCols];
        // Only the SQL types are needed here; they decide whether each value is bound as bytes or
        // as a string.
        getTableInfo( csrs, tableName, dmd ,numCols, null, types, null, null, null );

        // DELETE FROM [<schema>.]<table> where <pk1> = ? and <pk2> = ? ...
        String pstmtString = "DELETE FROM ";
        // For keys A and B on S.T the text becomes DELETE FROM S.T where A = ? and B = ?.
        if( schema != null) {
            pstmtString = pstmtString + schema + ".";
        }
        pstmtString = pstmtString + tableName + " where ";
        for (int i=0; i<numPks; i++) {
            if ( i > 0 ) {
                pstmtString = pstmtString + " and ";
            }
            pstmtString = pstmtString + pkColNames[i] + " = ?";
        }
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>10)) {
            log.log (" numPks=" + numPks + " stmt=" + pstmtString);
        }

        int numRows = 0;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement( pstmtString );
            // Each row of the message supplies exactly numPks values, which are bound in key
            // order.
            numRows = readCDataExecuteDelete( len, din, pstmt, numPks, types, tableName, "doDelete");
        } catch (java.sql.SQLException sqle) {
            if (log != null) {
                log.log ("doDelete failed: " + sqle.toString());
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
        finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException sqle){}
        }
        if ((log != null) && (DB2jDebug.DB2j_DEBUG) && (DB2jDebug.DB2j_LEVEL>10)) {
            log.log (" Deleted " + numRows + " rows");
        }
        return numRows;
    } // doDelete

    /**
     * Reads rows of numCols length-prefixed values and runs pstmt once per row, as long as len,
     * the bytes left in the message part, stays positive. With len 10, a one-byte prefix of 3 and
     * three data bytes, len drops to 6.
     */
    private int readCDataExecuteDelete(int len, DataInputStream din,
	    PreparedStatement pstmt, int numCols, short[] types, 
	    String tableName, String callerName)
	    throws IOException, SQLException, Exception {

	// getWbInt32 reports through this one-element array how many bytes the length prefix itself
	// took, so that count can be taken off len.
	byte[] cntRead = new byte[1];
	while (len > 0) {
	    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    (DB2jDebug.JDBC_LEVEL > 10)) {
		log.log(" len is " +  len);
	    }
	    for (int colNum = 0; colNum < numCols; colNum++) {
		int colLen = getWbInt32(din, cntRead);
		len -= cntRead[0];			
		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			(DB2jDebug.JDBC_LEVEL > 20)) {
		    log.log("Column Length = " + colLen + ": ");
		}

		// A prefix whose low byte is 0x80 is the NULL marker. Key values may not be null, so the
		// whole message part is rejected.
		switch ((colLen & 0xff)) {
		case 0x80:
		    throw new Exception("Bad data, can't have nulls for PK");

		default:
		    // A negative length, or one longer than what remains of the message part, stops with
		    // an IOException before any read.
		    checkColLen(colLen, len);
		    // The shared buffer is grown, with 20 spare bytes, only when it is too small, so the
		    // common case allocates nothing.
		    if ((rowData == null) || (colLen > rowData.length)) {
			rowData = new byte[colLen + 20];
		    }
		    len -= colLen;
		    int saveLen = colLen;

		    // readFully blocks until all colLen bytes are in or throws EOFException, so a short
		    // read cannot misalign the next length prefix.
		    din.readFully(rowData, 0, colLen);


		    // Binary types get a copy of exactly the column's bytes, because rowData is reused.
		    // All other types are decoded to a String with the platform default charset.
		    switch (types[colNum]) {
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			    byte[] myData = new byte[saveLen];
			    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 20)) {
				log.log("Cp " + saveLen + " bytes to myData");
				DB2jDebug.printBytes(rowData, saveLen, 
					"BIN data cp", log.getStream());
			    }
			    System.arraycopy(rowData, 0, myData, 0, saveLen);
			    pstmt.setBytes(colNum+1, myData);
			    break;
			default:
			    String col = new String(rowData, 0, saveLen);
			    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				    (DB2jDebug.JDBC_LEVEL > 12)) {
				log.log("setString:(" + (colNum + 1) + 
					" '" + col + "') " + tableName + 
					" table");
			    }
			    pstmt.setString(colNum+1, col);	
			    break;
		    }
		    break;
		}
	    }
							
	    try {
		// A failing row is printed and skipped; the remaining rows are still applied.
		int cnt = pstmt.executeUpdate();
		if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    (DB2jDebug.DB2j_LEVEL > 10)) {
		    log.log(callerName + " " + cnt + " row(s)");
		}
		// Adds to the numRows field, which openTable resets to 0; that field is what this method
		// returns.
		numRows += cnt;
	    } catch (SQLException sqle2) {
		if (log != null) {
		    log.log(callerName + " Failed ");
		}
		printSQLExceptions(sqle2);
	    }
	}

	return numRows;
    }

    /**
     * len is the byte count still unread in the message part.
     */
    private void checkColLen(int colLen, int len) throws IOException {
	if ((colLen < 0) || (colLen > len)) {
	    throw new IOException("Bad column length " + colLen);
	}
    }

    /**
     * Under atomicSync a delete is not applied at once. Its key values are inserted into the DL
     * copy table, which copyTableData later uses to delete the rows.
     */
    private int doDeleteInsert(DataInputStream din, Connection conn,
	    	CSTableMetaData csrs, int numCols, DatabaseMetaData dmd,
		int len)
		throws IOException, Exception {

	String tableName = csrs.getTableName();
	String schema = csrs.getSchemaName();
	String[] pkColNames = new String[numCols];
	int numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, 
				pkColNames);
	short[] types = new short[numCols];
	getTableInfo(csrs, tableName, dmd, numCols, null, types, null, null, null);

	// A conflict table takes two more values per row
	if (csrs.isConflictTable()) {
	    // Conflict rows carry type and reason in addition to the keys, so two more parameters are
	    // bound.
	    numPks = numPks + 2;
	}

	// From here tableName names the DL copy table, which recreateCopyTables created when openTable
	// ran.
	tableName = csrs.getDelTableName();
	String pstmtString = "INSERT INTO ";

	if (schema != null) {
	    pstmtString += (schema + "."); 
	}
	// For keys A and B, schema S and table ORDERS the text becomes INSERT INTO S.DLORDERS VALUES
	// (?, ?).
	pstmtString += (tableName + " VALUES (");

	for (int i = 0; i < numPks; i++) {
	    if (i > 0) {
		pstmtString += ", ";
	    }
	    pstmtString += "?";
	}
	pstmtString += ")";
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" numPks=" + numPks + " stmt=" + pstmtString);
	}

	PreparedStatement pstmt = null;
	int numRows = 0;
	try {
	    pstmt = conn.prepareStatement(pstmtString);
	    numRows = readCDataExecuteDelete(len, din, pstmt, numPks, types,
					tableName, "doDeleteInsert");
	} catch (SQLException sqle) {
	    if (log != null) {
		log.log("doDeleteInsert failed: " + sqle.toString());
	    }
	    printSQLExceptions(sqle);
	    throw sqle;
	} finally {
	    try {
		if (pstmt != null) {
		    pstmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	}
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" Deleted " + numRows + " rows");
	}
	return numRows;
    }

    /**
     * Fills colNames with the first numCols columns in metadata order and pkColNames aligned to
     * them, and returns the key count. The schema pattern is %, so the lookup is not narrowed by
     * schema.
     */
    private int getColumnInfo(CSTableMetaData csrs, String tableName,
		DatabaseMetaData dmd, int numCols, String[] colNames, 
		String[] pkColNames)
	throws Exception {

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
		log.log(" getColumnInfo " + tableName + " " + numCols);
	}
	ResultSet rs = dmd.getColumns("%", "%", tableName, "%");

	int numPks = 0;
	try {
	    // Stops at numCols even when the metadata lists more columns.
	    for (int i = 0; (rs.next() && (i < numCols)); i++) {
		colNames[i] = rs.getString(4);
		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			    (DB2jDebug.JDBC_LEVEL > 12)) {
		    log.log(" column " + i + " " + colNames[i]);
		}
	    }
	    rs.close();
	    csrs.getSchemaName();
	    String temp[] = new String[numCols];
	    // temp receives the key names in key order; reorderPkCols then puts each one at the index
	    // of its column.
	    numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
	    if (numPks == 0) {
		throw new Exception("Could not get Primary Key info for " +
		    tableName);
	    }
	    reorderPkCols(numPks, numCols, colNames, temp, pkColNames);
	} finally {
	    if (rs != null) {
		rs.close();
	    }
	}
	return numPks;
    }
    /**
     * For columns ID, NAME, CODE and key (CODE, ID), temp is [CODE, ID, null] and pkColNames
     * becomes [ID, null, CODE]. Key columns keep their position and other positions stay null,
     * which is how buildUpdate, writeCommaCols and createTableStatement recognise keys.
     */
    private void reorderPkCols(int numPks, int numCols, String[] colNames,
    		String[] temp, String[] pkColNames) {
	for (int pk = 0; pk < numPks; pk++) {
	    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    	(DB2jDebug.JDBC_LEVEL > 10)) {
		log.log("Match pk " + temp[pk]);
	    }
	    if (temp[pk] != null) {
		for (int i = 0; i < numCols; i++) {
		    if (colNames[i].equals(temp[pk])) {
			pkColNames[i] = colNames[i];
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 10)) {
			    log.log(" Matched pk # " + pk + " with " +
				    "colName # " + i + " " + colNames[i]);
			}
			// Column names are unique, so the first match is the only one.
			break;
		    }
		}
	    }
	}
    }

    /**
     * Under atomicSync an update row is stored whole in the UP copy table; copyTableData later
     * updates the user table from it, or inserts the row when none matches.
     */
    private int doUpdateInsert(DataInputStream din, Connection conn,
	    	CSTableMetaData csrs, int numCols, DatabaseMetaData dmd,
		int len)
		throws IOException, Exception {


	String tableName = null;
	String schema = null;
	schema = csrs.getSchemaName();
	tableName = csrs.getUpTableName();

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log("doUpdateInsert " + tableName);
	}

	String colNames[] = new String[numCols];
	short[] types = new short[numCols];
	String typeNames[] = new String[numCols];
	// Types come from the UP copy table, whose columns repeat those of the user table.
	getTableInfo(csrs, tableName, dmd, numCols, colNames, 
		    types, typeNames, null, null);

	// An insert with one parameter per column, bound by position in the order the message sends
	// the values.
	String insertQuery = buildInsert(schema, tableName, numCols);

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" stmt=" + insertQuery);
	}

	PreparedStatement pstmt = conn.prepareStatement(insertQuery);

	int numRows = 0;
	try {
	    byte[] cntRead = new byte[1];
	    while (len > 0) {
		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    (DB2jDebug.JDBC_LEVEL > 10)) {
		    log.log(" len is " +  len);
		}

		for (int colNum = 0; colNum < numCols; colNum++) {
		    int colLen = getWbInt32(din, cntRead);
		    len -= cntRead[0];				

		    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    	(DB2jDebug.JDBC_LEVEL > 10)) {
			log.log(colNames[colNum] + ": data length =" +
				" " + colLen + ": ");
		    }

		    switch ((colLen & 0xff)) {
		    case 0x80:
			len--;
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    		(DB2jDebug.JDBC_LEVEL > 10)) {
			    log.log("col " + (colNum + 1) + " type " +
					types[colNum]);
			}

			// A null value is bound with the column's SQL type, as setNull expects.
			pstmt.setNull(colNum + 1, types[colNum]);
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			    (DB2jDebug.JDBC_LEVEL > 2)) {
			    log.log("<NULL>");
			}
			break;
		    default:
			checkColLen(colLen, len);
			if ((rowData == null) || (colLen > rowData.length)) {
			    rowData = new byte[colLen + 20];
			}
			len -= colLen;
			int saveLen = colLen;
			din.readFully(rowData, 0, colLen);
							
			// Decoded for every column, binary ones too, but bound as a string only for non-binary
			// types.
			String col = new String(rowData, 0, saveLen);

			switch (types[colNum]) {
			    case Types.BINARY:
			    case Types.VARBINARY:
			    case Types.LONGVARBINARY:
				byte[] myData = new byte[saveLen];
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
					(DB2jDebug.JDBC_LEVEL > 20)) {
				    log.log("Cp " + saveLen + " bytes to myData");
				}
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				    (DB2jDebug.JDBC_LEVEL > 20)) {
				    DB2jDebug.printBytes(rowData, saveLen, 
						    "BIN data cp", log.getStream());
				}
				System.arraycopy(rowData, 0, myData, 0, saveLen);
				pstmt.setBytes(colNum+1, myData);
				break;
			    default:
				pstmt.setString(colNum+1, col);	
				break;
			}
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 4)) {
			    log.log("setString:(" + (colNum + 1) + 
					", '" + col + "') " + tableName);
			}
			break;
		    }
		}
							
		// A failing row is printed and skipped; later rows are still stored.
		try {
		    int cnt = pstmt.executeUpdate();
		    if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    	(DB2jDebug.DB2j_LEVEL > 10)) {
		    	log.log("Updated (inserted) " + cnt + " rows");
		    }
		    // A local count, unlike readCDataExecuteDelete, which adds to the numRows field.
		    numRows += cnt;
		} catch (SQLException sqle2) {
		    if (log != null) {
		    	log.log(" Update (Insert) Failed ");
		    }
		    printSQLExceptions(sqle2);
		}
	    }
	} catch (SQLException sqle) {
	    if (log != null) {
		log.log("doUpdateInsert failed: ");
	    }
	    printSQLExceptions(sqle);
	    throw sqle;
	} finally {
	    try {
		if (pstmt != null) {
		    pstmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	}

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" Updated " + numRows + " rows");
	}
	return numRows;
    }
    private int doUpdate(DataInputStream din, Connection conn,
	    	CSTableMetaData csrs, int numCols, DatabaseMetaData dmd,
		int len)
		throws IOException, Exception {


    String tableName = null;
    tableName = csrs.getTableName();
    String schema = csrs.getSchemaName();

	String colNames[] = new String[numCols];
	String pkColNames[] = new String[numCols];
	// Column names and column-aligned key names come from getColumnInfo, since buildUpdate needs
	// both.
	int numPks = getColumnInfo(csrs, tableName, dmd, numCols, 
						colNames, pkColNames);
	short[] types = new short[numCols];
	String typeNames[] = new String[numCols];
	getTableInfo(csrs, tableName, dmd, numCols, null, 
		    types, typeNames, null, null);

	// For columns ID and NAME with key ID the text is UPDATE S.T set ID = ?,NAME = ? where ID = ?.
	// Parameters 1 to numCols take the row's values, and the parameters after them take the key
	// values.
	String updateQuery = buildUpdate(schema, tableName, numCols, 
						colNames, pkColNames);
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    	(DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" numPks=" + numPks + " stmt=" + updateQuery);
	}

	String insertQuery = buildInsert(schema, tableName, numCols);
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		(DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" numPks=" + numPks + " stmt=" + insertQuery);
	}

	PreparedStatement updatePStmt = conn.prepareStatement(updateQuery);
	PreparedStatement insertPStmt = conn.prepareStatement(insertQuery);

	String colValues[] = new String[numCols];
	String pkValues[] = new String[numCols];
	int numRows = 0;
	try {
	    byte[] cntRead = new byte[1];
	    while (len > 0) {
		// Parameters are cleared for each row, so no binding carries over from the previous row.
		updatePStmt.clearParameters();
		insertPStmt.clearParameters();

		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    (DB2jDebug.JDBC_LEVEL > 10)) {
		    log.log(" len is " +  len);
		}

		for (int colNum = 0; colNum < numCols; colNum++) {
		    int colLen = getWbInt32(din, cntRead);
		    len -= cntRead[0];				

		    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    	(DB2jDebug.JDBC_LEVEL > 10)) {
			log.log("col " + (colNum + 1) + " type " +
					types[colNum]);
		    }

		    switch ((colLen & 0xff)) {
		    case 0x80:
			len--;
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    		(DB2jDebug.JDBC_LEVEL > 10)) {
			    log.log("col " + (colNum + 1) + " type " +
					types[colNum]);
			}

			// Both statements get the same value, so either one can run for the row.
			updatePStmt.setNull(colNum + 1, types[colNum]);
			insertPStmt.setNull(colNum + 1, types[colNum]);

			colValues[colNum] = null;
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			    (DB2jDebug.JDBC_LEVEL > 2)) {
			    log.log("<NULL>");
			}
			break;
		    default:

			checkColLen(colLen, len);
			if ((rowData == null) || (colLen > rowData.length)) {
			    rowData = new byte[colLen + 20];
			}
			len -= colLen;
			int saveLen = colLen;
			din.readFully(rowData, 0, colLen);
							
			String col = null;
			switch (types[colNum]) {
			    case Types.BINARY:
			    case Types.VARBINARY:
			    case Types.LONGVARBINARY:
				col = "BINARY DATA";
				byte[] myData = new byte[saveLen];
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
					(DB2jDebug.JDBC_LEVEL > 20)) {
				    log.log("Cp " + saveLen + " bytes to myData");
				}
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				    (DB2jDebug.JDBC_LEVEL > 20)) {
				    DB2jDebug.printBytes(myData, saveLen, 
					    "BIN data cp", log.getStream());
				}
				System.arraycopy(rowData, 0, myData, 0, saveLen);
				updatePStmt.setBytes(colNum+1, myData);
				insertPStmt.setBytes(colNum+1, myData);
				break;
			    default:
				col = new String(rowData, 0, saveLen);
				updatePStmt.setString(colNum+1, col);	
				insertPStmt.setString(colNum+1, col);	
				break;
			}
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 4)) {
			    log.log("setString:(" + (colNum + 1) + 
					", '" + col + "') " + 
					csrs.getTableName() + " table");
			}

			// Key values are kept by column position for the where clause bound below.
			if (pkColNames[colNum] != null) {
				if (log != null) {
				    log.log(" Have a pk, save value " + colNum + 
					" " + pkColNames[colNum]);
				}
				pkValues[colNum] = col;
			}
			break;
		    }
		}
							
		// All non-pk values have been entered
		int pks = 1;
		// Key parameters follow the numCols value parameters, in column order. With 3 columns and
		// keys in columns 0 and 2, their values go to parameters 4 and 5.
		for (int colNum = 0; colNum < numCols; colNum++) {
		    if (pkValues[colNum] != null) {
			// numCols + 1 + # pks
			int paramIndex = numCols + pks;
			if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
				(DB2jDebug.DB2j_LEVEL > 10)) {
			    log.log("Add where clause param " + 
					    paramIndex + " val " + 
					    pkValues[colNum]);
			}
			updatePStmt.setString(paramIndex, pkValues[colNum]);
			pks++;
		    }
		}
		try {
		    // An update that changed a row finishes that row; zero rows or a failure falls through
		    // to the insert.
		    int cnt = updatePStmt.executeUpdate();
		    if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    	(DB2jDebug.DB2j_LEVEL > 10)) {
		    	log.log("Updated " + cnt + " rows");
		    }
		    numRows += cnt;

                    /* If update succeeded, then we're done, otherwise
                     * we will try the insert. */
                    if (cnt > 0)
                        continue;
		} catch (SQLException sqle2) {
		    if (log != null) {
		    	log.log(" Update Failed ");
		    }
		    printSQLExceptions(sqle2);
		}
		try {
		    // The insert handles a row the local table does not hold yet. Its failure is printed
		    // and the next row is read.
		    int cnt = insertPStmt.executeUpdate();
		    if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    	(DB2jDebug.DB2j_LEVEL > 10)) {
		    	log.log("Updated (inserted) " + cnt + " rows");
		    }
		    numRows += cnt;
		} catch (SQLException sqle2) {
		    if (log != null) {
		    	log.log(" Update (Insert) Failed ");
		    }
		    printSQLExceptions(sqle2);
		}
	    }
	} catch (SQLException sqle) {
	    if (log != null) {
		log.log("doUpdate failed: ");
	    }
	    printSQLExceptions(sqle);
	    throw sqle;
	} finally {
	    try {
		if (insertPStmt != null) {
		    insertPStmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	    try {
		if (updatePStmt != null) {
		    updatePStmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	}

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" Updated " + numRows + " rows");
	}
	return numRows;
    }

    /**
     * Every column, keys included, is set. The where clause names the non-null entries of the
     * column-aligned pkColNames, joined by and.
     */
    private String buildUpdate(String schema, String tableName,
                                 int numCols, String[] colNames, String[] pkColNames) {
        String updateQuery="UPDATE ";
        if (schema != null) {
            updateQuery += schema + ".";
        }

        updateQuery += tableName+" set ";

        int i=0;
        for (i=0; i<numCols; i++) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>10) {
                log.log(" Add column "+colNames[i]);
            }

            if (i>0) {
                updateQuery += ",";
            }
            updateQuery += colNames[i] + " = ?";
        }
        boolean wroteOne = false;
        String whereClause=" where " ;
        for (i=0; i<numCols; i++) {
            if (pkColNames[i] != null) {
                if (wroteOne) {
                    whereClause += " and ";
                }
                whereClause += pkColNames[i] + " = ?";
                wroteOne = true;
            }
        }
        updateQuery += whereClause;


        return updateQuery;
    }

    /**
     * For table T in schema S with 3 columns: INSERT INTO S.T VALUES (?,?,?).
     */
    private String buildInsert(String schema, String tableName,
                                 int numCols) {
        String insertQuery="INSERT INTO ";
        if (schema != null) {
            insertQuery += schema + ".";
        }
        insertQuery += tableName+" VALUES (";

        int i=0;
        for (i=0; i<numCols; i++) {
            if (i>0) {
                insertQuery += ",";
            }
            insertQuery += "?";
        }
        insertQuery += ")";

        return insertQuery;
    }

    /**
     * Inserts the rows read from the message into the table, or, for a
     * conflict table, hands each row to the conflict listener.
     *
     * @return number of rows inserted
     */
    private int doInsert(DataInputStream din, Connection conn, CSTableMetaData csrs,
                         int numCols, DatabaseMetaData dmd, int len, int verbMode)
		throws IOException, Exception {
        int i;

        String tableName=null;
		String schema = csrs.getSchemaName();

		// A conflict table exists only in memory as a ConflictReader, so its rows go to the
		// listener instead of being inserted.
		boolean conflict = csrs.isConflictTable();
                // atomic sync inserts into the insert copy table
                if (conflict==false && atomicSync==true) { 
                    tableName = csrs.getInsTableName();
                } else {
                    tableName = csrs.getTableName();
                }

        String pstmtString = null;
        int nRows = 0;

        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
            log.log(" Get column types ");

        short[] types = new short[numCols];
        String[] typeNames = new String[numCols];

        // Types are taken from the target table; for a conflict table that is the user table named
        // by csrs.
        getTableInfo(csrs, tableName, dmd, numCols , null,
                      types, typeNames, null, null);

        String conType = null;
        PreparedStatement pstmt = null;
        // No statement is prepared for conflict rows; pstmt stays null and is not used for them.
        if (conflict == true) {
            if (verbMode == 1) {
                conType="I";
            } else {
                if (verbMode == 2) {
                    conType="U";
                } else {
                    conType="D";
                }
            }
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>10)
                 log.log("Conflict type is "+conType);
        } else {
            // One parameter per table column; only non-conflict rows reach this.
            pstmtString = buildInsert(schema, tableName, numCols);
    		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
                log.log(" stmt "+pstmtString);

            pstmt = conn.prepareStatement(pstmtString);
        }

        try {

	    byte[] cntRead = new byte[1];

           int cnt = 0;
           int colLen;
			    // For conflict rows numCols is raised by 2 below, so this keeps the table's own
			    // count for sizing columnValues.
			    int trueNumCols = numCols;
                Object[] columnValues = null;
				if (conflict == true) {
				    columnValues = new Object [trueNumCols];
				}

                if (conflict == true) {
                    // Raising the count makes the loop below read two more values per row, ahead
                    // of the table columns.
                    numCols += 2; // type and reason
				}

				byte[] myData = null;
                String conflictType=null;
                String conflictReason=null;

                // A row is read only while bytes remain in this message part.
                while (len>0) {

                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
                        log.log(" len is "+len);

	                for (i=0; i<numCols; i++) {

                          colLen = getWbInt32(din, cntRead);
                          len-= cntRead[0];
                          if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>20)
                              log.log("Column Length = "+colLen+": ");

                        // Maps the message position to the table column. For conflict rows
                        // positions 0 and 1 are type and reason, so position 2 is table column 0.
                        int tableColNum = i;
						if (conflict == true) tableColNum = tableColNum - 2;

                        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>12 && tableColNum>=0)
                            log.log("col "+(tableColNum+1)+" type "+
                             types[tableColNum]+
                             " typeName "+typeNames[tableColNum]);

                        // a length byte of 0x80 marks a NULL column
                        if ( (int)(colLen&0xFF) == 0x80) {
                             len--;
                            // A null type or reason is kept as null for the ConflictReader.
                            if (conflict==true && i<2) {
                                if (i==0) {
                                    conflictType = null;
                                } else {
                                    conflictReason = null;
                                }

                                if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
                                     log.log("Conflict 1st 2 cols <NULL> "+conflictType+": "+conflictReason);
                            } else {
                                if (tableColNum>=0) {
                                    if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
                                        log.log("### setNull types is "+types+" tableColNum "+tableColNum+
                                        " types len "+types.length+" conflict "+conflict);
                                    if (conflict == true) {
                                        columnValues[tableColNum] = null;								
                                    } else {
                                        // Parameter i+1 matches the message position, because
                                        // non-conflict rows carry exactly the table's columns.
                                        pstmt.setNull((i+1),types[tableColNum]);
                                    }
                                }

                                if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>2)
                                    log.log("<NULL>");
                            }
                        } else { // not NULL
	                    // A negative length, or one beyond the remaining bytes, is rejected before
	                    // reading.
	                    if (colLen < 0 || colLen > len) {
	                        throw new IOException("Invalid column length " + colLen);
	                    }
	                    if (rowData == null || colLen>rowData.length) {
    		                    rowData = new byte[colLen+256];
	                    }

                        len-= colLen;

                        int saveLen = colLen;

						int offset = 0;
                        // read may return fewer bytes than asked, so it loops until the column is
                        // complete, and a result of -1 ends with EOFException. A 300-byte column
                        // read as 200 and then 100 moves offset from 0 to 200 to 300.
                        do {
                             int tlen = din.read(rowData, offset, colLen);
                             if (tlen < 0) {
                                 throw new EOFException();
                             }
                             offset+=tlen;
                             colLen -= tlen;
                        } while (colLen>0);

                        // Type and reason are decoded as text and kept for the ConflictReader, not
                        // bound.
                        if (conflict==true && i<2) {
                            String v = new String ( rowData, 0, saveLen);
                            if (i==0) {
                                conflictType = v;
                            } else {
                                conflictReason = v;
                            }
                            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
                                log.log("Conflict 1st 2 cols "+conflictType+": "+conflictReason);
                        } else {
                            String col = null; 
							int colNum = tableColNum;
                            switch(types[colNum]) {
                                case Types.LONGVARBINARY:
                                case Types.VARBINARY:
                                case Types.BINARY:
                                    // Binary values get their own copy because rowData is reused
                                    // for the next column; col stays null to mark that bytes are
                                    // bound.
                                    myData = new byte[saveLen];
                                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>20)
                                        log.log("Cp "+saveLen+" bytes to myData");
                                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>50) {
                                        int tlen = saveLen;
                                        if (tlen > 20) {
                                            tlen = 20;
                                        }										
                                        DB2jDebug.printBytes(rowData, tlen,"BIN data cp", log.getStream());
                                    }
                                    System.arraycopy(rowData, 0, myData, 0, saveLen);
                                    col = null;
                                    break;
                                default:
                                    col = new String ( rowData, 0, saveLen);
                                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>30)
                                        log.log("val '"+col+"'");
                                    break;
                            } // end switch


                            if (col!=null && log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>12) {
                                log.log( "data for col# " + tableColNum + " in "+tableName);
                            }

                            // A null col means binary, so the bytes are bound; otherwise the
                            // string is.
                            if (conflict == false) {
                                if (col==null) {
                                    pstmt.setBytes((i+1), myData);
                                } else {
                                    pstmt.setString((i+1), col);
                                }
                            } else { // Save data
                                if (col==null) {
                                    columnValues[tableColNum] = myData;								
                                } else {
                                    columnValues[tableColNum] = col;									
                                }
                            }

                        }
                    } /* end if NULL */

                  } // for numCols

		   try {
                       if (conflict==false) {
                           cnt = pstmt.executeUpdate();
                           if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>12)
                               log.log("Inserted "+cnt+" row");
                           nRows+=cnt;
                       } else {
                           // The reader receives type, reason and the row's values, and the
                           // listener gets event 2000 with it. columnValues is reused for the next
                           // row.
                           ConflictReader cr = csrs.getConflictReader();
                           cr.setColumnData(conflictType, conflictReason, columnValues);

                           notifyListener(2000, null,
                                   null,
                                   2, cr, -1);
                       }
                   } catch (SQLException sqle) {
                       // A failing row is printed and the loop continues with the next one.
                       if ( log != null ) {
                            log.log(" Insert Failed ");
                       }
                     printSQLExceptions(sqle);
		   }
                  } // endwhile  len> 0

        } catch(SQLException sqle) {
             // An error from binding, outside the per-row try, ends the reading and returns the
             // count so far.
             if ( log != null )
                 log.log("PreparedStatement Failed : ");
             printSQLExceptions(sqle);

        } finally {
            try {
                if (pstmt!=null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch(SQLException sqle1) {

            }
        }

        if (trace && log != null) 
                  log.log(" Inserted "+nRows+" rows");

	    // Returns the local count; readRowData stores it in the numRows field.
	    return nRows;
    } // doInsert()




    /**
     * Opens a table for synchronizing. Creates the schema if needed, the
     * conflict rows table for conflict rows, the copy tables for an atomic
     * sync, the triggers in pull mode, and otherwise the table itself.
     *
     * @param tableName
     *            The name of the table to open.
     * 
     * @return TableMetaData, or null if the table is not in the subscription
     */
    protected TableMetaData openTable(ISyncSubscription sub,String tableName,
                                      int subSetSyncMode,
                                      boolean conflictRows,
                                      int verbMode, int msgNo)
        throws IOException, Exception {
        
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
            log.log("openTable: "+tableName);

	    // Table names are looked up in the subscription. An unknown table is reported to the
	    // listener and null is returned before any connection is opened.
	    CSTableMetaData csrs = (CSTableMetaData) sub.getTableMetaDataByName (tableName);
		if (csrs==null) {
			notifyListener(1013 /*NULL_TABLE*/, "ConfigDB",
				1,
				null, -1);
			return null;
		}
  
        if (conn==null) {
            conn = openJDBCDatabase();
        }

	    String schema = csrs.getSchemaName();
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("Can't conn.createStatement " + sqle.getMessage());
			printSQLExceptions(sqle);
            throw sqle;
		}

		// The schema is created once per table metadata; an error because it already exists is
		// ignored.
		if (schema != null && !csrs.isSchemaCreated()) {
			execute(stmt, "create schema " + schema, true);
			csrs.setSchemaCreated();
		}

		// Conflict rows use an in-memory ConflictReader instead of a table. The statement is
		// closed before the clone is returned.
		if (conflictRows) {
			closeStatement(stmt);
			stmt=null;
			return createConflictRowsTable(csrs, tableName, verbMode);
		}

	    String createStmt = csrs.getTableInfo();


        // verb modes: 1 insert, 2 update, 4 delete
        if (atomicSync && (verbMode == 1 &&
                            !csrs.wasCopyInsTableCreated() ||
                    (verbMode == 2 &&
                      !csrs.wasCopyUpTableCreated()) ||
                    (verbMode == 4 &&
                     !csrs.wasCopyDelTableCreated()) ) ) {
            // Under atomicSync the copy table for the verb is made or emptied once per table; the
            // flags on csrs stop later messages with the same verb from emptying it again.
            recreateCopyTables(csrs, createStmt, subSetSyncMode, verbMode);
        }

        // pull mode: only set the triggers, keep the existing table
        if (subSetSyncMode == 1) {
        	// Pull mode leaves tables as they are. Outside atomicSync it only disables the
        	// triggers, so incoming rows are not written to the history table, and readRowData
        	// enables them again.
        	if (!atomicSync && !conflictRows) {
				int trigFlags = 0;
				// The verb is mapped to a trigger flag: insert 2, update 4, delete 1.
				if (verbMode == 1) trigFlags = 2;
				if (verbMode == 2) trigFlags = 4;
				if (verbMode == 4) trigFlags = 1;

				setTriggers(schema, tableName, 1, csrs, trigFlags);
			}

            closeStatement(stmt);
			stmt=null;
            return csrs;
        } 

		// Outside atomicSync, a table not yet created in this session is created from the stored
		// statement.
		if (!atomicSync && csrs.wasCreated() == false) {
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>2)
				log.log("Table create statement: " + createStmt);

			try {
				// Only with a schema is the statement rewritten, to qualify the table name;
				// without one it runs as stored.
				if (schema != null)
					createStmt = prefixTableName(csrs, createStmt, "", -1);

				stmt.execute(createStmt);
				csrs.setCreated();

			} catch (SQLException sqle1) {
                // If the create fails, for example because the table exists, the table and its
                // triggers are dropped and the table is recreated empty with its indexes, so any
                // rows it held are gone.
                try {
                    dropAndCreateBaseTables(stmt, csrs, tableName, createStmt);
                    createIndexes(stmt, csrs);
                    csrs.setCreated();
                } catch (SQLException sqle) {
                    throw sqle;

                }
			} finally {
				 closeStatement(stmt);
				 stmt=null;
			}

			// A count still unknown after creation is read from the metadata and stored in csrs; a
			// failure is only logged.
			if (csrs.getNumCols()<=0 ) {
				try {
					DatabaseMetaData dmd = conn.getMetaData();

					getNumberOfColumns(dmd, tableName, csrs);
				} catch (SQLException sqle) {
					if (log != null)
						log.log("Failed to calc numCols");
					printSQLExceptions(sqle);
				}
			}

		}

		closeStatement(stmt);
		stmt = null;

        // Resets the shared row counter before the rows of this table are applied.
        numRows=0;

		return csrs;
    } // openTable()

    // === Protected/Private Methods ============================================================

    /**
     * (re)creates the IN/UP/DL copy tables.
     *
     * @param verbMode copy verb: 1 insert, 2 update, 4 delete
     */
    private void recreateCopyTables(CSTableMetaData csrs, String createStmt, int subSetSyncMode, int verbMode)
            throws SQLException {
        // Each verb has its own copy table. If the create fails the existing table is emptied
        // instead, and if that also fails the error is thrown.
        String insTableName = null;

        DatabaseMetaData dmd = conn.getMetaData();
        Statement stmt = conn.createStatement();
        String schema = csrs.getSchemaName();

        // Create IN copy table
        if (verbMode == 1) {
            insTableName = csrs.getInsTableName();
            // Rewrites the stored statement to name the IN table and records that name in csrs;
            // with schema S, ORDERS becomes S.INORDERS.
            createStmt = prefixTableName(csrs, createStmt, "IN", verbMode);
            insTableName = csrs.getInsTableName();
            if (log != null && DB2jDebug.JDBC_DEBUG)
                if (DB2jDebug.JDBC_LEVEL > 2)
                    log.log("Insert table "
                            + insTableName + " create statement: "
                            + createStmt);
            try {
                stmt.execute(createStmt);
                csrs.setCopyInsTableCreated(true);
            }

                // Exception thrown if the copy table already exists
            catch (SQLException sqle) {
                if (log != null) {
                    log.log("Create table failed ");
                }
                // Try to delete the contents from the table
                try {
                    // add schema if any
                    if (schema != null) {
                        // The copy-table name in csrs is unqualified, so the schema is added here
                        // for the delete.
                        insTableName = schema + "." + insTableName;
                    }
                    stmt.execute("delete from " + insTableName);
                    csrs.setCopyInsTableCreated(true);
                }

                    // Table probably doesn't exist
                catch (SQLException sqle2) {
                    if (log != null) {
                        log.log("Delete from table " + insTableName
                                + " failed ");
                    }
                    printSQLExceptions(sqle2);
                    closeStatement(stmt);
                    throw sqle2;
                }
            }

            try {
                // if they have told us the number of columns then use it
                // do not calc it ourselves.
                if (csrs.getNumCols() <= 0) {
                    // Counted from the copy table, whose columns repeat the user table's; a count
                    // already known is kept.
                    getNumberOfColumns(dmd, insTableName, csrs);
                }
            } catch (SQLException sqle) {
                if (log != null) {
                    log.log("Failed to calc numCols");
                }
                printSQLExceptions(sqle);
            }
            closeStatement(stmt);
        }

        // Now create UPDATE copy table
        else if (verbMode == 2) {
            // change the create statement so we create the correct
            // type of copy table.
            createStmt = prefixTableName(csrs, createStmt, "UP", verbMode);
            // prefixTableName above recorded the UP name in csrs, and it is read back here; ORDERS
            // becomes UPORDERS.
            String upTableName = csrs.getUpTableName();

            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 2)
                    log.log("Update table "
                            + upTableName + " create statement: "
                            + createStmt);
            }
            try {
                stmt.execute(createStmt);
                csrs.setCopyUpTableCreated(true);
            }

                // Exception thrown if the copy table already exists
            catch (SQLException sqle) {
                if (log != null) {
                    log.log("Create table failed ");
                }
                // Try to delete the contents from the table
                try {
                    // add schema if any
                    if (schema != null) {
                        upTableName = schema + "." + upTableName;
                    }
                    stmt.execute("delete from " + upTableName);

                    csrs.setCopyUpTableCreated(true);
                }

                    // Table probably doesn't exist
                catch (SQLException sqle2) {
                    if (log != null) {
                        log.log("Delete from table " + upTableName
                                + " failed ");
                    }
                    printSQLExceptions(sqle2);
                    closeStatement(stmt);
                    throw sqle2;
                }
            }
            try {
                // if they have told us the number of columns then use it
                // do not calc it ourselves.
                if (csrs.getNumCols() <= 0) {
                    getNumberOfColumns(dmd, upTableName, csrs);
                }
            } catch (SQLException sqle) {
                if (log != null) {
                    log.log("Failed to calc numCols");
                }
                printSQLExceptions(sqle);
            }
            closeStatement(stmt);
        }

        // Create DELETE copy table
        else if (verbMode == 4) {

            // The DL table is built from the user table's metadata rather than from the stored
            // statement, because it holds only the key columns.
            String tableName = csrs.getTableName();
            // Have they passed in numCols?
            int numCols = csrs.getNumCols();
            if (numCols <= 0)
                numCols = getNumberOfColumns(dmd, tableName, csrs);
            String[] colNames = new String[numCols];
            String[] pkColNames = new String[numCols];
            short[] types = new short[numCols];
            int[] colLens = new int[numCols];
            int[] colFracs = new int[numCols];
            String[] typeNames = new String[numCols];

            int numPks = 0;
            try {
                // pkColNames comes back aligned to column positions, with null for non-key
                // columns.
                numPks =
                        getColumnInfo(csrs, tableName, dmd, numCols, colNames,
                                pkColNames);
                getTableInfo(csrs, tableName, dmd,
                        numCols, colNames, types, typeNames, colLens, colFracs);
            } catch (SQLException sqle) {
                if (log != null) {
                    log.log("Can't get ColumnInfo/TableInfo ");
                }
                printSQLExceptions(sqle);
                throw sqle;
            } catch (Exception e) {
                if (log != null) {
                    log.log("Can't get ColumnInfo/TableInfo " + e.getMessage());
                }
                // Other failures, such as a table without a primary key, are converted to
                // SQLException for the caller.
                throw new SQLException(e.getMessage());
            }
            // The delete copy table only holds the primary key columns.
            String deleteTable = "DL" + tableName;
            // The name is recorded directly here, not through prefixTableName as for IN and UP.
            csrs.setDelTableName(deleteTable);
            String schemaDeleteTable = deleteTable;
            if (schema != null) {
                schemaDeleteTable = schema + "." + deleteTable;
            }
            // pkColNames is passed as the column names, so only key columns are written, and no
            // primary key clause is added. For ORDERS with key ID INTEGER and a column NAME
            // VARCHAR(20): create table S.DLORDERS (ID INTEGER).
            String cmd = createTableStatement(schemaDeleteTable,
                    numCols, pkColNames, types, typeNames, colLens, colFracs,
                    null, null, false);

            // Drop and recreate the delete copy table
            dropTable(stmt, schema, deleteTable);
            // The table was dropped just before, so the create usually succeeds; the delete
            // fallback covers a drop that did not take effect.
            try {
                if (log != null && DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 10)
                        log.log("Create DELETE table " + cmd);
                }
                stmt.execute(cmd);
                csrs.setCopyDelTableCreated(true);
            }
                // probably already exists
            catch (SQLException sqle) {
                if (log != null) {
                    log.log("Create table failed ");
                }
                // Try to delete the contents from the table
                try {
                    stmt.execute("delete from " + schemaDeleteTable);
                    csrs.setCopyDelTableCreated(true);
                }
                    // Table probably doesn't exist
                catch (SQLException sqle2) {
                    if (log != null) {
                        log.log("Delete from table " + schemaDeleteTable
                                + " failed ");
                    }
                    printSQLExceptions(sqle2);
                    closeStatement(stmt);
                    throw sqle2;
                }
            } finally {
                closeStatement(stmt);
            }
        }
    }

    /**
     * Drops the given table, ignoring the error if it doesn't exist.
     */
    private void dropTable(Statement stmt, String schema, String tableName) {

        // Any failure, not only a table that does not exist, is ignored, so callers cannot tell
        // whether the table is gone.
        try {
            // add schema if any
            if (schema != null) {
                tableName = schema + "." + tableName;
            }
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("Drop table " + tableName);
            }
            stmt.execute("drop table " + tableName);
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("Dropped table " + tableName);
            }
        }

        // Table probably doesn't exist
        catch (SQLException sqle) {
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("\tTable doesn't exist");
            }
        }
    }

    /**
     * Drops and recreates the user's base table, dropping its triggers too.
     */
    private void dropAndCreateBaseTables(Statement stmt, CSTableMetaData csrs, String tableName,
                                         String createStmt) throws SQLException {
        // Drop the cs relation and recreate it
        String schema = csrs.getSchemaName();

        // discard the base table
        dropTable(stmt, schema, tableName);

        // The table drop before this try is silent. Next all trigger kinds are dropped and the
        // stored create statement runs; only the create's failure is rethrown.
        try {
            // drop all triggers (insert, delete and update)
            dropTriggers(schema, tableName, stmt, 7);

            // create the base table
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("CREATE TABLE " + tableName);
            }
            stmt.execute(createStmt);
        } catch (SQLException sqle) {
            if (log != null) {
                log.log("Failed to drop/create the table ");
            }
            printSQLExceptions(sqle);
            throw sqle;
        }
    }

    /**
     * Create indexes on the user's table
     */
    private void createIndexes(Statement stmt, CSTableMetaData csrs) {
        // Index statements run as stored; the first failure stops the remaining ones and is only
        // logged.
        try {
            Vector indexes = csrs.getIndexes();
            if (indexes != null && indexes.size() > 0) {
                for (int i = 0; i < indexes.size(); i++) {
                    String index = (String) indexes.elementAt(i);
                    if (log != null && DB2jDebug.JDBC_DEBUG) {
                        if (DB2jDebug.JDBC_LEVEL > 2)
                            log.log("Create index " + index);
                    }
                    stmt.execute(index);
                }
            }
        } catch (SQLException sqle) {
            if (log != null) {
                log.log("Failed to create index ");
            }
            printSQLExceptions(sqle);
            // ignore the error.
        }
    }

    /**
     * add prefix and  Schema if supplied to create statement.
     * Returns a new create statement string code
     */
    private String prefixTableName(CSTableMetaData csrs,
                                   String createStmt, String prefix, int verb) {
        // Rewrites the first name after create table. Space, tab and ( are returned as tokens, so
        // the name ends at the first of them. For create table ORDERS (ID int), prefix IN, verb 1
        // and schema S, the result is create table S.INORDERS (ID int), and csrs records INORDERS.
        // A statement without create and table comes back unchanged.
        String newCreateStmt = "";
        String tableName = null;
        String schema = csrs.getSchemaName();

        StringTokenizer tok = new StringTokenizer(createStmt, " \t(", true);
        int state = 0;
        // loop through tokens in create table statement
        while (tok.hasMoreElements()) {
            String val;
            switch (state) {
                case 0:
                    // lookForCreate
                    val = tok.nextToken();
                    // create and table are matched ignoring case, so CREATE TABLE works too.
                    if (val.equalsIgnoreCase("create"))
                        state = 1;
                    break;
                case 1:
                    // lookForTable
                    val = tok.nextToken();
                    if (val.equalsIgnoreCase("table"))
                        state = 2;
                    break;
                case 2:
                    // lookForTablename
                    val = tok.nextToken();
                    // skip spaces
                    if (val.equals(" ") || val.equals("\t"))
                        break;
                    // prefix
                    val = prefix + val;
                    // The verb decides which copy-table name csrs records: 1 insert, 2 update, 4
                    // delete; -1 records none.
                    if (verb == 1)
                        csrs.setInsTableName(val);
                    else if (verb == 2)
                        csrs.setUpTableName(val);
                    else if (verb == 4)
                        csrs.setDelTableName(val);

                    // Append Schema if any
                    if (schema != null)
                        val = schema + "." + val;
                    else {
                        if (log != null && DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 10)
                                log.log("tablename " + val);
                        }
                    }
                    state = 3;
                    break;
                default:
                    // just copy
                    val = tok.nextToken();
                    break;
            }
            // Every token, delimiters included, is appended, so spacing and the column list are
            // kept.
            newCreateStmt = newCreateStmt + val;
        }
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("prefixTableName '" + newCreateStmt + "'");
        }
        return newCreateStmt;
    }

    // === Protected & Private Triggers Methods ================================================================

    /**
     * Set the triggers on modifications that affect the given tablename.
     */
    protected void setTriggers(String schema, String tableName,
                               int mode, CSTableMetaData csrs, int trigFlags) throws SQLException {
        long trigStart = 0;
        if (DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3)
                trigStart = System.currentTimeMillis();
        }
        // Builds set triggers for S.T enabled when mode is 2, and disabled otherwise; the text
        // names the table, not individual triggers.
        Statement stmt = conn.createStatement();

        // Printed to standard output on every call, regardless of the debug settings.
        System.out.println("DB2j.setTriggers");


        // tablename
        String cmd = "set triggers for ";
        if (schema != null) {
            cmd = cmd + schema + ".";
        }
        cmd = cmd + tableName + " ";

        // mode
        if (mode == 2) {
            cmd = cmd + "enabled";
        } else {
            cmd = cmd + "disabled";
        }

        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 5) {
                log.log("setTriggers " + cmd);
            }
        }

        // Execute the set triggers statement
        try {
            // Any failure is ignored and leaves the triggers as they were.
            stmt.execute(cmd);
        }
        // ignore any exceptions
        catch (SQLException sqle) {
        } finally {

            closeStatement(stmt);
        }
        if (log != null && DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3) {
                long end = System.currentTimeMillis();
                log.log("PERF: Time to setTriggers() (millis) "
                        + (end - trigStart));
                totalTriggerTime += end - trigStart;
            }
        }
    }


    /**
     * Drops the 'automatically created' triggers.
     * If dropping an update trigger fails, no other triggers are assumed
     * to exist and the remaining drops are skipped.
     *
     * @param trigFlags which triggers to drop: 1 delete, 2 insert, 4 update
     */
    protected void dropTriggers(String schema, String tableName, Statement stmt, int trigFlags) {
        long trigStart = 0;
        if (DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3)
                trigStart = System.currentTimeMillis();
        }
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropTriggers " + schema + "." + tableName);
        }

        // Update triggers go first. A failure there is taken to mean the table has no generated
        // triggers, so delete and insert triggers are not tried: with flags 7 and no uORDERS1,
        // nothing else is dropped.
        if ((trigFlags & 4) != 0) {
            boolean failed = dropUpdateTriggers(schema, tableName, stmt);
            // Assume that no other triggers exist.
            if (failed) {
                if (log != null && DB2jDebug.PERF_DEBUG) {
                    if (DB2jDebug.PERF_LEVEL > 3) {
                        long end = System.currentTimeMillis();
                        log.log("PERF: Time to dropTriggers failed (millis) "
                                + (end - trigStart));
                        totalTriggerTime += end - trigStart;
                    }
                }
                return;
            }
        }

        if ((trigFlags & 1) != 0)
            dropDeleteTriggers(schema, tableName, stmt);
        if ((trigFlags & 2) != 0)
            dropInsertTriggers(schema, tableName, stmt);

        if (log != null && DB2jDebug.PERF_DEBUG) {
            if (DB2jDebug.PERF_LEVEL > 3) {
                long end = System.currentTimeMillis();
                log.log("PERF: Time to drop Triggers (millis) "
                        + (end - trigStart));
                totalTriggerTime += end - trigStart;
            }
        }
    }

    /**
     * For table T, drops uT1 up to uT5, or up to uT2 with the db2 flag, stopping at the first name
     * that cannot be dropped, and returns true when that happened. createUpdateTriggers builds the
     * same names through triggerName.
     */
    protected boolean dropUpdateTriggers(String schema, String tableName, Statement stmt) {
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropUpdateTriggers");
        }

        // update - up to 5 triggers (2 on db2)
        int numTriggers = 5;
        if (db2)
            numTriggers = 2;
        for (int i = 1; i <= numTriggers; i++) {
            String trigName = "u" + tableName + i;
            if (schema != null)
                trigName = schema + "." + trigName;
            String cmd = "drop trigger " + trigName;
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log(cmd);
            }
            try {
                stmt.execute(cmd);
                if (log != null && DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 10)
                        log.log("dropped trigger " + trigName);
                }
            }
            // Statement failed - most probably there are no more
            // triggers of the current sequence with this prefix
            // Assume NO more update triggers exist.
            catch (SQLException sqle) {
                if (log != null && DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 10)
                        log.log("drop trigger failed " + sqle.getMessage());
                }
                if (log != null && DB2jDebug.DB2j_DEBUG) {
                    if (DB2jDebug.DB2j_LEVEL > 10)
                        log.log("dropTrig: "
                                + "EARLY RETURN: assuming no other triggers");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * For table T, drops dT1 and dT2, or only dT1 with the db2 flag; failures are ignored.
     */
    protected void dropDeleteTriggers(String schema, String tableName, Statement stmt) {
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropDeleteTriggers");
        }

        // delete - chain of 2 (1 on db2)
        int numTriggers = 2;
        if (db2)
            numTriggers = 1;
        for (int i = 1; i <= numTriggers; i++) {
            String trigName = "d" + tableName + i;
            if (schema != null)
                trigName = schema + "." + trigName;
            execute(stmt, "drop trigger " + trigName, true);
            if (log != null && DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    log.log("dropped trigger " + trigName);
            }
        }
    }

    /**
     * The single insert trigger is named i plus the table name with no number, matching
     * createInsertTrigger.
     */
    protected void dropInsertTriggers(String schema, String tableName, Statement stmt) {
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropInsertTriggers");
        }

        // insert - chain of 1
        String trigName = "i" + tableName;
        if (schema != null)
            trigName = schema + "." + trigName;
        execute(stmt, "drop trigger " + trigName, true);
        if (log != null && DB2jDebug.JDBC_DEBUG) {
            if (DB2jDebug.JDBC_LEVEL > 10)
                log.log("dropped trigger " + trigName);
        }
    }


    /**
     * Make a Conflict Reader object.
     */
    private CSTableMetaData createConflictRowsTable(CSTableMetaData csrs, String tableName, int verbMode) throws SQLException {
        // No table is created. The user table's column names, types, lengths and column-aligned
        // keys go into a ConflictReader. A clone of csrs, marked as a conflict table, carries the
        // reader, so readRowData routes the rows to doInsert.
        DatabaseMetaData dmd = conn.getMetaData();
        int numCols = csrs.getNumCols();
        if (numCols <= 0)
            numCols = getNumberOfColumns(dmd, tableName, csrs);
        if (log != null && DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 1)
                log.log("createConflictRowsTable numCols " + numCols);
        }
        String[] colNames = new String[numCols];
        short[] types = new short[numCols];
        String[] typeNames = new String[numCols];
        int[] colLens = new int[numCols];
        int[] colFracs = new int[numCols];

        getTableInfo(csrs, tableName, dmd, numCols, colNames, types, typeNames, colLens, colFracs);
        String[] pkColNames = new String[numCols];
        String temp[] = new String[numCols];
        int numPks = 0;
        try {
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
        } catch (Exception e) {
            throw new SQLException(e.toString());
        }
        reorderPkCols(numPks, numCols, colNames, temp, pkColNames);

        String schema = csrs.getSchemaName();

        // operation for the Conflict table: 2 insert, 3 update, otherwise 1.
        int operation = 1;
        // The verb maps to the reader's operation: insert 2, update 3, delete or anything else 1,
        // the same mapping notifyCallbackOfConflicts uses for uploads.
        if (verbMode == 1)
            operation = 2;
        else if (verbMode == 2)
            operation = 3;

        ConflictReader cr =
                new ConflictReader(this, schema, tableName,
                        operation,
                        numCols, colNames, types,
                        typeNames, colLens, pkColNames);
        // The listener learns of the table before any row arrives; the table name travels in the
        // error-text argument.
        notifyListener(2000,
                null, tableName, 2, null, -1);

        CSTableMetaData clone =
                new CSTableMetaData(tableName, csrs.getNumCols(), schema, log, cr);
        clone.setConflictTable();
        return clone;
    }

  /**
   * Return the correct SQL syntax for creating a table. Correct means any SQL
   * that gets the right types and columns created.
   * 
   * @param tableName Name of the table to be created
   * @param numCols The number of columns in the table.
   * @return The SQL 'create table' statement
   */
  private String createTableStatement(String tableName, int numCols, String[] colNames, short[] types, 
                              String[] typeNames, int[] colLens, int[] colFracs, String lastCol, String[] pkColNames, boolean isConflictTable)
    throws SQLException {
    // Builds create table NAME (col type ...) from column-aligned arrays, skipping columns whose
    // name is null. A conflict table gets three leading columns, and lastCol is appended as given,
    // so it has to start with a comma.
    String cmd = "create table "+tableName+" (";
    if (isConflictTable) {
      cmd = cmd + "conflictType varchar(30), conflictMsg varchar(512), ";
      cmd = cmd + "type char(1), ";
    }

    boolean wroteOne = false;
    for (int i = 0; i < numCols; i++) {
      if (colNames[i] != null) {
        if (wroteOne) {
          cmd = cmd + ", ";
        } else {
          wroteOne = true;
        }
        cmd = cmd + colNames[i] + " " + typeNames[i];
        // Only CHAR and VARCHAR get a length, and only DECIMAL and NUMERIC get a precision plus a
        // scale when the scale is not 0; DECIMAL with 10 and 2 becomes DECIMAL(10, 2). Other types
        // stay bare.
        switch (types[i]) {
        case Types.CHAR:
        case Types.VARCHAR:
          cmd= cmd + "(" + colLens[i] + ")";
          break;
        case Types.DECIMAL:
        case Types.NUMERIC:
          cmd= cmd + "(" + colLens[i];
          if ((colFracs != null) && (colFracs[i] != 0)) {
            cmd = cmd + ", " + colFracs[i];
          }
          cmd = cmd + ")";
          break;
        default: 
          // No change
        }
        // Callers in this class pass null for pkColNames, so no primary key clause is written by
        // them.
        if (!isConflictTable && (pkColNames != null) && pkColNames[i] != null) {
          if (!pkColNames[i].equals(colNames[i]) && ((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 10) {
            log.log(" pkColName != colName for "+i+" pk "+pkColNames[i]+" col "+colNames[i]);
          }
          cmd = cmd + " primary key";
        }
      }
    }
    if (lastCol != null) {
      cmd  = cmd + lastCol;
    }
    cmd = cmd + ")";
    return cmd;    
  }

  /**
   * Fills the arrays with the first numCols columns of the table in metadata order; every array
   * except types may be null. Columns 4, 5, 6, 7 and 9 of the getColumns result are name, SQL
   * type, type name, size and decimal digits. A null schema becomes the pattern %, matching the
   * table in any schema.
   */
  private void getTableInfo(CSTableMetaData csrs, String tableName, DatabaseMetaData dmd,
                            int numCols,
                            String[] colNames, short[] types, String[] typeNames,
                            int[] colLens, int[] colFracs)
    throws SQLException {
    String schema = csrs.getSchemaName();
    if (schema == null) {
      schema = "%";
    }
    ResultSet rs = dmd.getColumns("%", schema, tableName, "%");
    try {
      for (int i = 0; rs.next() && i < numCols; i++) {
        if (colNames != null) {
          colNames[i] = rs.getString(4);
        }
        types[i] = rs.getShort(5);
        if (typeNames != null) {
          typeNames[i] = rs.getString(6);
        }
        if (colLens != null) {
          colLens[i] = rs.getInt(7);
        }
        if (colFracs != null) {
          colFracs[i] = rs.getInt(9);
        }
      }
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
  }

  /**
   * Counts the table's columns in the metadata and stores the count in csrs, so later callers see
   * a positive getNumCols and skip this lookup; a table that is not found gives 0.
   */
  private int getNumberOfColumns(DatabaseMetaData dmd, String tableName, CSTableMetaData csrs) 
    throws SQLException {
    String schema = csrs.getSchemaName();
    if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 10) {
      log.log("getNumberOfColumns for '"+tableName+"'");
    }
    if (schema == null) {
      schema = "%";
    }
    if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 10) {
      log.log(" SCHEMA '"+schema+"'");
    }
    ResultSet rs = dmd.getColumns(null, schema, tableName, null);
    int numCols = 0;
    try {
      while (rs.next()) {
        numCols++;
      }
      csrs.setNumCols(numCols);
      if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 10) {
        log.log("\tnumCols is "+numCols);
      }
      return numCols;
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
  }
  
  /**
   * Create the master history table and the synchronization
   * triggers on a mobileservices table.
   *
   * @param csrs object with table information
   * @param tableName name of the table to trigger 
   *  
   * @exception SQLException for any unexpected database exception
   */
  protected void createTriggers(CSTableMetaData csrs, String tableName, int trigFlags)
    throws SQLException {

    // Build the create trigger statements from info from DatabaseMetaData
    
    if ((((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 5)) {
      log.log(" CREATE TRIGGERS");
    }

    long trigStart = 0;
    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
      trigStart = System.currentTimeMillis();
    }
   
    DatabaseMetaData dmd = conn.getMetaData();   
    // What are the column names.
    int numCols = csrs.getNumCols();
    // A count of 0 or less means unknown, and it is then counted from the metadata.
    if (numCols <= 0) {
      numCols = getNumberOfColumns(dmd, tableName, csrs);
    }

    String [] colNames = new String[numCols];
    short [] types = new short[numCols];
    String [] typeNames = new String[numCols];
    int [] colLens = new int[numCols];
    int [] colFracs = new int[numCols];
    // Column names, types and sizes feed the history table's definition; the keys are then aligned
    // to column positions for the trigger texts.
    getTableInfo(csrs, tableName, dmd, numCols, colNames, types, typeNames, colLens, colFracs);

    String [] pkColNames = new String[numCols];
    String [] temp = new String[numCols];
    int numPks = 0;
    try {
      numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
    } catch (Exception e) {
      throw new SQLException(e.toString());
    }
    reorderPkCols(numPks, numCols, colNames, temp, pkColNames);

    String schema = csrs.getSchemaName();
    Statement stmt = conn.createStatement();
    
    // If the master history table exists, clear it; otherwise create it
    String masterHistory = createMasterTableName(schema, tableName);
    // The delete doubles as an existence test. If it works, earlier history rows are gone, so each
    // call starts the history empty. If it fails, the table is created from the key columns plus a
    // one-character chgtype.
    try {
      stmt.executeUpdate("delete from "+createMasterTableName(schema,tableName));
      if ((((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 10)) {
        log.log("deleted from history table");
      }
    } catch (SQLException sqle) {
      // Assume it failed because the table didn't exist
      String cmd = createTableStatement(masterHistory, numCols, pkColNames, types,
                                        typeNames, colLens, colFracs, ", chgtype CHAR(1)", null, false);
      if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
        log.log("NoMH, create '"+cmd+"'");
      }
      try {
        // The key names serve as the column list, so only key columns appear. For ORDERS with key
        // ID INTEGER: create table S.MHORDERS (ID INTEGER, chgtype CHAR(1)). A failure here is
        // thrown after the statement is closed.
        stmt.executeUpdate(cmd);
      } catch (SQLException createSqle) {

        // We could not create the history table
      
        closeStatement(stmt);
        if (log != null) {
          log.log(" Create MasterHistory table failed "+createSqle.toString());
        }
        createSqle.printStackTrace(stream); 
      
        throw createSqle;
      }
    }
    
    // Now, create the actual triggers (flags: 4 = update, 1 = delete, 2 = insert)
    if ((trigFlags & 4) != 0) {
      // Each trigger kind is created only when its bit is set; creation errors, such as an
      // existing trigger, are ignored by executeUpdate.
      createUpdateTriggers(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory);
    }
    
    if ((trigFlags & 1) != 0) {
      createDeleteTriggers(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory);
    }

    if ((trigFlags & 2) != 0) {
      createInsertTrigger(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory);
    }

    if (((log != null) && DB2jDebug.PERF_DEBUG) && DB2jDebug.PERF_LEVEL > 3) {
      long end = System.currentTimeMillis();
      log.log("PERF: Time to create Triggers (millis) " + (end - trigStart));
      totalTriggerTime += end - trigStart;
    }
  }     

  protected void createUpdateTriggers(String schema, String tableName, int numCols, String[] pkColNames, 
                                      String[] colNames, Statement stmt, String masterHistory) 
    throws SQLException {

    // Triggers 1 to 3 fire on updates of key columns: 1 removes the old key's U row, 2 records the
    // old key as D and 3 records the new key as I. Changing ID from 5 to 6 thus sends a delete of
    // 5 and an insert of 6. Triggers 4 and 5 fire on non-key columns; 4 removes the U row and 5
    // adds a new one, so one U row per key remains.
    if (((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 5) {
      log.log("createUpdateTriggers");
    }

    String schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + "." + tableName;
    }
    
    // UPDATE Trigger
    //
    String cmd = "create trigger " + triggerName("u", schema, tableName, "1") + " after update of ";
    // For key ID the full text is create trigger S.uORDERS1 after update of ID on S.ORDERS
    // referencing old as o for each row  delete from S.MHORDERS where chgtype='U' and o.ID = ID.
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = cmd + " delete from " + masterHistory + " where chgtype='U' and ";
    cmd = writeQualification(cmd, numCols, "o.", pkColNames);
    
    boolean wrotePk = false;
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("Update1: "+cmd);
    }
    executeUpdate(cmd, "UPDATE 1", stmt);
    
    cmd = "create trigger " + triggerName("u", schema, tableName, "2") + " after update of ";
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);
      
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
    
    cmd = cmd + ", 'D')";

    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("Update2: "+cmd);
    }
    executeUpdate(cmd, "UPDATE 2", stmt);

    cmd = "create trigger " + triggerName("u", schema, tableName, "3") + " after update of ";
    cmd = writeCommaCols(cmd, numCols, null, pkColNames);

    cmd = referencingClause(cmd, schemaTableName, "new", "n");
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "n.", pkColNames);

    cmd = cmd + ", 'I')";
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("Update3: "+cmd);
    }
    executeUpdate(cmd, "UPDATE 3", stmt);

    // Only needed when some columns are not primary keys
    cmd = "create trigger " + triggerName("u", schema, tableName, "4") + " after update of ";
    wrotePk = false;

    // Lists the non-key columns; a table made only of key columns gets no triggers 4 and 5.
    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] == null) {
        // not Primary key
        if (wrotePk) {
          cmd = cmd + ", ";
        }
        cmd = cmd + colNames[i];
        wrotePk = true;
      }
    }

    if (wrotePk) {
      cmd = referencingClause(cmd, schemaTableName, "old", "o");
      cmd = cmd + " delete from " + masterHistory + " where chgtype = 'U' AND ";
      cmd = writeQualification(cmd, numCols, "o.", pkColNames);

      if (wrotePk) {
        if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
          log.log("Update NPK 4: "+cmd);
        }
        executeUpdate(cmd, "UPDATE NPK 4", stmt);
      }

      cmd = "create trigger " + triggerName("u", schema, tableName, "5") + " after update of ";
      wrotePk = false;
      for (int i = 0 ; i < numCols ; i++) {
        if (pkColNames[i] == null) {
          // not Primary key
          if (wrotePk) {
            cmd = cmd + ", ";
          }
          cmd = cmd + colNames[i];
          wrotePk = true;
        }
      }
      if (wrotePk) {
        cmd = referencingClause(cmd, schemaTableName, "old", "o");
        cmd = cmd + " insert into " + masterHistory + " values (";
        cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
        
        cmd = cmd + ", 'U')";
        if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
          log.log("Update NPK 5: "+cmd);
        }
        executeUpdate(cmd, "UPDATE NPK 5", stmt);
      }
    }
  }    
  
  protected void createDeleteTriggers(String schema, String tableName, int numCols, String[] pkColNames, 
                                      String[] colNames, Statement stmt, String masterHistory) 
    throws SQLException {

    // Trigger 1 removes every history row of the deleted key, whatever its kind, and trigger 2
    // then records a single D row; a row inserted and deleted before a sync leaves only D.
    if ((((log != null) && DB2jDebug.DB2j_DEBUG) && DB2jDebug.DB2j_LEVEL > 5)) {
      log.log("createDeleteTriggers");
    }

    String schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + "." + tableName;
    }

    // DELETE Trigger
    //
    String cmd = "create trigger " + triggerName("d", schema, tableName, "1") + " after delete ";
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = cmd + " delete from " + masterHistory + " where ";
    boolean wrotePk = false;
    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] != null) {
        if (wrotePk) {
          cmd = cmd + " and ";
        }
        cmd  = cmd + pkColNames[i] + " = o." + pkColNames[i];
        wrotePk = true;
      }
    }
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("DELETE 1: "+cmd);
    }
    executeUpdate(cmd, "DELETE 1", stmt);

    cmd = "create trigger " + triggerName("d", schema, tableName, "2") + " after delete ";
    cmd = referencingClause(cmd, schemaTableName, "old", "o");
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
    cmd = cmd + ", 'D')";

        
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("DELETE 2: "+cmd);
    }
    executeUpdate(cmd, "DELETE 2", stmt); 
  }
  
  protected void createInsertTrigger(String schema, String tableName, int numCols, String[] pkColNames, 
                                     String[] colNames, Statement stmt, String masterHistory) 
    throws SQLException {

    String schemaTableName = tableName;
    if (schema != null) {
      schemaTableName = schema + "." + tableName;
    }

    // INSERT Trigger
    //
    String cmd = "create trigger " + triggerName("i", schema, tableName, "") + " after insert ";
    cmd = referencingClause(cmd, schemaTableName, "new", "n");
    cmd = cmd + " insert into " + masterHistory + " values (";
    cmd = writeCommaCols(cmd, numCols, "n.", pkColNames);

    cmd = cmd + ", 'I')";
    if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 15) {
      log.log("INSERT: "+cmd);
    }
    executeUpdate(cmd, "INSERT", stmt);
  }

  /**
   * Any failure is taken to mean the trigger exists already and is logged only at high debug
   * levels; other kinds of failure are treated the same way.
   */
  protected  void executeUpdate(String cmd, String which, Statement stmt) {
    try {
      stmt.executeUpdate(cmd);
    } catch (SQLException sqle) {
      // If they already exist, that's OK
      if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 10) {
        log.log(" Trigger "+which+" already exists");
      }
      if (((log != null) && DB2jDebug.JDBC_DEBUG) && DB2jDebug.JDBC_LEVEL > 90) {
        log.log(" Create "+which+" trigger failed ");
        printSQLExceptions(sqle);
      }
    }
  }

  /**
   * Null-safe close whose errors are dropped.
   */
  private void closeStatement(Statement stmt) {
    if (stmt == null) {
      return;
    }
    try {
      stmt.close();
    } catch (SQLException sqle) {
      ;
    }
  }

  /**
   * triggerName("u", "S", "ORDERS", "1") gives S.uORDERS1, and uORDERS1 without a schema.
   */
  protected String triggerName(String prefix, String schema, String tableName, String suffix) {
    if (schema == null) {
      return prefix + tableName + suffix;
    }
    return schema + "." + prefix + tableName + suffix;
  }
  
  /**
   * Appends on S.T referencing old as o for each row, with the leading and trailing spaces the
   * trigger texts rely on.
   */
  protected String referencingClause(String cmd, String schemaTableName, String oldNew, String refVar) {
    cmd = cmd + " on " + schemaTableName  + " referencing " + oldNew;
    cmd = cmd + " as " + refVar + " for each row ";
    return cmd;
  }

  /**
   * Writes the key columns in column order, separated by commas, each with refVar in front, such
   * as o.ID, o.CODE; a null refVar writes the bare names.
   */
  protected String writeCommaCols(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] != null) {
        if (wrotePk) {
           cmd = cmd + ", ";
        }
        if (refVar != null) {
          cmd = cmd + refVar;
        }
        cmd = cmd + pkColNames[i];
        wrotePk = true;
      }
    }
    return cmd;
  }

  /**
   * Writes o.ID = ID and o.CODE = CODE, matching the history table's key columns against the old
   * row's.
   */
  protected String writeQualification(String cmd, int numCols, String refVar, String[] pkColNames) {
    boolean wrotePk = false;
    for (int i = 0 ; i < numCols ; i++) {
      if (pkColNames[i] != null) {
        if (wrotePk) {
          cmd = cmd + " and ";
        }
        cmd = cmd + refVar + pkColNames[i] + " = " + pkColNames[i];
        wrotePk = true;
      }
    }
    return cmd;
  }

  /**
   * Nothing is kept open per table; statements are closed where they are used.
   */
  protected void closeTable(ISyncSubscription subscription)
                     throws Exception {
  }

  /*****************************************************************
   * NOTIFICATION METHODS
   ****************************************************************/

  protected final int notifyListener(int eventCode, String subSetName,
                                     int eventType,
                                     Exception e, int progressPercent) {
    // Passes null as the error text and the exception as the info object.
    return notifyListener(eventCode, subSetName, null, eventType, e, progressPercent);
  }

  protected final int notifyListener(int eventCode, String subSetName,
                                     int eventType, ConflictReader listInfo) {
    // The reader is sent as the info object, with no progress value.
    return notifyListener(eventCode, subSetName, (String)null, eventType, 
                           (Object)listInfo, -1);
  }

    protected final int notifyListener(int state, String sid, String serr, int infoType, Object pInfo, int percentComplete) {
        // Without a listener no event is built and 0 is returned.
        if (listener == null)
            return 0;
        if (syncEvent == null)	// First time through
        {
            // The retry count and the fixed value 102 go into every event.
            syncEvent = new ISyncEvent(this, infoType, state, sid, serr, 102, numRetries, percentComplete, pInfo);
        } else {
            syncEvent.setEventValues(this, infoType, state, sid, serr, 102, numRetries, percentComplete, pInfo);
        }
        // The listener's return value is passed back to the caller.
        return listener.eventIssued(syncEvent);
    }

    protected boolean sendModifiedRows(int subSetSyncMode, ISyncSubscription subscription, DataOutputStream dout)
        throws IOException {
        // Appends, for each table with recorded changes, its deletes, inserts and updates to dout,
        // all behind one refresh element written by the first such table.
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log("sendModifiedRows: " + subscription.getName());

        Vector tables = subscription.getTableMetaDataVector();
        if (tables == null) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log("\tno tables in subscription, return false");
            return false;
        }

        boolean wroteModified = false;
        for (int t = 0; t < tables.size(); t++) {
            CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
            String tableName = csrs.getTableName();
            boolean readOnlyTable = csrs.isReadOnlyTable();
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log("> > sendModifiedRows: " + tableName + " ReadOnly " + readOnlyTable);
            int sizeBefore = dout.size();
            try {
                String schema = csrs.getSchemaName();
                boolean sent = sendTableRows(subSetSyncMode, subscription, schema, tableName, readOnlyTable, dout,
                                             wroteModified);
                // markRowsSent reads this flag to decide whether the table's history is cleared
                // after the sync.
                csrs.setModified(sent);
                if (sent)
                    wroteModified = true;
            } catch (Exception e) {
                // A table that fails is skipped; the others are still sent. It is not marked
                // modified, so its change history is kept for the next sync. If it already wrote
                // the refresh element, the trailing byte must still close it.
                csrs.setModified(false);
                if (dout.size() > sizeBefore)
                    wroteModified = true;
            }
        }

        // The trailing byte 1 closes the refresh element opened by the first table that wrote.
        if (wroteModified) {
            dout.writeByte(1);
            return true;
        }
        return wroteModified;
    }

    /**
     * MH plus the table name, cut to 18 characters: CUSTOMERADDRESSES gives MHCUSTOMERADDRESSE.
     * Names that share their first 16 characters therefore map to the same history table.
     */
    private String createMasterTableName(String schema, String tableName) {
        String mn = "MH" + tableName;
        if (mn.length() > 18)
            mn = mn.substring(0, 18);
        if (schema != null)
            mn = schema + "." + mn;
        return mn;
    }

    private final boolean sendTableRows(int subSetSyncMode, ISyncSubscription subscription, String schema,
                                        String tableName, boolean readOnlyTable, DataOutputStream dout,
                                        boolean wroteOneAlready)
        throws IOException, SQLException {
        DataOutputStream ldout = dout;
        DataOutputStream tmpDout = null;
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log("sendTableRows " + tableName);

        if (conn == null)
            conn = openJDBCDatabase();

        Statement stmt = conn.createStatement();
        String masterTableName = createMasterTableName(schema, tableName);
        // The count shows whether any change was recorded; with none, nothing is written, not even
        // the refresh element.
        String cmd = "select count(*) from " + masterTableName;
        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
            log.log("Select:  " + cmd);

        ResultSet rs = stmt.executeQuery(cmd);
        int numChanges = 0;
        try {
            if (rs.next())
                numChanges = rs.getInt(1);
        } finally {
            if (rs != null)
                rs.close();
            rs = null;
        }

        if (numChanges <= 0) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log(" no changes to send");
            return false;
        }

        try {
            // Only the first table with changes opens the refresh element.
            if (!wroteOneAlready)
                writeSyncRefreshElement(subSetSyncMode, subscription, true, ldout);

            // Rows of each kind are first written to this buffer so that writeCData can send them
            // under one command.
            ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
            tmpDout = new DataOutputStream(tmpBout);
            int subType = subscription.getSubscriptionType();

            // Deletes
            cmd = "select * from " + masterTableName + " where chgtype = 'D'";
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("Select:  " + cmd);
            rs = stmt.executeQuery(cmd);
            int changed;
            // Deletes and updates are sent only for writable tables outside subscription type 1;
            // otherwise they go to the listener as conflicts. Inserts are sent for any writable
            // table, type 1 included.
            if (!readOnlyTable && subType != 1) {
                changed = writeDeleteRowsToTemp(rs, 4, tmpDout);
                if (changed > 0)
                    writeCData(ldout, tableName, "remove", tmpBout);
            } else {
                notifyCallbackOfConflicts(subscription, schema, tableName, rs, 4, readOnlyTable);
            }

            // Inserts
            cmd = "select * from " + masterTableName + " where chgtype = 'I'";
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("Select:  " + cmd);
            rs = stmt.executeQuery(cmd);
            if (!readOnlyTable) {
                // Insert rows come from the user table joined to the history, so they carry the
                // current values.
                changed = writeRowsToTemp(rs, masterTableName, schema, tableName, 1, tmpDout);
                if (changed > 0)
                    writeCData(ldout, tableName, "insert", tmpBout);
            } else {
                notifyCallbackOfConflicts(subscription, schema, tableName, rs, 1, readOnlyTable);
            }

            // Updates
            cmd = "select * from " + masterTableName + " where chgtype = 'U'";
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("Select:  " + cmd);
            rs = stmt.executeQuery(cmd);
            if (!readOnlyTable && subType != 1) {
                changed = writeRowsToTemp(rs, masterTableName, schema, tableName, 2, tmpDout);
                if (changed > 0)
                    writeCData(ldout, tableName, "update", tmpBout);
            } else {
                notifyCallbackOfConflicts(subscription, schema, tableName, rs, 2, readOnlyTable);
            }
        } catch (Exception e) {
            if (log != null)
                log.log("sendModified failed " + e.toString());
            e.printStackTrace(stream);
            // A failure part-way through is passed to the caller, which then keeps the table's
            // change history.
            throw e;
        } finally {
            // Closing the wrapper also closes its byte buffer, which holds no outside resource.
            if (tmpDout != null)
                tmpDout.close();
        }
        return true;
    }

    private void notifyCallbackOfConflicts(ISyncSubscription sub, String schema, String tableName, ResultSet rs,
                                           int rowOp, boolean readOnlyTable) {
        // Maps the change kind to the reader's operation: delete 1, update 3, insert 2.
        int op = 2;
        if (rowOp == 4)
            op = 1;
        else if (rowOp == 2)
            op = 3;

        // The label tells the listener whether the table is read-only or the rows could not be
        // uploaded.
        String what = "Upload Conflicts";
        if (readOnlyTable)
            what = "ReadOnly Table";

        ConflictReader cr = new ConflictReader(this, schema, tableName, rs, op, what);
        notifyListener(2000, sub.getName(), 2, cr);
    }

    private int writeDeleteRowsToTemp(ResultSet rs, int verb, DataOutputStream tmpDout)
        throws SQLException, IOException {
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log(" writeDeleteRowsToTemp verb " + verb);

        // Each history row is written as its key values, each length-prefixed with writeWbInt32
        // and encoded with the platform charset; the last column, chgtype, is left out. Returns
        // the number of rows, and the finally block closes rs.
        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
        try {
            while (rs.next()) {
                numRows++;
                // The last column of the master table is not part of the key
                for (int i = 1; i < numCols; i++) {
                    String key = rs.getString(i);
                    byte[] data = key.getBytes();
                    int len = data.length;
                    if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 7)
                        log.log("\tadd col " + key + " len " + len);
                    writeWbInt32(len, tmpDout);
                    tmpDout.write(data, 0, len);
                }
            }
            return numRows;
        } finally {
            if (rs != null)
                rs.close();
        }
    }

    private int writeRowsToTemp(ResultSet rs, String masterTableName, String schema, String tableName, int verb,
                                DataOutputStream tmpDout)
        throws SQLException, IOException {
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log(" writeRowsToTemp " + verb + " master " + masterTableName + " schema " + schema
                    + " tablename " + tableName);

        // The first row only tests for emptiness; the result set is then replaced by the join
        // below.
        if (!rs.next()) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
                log.log(" Empty ResultSet");
            rs.close();
            return 0;
        }

        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            if (schema != null)
                tableName = schema + "." + tableName;

            // Join the base table with the master table on the key columns
            String cmd = "select t.* from " + tableName + " t, " + masterTableName + " m where chgtype = ";
            // For key ID and inserts the query is select t.* from S.ORDERS t, S.MHORDERS m where
            // chgtype = 'I' and t.ID= m.ID. The key names are the history table's columns except
            // the last.
            if (verb == 2)
                cmd = cmd + "'U'";
            else
                cmd = cmd + "'I'";
            cmd = cmd + " and ";
            for (int i = 1; i < numCols; i++) {
                String pkColNames = rsmd.getColumnName(i);
                if (i > 1)
                    cmd = cmd + " and ";
                cmd = cmd + "t." + pkColNames + "= m." + pkColNames;
            }
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log(" Cmd " + cmd);

            rs.close();
            rs = null;
            rs = stmt.executeQuery(cmd);
            rsmd = rs.getMetaData();
            numCols = rsmd.getColumnCount();
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("numCols " + numCols);

            // A row deleted after its change was recorded has no match in the join and is not
            // sent.
            while (rs.next()) {
                numRows++;
                for (int i = 1; i <= numCols; i++) {
                    int type = rsmd.getColumnType(i);
                    switch (type) {
                        case Types.LONGVARBINARY:
                        case Types.VARBINARY:
                        case Types.BINARY: {
                            byte[] ba = rs.getBytes(i);
                            if (rs.wasNull()) {
                                // A NULL value is sent as the single byte 128 instead of a length
                                // prefix, the 0x80 marker the row readers check.
                                tmpDout.writeByte(128);	// NULL marker
                                if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                                    log.log("\tNULL col");
                                break;
                            }
                            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20)
                                DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());
                            int len = ba.length;
                            writeWbInt32(len, tmpDout);
                            tmpDout.write(ba, 0, len);
                            break;
                        }
                        default: {
                            String val = rs.getString(i);
                            if (rs.wasNull()) {
                                tmpDout.writeByte(128);	// NULL marker
                                if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                                    log.log("\tadd NULL col");
                                break;
                            }
                            byte[] data = val.getBytes();
                            int len = data.length;
                            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                                log.log("\tadd col " + val + " len " + len);
                            writeWbInt32(len, tmpDout);
                            tmpDout.write(data, 0, len);
                            break;
                        }
                    }
                }
            }
            return numRows;
        } finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
    }

    protected void applyUpdatesToDatabase(Vector v) 
        throws ISyncException {

        // Merges the copy tables of every enabled set into the user tables in one transaction,
        // which is committed at the end.
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
            log.log("applyUpdatesToDatabase " + v);

        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
            log.log("set autocommit false");
        try {
            conn.setAutoCommit(false);
        } catch (SQLException sqle) {
            if (log != null)
                log.log("Cannot autocommit false");
            printSQLExceptions(sqle);
        }

        int cnt = 0;
        for (int ss = 0; ss < v.size(); ss++) {
            ISSSet subSet;
            subSet = (ISSSet) v.elementAt(ss);

            String subSetName = subSet.getName();
            if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                log.log("subSet name " + subSetName);

            if (!subSet.isEnabled()) {
                if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                    log.log("Not enabled");
                continue;
            }

            int mode = subSet.getSyncMode();
            
            // The set is switched to mode 1 in the config table and in memory before its tables
            // are copied; the original mode, kept in mode, still steers the copy.
            updateConfigDBSubSetMode(subSetName, 1);

            subSet.setSyncMode(1);

            if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
                log.log("\tsubSet original mode is " + mode);

            Vector subs = subSet.getSubscriptions();
            if (subs == null) {
                if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
                    log.log("No subs");
                continue;
            }

            int subSize = subs.size();
            for (int s = 0; s < subSize; ++s) {
                ISyncSubscription subscr = (ISyncSubscription) subs.elementAt(s);
                String subName = subscr.getName();
                // The CONFIG entry has no name and is skipped.
                if (subName == null)
                    continue;

                int subType = subscr.getSubscriptionType();
                // Only subscription types 0 and 1 have tables to copy.
                if (subType == 0 || subType == 1) {
                    cnt += copyTableToBaseTables(mode, subscr, subType);
                }

                // After an atomic mode 2 sync the column counts are saved; a failure here throws
                // before the commit below.
                if (atomicSync && mode == 2) {
                    try {
                        updateConfigDBTableColNums(subscr);
                    } catch (SQLException sqle) {
                        if (log != null)
                            log.log("updateConfigDBTableColNums failed ");
                        printSQLExceptions(sqle);
                        throw new ISyncException("Could not update ConfigDB");
                    }
                }
            }

        }

        try {
            // Commits only when autocommit is off, which the call at the start set unless it
            // failed.
            if (!conn.getAutoCommit()) {
                if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                    log.log("commit");
                conn.commit();
            }
            if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
                log.log("set autocommit on");
            conn.setAutoCommit(true);
        } catch (SQLException sqle) {
            if (log != null)
                log.log("Cannot commit/autocommit true");
            printSQLExceptions(sqle);
        }

        if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
            log.log("applyUpdatesToDatabase: " + cnt + " rows processed");
    }

    private int copyTableToBaseTables(int mode, ISyncSubscription subscr, int subType)
        throws ISyncException {
        // Mode 2 is a full refresh: type 1 tables are created with triggers, and the others are
        // replaced from their IN table. In other modes type 1 tables are skipped, and the others
        // get the collected deletes, inserts and updates.
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            log.log("copyTableToBaseTables");

        Vector tabs = subscr.getTableMetaDataVector();
        if (tabs == null)
            return 0;

        Statement stmt = null;
        String tableName = null;
        int numRowsProcessed = 0;

        try {
            stmt = conn.createStatement();

            for (int t = 0; t < tabs.size(); t++) {
                CSTableMetaData csrs = (CSTableMetaData) tabs.elementAt(t);
                // A table entry that is null is logged and skipped.
                if (csrs == null) {
                    if (log != null)
                        log.log("BUG XXX: csrs in copyTableToBaseTables null: all " + tabs);
                    continue;
                }

                tableName = csrs.getTableName();
                if (mode == 2) {
                    if (subType == 1) {
                        if (createUploadTable(csrs, subscr)) {
                            try {
                                createTriggers(csrs, tableName, 7);
                            } catch (SQLException sqle) {
                                if (log != null)
                                    log.log("Create UPLOAD triggers failed " + sqle.toString());
                            }
                        }
                    } else {
                        numRowsProcessed += insTableToBaseTable(stmt, csrs, tableName, subscr);
                    }
                    continue;
                }

                if (subType == 1) {
                    continue;
                }

                csrs.getSchemaName();
                try {
                    // A failed table is logged, and the next one is still copied.
                    numRowsProcessed += copyTableData(stmt, csrs, tableName);
                } catch (SQLException sqle) {
                    if (log != null)
                        log.log("Copy tables to Base tables failed");
                    printSQLExceptions(sqle);
                }
            }

            return numRowsProcessed;
        } catch (SQLException sqle) {
            if (log != null)
                log.log("copyTableToBaseTables failed ABORT???");
            printSQLExceptions(sqle);
            sqle.printStackTrace(stream);
            // Failures from creating the statement or from a refresh end the whole copy, with the
            // table name in the message.
            throw new ISyncException("Could not copy changes to table " + tableName);
        } finally {
            closeStatement(stmt);
        }
    }

  private int insTableToBaseTable(Statement stmt, CSTableMetaData csrs, 
                                  String tableName, ISyncSubscription sub)
    throws SQLException
  {
    // Replaces the user table's content with the rows of the IN copy table, then drops the IN
    // table.
    String insTableName = csrs.getInsTableName();
    String schema = csrs.getSchemaName();
    String insSchemaTableName = insTableName;
    if(schema != null){
      insSchemaTableName = schema + "." + insSchemaTableName;
    }
    if(schema != null && ! csrs.isSchemaCreated()){
      execute(stmt, "create schema " + schema, true);
      csrs.setSchemaCreated();
    }

    //make sure Ins_ table exists
    boolean inTableExists = false;
    ResultSet rs = null;
    // The count query only tests whether the IN table exists; its result is not read.
    try{
      String cmd = "select count(*) from " + insSchemaTableName;
      if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
        log.log("Select:  " + cmd);
      rs = stmt.executeQuery(cmd);
      inTableExists = true;
      
    }catch(SQLException sqle){
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("insTableToBaseTable: "
                +"Ignore " + insSchemaTableName + " doesn't exist, no changes sent");
    }finally{
      if(rs != null) rs.close();
      rs = null;
    }
    
    boolean tableExists = false;
    String baseSchemaTableName = tableName;
    if(schema != null){
      baseSchemaTableName = schema + "." + baseSchemaTableName;
    }
    // Four cases follow. If both tables exist, the user table is emptied and refilled from IN. If
    // only the user table exists, nothing happens. If only IN exists, the user table is created
    // and filled. If neither exists, the empty user table is created with triggers.
    try{
      String cmd = "select count(*) from " + baseSchemaTableName;
      if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
        log.log("Select:  " + cmd);
      rs = stmt.executeQuery(cmd);
      if(inTableExists) tableExists = true;
      else return 0;//return if ins_table doesn't exist
    }catch(SQLException sqle){
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("insTableToBaseTable: "
                +"Create empty non-existent base table " + tableName);
      createTable(csrs);
      if(!inTableExists){
        createTriggers(csrs, tableName, 7);
        return 0;
      }
    }finally{
      if(rs != null) rs.close();
      rs = null;
    }

    // Delete and insert triggers, flags 3, are disabled while the content is replaced, so the
    // refresh is not written to the history table.
    if(tableExists)setTriggers(schema, tableName,
                               1, csrs, 
                               3);
    try{
      if(tableExists){
        int c = stmt.executeUpdate("delete from " + baseSchemaTableName);
        if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
          log.log("deleted " + c + " rows from " + baseSchemaTableName);
      }
    }catch(SQLException sqle){
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("insTableToBaseTable: "
                +"delete from " + baseSchemaTableName + " failed");
      printSQLExceptions(sqle);
    }
    int cnt  = 0;
    try{
      // The IN table has to have the user table's columns in the same order; both are made from
      // the same stored create statement.
      cnt = stmt.executeUpdate("insert into " + baseSchemaTableName +
                               " select * from " + insSchemaTableName);
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("Inserted " + cnt + " rows from " + insSchemaTableName+
                " to " + tableName);

      //drop ins_table
      csrs.setCreated(); //table is created
      // The IN table is dropped only after a successful copy, and csrs forgets it, so the next
      // atomic sync creates it again.
      dropTable(stmt, schema, insTableName);
      csrs.setCopyInsTableCreated(false);
    }catch(SQLException sqle){
      if(log != null)
        log.log("insTableToBaseTable: insert into failed table "+insSchemaTableName
                +" to " + baseSchemaTableName);
      printSQLExceptions(sqle);
    }finally {
      // A table that existed gets its triggers enabled again; a newly created one gets triggers
      // and a fresh history table.
      if(tableExists) setTriggers(schema, tableName, 2, csrs,
                                  3);
      else createTriggers(csrs, tableName, 7);
    }
    
    return cnt;
  }


  
  private int copyTableData(Statement stmt, CSTableMetaData csrs,
                               String tableName)
    throws SQLException
  {
    //Ins_, Ups_, Del_ tables should exists if non-zero RCs are returned from
    //numRows calls... if not, its a programming error that CS_  table
    //in the ISYNC DB is out of sync with the above CS_ tables
    
    //FIXME: If the baseTable has no PKs, then we can't do updates...
    //       revert to deleting and inserting to get correct results
    
    //is there data in Del_*?
    String deleteTableName = csrs.getDelTableName();
    String schema = csrs.getSchemaName();
    // A copy table that does not exist counts as 0, because checkModified swallows the error.
    int numDeleted = checkModified(stmt, schema, deleteTableName);
    
    //is there data in Ins_*?
    String insTableName = csrs.getInsTableName();
    int numInserted = checkModified(stmt, schema, insTableName);
    
    //is there data in Upd_*?
    String upTableName  = csrs.getUpTableName();
    int numUpdated = checkModified(stmt, schema, upTableName);
    
    if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
      log.log("numDeleted "+numDeleted
              +" numInserted "+numInserted
              +" numUpdated "+numUpdated);

    if(numDeleted  <= 0 &&
       numInserted <= 0 &&
       numUpdated  <= 0){
      return 0; //nothing to do
    }
    
    // trigger flags: 1 = delete, 2 = insert, 4 = update
    int trigFlags = 0;
    // The flags follow the pending kinds: pending deletes and updates give 1 + 4 = 5.
    if(numDeleted > 0) trigFlags += 1;
    if(numInserted > 0)trigFlags += 2;
    if(numUpdated > 0) trigFlags += 4;
    // Triggers are disabled while the server changes are applied and enabled again in the finally
    // block, so these changes do not enter the history table.
    setTriggers(schema, tableName, 1, csrs, trigFlags);
    
    int numRowsProcessed = 0;
    try{
      ResultSet rs = null;
      // Deletes are applied first, then inserts, and updates last.
      if(numDeleted > 0){
        try{
          //setup del_ prepared statement
          int numCols = csrs.getNumCols();
          String pkColNames[] = new String[numCols];
          //determine pks
          DatabaseMetaData dmd = conn.getMetaData();
          int numPks = 0;
          try{
            // Key names come in key order; the DL rows are read by position 1 to numPks and bound
            // in that same order.
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, pkColNames);
          }catch(Exception e){
            throw new SQLException(e.toString());
          }
          String schemaTableName = tableName;
          if(schema != null){
            schemaTableName = schema + "." + tableName;
          }
          String pstmtString = "delete from "+ schemaTableName + " where ";
          for(int i = 0; i < numPks; i++){
            if(i > 0)pstmtString = pstmtString + " and ";
            pstmtString = pstmtString+pkColNames[i] + " = ?";
          }
          if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            log.log(" Delete stmt " + pstmtString);
          PreparedStatement pstmt = conn.prepareStatement(pstmtString);
          String schemaDeleteTableName = deleteTableName;
          if(schema != null){
            schemaDeleteTableName = schema+"."+deleteTableName;
          }
          rs = stmt.executeQuery("select * from "+schemaDeleteTableName);
          // Each DL row counts as processed whether or not it matched a row.
          while(rs.next()){
            numRowsProcessed++;
            for(int i = 1; i <= numPks; i++){
              String val = rs.getString(i);
              pstmt.setString(i, val);
              if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log(" Add delete pk# " + i + " " + val);
            }
            int cnt = pstmt.executeUpdate();
            if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
              log.log("Deleted " + cnt + " rows");
          }
          
          //delete del_ table
          dropTable(stmt, schema, deleteTableName);
          // The DL table is dropped after use and csrs forgets it, so the next atomic delete
          // recreates it.
          csrs.setCopyDelTableCreated(false);
        }catch(SQLException sqle){
          if(log != null)
            log.log("Could not process deletes");
          printSQLExceptions(sqle);
          // A delete failure returns the count so far. Inserts and updates of this table are then
          // not applied, and the finally block still enables the triggers.
          return numRowsProcessed;
        }finally{
          if(rs != null) rs.close();
          rs = null;
        }
      }
      
      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
        log.log("numInserted " + numInserted);
      if(numInserted > 0){
          try{
            //copy data from INS_ table to table
            String schemaTableName = tableName;
            String schemaInsTableName = insTableName;
            if(schema != null){
              schemaTableName = schema + "." + tableName;
              schemaInsTableName = schema + "." + insTableName;
            }
            // A single insert-select moves all IN rows; the IN table is dropped only when it
            // succeeds.
            int cnt = stmt.executeUpdate("insert into "+schemaTableName+" select * from "+schemaInsTableName);
            if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
              log.log("Inserted " + cnt + " rows");
            //delete INS_ table
            dropTable(stmt, schema, insTableName);
            csrs.setCopyInsTableCreated(false);
            numRowsProcessed += cnt;
          }catch(SQLException sqle){
            if(log != null)
              log.log("Problem with insert table " + insTableName);
            printSQLExceptions(sqle);
          }
      }

      // Perform updates last
      if(numUpdated > 0){
        rs = null;
        String results[] = null;
        try{
          //setup updt_ prepared statement
          DatabaseMetaData dmd = conn.getMetaData();
          String schemaUpTableName = upTableName;
          if(schema != null){
            schemaUpTableName = schema + "." + upTableName;
          }
          // The UP table has all of the user table's columns, so its column count sizes both
          // statements.
          rs = stmt.executeQuery("select * from " + schemaUpTableName);
          ResultSetMetaData rsmd = rs.getMetaData();
          int numCols = rsmd.getColumnCount();
          if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
            log.log("rsmd numcols " + numCols);
          
          String colNames[] = new String[numCols];
          String pkColNames[] = new String[numCols];
          results    = new String[numCols];
          PreparedStatement updatePStmt;
          PreparedStatement insertPStmt;
          
          String insertQuery = null, updateQuery = null;
          //determine column types and names
          insertQuery = buildInsert(schema, tableName, numCols);
          if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
            log.log("tryInsert's "+insertQuery);
          try{
            getColumnInfo(csrs, tableName, dmd, numCols, colNames,
                          pkColNames);
          }catch(Exception e){
            if(log != null)
              log.log("getColumnInfo failed " + e.getMessage());
            throw new SQLException(e.toString());
          }
            updateQuery = buildUpdate(schema, tableName, numCols,
                                      colNames, pkColNames);
            if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
              log.log("tryUpdate's query " + updateQuery);

          
          updatePStmt = conn.prepareStatement(updateQuery);
          insertPStmt = conn.prepareStatement(insertQuery);
          
          while(rs.next()){
            byte[] ba;
            updatePStmt.clearParameters();
            insertPStmt.clearParameters();
            // Each value is bound at the same position in both statements. For binary columns,
            // results holds the bytes decoded as text, which tryUpdateTable binds as key values.
            for(int c = 1; c <= numCols; c++){
              int type  = rsmd.getColumnType(c);
              if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                log.log("setup tryUpdateTable col "+c+" type "+type);
              switch(type){
              case java.sql.Types.LONGVARBINARY:
              case java.sql.Types.VARBINARY:
              case java.sql.Types.BINARY:
                ba = rs.getBytes(c);
                if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 && ba != null){
                  DB2jDebug.printBytes(ba, ba.length, "BIN data cp",
                                       log.getStream());
                }
                results[c-1] = (ba == null) ? null : new String(ba);
                updatePStmt.setBytes(c, ba);
                insertPStmt.setBytes(c, ba);
                break;
              default:
                results[c-1] = rs.getString(c);
                insertPStmt.setString(c, results[c-1]);
                updatePStmt.setString(c, results[c-1]);
                break;                  
              }//switch
            }//end for(c)

  
            // The update is tried first; zero rows updated, or a failed update, leads to an insert
            // of the same values.
            int cnt = tryUpdateTable(updatePStmt, tableName, numCols,
                                     results, pkColNames);
            if(cnt <= 0){
              //problem with update, try insert
              cnt = tryInsert(insertPStmt, tableName, numCols, results);
            }
            numRowsProcessed += cnt;
          }//while(rs.next())

          //delete upt_ table
          dropTable(stmt, schema, upTableName);
          // Reached only when every update row was applied; after a failure the UP table is kept.
          csrs.setCopyUpTableCreated(false);
        }catch(SQLException sqle){
          if(log != null)
            log.log("copyTableData: could not update/Insert to " + upTableName);
          if(log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
            if(results != null){
              log.log("Columns are:");
              for(int i = 0; i < results.length; i++)
                log.log("\t" + results[i]);
            }
          printSQLExceptions(sqle);
        }finally {
          if(rs != null) rs.close();
          rs = null;
        }
      }
    }finally{
      setTriggers(schema, tableName, 2, csrs, trigFlags);
    }
    
    return numRowsProcessed;
  } //copyTableData

	/**
	 * Binds the key values as strings after the numCols value parameters, in column order, and
	 * runs the update. A failure returns 0, so the caller tries the insert.
	 */
	private int tryUpdateTable(PreparedStatement pstmt, String tableName,
				   int numCols, String[] colValues, String[] pkColNames) 
			throws SQLException
	{
		if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
			log.log("tryUpdateTable "+tableName+" numCols "+numCols);
		int cnt = 0;
		try {
			int pks = 1;
			for (int i = 0;  i < numCols; i++) {
				if (pkColNames[i] != null) {
					if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
						log.log("Add where clause param "+(numCols + pks)+
                                " val "+colValues[i]);
					pstmt.setString(numCols + pks, colValues[i]);
 					pks++;
				}
			}
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
				log.log("exec update");
			cnt = pstmt.executeUpdate();
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
				log.log("\tupdated #rows "+cnt);

		} catch (SQLException sqle) {
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
				log.log("tryUpdate failed ");
				printSQLExceptions(sqle);
			}
			// a failed update counts as no row updated
		}

		return cnt;
	}

	/**
	 * Unlike tryUpdateTable, a failure here is thrown, which ends the update loop in
	 * copyTableData.
	 */
	private int tryInsert(PreparedStatement pstmt, String tableName,
			      int numCols, String[] colValues) 
			throws SQLException
    {
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			log.log("tryInsert "+tableName);
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			log.log("exec insert");
		int cnt = pstmt.executeUpdate();
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			log.log("\tgot "+cnt);
		return cnt;
    }

	/**
	 * Returns the row count of the table, qualified by schema, or 0 when the table does not exist
	 * or any other error occurs.
	 */
	private int checkModified(Statement stmt, String schema,
				  String tableName) {
		int modified = 0;
		ResultSet rs = null;
		try {
			if (schema != null)
				tableName = schema+"."+tableName;
			String cmd = "select count(*) from "+tableName;
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
				log.log("Select:  "+cmd);
			rs = stmt.executeQuery(cmd);

			if (rs.next()) {
				modified = rs.getInt(1);
			}
		} catch (SQLException sqle) {
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle2) {
			}
		}
		return modified;
	}

	/**
	 * Gets a JDBC connection.
	 *
	 * @return A valid connection
	 */
	private Connection openJDBCDatabase() throws SQLException {
		if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
			openDbTime = System.currentTimeMillis();
		Connection conn = null;
		try {
			// Sets the db2 flag, which changes how many triggers dropDeleteTriggers and
			// dropUpdateTriggers try. It is set from the device name 12 or a URL starting with
			// jdbc:db2:, and nothing here clears it.
			if (deviceName.equals("12") || jdbcUrl.startsWith("jdbc:db2:"))
				db2 = true;
			// With a user name the credentials are passed; in both branches a DataSource takes
			// precedence over the URL.
			if (dbUserName != null) {
				if (log != null &&  ds == null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
					log.log("db2 url "+jdbcUrl);
				if (ds != null ) {
					conn = ds.getConnection(dbUserName, dbPassword);
				} else {
					conn = DriverManager.getConnection(jdbcUrl, 
										   dbUserName,
										   dbPassword);
				}
			} else {
				if (ds != null) 
					conn = ds.getConnection();
				else
					conn = DriverManager.getConnection(jdbcUrl);
			}
		} catch (SQLException e) {
			SQLException sqle = e;
			SQLException save = sqle;
			// Every exception in the chain is logged, and the first one is rethrown.
			do {
				if (log != null)
					log.log("openJDBCDatabase failed "+sqle.toString());
				sqle = sqle.getNextException();
			} while (sqle != null);
			throw save;
		}
		if (log != null && DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
			long end = System.currentTimeMillis();
			log.log("PERF: Time to open Database (millis) "+(end - openDbTime));
			openDbTime = end - openDbTime;

		}
		// Returns a new connection on each call; callers store it in conn themselves.
		return conn;
	}

	/**
	 * read the session number from persistent store.
	 * Returns 1 if the driver cannot be loaded or nothing was stored.
	 *
	 * @exception ISyncException if no connection to the database can be made
	 */
	protected int readSessionNumber() throws ISyncException {
 		// 1 is the value used when nothing can be read: no driver, no dsy.sessioninfo table, or an
 		// empty one.
 		int sessionNumber = 1;
		Statement stmt = null;
		try {
			loadDriver();
		} catch (ISyncException isyn) {
			return sessionNumber;
		}
		// Failing to connect is the only case that fails the call.
		try {
			if (conn == null)
				conn = openJDBCDatabase();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("Can't make connection to database ");
			printSQLExceptions(sqle);
			throw new ISyncException(sqle.getMessage());
		}  	
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from dsy.sessioninfo");
			// Only the first row counts; persistSessionNumber keeps a single row.
			if (rs.next())
				sessionNumber = rs.getInt(1);
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log(" Read Session Number: "+sessionNumber);
		} catch (SQLException sqle) {
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10) {
				log.log("Failed to read session number "+sqle.toString());
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle2) {
			}	
		}
		return sessionNumber;
	}

	/**
	 * store the session number in persistent store.
	 *
	 * @param sessNoSE SE's session number
	 * @exception ISyncException if the session number cannot be persisted
	 */
	protected void persistSessionNumber(int sessNoSE) throws ISyncException {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log(" PersistSessionNumber "+sessNoSE);
		Statement stmt = null;
		try {
			if (conn == null)
				conn = openJDBCDatabase();
		} catch (SQLException e) {
			if (log != null )
				log.log(" Can't make connection in persistSessionNumber "+e.toString());
			throw new ISyncException(e.getMessage());
		}

		try {
			stmt = conn.createStatement();
		} catch (SQLException sqle) { }

		// createSchema uses this statement; if createStatement failed above, stmt is null and
		// createSchema opens its own.
		createSchema(stmt);
		SQLException sqle = 
			execute(stmt,
				"create table dsy.sessioninfo (sessionNumber int)",
				false);
		// An error creating the table is taken to mean it exists, so its old rows are deleted,
		// leaving one row after the insert.
		if (sqle != null) {
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log("Table dsy.sessioninfo exists delete from table");
			sqle = execute(stmt, "delete from dsy.sessioninfo", false);
			if (sqle != null)
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log("Couldn't delete from dsy.sessioninfo ");
		}
		// For session 7 the text is insert into dsy.sessioninfo values (7).
		sqle = execute(stmt, 
			       "insert into dsy.sessioninfo values ("+sessNoSE+")",
			       false);
		// Commits here if a transaction is open, for example while a subscription's rows are being
		// applied.
		try {
			if (!conn.getAutoCommit()) {
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log( "Commit sessioninfo");
				conn.commit();
			} else if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10) 
				log.log("No need to commit sessioninfo");
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			if (log != null)
				log.log("Couldn't commit work, or close stmt");
			printSQLExceptions(e);
			e.printStackTrace(stream);
		}
		// An insert failure is reported as ISyncException, after the commit attempt.
		if (sqle != null) {
			if (log != null)
				log.log( "Insert failed "+sqle.toString());
			printSQLExceptions(sqle);
			throw new ISyncException(sqle.toString());
		}
	}

  	/**
	 * Checks whether the persistent store holds the state of an
	 * unfinished sync.
	 *
	 * @return true if a last subscription was recorded
	 * @exception ISyncException
	 */
	protected final boolean isResumeable() throws ISyncException {
		// Cleared first, so a failed read leaves it null and the answer false.
		lastSubscription = null;
		try {
			readPersistentSyncInfo();
			if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
				log.log("lastSubscription "+lastSubscription);
		} catch (SQLException sqle) {
			// no stored state: nothing to resume
		}

		if (lastSubscription != null)
			return true;
		return false;
	}

	/**
	 * persist the sync information for a subscription:
	 * the phase, the mode, the message number and
	 * the session number
	 *
	 * @param subscriptionName which subscription was sync'd
	 * @param phase the sync phase
	 * @param mode the sync mode
	 * @param msgNO message number in this session
	 * @param sessNoSE the session number
	 * @exception Exception
	 */
	protected void persistSyncInfo(String subscriptionName,
				       int phase,
				       int mode,
				       int msgNO,
				       int sessNoSE) throws Exception {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log("persistSyncInfo "+subscriptionName+" phase "+phase+" mode "+mode+" msgNo "+msgNO+" SE "+sessNoSE);
		// Without a subscription name nothing is recorded.
		if (subscriptionName == null)
			return;
		Statement stmt = conn.createStatement();
		
		// The drop, create and insert commit together.
		conn.setAutoCommit(false);
		// Dropped and recreated, so the table holds exactly the one row written next.
		execute(stmt, "drop table dsy.lastsyncstate", true);
		
		SQLException sqle = execute(stmt, "create table dsy.lastsyncstate ( subscription varchar(18),  phase int, mode int, msgno int, sessno int)", false);
		if (sqle != null) {
			if (log != null)
				log.log( "Can't create dsy.lastsyncstate");
			printSQLExceptions(sqle);
			stmt.close();
			return;
		}
		// quotes in the name are doubled to keep the SQL literal intact
		sqle = execute( stmt,
				"insert into dsy.lastsyncstate values ('"+subscriptionName.replace("'", "''")+"', "+phase+", "+mode+", "+msgNO+", "+sessNoSE+")",
				false);
		
		// Committed even when the insert failed; that failure is only logged.
		conn.commit();
		conn.setAutoCommit(true);

		if (sqle != null) {
			if (log != null)
				log.log( "Can't insert into dsy.lastsyncstate");
			printSQLExceptions(sqle);
		}
		stmt.close();
	}
	
	protected void readPersistentSyncInfo() throws SQLException {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log( "readPersistentSyncInfo");
		// If several rows exist, the last one read wins. A table that does not exist makes the
		// query throw SQLException, which isResumeable treats as nothing to resume.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("select * from dsy.lastsyncstate");
		try { 
			lastSubscription = null;
			while (rs.next()) {
				lastSubscription = rs.getString(1);
				lastPhase = rs.getInt(2);
				lastMode = rs.getInt(3);
				lastMsgNO = rs.getInt(4);
				lastSessNoSE = rs.getInt(5);
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log("Got "+lastSubscription+" p "+lastPhase+
						" mode "+lastMode+" msg "+lastMsgNO+" se "+lastSessNoSE);
			}
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * clear persistent store about this sync's info
	 */
	protected void clearPersistentSyncInfo() {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log( "clearPersisentSyncInfo");
		try {
			Statement stmt = conn.createStatement();
			// Dropping the table is what isResumeable later sees as no saved state; a drop failure
			// is ignored.
			execute(stmt, "drop table dsy.lastsyncstate", true);
			stmt.close();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("clearPersistentSyncInfo: Can't create stmt or close stmt");
		}
	}

	/**
	 * Reports an error through writeError.
	 *
	 * @param error A string describing the error
	 *
	 * @exception IOException Thrown upon error reporting
	 */
	protected final void postError(String error) throws IOException {
		if (log != null && DB2jDebug.DB2j_DEBUG)
			log.log("postError: "+error);
		// Errors go to the listener through writeError, with http result 0.
		writeError(0, error);
	}

	/**
	 * Writes the configuration database.
	 *
	 * @param subSets subscriptions to process
	 * @param syncMode the sync mode
	 *
	 * @exception IOException Thrown when there is a major I/O error.
	 */
	protected final void sendConfigDB(Vector subSets, int syncMode) 
			throws IOException
    {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 2)
			log.log("sendConfigDB: mode "+syncMode);
		try { 
			// writeConfigDB rewrites the local config tables from allSubSets; a failure is only
			// logged, so callers carry on.
			writeConfigDB();
		} catch (SQLException e) {
			if (log != null)
				log.log(" writeConfigDB from sendConfigDB failed "+e.toString());
		}
	}

	/**
	 * Commands are not written by this provider; the three overloads do nothing.
	 */
	protected void writeCmd(byte cmd) throws IOException {
    }

	protected void writeCmd(byte cmd, String val) throws IOException {
    }

	protected void writeCmd(byte cmd, int val) throws IOException {
    }

	protected void writeError(int httpres, String message) throws IOException {
		// The message, with the http result appended, goes to the listener as event 418.
		notifyListener(418,
			       message+": http result "+httpres,
			       5,
			       (Exception)null);
	}
}
