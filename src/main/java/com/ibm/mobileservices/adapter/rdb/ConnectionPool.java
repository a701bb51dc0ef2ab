package com.ibm.mobileservices.adapter.rdb;

import com.ibm.db2ess.stats.Stats;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * A connection pool managing a number of connections to a particular data source.
 */
public class ConnectionPool implements Stats
{
   public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
      "(c) Copyright IBM Corp. 1999, 2003 " +
      "    All Rights Reserved.  US Government Users Restricted Rights - " +
      "Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with IBM Corp.";

   /** Class name, for tracing and logging */
   static final String     CLASSNAME  = "ConnectionPool";

   private static int      poolIdGen_ = 0;

   /** Pool ID, for tracing and logging */
   private        String   myId_;

   /** Database name for this connection pool */
   private        String   dbName_;

   /** Short database name (i.e. the part after the last colon) */
   private        String   shortDbName_;

   /** User name for this connection pool */
   private        String   userName_;

   /** Password for this connection pool */
   private        String   password_;
   
   /**
    * Set from metadata at construction. They stay null if the metadata read fails before them.
    */
   private String databaseProductVersion_;
   private String databaseProductName_;
   private String driverVersion_;
   
   /** Maximum number of connections for this connection pool */
   private        int      maxConns_;

   /** Number of connections in use for this connection pool */
   private        int      inUse_     = 0;

   /** Number of high priority requests waiting for a connection from this pool */
   private        int      waitingHP_ = 0;

   /** Number of low priority requests waiting for a connection from this pool */
   private        int      waitingLP_ = 0;

   /** Indicator for whether this connection pool is ready (true) or is shutting down (false) */
   private        boolean  available_ = false;

   /**
    * Selects the check query and forces a check on every reuse. Set only by
    * setDatabaseMetaDataDetails.
    */
   private boolean is390_ = false;

   /** Collection of available connections, expandable to maxConns_ */
   private        Vector   connections_; // <Connection>

   /** Additional details about database metadata for this connection pool */
   private        String   databaseMetaDataDetails = null;

   /** The following keywords are used to identify database types
   */
   private static final String  PRODUCTNAME_DB2_390     = "DB2";
   private static final String  PRODUCTNAME_DB2_AS400   = "AS";
   private static final String  PRODUCTNAME_DB2_NT      = "DB2/NT";
   private static final String  PRODUCTNAME_DB2_LINUX   = "DB2/LINUX";
   private static final String  PRODUCTNAME_DB2_AIX     = "DB2/6000";

   /*
    ** Runtime Statistics Below...
    */
   /** Total wall clock execution time (in milliseconds) for this pool */
   private long execTime      = 0;
   /**
    * Counts each connection handed out, so a batch of 3 adds 3. waitTime sums milliseconds across
    * every wait() call.
    */
   private long totalConnReqs = 0;
   private long totalWaitConnReqs = 0;
   private long waitTime = 0;

    //
    // Constructor...
    //
    /* ************************************************************************ */

