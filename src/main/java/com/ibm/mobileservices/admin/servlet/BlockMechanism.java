package com.ibm.mobileservices.admin.servlet;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>A block mechanism allows the sync server and connected clients to
 * be blocked, or throttled back during long running management functions.
 * These long running management functions can be requested by an external management tool or by
 * a remote database/file staging server.</p>
 *
 * <p>The BlockMechanism exposes an interface that allows volunteers to be
 * notified of the following functions:
 *
 * <UL>
 * <LI><code>void thisServerBlocked()</code></LI>
 * <LI><code>void thisServerUnblocked()</code></LI>
 * <LI><code>void subscriptionBlocked(String subscriptionId)</code></LI>
 * <LI><code>void subscriptionUnblocked(String subscriptionId)</code></LI>
 * <LI><code>void mirrorDatabaseBlocked(String mirrorId)</code></LI>
 * <LI><code>void mirrorDatabaseUnblocked(String mirrorId)</code></LI>
 * <LI><code>void subscriptionAdded(String subscriptionId)</code></LI>
 * <LI><code>void subscriptionRemoved(String subscriptionId)</code></LI>
 * </UL>
 *
 * The block mechanism is integrated with a remote IA database staging server.<br>
 * <p>Starting initial and ongoing replication process inside of a remote IA database staging server follows
 * a protocol that can be summarized as follows:
 *
 * <p>Initial Replication:
 * <OL>
 * <li><code>getConnection()</code> from connection factory</li>
 * <li><code>setAutocommit(false)</code> on connection</li>
 * <li><code>xlockLockTable()</code> of "dsy.lock" table using provided connection</li>
 * <li><code>startReplicating()</code>, indicating to the BlockMechanism that initial replication is in progress</li>
 * <li>Drop Capture Tables</li>
 * <li>Drop Apply Tables</li>
 * <li>Replicate Schemas</li>
 * <li>Replicate Staging Tables</li>
 * <li>Replicate IA Tables</li>
 * <li>Replicate Data</li>
 * <li>Create remaining objects</li>
 * <li>IF (There are objects that need to go to the state triggering database)</li>
 * <li><code>waitForStagingToComplete()</code>, indicating to the BlockMechanism that the staging server will now
 * unblock mirror and start replicating</ul>
 * <li>do work on mirror</li>
 * <li><code>finishedReplicating()</code>, indicating to the BlockMechanism that the mirror is no longer quiesced.</li>
 * <li>ENDIF</li>
 * <li><code>setAutocommit(true)</code> on connection</li>
 * <li><code>releaseConnection()</code> to connection factory</li>
 * </OL>
 *
 * <p>Ongoing Replication
 * <OL>
 * <li><code>getConnection()</code> from connection factory</li>
 * <li><code>setAutocommit(false)</code> on connection</li>
 * <li><code>xlockLockTable()</code> of "dsy.lock" table using provided connection</li>
 * <li><code>startReplicating()</code>, indicating to the BlockMechanism that replication is in progress</li>
 * <li>Replicate Schemas</li>
 * <li>Replicate Staging Tables</li>
 * <li>Replicate IA Tables</li>
 * <li>Replicate Data</li>
 * <li>Create remaining objects</li>
 * <li>IF (There are objects that need to go to the state triggering database)</li>
 * <li><code>waitForStagingToComplete()</code>, indicating to the BlockMechanism that the staging server will now
 * unblock mirror and start replicating</ul>
 * <li>do work on mirror<li>
 * <li><code>finishedReplicating()</code>, indicating to the BlockMechanism that the mirror is no longer quiesced.</li>
 * <li>ENDIF</li>
 * <li><code>setAutocommit(true)</code> on connection</li>
 * <li><code>releaseConnection()</code> to connection factory</li>
 * </OL>
 *
 * <p>The BlockMechanism has a few cache tables to improve performance:<br>
 * <ol>
 * <li><code>private Hashtable blockedSubscriptions;</code></li>
 * <li><code>private Hashtable mirrorBlockTable;</code></li>
 * <li><code>private Hashtable awaitingResponsesFrom;</code></li>
 * </ol>
 * <p>These cache tables are refreshed whenever the <code>BlockMechanism</code> is constructed, or whenever
 * <code>refreshCachedBlocks()</code> is called.
 *
 */
public class BlockMechanism
{
  /**
   * Copyright notice.
   */
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  private static final String dsyClassName = "BlockMechanism";

  /* public constants */
  
  /**
   * This is the value which is returned when an operation is successful.
   */
  public static final int SUCCESS = 0;

  /**
   * This value is returned when a operation is mostly successful.  For example,
   * when a subscription is unblocked, but communication failed (an exception was thrown)
   * somewhere trying to notify other hosts of the unblock request.
   */
  
  public static final int DB_SUCCESS_BUT_COMM_FAILURE = 1;

  /**
   * This value is returned when a operation has errored.
   */
  public static final int GENERAL_ERROR = -1;

  /**
   * This value is returned when a request times out.
   */
  public static final int TIMEOUT_ERROR = -2;

  /**
   * The number of milliseconds that a thread waits for a block to be removed
   * before checking again.
   */
  public static final int DEFAULT_BLOCK_WAIT_TIMEOUT = 100000;
  
  
  private static final String SUBSCRIPTION_BLOCK_COLUMN = "block";
  
  /**
   * The name of the locking table.
   */
  public static final String LOCK_TABLE = "dsy.lock";

  /**
   * The primary key column in the locking table.
   */
  public static final String LOCK_PK_COLUMN = "PK";

  /**
   * The column name representing the state of the lock.
   */
  public static final String LOCK_COLUMN = "locked";
    
  /**
   * The primary key value used for locking.
   */
  private static final int DSY_LOCK_PK = 0;

  /**
   * The value used when the lock is free.  Replication can occur.
   */
  public static final int DSY_LOCK_FREE = 0;
  
  /**
   * The value used when the lock is set.  Replication cannot occur until the 
   * State triggering mirror database grabs the lock.
   */
  public static final int DSY_LOCK_LOCKED = 1;

  /**
   * The value used after the initial replication has occurred to the StageTriggering database,
   * but before the staging server sets the lock to DSY_LOCK_FREE.  During this stage, 
   * the staging server will not begin ongoing replication.
   */
  public static final int DSY_LOCK_WAIT_FOR_STAGERS = 2;
  
  private static final String DPROPR_DRIVER_NAME = "COM.ibm.db2.jdbc.app.DB2Driver";
  private static final String DPROPR_DATABASE_PREFIX = "jdbc:db2:";  
  
  
  /* private variables */


  // ======================================================================================================
  /**
   * <p>Caches information for the heartbeat thread so that it can talk to the control database less
   * frequently.  The associated Hashtable contains String subscription ids, and
   * BlockObjects as values.
   */
  // ======================================================================================================
  private Hashtable blockedSubscriptions;

  // =======================================================================================================
  /**
   * <p>Caches information for the heartbeat thread so that it can talk to the control database less
   * frequently.  The associated Hashtable contains String mirror ids, and
   * MirrorDBBlocks as values.
   */
  // =======================================================================================================
  private Hashtable mirrorBlockTable;

  // =======================================================================================================
  /**
   * <p>Caches information for the heartbeat thread so that it can talk to the control database less
   * frequently.  This boolean indicates whether this sync server has been blocked.
   */
  // =======================================================================================================
  private boolean thisServerBlocked;

  // =======================================================================================================
  /**
   * <p>Dictates how this object behaves when refreshing its cache.  If this object is running on a server,
   * a flag is set to monitor server blocks.
   */
  // =======================================================================================================
  private boolean isServer;
  
  private int[]   serverBlockMonitor;
  
  /**
   * <p>Either null if this is not a server, or a reference to a <code>SyncServer</code>
   * object monitoring this <code>SyncServer</code> instance.
   */
  private ISyncServer thisServer;


  
  // =======================================================================================================
  // Holds the objects registered to listen for events.
  // =======================================================================================================
  private transient Vector listeners;

  // =======================================================================================================
  // Remote server responses
  // =======================================================================================================
  private Hashtable awaitingResponsesFrom;

  // =======================================================================================================
  // Singleton instance.
  // =======================================================================================================
  private static BlockMechanism staticInstance;
  
  //=======================================================================
  // Used to warn people on the command line that executing this method
  // is not allowed.
  private static final String badBatchFile =
    "Executing this method is unsupported." + "\n" +
    "Please use one of the following batch files:" + "\n" +
    "dsyblocksubscription.bat" + "\n" +
    "dsyunblocksubscription.bat";

  /**
   * Constructor
   * @param isServer indicates whether this object instance is associated with a server.  If it is, then a remote interface will be published to be able to create a single feedback mechanism for servers to receive messages.
   * @exception NoSuchMethodException if service publishing fails (i.e. cannot be found).
   */
  
