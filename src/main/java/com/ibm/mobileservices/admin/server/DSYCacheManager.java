/*
 * Keeps an in-memory cache of subscriptions, subscription sets (applications), adapters, and
 * replication and JDBC masters and mirrors, read from the dsy tables and held in Hashtables keyed
 * by id and, for the first three kinds, also by name. Lookups go through getCachedItem, which runs
 * the matching Loader only when its table is empty. A loader runs SQL over a given or pooled
 * connection and passes each built object to a SubCacheHandler or AppCacheHandler, which stores
 * it. Subscription and set loads walk a second, identically ordered cursor alongside the main one
 * to attach table rows or members. Caching or removing a subscription tells registered listeners
 * and drops the derived list of unique mirror RDbInfos, which getUniqueRDbInfo rebuilds on demand.
 */
package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustom;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFile;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMaster;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMirror;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcMaster;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcMirror;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcSubTable;
import com.ibm.mobileservices.util.QuickSort;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Most loading and cache-changing methods are synchronized on this instance, so for one manager
 * only one load or update runs at a time. Public lookups return null rather than throwing when the
 * key is null or no row matches.
 */
public class DSYCacheManager implements CacheEventProvider
{
    /**
     * Passed as the source name to every trace call made here.
     */
    static final String CLASSNAME = DSYCacheManager.class.getName();
    /**
     * Shared database object from DSYDatabase.getSingleInstance(). It supplies pooled connections,
     * the subscription-caching switch and the relational subscription list used by
     * getUniqueRDbInfo.
     */
    private DSYDatabase dsydb;

    // unique RDbInfos of the mirrors; reset on every cache change and rebuilt on demand
    protected Vector mirrorRDbInfos = null;

    // These hashtables are filled on first lookup.
    protected Hashtable allSubsById = new Hashtable();
    protected Hashtable allAdaptersById = new Hashtable();
    protected Hashtable allAppsById = new Hashtable();
    /**
     * Master and mirror tables hold prototypes built with a null parent. getDProprMaster,
     * getDProprMirror, getJdbcMaster and getJdbcMirror return copies bound to the caller's
     * subscription, never these objects themselves.
     */
    protected Hashtable allDProprMastersById = new Hashtable();
    protected Hashtable allDProprMirrorsById = new Hashtable();
    protected Hashtable allJdbcMastersById = new Hashtable();
    protected Hashtable allJdbcMirrorsById = new Hashtable();

    /**
     * These are the name-keyed twins of the id tables. cacheAdapter and cacheApplication leave out
     * entries with a null name, because Hashtable rejects null keys.
     */
    protected Hashtable allSubsByName = new Hashtable();
    protected Hashtable allAdaptersByName = new Hashtable();
    protected Hashtable allAppsByName = new Hashtable();

    // Loaders to be used for loading empty caches.
    // These are passed into the getCachedItem() method.
    Loader subsLoader = new Loader() {
        // Passing subCacheCreator makes a full load flush both subscription tables first. It then
        // caches every row through cacheSubscription, which fires one cached event per
        // subscription.
        public void run(Connection con)
        {
            loadSubs(con, subCacheCreator);
        }

        // This label appears only in the trace lines written by getCachedItem and loadCache.
        public String toString() { return "Subscriptions loader "; }
    };
    
    Loader appsLoader = new Loader() {
        public void run(Connection con)
        {
            // With appCacheCreator the set tables are emptied before the rows are stored, so a
            // reload replaces the cached sets rather than merging with them.
            loadApps(con, appCacheCreator);
        }

        public String toString() { return "Subscription Sets loader "; }
    };
    
    Loader dProprMastersLoader = new Loader() {
        public void run(Connection con)
        {
            // The master and mirror loaders take no handler; each load method clears and refills
            // its own table directly.
            loadDProprMasters(con);
        }

        public String toString() { return "DPropr Masters loader "; }
    };
    
    Loader dProprMirrorsLoader = new Loader() {
        public void run(Connection con)
        {
            loadDProprMirrors(con);
        }

        public String toString() { return "DPropr Mirrors loader "; }
    };
    
    Loader jdbcMastersLoader = new Loader() {
        public void run(Connection con)
        {
            loadJdbcMasters(con);
        }

        public String toString() { return "Jdbc Masters loader "; }
    };
    
    Loader jdbcMirrorsLoader = new Loader() {
        public void run(Connection con)
        {
            loadJdbcMirrors(con);
        }

        public String toString() { return "Jdbc Mirrors loader "; }
    };
    
    Loader adaptersLoader = new Loader() {
        public void run(Connection con)
        {
            // loadAdapters clears both adapter tables itself before refilling them.
            loadAdapters(con);
        }

        public String toString() { return "Adapters loader "; }
    };
    
    
    // SQL for Subscription table load
    static final String SUB_SELECT_COLS = "select s.id, s.name, s.description, s.adapter_id, " +
                                          "s.timestamp, s.encryption_level, s.block, " +
                                          "s.device_types, c.other, " +
                                          "rs.repl_master_id, rs.repl_mirror_id, " +
                                          "rs.target_database as repl_target_db, " +
                                          "rs.apply_qualifier as repl_apply_qualifier, " +
                                          "js.jdbc_master_id, js.jdbc_mirror_id, js.target_database as jdbc_target_database, " +
                                          "fs.source as fs_source, fs.target as fs_target, fs.dirty as fs_dirty, " +
                                          "fs.refresh_timestamp as fs_refresh_timestamp ";
    
    /**
     * Each join closes one of the five parentheses opened after "from" in the queries below. The
     * left outer joins leave type-specific columns null when a subscription has no row in that
     * table, so one query serves custom, replication, JDBC and file subscriptions alike.
     */
    static final String SUB_TABLE_JOINS = "left outer join dsy.custom_subscriptions c on s.id=c.subscription_id) " +
                                          "left outer join dsy.repl_subscriptions rs on s.id=rs.subscription_id) " +
                                          "left outer join dsy.jdbc_subscriptions js on s.id=js.subscription_id) " +
                                          "left outer join dsy.file_subscriptions fs on s.id=fs.subscription_id) ";

    /**
     * The ? is replaced as text by StrUtil.replace with Subscription.getSQLId(id); it is not bound
     * as a JDBC parameter. Column positions read by initSub are: 1 id, 2 name, 3 description, 4
     * adapter id, 5 timestamp, 6 encryption level, 7 block, 8 device types, 9 custom data. Columns
     * 10-13 are the replication master, mirror, target database and apply qualifier, 14-16 the
     * JDBC master, mirror and target database, and 17-20 the file fields.
     */
    static final String SQL_GET_SUB_FOR_ID = SUB_SELECT_COLS + "from (((((dsy.subscriptions s join dsy.adapters ad on s.adapter_id=ad.id and s.id=?) " +
                                             SUB_TABLE_JOINS;

    /**
     * This query is ordered by s.id, and SQL_GET_SUB_TABLES is ordered by s.id first, so loadSubs
     * can walk both cursors in step. The inner join with dsy.adapters leaves out any subscription
     * whose adapter row is missing.
     */
    static final String SQL_GET_SUBS =   SUB_SELECT_COLS + "from (((((dsy.subscriptions s join dsy.adapters ad on s.adapter_id=ad.id) " +
                                         SUB_TABLE_JOINS +
                                         "order by s.id";

    /**
     * Same column list as the id query. The name is quoted with DSYUtilities.quote before it is
     * substituted for the ?.
     */
    static final String SQL_GET_SUB_FOR_NAME = SUB_SELECT_COLS + "from (((((dsy.subscriptions s join dsy.adapters ad on s.adapter_id=ad.id and s.name=?) " +
                                               SUB_TABLE_JOINS;                                         
    
    /**
     * Column 1 is the subscription id, and columns 2-16 are the fields createSubTable passes to
     * the SubscriptionRDbSubTable constructor in order. Column 17, t.order, is only used for
     * sorting. Rows come grouped by subscription id, then by table order, then by target name.
     */
    static final String SQL_GET_SUB_TABLES = "select s.id as sub_id, source_schema, source_table, target_schema, target_table, " +
                                             "deleteauth, insertauth, selectauth, updateauth, where_clause, " +
                                             "t.id, where_clause2, encrypt, tablespace, joinfilter, " +
                                             "source_tablespace, t.order " + 
                                             "from dsy.subscriptions as s, dsy.repl_sub_tables as t " +
                                             "where s.id=t.subscription_id " +
                                             "order by s.id, t.order, target_schema, target_table";
                                    
    /**
     * Single-subscription variant used by loadSub. Its columns are the same, so createSubTable and
     * both matchTableToSub overloads work on either result.
     */
    static final String SQL_GET_SUB_TABLES_FOR_SUB_ID = "select s.id as sub_id, source_schema, source_table, target_schema, target_table, " +
                                                        "deleteauth, insertauth, selectauth, updateauth, where_clause, " +
                                                        "t.id, where_clause2, encrypt, tablespace, joinfilter, " +
                                                        "source_tablespace, t.order " + 
                                                        "from dsy.subscriptions as s, dsy.repl_sub_tables as t " +
                                                        "where s.id=t.subscription_id and s.id=? " +
                                                        "order by t.order, target_schema, target_table";
                                    
    /**
     * Each table's column rows are left-joined, so a table with no column rows still yields one
     * row with null column fields. Unlike the queries above, rows are ordered by subscription name
     * rather than id.
     */
    static final String SQL_GET_SUB_TABLE_COLS = "select s.name, target_schema, target_table, " +
                                                 "source, target, " +
                                                 "subscribe, replicate, key, constrnt, datafilter, t.order " +
                                                 "from dsy.subscriptions as s inner join " +
                                                 "(dsy.repl_sub_tables as t left outer join " +
                                                 "dsy.rdb_sub_columns as c on t.id=c.repl_sub_table_id) " +
                                                 "on s.id=t.subscription_id " +
                                                 "order by s.name, t.order, target_schema, target_table";
                                    
    // SQL for Application table load                                  
    static String SQL_GET_APPS = "select id, name, description, signature from dsy.applications order by id";
    /**
     * Pairs each set id with its member subscription ids in member order. Like SQL_GET_APPS it is
     * ordered by set id, so loadApps can merge the two cursors in one pass.
     */
    static String SQL_GET_APP_SUBS = "select a.id as appid, s.id as subid, sa.order " +
                                     "from dsy.applications a, dsy.subscriptions s, dsy.application_subs sa " +
                                     "where sa.application_id=a.id and sa.subscription_id=s.id " +
                                     "order by a.id, sa.order";

    /**
     * Same columns in the same order as SQL_GET_APPS, so initApp can read either result.
     */
    static final String SQL_GET_APP_FOR_ID = "select id, name, description, signature " +
                                             "from dsy.applications a where a.id=?";
                                      
    static final String SQL_GET_APP_FOR_NAME = "select id, name, description, signature " +
                                               "from dsy.applications a where a.name=?";