   /** 
    * Constructs a new connection pool with the provided data source information connected to the 
    * specified data source using the specified driver
    * 
    * @param iDriverName Name of the database driver used for this data source, must be a fully-qualified class
    * @param iDbName Name of the data source
    * @param iUserName Name of the user to be used for this data source
    * @param iPassword Password of the user to be used for this data source
    * @param iMaxConns Maximum number of connections to allow for this data source
    */
   public ConnectionPool(String iDriverName, String iDbName, String iUserName, String iPassword, int iMaxConns)
      throws ConnectionPoolException
   {
      //
      // Setup pool's instance variables...
      //
      dbName_ = iDbName;
      // "jdbc:db2:SAMPLE" gives "SAMPLE". With no colon, lastIndexOf returns -1 and the whole name
      // is kept.
      shortDbName_ = dbName_.substring(dbName_.lastIndexOf(":")+1);
      userName_ = iUserName;
      password_ = iPassword;
      // A non-positive maximum is replaced by 3 below, and connections_ is presized to the final
      // value.
      maxConns_ = iMaxConns;
      // The ID is taken before anything can fail, so a pool whose constructor throws still uses up
      // a number.
      myId_ = String.valueOf(poolIdGen_++);

      //
      // Firewall...
      //
      if (maxConns_ <= 0)
         maxConns_ = 3;

      //
      // Initialize the list of connections...
      //
      connections_ = new Vector(maxConns_);

      //
      // Register the JDBC driver, unless it is already registered...
      //
      try
      {
         // Drivers often register themselves when their class loads. The scan compares exact
         // classes so that a second instance is not registered. Any failure here, including a
         // missing class or a constructor that fails, becomes a ConnectionPoolException.
         Class tDriverClass = Class.forName(iDriverName);

         Enumeration tEnum = DriverManager.getDrivers();
         boolean tHaveDriver = false;
         while (tEnum.hasMoreElements())
         {
            if (tEnum.nextElement().getClass().equals(tDriverClass))
            {
               tHaveDriver = true;
               break;
            }  
         }
         if (!tHaveDriver)
         {
            // newInstance needs a public no-argument constructor.
            DriverManager.registerDriver((Driver)tDriverClass.newInstance());
         }
      }
      catch (Exception e) 
      {
         String msg = "Unable to register JDBC Driver for " + dbName_ + "; exception=" + e;
         throw new ConnectionPoolException(msg);
      }

      // The pool accepts requests only once the driver is registered. A failure in the metadata
      // read below does not stop construction.
      available_ = true;
      
      // This opens and closes a separate connection that never enters the pool or inUse_.
      setDatabaseMetaDataDetails();
      
      if (DSYUtilities.tracingConstructor())
      {
         String tL = "constructed " + toString();

         DSYUtilities.traceConstructor(CLASSNAME, new Object[] { tL });
      }
   }