  public BlockMechanism(boolean isServer)
   throws NoSuchMethodException
  {
    if (DSYUtilities.tracingConstructor())
      DSYUtilities.traceConstructor(dsyClassName,
				    new Object[] {isServer ? Boolean.TRUE : Boolean.FALSE});
    blockedSubscriptions = new Hashtable();
    mirrorBlockTable = new Hashtable();
    // This zero-length array serves only as the monitor shared by refreshServers and
    // okToAcceptPhase1Message.
    serverBlockMonitor = new int[0];
    this.isServer = isServer;
    // Only a server instance creates listeners and awaitingResponsesFrom and publishes its
    // services. For other instances listeners stays null, so registerListener returns false and no
    // events are sent.
    if (isServer)
      {
	try
	{
	  listeners = new Vector();
	  awaitingResponsesFrom = new Hashtable();
	  // Remote calls can arrive as soon as the services are published, so the cache is filled
	  // first.
	  refreshCachedBlocks();
	  registerRemote();
	}
	catch(NoSuchMethodException e)
	  {
	    DSYUtilities.traceException(dsyClassName, "constructor", e);
	    throw e;
	  }
      }
    else
      refreshCachedBlocks();
  }
  
  /**
   * <p> Registers a listener with the block mechanism.
   *
   * @param bml BlockMechanismListener
   * @return Whether or not the object was registered.
   */
  public boolean registerListener(BlockMechanismListener bml)
  {
    if (listeners != null)
      listeners.addElement(bml);
    // Returns false when listeners is null. Duplicates are not prevented, so a listener added
    // twice is called twice.
    return listeners != null && listeners.contains(bml);
  }
  
  /**
   * <p> Unregisters a listener from the block mechanism.
   *
   * @param bml BlockMechanismListener
   * @return Whether or not the object was removed.
   */
  public boolean unregisterListener(BlockMechanismListener bml)
  {
   return listeners != null && listeners.removeElement(bml);
    }

  private static final int LISTENER_THIS_SERVER_BLOCKED  = 1;
  private static final int LISTENER_THIS_SERVER_UNBLOCKED = 2;
  private static final int LISTENER_SUBSCRIPTION_BLOCKED = 3;
  private static final int LISTENER_SUBSCRIPTION_UNBLOCKED = 4;
  private static final int LISTENER_MIRROR_BLOCKED = 5;
  private static final int LISTENER_MIRROR_UNBLOCKED = 6;
  private static final int LISTENER_SUBSCRIPTION_ADDED = 7;
  private static final int LISTENER_SUBSCRIPTION_REMOVED = 8;
  
  /**
   * Listeners are called in registration order on the calling thread. An exception from one of
   * them stops the rest.
   */
  private void callListeners(int type, Object o)
  {
    if (listeners == null)
      return;
    
    Enumeration e = listeners.elements();
    
    while (e.hasMoreElements())
      {
	BlockMechanismListener bml = (BlockMechanismListener)e.nextElement();
	switch (type)
	   {
	   case LISTENER_THIS_SERVER_BLOCKED:
	     bml.thisServerBlocked();
	     break;
	   case LISTENER_THIS_SERVER_UNBLOCKED:
	     bml.thisServerUnblocked();
	     break;
	   case LISTENER_SUBSCRIPTION_BLOCKED:
	     bml.subscriptionBlocked((String)o);
	     break;
	   case LISTENER_SUBSCRIPTION_UNBLOCKED:
	     bml.subscriptionUnblocked((String)o);
	     break;
	   case LISTENER_MIRROR_BLOCKED:
	     bml.mirrorDatabaseBlocked((String)o);
	     break;
	   case LISTENER_MIRROR_UNBLOCKED:
	     bml.mirrorDatabaseUnblocked((String)o);
	     break;
	   case LISTENER_SUBSCRIPTION_ADDED:
	     bml.subscriptionAdded((String)o);
	     break;
	   case LISTENER_SUBSCRIPTION_REMOVED:
	     bml.subscriptionRemoved((String)o);
	     break;
	   default:
	     break;
	   }
      }
  }

  private void registerRemote()
    throws NoSuchMethodException
  {
    // Publish the local Blocker mechanism as a remote service that other hosts can call.
    
    InterServerCommunicator isc = InterServerCommunicatorFactory.getInterServerCommunicator();
    
    String methodName;                  // Method name.
    Method method;                      // Method object.
    Class myClass = this.getClass();    // Our class
    // The String class object is cached in stringClass on first use.
    Class[] justString = { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass };  // the one argument of interest for most method calls
    Class[] none = new Class[0];        // convenience array
    
    // Each published name must match a public method of this class with exactly the parameter
    // types given. Otherwise getMethod throws NoSuchMethodException, which aborts construction of
    // a server instance. The *DB methods call these names on other servers.
    methodName = "blockSubscription";   // Block a subscription
    method = myClass.getMethod(methodName, justString);
    isc.publishService(methodName, this, method);
    
    methodName = "blockServer";         // Block a server
    method = myClass.getMethod(methodName, none);
    isc.publishService(methodName, this, method);
    
    methodName = "blockMirror";         // block a mirror
    method = myClass.getMethod(methodName, justString);
    isc.publishService(methodName, this, method);
    
    methodName = "unblockSubscription";   // unblock a subscription
    method = myClass.getMethod(methodName, justString);
    isc.publishService(methodName, this, method);
    
    methodName = "unblockServer";         // unblock a server
    method = myClass.getMethod(methodName, none);
    isc.publishService(methodName, this, method);
    
    methodName = "unblockMirror";         // unblock a mirror
    method = myClass.getMethod(methodName, justString);
    isc.publishService(methodName, this, method);
    
    methodName = "isSubscriptionThreadQuiesced";  // Is a given subscription quiesced?
    method = myClass.getMethod(methodName, justString);
    isc.publishService(methodName, this, method);
    
    methodName = "areSubscriptionThreadsQuiescedByMirror";  // Are subscriptions to a given mirror quiesced?
    method = myClass.getMethod(methodName, justString);
    isc.publishService(methodName, this, method);
    
    methodName = "refreshCachedBlocks";           // Refresh the in-memory tables.
    method = myClass.getMethod(methodName, none);
    isc.publishService(methodName, this, method);
  }
  
  /**
   * <p> Singleton instantiation.
   * @param isServer indicates whether this object instance is associated with a server.  If it is, then a remote interface will be published to be able to create a single feedback mechanism for servers to receive messages.
   * @return A reference to the (single) block mechanism object instance associated with this JVM.
   * @exception NoSuchMethodException if service publishing fails (i.e. cannot be found).
   */
  public synchronized static BlockMechanism getSingleInstance(boolean isServer)
    throws NoSuchMethodException
  {
    // The first call fixes isServer for the JVM. A later call with the other flag returns null
    // rather than a second instance.
    if (staticInstance == null)
      staticInstance = new BlockMechanism(isServer);
    return staticInstance.isServer == isServer ? staticInstance : null;
  }
  
  /**
   * <p> Destroys the singleton instance.
   */
  public static void destroySingleInstance()
  {
    if (staticInstance != null)
      {
	BlockMechanism tb = staticInstance;
	// staticInstance is cleared before destroy, so a following getSingleInstance builds a fresh
	// object.
	staticInstance = null;
	tb.destroy();
      }
  }

  /**
   * <p> Destroyer.
   */
  public void destroy()
  {
    // After destroy, any method that reads blockedSubscriptions or synchronizes on
    // serverBlockMonitor throws NullPointerException, so the object must not be used again.
    if (blockedSubscriptions != null)
      {
	blockedSubscriptions.clear();
	blockedSubscriptions = null;
      }
    if (awaitingResponsesFrom != null)
      {
	awaitingResponsesFrom.clear();
	awaitingResponsesFrom = null;
      }
    thisServerBlocked = false;
    isServer = false;
    serverBlockMonitor = null;
    thisServer = null;
  }
  
  /**
   * <p>Refreshes the cached blocks and reports whether the specified subscription is now blocked.
   * @param dataExchangeId a subscription id
   * @return SUCCESS or GENERAL_ERROR on error
   */
  public int blockSubscription(String dataExchangeId)
    throws Exception
  {
    // This handler writes nothing. It re-reads the control database, which blockSubscriptionDB has
    // already updated, and reports whether the cache now shows the block. An unknown id gives
    // GENERAL_ERROR.
    if (dataExchangeId == null)
      return GENERAL_ERROR;
    
    MetaData.updateCacheIfNotUptoDate();
    refreshCachedBlocks();
    
    BlockObject bo = (BlockObject)blockedSubscriptions.get(dataExchangeId);
    
    if (bo == null)
      return GENERAL_ERROR;
    return bo.blockNewReqs ? SUCCESS : GENERAL_ERROR;
  }