    /**
     * Single-set variant used by loadApp. The set id read from the first query is substituted for
     * the ? through Application.getSQLId.
     */
    static final String SQL_GET_APP_SUBS_FOR_APP_ID = "select a.id as appid, s.id as subid, sa.order " +
                                                      "from dsy.applications a, dsy.subscriptions s, dsy.application_subs sa " +
                                                      "where sa.application_id=a.id and sa.subscription_id=s.id and a.id=? " +
                                                      "order by a.id, sa.order";

    // These cache handlers are created to forward the caching request to the appropriate cache store
    AppCacheHandler appCacheCreator = new AppCacheHandler()
    {
        // Creator handlers are passed to the full loaders and to loadSubById, loadSubByName,
        // loadAppById and loadAppByName. flush empties the target tables before a full load, and
        // update stores each object, firing a cached event (or, for subscriptions, a replaced
        // event).
        public void flush()
        {
            flushAppsCache();
        }

        public void update(Application anApp)
        {
        	cacheApplication(anApp);
        }
    };
    
    SubCacheHandler subCacheCreator = new SubCacheHandler()
    {
        // Calls flushSubscriptionCache, which also marks every old subscription invalid before
        // clearing.
        public void flush()
        {
            flushSubscriptionCache();
        }

        public void update(Subscription aSub)
        {
        	cacheSubscription(aSub);
        }
    };
    
    // These updaters are used to handle caching after one object is returned from the DB.
    AppCacheHandler appCacheUpdater = new AppCacheHandler()
    {
        // Does nothing, so a load through this handler never empties the set tables. Its update
        // only replaces the cached set when its member list differs; see updateApplicationCache.
        public void flush()
        {
        }

        public void update(Application anApp)
        {
        	updateApplicationCache(anApp);
        }
    };
    
    SubCacheHandler subCacheUpdater = new SubCacheHandler()
    {
        // Does nothing. update goes straight to cacheSubscription, exactly like
        // subCacheCreator.update.
        public void flush()
        {
        }

        public void update(Subscription aSub)
        {
        	cacheSubscription(aSub);
        }
    };

    // SQL for DPropr Master and Mirror load
    static final String SQL_GET_DPROPR_MASTERS = "select id, system, instance, database, userid, password, databasealias from dsy.repl_master m";
    /**
     * Columns are read by position in loadDProprMirrors: id, database, userid, password, sync
     * window.
     */
    static final String SQL_GET_DPROPR_MIRRORS = "select id, database, userid, password, sync_window from dsy.repl_mirror m";
    
    // SQL for JDBC Master and Mirror load
    static final String SQL_GET_JDBC_MASTERS = "select id, database, driver, userid, password from dsy.jdbc_master m";
    /**
     * Columns are read by position in loadJdbcMirrors; driver sits at position 3 and sync window
     * at 6.
     */
    static final String SQL_GET_JDBC_MIRRORS = "select id, database, driver, userid, password, sync_window from dsy.jdbc_mirror m";
    
    // SQL for Adapter load
    static final String SQL_GET_ADAPTERS = "select id, name, description, file_attributes, comm_attributes, signature, classname from dsy.adapters";
    
    
    /**
     * Listeners of all three interfaces share one array, and each notify method picks out its own
     * kind with instanceof. addListener and removeListener always install a new array rather than
     * changing slots of the old one in place.
     */
    protected Object[] listeners = new Object[0];

    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * All managers share one DSYDatabase instance. Nothing is loaded here; each table fills on its
     * first lookup.
     */
    public DSYCacheManager()
    {
        dsydb = DSYDatabase.getSingleInstance();
    }

    /**
     * Returns the application for the given application Id.
     * This call may have an impact on performance. If you know
     * that you might need to execute this call repeatedly,
     * use a local caching mechanism. 
     *
     * @param id The application Id used to look up the application.
     * @return 	the Application with the given id or <code>null</code> if the
     *          application with the given id was not found.
     */
    public Application getApplication(Connection con, String id)
    {
    	// Outside the server this returns null without touching the cache or the database. A key
    	// missing from a non-empty table returns null without querying again.
    	if (id != null && DSYDatabase.isRunningInServer())
        	return (Application) getCachedItem(allAppsById, id, appsLoader, con);
        else
            return null;
    }

    /**
     * Returns the subscription for the given subscription Id.
     * This call may have an impact on performance. If you know
     * that you might need to execute this call repeatedly,
     * use a local caching mechanism. 
     *
     * @param id The subscription Id used to look up the subscription.
     * @return The Subscription with the given id or <code>null</code> if the
     *         subscription with the given id was not found.
     */
    public Subscription getSubscription(Connection con, String id)
    {
    	// The first lookup on an empty table loads every subscription, including their table rows
    	// and, for JDBC subscriptions, source metadata, so it can take much longer than later
    	// ones.
    	if (id != null && DSYDatabase.isRunningInServer())
    		return (Subscription) getCachedItem(allSubsById, id, subsLoader, con);
        else
            return null;
    }

    /**
     * Returns the adapter for the given adapter Id.
     * This call may have an impact on performance. If you know
     * that you might need to execute this call repeatedly,
     * use a local caching mechanism. 
     *
     * @param id The adapter Id used to look up the adapter.
     * @return The Adapter with the given id or <code>null</code> if the
     *         adapter with the given id was not found.
     */
    public Adapter getAdapter(Connection con, String id)
    {
    	// Unlike the subscription and set lookups, this one does not check isRunningInServer, so
    	// adapters are served outside the server as well. initSub calls it for every subscription
    	// it builds.
    	if (id == null)
    		return null;
        else
    		return (Adapter) getCachedItem(allAdaptersById, id, adaptersLoader, con);
    }

    /**
     * Returns the application (Subscription Set) for the given
     * application (Subscription Set) name.
     * This call may have an impact on performance. If you know
     * that you might need to execute this call repeatedly,
     * use a local caching mechanism. 
     *
     * @param name The application name used to look up the application.
     * @return 	The Application with the given name or <code>null</code> if the
     *          application with the given name was not found.
     */
    public Application getApplicationByName(Connection con, String name)
    {
    	// Searches allAppsByName, which holds only sets that had a non-null name when cached.
    	if (name != null && DSYDatabase.isRunningInServer())
        	return (Application) getCachedItem(allAppsByName, name, appsLoader, con);
        else
            return null;
    }

    /**
     * Returns the subscription for the given subscription name.
     * This call may have an impact on performance. If you know
     * that you might need to execute this call repeatedly,
     * use a local caching mechanism. 
     *
     * @param name The subscription name used to look up the subscription.
     * @return The Subscription with the given name or <code>null</code> if the
     *         subscription with the given name was not found.
     */
    public Subscription getSubscriptionByName(Connection con, String name)
    {
    	// Names match exactly as trimmed from the database, case included, since Hashtable
    	// compares keys with String.equals.
    	if (name != null && DSYDatabase.isRunningInServer())
    		return (Subscription) getCachedItem(allSubsByName, name, subsLoader, con);
        else
            return null;
    }

    /**
     * Returns the adapter for the given adapter name.
     * This call may have an impact on performance. If you know
     * that you might need to execute this call repeatedly,
     * use a local caching mechanism. 
     *
     * @param name The adapter name used to look up the adapter.
     * @return The Adapter with the given name or <code>null</code> if the
     *         adapter with the given name was not found.
     */
    public Adapter getAdapterByName(Connection con, String name)
    {
    	// A name with no adapter returns null; after a full load the table is only reloaded once
    	// it has been flushed.
    	if (name == null)
    		return null;
        else
    		return (Adapter) getCachedItem(allAdaptersByName, name, adaptersLoader, con);
    }

    /**
     * Tests if the subscription for the given id is cached.
     *
     * @param subId The subscription Id used to look up the subscription.
     * @return The Subscription if it is cached, <code>null</code> otherwise.
     */
    public Subscription isSubscriptionCached(String subId)
    {
    	// Reads the table only and never loads, so null can also mean the cache has not been
    	// filled yet.
    	if (subId == null)
    		return null;
        else
    		return (Subscription) allSubsById.get(subId);
    }

    /**
     * Returns the number of subscriptions cached.
     *
     * @returns The number of Subscriptions cached.
     */
    public int getSubscriptionCount()
    {
        // Counts only what is cached now. This is zero before the first load and right after a
        // flush.
        return allSubsById.size();
    }

    /**
     * Returns the number of applications (Susbscription Sets) cached.
     *
     * @returns The number of Applications cached.
     */
    public int getApplicationCount()
    {
        return allAppsById.size();
    }

    /**
     * Returns the number of adapters cached.
     *
     * @returns The number of Adapters cached.
     */
    public int getAdapterCount()
    {
        return allAdaptersById.size();
    }

    /**
     * Returns an enumeration of all subscriptions currently in cache.
     * This call does not load the subscriptions. If a subscription is not
     * found in the cache but is in the database it will be skipped.
     * <p>
     * The returned subscriptions are not guaranteed to be sorted.
     *
     * @return The enumeration of the cached subscriptions.
     */
    public Enumeration subscriptions()
    {
        // Returns the live Hashtable enumeration, not a copy. getSubscriptions gives a loaded,
        // sorted snapshot instead.
        return allSubsById.elements();
    }

    /**
     * Returns an enumeration of all applications currently in cache.
     * This call does not load the applications. If an application is not
     * found in the cache but is in the database it will be skipped.
     *
     * @return The enumeration of the cached applications.
     */
    public Enumeration applications()
    {
        return allAppsById.elements();
    }

    /**
     * Returns an enumeration of all adapters currently in cache.
     * This call does not load the adapters. If an adapter is not
     * found in the cache but is in the database it will be skipped.
     *
     * @return The enumeration of the cached adapters.
     */
    public Enumeration adapters()
    {
        return allAdaptersById.elements();
    }
    
    /**
     * Copies the elements into a new Vector in enumeration order, so Sort can reorder them without
     * touching the Hashtable.
     */
    private Vector enumToVector(Enumeration enumeration)
    {
        Vector v = new Vector();
        while (enumeration.hasMoreElements())
            v.addElement(enumeration.nextElement());
        return v;
    }
    
    /**
     * Returns a Vector of all the Subscriptions currently in our local cache
     * after having made sure that all subscriptions have been loaded in cache.
     * The Subscriptions in the Vector are sorted by their string form.  
     * @return Vector
     */
    public Vector getSubscriptions()
    {
        // Loads every subscription only if the id table is empty. The copy and sort then run while
        // holding the table's own monitor, which Hashtable's methods also lock, so no flush or
        // cache update can change the table mid-copy.
        loadCache(allSubsById, subsLoader, null);
        synchronized (allSubsById)
        {
            return new Sort().sort(enumToVector(allSubsById.elements()));
        }
    }