   /**
    * Checks that the provided Connection is still usable by running a trivial query on it
    * @param iConn The Connection to check
    * @throws SQLException If a problem is encountered with the connection
    */
   public void checkConnection(Connection iConn)
   throws SQLException
   {
      // The connection is considered good if a trivial query succeeds.
      //
   if (iConn != null)
   {
      // A null connection passes without any check. The statement and result set are closed
      // whether or not the query fails.
      Statement stmt = null;
      ResultSet rs = null;
      String query = null;
      try {
         stmt = iConn.createStatement();
         
         // DB2 for z/OS runs the check against DSYRC; other databases use VALUES(1). Success only
         // means the query executed; the result is not read.
         if (is390_)
            query = "SELECT DISTINCT '1' FROM DSYRC";
         else
            query = "VALUES(1)";
            
         if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "checkConnection", null, query);
         }
            
         rs = stmt.executeQuery(query);    
         if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME, "checkConnection", "10054: The connection is good.");
         }
      } 
      catch (SQLException e) {
         if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME, "checkConnection", "10054: Assume that the connection is bad because " + e);
         }
         throw e; // pass the exception along...
      }
      finally {
         DSYUtilities.close(rs);
         DSYUtilities.close(stmt);
      }
   }
   }
   /**
    * Gets a connection from the pool. If there is an existing connection available 
    * it will be returned, otherwise a new connection will be provided.
    */
   private Connection getConnection() throws ConnectionPoolException
   {
      if (DSYUtilities.tracingInfo())
      {
         DSYUtilities.traceInfo(CLASSNAME,"getConnection",
                               "10054: is390_=" + is390_ + 
                               " databaseMetaDataDetails=" + databaseMetaDataDetails);
      }

      // This method is not synchronized itself. Every caller here is synchronized, so it runs
      // holding the pool's monitor.
      Connection con = null;
      ConnectionPoolConnection cPCon = null; 

      //
      // Throw exception if pool is not available for use...
      //
      if (!available_)
      {
         String msg = "ConnectionPool is not accepting requests for " + dbName_ + ", Pool Id: " + myId_;
         throw new ConnectionPoolException(msg);
      }

      //
      // Try to get an existing connection first, otherwise create a new one
      //
      while (connections_.size() > 0 && con == null)
      {
         //
         // Take the first connection and remove it...
         //
         con = (Connection)connections_.firstElement();
         // The entry is removed before it is checked, so a bad connection leaves the pool without
         // touching inUse_. releaseConnection appends to the end and this takes from the front, so
         // idle connections are reused oldest first.
         connections_.removeElementAt(0);

         //
         // Check the connection to ensure it is not closed.
         //
         try
         {
            if (con.isClosed())
            {
               con = null;
               if (DSYUtilities.tracingInfo())
               {
                  DSYUtilities.traceInfo(CLASSNAME, "getConnection", "Found closed connection in pool; " + toString());
               }
               continue;
            }

            // Check for bad connections if we're on Linux or on a DB2 for z/OS database...
            if (System.getProperty("os.name").toLowerCase().startsWith("linux") || is390_)
            {
               // Outside Linux hosts and z/OS databases, only isClosed() is checked before reuse.
               checkConnection(con);
            }            
         }
         catch(SQLException e)
         {
            // A connection that fails the check is closed and dropped in every path. The loop then
            // tries the next idle connection, or falls through to opening a new one.
            try
            {
               con.close();
               con = null;
            }
            catch (SQLException f)
            {
               con = null;
            }
            finally
            {
               con = null;
            }
         }
      }

      // Reaching here with con null means every idle connection was taken and dropped, so a new
      // connection is opened only while inUse_ is below maxConns_. Otherwise null is returned and
      // the caller decides whether to wait.
      if (con == null && inUse_ < maxConns_)
      {
         //
         // No existing connections, create a new one...
         //
         try 
         {
            // Check for 'jdbc:db2' datasource name...if not present, add it
            String jdbcURL = dbName_;
            // A name without a colon is treated as a bare alias: "SAMPLE" becomes
            // "jdbc:db2:SAMPLE". Any name containing a colon is used as given.
            // setDatabaseMetaDataDetails applies the same rule, and the two must stay in step.
            if (jdbcURL.indexOf(":") == -1) 
            {
               jdbcURL = "jdbc:db2:" + jdbcURL;
            }
            if (DSYUtilities.tracingInfo()) 
            {
               DSYUtilities.traceInfo(this.getClass().getName(), "getConnection", "Jdbc URL is: <" + jdbcURL + ">");
            }
                  
            con = DriverManager.getConnection(jdbcURL, userName_, password_);
         }
         catch(SQLException e) 
         {
            con = null;
            String msg = "Unable to get database connection for " + dbName_ + ", Pool Id: " + myId_ + "; exception=" + e;
            throw new ConnectionPoolException(msg);
         }
      }

      if (con != null)
      {
         // inUse_ counts wrappers handed out, and grows only once a connection really exists. A
         // failed open leaves it unchanged.
         inUse_++;
         cPCon=new ConnectionPoolConnection(con,this);
      }
      return cPCon;
   }

   /**
    * Gets the requested number of connections from the pool, which means that high priority threads have priority.
    * 
    * Returns an array of connections if the provided number of connections is immediately available, waits for
    * connections otherwise.
    * Note: does not guarantee high priority threads pick up connections before low priority threads.
    * 
    * @param numConnections The number of connections requested
    * @return An array of connections as indicated by numConnections.
    * @throws ConnectionPoolException Thrown if the connections cannot be provided
    */
   public synchronized Connection[] getConnectionsHP(int numConnections) throws ConnectionPoolException
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry(CLASSNAME, "getConnectionsHP", new Object[]{new Integer(numConnections)});
      }

      // A negative count passes this check and fails at the array creation with
      // NegativeArraySizeException.
      if(numConnections > maxConns_)
      {
         throw new ConnectionPoolException("Cannot provide that many connections.");      
      }
      
      Connection ret[]=new Connection[numConnections];
      
      // The fast path ignores requests already waiting, so a high-priority batch can take free
      // connections ahead of them.
      if((maxConns_ - inUse_) >= numConnections)
      {
         try
         {
            for(int i=0;i<numConnections;i++)
            {
               ret[i]=getConnection();
            }
         }
         catch (ConnectionPoolException e)
         {
            for(int i=0;i<numConnections;i++)
            {
               if (ret[i] != null)
               {
                  ((ConnectionPoolConnection)ret[i]).setStartTime(System.currentTimeMillis());
                  releaseConnection(ret[i]);
               }
            }
            throw e;
         }

         if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "getConnectionsHP", new Object[] {toString(),DSYUtilities.logify(ret)});
         }

         for(int i = 0, j = ret.length; i < j; i++)
         {
             totalConnReqs++;
             ((ConnectionPoolConnection)ret[i]).setStartTime(System.currentTimeMillis());
         }
         return(ret);
      }
      else //wait
      {
         // The full batch size is added, not 1, so low-priority requests see waitingHP_ > 0 and
         // hold back. The finally block takes it off again on interruption or failure.
         waitingHP_ += numConnections;
         try
         {
            while (numConnections > (maxConns_ - inUse_))
            {
               try 
               {
                  if (DSYUtilities.tracingInfo()) { 
                     DSYUtilities.traceInfo(CLASSNAME, "getConnectionsHP", "entering wait for HP connections: HP waiting=" + waitingHP_ + "; LP waiting=" + waitingLP_ + "; " + toString());
                  }
                  // Counts each wait() call, not each request, so a request woken three times
                  // before succeeding adds 3.
                  totalWaitConnReqs++;
                  long start = System.currentTimeMillis();
                  // wait() releases the monitor. releaseConnection and shutdown wake waiters with
                  // notifyAll.
                  wait();
                  long delta = System.currentTimeMillis()-start;
                  waitTime = waitTime + delta;
               }
               catch (InterruptedException ie)
               {
                  throw new ConnectionPoolException("Interrupted while awaiting connections for " + dbName_ + "; exception=" + ie);
               }
            }
            for(int i=0;i<numConnections;i++)
            {
               ret[i]=getConnection();
            }
         }
         finally
         {
            waitingHP_ -= numConnections;
         }

         if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "getConnectionsHP", new Object[] {toString(), DSYUtilities.logify(ret)});
         }

         for(int i = 0, j = ret.length; i < j; i++)
         {
             totalConnReqs++;
             ((ConnectionPoolConnection)ret[i]).setStartTime(System.currentTimeMillis());
         }
         return(ret);
      }
   }

   public synchronized Connection swapConnectionHP(Connection conn) throws ConnectionPoolException
   // releases this thread's connection and gets a new high priority one
   {
         // Both steps run under the pool's monitor, so a waiter woken by the release cannot take
         // the freed slot before getConnectionHP tries.
         releaseConnection(conn);
         return getConnectionHP();
   }

   /**
    * Gets the requested number of connections from the pool, which means that low priority
    * threads will be forced to wait as long as there are any high priority threads waiting.
    * 
    * Returns an array of connections if the provided number of connections is immediately available, waits for
    * connections otherwise.
    * 
    * @param numConnections The number of connections requested
    * @return An array of connections as indicated by numConnections.
    * @throws ConnectionPoolException Thrown if the connections cannot be provided
    */
   public synchronized Connection[] getConnectionsLP(int numConnections) throws ConnectionPoolException
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry(CLASSNAME, "getConnectionsLP", new Object[]{new Integer(numConnections)});
      }

      if(numConnections > maxConns_)
      {
         throw new ConnectionPoolException("Cannot provide that many connections.");      
      }
      
      Connection ret[]=new Connection[numConnections];
      waitingLP_ += numConnections;
      try
      {
         // Low-priority batches wait while any high-priority request is waiting, even when enough
         // connections are free. The condition is rechecked after every wake, because notifyAll
         // wakes every waiter.
         while (numConnections > (maxConns_ - inUse_) || waitingHP_ > 0)
         {
            try 
            {
               if (DSYUtilities.tracingInfo()) { 
                  DSYUtilities.traceInfo(CLASSNAME, "getConnectionsLP", "entering wait for LP connections: HP waiting=" + waitingHP_ + "; LP waiting=" + waitingLP_ + "; " + toString());
               }
                  
               totalWaitConnReqs++;
               long start = System.currentTimeMillis();
               wait();
               long delta = System.currentTimeMillis()-start;
               waitTime = waitTime + delta;
            }
            catch (InterruptedException ie)
            {
               throw new ConnectionPoolException("Interrupted while awaiting connections for " + dbName_ + "; exception=" + ie);
            }
         }
         for(int i=0;i<numConnections;i++)
         {
            ret[i]=getConnection();
         }      
      }
      finally
      {
         waitingLP_ -= numConnections;         
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit(CLASSNAME, "getConnectionsLP", new Object[] {toString(), DSYUtilities.logify(ret)});
      }

      for(int i = 0, j = ret.length; i < j; i++)
      {
          totalConnReqs++;
          ((ConnectionPoolConnection)ret[i]).setStartTime(System.currentTimeMillis());
      }
      return(ret);
   }

   /** 
    * Gets a single connection, forcing this high-priority request to wait for a connection. 
    */
   public synchronized Connection getConnectionHP() throws ConnectionPoolException
   {
      // The first attempt does not register as waiting. getConnection returns null only when
      // nothing idle is usable and inUse_ has reached maxConns_.
      Connection con = null;
      con = getConnection();

      if (con!=null)
      {
         if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "getConnectionHP", new Object[] {toString(), DSYUtilities.logify(con)});
         }
         totalConnReqs++;
         ((ConnectionPoolConnection)con).setStartTime(System.currentTimeMillis());
         return(con);
      }

      //
      // Keep trying to get connection, waiting for a notify ...
      //
      waitingHP_ += 1;
      try
      {
         while (con == null)
         {
            try 
            {
               if (DSYUtilities.tracingInfo()) { 
                  DSYUtilities.traceInfo(CLASSNAME, "getConnectionHP", "entering wait for HP connection: HP waiting=" + waitingHP_ + "; LP waiting=" + waitingLP_ + "; " + toString());
               }
               totalWaitConnReqs++;
               long start = System.currentTimeMillis();
               wait();
               long delta = System.currentTimeMillis()-start;
               waitTime = waitTime + delta;
            }
            catch (InterruptedException e)
            {
               String msg = "Interrupted while awaiting connection for " + dbName_ + "; exception=" + e;
               throw new ConnectionPoolException(msg);
            }
            con = getConnection();
         }
      }
      finally
      {
         waitingHP_ -= 1;
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit(CLASSNAME, "getConnectionHP", new Object[] {toString(), DSYUtilities.logify(con)});
      }

      totalConnReqs++;
      ((ConnectionPoolConnection)con).setStartTime(System.currentTimeMillis());
      return(con);
   }
   
   /** 
    * Gets a single connection, forcing this low-priority request to wait for a connection.
    * 
    * This method forces this low-priority request to wait until ALL higher-priority
    * requests have been satisfied.  
    */
   public synchronized Connection getConnectionLP() throws ConnectionPoolException
   {
      Connection con = null;
      // Unlike getConnectionHP, this request counts as waiting before its first attempt.
      waitingLP_ += 1;
      try
      {
         while (con == null)
         {
            //
            // Keep trying to get connection, waiting for a notify ...
            //
            synchronized(this)
            {
               // The && short-circuits, so getConnection is not even tried while any high-priority
               // request is waiting, and this request takes no connection ahead of them.
               if (waitingHP_ <= 0 && (con = getConnection()) != null) break;                     

               try 
               {
                  if (DSYUtilities.tracingInfo()) { 
                     DSYUtilities.traceInfo(CLASSNAME, "getConnectionLP", "entering wait for LP connection: LP waiting=" + waitingLP_ + "; HP waiting=" + waitingHP_ + "; " + toString());
                  }
                  totalWaitConnReqs++;
                  long start = System.currentTimeMillis();
                  wait();   
                  long delta = System.currentTimeMillis()-start;
                  waitTime = waitTime + delta;
               }
               catch (InterruptedException e)
               {
                  String msg = "Interrupted while awaiting connection; exception=" + e + "; " + toString();
                  throw new ConnectionPoolException(msg);
               }
            }
         }
      }
      finally
      {
         waitingLP_ -= 1;
      }

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit(CLASSNAME, "getConnectionLP", new Object[] {toString(), DSYUtilities.logify(con)});
      }

      totalConnReqs++;
      ((ConnectionPoolConnection)con).setStartTime(System.currentTimeMillis());
      return(con);
   }
   
   public String getDatabaseProductVersion()
   {
      return databaseProductVersion_;  
   }
   
   public String getDriverVersion()
   {
      return driverVersion_;
   }
   
   /**
    * Gets the number of idle connections
    */
   public int getIdleConnections()
   {
      return connections_.size();
   }

   /**
    * Gets the number of in use connections
    */
   public int getInUseConnections()
   {
      return inUse_;
   }

   /**
    * Gets the max number of connections
    */
   public int getMaxConnections()
   {
      return maxConns_;
   }
   
   /**
    * Gets the short name of the database (the part after the last colon)
    */
   public String getShortDbName()
   {
      return shortDbName_;  
   }

   /** 
    * Returns the number of requests waiting for a high priority connection. 
    */
   public int getWaitingHPRequests()
   {
      return(waitingHP_);
   }

   /** 
    * Returns the number of requests waiting for a low priority connection. 
    */
   public int getWaitingLPRequests()
   {
      return(waitingLP_);
   }

   /**
    * Releases the provided connection to this pool and notifies all waiting threads
    */
   public synchronized void releaseConnection(Connection iConnection)
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry(CLASSNAME, "releaseConnection", new Object[] {iConnection == null ? "null" : iConnection.toString(), toString()});
      }
            
      //
      // Nothing to release if there is no connection or its underlying connection is gone
      //
      if (iConnection != null && ((ConnectionPoolConnection)iConnection).getConnection() != null)
      {
      //
      // If provided connection isn't from this pool, release to the connection's pool.
      //
      if (((ConnectionPoolConnection)iConnection).getConnPool() != this)
      { 
         // A connection from another pool is handed to its owner. If it names no owner, execution
         // falls through and it is released into this pool.
         DSYUtilities.traceWarning(CLASSNAME, "releaseConnection", 
                        "Attempt to return a connection to a pool that does not own the connection. " +
                        "Conn Pool Url=" + dbName_);

         Thread.dumpStack();
         
         if (((ConnectionPoolConnection)iConnection).getConnPool() != null)
         {
            ((ConnectionPoolConnection)iConnection).getConnPool().releaseConnection(iConnection); 
            return;
         }
      }
      
      // execTime adds the time since the connection was handed out. Overlapping use counts in
      // full: two connections each held 5 s at once add 10000.
      execTime += (System.currentTimeMillis() - ((ConnectionPoolConnection)iConnection).getStartTime());

      //
      // If this pool is shutdown, close the connection ...
      //
      if (!available_)
      {
         // Once the pool is shut down, the wrapper's close() is called instead of putting it back
         // in the idle list.
         try
         {
            iConnection.close();
         }
         catch (Exception e)
         {
         }
         inUse_--;
      }
      //
      // If this pool is available, check the connection before putting back in pool...
      //
      else
      {
         // If isClosed() or ensureAutoCommit throws, the connection is closed and dropped. Its
         // slot in inUse_ is freed, and the method returns before the connection reaches the idle
         // list.
         try
         {        
            //
            // make sure the connection has not been previously closed
            //
            if (!iConnection.isClosed())
            {
               //
               // Make sure auto-commit is on
               //
               ensureAutoCommit(iConnection);

            }
               else
               {
                  // A closed connection is still appended to the idle list below. getConnection
                  // discards closed connections when it next scans.
                  if (DSYUtilities.tracingInfo())
                  {
                     DSYUtilities.traceInfo(CLASSNAME, "releaseConnection", "Closed connection returned to pool; " + toString());
                  }
               }
            }
            catch (SQLException e)
            {
               try
               {
                  if (DSYUtilities.tracingInfo())
                  {
                     DSYUtilities.traceInfo(CLASSNAME, "releaseConnection", "Cannot ensure autocommit; " + toString() + ", exception " + e.getMessage());
                  }
                  iConnection.close();
               }
               catch (Exception closeException)
               {
               }
               inUse_--;
               notifyAll();
               if (DSYUtilities.tracingExit()) {
                  DSYUtilities.traceExit(CLASSNAME, "releaseConnection", new Object[] {toString()});
               }
               return;
            }

            //
            // Make sure transaction isolation is set to read committed
            //
            if (!ensureTransactionIsolation(iConnection))
            {
               notifyAll();
               return;
            }

            //
            // Return the underlying connection to the pool
            //
            connections_.addElement(((ConnectionPoolConnection)iConnection).getConnection());
            ((ConnectionPoolConnection)iConnection).release();
            inUse_--;
         
            //
            // Defensive clean up: a negative in-use count means the same connection
            // was returned twice, so remove one duplicate from the pool.
            //
            if (inUse_ < 0)
            {
               // This runs only when inUse_ has gone negative. For example, one connection
               // released twice takes inUse_ from 0 to -1. Removing the second reference and
               // incrementing brings it back to 0. At most one duplicate is removed per call.
               boolean cleaned = false;
               // The bound i <= size-2 leaves at least one later element to compare. With fewer
               // than two idle entries the loop does not run.
               for (int i = 0; i <= connections_.size() - 2; i++)
               {
                  Object tConn = connections_.elementAt(i);
                  for (int i2 = connections_.size() - 1; i2 > i; i2--)
                  {
                     // Identity (==), not equals(): only the same object counts as a duplicate.
                     if(tConn == connections_.elementAt(i2))
                     {
                        //Found two pointers to the same connection object!
                        //Remove one of them, increment inUse_
                        connections_.removeElementAt(i2);
                        cleaned = true;
                        inUse_++;
                        if (DSYUtilities.tracingInfo())
                        {
                           DSYUtilities.traceInfo(CLASSNAME, "releaseConnection", "duplicate connection removed from pool; " + toString());
                              
                        }
                        break;
                     }
                  }
                  if(cleaned == true)
                     break;  //Just remove one.
               }
            }
         }            
         // All high- and low-priority waiters wake. Each rechecks its own condition, so
         // low-priority ones wait again while high-priority requests are queued.
         notifyAll();
      }

       if (DSYUtilities.tracingExit()) {
              DSYUtilities.traceExit(CLASSNAME, "releaseConnection", new Object[] {toString()});
      }
   }

   /**
    * Ensures the autocommit flag is set to true for the connection
    */
   protected void ensureAutoCommit(Connection iConnection) throws SQLException
   {
      // If reading or setting auto-commit fails, the connection is rolled back and auto-commit is
      // set again. An SQLException from that retry propagates, and releaseConnection then drops
      // the connection.
      try
      {
         //
         // Get current auto commit setting for the connection
         //
         if (!iConnection.getAutoCommit())
         {
            //
            // Turn autocommit "on"
            //
            iConnection.setAutoCommit(true);
         }
      }
      catch (Exception e)
      {
         //
         // Rollback any outstanding transactions
         //
         iConnection.rollback();

         //
         // Turn auto commit "on"
         //
         iConnection.setAutoCommit(true);
      }
   }

   /**
    * Ensures the transaction isolation for this connection is set to committed read
    */
   protected boolean ensureTransactionIsolation(Connection iConnection)
   {
      try
      {
         //
         // If the underlying connection has not been closed...
         //
         if (!iConnection.isClosed())
         {
            // The rollback discards any uncommitted work before the connection is reused. If it or
            // the isolation change fails, both are retried once. An SQLException from the retry
            // closes the connection and frees its slot.
            try
            {
               //
               // Rollback the current transaction
               //
               iConnection.rollback();

               //
               // Set the transaction isolation for the connection to committed read
               //
               iConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            }
            catch (Exception e)
            {
               iConnection.rollback();
               iConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            }
         }
      }
      catch (SQLException e)
      {
         //
         // Trace unable to set transaction isolation
         //
         if (DSYUtilities.tracingInfo())
         {
            DSYUtilities.traceInfo(CLASSNAME, "releaseConnection", "Unable to get or set transaction isolation.");
         }  

         //
         // Close the connection
         //
         try
         {
            iConnection.close();
         }
         catch (Exception ie)
         {
         }

         //
         // Decrement the pool's inUse
         //
         inUse_--;

         if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "releaseConnection", new Object[] {toString()});
         }

         // false means the connection is already closed and removed from inUse_. The caller must
         // neither pool it nor decrement again.
         return false;
      }

      return true;
   }

   /**
    * Shuts down this connection pool
    * 
    * @return The number of connection still in use
    */
   public synchronized int shutdown()
   {
      // available_ is cleared first, so getConnection rejects new requests and later releases
      // close their connections. Connections in use stay open until released.
      available_ = false;
      
      // Close all the idle connections.
      for(int i=0;i<connections_.size();i++)
      {
         Connection con = (Connection)connections_.elementAt(i);
         try 
         { 
            con.close(); 
         }
         catch (SQLException e)
         {
            String msg = "Unable to close database connection: exception=" + e + "; " + toString();
            // A failed close does not stop the loop; the remaining idle connections are still
            // closed.
            new ConnectionPoolException(msg);
         }
      }

      connections_.removeAllElements();
      
      // Waiters wake, and any that reach getConnection get a ConnectionPoolException.
      notifyAll();

      if (DSYUtilities.tracingExit()) {
         DSYUtilities.traceExit(CLASSNAME, "shutdown", new Object[] {toString()});
      }

      return inUse_;
   }

   /**
    * Gets a string description of this connection pool
    */
   public String toString()
   {
      // alloc is the idle count only. Open connections total in use plus alloc.
      return  "pool id " +
               myId_ + 
               "; db=" + 
               shortDbName_ + 
               "; in use=" + 
               inUse_ + 
               "; alloc=" + 
               connections_.size() + 
               "; max=" + 
               maxConns_ +
               "; database metadata details={" +
               databaseMetaDataDetails + "}";
   
   }

   public boolean is390()
   {
      return is390_;
   }
   
   public PreparedStatement getPooledPreparedStatement(Connection con, Object key, String sql) throws SQLException
   {
      // The key is looked up in the statement cache of the wrapper passed in. con must be a
      // ConnectionPoolConnection.
      return ((ConnectionPoolConnection)con).getCachedPreparedStatement(key, sql);
   }
   
   /**
    * Reads the product and driver details from the database metadata
    * and determines whether the database is DB2 for z/OS.
    */
   private void setDatabaseMetaDataDetails()
   {
      if (DSYUtilities.tracingEntry()) {
         DSYUtilities.traceEntry(CLASSNAME, "setDatabaseMetaDataDetails", null);
      }

      // Starts empty rather than null, so a failed read leaves whatever details were appended
      // before the exception.
      databaseMetaDataDetails = "";

      Connection connection               = null;
      DatabaseMetaData       metadata   = null;

      try
      {  
         // Check for 'jdbc:db2' datasource name...if not present, add it
         String jdbcURL = dbName_;
         if (jdbcURL.indexOf(":") == -1) 
         {
            jdbcURL = "jdbc:db2:" + jdbcURL;
         }
               
         // A throwaway connection just for metadata. It is closed in the finally block and never
         // pooled.
         connection = DriverManager.getConnection(jdbcURL, userName_, password_);

         metadata   = connection.getMetaData();
         
         databaseProductVersion_ = metadata.getDatabaseProductVersion();
         driverVersion_ = metadata.getDriverVersion();
         databaseProductName_ = metadata.getDatabaseProductName();
         
         // Only an exact "DB2" product name counts as z/OS. Names such as "DB2/NT" or "DB2/LINUX"
         // do not match. A null name throws here and is caught below, leaving is390_ false.
         is390_ = databaseProductName_.equals(PRODUCTNAME_DB2_390);

         //
         // Get database metadata details...
         databaseMetaDataDetails = databaseMetaDataDetails +
                                 "databaseProductName="      + metadata.getDatabaseProductName();
               databaseMetaDataDetails = databaseMetaDataDetails +
                                       "; databaseProductVersion="      + databaseProductVersion_;
         databaseMetaDataDetails = databaseMetaDataDetails +
                                 "; driverMajorVersion="     + metadata.getDriverMajorVersion();
         databaseMetaDataDetails = databaseMetaDataDetails +
                                 "; driverMinorVersion="     + metadata.getDriverMinorVersion();
         databaseMetaDataDetails = databaseMetaDataDetails +
                                 "; driverName="             + metadata.getDriverName();
         databaseMetaDataDetails = databaseMetaDataDetails +
                                 "; driverVersion="          + driverVersion_;
      }
      catch (Exception exc)
      {
         DSYUtilities.traceInfo(CLASSNAME, "setDatabaseMetaDataDetails", "10054: exc=" + exc);
         // NOP, so return using defaults...  
      }
      finally
      {
         if (DSYUtilities.tracingInfo())
         {
            DSYUtilities.traceInfo(CLASSNAME,"setDatabaseMetaDataDetails",
                                   "10054: is390_=" + is390_ +
                                   " databaseMetaDataDetails=" + databaseMetaDataDetails);
         }

         if (connection != null)
               {
                  try
                  {
                     connection.close();
                  }
                  catch (SQLException e)
                  {
                     DSYUtilities.traceInfo(CLASSNAME, "setDatabaseMetaDataDetails", "10054: connection.close() threw " + e);
                  }

                  connection = null; 
               }

         if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "setDatabaseMetaDataDetails", null);
         }
      }
   }

    //
    // Stats class...
    //
    /* ************************************************************************ */
    
    /** Returns the total execution time. */
    public long executionTime() {
        return(execTime);
    }
    
    /** Returns the description. */
    public String getDescription() {
        return("ConnectionPool (" + dbName_ + ") Runtime Statistics");
    }

    /** Resets any runtime stats */
    public void reset() {
        // Only the statistics are cleared. inUse_, the waiting counts and the idle list are
        // untouched.
        execTime = 0;
        totalConnReqs = 0;
		totalWaitConnReqs = 0;
		waitTime = 0;
    }

    /** Returns the total number of connection requests. */
    public long total() {
		return totalConnReqs;
	}

    /** Returns the total number of requests that had to wait. */
    public long totalWaits() {
		return totalWaitConnReqs;
	}
    /** Returns the total time (in milliseconds) spent waiting for connections. */
    public long waitTime() {
		return waitTime;
	}
}
