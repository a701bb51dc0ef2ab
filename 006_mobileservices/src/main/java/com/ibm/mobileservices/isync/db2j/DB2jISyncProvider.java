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
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Implment the interface of the ISyncProvider
 */
public class DB2jISyncProvider extends JavaCommonISync 
  implements ISyncDriver, ISyncProvider, ISyncService, ISyncConfigStore {
	  
    protected long totalTriggerTime=0;
    protected long configTime = 0;
    private long openDbTime = 0;
    private PrintStream stream = System.out;
    	
	
    private boolean db2 = false;
    private String dbUserName = "db2admin";
    private String dbPassword = "db2admin";
    private String jdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver"; 
    private String jdbcUrl = "jdbc:db2j:syncDB;create=true";
    private static final String  MASTER_HISTORY_PREFIX = "MH";
	protected static final String INS_PREFIX = "IN";

	protected static final String UP_PREFIX = "UP";

	protected static final String DELETE_PREFIX = "DL";
	protected static final int TRIG_DELETE = 1;
	protected static final int TRIG_INSERT = 2;
	protected static final int TRIG_UPDATE = 4;
	protected static final int TRIG_ALL = (TRIG_DELETE | TRIG_INSERT | TRIG_UPDATE);
	protected static final int DISABLE_TRIG = 1;
	protected static final int ENABLE_TRIG = 2;
	protected static final int READONLY_TABLE = 1;
    private HttpURLConnection httpConn;
    private DataSource ds;
    protected Connection conn;
    private byte [] rowData;
    private int numRows;
    private ISyncEvent syncEvent;
    private String host, port, user, password;

    private ISyncService service;

    /** version of iSync client */
    private static final int MAJOR_VERSION = 8;
    private static final int MINOR_VERSION = 1;
    private static final int MOD_VERSION = 2;

    /** force configDB name */
    private static final String configDbName = "Configdb";
    
    private boolean dsySchemaCreated;

    /** name of the subscription set that holds the config entry */
    static final String CONFIG_NAME = "CONFIG";

	/**
	 * Set the service used to mediate the sync from the server name, port,
	 * user, and password.
	 */
	
	public ISyncService createSyncService(String host, String port, String user,
	                                          String password) {
	    this.host = host;
	    this.port = port;
	    this.user = user;
	    this.password = password;
	    // This object is itself the service, so the same instance is returned.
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
		if(trace && log != null) log.log("createSyncService()");
	    // Only a Properties object is read; any other value leaves every field as it was. Within
	    // it, the four credential keys are copied even when absent, so a missing key sets that
	    // field to null, while a missing URL or driver keeps the current value.
	    if ((propObj != null) && (propObj instanceof Properties ))    {
	        Properties p = (Properties)propObj;
	        String x;
			this.user = p.getProperty("isync.user");
			password = p.getProperty("isync.password");
			dbUserName = p.getProperty("target.db.user");
			dbPassword = p.getProperty("target.db.pass");
			x = p.getProperty("target.db.url");
			if(x != null) setJdbcUrl(x);
			x = p.getProperty("target.db.driver");
			if(x != null) setJdbcDriver(x);
			x = p.getProperty("isync.trace");
			if(x != null) {
				// Any value other than exactly "Y" turns tracing off.
				if( x.equals("Y")) trace = true;
				else	trace = false;
			}
			x = p.getProperty("isync.encoding");
			if(x != null) {
				System.out.println("code page "+x);
				codepage = x;
				if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
					log.log( "codepage "+x);
			}
			x = p.getProperty("isync.messageSize");
			if( x != null) {
				// The message size is kept as the raw property string.
				transferMax = x;
				if(trace && log != null) log.log("user msgsize "+x);
			}
	    }
		this.service = this;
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
		long configStart = 0;
		// The start time is only taken when perf logging is on; the elapsed time is computed under
		// the same condition.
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
			readConfigDB(configDbName);
		} catch (Exception e) {
			// Any failure while reading, not only a missing database, rebuilds the in-memory
			// state: purge leaves just the CONFIG set and createSchema opens the connection if
			// needed.
			purge();
             createSchema(null);
	   }
	   if(log != null) DB2jDebug.dumpSubSets(allSubSets, "getConfigStore", log.getStream());
	   if(log != null && DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL>3) {
	   	long end = System.currentTimeMillis();
	   	log.log("PERF: Time to readConfig or purge/createSchema (millis) "+(end - configStart));
	   	configTime = end - configStart;
	   }
	   return this;
	}

	 private void createSchema(Statement stmt) {
        boolean createdStmt = false;
        // Runs the create at most once per instance. Because execute is called with ignore set, a
        // failing "create schema" (for example when it already exists) still marks the schema as
        // created. Only a failure to open the connection or make the statement leaves the flag
        // false, so a later call tries again.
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
		// Element 0 of allSubSets is always the CONFIG set that purge adds, so a size of 1 means
		// no public sets and null is returned. For example, four entries give an array of three,
		// with entries 1..3 copied to indexes 0..2.
		if( allSubSets == null || allSubSets.size() == 1) return null;
		// The cached array is reused whenever it is long enough, so every caller gets the same
		// array instance back.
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
		if(trace && log != null) log.log("purge()");
		allSubSets.removeAllElements();
		ISyncSubscriptionSet subSet = new ISSSet(CONFIG_NAME, null, 1, 2);
		ISyncSubscription subscription = new ISyncSubscription(null, "configentry");
		((ISSSet)subSet).addSubscription(subscription);
		allSubSets.addElement(subSet);
		if(log != null) DB2jDebug.dumpSubSets(allSubSets, "purge", log.getStream());
	}

	private byte status = 1;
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
        // All constructors set the same device name and client version; only this form leaves the
        // log stream null.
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
        super(stream);
        this.ds = ds;
        setDeviceName("11");
        setClientVersion("8.0.1");
    }


    /**
     * Closes the connection after a sync and reports the accumulated perf totals.
     */
    protected void endSync() {
      if (conn != null) {
              try  {
                  conn.close();
                  } catch (SQLException sqle) {}
                  finally {
                     // The field is cleared even if close fails, so the next sync always opens a
                     // fresh connection.
                     conn = null;
                  }
              }
      if (log != null && DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
      		log.log("PERF_TOTAL: Total time to read/write Config: "+configTime);
      		log.log("PERF_TOTAL: Total time to manipulate triggers: "+totalTriggerTime);
      		log.log("PERF_TOTAL: Time to open database "+ openDbTime);
      	}
    }


	private void setJdbcDriver(String driver) {
		jdbcDriver = driver;
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
			log.log( "set Driver to "+driver);
	}
	private void setJdbcUrl(String url) {
		jdbcUrl = url;
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
			log.log(" Set jdbc Url to " + url);
	}
	
	private void loadDriver() throws ISyncException {
		try  {
			// Loading the class lets the JDBC driver register itself. Any failure is printed to
			// stderr and rethrown as an ISyncException carrying the original text.
			Class.forName(jdbcDriver).newInstance();
		} catch   (Exception e)   {

			System.err.println("Could not load driver - please check your CLASSPATH "+ jdbcDriver +" "+ e.getMessage());
			throw new ISyncException(e.toString());
		}
	}

	protected final ISyncSubscriptionSet getNewSSS( String name, String id, int mode) {
		// Every new set is created with the same fixed value, 1, as its third argument, and the
		// mode is passed through.
		return (ISyncSubscriptionSet) new ISSSet(name, id, 1, mode);
		
	}
	

	
	/**
	 * get the subscriptions of a subscription set
	 */
	protected final Vector SSS_getSubscriptions(ISyncSubscriptionSet sss) {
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
    		// This local hides the httpConn field, which is left untouched; the connection is
    		// returned as an Object for the common sync code.
    		HttpURLConnection httpConn = null;
    		URL myURL = new URL(url);
               httpConn = (HttpURLConnection)myURL.openConnection();
               // Every request is a binary POST. Output must be enabled before
               // getConnectionOutputStream asks for the stream.
               httpConn.setRequestMethod("POST");
               httpConn.setRequestProperty("Content-type","application/octet-stream");
               httpConn.setDoInput(true);
               httpConn.setDoOutput(true);
               return httpConn;
    	}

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

        protected final int getResponseCode(Object httpConn) throws IOException {
            try {
               return ((HttpURLConnection) httpConn).getResponseCode();
            } catch (IOException ioe) {
            	((HttpURLConnection) httpConn).getErrorStream();
            	// The original IOException is rethrown unchanged after the error stream is
            	// requested.
            	throw ioe;
            }
    	}

    	 protected final String getHeaderField(Object httpConn, String key) 
    					throws IOException {
           return ((HttpURLConnection) httpConn).getHeaderField(key);
         }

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

        protected final void beginSubscriptionSetSync(ISyncSubscription sub) throws SQLException {
          String subName = sub.getName();
          if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5)
       		 log.log( "beginSubscriptionSetSync "+subName);
          // A subscription without a name skips transaction handling; endSubscriptionSetSync
          // returns early in the same case, so begin and end stay paired.
          if (subName == null) return;
          
          if (conn == null) {
              conn = openJDBCDatabase();
              }
          
          if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5) log.log("set autocommit off");
          // Autocommit is turned off so that all changes for one subscription set commit or roll
          // back together; endSubscriptionSetSync or abortSubscriptionSetSync turns it back on.
          conn.setAutoCommit(false);
      }

      protected final void endSubscriptionSetSync(ISyncSubscription sub) throws SQLException {
        String subName = sub.getName();
        if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5) 
        	log.log("endSubscriptionSetSync");
        if (subName == null) return;
       
        // Commit is only called inside a transaction, because JDBC rejects commit while autocommit
        // is on.
        if (!conn.getAutoCommit()) 	{
            if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5) log.log("commit");
            conn.commit();
        }
        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>5) log.log( "set autocommit on");
        conn.setAutoCommit(true);       
    
      }


      protected final void abortSubscriptionSetSync() throws SQLException {

      if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5) 
      	log.log("abortSubscriptionSetSync");
      	 // Rolls back only an open transaction, then restores autocommit in every case. This
      	 // assumes a connection was opened by beginSubscriptionSetSync.
      	 if (!conn.getAutoCommit()) 	{
      	       if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>5) log.log("set autocommit on");
      		    conn.rollback();
      	  }
                 if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5)
                     log.log("set autocommit on");
                 conn.setAutoCommit(true);
                
      }

      public final void close() {
    	  if(trace && log != null) log.log("close()");
    	  // The superclass is closed before the JDBC connection is released.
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
      * Returns null on success and also on any failure when ignore is true; only when ignore is
      * false is the SQLException handed back. printSQLExceptions accepts that null and logs
      * nothing.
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

        private void printSQLExceptions(SQLException sqle) {
         	if (log == null) return;
             // Logs every exception in the chain, since a driver may link several through
             // getNextException.
             while (sqle != null) {
                 log.log("Error: "+sqle.toString());
                 sqle = sqle.getNextException();
             }
        }
        
        protected void updateConfigDBSubSetMode(String subSetName, int mode) {
        	Statement stmt = null;
        	// quotes in the name are doubled so it stays one SQL literal
        	String quotedName = (subSetName == null) ? null : subSetName.replace("'", "''");
        	// The mode is an int and goes into the SQL unquoted; only the name needs quoting.
        	String cmd = "update dsy.db2subsets set mode = "+mode+" where name = '"+quotedName+"'";
        	if(log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>5)
        		log.log( " updateConfigDBSubSetMode : set mode for "+subSetName+"="+mode);
        	try {
        	 	stmt = conn.createStatement();
                            
            	// A failing update is dropped silently here; the catch only sees failures from
            	// createStatement.
            	execute(stmt, cmd, true);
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
             Statement stmt = null;
             if (conn == null) {
                 conn = openJDBCDatabase();
             }
            
                stmt = conn.createStatement();

            // The config is rewritten in full each time. Drop errors are ignored so that a first
            // write, when the tables do not exist yet, still goes on to create them.
            String cmd = "drop table dsy.db2subsets";
            execute(stmt, cmd, true);
          
            cmd = "drop table dsy.db2subscriptions";
            execute(stmt, cmd, true);

            cmd = "drop table dsy.db2tables";
            execute(stmt, cmd, true);

            cmd = "drop table dsy.db2tableSchema";
            execute(stmt, cmd, true);
                              
        
            // The shared statement is passed in so createSchema neither opens a second one nor
            // closes this one.
            createSchema(stmt);
            // Create failures are only logged, not thrown; a later insert into a missing table
            // then raises the SQLException to the caller.
            SQLException sqle = execute(stmt, "create table dsy.db2subsets "+"(mode smallint, name varchar(18), id varchar(40), status smallint, enabled smallint)", false);
            printSQLExceptions(sqle);
          
            sqle = execute(stmt, "create table dsy.db2subscriptions "+"( name varchar(18), id varchar(40),  subSetId varchar(40), subtype int, destFile varchar(128))", false);
            printSQLExceptions(sqle);
        
            sqle = execute(stmt, "create table dsy.db2tables "+ "(id varchar(40), name varchar(128), tabschema varchar(128), numCols int, flags int)" , false);
            printSQLExceptions(sqle);

            sqle = execute(stmt, "create table dsy.db2tableSchema "+"(type char(1), name varchar(128), dmlStmt varchar(4096))", false);
            printSQLExceptions(sqle);
       
            
             if( stmt != null) stmt.close();

             String pstmtString = "insert into dsy.db2subsets values(?, ?, ?, ?, ?)";
            
             PreparedStatement pstmt =  conn.prepareStatement(pstmtString);

             String subs = "insert into dsy.db2subscriptions values (?, ?, ?, ?, ?)";
             PreparedStatement pstmt2 = conn.prepareStatement(subs);

             String tabs = "insert into dsy.db2tables values (?, ?, ?, ?, ?)";
             PreparedStatement pstmt3 = conn.prepareStatement(tabs);

             // Starts at 0, so the CONFIG set is stored too, unlike the public array from
             // getSubscriptionSets.
             for(int ss = 0; ss < allSubSets.size(); ss++) {
                 ISSSet subSet = (ISSSet) allSubSets.elementAt(ss);
                        
             // insert one row into db2subsets for the subscription set
                 int syncMode;
                 syncMode = subSet.getSyncMode();
                 // The mode column is smallint, so the int mode is narrowed to a short.
                 pstmt.setShort(1, (short) syncMode);

                 String name = subSet.getName();
                 setVarChar(pstmt, 2, name);

                 String id = subSet.getId();
                 setVarChar(pstmt, 3, id);
            
                 pstmt.setShort(4,(short) subSet.getStatus());
                 
                 boolean enabled = subSet.isEnabled();
                 // The enabled flag is stored as 1 or 0 in a smallint column.
                 if(enabled) pstmt.setShort(5, (short) 1);
                 else pstmt.setShort(5, (short) 0);
                 if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL>5) 
                 	log.log("SubSet #"+ss +" "+name+"  id "+id+" mode "+syncMode);
                 pstmt.execute();

                 // The subscription and table rows of this set are written with the two statements
                 // prepared above, which are reused across all sets.
                 writeSubscription( conn, pstmt2, pstmt3, subSet);
             }
             
             pstmt.close();
        
             pstmt2.close(); 
             pstmt3.close();
                     
         } // end writeConfigDB
}