    /**
     * Returns a Vector of all the Applications (Subscription Sets) currently in our
     * local cache after having made sure that all applications (Subscription Sets)
     * have been loaded in cache. The Applications in the Vector are sorted by
     * their string form.  
     * @return Vector
     */
    public Vector getApplications()
    {
        // Same pattern as getSubscriptions: load if empty, then copy and sort under the table's
        // monitor by toString with the default-locale Collator.
        loadCache(allAppsById, appsLoader, null);
        synchronized (allAppsById)
        {
            return new Sort().sort(enumToVector(allAppsById.elements()));
        }
    }

    /**
     * Returns a Vector of all the Adapters currently in our
     * local cache after having made sure that all adapters
     * have been loaded in cache. The Adapters in the Vector are
     * sorted by their string form.  
     * @return Vector
     */
    public Vector getAdapters()
    {
        // Adapters are loaded without the in-server check, as in getAdapter.
        loadCache(allAdaptersById, adaptersLoader, null);
        synchronized (allAdaptersById)
        {
            return new Sort().sort(enumToVector(allAdaptersById.elements()));
        }
    }

    /**
     * Returns a Vector of RDbInfo objects.  Each object in the Vector represents
     * unique tables (this table list may be a subset of the table list in the
     * JDBC/DPROPR subscription) residing on a given source database.
     */
    public synchronized Vector getUniqueRDbInfo()
    {
        // make sure we have latest data from DB when not running in the server
        if (!DSYDatabase.isRunningInServer())
        {
            DSYDatabase.getSingleInstance();
            DSYDatabase.flushLocalCache();
        }

        // The built list is reused until cacheSubscription, removeSubscriptionFromCache or
        // flushCache sets mirrorRDbInfos back to null.
        if (mirrorRDbInfos == null)
        {
            boolean traceInfo = DSYUtilities.tracingInfo();
            if (traceInfo)
                DSYUtilities.traceInfo(CLASSNAME, "getUniqueRDbInfo", "Updating Unique RDbInfos for mirrors.");

            Vector v = new Vector();

            // A null result returns an empty list without storing it, so the next call tries to
            // build again.
            Vector subs = dsydb.getSubscriptionRDbAll();
            if (subs == null)
            {
                if (DSYUtilities.tracingWarning())
                    DSYUtilities.traceWarning(CLASSNAME, "getUniqueRDbInfo", "subscriptions is null");
                return v;
            }

            RDbInfo dbinfo;
            Subscription s;
            // Entries are merged by RDbInfo.getName(s). The first subscription with a given name
            // adds a clone of its RDbInfo, and later ones add their tables to that clone through
            // addUniqueTables. For example, subscriptions A and B with the same source name
            // produce one entry holding A's tables plus those of B's tables that addUniqueTables
            // accepts.
            for (int i=0; i < subs.size(); i++)
            {
                s = (Subscription) subs.elementAt(i);
                if ((s.isTypeJdbc()) && (s.getObjectAsJdbc().isPut()))
                    continue; // ignore uploads for mirror cache processing

                dbinfo = s.getRDbInfo();
                                
                if (traceInfo)
                    DSYUtilities.traceInfo(CLASSNAME, "getUniqueRDbInfo",
                                "subscription #" + i + " " + s.getName() + " RDbInfo=" + dbinfo);
                                    
                RDbInfo existing_dbinfo = null;
                
                // Invalid RDbInfos are traced and then skipped, so they never reach the list.
                if (dbinfo.isValid())
                {
                    if (traceInfo)
                        DSYUtilities.traceInfo(CLASSNAME, "getUniqueRDbInfo", "RDbInfo is valid");

                    boolean foundsw = false;
                    
                    for (int ii=0; ii < v.size(); ii++)
                    {
                        RDbInfo tdbinfo = (RDbInfo) v.elementAt(ii);
                        if (tdbinfo.getName().equals(RDbInfo.getName(s)))
                        {
                            existing_dbinfo = tdbinfo; // points to the same object in the vector
                            foundsw = true;
                            break;
                        }
                    }

                    if (!foundsw)
                    {
                        if (traceInfo)
                            DSYUtilities.traceInfo(CLASSNAME, "getUniqueRDbInfo", "RDbInfo not found in vector, adding");

                        // Clones are stored so that addUniqueTables merges into a private copy and
                        // never alters the RDbInfo held by a cached subscription. The instanceof
                        // branch keeps the subclass type in the clone.
                        if (dbinfo instanceof DB2DbInfo)
                            v.addElement(((DB2DbInfo)dbinfo).cloneDB2DbInfo());
                        else
                            v.addElement(dbinfo.cloneRDbInfo());
                    }
                    else
                    {
                        if (dbinfo instanceof DB2DbInfo)
                            existing_dbinfo.addUniqueTables(((DB2DbInfo)dbinfo).cloneDB2DbInfo());
                        else
                            existing_dbinfo.addUniqueTables(dbinfo.cloneRDbInfo());
                        
                        if (traceInfo)
                            DSYUtilities.traceInfo(CLASSNAME, "getUniqueRDbInfo", "RDbInfo found in vector, adding unique tables");
                    }
                }
                else
                {
                    // show something in trace
                    if (traceInfo)
                        DSYUtilities.traceInfo(CLASSNAME, "getUniqueRDbInfo", "RDbInfo is invalid: " + dbinfo);
                }
            }

            if (DSYUtilities.tracingExit())
                DSYUtilities.traceExit(CLASSNAME, "getUniqueRDbInfo", new Object[]{DSYUtilities.toString(v)});
            // Stored only after the whole pass, so an exception partway through leaves the field
            // null and the next call rebuilds.
            mirrorRDbInfos = v;
            return v;
        }
        else
            return mirrorRDbInfos;
    }
    
    /**
     * Returns a vector of subscriptions, given some adapter signature.
     * 
     * @param adapterSignature The signature of the adapter for the subscriptions.
     */
    public Vector getSubscriptionsOfType(String adapterSignature)
    {
        // Goes through getSubscriptions, so the first use loads every subscription and the result
        // keeps that sorted order.
        Vector subs = getSubscriptions();
        int len = subs.size();
        Vector retVal = new Vector();

        for (int i=0; i<len; i++)
        {
            Subscription s = (Subscription) subs.elementAt(i);
            // Signatures are compared exactly, case included.
            if (s.getAdapter().getSignature().equals(adapterSignature))
                retVal.addElement(s);
        }

        return retVal;
    }

    /**
     * Returns a fresh SubscriptionDProprMaster whose parent is sd, filled from the cached
     * prototype with that id, so each subscription owns its own master object. A miss clears the
     * master table and reloads it once; a second miss returns null.
     */
    public SubscriptionDProprMaster getDProprMaster(String id, SubscriptionDPropr sd, Connection con)
    {
        if (id == null)
            return null;
        
        SubscriptionDProprMaster cachedMaster = (SubscriptionDProprMaster) getCachedItem(allDProprMastersById, id, dProprMastersLoader, con);
        if (cachedMaster == null)
        {
            // The cache may be stale; reload it once before giving up.
            allDProprMastersById.clear(); // clear local cache copy
            cachedMaster = (SubscriptionDProprMaster) getCachedItem(allDProprMastersById, id, dProprMastersLoader, con);
            if (cachedMaster == null)
                return null; // cached copy is null still, give up!
        }
        
        SubscriptionDProprMaster cloneMaster = new SubscriptionDProprMaster(sd);
        // copy prime master attributes
        cloneMaster.setId(cachedMaster.getId());
        cloneMaster.setSystem(cachedMaster.getSystem());
        cloneMaster.setInstance(cachedMaster.getInstance());
        cloneMaster.setDatabase(cachedMaster.getDatabase());
        cloneMaster.setUserid(cachedMaster.getUserid());
        cloneMaster.setPassword(cachedMaster.getPassword());
        cloneMaster.setSubSystem(cachedMaster.getSubSystem());
        cloneMaster.setSubInstance(cachedMaster.getSubInstance());
        cloneMaster.setSubDatabase(cachedMaster.getSubDatabase());
        cloneMaster.setDatabasealias(cachedMaster.getDatabasealias());
        
        return cloneMaster;
    }
    
    /**
     * Works like getDProprMaster: one reload on a miss, then a copy bound to sd carrying id,
     * database, credentials and sync window.
     */
    public SubscriptionDProprMirror getDProprMirror(String id, SubscriptionDPropr sd, Connection con)
    {
        if (id == null)
            return null;
        
        SubscriptionDProprMirror cachedMirror = (SubscriptionDProprMirror) getCachedItem(allDProprMirrorsById, id, dProprMirrorsLoader, con);
        if (cachedMirror == null)
        {
            allDProprMirrorsById.clear(); // clear local cache copy
            cachedMirror = (SubscriptionDProprMirror) getCachedItem(allDProprMirrorsById, id, dProprMirrorsLoader, con);
            if (cachedMirror == null)
                return null; // cached copy is null still, give up!
        }
        
        SubscriptionDProprMirror cloneMirror = new SubscriptionDProprMirror(sd);
        cloneMirror.setId(cachedMirror.getId());
        cloneMirror.setDatabase(cachedMirror.getDatabase());
        cloneMirror.setUserid(cachedMirror.getUserid());
        cloneMirror.setPassword(cachedMirror.getPassword());
        cloneMirror.setSync_window(cachedMirror.getSync_window());
        
        return cloneMirror;
    }
    
    /**
     * Works like getDProprMaster for JDBC masters: one reload on a miss, then a copy bound to sj.
     */
    public SubscriptionJdbcMaster getJdbcMaster(String id, SubscriptionJdbc sj, Connection con)
    {
        if (id == null)
            return null;
        
        SubscriptionJdbcMaster cachedMaster = (SubscriptionJdbcMaster) getCachedItem(allJdbcMastersById, id, jdbcMastersLoader, con);        
        if (cachedMaster == null)
        {
            allJdbcMastersById.clear(); // clear local cache copy
            cachedMaster = (SubscriptionJdbcMaster) getCachedItem(allJdbcMastersById, id, jdbcMastersLoader, con);
            if (cachedMaster == null)
                return null; // cached copy is null still, give up!
        }
        
        SubscriptionJdbcMaster cloneMaster = new SubscriptionJdbcMaster(sj);
        cloneMaster.setId(cachedMaster.getId());
        cloneMaster.setDatabase(cachedMaster.getDatabase());
        cloneMaster.setDriver(cachedMaster.getDriver());
        cloneMaster.setUserid(cachedMaster.getUserid());
        cloneMaster.setPassword(cachedMaster.getPassword());
        
        return cloneMaster;
    }
    
