package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.db2ess.cl.DefaultCustomLogicPolicy;
import com.ibm.mobileservices.adapter.rdb.SimpleReplicationEngine;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads and unloads customer specific logic that will run during replication, based on
 * one or more CLPolicy classes.
 *
 */
public class CLPolicyMgr {
  /**
   * Kept as a public constant so the notice is present in the class.
   */
  public static final String copyrightNotice
      = "Licensed Materials - Property of Acme Holdings (c) Copyright Acme Holdings 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings";

  private static final String CLASSNAME = "CLPolicyMgr";

  /**
   * Size of every per-table policy list. Valid CustomLogic types are indexes 0 to 7, one slot per
   * type.
   */
  protected static final int NUM_POLICIES = 8;

  // DB policies
  protected static final int NUM_DB_POLICIES = 2;

  // Map with subscription name = key and value = a table Map.  Each
  // value Map uses a fully qualified table name as a key for a list
  // of applicable CLPolicies.  CLPolicies are indexed in this list 
  // by the CLPolicy type.
  protected static Map subsMap_ = new HashMap();

  // Map with mirror DB name = key and value = list of policies
  protected static Map mirrorDbMap_ = new HashMap();

  /**
   * @param iRDbInfo The target RDbInfo.
   * @return a List holding the mirror DB policies or throw RuntimeException
   */
  public static List getMirrorDbPolicies(RDbInfo iRDbInfo) {

    String dbName = iRDbInfo.getName();
    Object[] msgArgs = new Object[]{dbName};
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "getMirrorDbPolicies", msgArgs);
    }    

    // Checked after the entry trace, so a null name still shows up in the trace as an argument.
    if (dbName == null) {
      String message 
          = "RDbInfo.getName() returned null.  RDbInfo=" + iRDbInfo;
      throw getInternalException(CLASSNAME, "getMirrorDbPolicies", 
                                 iRDbInfo.getSubscription(), message);
    }
      
    List result = (List) mirrorDbMap_.get(dbName);

    // Unlike getPolicies there is no default fallback. A database with no entry is an internal
    // error and the exit trace is skipped.
    if (result == null) {
      String message 
          = "mirrorDbMap_.get(dbName) returned null.  dbName=" + dbName;
      throw getInternalException(CLASSNAME, "getMirrorDbPolicies", 
                                 iRDbInfo.getSubscription(), message);
    }
    
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "getMirrorDbPolicies", msgArgs);
    }

    return result;
  }
    
  /**
   * @param iSubscriptionRDb The SubscriptionRDB.
   * @param iFullTableName The fully qualified table name.
   * @return a List containing applicable CLPolicies of size NUM_POLICIES, where
   * logic exists for an applicable policy, or a
   * DefaultCustomLogicPolicy otherwise.
   */
  public static List getPolicies(SubscriptionRDb iSubscriptionRDb,
                                 String iFullTableName) {
    Object[] msgArgs = new Object[] {iFullTableName};
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "getPolicies", msgArgs);
    }

    Subscription subs = iSubscriptionRDb.getParent();
    if (subs == null) {
      String message 
          = "SubscriptionRDb.getParent() returned null.  SubscriptionRDb=" 
            + iSubscriptionRDb;
      throw getInternalException(CLASSNAME, "getPolicies", subs, message);
    }

    String subsName = subs.getName();
    // The key is the subscription name, so subscriptions with the same name share one entry.
    Map tableMap = (Map) subsMap_.get(subsName);

    // Each element in this list is the policy for one CLPolicy type.
    List result = null;
    if (tableMap == null) {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "getPolicies",
                               "subsMap_.get(subsName) returned null." 
                               + "  subsName="                 
                               + subsName);          
      }

      // Returns a fresh list on each miss, so callers get a list of NUM_POLICIES entries whether
      // or not CustomLogic was loaded.
      result = getDefaultPolicies(NUM_POLICIES);
    } else {
      // The key must be built the same way as in getTableName, source or target name, or the
      // lookup misses and defaults are used.
      result = (List) tableMap.get(iFullTableName);          

      if (result == null) {
        result = getDefaultPolicies(NUM_POLICIES);
      }
    }
    
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "getPolicies", msgArgs);
    }

    return result;
  }

  /**
   * @param n The number of elements in the list.
   * @return a List containing a DefaultCustomLogicPolicy for each applicable
   * CLPolicy class.
   */
  protected static List getDefaultPolicies(int n) {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "getDefaultPolicies", null);
    }
    
    // Every slot holds the same shared default instance rather than a new object per slot.
    DefaultCustomLogicPolicy d 
        = DefaultCustomLogicPolicy.getSingleInstance();
    List result = new ArrayList(n);

    // The list is filled to size n, not just given capacity n, so that load can call set(type,
    // policy). set on an empty ArrayList would throw IndexOutOfBoundsException.
    for (int i = 0; i < n; i++) {
      result.add(d);
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "getDefaultPolicies", null);
    }

    return result;
  }

  /**
   * Loads all CustomLogic for all active subscriptions.
   */
  public static void loadAll() {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "loadAll", null);
    }
    
    Collection c = DSYDatabase.getSingleInstance().getSubscriptionsAll();
    Iterator it = c.iterator();
    while (it.hasNext()) {
      // An exception from one subscription's load stops the loop, and later subscriptions are not
      // loaded.
      load((Subscription) it.next());
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "loadAll", null);
    }
  }

  /**
   * Unloads all CustomLogic for all active subscriptions.
   */
  public static void unloadAll() {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "unloadAll", null);
    }
    
    Collection c = DSYDatabase.getSingleInstance().getSubscriptionsAll();
    Iterator it = c.iterator();
    while (it.hasNext()) {
      // Subscriptions with nothing loaded are skipped inside unload.
      unload((Subscription) it.next());
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "unloadAll", null);
    }
  }
  
  /**
   * Loads the CLPolicies for the user CustomLogic belonging to a Subscription.  
   * Each enabled CustomLogic is instantiated and stored in the policy list of
   * its table at the index given by its type.
   * 
   * @param iSubs The Subscription.  Do nothing if not an RDb subscription.
   */
  public static void load(Subscription iSubs) {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "load", null);
    }

    String subsName = iSubs.getName();
    boolean subsHasCL = false;

    // Each table Map uses a fully qualified table name as a key for a list
    // of applicable CustomLogicPolicies.
    Map tableMap = new HashMap();

    // Only subscriptions with RDb information get policies. Others are skipped without changing
    // subsMap_.
    RDbInfo rdbInfo = iSubs.getRDbInfo();

    if (rdbInfo != null) {
      boolean tabHasCL = false;
          
      // Collection of RDbTableInfos
      Collection tabC = rdbInfo.getTables();
      Iterator tabIt = tabC.iterator();
      while (tabIt.hasNext()) {
        RDbTableInfo rdbTableInfo = (RDbTableInfo) tabIt.next();
        String tableName = getTableName(iSubs, rdbTableInfo);
            
        SubscriptionRDbSubTable subTable = rdbTableInfo.getSub_table();

        // Collection of CustomLogicInstances
        Collection customLogicC = subTable.getCustomLogic();
        // Each element in this list corresponds to an applicable policy 
        // type and is either a DefaultCustomLogicPolicy or a user-specified 
        // policy.
        List policyList = getDefaultPolicies(NUM_POLICIES);
        Iterator clIt = customLogicC.iterator();
        while (clIt.hasNext()) {
          // Disabled instances are ignored, and their slot keeps the default policy.
          CustomLogicInstance cl = (CustomLogicInstance) clIt.next();
          if (cl.isEnabled()) {

            subsHasCL = true;
            tabHasCL  = true;

            int clType = cl.getType();          
            String clClassName = cl.getClassName();
              
            CustomLogicPolicy clPolicy = null;
            try {
              // The class must be on the classpath and instantiable through newInstance. Any
              // failure, including a ClassCastException, aborts the whole subscription.
              clPolicy = (CustomLogicPolicy) Class.forName(clClassName)
                  .newInstance(); 
            } catch (Exception e) {
              try {
                // The classpath is traced to help find why the class was not found. A failure
                // reading the property is only traced, so the original load error is still
                // reported.
                String classPath = System.getProperty("java.class.path");
                DSYUtilities.traceError(CLASSNAME, "load",
                                        "CLASSPATH=" + classPath);
              } catch (Exception classPathE) {
                DSYUtilities.traceException(CLASSNAME, "load", classPathE);                
              }
              
              String message 
                  = "Could not load CustomLogic " + clClassName 
                    + " of type " + cl.getType() + "=" + cl.getTypeToString()
                    + " for Subscription " + subsName 
                    + " and Table " + tableName
                    + " because of " + e;
              throw getInternalException(CLASSNAME, "load", iSubs, message);
            }

            // clType must be between 0 and NUM_POLICIES - 1, or set throws. If two enabled
            // instances have the same type, the later one in the collection replaces the earlier
            // one.
            policyList.set(clType, clPolicy);

            if (DSYUtilities.tracingInfo()) {
              DSYUtilities.traceInfo(CLASSNAME, "load",
                                     "Table " + tableName
                                     + " has CustomLogic " + clClassName
                                     + " of " + "type " + cl.getType() 
                                     + "=" + cl.getTypeToString());          
            }
          }
        }
            
        if (tabHasCL) {
          tableMap.put(tableName, policyList);
        } else {
          if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME, "load",
                                   "Table " + tableName
                                   + " has no CustomLogic.");          
          }
        }   
      }

      if (subsHasCL) {
        // Replaces any previously loaded map for this name.
        subsMap_.put(subsName, tableMap);
      } else {
        if (DSYUtilities.tracingInfo()) {
          DSYUtilities.traceInfo(CLASSNAME, "load",
                                 "Subscription " + subsName
                                 + " has no CustomLogic.");        
        }
      }
    } else {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "load",
                               "Skip subscription " + subsName
                               + " because rdbInfo == null");          
      }
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "load", null);
    }
  }

  /**
   * @param iSubs A subscription.
   * @param iRDbTableInfo An RDbTableInfo.
   * @return the full source table name for a JDBC subscription that puts,
   * and the full target table name otherwise.
   */
  protected static String getTableName(Subscription iSubs,
                                       RDbTableInfo iRDbTableInfo) {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "getTableName", null);
    }

    String tableName = null;
    
    // A JDBC subscription that puts is keyed by source table name. Every other subscription is
    // keyed by target table name.
    if (iSubs.isTypeJdbc() && iSubs.getObjectAsJdbc().isPut()) {
      tableName = iRDbTableInfo.getFullSourceTableName();
    } else {
      tableName = iRDbTableInfo.getFullTargetTableName();          
    }
              
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "getTableName", null);
    }

    return tableName;
  }

  /**
   * Unloads (removes) the CLPolicies for a Subscription.
   * @param iSubs The Subscription.
   */
  public static void unload(Subscription iSubs) {
    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "unload", null);
    }

    String subsName = iSubs.getName();
    Map tableMap = (Map) subsMap_.get(subsName);

    if (tableMap != null) {
      Set tableMapKeySet = tableMap.keySet();
      Iterator tableNameIt = tableMapKeySet.iterator();
      while (tableNameIt.hasNext()) {
        String tableName = (String) tableNameIt.next();
        List policyList = (List) tableMap.get(tableName);
        if (policyList != null) {
          // The list is cleared in place, so a caller still holding it from getPolicies now sees
          // an empty list.
          policyList.clear();
          policyList = null;
        }
        tableNameIt.remove();       
        tableName = null;          
      }
      subsMap_.remove(subsName);
    } else {
      if (DSYUtilities.tracingInfo()) {
        DSYUtilities.traceInfo(CLASSNAME, "unload",
                               "Skip subscription " + subsName
                               + " because tableMap == null");          
      }
    }

    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "unload", null);
    }
  }

  /**
   * Replaces the CustomLogic for one Subscription with CustomLogic for
   * another Subscription.  Both Subscriptions might represent the same Subscription.
   * @param iOldSub The old subscription.
   * @param iNewSub The new subscription.
   */
  public static void replace(Subscription iOldSub,
                             Subscription iNewSub) {

    if (DSYUtilities.tracingEntry()) {
      DSYUtilities.traceEntry(CLASSNAME, "replace", null);
    }
    
    // Unload runs before load. When both arguments have the same name, the reverse order would
    // remove the map that was just loaded.
    unload(iOldSub);
    load(iNewSub);
    
    if (DSYUtilities.tracingExit()) {
      DSYUtilities.traceExit(CLASSNAME, "replace", null);
    }
  }

  /**
   * Returns the exception instead of throwing it, so callers write "throw
   * getInternalException(...)". Logging and the stack dump happen here on every call, whether or
   * not the result is thrown.
   */
  public static RuntimeException getInternalException(String iClassName,
                                                      String iMethodName,
                                                      Subscription iSubs,
                                                      String iMessage) {        
    String message = Messages.getText(Messages.DSYG001E,
                                      new Object[] {iMessage});
    RuntimeException e = new RuntimeException(message);
    logInternalError(CLASSNAME, iMethodName, iSubs, message);
    dumpStack(e);
    return e;        
  }

  public static void logInternalError(String iClassName,
                                      String iMethodName,
                                      Subscription iSubs, 
                                      String iMessage) {
    // The database name is always reported as null. The subscription name is null when no
    // subscription is given.
    String dbName = null;
    String subsName = null;
    if (iSubs != null) subsName = iSubs.getName();
    SimpleReplicationEngine.logInternalError(iClassName, iMethodName,
                                             iMessage, subsName,
                                             dbName);
  }

  /**
   * Synchronized so that concurrent callers do not interleave their dumps.
   */
  public static synchronized void dumpStack(Exception e) {
    LogErrorMgr.getInstance();
    LogErrorMgr.logError(1, 
                         1, 
                         null, 
                         null, 
                         null, 
                         e);
  }
}