  /**
   * <p>Refreshes the cached blocks and reports whether this Sync Server is now blocked.
   * @return SUCCESS or GENERAL_ERROR
   * @exception ServerDoesNotExistException if this is not a server instance
   */
  public int blockServer()
    throws Exception
  {
    // Only a server instance tracks thisServerBlocked; refreshServers does nothing otherwise.
    if (!isServer)
      throw new ServerDoesNotExistException("This is not a SyncServer instance.");

    MetaData.updateCacheIfNotUptoDate();
    refreshCachedBlocks();
      
    return thisServerBlocked ? SUCCESS : GENERAL_ERROR;
  }

  /**
   * <p> Non-functional.
   * <p>Only refreshes the cached blocks.
   *
   * @param mirrorId id of the mirror database
   * @return GENERAL_ERROR if no id is given, otherwise SUCCESS.
   */
  public int blockMirror(String mirrorId)
    throws Exception
  {
    // Mirror blocks are not cached here, so the result depends on mirrorId only through the null
    // check.
    if (mirrorId == null)
      return GENERAL_ERROR;

    MetaData.updateCacheIfNotUptoDate();
    refreshCachedBlocks();
    
    return SUCCESS;
  }

  /**
   * <p>Refreshes the cached blocks and reports whether the specified subscription is now unblocked.
   * @param dataExchangeId a subscription id
   * @return SUCCESS or GENERAL_ERROR
   */
  public int unblockSubscription(String dataExchangeId)
    throws Exception
  {
    if (dataExchangeId == null)
      return GENERAL_ERROR;
    
    MetaData.updateCacheIfNotUptoDate();
    refreshCachedBlocks();
    
    BlockObject bo = (BlockObject)blockedSubscriptions.get(dataExchangeId);
    
    if (bo == null)
      return GENERAL_ERROR;
    // The inverse of blockSubscription: SUCCESS only when the refreshed cache shows the block
    // cleared.
    return bo.blockNewReqs ? GENERAL_ERROR : SUCCESS;
  }
  
  /**
   * <p>Refreshes the cached blocks and reports whether this Sync Server is now unblocked.
   * @return SUCCESS or GENERAL_ERROR
   * @exception ServerDoesNotExistException if this is not a server instance
   */
  public int unblockServer()
    throws Exception
  {
    if (!isServer)
      throw new ServerDoesNotExistException("This is not a Sync Server instance.");

    MetaData.updateCacheIfNotUptoDate();
    refreshCachedBlocks();
      
    return thisServerBlocked ? GENERAL_ERROR : SUCCESS;
  }
    
  /**
   * <p> Non-functional.
   * <p>Only refreshes the cached blocks.
   *
   * @param mirrorId id of the mirror database
   * @return GENERAL_ERROR if no id is given, otherwise SUCCESS.
   */
  public int unblockMirror(String mirrorId)
    throws Exception
  {
    if (mirrorId == null)
      return GENERAL_ERROR;
    
    MetaData.updateCacheIfNotUptoDate();
    refreshCachedBlocks();
    
    return SUCCESS;
  } 
    
  /**
   * <p>Check to see if the synchronization threads for the specified dataExchange ID have quiesced.
   * 
   * @param dataExchangeId a data object exchange id, from the list of publications
   * @return true - if no synchronization thread is executing for the dataExchange ID, or 
   * return false - if a synchronization thread is still active for the dataExchange ID. 
   * @exception SubscriptionDoesNotExistException if no id is given or the id is unknown.
   * @exception BlockDoesNotExistException if the subscription is not blocked.
   */
  public boolean isSubscriptionThreadQuiesced(String dataExchangeId)
    throws Exception
  {
    MetaData.updateCacheIfNotUptoDate();
    refreshCachedBlocks();

    // The cache is refreshed before the argument check, so even a null id costs a control database
    // round trip.
    if ((dataExchangeId==null)||dataExchangeId.equals(""))
      throw new SubscriptionDoesNotExistException("NO subscription given.");
      
    BlockObject bo;
    synchronized (blockedSubscriptions)
    {  
      bo = (BlockObject)blockedSubscriptions.get(dataExchangeId);
      if (bo == null)
        throw new SubscriptionDoesNotExistException(dataExchangeId + " not found internally.");
    }
    synchronized (bo)
    {
      // Quiescence is only checked while the subscription is blocked, because an unblocked
      // subscription can admit new threads at any moment.
      if (bo.blockNewReqs == false)
        throw new BlockDoesNotExistException("Cannot wait for threads to exit - not blocked!");

      return bo.numCurrentlyExecuting == 0;
    }
  } 
  
  /**
   * <p>Returns a boolean indicating whether the sync threads for all publications for the specified mirror 
   * database have finished and are now in a quiesced state.
   * @param mirrorDBId the handle of the mirror db.
   * @return boolean
   * @exception SubscriptionDoesNotExistException if a subscription of the mirror is not known internally
   */
  public boolean areSubscriptionThreadsQuiescedByMirror(String mirrorDBId)
    throws Exception
  {
    /*
     * If no subscriptions are mapped to a particular mirror database,
     * then this method will return true automatically.
     * 
     * Otherwise check every subscription mapped to the mirror database:
     * if any of them still has executing threads, return false.
     */

    // Find the mirror database from the metadata database
    RDbSub[]  subs;
    
    Connection conToCtlDb = null;
    try
    {
      conToCtlDb = MetaDataFactory.getConnection();
      MetaData.updateCacheIfNotUptoDate(conToCtlDb);
      
      // Subscriptions are read from metadata before the cache refresh. Any of them missing from
      // the refreshed cache throws rather than being skipped. Unlike isSubscriptionThreadQuiesced,
      // no block is required.
      Mirror aMirror = MetaData.getMirrorById(conToCtlDb, mirrorDBId);
      subs = aMirror.getSubs();
    }
    finally
    {
      MetaDataFactory.release(conToCtlDb);
    } 
      
    // Update BlockMechanism
    refreshCachedBlocks();
    
    // Check if any subscriptions map to a mirror database
    if (subs.length == 0)
      return true;
    
    // Iterate through mappings and check to see if execution counts are not 0
    for (int i=0; i<subs.length; i++)
    {
      BlockObject bo;
      String subId = subs[i].getId();
      synchronized (blockedSubscriptions)
      {
        bo = (BlockObject)blockedSubscriptions.get(subId);
        if (bo == null)
          throw new SubscriptionDoesNotExistException(subId + " not found internally.");
      }
      
      synchronized (bo)
      {
        // Returns false at the first subscription with running threads; the rest are not checked.
        if (bo.numCurrentlyExecuting != 0)
          return false;
      }
    }
    
    return true;
  } 
  
  /**
   * <p> Used to set the block for a given dataExchangeId.
   * @param subscriptionId the dataExchangeId to set the block for
   * @param block true to block, false to unblock
   * @return SUCCESS or GENERAL_ERROR
   * @exception SubscriptionDoesNotExistException
   */
  private static int setSubscriptionBlockById(String subscriptionId, boolean block)
    throws SubscriptionDoesNotExistException
  {
    StringBuffer sb = new StringBuffer();
    sb.append("update ");
    sb.append("dsy.subscriptions");
    sb.append(" set ");
    sb.append(SUBSCRIPTION_BLOCK_COLUMN);
    sb.append(" = '");
    sb.append(block ? 'Y' : 'N');
    // The id is written as a hex string literal (x'...'), so it must consist of hex digits.
    sb.append("' where id = x'");
    // Double any quotes so the value stays inside the SQL literal
    sb.append(subscriptionId == null ? null : subscriptionId.replace("'", "''"));
    sb.append('\'');

    DSYDatabase ctldb = null;
    DSYDatabaseObject ddo = null;
    try
      {
        ctldb = DSYDatabase.getSingleInstance();
        ddo = ctldb.executeUpdate(sb.toString());
        int cnt = ddo.getUpdateCount();
	// No matching row throws SubscriptionDoesNotExistException, which the SQLException catch below
	// does not handle, so it reaches the caller. When more than one row matched, all of them were
	// already updated before GENERAL_ERROR is returned.
	if (cnt == 0)
	  throw new SubscriptionDoesNotExistException(subscriptionId + " does not exist.");
	else if (cnt != 1)
	  {
	    DSYUtilities.traceError(dsyClassName,
				    "setSubscriptionBlockById",
				    "SEVERE ERROR: More than one subscription " +
				    "seems to have the same id.");
	    return GENERAL_ERROR;
	  }
      }
    catch (SQLException sqle)
      {
	DSYUtilities.traceException(dsyClassName, "setSubscriptionBlockById", sqle);
	return GENERAL_ERROR;
      }
    finally
      {
	if (ctldb != null && ddo != null)
	  ctldb.close(ddo);
      }

    return SUCCESS;
  }
    