    /**
     * Works like getJdbcMaster, and also copies the sync window.
     */
    public SubscriptionJdbcMirror getJdbcMirror(String id, SubscriptionJdbc sj, Connection con)
    {
        if (id == null)
            return null;
        
        SubscriptionJdbcMirror cachedMirror = (SubscriptionJdbcMirror) getCachedItem(allJdbcMirrorsById, id, jdbcMirrorsLoader, con);
        if (cachedMirror == null)
        {
            allJdbcMirrorsById.clear(); // clear local cache copy
            cachedMirror = (SubscriptionJdbcMirror) getCachedItem(allJdbcMirrorsById, id, jdbcMirrorsLoader, con);
            if (cachedMirror == null)
                return null; // cached copy is null still, give up!
        }
        
        SubscriptionJdbcMirror cloneMirror = new SubscriptionJdbcMirror(sj);
        cloneMirror.setId(cachedMirror.getId());
        cloneMirror.setDatabase(cachedMirror.getDatabase());
        cloneMirror.setDriver(cachedMirror.getDriver());
        cloneMirror.setUserid(cachedMirror.getUserid());
        cloneMirror.setPassword(cachedMirror.getPassword());
        cloneMirror.setSync_window(cachedMirror.getSync_window());
        
        return cloneMirror;
    }
    
    /**
     * Finds a mirror whose database name equals mirrorName, ignoring case, searching in this
     * order: cached JDBC mirrors, cached replication mirrors, reloaded JDBC mirrors, reloaded
     * replication mirrors, then replication mirrors again with a URL prefix removed. The object
     * returned is the cached prototype itself, not a copy bound to a subscription.
     */
    public synchronized SubscriptionDatasourceObject getMirrorByName(String mirrorName)
    {
        if (mirrorName == null)
            return null;
        
        // check JDBC
        SubscriptionDatasourceObject mirror = getCachedDataSourceByName(allJdbcMirrorsById, mirrorName);
        if (mirror != null)
        	return mirror;
        
        // check DPropr
        mirror = getCachedDataSourceByName(allDProprMirrorsById, mirrorName);
        if (mirror != null)
        	return mirror;

        // not in cache. Let's check if it's in database
        allJdbcMirrorsById.clear();
        loadJdbcMirrors(null); // check Jdbc first
        mirror = getCachedDataSourceByName(allJdbcMirrorsById, mirrorName);
        if (mirror != null)
        	return mirror;

        allDProprMirrorsById.clear();
        loadDProprMirrors(null);
        mirror = getCachedDataSourceByName(allDProprMirrorsById, mirrorName);
        
        if (mirror != null)
        	return mirror;
        
        // once more: the name may be a JDBC URL of the form jdbc:db2:<name>,
        // so retry with the part after that prefix
        mirrorName = mirrorName.trim();
        // The prefix is searched for in an upper-cased copy so it is found in any case, and the
        // index is then applied to the original string.
        String temp = mirrorName.toUpperCase();
            
        int index = temp.indexOf("JDBC:DB2:");
        if ( index > -1 )
        {
        	// 9 is the length of the prefix. If the prefix starts at index 0 and is followed by
        	// SAMPLE, the result is SAMPLE. A name that is only the prefix leaves an empty string,
        	// and the final search is skipped.
        	mirrorName = mirrorName.substring(index + 9);
        	if ( mirrorName.length() > 0 )
            {
        		// now we have to check again in DPROPR Mirrors
        		mirror = getCachedDataSourceByName(allDProprMirrorsById, mirrorName);
        		if (mirror != null)
            		return mirror;
            }
        }
        
        // give up
        return null;
    }
    
    /**
     * Does a linear scan comparing each object's getDatabase() with the name, ignoring case. It
     * returns the first match in Hashtable order, so two mirrors with the same database name may
     * give either one.
     */
    private SubscriptionDatasourceObject getCachedDataSourceByName(Hashtable hashTable, String mirrorName)
    {
        Enumeration enumeration = hashTable.elements();
        SubscriptionDatasourceObject mirror;
        while(enumeration.hasMoreElements())
        {
            mirror = (SubscriptionDatasourceObject) enumeration.nextElement();
            if(mirrorName.equalsIgnoreCase(mirror.getDatabase()))
                return mirror;
        }
        return null;
    }
    
    /**
     * Refreshes one subscription from the database and always returns true. The adapter,
     * master/mirror and set tables are flushed first so the reload rebuilds them from current
     * rows. loadSubById then caches the new copy through cacheSubscription, which fires a replaced
     * or cached event. Only when the row is gone is the old copy invalidated, removed from both
     * tables and reported as removed.
     */
    public synchronized boolean removeSubscriptionFromCache(String subId)
    {
    	if (subId == null)
    		return true;
        else
        {
        	// First get our current cached value for the subscription if any
        	Subscription oldCopy = (Subscription) allSubsById.get(subId);
        	
        	// Flush the caches holding summary information: adapters, masters and mirrors, subscription sets
        	flushAdaptersCache();
        	flushMasterMirrorCache();
        	flushAppsCache();
        	
        	// Now we try to reload the sub from the database
        	Subscription newCopy = loadSubById(null, subId);
        	if (newCopy == null) 
        	{
        		// sub no longer exists in the database remove it and fire remove event
        		if (oldCopy != null)
        		{
        			oldCopy.setCachedValid(false);
        			RDbInfo rdbinfo = oldCopy.getRDbInfo();
        			if (rdbinfo != null)
        				rdbinfo.setCachedValid(false);
        			
        			allSubsById.remove(subId);
        			allSubsByName.remove(oldCopy.getName());
                    // The unique mirror list may include the removed subscription's tables, so it
                    // is dropped for rebuilding.
                    mirrorRDbInfos = null;
        			notifySubscriptionRemovedFromCache(oldCopy);
        	        if (DSYUtilities.tracingInfo())
        	            DSYUtilities.traceInfo(CLASSNAME, "removeSubscriptionFromCache",
                                    "Removed subscription from cache. Sub name: " + oldCopy.getName());
        		}
        	}
            return true;
        }
    }

    /**
     * Removes a set from both tables and fires a removed event. It returns true whether or not the
     * set was cached, including for a null id.
     */
    public synchronized boolean removeApplicationFromCache(String appId)
    {
    	if (appId == null)
    		return true;
        else
        {
        	Application app = (Application) allAppsById.get(appId);
			if (app != null)
			{
	        	allAppsById.remove(appId);
	        	allAppsByName.remove(app.getName());
        		notifyApplicationRemovedFromCache(app);
    	        if (DSYUtilities.tracingInfo())
    	            DSYUtilities.traceInfo(CLASSNAME, "removeApplicationFromCache",
                                "Removed subscription set from cache. Sub set Id: " + appId);
            	return true;
			}
			else
				return true;
        }
    }