  /**
   * <p> Used to set the block for a given dataExchangeName.
   * @param name the dataExchangeName to set the block for
   * @param block true to block, false to unblock
   * @return SUCCESS or GENERAL_ERROR
   * @exception Exception
   */
  private static int setSubscriptionBlockByName(String name, boolean block)
    throws Exception
  {
    StringBuffer sb = new StringBuffer();
    sb.append("update ");
    sb.append("dsy.subscriptions");
    sb.append(" set ");
    sb.append(SUBSCRIPTION_BLOCK_COLUMN);
    sb.append(" = '");
    sb.append(block ? 'Y' : 'N');
    sb.append("' where name = '");
    // Double any quotes so the value stays inside the SQL literal
    sb.append(name == null ? null : name.replace("'", "''"));
    sb.append('\'');
    
    DSYDatabase ctldb = null;
    DSYDatabaseObject ddo = null;
    try
      {
        ctldb = DSYDatabase.getSingleInstance();
        ddo = ctldb.executeUpdate(sb.toString());
        int cnt = ddo.getUpdateCount();
	// Same outcome rules as setSubscriptionBlockById, keyed by name instead of hex id.
	if (cnt == 0)
	  throw new SubscriptionDoesNotExistException("Name:" + name + " does not exist.");
	else if (cnt != 1)
	  {
	    DSYUtilities.traceError(dsyClassName,
				    "setSubscriptionBlockByName",
				    "SEVERE ERROR: More than one subscription " +
				    "seems to have the same name.");
	    return GENERAL_ERROR;
	  }
      }
    catch (SQLException sqle)
      {
	DSYUtilities.traceException(dsyClassName, "setSubscriptionBlockByName", sqle);
	return GENERAL_ERROR;
      }
    finally
      {
	if (ctldb != null && ddo != null)
	  ctldb.close(ddo);
      }
    return SUCCESS;
  }
  
  /**
   * <p> Blocks a subscription based on a dataExchangeName.
   * 
   * @param name the name of the dataExchange of interest.
   * @return SUCCESS, GENERAL_ERROR or DB_SUCCESS_BUT_COMM_FAILURE
   */
  public int blockSubscriptionDBName(String name)
    throws Exception
  {
    // The control database is written first. Alive servers are told to refresh through the
    // published "blockSubscription" service only after SUCCESS. Any exception after the write
    // gives DB_SUCCESS_BUT_COMM_FAILURE, and the database keeps the new flag.
    int status = setSubscriptionBlockByName(name, true);
    if (status == SUCCESS)
      {
	try
	{
	  Sub sub = MetaData.getSubByName(name);
	  String id = sub.getId();
	  Vector servers = ServerGroupFactory.getServerGroup().getAliveServers();
	  InterServerCommunicatorFactory.executeOnTheseServers(servers,
							       "blockSubscription",
							       new Object[] {id});
	}
	catch (Exception ec)
	  {
	    return DB_SUCCESS_BUT_COMM_FAILURE;
	  }
      }
    return status;
  }
  
  /**
   * <p> Blocks a subscription based on a dataExchangeId.
   * @param id the dataExchangeId of the publication of interest.
   * @return SUCCESS, GENERAL_ERROR or DB_SUCCESS_BUT_COMM_FAILURE
   */
  public int blockSubscriptionDB(String id)
    throws Exception
  {
    // The database write comes first and the fan-out to alive servers second. A failed fan-out
    // still leaves the block stored.
    int status = setSubscriptionBlockById(id, true);
    if (status == SUCCESS)
      {
	try
	{
	  Vector servers = ServerGroupFactory.getServerGroup().getAliveServers();

	  InterServerCommunicatorFactory.executeOnTheseServers(servers,
							       "blockSubscription",
							       new Object[] {id});
	}
	catch (Exception ec)
	  {
	    return DB_SUCCESS_BUT_COMM_FAILURE;
	  }
      }
    return status;
  }
  
  /**
   * <p> Blocks a server.  Sets the blocked flag of the given sync server and asks that
   * server to refresh its block through its remote service.
   * @param iss a Sync Server handle
   * @return SUCCESS or DB_SUCCESS_BUT_COMM_FAILURE
   */
  public int blockServerDB(ISyncServer iss)
    throws Exception
  {
    // Set the blocked flag of the server.
    try
      {
	// Any exception from setBlocked is reported as BlockAlreadySetException, whatever its cause.
	iss.setBlocked(true);
      }
    catch (Exception ex)
      {
	DSYUtilities.traceException(dsyClassName, "blockServerDB", ex);
	throw new BlockAlreadySetException("Server block already set on: " +
					   iss.getName());
      }

    // Only the given server is asked to refresh. If it has no published "blockServer" service, the
    // flag stays set and DB_SUCCESS_BUT_COMM_FAILURE is returned.
    RemoteServiceObject rso = InterServerCommunicatorFactory.getRemoteService(iss, "blockServer");

    if (rso == null)
      return DB_SUCCESS_BUT_COMM_FAILURE;

    try
      {
	rso.execute(new Object[0]);
      }
    catch (Exception ec)
      {
	return DB_SUCCESS_BUT_COMM_FAILURE;
      }
    return SUCCESS;
  }
  
  /**
   * <p> Unblocks a subscription via the dataExchangeName
   * @param name the name of the publication of interest
   * @return  SUCCESS, GENERAL_ERROR or DB_SUCCESS_BUT_COMM_FAILURE
   */
  public int unblockSubscriptionDBName(String name)
    throws Exception
  {
    // Same order as blockSubscriptionDBName: write the flag, then ask alive servers to run
    // "unblockSubscription".
    int status = setSubscriptionBlockByName(name, false);
    if (status == SUCCESS)
      {
	try
	{
	  Sub sub = MetaData.getSubByName(name);
	  String id = sub.getId();
	  Vector servers = ServerGroupFactory.getServerGroup().getAliveServers();
	  InterServerCommunicatorFactory.executeOnTheseServers(servers,
							       "unblockSubscription",
							       new Object[] {id});
	}
	catch (Exception ec)
	  {
	    return DB_SUCCESS_BUT_COMM_FAILURE;
	  }
      }
    return status;
  }
  
  /**
   * <p> Unblocks a subscription via the dataExchangeId
   * @param id the id of the publication of interest
   * @return  SUCCESS, GENERAL_ERROR or DB_SUCCESS_BUT_COMM_FAILURE
   */
  public int unblockSubscriptionDB(String id)
    throws Exception
  {
    int status = setSubscriptionBlockById(id, false);

    if (status == SUCCESS)
      {
	try
	{
	  Vector servers = ServerGroupFactory.getServerGroup().getAliveServers();
	  InterServerCommunicatorFactory.executeOnTheseServers(servers,
							       "unblockSubscription",
							       new Object[] {id});
	}
	catch (Exception ec)
	  {
	    return DB_SUCCESS_BUT_COMM_FAILURE;
	  }
      }
    return status;
  }
  
  /**
   * <p> Unblocks a given sync server.
   * @param iss a Sync Server handle
   * @return SUCCESS or DB_SUCCESS_BUT_COMM_FAILURE
   */
  public int unblockServerDB(ISyncServer iss)
    throws Exception
  {
    // Clear the blocked flag of the server.
    
    try
      {

	iss.setBlocked(false);
      }
    catch (Exception ex)
      {
	DSYUtilities.traceException(dsyClassName, "blockServerDB", ex);
	throw new BlockAlreadySetException("Server block already unblocked on: " +
				    iss.getName());
      }
    // Mirrors blockServerDB: the flag is cleared first, and a missing or failing remote service
    // gives DB_SUCCESS_BUT_COMM_FAILURE.
    RemoteServiceObject rso = InterServerCommunicatorFactory.getRemoteService(iss, "unblockServer");

    if (rso == null)
      return DB_SUCCESS_BUT_COMM_FAILURE;
      
    try
      {
	rso.execute(new Object[] {});
      }
    catch (Exception ex)
      {
	return DB_SUCCESS_BUT_COMM_FAILURE;
      }    
    return SUCCESS;
  }
  
  /**
   * <p> Refreshes the in memory tables from the control database.
   */
  public void refreshCachedBlocks()
  {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName, "refreshCachedBlocks", null);
    
    // Server state is refreshed before subscriptions, and each takes its own monitor.
    refreshServers();
    refreshSubscriptions();
    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName, "refreshCachedBlocks", null);
  }
  
  /**
   * Refresh cached server blocks.
   */
  private void refreshServers()
  {
    if (isServer)
      synchronized (serverBlockMonitor)
	{
	  // thisServer is looked up once and kept. While the lookup returns null, the cached flag
	  // stays as it was.
	  if (thisServer == null)
	    thisServer = ServerGroupFactory.getSyncServer();
	  if (thisServer != null)
	    {
	      try
		{
		  boolean old = thisServerBlocked;
		  thisServerBlocked = thisServer.getBlocked();
		  if (old && !thisServerBlocked)
		    callListeners(LISTENER_THIS_SERVER_UNBLOCKED, null);
		  else if (!old && thisServerBlocked)
		    callListeners(LISTENER_THIS_SERVER_BLOCKED, null);
		}
	      catch (Exception ex)
		{
		  // If the server state cannot be read, this server is treated as blocked, and no listener
		  // is called for the change.
		  thisServerBlocked = true;
		  DSYUtilities.traceException(dsyClassName, "refreshServers", ex);
		}
	    }
	}
  }
  
  /**
   * <p> Decide whether or not to replicate on startup.
   * @param rinfo The mirror database info
   * @return true if needed, false if not.
   * @throws SQLException if anything is wrong.
   */
  public static boolean needInitialReplication(RDbInfo rinfo)
    throws SQLException
  {
    Statement s = null;
    ResultSet rs = null;
    ConnectionFactory connectionFactory  = null;
    Connection mirrorConnection     = null;

    // Mirrors are looked up by JDBC URL, so a bare name gets the prefix. "MIRDB" becomes
    // "jdbc:db2:MIRDB", and a name that already starts with the prefix is kept as is.
    String name = rinfo.getDatabase();
    // What to do - get a connection to the 'LOCK' table and check the 'locked' column
    if (!name.startsWith(DPROPR_DATABASE_PREFIX))
      name = DPROPR_DATABASE_PREFIX + name;

    String sql = "select " + LOCK_COLUMN + " from " + LOCK_TABLE;
    
    Mirror mirror = MetaData.getMirrorByName(name);
    if (mirror == null)
      {
	DSYUtilities.traceError(dsyClassName,
				"needInitialReplication",
				"SEVERE ERROR: Could not obtain Mirror database info");
	throw new SQLException("Could not obtain Mirror Database Info");
      }

    connectionFactory = mirror.connect();
    if (connectionFactory == null)
      throw new SQLException("Could not obtain Connection Factory for Mirror Database");

    try
      {
	mirrorConnection = connectionFactory.getConnection();
	if (mirrorConnection == null)
	  throw new SQLException("Could not obtain Connection Factory for Mirror Database");

	s = mirrorConnection.createStatement();
	
	if (DSYUtilities.tracingSQL())
	  DSYUtilities.traceSQL(dsyClassName, "needInitialReplication", null, sql);
	
	rs = s.executeQuery(sql);

	// Any non-zero lock value, LOCKED (1) or WAIT_FOR_STAGERS (2), means initial replication is
	// needed. mirrorIsBlocked, by contrast, counts only LOCKED.
	if (rs.next())
	  {
	    int locked = rs.getInt(1);
	    // The lock table must hold exactly one row; a second row throws SQLException.
	    if (rs.next())
	      throw new SQLException("BlockMechanism.needInitialReplication: Mirror block select contains too many rows!");
	    else
	      return locked == 0 ? false : true;
	  }
	else
	  {
	    // An empty lock table goes to setMirrorDBLock, which throws SQLException when its update
	    // finds no row.
	    setMirrorDBLock(mirrorConnection, DSY_LOCK_FREE);
	    return false;
	  }
      }
    finally
      {
	DSYUtilities.close(rs);
	rs = null;
	DSYUtilities.close(s);
	s = null;
	if(mirrorConnection != null && connectionFactory != null)
	   connectionFactory.release(mirrorConnection);
      }
  }

  /**
   * <P>Checks if the mirror db is blocked, i.e. whether the lock column of LOCK_TABLE
   * is DSY_LOCK_LOCKED.
   *
   * @param <code>Connection</code> c - A connection to a mirror database.
   * @return <code>boolean</code> - Is the specified mirror db blocked 
   */
  public boolean mirrorIsBlocked(Connection c)
    throws SQLException
  {
    Statement s = null;
    ResultSet rs = null;

    String sql = "select " + LOCK_COLUMN + " from " + LOCK_TABLE;
    
    try
    {
      s = c.createStatement();
      
	    if (DSYUtilities.tracingSQL())
  	    DSYUtilities.traceSQL(dsyClassName, "mirrorIsBlocked", null, sql);
	
			rs = s.executeQuery(sql);
	
		  if (rs.next())
			{
		    int locked = rs.getInt(1);
		    if (rs.next())
				  throw new SQLException("BlockMechanism.mirrorIsBlocked: Mirror block select contains too many rows!");
		    else
          return (locked == DSY_LOCK_LOCKED ? true : false);
			}
		  else
			{
		    setMirrorDBLock(c, DSY_LOCK_FREE);
		    return false;
			}
		}
    finally
		{
			DSYUtilities.close(rs);
			rs = null;
			DSYUtilities.close(s);
			s = null;
		}
	}
  
  /**
   * <p> Refreshes the subscription cache.
   */
  private void refreshSubscriptions()
  {
    String methodName = "refreshSubscriptions";
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName, methodName, null);
    synchronized (blockedSubscriptions)
      {
	// The whole refresh runs under the blockedSubscriptions monitor, so sync threads never look up
	// a subscription halfway through it.
	Hashtable dbBlockedSubscriptions = new Hashtable();
	Hashtable dbSubscriptionToMirrorMapping = new Hashtable();
	
	DSYDatabase ctldb = null;
	DSYDatabaseObject ddo = null;
	ResultSet rs = null;
	try
	  {
	    ctldb = DSYDatabase.getSingleInstance();
	    // The left outer join keeps subscriptions without a JDBC mirror. Their mirror id comes
	    // back null and they get no mapping entry.
	    ddo = ctldb.execute("select id,block,jdbc_mirror_id from " +
				"(" + "dsy.subscriptions" +
				" left outer join " +
				"dsy.jdbc_subscriptions" +
				" on id = subscription_id)");
	    rs = ddo.getResultSet();
	    Boolean block;
	    while (rs.next())
	      {
		String id = rs.getString(1);
		String block1 = rs.getString(2);
		String mirrorId = rs.getString(3);
		// Any value other than "N" counts as blocked.
		block = block1.equals("N") ? Boolean.FALSE : Boolean.TRUE;
		dbBlockedSubscriptions.put(id, block);
		if (mirrorId != null)
		  dbSubscriptionToMirrorMapping.put(id, mirrorId);
	      }

	    // Also map the replicated subscriptions to their mirrors.
	    
	    rs.close();
	    rs = null;
	    
	    ctldb.close(ddo);
	    ddo = null;
	    
	    ctldb = DSYDatabase.getSingleInstance();
	    // The inner join returns only replicated subscriptions. Their mirror ids are added to the
	    // mapping or replace the entries from the first query.
	    ddo = ctldb.execute("select id,repl_mirror_id from " +
				"(" + "dsy.subscriptions" +
				" join " +
				"dsy.repl_subscriptions" +
				" on id = subscription_id)");
	    rs = ddo.getResultSet();
	    while (rs.next())
	      {
		String id = rs.getString(1);
		String mirrorId = rs.getString(2);
		dbSubscriptionToMirrorMapping.put(id, mirrorId);
	      }
	  }
	catch (SQLException sqe)
	  {
	    DSYUtilities.traceException(dsyClassName, methodName, sqe);
	    return;
	  }
	finally
	  {
	    DSYUtilities.close(rs);
	    rs = null;
	    try
	      {
		if (ctldb != null && ddo != null)
		  ctldb.close(ddo);
		ddo = null;
		ctldb = null;
	      }
	    catch (Exception ec)
	      {
		DSYUtilities.traceException(dsyClassName, methodName, ec);
		ddo = null;
		ctldb = null;
	      }
	  }
	
	// Now create blocks for all new subscriptions, remove blocks for
	// subscriptions that no longer exist, and update the block flag of
	// the others.
	
	// Step 1: Remove from the current blocks hashtable any block keys that have no mapping in
	// the new database result set; those subscriptions no longer exist.
	// Also update the flag in the ones which match.
	
	Enumeration e = blockedSubscriptions.keys();
	while (e.hasMoreElements())
	  {
	    String id = (String)e.nextElement();
	    BlockObject bo = (BlockObject)blockedSubscriptions.get(id);
	    // Removing each matched id here is what leaves only new ids for Step 2. Without the
	    // remove, every existing subscription would be re-added with a fresh BlockObject and its
	    // thread counts lost.
	    Boolean dbBlock = (Boolean)dbBlockedSubscriptions.remove(id);
	    if (dbBlock == null)
	      {
		// A subscription no longer in the control database loses its block and its waiters are
		// woken. Threads parked in waitToStartSyncThread therefore leave their wait loop instead
		// of waiting on an object that is gone from the table.
		blockedSubscriptions.remove(id);
		synchronized (bo)
		  {
		    bo.blockNewReqs = false;
		    if (bo.numCurrentlyBlocked > 0)
		      bo.notifyAll();
		    // Listeners run while this thread holds both the blockedSubscriptions and BlockObject
		    // monitors. A listener must not wait on another thread that needs either monitor.
		    callListeners(LISTENER_SUBSCRIPTION_REMOVED, id);
		  }
	      }
	    else
	      {
		synchronized (bo)
		  {
		    boolean oldValue = bo.blockNewReqs;
		    bo.blockNewReqs = dbBlock.booleanValue();
		    if (!oldValue && bo.blockNewReqs)
		      callListeners(LISTENER_SUBSCRIPTION_BLOCKED, id);
		    else if (oldValue && !bo.blockNewReqs)
		      callListeners(LISTENER_SUBSCRIPTION_UNBLOCKED, id);
		  }
	      }
	  }
	
	// Step 2: The only unknown subscriptions that remain are new subscriptions.  Add them with
	// base values.
	
	e = dbBlockedSubscriptions.keys();
	while (e.hasMoreElements())
	  {
	    String id = (String)e.nextElement();
	    Boolean dbBlock = (Boolean)dbBlockedSubscriptions.get(id);
	    // New subscriptions start with no executing threads and the block flag read from the
	    // database.
	    BlockObject bo = new BlockObject(0, dbBlock.booleanValue());
	    blockedSubscriptions.put(id, bo);
	    callListeners(LISTENER_SUBSCRIPTION_ADDED, id);
	  }
	dbBlockedSubscriptions.clear();
	
	e = blockedSubscriptions.keys();
	while (e.hasMoreElements())
	  {
	    String id = (String)e.nextElement();
	    String mirrorId = (String)dbSubscriptionToMirrorMapping.get(id);
	    
	    /* Notify all those waiting for this guy... */
	    BlockObject bo = (BlockObject)blockedSubscriptions.get(id);
	    synchronized (bo)
	      {
		// Wakes waiters on every subscription that is now unblocked. numCurrentlyBlocked is
		// checked so notifyAll is skipped when nobody waits.
		if (bo.blockNewReqs == false && bo.numCurrentlyBlocked > 0)
		  bo.notifyAll();
	      }
	  }
      }
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName, methodName, null);
  }

  /**
   * <p> Checks to see if it is permissible to accept a phase 1 request.
   * @param subscriptionId a data object exchange ID
   * @exception SubscriptionDoesNotExistException
   * @return  one of the following:
   * <UL>
   * <LI> 200 if the request is accepted
   * <LI> 493 if the subscription is blocked
   * <LI> 494 if this server and all other alive servers are blocked
   * <LI> 495 if this server is blocked but another alive server is not
   *       </UL>
   */
  public int okToAcceptPhase1Message(String subscriptionId)
    throws SubscriptionDoesNotExistException
  {
    // The server block is checked first. While this server is blocked the answer is 494 or 495,
    // whatever the subscription's state.
    String methodName = "okToAcceptPhase1Message";
    if ((subscriptionId == null) || (subscriptionId.equals("")))
      throw new SubscriptionDoesNotExistException("No subscription given.");

    synchronized (serverBlockMonitor)
      {
	if (thisServerBlocked)
	  {
	    // Let's ask the other servers if any of them are not blocked.
  
	    IServerGroup isg = ServerGroupFactory.getServerGroup();
	      
	    Vector servers = null;
	    try
	      {
		// If the alive servers cannot be read, or a getBlocked call below throws, the answer falls
		// through to 494.
		servers = isg.getAliveServers();
	      }
	    catch (Exception e)
	      {
		// unexpected
		DSYUtilities.traceException(dsyClassName, methodName, e);
	      }

	    if (servers != null)
	      try
		{
		  Enumeration e = servers.elements();
		  while (e.hasMoreElements())
		    {
		      ISyncServer server = (ISyncServer)e.nextElement();
		      // The first alive server that is not blocked gives 495.
		      if (!server.getBlocked())
			return 495;
		    }
		}
	      catch (Exception ex)
		{
		  // Shouldn't happen
		  DSYUtilities.traceException(dsyClassName, methodName, ex);
		}
	    return 494;
	  }
      }
    
    // throw exception on SubscriptionId not being valid ...
    synchronized (blockedSubscriptions)
    {
      BlockObject bo = (BlockObject)blockedSubscriptions.get(subscriptionId);
      
      if (bo == null)
        throw new SubscriptionDoesNotExistException(subscriptionId + " does not exist.");
    
      // Either an explicit block or a block-until-replicate gives 493. The second check reloads
      // that flag from metadata on every call.
      if (bo.blockNewReqs || isSubscriptionBlockedUntilReplication(subscriptionId))
        return 493;
      return 200;
    }
  }
    
  /**
   * <p> Returns true if the specified subscription ID is blocked until
   * replication occurs.
   */
  private boolean isSubscriptionBlockedUntilReplication(String subscriptionId)
    throws SubscriptionDoesNotExistException
  {
    Sub sub = null;
    try
    {
      sub = MetaData.getSubById(subscriptionId);
      
      /* Before checking to see if the subscription is blocked until replication occurs,
       * call refresh on it.  This way we always have most current data.
       */
      
       sub.refreshBlockUntilReplicate();
    }
    catch (SQLException se)
    {
      throw new SubscriptionDoesNotExistException(subscriptionId + " not found by MetaData");
    }
     
    return sub.isBlockUntilReplicate();
  }
  
  /**
   * <p> Called by the sync threads to see whether they should be allowed to continue with synchronization.
   * If they are blocked, they wait until the block is lifted.
   * 
   * @param subscriptionId a data object exchange ID
   * @exception SubscriptionDoesNotExistException
   * @exception IllegalReplicationStateException
   * @exception BlockTimeoutException
   */
  public void waitToStartSyncThread(String subscriptionId)
    throws SubscriptionDoesNotExistException, IllegalReplicationStateException, BlockTimeoutException
    {
      String methodName = "waitToStartSyncThread";
      if (DSYUtilities.tracingEntry())
  	  DSYUtilities.traceEntry(dsyClassName, methodName, new Object[] {subscriptionId});

      if ((subscriptionId == null) || (subscriptionId.equals("")))
        throw new SubscriptionDoesNotExistException("No subscription given.");

      BlockObject bo;
      synchronized (blockedSubscriptions)
      {
        bo = (BlockObject)blockedSubscriptions.get(subscriptionId);
        if (bo == null)
          throw new SubscriptionDoesNotExistException(subscriptionId + " not found internally.");
      }
      
      Sub          sub         = null;
      Mirror         mirror      = null;
      synchronized (bo)
      {
        if (bo.blockNewReqs)
          {
    	  // Counts threads parked in the loop below, which lets refreshSubscriptions call
    	  // notifyAll only when someone is waiting.
    	  bo.numCurrentlyBlocked++; 
    	  // An interrupt does not lift the block, so the thread waits again until it is lifted.
    	  while (bo.blockNewReqs)
    	  try
    	  {
    	    while (bo.blockNewReqs)
    	        bo.wait(DEFAULT_BLOCK_WAIT_TIMEOUT);
    	    if (bo.blockNewReqs)
    	      {
    	      /*
    	       * Still blocked after attempting to get unblocked.  Throw a BlockTimeoutException
    	       */
    	        throw new BlockTimeoutException("waiting for subscription " + subscriptionId + " timed out because of blocking");
    	      }
    	  }
    	  catch (InterruptedException ie)
    	  {
    	    DSYUtilities.traceException(dsyClassName, methodName, ie);
    	  }
    	  bo.numCurrentlyBlocked--;
        }
        // The count is raised inside the same monitor as the block check, so once a block is set,
        // a quiesce check sees only threads already admitted. Each call that gets here must be
        // matched by finishedSyncThread, which lowers this count and the mirror reference count.
        bo.numCurrentlyExecuting++;
      }
      
      try
      {
        sub  = MetaData.getSubById(subscriptionId);
      }
      catch (SQLException se)
      {
        throw new SubscriptionDoesNotExistException(subscriptionId + " not found by MetaData");
      }

      /*
       * Handle RemoteDB blocking.
       */
      
      if (sub.isTypeRDb() && !sub.isTypeUpload())
      {
        RDbSub        rdbSub;

        rdbSub  = (RDbSub)sub;      
        mirror  = rdbSub.getMirror();

      MirrorDBBlock block = (MirrorDBBlock)mirrorBlockTable.get(mirror.getId());

      /*
       * Create the in-memory mirror block on first use so that the
       * reference count can be incremented.
       */

      try
	      {
	        // The lookup is repeated under the mirror's monitor so that two threads starting on
	        // the same mirror create only one MirrorDBBlock. The second thread then finds the
	        // first thread's entry.
	        if (block == null)
	        {
	          synchronized (mirror)
	          {
	    	      block = (MirrorDBBlock)mirrorBlockTable.get(mirror.getId());
	    	    
	      	    if (block == null)
	      	    {
	      	      block = new MirrorDBBlock(mirror);
	              mirrorBlockTable.put(mirror.getId(), block);
		          }
	          }
          }
          // finishedSyncThread decrements this count and throws if no block exists for the mirror.
          block.incrementRefCount();
	      }
	      catch (SQLException e)
	      {
    			throw new SubscriptionDoesNotExistException(e.toString());
	      }
      } 

      if (DSYUtilities.tracingInfo())
	DSYUtilities.traceInfo(dsyClassName, methodName, "Subscription id: " +
			       subscriptionId + " sync thread ENTER.");
      if (DSYUtilities.tracingExit())
	DSYUtilities.traceExit(dsyClassName, methodName, new Object[] {subscriptionId});
    }

  
  /**
   * <p> Sleeps for the given number of seconds.
   * @param t seconds
   */
  public static void sleep(int t)
    {
      // t is in seconds and multiplied in int arithmetic: 5 gives 5000 ms. Values above 2147483
      // overflow before widening to long.
      long timeinmillis = t*1000;
        
      try
	{
	  Thread.currentThread().sleep(timeinmillis);
	}
      catch(Exception e)
	{
	  e.printStackTrace();
	}
    }

  // ====================================================================================================
  /**
   * <p>This method is called to un-register a synchronization thread.
   * @param subscriptionId an dataExchange ID
   * @exception SubscriptionDoesNotExistException
   */
  // ====================================================================================================
  public void finishedSyncThread(String subscriptionId)
    throws SubscriptionDoesNotExistException
    {
      String methodName = "finishedSyncThread";
      if (DSYUtilities.tracingEntry())
  	  DSYUtilities.traceEntry(dsyClassName, methodName, new Object[] {subscriptionId});

      if ((subscriptionId == null) || (subscriptionId.equals("")))
        throw new SubscriptionDoesNotExistException("No subscription given.");

      BlockObject bo;
      synchronized (blockedSubscriptions)
      {
        bo = (BlockObject)blockedSubscriptions.get(subscriptionId);
        if (bo == null)
          throw new SubscriptionDoesNotExistException(subscriptionId + " not found internally.");
      }

      Sub         sub         = null;
      RDbSub       rdbSub      = null;
      Mirror         mirror      = null;

      synchronized (bo)
      {
        // Reaching zero wakes waitForAllThreadsToExit, which waits on this object without a
        // timeout.
        bo.numCurrentlyExecuting--;
        if (bo.numCurrentlyExecuting == 0)
          bo.notifyAll();
      } 
      
      try
      {
        sub  = MetaData.getSubById(subscriptionId);
      }
      catch (SQLException se)
      {
        throw new SubscriptionDoesNotExistException(subscriptionId + " not found by MetaData");
      }

      /*
       * Decrement block counts
       */

      try
      {
        // This type test must match the one in waitToStartSyncThread, or the mirror reference
        // count drifts.
        if (sub.isTypeRDb() && ! sub.isTypeUpload())
        {
          rdbSub  = (RDbSub)sub;
          mirror  = rdbSub.getMirror();

          MirrorDBBlock block = (MirrorDBBlock)mirrorBlockTable.get(mirror.getId());

          if (block == null)
		        throw new SubscriptionDoesNotExistException("Mirror Block infrastructure not setup ..");

          block.decrementRefCount();
        }
      }
      catch (Exception e)
      {
    			throw new SubscriptionDoesNotExistException(e.toString());
      } 
  
      if (DSYUtilities.tracingInfo())
	DSYUtilities.traceInfo(dsyClassName, methodName, "Subscription id: "+subscriptionId +
 			    " sync thread EXIT.");
      if (DSYUtilities.tracingExit())
	DSYUtilities.traceExit(dsyClassName, methodName,  new Object[] {subscriptionId});
    }
  
  /**
   * <p> Returns true if the server is currently blocked, false if not.
   * @return true if the server is currently blocked, false if not.
   */

  //=============================================================
  public boolean isServerBlocked()
    {
      return thisServerBlocked;
    }
  
  //=============================================================
  /**
   * <p>Waits for all synchronization threads to stop.
   */
  //=============================================================
  public void waitForAllThreadsToExit()
  {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(dsyClassName, "waitForAllThreadsToExit", null);
    
    // Waits on each subscription in turn, without a timeout, until its executing count is zero.
    // Threads may start again on subscriptions already passed.
    Enumeration blockObjects = blockedSubscriptions.elements();
    while (blockObjects.hasMoreElements())
      {
	BlockObject bo = (BlockObject)blockObjects.nextElement();
	synchronized (bo)
	  {
	    try
	      {
		while (bo.numCurrentlyExecuting > 0)
		  bo.wait();
	      }
	    catch (InterruptedException ie)
	      {
		DSYUtilities.traceException(dsyClassName, "waitForAllThreadsToExit", ie);
	      }
	  }
      }
    
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(dsyClassName, "waitForAllThreadsToExit", null);
  }
  
  /**
   * <P>Called when the Control database is getting ready to replicate the trigger tables, or mirror database to 
   * a peer trigger or remote database.
   * <P>
   * Unless onDemand is set, two things happen:
   * <OL>
   * <LI>SET X-lock on LOCK_TABLE (the table is created if it does not exist)
   * <LI>SET mirror block status to DSY_LOCK_LOCKED in LOCK_TABLE
   * </OL>
   *
   * @param mirrorDBId the handle of the mirror db.
   * @param c a Connection to the lock table to use
   * @param onDemand - boolean that indicates whether an on demand replication
   * is running right now.  If it is, skip locking of the table.
   * @param timeout the amount of time (in milliseconds) to wait before timing out.  
   * @exception Exception if anything goes wrong.
   * @return SUCCESS
   */
  public int startReplicating(String mirrorDBId, Connection c, boolean onDemand, long timeout)
    throws Exception
    {
      // On-demand replication skips both the X-lock and the LOCKED state. finishedReplicating
      // skips the FREE reset the same way, so both calls must pass the same onDemand value.
      if (onDemand == false)
      {
          // timeout is in milliseconds but the statement timeout is in seconds, and integer
          // division drops the remainder. 30500 ms gives 30 s, and anything under 1000 ms gives 0,
          // which JDBC treats as no limit.
          xlockLockTable(c, (int)(timeout/1000));
          setMirrorDBLock(c, BlockMechanism.DSY_LOCK_LOCKED);
      }
      return SUCCESS;
    }
  
  /**
   * <P>Called when the mirror db is getting ready to propagate the changes from the staging tables in
   * the LOCAL control database to itself (the mirror).
   * <P>
   * Two things happen:
   * <OL>
   * <LI>SET X-lock on LOCK_TABLE (the table is created if it does not exist)
   * <LI>SET mirror block status to DSY_LOCK_WAIT_FOR_STAGERS in LOCK_TABLE
   * </OL>
   *
   * @param mirrorDBId the handle of the mirror db.
   * @param c a Connection to the lock table to use
   * @param timeout the amount of time (in milliseconds) to wait before timing out.  
   * @exception Exception if anything goes wrong.
   * @return SUCCESS
   */
  public int waitForStagingToComplete(String mirrorDBId, Connection c, long timeout)
    throws Exception
  {
          // Same milliseconds-to-seconds conversion as in startReplicating. The row is then set to
          // 2, so needInitialReplication still reports non-zero while mirrorIsBlocked does not.
          xlockLockTable(c, (int)(timeout/1000));
          setMirrorDBLock(c, DSY_LOCK_WAIT_FOR_STAGERS);
          return SUCCESS;
  }    
  
  /**
   * <P>Called when replication (either initial or ongoing) completes on the control database for a given mirror db.
   * <P>Unless onDemand is set, sets the mirror block status in the lock table to DSY_LOCK_FREE.
   *
   * @param mirrorDBId the handle of the mirror db to release replication of.
   * @param c a Connection to the lock table to use
   * @param onDemand - boolean that indicates whether an on demand replication is running right now.
   * @param succeeded whether the replication succeeded
   * @exception Exception if anything goes wrong.
   * @return SUCCESS
   */
  public int finishedReplicating(String mirrorDBId, Connection c, boolean onDemand, boolean succeeded)
    throws Exception
  {
    // succeeded does not change what is written. FREE is set whether or not replication succeeded.
    if (onDemand == false)
    {
        setMirrorDBLock(c, DSY_LOCK_FREE);
    }
    return SUCCESS;
  }
  
  /**
   * <P>This method is called to XLOCK the LOCK_TABLE, it is a helper for the various
   * x lock methods and (un)block refresh methods.
   * <P>If the LOCK_TABLE does not exist, it is created and the update is run again.
   * @param c a Connection to the lock table to use
   * @param lockTimeout the timeout in seconds
   * @exception Exception if the lock cannot be obtained
   */
  private static void xlockLockTable(Connection c, int lockTimeout)
    throws Exception
  {
    Statement s = null;
    // The update writes the lock column back onto itself and changes nothing. Its only effect is
    // the exclusive row lock on the PK 0 row. With autocommit off, as the protocol requires, that
    // lock is held until the caller commits or rolls back.
    String sql = "update " + LOCK_TABLE +
    " set " + LOCK_COLUMN + " = " + LOCK_COLUMN +
    " where " + LOCK_PK_COLUMN + " = " + DSY_LOCK_PK;

    try
    {
      s = c.createStatement();
      s.setQueryTimeout(lockTimeout);
      if (DSYUtilities.tracingSQL())
        DSYUtilities.traceSQL(dsyClassName, "xlockLockTable", null, sql);
      s.execute(sql);
    }
    catch (SQLException se)
    {
      if (se.getErrorCode() == -204)
      {
        /* The lock table doesn't exist */
        createLockTable(c);
        // The commit makes the new table visible, and it also commits anything else pending on c.
        // The same update is then tried once more on the same statement, and a second failure goes
        // to the caller.
        c.commit();
        s.execute(sql);
      }
      else
        throw se;
    }
    finally
    {
      if (s != null)
        s.close();
    }
  }
    
  /**
   * <P>This method is called to CREATE the LOCK_TABLE, it is a helper for the various
   * x lock methods and (un)block refresh methods.
   * <P>The lock table will be in the form:
   * <PRE>
   * dsy.lock (PK, locked)
   * </PRE>
   * @param c a Connection to the lock table to use
   * @exception SQLException if the LOCK_TABLE cannot be created
   */
  private static void createLockTable(Connection c)
    throws SQLException
  {
    /* create the lock table */
    String sql = "create table " + LOCK_TABLE +
    " (" +
    LOCK_PK_COLUMN + " int not null primary key, " +
    LOCK_COLUMN + " int)";

    /* set it to 'false' */
    String insertsql = "insert into " + LOCK_TABLE +
    " values (" + DSY_LOCK_PK + ",0)";

    Statement s = null;
    try
    {
      s = c.createStatement();

      if (DSYUtilities.tracingSQL())
        DSYUtilities.traceSQL(dsyClassName, "createLockTable", null, sql);
      s.execute(sql);
      // The single row gets PK DSY_LOCK_PK and value 0, which is DSY_LOCK_FREE. Every lock update
      // targets this row.
      s.execute(insertsql);
    }
    catch (SQLException se)
    {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(dsyClassName, "createLockTable", se);
      throw se;
    }
    finally
    {
      if (s != null)
        s.close();
    }
  } 
        
  /**
   * <P> Sets the mirror block on the mirror db lock table to the provided value before returning
   * DO not set autocommit and other connection specific stuff here.
   * @param c a Connection to the lock table to use
   * @param val integer value -> 0 = FREE, 1 = LOCKED, 2 = Wait for all changes to stagers
   * @exception SQLException
   */
  private static void setMirrorDBLock(Connection c, int val)
    throws SQLException
  {
    if (c == null)
      throw new NullPointerException("No connection provided");

    Statement s = null;
    String updateSQL = "update " + LOCK_TABLE +
    " set " + LOCK_COLUMN + "=" + val + 
    " where " + LOCK_PK_COLUMN + "=" + DSY_LOCK_PK;

    try
    {
      s = c.createStatement();

      if (DSYUtilities.tracingSQL())
        DSYUtilities.traceSQL(dsyClassName, "setMirrorDBLock", null, updateSQL);
      // There is no commit here. Other connections see the new value only when the caller's
      // transaction commits, and the X-lock covers the row until then.
      int returnCount = s.executeUpdate(updateSQL);

      // Zero updated rows means the PK 0 row that createLockTable inserts is missing.
      if (returnCount == 0)
      {
        DSYUtilities.traceError(dsyClassName,
                                "setMirrorDBLock",
                                "SEVERE ERROR: Mirror lock table was not set up correctly (7445)");
        throw new SQLException("Mirror Lock Table was not set up correctly");
      }
    }
    catch (SQLException se)
    {
      throw se;
    }
    finally
    {
      DSYUtilities.close(s);
      s = null;
    } 
  }
  
  private static Enumeration getServers(String name)
    throws Exception
  {
    IServerGroup isg = ServerGroupFactory.getServerGroup();

    Vector v = isg.getServersOnHost(name);

    return v.elements();
  }

  /**
   * <p>Command line entry point: <code>-srv|-sub +|- name...</code> blocks (+) or
   * unblocks (-) the servers on the given hosts or the named subscriptions.
   * @param args the command line arguments
   */
  public static void main(String[] args)
    throws Exception
  {
    String s = null;

    // Usage is -srv or -sub, then + or -, then one or more host or subscription names.
    if (args == null || args.length < 2)
      {
	System.out.println(badBatchFile);
	return;
      }

    s = args[0];
    int mode;
    /*
     * Process command line arguments.
     */
    if (s.equalsIgnoreCase("-srv"))
      mode = 0;
    else if (s.equalsIgnoreCase("-sub"))
      mode = 1;
    else
      {
	System.out.println(badBatchFile);
	return;
      }
    // mode encodes both choices: -srv is 0, -sub is 1, and "-" adds 2. So "-sub -" gives 3
    // (unblock subscription) and "-srv +" gives 0 (block server).
    s = args[1];
    if (s.equals("+"))
      /*
       * + means block, add 0
       */
      mode += 0;
    else if (s.equals("-"))
      /*
       * - means unblock add 2
       */
      mode += 2;
    else
      {
	System.out.println(badBatchFile);
	return;
      }

    // With no names given, only the message for the chosen mode is printed.
    if (args.length < 3)
      {
	switch (mode)
	  {
	  case 0:
	    System.out.println(DSYStringPool.get(138, null));
	    break;
	  case 1:
	    System.out.println(DSYStringPool.get(141, null));
	    break;
	  case 2:
    	    System.out.println(DSYStringPool.get(162, null));
   	    break;
	  case 3:
   	    System.out.println(DSYStringPool.get(165, null));
	    break;
	  default:
	    break;
	  }
	return;
      }
    
    // A non-server instance, so no services are published and no listeners are kept.
    BlockMechanism bm = new BlockMechanism(false);
    bm.refreshCachedBlocks();
    Enumeration servers = null;
    ISyncServer iss = null;
    String[] sarray = null;
    for (int i = 2; i < args.length; i++)
      {
	s = args[i];
	sarray = new String[] {s};
	// Each name is handled on its own. A failure prints the mode's failure message and the loop
	// moves on to the next name.
	try
	  {
	    switch (mode)
	      {
	      case 0:
		/* Block the servers on the indicated host */
		/* s = host name */
		servers = getServers(s);
		// "-srv" acts on every server registered on the named host.
		if (servers.hasMoreElements())
		  {
		    while (servers.hasMoreElements())
		      {
			iss = (ISyncServer)servers.nextElement();
			bm.blockServerDB(iss);
		      }
		    System.out.println(DSYStringPool.get(136, sarray));
		  }
		else
		    System.out.println(DSYStringPool.get(137, sarray));
		break;
	      case 1:
		/* Block the indicated dataExchange name */
		bm.blockSubscriptionDBName(s);
		System.out.println(DSYStringPool.get(139, sarray));
		break;
	      case 2:
		/* s = host name */
	      	servers = getServers(s);
	      	if (servers.hasMoreElements())
	  	  {
	    	    while (servers.hasMoreElements())
	      	  {
	    	    iss = (ISyncServer)servers.nextElement();
	      	bm.unblockServerDB(iss);
	    	  }
	      System.out.println(DSYStringPool.get(163, sarray));
	  	  }
	      	else
	      System.out.println(DSYStringPool.get(161, sarray));
	    	break;
	      case 3:
	/* Unblock the indicated dataExchange name */
	  bm.unblockSubscriptionDBName(s);    
	  System.out.println(DSYStringPool.get(166, sarray));
	  break;
	      default:
		break;
	      }
	  }
	catch (Exception e)
	  {
	    switch (mode)
	      {
	      case 0:
		System.out.println(DSYStringPool.get(137, sarray));
		break;
	      case 1:
		System.out.println(DSYStringPool.get(140, sarray));
		break;
	        case 2:
	      System.out.println(DSYStringPool.get(161, sarray));
	    break;
	      case 3:
	      System.out.println(DSYStringPool.get(164, sarray));
	      break;
	      default:
		break;
	      }
	   }
      }
  }
  
  static Class stringClass;
  
  /**
   * ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need no checked
   * handler.
   */
  static Class classForName(String name)
  {
    try
      {
	return Class.forName(name);
      }
    catch (ClassNotFoundException cnfe)
      {
	throw new NoClassDefFoundError(cnfe.getMessage());
      }
  }
  
  /**
   * BlockObject
   */
  private class BlockObject
  {
    /**
     * The counters and flag are updated while holding this object's monitor, which is also the
     * object that waiting sync threads and waitForAllThreadsToExit wait on.
     */
    int numCurrentlyExecuting;    // Number of sync threads currently executing
    boolean blockNewReqs;      // Are new requests being blocked?
    int numCurrentlyBlocked;   // Number of sync threads waiting for the block to be lifted

    BlockObject(int n, boolean b)
    {
      numCurrentlyExecuting = n;
      blockNewReqs = b;
      numCurrentlyBlocked = 0;
    }
  }

}