    /**
     * Marks each cached subscription invalid before clearing, so code still holding one can see
     * through its cached-valid flag that it is stale. mirrorRDbInfos is left unchanged here;
     * flushCache resets it.
     */
    public synchronized void flushSubscriptionCache()
    {
    	// mark every subscription in cache as invalid
    	Enumeration subs = allSubsById.elements();
    	while (subs.hasMoreElements())
    	{
    		Subscription s = (Subscription) subs.nextElement();
    		s.setCachedValid(false);
    	}
    	// clear subscription cache
    	allSubsById.clear();
    	allSubsByName.clear();
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "flushSubscriptionCache", "Flushed subscription cache.");
    }

    /**
     * Clears all four master and mirror tables. The next master or mirror getter reloads whichever
     * table it needs.
     */
    private synchronized void flushMasterMirrorCache()
    {
    	allDProprMastersById.clear();
    	allDProprMirrorsById.clear();
    	allJdbcMastersById.clear();
    	allJdbcMirrorsById.clear();
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "flushMasterMirrorCache", "Flushed master, mirror cache.");
    }

    /**
     * Both adapter tables are cleared together so id and name lookups never disagree.
     */
    private synchronized void flushAdaptersCache()
    {
    	allAdaptersById.clear();
    	allAdaptersByName.clear();
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "flushAdaptersCache", "Flushed adapter cache.");
    }

    /**
     * No listener is told; sets are simply dropped and reloaded on the next lookup.
     */
    public synchronized void flushAppsCache()
    {
    	allAppsById.clear();
    	allAppsByName.clear();
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "flushAppsCache", "Flushed subscription set cache.");
    }

    /**
     * Empties every table and the derived mirror list. Nothing is reloaded until the next lookup,
     * and no removal events fire for the dropped subscriptions or sets.
     */
    public synchronized void flushCache()
    {
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "flushCache", "Flushing cache.");
        
        flushAppsCache();
        flushMasterMirrorCache();
        flushAdaptersCache();
    	flushSubscriptionCache();
    	mirrorRDbInfos = null;
    }

    /**
     * Any failure to get a pooled connection is swallowed and reported as null. Every loader then
     * returns without touching its cache.
     */
    protected Connection getConnection()
    {
    	Connection con = null;
        try
        {
            con = dsydb.getConnection();
        }
        catch (Exception ex)
        {
        	con = null;
        }
        return con;
    }
    
    public Subscription loadSubById(Connection con, String id)
    {
        // The id is turned into SQL text by Subscription.getSQLId and substituted for the single
        // ?. The result is cached through subCacheCreator, so a found subscription replaces any
        // cached copy.
        String sql = StrUtil.replace(SQL_GET_SUB_FOR_ID, '?', Subscription.getSQLId(id));
        return loadSub(con, sql, subCacheCreator);
    }

    public Subscription loadSubByName(Connection con, String name)
    {
        // DSYUtilities.quote wraps the name before substitution, as loadSubById does with the id.
        String sql = StrUtil.replace(SQL_GET_SUB_FOR_NAME, '?', DSYUtilities.quote(name, false));
        return loadSub(con, sql, subCacheCreator);
    }
    
    /**
     * Runs one subscription query, builds only the first row and caches it through the given
     * handler. Returns null when no connection is available, no row matches, an SQL error occurs,
     * or the adapter is one of two fixed ids and the subscription has no table rows. A connection
     * passed in is left open; one taken from the pool is released in finally.
     */
    private synchronized Subscription loadSub(Connection connection, String sql, SubCacheHandler cache)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return null;
        }
        // This is the value restored in finally if getAutoCommit is never reached, for example
        // when createStatement throws.
        boolean origCommitState = true;

        Statement subStmt = null;
        Statement tableStmt = null;
        Subscription sub = null;

        ResultSet rs = null;
        ResultSet tablesRS = null;
        try
        {
            subStmt = con.createStatement();

            origCommitState = con.getAutoCommit();

            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "loadSub", "forcing connection autocommit=false; was=" + origCommitState);
            // Autocommit is off for the reads and is set back in finally to the value it had, so a
            // caller's connection comes back in its original mode.
            con.setAutoCommit(false);

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadSub", null, sql);
            rs = subStmt.executeQuery(sql);

            if (rs.next())
            {
                sub = new Subscription();
                
                String adapterId = trim(rs.getString(4));
                // Table rows are fetched only for these two fixed adapter ids. A subscription with
                // either id and no table rows is neither built nor cached, and loadSub returns
                // null.
                if ( adapterId.equals("00000000000000000000000001") || adapterId.equals("00000000000000000000000002") )
                {
                    tableStmt = con.createStatement();
                    
                    String subId = rs.getString(1);
                    sql = StrUtil.replace(SQL_GET_SUB_TABLES_FOR_SUB_ID, '?', Subscription.getSQLId(subId));
                    if (DSYUtilities.tracingSQL())
                        DSYUtilities.traceSQL(CLASSNAME, "loadSub", null, sql);
                    tablesRS = tableStmt.executeQuery(sql);
                    
                    // next() puts the cursor on the first table row, which initSub expects. An
                    // empty result is closed and nulled so initSub attaches no tables.
                    if(!tablesRS.next())
                    {
                        tablesRS.close();
                        tablesRS = null;
                        sub = null;
                    }
                }
                
                if (sub != null)
                {
                    initSub(sub, rs, tablesRS, con);
                    cache.update(sub);
                }
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadSub", ex);
            sub = null;
        }
        finally
        {
        	try
        	{
                if (rs != null)
                    rs.close();

                if (tablesRS != null)
                    tablesRS.close();

        		if (subStmt != null)
        			subStmt.close();

        		if (tableStmt != null)
        			tableStmt.close();
        		
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "loadSub", "restoring connection autocommit=" + origCommitState);
                // Runs even when the query failed, after the result sets and statements are
                // closed.
                con.setAutoCommit(origCommitState);
        	}
        	catch (SQLException ex)
        	{
                if (DSYUtilities.tracingException())
                    DSYUtilities.traceException(CLASSNAME, "loadSub", ex);
        	}
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
        return sub;
    }
    
    /**
     * Fills s from the current row of rs and, for replication and JDBC subscriptions, attaches
     * table rows from tables starting at its current position. On return tables sits on the first
     * row of a later subscription or past the end. The type-specific object follows from the
     * isType tests, and its fields come from the block of rs columns for that type.
     */
    private void initSub(Subscription s, ResultSet rs, ResultSet tables, Connection con) throws SQLException
    {
        boolean traceInfo = DSYUtilities.tracingInfo();
        if (traceInfo)
            DSYUtilities.traceInfo(CLASSNAME, "initSub", "Creating Subscription.");

        s.setId(trim(rs.getString(1)));
        s.setName(trim(rs.getString(2)));
        s.setDescription(trim(rs.getString(3)));
        s.setAdapter_id(trim(rs.getString(4)));
        s.setTimestamp(trim(rs.getString(5)));
        s.setEncryptionLevel(rs.getInt(6));
        String block = trim(rs.getString(7));
        s.setBlock(block);
        s.setDevice_types(trim(rs.getString(8)));

        // Goes through the adapter cache and loads all adapters on first use. A null adapter id
        // gives a null adapter.
        s.setAdapter(getAdapter(con, s.getAdapter_id()));

        if (s.isTypeCustom())
        {
            SubscriptionCustom sc = new SubscriptionCustom();
            sc.setParent(s);
            try 
            {
                // A failure reading the custom column is traced and ignored, leaving the custom
                // data unset.
                sc.setOther(rs.getString(9));
            }
            catch(SQLException ex)
            {
                if(DSYUtilities.tracingWarning())
                   DSYUtilities.traceWarning(CLASSNAME, "initSub", "ignoring exception: " + ex);
            }
            s.setObject(sc);
            if (traceInfo)
                DSYUtilities.traceInfo(CLASSNAME, "initSub", "Created Custom Subscription: " + s.getObjectAsCustom());
        } 
        else if (s.isTypeDPropr())
        {
            SubscriptionDPropr sd = new SubscriptionDPropr(s);
            // Master and mirror come back as copies bound to sd, or null when the id has no row.
            sd.setMaster(getDProprMaster(trim(rs.getString(10)), sd, con));
            sd.setMirror(getDProprMirror(trim(rs.getString(11)), sd, con));
            sd.setTarget_database(trim(rs.getString(12)));
            sd.setApply_qualifier(trim(rs.getString(13)));
            s.setObject(sd);

            if(tables != null)
            {
                boolean more;
                // This is the merge step. matchTableToSub attaches the current row and returns
                // true while the row's subscription id equals s's, so the loop stops on the first
                // row of another subscription without consuming it. For example, rows for ids 1,
                // 1, 2 with s id 1 attach two tables and leave the cursor on the row for 2.
                do
                {
                    more = matchTableToSub(sd, s, tables);
                } while(more && tables.next());
            }
            if (traceInfo)
                DSYUtilities.traceInfo(CLASSNAME, "initSub",
                                    "Created DPropr Subscription: " + s.getName());
        } 
        else if (s.isTypeJdbc())
        {
            SubscriptionJdbc sj = new SubscriptionJdbc(s);
            sj.setMaster(getJdbcMaster(trim(rs.getString(14)), sj, con));
            // A JDBC subscription may have no mirror; in that case no mirror fallback is tried
            // below.
            String mirrId = trim(rs.getString(15)); 
            if (mirrId != null)
                sj.setMirror(getJdbcMirror(mirrId, sj, con));
            sj.setTarget_database(trim(rs.getString(16)));
            s.setObject(sj);

            // Initialize RDbInfo with just the subscription for now.
            RDbInfo rdbInfo = new RDbInfo();

            // The RDbInfo starts with only the subscription; matchTableToSub adds an RDbTableInfo
            // for each table row below.
            rdbInfo.setSubscription(s);
            sj.setRDbInfo(rdbInfo);
            
            // Attach the subscription's tables, reading table metadata from the master
            // (or from the mirror if the master is not available).
            if(tables != null)
            {
                // Table metadata is read from the master's database. If connect() gives null, the
                // mirror is used instead when there is one.
                SubscriptionDatasourceObject dataSource = sj.getMasterAs();
                DSYDatabase masterdb = null;
                if (dataSource != null)
                    masterdb = dataSource.connect();
                
                if(masterdb == null)
                {
                    if(DSYUtilities.tracingWarning())
                        DSYUtilities.traceWarning(CLASSNAME, "initSub", "Jdbc Master for Subscription " + s.getName() + " is null.");
                        
                    if(mirrId != null)
                    {
                        masterdb = sj.getMirrorAs().connect();
                        if(masterdb != null)
                        {
                            if(DSYUtilities.tracingInfo())
                                DSYUtilities.traceInfo(CLASSNAME, "initSub", "Source database is not available, connecting to mirror to get subcription table information.");
                        }
                        else
                        {
                            if(DSYUtilities.tracingError())
                                DSYUtilities.traceError(CLASSNAME, "initSub", "Source database is not available, unable to get subcription table information.");
                            
                            // In the server, an unreachable source fails this subscription with an
                            // SQLException, which loadSubs catches per subscription so the others
                            // still load. Outside the server the subscription is built without
                            // tables.
                            if(DSYDatabase.isRunningInServer())
                                throw new SQLException("Source Database is not available.");
                        }
                    }
                }

                if(masterdb != null)
                {
                    DSYDatabaseObject dbobj = masterdb.getDatabaseMetaData();
                    if(dbobj != null)
                    {
                        try
                        {
                            DatabaseMetaData dbMetaData = dbobj.getMetaData();
                            // With no metadata the server throws. Outside the server the loop
                            // below still runs, and RDbTableInfo receives a null DatabaseMetaData.
                            if(dbMetaData == null)
                            {
                                if(DSYUtilities.tracingError())
                                    DSYUtilities.traceError(CLASSNAME, "initSub", "Source database is not available, unable to get subcription table information.");
                                
                                if(DSYDatabase.isRunningInServer())
                                    throw new SQLException("Could not get DatabaseMetaData for Source Database " + masterdb.getJdbcServer() + "."); 
                            }
                            
                            boolean more;
                            do
                            {
                                // Same merge loop as the replication branch. Here each table also
                                // gets an RDbTableInfo built from the source metadata and from the
                                // dsy column rows read over con.
                                more = matchTableToSub(con, sj, s, tables, dbMetaData);
                            } while(more && tables.next());
                        }
                        finally
                        {
                            masterdb.close(dbobj); // Close the DatabaseMetaData
                        }
                    }
                    else
                    {
                        if(DSYUtilities.tracingError())
                            DSYUtilities.traceError(CLASSNAME, "initSub", "Source database is not available, unable to get subcription table information.");
                        
                        if(DSYDatabase.isRunningInServer())
                            throw new SQLException("Source Database " + masterdb.getJdbcServer() + " is not available."); 
                    }
                }
                else
                {
                    // step past this subscription's table rows so the following subscriptions still find theirs
                    while(s.getId().equals(tables.getString(1)) && tables.next())
                        ;
                }
            }

            if (traceInfo)
                DSYUtilities.traceInfo(CLASSNAME, "initSub",
                                    "Created Jdbc Subscription: " + s.getName());
        } 
        else if (s.isTypeFile())
        {
            // File subscriptions read only columns 17 to 20 and take no table rows.
            SubscriptionFile sf = new SubscriptionFile();
            sf.setParent(s);
            sf.setSource(trim(rs.getString(17)));
            sf.setTarget(trim(rs.getString(18)));
            sf.setDirty(trim(rs.getString(19)));
            sf.setRefresh_timestamp(trim(rs.getString(20)));
            
            s.setObject(sf);
            if (traceInfo)
                DSYUtilities.traceInfo(CLASSNAME, "initSub",
                                    "Created File Subscription: " + s.getName());
        }
    }
    
    /**
     * Attaches the current table row to JDBC subscription s when the row's subscription id equals
     * s's id, and returns true. Otherwise it returns false and leaves the row for a later
     * subscription. A matched row adds a SubscriptionJdbcSubTable to sj and the same RDbTableInfo
     * to sj's RDbInfo. SQL errors are traced and rethrown.
     */
    protected boolean matchTableToSub(Connection con, SubscriptionJdbc sj, Subscription s, ResultSet tables, DatabaseMetaData masterDBMetaData) throws SQLException
    {
        try {

            String tableSubId = tables.getString(1);
            if(s.getId().equals(tableSubId))
            {
                SubscriptionRDbSubTable srst = createSubTable(tables);
    
                RDbInfo rdbinfo = sj.getRDbInfo();
                
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "matchTableToSub", "create new RDbTableInfo instance: metadata=" + masterDBMetaData + 
                                           "; schema.table=" + srst.getSource_schema() + '.' + srst.getSource_table());
                
                RDbTableInfo tableInfo = new RDbTableInfo(rdbinfo, srst, masterDBMetaData, srst.getSource_schema(), srst.getSource_table());
                
                SubscriptionJdbcSubTable jdbcSubTable = new SubscriptionJdbcSubTable(tableInfo);
                // Column settings are read over the dsy connection, while table metadata comes
                // from the source metadata passed to the constructor above.
                tableInfo.initWithDataFromDSY_RDB_SUB_COLUMNS(con);
                sj.getSubscriptionJdbcSubTables().addElement(jdbcSubTable);
                rdbinfo.getTables().addElement(tableInfo);
                
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "matchTableToSub", "Attached table " + srst.getSourceName() +
                                    " to the Jdbc or Upload subscription named " + s.getName());
    
                return true;  // we found a matching table
            }
            else
                return false; // we have not found any more tables for this subscription
        } catch (SQLException ex) {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "matchTableToSub", ex);
            throw ex;
        }
    }

    /**
     * Replication variant: it adds only a SubscriptionRDbSubTable to sd, with no metadata or
     * column lookup. It returns true and false under the same rule as the JDBC overload.
     */
    protected boolean matchTableToSub(SubscriptionDPropr sd, Subscription s, ResultSet tables) throws SQLException
    {
        String tableSubId = tables.getString(1);
        if(s.getId().equals(tableSubId))
        {
            SubscriptionRDbSubTable dproprSubTable = createSubTable(tables);
            sd.getSubscriptionRDbSubTables().addElement(dproprSubTable);
            
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "matchTableToSub", "Attached table " + dproprSubTable.getSourceName() +
                                " to the DPropr subscription named " + s.getName());

            return true;  // we found a matching table
        }
        else
            return false; // we have not found any more tables for this subscription
    }
    
    /**
     * Reads columns 2 to 16 in select-list order. Column 15 (joinfilter) is parsed with
     * Integer.parseInt, so a null or non-numeric value throws NumberFormatException; in loadSubs
     * that fails only the current subscription.
     */
    private SubscriptionRDbSubTable createSubTable(ResultSet tables) throws SQLException
    {
        return new SubscriptionRDbSubTable(
                            trim(tables.getString(2)),
                            trim(tables.getString(3)),
                            trim(tables.getString(4)),
                            trim(tables.getString(5)),
                            trim(tables.getString(6)),
                            trim(tables.getString(7)),
                            trim(tables.getString(8)),
                            trim(tables.getString(9)),
                            trim(tables.getString(10)),
                            trim(tables.getString(11)),
                            trim(tables.getString(12)),
                            trim(tables.getString(13)),
                            trim(tables.getString(14)),
                            Integer.parseInt(trim(tables.getString(15))),
                            trim(tables.getString(16))
                            );
    }

    /**
     * Full reload of subscription sets. It reads all sets and all set-to-subscription pairs, both
     * ordered by set id, and lets initApp consume the pairs that belong to each set in turn.
     * Errors are traced and not rethrown, so a failed load leaves whatever the handler had stored
     * so far.
     */
    private void loadApps(Connection connection, AppCacheHandler cache)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return;
        }

        Statement stmt = null;
        Statement subStmt = null;
        ResultSet rs = null;
        ResultSet subRS = null;
        
        try
        {
            stmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadApps", null, SQL_GET_APPS);
            rs = stmt.executeQuery(SQL_GET_APPS);

            subStmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadApps", null, SQL_GET_APP_SUBS);
            subRS = subStmt.executeQuery(SQL_GET_APP_SUBS);
            
            // Puts the pair cursor on its first row; with no pairs at all it is closed and nulled,
            // and every set is cached with no members.
            if (!subRS.next())
            {
                subRS.close();
                subRS = null;
            }


            // Flushing only after both queries have run means a failing query leaves the old sets
            // cached.
            cache.flush();
			
            Application a;
            while (rs.next())
            {
            	a = new Application();
                // initApp returns the pair cursor positioned for the next set, or null once it is
                // used up. The returned value must be carried forward, since iterateRS may have
                // closed the cursor.
                subRS = initApp(a, rs, subRS, con);
    			cache.update(a);
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadApps", ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();

                if (stmt != null)
                    stmt.close();

                // If iterateRS closed the cursor, subRS is already null here.
                if (subRS != null)
                    subRS.close();
                
                if (subStmt != null)
                    subStmt.close();

            }
            catch (SQLException ex)
            {
                if (DSYUtilities.tracingException())
                    DSYUtilities.traceException(CLASSNAME, "loadApps", ex);
            }
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
    }

    /**
     * Fills a from the current set row and appends, in member order, each subscription named by
     * consecutive pair rows for this set's id. Returns the pair cursor on the first row of another
     * set, or null when the pairs ran out.
     */
    private ResultSet initApp(Application a, ResultSet rs, ResultSet subRS, Connection con) throws SQLException
    {
        boolean traceInfo = DSYUtilities.tracingInfo();
        if (traceInfo)
            DSYUtilities.traceInfo(CLASSNAME, "initApp", "Creating Subscription Set.");

        a.setId(rs.getString(1));
        a.setName(rs.getString(2));
        a.setDescription(trim(rs.getString(3)));
        a.setSignature(rs.getString(4));

        // Example: pairs (A,s1), (A,s2), (B,s3) with a being A attach s1 and s2 and return the
        // cursor on (B,s3).
        if(subRS != null)
        {
            boolean more;
            do
            {
                more = matchSubToApp(a, subRS, con);
                if(more)
                    subRS = iterateRS(subRS);
            } while(more && subRS != null);
        }
        if (traceInfo)
            DSYUtilities.traceInfo(CLASSNAME, "initApp",
                                    "Created Subscription Set: " + a);
        return subRS;
    }

    /**
     * Advances a cursor and closes it when it is exhausted, returning null so callers can test for
     * the end without calling next() again.
     */
    private ResultSet iterateRS(ResultSet rs) throws SQLException
    {
        if(rs == null)
            return null;
            
        if (rs.next())
            return rs;
        else
        {
            rs.close();
            return null;
        }
    }
    
    /**
     * Returns true when the current pair row belongs to a, whether or not its subscription could
     * be found. A missing subscription is only traced, so the set is cached with fewer members.
     */
    private boolean matchSubToApp(Application a, ResultSet subRS, Connection con) throws SQLException
    {
        try
        {
            String appId = subRS.getString(1);
            if(a.getId().equals(appId))
            {
                String subId = subRS.getString(2);
                // Resolved through the shared database object rather than this manager's tables
                // directly.
                Object aSub = dsydb.getSubscription(subId);
                if(aSub != null)
                {
                	a.getSubscriptions().addElement(aSub);
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo(CLASSNAME, "matchSubToApp", "Attached subscription " + aSub + " to Subscription Set " + a);
                }
                else
                {
                    if (DSYUtilities.tracingError())
                        DSYUtilities.traceError(CLASSNAME, "matchSubToApp", "Subscription with id: " + subId + " is not found! It is referenced from Subscription Set named: " + a.getName());
                }
                
                return true; // we found a matching subscription
            }
            else
                return false; // we have not found any more subscriptions for this application
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "matchSubToApp", ex);
            throw ex;
        }
    }
    
    /**
     * Loads one set and its members with the given query and stores the set through cache. Returns
     * null when there is no row, no connection, or any exception.
     */
    private synchronized Application loadApp(Connection connection, String sql, AppCacheHandler cache)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return null;
        }

        Statement appStmt = null;
        Statement subStmt = null;
        Application app = null;
        ResultSet rs = null;
        ResultSet subRS = null;
        
        try
        {
            appStmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadApp", null, sql);
            rs = appStmt.executeQuery(sql);
			
            if (rs.next())
            {
            	app = new Application();
                
                subStmt = con.createStatement();
                
                String appId = rs.getString(1);
                // The id read from the row, not the caller's key, drives the member query, so a
                // lookup by name works the same way.
                sql = StrUtil.replace(SQL_GET_APP_SUBS_FOR_APP_ID, '?', Application.getSQLId(appId));
                if (DSYUtilities.tracingSQL())
                    DSYUtilities.traceSQL(CLASSNAME, "loadApp", null, sql);
                subRS = subStmt.executeQuery(sql);

                if (!subRS.next())
                {
                    subRS.close();
                    subRS = null;
                }

                // The cursor returned by initApp is not needed here, since only one set is built;
                // the pair cursor is closed in finally.
                initApp(app, rs, subRS, con);
                cache.update(app);

            }
        }
        catch (Exception ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadApp", ex);
            app = null;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (subRS != null)
                    subRS.close();
                if (appStmt != null)
                    appStmt.close();
                if (subStmt != null)
                    subStmt.close();
            }
            catch (SQLException ex)
            {
                if (DSYUtilities.tracingException())
                    DSYUtilities.traceException(CLASSNAME, "loadApp", ex);
            }
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
        
        return app;
    }

    public Application loadAppById(Connection con, String id)
    {
        String sql = StrUtil.replace(SQL_GET_APP_FOR_ID, '?', Application.getSQLId(id));
        // Caching goes through appCacheCreator, so the loaded set overwrites any cached copy and
        // fires a cached event.
        return loadApp(con, sql, appCacheCreator);
    }
    
    public Application loadAppByName(Connection con, String name)
    {
        String sql = StrUtil.replace(SQL_GET_APP_FOR_NAME, '?', DSYUtilities.quote(name, false));
        // The name is quoted by DSYUtilities.quote before substitution, as in loadSubByName.
        return loadApp(con, sql, appCacheCreator);
    }
    
    /**
     * Full reload of subscriptions. One cursor over all subscriptions and one over all their table
     * rows, both ordered by subscription id, are walked together by initSub. A subscription that
     * throws while being built is traced and skipped, and the rest still load.
     */
    private void loadSubs(Connection connection, SubCacheHandler cache)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return;
        }
        
        boolean origCommitState = true;

        Statement stmt = null;
        Statement tablesStmt = null;
        ResultSet rs = null;
        ResultSet tablesRS = null;
        
        try
        {
            stmt = con.createStatement();

            origCommitState = con.getAutoCommit();

            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "loadSubs", "forcing connection autocommit=false; was=" + origCommitState);
            con.setAutoCommit(false);

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadSubs", null, SQL_GET_SUBS);
            rs = stmt.executeQuery(SQL_GET_SUBS);

            tablesStmt = con.createStatement();
            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadSubs", null, SQL_GET_SUB_TABLES);
            // Opened once on the same connection and never re-executed; each initSub call picks up
            // where the previous one stopped.
            tablesRS = tablesStmt.executeQuery(SQL_GET_SUB_TABLES);
            if(!tablesRS.next())
            {
                tablesRS.close();
                tablesRS = null;
            }

            // Flushing after both queries succeeded keeps the old cache if either query fails. The
            // flush also marks every old subscription invalid.
            cache.flush();

            Subscription s;
            while (rs.next())
            {
                s = new Subscription();
                try 
                {
                    initSub(s, rs, tablesRS, con);
                    cache.update(s);
                }
                catch (Exception ex)
                {
                    if (DSYUtilities.tracingError())
                        DSYUtilities.traceError(CLASSNAME, "loadSubs",
                                        "Unexpected error occured. Could not load subscription " + s.getName());
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException(CLASSNAME, "loadSubs", ex);
                }
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadSubs", ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();

                if (stmt != null)
                    stmt.close();
                
                if (tablesRS != null)
                    tablesRS.close();
                
                if (tablesStmt != null)
                    tablesStmt.close();

                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo(CLASSNAME, "loadSubs", "restoring connection autocommit=" + origCommitState);
                // Restores the caller's autocommit mode after every cursor and statement is
                // closed.
                con.setAutoCommit(origCommitState);
            }
            catch (SQLException ex)
            {
                if (DSYUtilities.tracingException())
                    DSYUtilities.traceException(CLASSNAME, "loadSubs", ex);
            }
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
    }

    /**
     * Replaces the replication master table with every row of dsy.repl_master, stored as
     * parentless prototypes keyed by trimmed id. The clear runs only after the query succeeds, so
     * a failed query keeps the previous entries. Errors while closing are ignored.
     */
    private void loadDProprMasters(Connection connection)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return;
        }

        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadDproprMasters", null, SQL_GET_DPROPR_MASTERS);
            rs = stmt.executeQuery(SQL_GET_DPROPR_MASTERS);
			
            SubscriptionDProprMaster dproprMaster;
            allDProprMastersById.clear();
            while (rs.next())
            {
                dproprMaster = new SubscriptionDProprMaster(null);
                
                dproprMaster.setId(trim(rs.getString(1)));
                dproprMaster.setSystem(trim(rs.getString(2)));
                dproprMaster.setInstance(trim(rs.getString(3)));
                dproprMaster.setDatabase(trim(rs.getString(4)));
                dproprMaster.setUserid(trim(rs.getString(5)));
                dproprMaster.setPassword(trim(rs.getString(6)));
                dproprMaster.setDatabasealias(trim(rs.getString(7)));
                                
                // Add the dproprMaster to the allDProprMastersById hashtable
                allDProprMastersById.put(dproprMaster.getId(), dproprMaster);
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadDProprMasters", ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ex) { }
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
    }

    /**
     * Same pattern as loadDProprMasters for dsy.repl_mirror: clear after the query succeeds, then
     * refill with parentless prototypes.
     */
    private void loadDProprMirrors(Connection connection)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return;
        }

        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadDproprMirrors", null, SQL_GET_DPROPR_MIRRORS);
            rs = stmt.executeQuery(SQL_GET_DPROPR_MIRRORS);
			
            SubscriptionDProprMirror dproprMirror;
            allDProprMirrorsById.clear();
            while (rs.next())
            {
                dproprMirror = new SubscriptionDProprMirror(null);
                
                dproprMirror.setId(trim(rs.getString(1)));
                dproprMirror.setDatabase(trim(rs.getString(2)));
                dproprMirror.setUserid(trim(rs.getString(3)));
                dproprMirror.setPassword(trim(rs.getString(4)));
                dproprMirror.setSync_window(trim(rs.getString(5)));

                // Add the dproprMirror to the allDProprMirrorsById hashtable
                allDProprMirrorsById.put(dproprMirror.getId(), dproprMirror);
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadDProprMirrors", ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ex) { }
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
    }

    /**
     * Same pattern as loadDProprMasters for dsy.jdbc_master.
     */
    private void loadJdbcMasters(Connection connection)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return;
        }

        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadJdbcMasters", null, SQL_GET_JDBC_MASTERS);
            rs = stmt.executeQuery(SQL_GET_JDBC_MASTERS);
			
            SubscriptionJdbcMaster jdbcMaster;
            allJdbcMastersById.clear();
            while (rs.next())
            {
                jdbcMaster = new SubscriptionJdbcMaster(null);
                
                jdbcMaster.setId(trim(rs.getString(1)));
                jdbcMaster.setDatabase(trim(rs.getString(2)));
                jdbcMaster.setDriver(trim(rs.getString(3)));
                jdbcMaster.setUserid(trim(rs.getString(4)));
                jdbcMaster.setPassword(trim(rs.getString(5)));
                                
                // Add the jdbcMaster to the allJdbcMastersById hashtable
                allJdbcMastersById.put(jdbcMaster.getId(), jdbcMaster);
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadJdbcMasters", ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ex) { }

            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client

        }
    }

    /**
     * Same pattern as loadDProprMasters for dsy.jdbc_mirror, including the sync window.
     */
    private void loadJdbcMirrors(Connection connection)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return;
        }

        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadJdbcMirrors", null, SQL_GET_JDBC_MIRRORS);
            rs = stmt.executeQuery(SQL_GET_JDBC_MIRRORS);
			
            SubscriptionJdbcMirror jdbcMirror;
            allJdbcMirrorsById.clear();
            while (rs.next())
            {
                jdbcMirror = new SubscriptionJdbcMirror(null);
                
                jdbcMirror.setId(trim(rs.getString(1)));
                jdbcMirror.setDatabase(trim(rs.getString(2)));
                jdbcMirror.setDriver(trim(rs.getString(3)));
                jdbcMirror.setUserid(trim(rs.getString(4)));
                jdbcMirror.setPassword(trim(rs.getString(5)));
                jdbcMirror.setSync_window(trim(rs.getString(6)));

                // Add the jdbcMirror to the allJdbcMirrorsById hashtable
                allJdbcMirrorsById.put(jdbcMirror.getId(), jdbcMirror);
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadJdbcMirrors", ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ex) {}
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
    }

    /**
     * Both adapter tables are cleared only after the query succeeds. Each row goes through
     * cacheAdapter, which keeps an adapter with a null name out of the name table.
     */
    private void loadAdapters(Connection connection)
    {
        Connection con = connection;
        if (con == null)
        {
            con = getConnection();
            if (con == null)
                return;
        }

        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = con.createStatement();

            if (DSYUtilities.tracingSQL())
                DSYUtilities.traceSQL(CLASSNAME, "loadAdapters", null, SQL_GET_ADAPTERS);
            rs = stmt.executeQuery(SQL_GET_ADAPTERS);

            Adapter adapter;
            flushAdaptersCache();
            while (rs.next())
            {

                adapter = new Adapter();
                adapter.setId(trim(rs.getString(1)));
                adapter.setName(trim(rs.getString(2)));
                adapter.setDescription(trim(rs.getString(3)));
                adapter.setFile_attributes(trim(rs.getString(4)));
                adapter.setComm_attributes(trim(rs.getString(5)));
                adapter.setSignature(trim(rs.getString(6)));
                adapter.setClassname(trim(rs.getString(7)));
                cacheAdapter(adapter);
            }
        }
        catch (SQLException ex)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CLASSNAME, "loadAdapters", ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ex) {}
            if (connection == null)
                dsydb.releaseConnection(con); // only release the connection if its not provided by the client
        }
    }
    
    /**
     * Stores sub under its id and name, but only when the database object allows caching
     * subscriptions; otherwise it does nothing and lookups keep loading. A cached copy with the
     * same id is replaced, and it and its RDbInfo are marked invalid and listeners told of the
     * replacement; a new id fires a cached event. Either way the unique mirror list is dropped.
     */
    public synchronized void cacheSubscription(Subscription sub)
    {
    	if (dsydb.getSupportsCachingSubscription())
        {
	    	Subscription oldCopy = (Subscription) allSubsById.get(sub.getId());
	    	if (oldCopy != null)
	    		allSubsByName.remove(oldCopy.getName());
	        allSubsById.put(sub.getId(), sub);
	        allSubsByName.put(sub.getName(), sub);
	        sub.setCachedValid(true);
	        RDbInfo rdbinfo = sub.getRDbInfo();
	        if (rdbinfo != null)
	        	rdbinfo.setCachedValid(true);
        	if (oldCopy != null)
			{
	        	oldCopy.setCachedValid(false);
	    		rdbinfo = oldCopy.getRDbInfo();
	    		if (rdbinfo != null)
	    			rdbinfo.setCachedValid(false);
	        	mirrorRDbInfos = null;
	    		notifySubscriptionReplacedInCache(oldCopy, sub);
	            if (DSYUtilities.tracingInfo())
	                DSYUtilities.traceInfo(CLASSNAME, "cacheSubscription", 
                                    "Replaced subscription in cache with updated copy. Sub name: " + oldCopy.getName());
			}
			else
			{
	    		mirrorRDbInfos = null;
	        	notifySubscriptionCached(sub);
	            if (DSYUtilities.tracingInfo())
	                DSYUtilities.traceInfo(CLASSNAME, "cacheSubscription", 
	                                    "Cached subscription named " + sub.getName());
			}
        }
    }
    
    /**
     * Overwrites any adapter with the same id. No listener event is fired for adapters.
     */
    public synchronized void cacheAdapter(Adapter a)
    {
    	allAdaptersById.put(a.getId(), a);
    	if (a.getName() != null)
    		allAdaptersByName.put(a.getName(), a);
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "cacheAdapter", "Cached adapter with signature " + a.getSignature());
    }
    
    /**
     * Overwrites any set with the same id and fires a cached event every time, including for a
     * replacement.
     */
    public synchronized void cacheApplication(Application a)
    {
    	allAppsById.put(a.getId(), a);
    	if (a.getName() != null)
    		allAppsByName.put(a.getName(), a);
    	notifyApplicationtionCached(a);
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "cacheApplication", "Cached subscription set named " + a.getName());
    }
    
    /**
     * Caches a when no set with its id is cached, or when the member lists differ in count or,
     * position by position, in subscription name. Otherwise it keeps the cached set and discards a
     * without any event. Example: cached members [s1, s2] and new members [s1, s3] differ at
     * position 1, so the old set is removed, firing a removed event, and a is cached.
     */
    private synchronized void updateApplicationCache(Application a)
    {
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "updateApplicationCache", "Checking cached verison of Subscription set named " + a.getName() + " for updates.");
        Application oldApp = (Application)allAppsById.get(a.getId());
        if(oldApp == null)
        {
        	cacheApplication(a);
        	return;
        }
        
        int count;
        if((count = oldApp.getSubscriptionCount()) != a.getSubscriptionCount())
        {
        	removeApplicationFromCache(oldApp.getId());
        	cacheApplication(a);
        	return;
        }
        
        Vector oldList = oldApp.getSubscriptions();
        Vector newList = a.getSubscriptions();
        
        Subscription oldSub;
        Subscription newSub;
        for(int i = 0; i < count; i++)
        {
            oldSub = (Subscription) oldList.elementAt(i);
            newSub = (Subscription) newList.elementAt(i);
            // String.valueOf turns a null old name into the text null, so the comparison never
            // throws on it.
            if(!String.valueOf(oldSub.getName()).equals(newSub.getName()))
            {
            	removeApplicationFromCache(oldApp.getId());
            	cacheApplication(a);
            	return;
            }
        }
    }
    
    /**
     * Null-safe trim applied to column values; null stays null.
     */
    private final String trim(String s)
    {
        return (s == null? null : s.trim());
    }

    /**
     * Runs loader only when ht is completely empty, then looks up key. Emptiness is the only test:
     * a table whose database rows are all gone reloads on every call, while a non-empty table
     * never reloads on its own, and a missing key returns null until something flushes the table.
     * A null con lets the loader take a pooled connection.
     */
    protected synchronized Object getCachedItem(Hashtable ht, String key, Loader loader, Connection con)
    {
    	if (key == null)
    		return null;

        if (ht.size() == 0)
        {
        	boolean traceInfo = DSYUtilities.tracingInfo();
        	if (traceInfo)
        		DSYUtilities.traceInfo(CLASSNAME, "getCachedItem", loader + " is about to run.");
        	loader.run(con);
        	if (traceInfo)
        		DSYUtilities.traceInfo(CLASSNAME, "getCachedItem", loader + " is done running.");
        }
        
        return ht.get(key);
    }
    
    /**
     * Same empty-table check as getCachedItem but without a lookup; the get methods call it before
     * listing every item.
     */
    private synchronized void loadCache(Hashtable ht, Loader loader, Connection con)
    {
        if (ht.size() == 0)
        {
        	boolean traceInfo = DSYUtilities.tracingInfo();
        	if (traceInfo)
        		DSYUtilities.traceInfo(CLASSNAME, "loadCache", loader + " is about to run.");
        	loader.run(con);
        	if (traceInfo)
        		DSYUtilities.traceInfo(CLASSNAME, "loadCache", loader + " is done running.");
        }
    }
    

    public void addSubscriptionCacheListener(SubscriptionCacheListener l)
    {
        addListener(l);
    }
    
    public void addApplicationCacheListener(ApplicationCacheListener l)
    {
        addListener(l);
    }
    
    public void addRDbInfoCacheListener(RDbInfoCacheListener l)
    {
        addListener(l);
    }
    
    public void removeSubscriptionCacheListener(SubscriptionCacheListener l)
    {
        removeListener(l);
    }
    
    public void removeApplicationCacheListener(ApplicationCacheListener l)
    {
        removeListener(l);
    }
    
    public void removeRDbInfoCacheListener(RDbInfoCacheListener l)
    {
        removeListener(l);
    }
    
    /**
     * Returns a new array one slot longer with the old entries copied; the caller fills the last
     * slot. A null or empty input gives a one-slot array.
     */
    private Object[] grow(Object[] a)
    {
    	if (a != null && a.length > 0)
        {
        	Object[] objs = new Object[a.length+1];
        	System.arraycopy(a, 0, objs, 0, a.length);
        	return objs;
        }
        else
        	return new Object[1];
    }

	/**
	 * Null listeners are ignored. The same listener added twice is stored twice and notified
	 * twice.
	 */
	protected void addListener(Object l)
    {
        if(l != null)
        { 
            listeners = grow(listeners);
            listeners[listeners.length-1] = l;
        }
    }
    
	/**
	 * Removes, by identity, every slot holding l, so a listener added twice is removed by one
	 * call. An empty array is left as it is.
	 */
	protected void removeListener(Object l)
    {
        if(listeners.length > 0)
        {
            Vector temp = new Vector(listeners.length);
            for(int i = 0; i < listeners.length; i++)
            {
                if(listeners[i] != l)
                    temp.addElement(listeners[i]);
            }
            
            int len = temp.size();
            if(len > 0)
            {
                listeners = new Object[len];
                for(int i = 0; i < len; i++)
                    listeners[i] = temp.elementAt(i);
            }
            else // len == 0
                listeners = new Object[0];
        }
    }

    /**
     * Listeners are called in registration order, and only SubscriptionCacheListeners receive the
     * event. An exception thrown by one listener stops the rest.
     */
    public void notifySubscriptionCached(Subscription sub)
    {
    	boolean traceInfo = DSYUtilities.tracingInfo();
    	if (traceInfo)
    		DSYUtilities.traceInfo(CLASSNAME, "notifySubscriptionCached", "Total number of cache listeners: " + listeners.length);
        for(int i = 0; i < listeners.length; i++)
        {
            if(listeners[i] instanceof SubscriptionCacheListener)
            {
            	if (traceInfo)
            		DSYUtilities.traceInfo(CLASSNAME, "notifySubscriptionCached", "Notiyfing listener: " + listeners[i].getClass());
                ((SubscriptionCacheListener)listeners[i]).onSubscriptionCached(sub);
            }
        }
    }
    
    /**
     * Fired by removeSubscriptionFromCache after the subscription has left both tables.
     */
    public void notifySubscriptionRemovedFromCache(Subscription sub)
    {
    	boolean traceInfo = DSYUtilities.tracingInfo();
    	if (traceInfo)
    		DSYUtilities.traceInfo(CLASSNAME, "notifySubscriptionRemovedFromCache", "Total number of cache listeners: " + listeners.length);
        for(int i = 0; i < listeners.length; i++)
        {
            if(listeners[i] instanceof SubscriptionCacheListener)
            {
            	if (traceInfo)
            		DSYUtilities.traceInfo(CLASSNAME, "notifySubscriptionRemovedFromCache", "Notiyfing listener: " + listeners[i].getClass());
                ((SubscriptionCacheListener)listeners[i]).onSubscriptionRemovedFromCache(sub);
            }
        }
    }
    
    /**
     * Fired by cacheSubscription with the invalidated old copy and the newly cached one.
     */
    public void notifySubscriptionReplacedInCache(Subscription oldSub, Subscription newCopy)
    {
    	boolean traceInfo = DSYUtilities.tracingInfo();
    	if (traceInfo)
    		DSYUtilities.traceInfo(CLASSNAME, "notifySubscriptionReplacedInCache", "Total number of cache listeners: " + listeners.length);
        for(int i = 0; i < listeners.length; i++)
        {
            if(listeners[i] instanceof SubscriptionCacheListener)
            {
            	if (traceInfo)
            		DSYUtilities.traceInfo(CLASSNAME, "notifySubscriptionReplacedInCache", "Notiyfing listener: " + listeners[i].getClass());
                ((SubscriptionCacheListener)listeners[i]).onSubscriptionReplacedInCache(oldSub, newCopy);
            }
        }
    }
    
    /**
     * Fired by cacheApplication for every set it stores, new or replacing.
     */
    public void notifyApplicationtionCached(Application app)
    {
    	boolean traceInfo = DSYUtilities.tracingInfo();
    	if (traceInfo)
    		DSYUtilities.traceInfo(CLASSNAME, "notifyApplicationtionCached", "Total number of cache listeners: " + listeners.length);
        for(int i = 0; i < listeners.length; i++)
        {
            if(listeners[i] instanceof ApplicationCacheListener)
            {
            	if (traceInfo)
            		DSYUtilities.traceInfo(CLASSNAME, "notifyApplicationtionCached", "Notiyfing listener: " + listeners[i].getClass());
                ((ApplicationCacheListener)listeners[i]).onApplicationCached(app);
            }
        }
    }
    
    /**
     * Fired by removeApplicationFromCache after the set has left both tables.
     */
    public void notifyApplicationRemovedFromCache(Application app)
    {
    	boolean traceInfo = DSYUtilities.tracingInfo();
    	if (traceInfo)
    		DSYUtilities.traceInfo(CLASSNAME, "notifyApplicationRemovedFromCache", "Total number of cache listeners: " + listeners.length);
        for(int i = 0; i < listeners.length; i++)
        {
            if(listeners[i] instanceof ApplicationCacheListener)
            {
            	if (traceInfo)
            		DSYUtilities.traceInfo(CLASSNAME, "notifyApplicationRemovedFromCache", "Notiyfing listener: " + listeners[i].getClass());
                ((ApplicationCacheListener)listeners[i]).onApplicationRemovedFromCache(app);
            }
        }
    }
    
    /**
     * Delivers the event only to RDbInfoCacheListeners, in registration order.
     */
    public void notifyRDbInfoCached(RDbInfo rdb)
    {
    	boolean traceInfo = DSYUtilities.tracingInfo();
    	if (traceInfo)
    		DSYUtilities.traceInfo(CLASSNAME, "notifyRDbInfoCached", "Total number of cache listeners: " + listeners.length);
        for(int i = 0; i < listeners.length; i++)
        {
            if(listeners[i] instanceof RDbInfoCacheListener)
            {
            	if (traceInfo)
            		DSYUtilities.traceInfo(CLASSNAME, "notifyRDbInfoCached", "Notiyfing listener: " + listeners[i].getClass());
               ((RDbInfoCacheListener)listeners[i]).onRDbInfoCached(rdb);
   			}
        }
    }
    
    /**
     * Same delivery rule as notifyRDbInfoCached.
     */
    public void notifyRDbInfoRemovedFromCache(RDbInfo rdb)
    {
    	boolean traceInfo = DSYUtilities.tracingInfo();
    	if (traceInfo)
    		DSYUtilities.traceInfo(CLASSNAME, "notifyRDbInfoRemovedFromCache", "Total number of cache listeners: " + listeners.length);
        for(int i = 0; i < listeners.length; i++)
        {
            if(listeners[i] instanceof RDbInfoCacheListener)
            {
            	if (traceInfo)
            		DSYUtilities.traceInfo(CLASSNAME, "notifyRDbInfoRemovedFromCache", "Notiyfing listener: " + listeners[i].getClass());
               ((RDbInfoCacheListener)listeners[i]).onRDbInfoRemovedFromCache(rdb);
   			}
        }
    }

    /**
     * Callback that fills one cache table. con may be null, in which case the load method takes a
     * pooled connection and releases it itself.
     */
    interface Loader
    {
    	public void run(Connection con);
    }
    
    /**
     * flush runs once before a full load, and update runs once for each loaded set.
     */
    interface AppCacheHandler
    {
    	public void flush();

    	public void update(Application anApp);
    }

    /**
     * Same contract as AppCacheHandler, for subscriptions.
     */
    interface SubCacheHandler
    {
    	public void flush();

    	public void update(Subscription aSub);
    }
    
    /**
     * Orders a Vector in place by the toString of its elements, using a default-locale Collator
     * and putting null elements first. QuickSort drives the sort through compareTo and swap over
     * indices into the array a, so each Sort instance handles one call at a time.
     */
    class Sort extends QuickSort
    {
        Collator collator = Collator.getInstance();
        Object[] a;

        public Vector sort(Vector v)
        {
            if (v == null)
                return null;

            int len;
            // The copy is taken under the Vector's lock, the sort runs without it, and the result
            // is written back under the lock. A Vector of 0 or 1 elements is returned unchanged.
            synchronized (v)
            {
                len = v.size();
                if (len <= 1)
                    return v;
                
                a = new Object[len];
                for (int i=0; i<len; i++)
                    a[i] = v.elementAt(i);
            }
            
            // Sorts the whole copied range, indices 0 through len-1.
            super.sort(0, len-1);
            
            synchronized (v)
            {
                v.removeAllElements();
                for (int i=0; i<len; i++)
                    v.addElement(a[i]);
                
                return v;
            }
        }
        
        public int compareTo(int i, int j)
        {
            Object o1 = a[i];
            Object o2 = a[j];
    
            // Null sorts before any element; for example [b, null, a] becomes [null, a, b].
            if (o1 == null)
            {
                if (o2 == null)
                    return 0;
                else
                    return -1;
            }
            else
            {
                if (o2 == null)
                    return 1;
                else
                    return collator.compare(o1.toString(), o2.toString());
            }
        } 
    
        /**
         * Swaps entries in the private copy only; the Vector is rewritten once sorting ends.
         */
        public void swap(int i, int j)
        {
            Object temp = a[i];
            a[i] = a[j];
            a[j] = temp;
        }
    }

}
