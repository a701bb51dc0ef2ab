package com.ibm.db2ess.metadata;

import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.events.CacheListener;
import com.ibm.db2ess.metadata.factory.AdapterFactory;
import com.ibm.db2ess.metadata.factory.AppFactory;
import com.ibm.db2ess.metadata.factory.MasterFactory;
import com.ibm.db2ess.metadata.factory.MirrorFactory;
import com.ibm.db2ess.metadata.factory.SubFactory;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.util.ConfigChangeRecord;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaData
{
    static final String CLASSNAME = "MetaData";

    static MetaDataCache cache = new MetaDataCache();

    /**
     * Three states: null means not initialised, TRUE means admin side and FALSE means server side.
     * Once one side is set, the other init method throws. Repeating the same side is allowed and
     * runs populateCache again.
     */
    static Boolean initializedForAdminSide = null;

    /**
     * A zero-length array used only as the lock for the refresh in updateCacheIfNotUptoDate and
     * for the cache reads in getSubs and getApps. Its contents are never read.
     */
    static final int[] updateMonitor = new int[0];

    static final String SQL_MAX_CONFIG_CHANGE = "select max(config_level) from dsy"
            + ".config_changes fetch first row only for read only";

    static final String SQL_GET_RESET_DEVICE_LIST = "select type, device_id from dsy.reset_devices";

    static final String SQL_GET_JDBC_MIRROR_IDS_IN_USE = "select id from dsy.jdbc_mirrors "
            + "where id in (select jdbc_mirror_id from dsy.jdbc_subscriptions)";

    static final String SQL_GET_REPL_MIRROR_IDS_IN_USE = "select id from dsy.repl_mirrors "
            + "where id in (select repl_mirror_id from dsy.repl_subscriptions)";

    /**
     * Loads the config change records which have a config_level greater than the given value.
     */
    static final String SQL_METADATA_CHANGE_LIST = "select "
            + "state, object_id, object_name, object_type, "
            + "parent_object_id, parent_object_name, parent_object_type, config_level "
            + "from dsy.config_changes " + "where config_level>?";

    public static final String copyrightNotice = "Licensed Materials - Property of Acme Corp. (c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    public MetaData()
    {
    }

    /**
     * Initialize for server-side use
     */
    public static void initServerSide() throws SQLException
    {
        // The check runs before any factory setup, so a refused call changes nothing. The flag is
        // set only after populateCache succeeds. If that throws, the flag stays as it was and
        // either side may still be chosen.
        if (initializedForAdminSide != null && initializedForAdminSide.equals(Boolean.TRUE))
            throw new IllegalStateException(
                    "Cannot initialize MetaData for server side, once it is already initialized for admin side.");

        MetaDataFactory.initServerSide();
        populateCache();
        initializedForAdminSide = Boolean.FALSE;
    }

    /**
     * Initialize for admin-side use
     */
    public static void initAdminSide() throws SQLException
    {
        if (initializedForAdminSide != null && initializedForAdminSide.equals(Boolean.FALSE))
            throw new IllegalStateException(
                    "Cannot initialize MetaData for admin side, once it is already initialized for server side.");

        MetaDataFactory.initAdminSide();
        populateCache();
        initializedForAdminSide = Boolean.TRUE;
    }

    /**
     * Queries all metadata from the database and populates the cache with it.
     */
    static void populateCache() throws SQLException
    {
        Connection con = null;

        try
        {
            con = MetaDataFactory.getConnection();
            // The cache is reloaded only when its level differs from the database's, so calling
            // this again against an unchanged database loads nothing.
            updateCacheIfNotUptoDate(con);
        }
        finally
        {
            MetaDataFactory.release(con);
        }

    }

    /**
     * Retrieves the subscription with the given name. <p> If the subscription is found in the MetaData cache, it is returned.  
     * Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param name
     *          name of the subscription required
     * @return returns the subscription with the given name. Returns null, if not found. 
     */
    public static Sub getSubByName(String name) throws SQLException
    {
        if (name == null)
            return null;

        Sub s = (Sub)cache.getSubByName(name);

        // A cached subscription that reports itself not valid is loaded again and replaces the
        // cached one. Apps and adapters are reloaded only when absent.
        if ((s == null) || (!s.isValid()))
        {
            Debug.print("Subscription not found in cache. Loading it.");
            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                s = MetaDataFactory.getSubFactory().getSubByName(con, name, true);

                if (s != null) cache.put(s);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }
        return s;
    }

    /**
     * Retrieves the App with the given name. <p> If the App is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param name
     *          App name of the App required
     * @return returns the App with the given name. Returns null, if not found. 
     */
    public static App getAppByName(String name) throws SQLException
    {
        if (name == null)
            return null;

        App app = (App)cache.getAppByName(name);

        if (app == null)
        {
            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                app = MetaDataFactory.getAppFactory().getAppByName(con, name, true);

                if (app != null) cache.put(app);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }
        return app;
    }

    /**
     * Retrieves the Client with the given name. <p> Loads all the devices belonging to this client also. </p>
     * 
     * @param name
     *          client name of the client required
     * @return returns the client with the given name. Returns null, if not found. 
     */
    public static Client getClientByName(String name) throws SQLException
    {
        if (name == null)
            return null;

        // Clients are not cached. Every call reads them from the database on its own connection.
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return MetaDataFactory.getClientFactory().getClientByName(con, name, true);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves the Group with the given name.  <p> Loads all the devices belonging to this Group also. </p>
     * 
     * @param name
     *          Group name of the Group required
     * @return returns the Group with the given name. Returns null, if not found. 
     */
    public static Group getGroupByName(String name) throws SQLException
    {
        if (name == null)
            return null;

        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return MetaDataFactory.getGroupFactory().getGroupByName(con, name, true);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves Device instance with the given Id. <p> Loads all the related subscriptions also. </p>
     * 
     * @param id device id of the device required
     * @return returns the Device with the given ID. Returns null, if not found. 
     */
    public static Device getDevicePlus(String id) throws SQLException
    {
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return getDevicePlus(con, id);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves Device instance with the given Id. <p> Loads all the related subscriptions also. </p>
     * 
     * @param con Connection to gather info on the device
     * @param id device id of the device required
     * @return returns the Device with the given ID. Returns null, if not found. 
     */
    public static Device getDevicePlus(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        return MetaDataFactory.getDeviceFactory().getDevicePlus(con, id);
    }

    /**
     * Retrieves a client's Device instance with the given Id. <p> Loads all the related subscriptions also. </p>
     * 
     * @param id
     *          device id of the device required
     * @param parentClient
     *          client the Device should belong to
     * @return returns the Device with the given ID. Returns null, if not found. 
     */
    public static Device getDevicePlus(String id, Client parentClient) throws SQLException
    {
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return getDevicePlus(con, id, parentClient);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves a client's Device instance with the given Id. <p> Loads all the related subscriptions also. </p>
     * 
     * @param con
     *          Connection to gather info on the device
     * @param id
     *          device id of the device required
     * @param parentClient
     *          client the Device should belong to
     * @return returns the Device with the given ID. Returns null, if not found. 
     */
    public static Device getDevicePlus(Connection con, String id, Client parentClient) throws SQLException
    {
        if (id == null)
            return null;

        return MetaDataFactory.getDeviceFactory().getDevicePlus(con, id, parentClient);
    }

    /**
     * Retrieves the Adapter with the given name. <p> If the Adapter is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param name adapter name of the Adapter required
     * @return returns the Adapter with the given name. Returns null, if not found. 
     */
    public static Adapter getAdapterByName(String name) throws SQLException
    {
        if (name == null)
            return null;

        Adapter adapter = (Adapter)cache.getAdapterByName(name);
        if (adapter == null)
        {
            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                adapter = MetaDataFactory.getAdapterFactory().getAdapterByName(con, name);

                if (adapter != null) cache.put(adapter);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }

        return adapter;
    }

    /**
     * Retrieves the subscription with the given Id. <p> If the subscription is found in the MetaData cache, it is returned.  
     * Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id 
     *          id of the subscription required
     * @return 
     *          returns the subscription with the given id. Returns null, if not found. 
     */
    public static Sub getSubById(String id) throws SQLException
    {
        if (id == null)
            return null;

        Sub s = (Sub)cache.getSubById(id);

        if ((s == null) || (!s.isValid()))
        {
            Debug.print("Subscription not found in cache. Loading it.");
            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                s = MetaDataFactory.getSubFactory().getSubById(con, id, true);

                if (s != null) cache.put(s);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }
        return s;
    }

    /**
     * Retrieves the App with the given Id. <p> If the App is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id  id of the App required
     * @return returns the App with the given id. Returns null, if not found. 
     */
    public static App getAppById(String id) throws SQLException
    {
        if (id == null)
            return null;

        App app = (App)cache.getAppById(id);

        if (app == null)
        {
            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                app = MetaDataFactory.getAppFactory().getAppById(con, id, true);

                if (app != null) cache.put(app);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }
        return app;
    }

    /**
     * Retrieves the Client with the given Id. <p> Loads all Devices belonging to the client. </p>
     * 
     * @param id 
     *      id of the client required
     * @return 
     *      returns the Client with the given id, or null if not found. 
     */
    public static Client getClientById(String id) throws SQLException
    {
        if (id == null)
            return null;

        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return MetaDataFactory.getClientFactory().getClientById(con, id, true);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves the Group with the given Id. <p> Loads all Devices belonging to the Group. </p>
     * 
     * @param id 
     *      id of the group required
     * @return 
     *      returns the Group with the given id, or null if not found. 
     */
    public static Group getGroupById(String id) throws SQLException
    {
        if (id == null)
            return null;

        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return MetaDataFactory.getGroupFactory().getGroupById(con, id, true);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves the Adapter with the given Id. <p> If the Adapter is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id 
     *      id of the Adapter required
     * @return 
     *      returns the Adapter with the given id. Returns null, if not found. 
     */
    public static Adapter getAdapterById(String id) throws SQLException
    {
        if (id == null)
            return null;

        Adapter adapter = (Adapter)cache.getAdapterById(id);
        if (adapter == null)
        {
            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                adapter = MetaDataFactory.getAdapterFactory().getAdapterById(con, id);

                if (adapter != null) cache.put(adapter);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }

        return adapter;
    }

    /**
     * Returns the MetaDataCache instance. 
     */
    public static MetaDataCache getCache()
    {
        return cache;
    }

    /**
     * Retrieves the subscription with the given name. <p> If the subscription is found in the MetaData cache, it is returned.  
     * Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param con 
     *          Database connection
     * @param name 
     *          name of the subscription required
     * @return 
     *          returns the subscription with the given name. Returns null, if not found. 
     */
    public static Sub getSubByName(Connection con, String name) throws SQLException
    {
        if (name == null)
            return null;

        // con belongs to the caller and is not released here. It is used only on a cache miss.
        Sub s = (Sub)cache.getSubByName(name);

        if ((s == null) || (!s.isValid()))
        {
            Debug.print("Subscription not found in cache. Loading it.");

            s = MetaDataFactory.getSubFactory().getSubByName(con, name, true);

            if (s != null) cache.put(s);
        }
        return s;
    }

    /**
     * Retrieves the App with the given name. <p> If the App is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param name App name of the App required
     * @return returns the App with the given name. Returns null, if not found. 
     */
    public static App getAppByName(Connection con, String name) throws SQLException
    {
        if (name == null)
            return null;

        App app = (App)cache.getAppByName(name);

        if (app == null)
        {
            app = MetaDataFactory.getAppFactory().getAppByName(con, name, true);

            if (app != null) cache.put(app);
        }
        return app;
    }

    /**
     * Retrieves the Client with the given name. <p> Loads all the devices belonging to this client also. </p>
     * 
     * @param name client name of the client required
     * @return returns the client with the given name. Returns null, if not found. 
     */
    public static Client getClientByName(Connection con, String name) throws SQLException
    {
        if (name == null)
            return null;

        return MetaDataFactory.getClientFactory().getClientByName(con, name, true);
    }

    /**
     * Retrieves the Group with the given name. <p> Loads all the devices belonging to this group also. </p>
     * 
     * @param name group name of the group required
     * @return returns the group with the given name. Returns null, if not found. 
     */
    public static Group getGroupByName(Connection con, String name) throws SQLException
    {
        if (name == null)
            return null;

        return MetaDataFactory.getGroupFactory().getGroupByName(con, name, true);
    }

    /**
     * Retrieves the Adapter with the given name. <p> If the Adapter is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param name 
     *          adapter name of the Adapter required
     * @return 
     *          returns the Adapter with the given name. Returns null, if not found. 
     */
    public static Adapter getAdapterByName(Connection con, String name) throws SQLException
    {
        if (name == null)
            return null;

        Adapter adapter = (Adapter)cache.getAdapterByName(name);
        if (adapter == null)
        {
            adapter = MetaDataFactory.getAdapterFactory().getAdapterByName(con, name);
            if (adapter != null) cache.put(adapter);
        }

        return adapter;
    }

    /**
     * Retrieves the subscription with the given Id. <p> If the subscription is found in the MetaData cache, it is returned.  
     * Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param con 
     *          Database connection
     * @param id
     *          id of the subscription required
     * @return 
     *          returns the subscription with the given id. Returns null, if not found. 
     */
    public static Sub getSubById(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        Sub s = (Sub)cache.getSubById(id);

        if ((s == null) || (!s.isValid()))
        {
            Debug.print("Subscription not found in cache. Loading it.");

            s = MetaDataFactory.getSubFactory().getSubById(con, id, true);

            if (s != null) cache.put(s);
        }
        return s;
    }

    /**
     * Retrieves the App with the given Id. <p> If the App is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id
     *          app id of the App required
     * @return 
     *          returns the App with the given id. Returns null, if not found. 
     */
    public static App getAppById(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        App app = (App)cache.getAppById(id);

        if (app == null)
        {
            app = MetaDataFactory.getAppFactory().getAppById(con, id, true);

            if (app != null) cache.put(app);
        }
        return app;
    }

    /**
     * Retrieves the Client with the given Id. <p> Loads all the devices belonging to this client also. </p>
     * 
     * @param id client id of the client required
     * @return returns the client with the given id. Returns null, if not found. 
     */
    public static Client getClientById(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        return MetaDataFactory.getClientFactory().getClientById(con, id, true);
    }

    /**
     * Retrieves the Group with the given Id. <p> Loads all the devices belonging to this group also. </p>
     * 
     * @param id group id of the group required
     * @return returns the group with the given id. Returns null, if not found. 
     */
    public static Group getGroupById(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        return MetaDataFactory.getGroupFactory().getGroupById(con, id, true);
    }

    /**
     * Retrieves the Adapter with the given Id. <p> If the Adapter is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id id of the Adapter required
     * @return returns the Adapter with the given id. Returns null, if not found. 
     */
    public static Adapter getAdapterById(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        Adapter adapter = (Adapter)cache.getAdapterById(id);
        if (adapter == null)
        {
            adapter = MetaDataFactory.getAdapterFactory().getAdapterById(con, id);
            if (adapter != null) cache.put(adapter);
        }

        return adapter;
    }

    /**
     * Retrieves the Mirror with the given database name. <p> If the Mirror is not found in the MetaData cache, the cache is brought up to date and searched again. </p>
     * 
     * @param dbname 
     *      database name of the mirror
     * @return 
     *      returns the mirror with the given name. Returns null, if not found. 
     */
    public static Mirror getMirrorByName(String dbname) throws SQLException
    {
        if (dbname == null)
            return null;

        Mirror mirror = getCachedMirrorByName(dbname);

        // On a miss, the whole cache is refreshed if the database config level has moved. A new
        // mirror (inserted without a level change) is then loaded from the database, as in
        // getMirrorById.
        if (mirror == null)
        {
            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                MetaData.updateCacheIfNotUptoDate(con);

                // Again attempt to find mirror in cache, as server may have 
                // reloaded its metadata cache.
                mirror = getCachedMirrorByName(dbname);
                if (mirror == null)
                {
                    List all = new ArrayList(MetaDataFactory.getMirrorFactory().getJdbcMirrors(con));
                    all.addAll(MetaDataFactory.getMirrorFactory().getReplMirrors(con));
                    for (int i = 0; i < all.size(); i++)
                        if (cache.getMirrorById(((Mirror)all.get(i)).getId()) == null)
                            cache.put((Mirror)all.get(i));
                    mirror = getCachedMirrorByName(dbname);
                }
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }

        // A mirror with no master gets every cached subscription with a matching mirror id
        // attached to it. This runs on every call for such a mirror, so includeSub sees the same
        // subscriptions again each time. Each matching subscription must be an RDbSub, or the cast
        // fails.
        if (mirror != null && mirror.getMaster() == null) {
            List subs = cache.subs_.list();
            for (int i = 0; i < subs.size(); i++) {
                Sub aSub = (Sub)subs.get(i);
                Mirror aMirror = aSub.getMirror();
                if ((aMirror != null) && aMirror.getId().equals(mirror.getId())) {
                    mirror.includeSub((RDbSub)aSub);
                }
            }
            return mirror;  	
        }
        else
        {
            return mirror;
        }
    }

    /**
     * Helper method to getMirrorByName(String)
     */
    static Mirror getCachedMirrorByName(String dbname)
    {

        // first try name as given, 
        Mirror mirror = null;
        // Three case-insensitive passes over the cached mirrors, with no database access. The
        // first is an exact match. If dbname carries the jdbc:db2: prefix, the second compares it
        // with each stored name plus the prefix. Otherwise the third compares the prefixed dbname
        // with the stored names. For example, "JDBC:DB2:mydb" finds a mirror stored as "mydb", and
        // "mydb" finds one stored as "jdbc:db2:mydb".
        List list = cache.mirrors_.list();

        // the database name may or may not carry the "jdbc:db2:" prefix
        int n = list.size();
        for (int i = 0; i < n; i++)
        {
            mirror = (Mirror)list.get(i);

            if (dbname.equalsIgnoreCase(mirror.getDatabase()))
                    return mirror;
        }

        // did the caller prefix db with jdbc:db2:?
        if (dbname.toLowerCase().startsWith("jdbc:db2:"))
        {
            // we were given jdbc:db2:mydb, 
            // so try mydb
            int count = list.size();
            for (int i = 0; i < count; i++)
            {
                mirror = (Mirror)list.get(i);
                String temp = "jdbc:db2:" + mirror.getDatabase();
                if (dbname.equalsIgnoreCase(temp))
                        return mirror;
            }

            // A prefixed name that failed both of its passes is not tried with the prefix added
            // again. The result is null.
            return null;
        }

        // first search did not find with simple name.
        // perhaps they want jdbc:db2:dbname
        dbname = "jdbc:db2:" + dbname;

        int count = list.size();
        for (int i = 0; i < count; i++)
        {
            mirror = (Mirror)list.get(i);

            if (dbname.equalsIgnoreCase(mirror.getDatabase()))
                    return mirror;
        }

        // found nothing
        return null;
    }

    /**
     * Retrieves the Mirror with the given id. <p> If the Mirror is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id 
     *          id of the mirror
     * @return 
     *        returns the mirror with the given id. Returns null, if not found. 
     */
    public static Mirror getMirrorById(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        Mirror mirror = (Mirror)cache.getMirrorById(id);
        if (mirror == null)
        {
            // JDBC mirrors are tried before replication mirrors. The first kind that returns a
            // mirror wins, and only that one is cached.
            mirror = MetaDataFactory.getMirrorFactory().getJdbcMirrorById(con, id);
            if (mirror != null)
                cache.put(mirror);
            else
            {
                mirror = MetaDataFactory.getMirrorFactory().getReplMirrorById(con, id);
                if (mirror != null)
                        cache.put(mirror);
            }
        }

        return mirror;
    }

    /**
     * Retrieves the Master with the given id. <p> If the Master is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id 
     *          id of the master
     * @return 
     *        returns the master with the given id. Returns null, if not found. 
     */
    public static Master getMasterById(Connection con, String id) throws SQLException
    {
        if (id == null)
            return null;

        Master master = (Master)cache.getMasterById(id);
        if (master == null)
        {
            // JDBC masters are tried before replication masters. The first found is the one cached
            // and returned.
            master = MetaDataFactory.getMasterFactory().getJdbcMasterById(con, id);
            if (master != null)
                cache.put(master);
            else
            {
                master = MetaDataFactory.getMasterFactory().getReplMasterById(con, id);
                if (master != null) cache.put(master);
            }
        }

        return master;
    }

    /**
     * Retrieves the Mirror with the given Id. <p> If the Mirror is found in the MetaData cache, it is returned.  Otherwise, it is loaded from the database and added to the cache. </p>
     * 
     * @param id 
     *      id of the Mirror
     * @return 
     *      returns the Mirror with the given id. Returns null, if not found. 
     */
    public static Mirror getMirrorById(String id) throws SQLException
    {
        if (id == null)
            return null;

        Mirror mirror = (Mirror)cache.getMirrorById(id);
        if (mirror == null)
        {
            Debug.print("Mirror not found in cache. Loading it.");

            Connection con = null;
            try
            {
                con = MetaDataFactory.getConnection();

                mirror = getMirrorById(con, id);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }
        // Same attachment of cached subscriptions as in getMirrorByName. It runs on every call,
        // whether the mirror came from the cache or the database.
        if (mirror != null && mirror.getMaster() == null) {
            List subs = cache.subs_.list();
            for (int i = 0; i < subs.size(); i++) {
                Sub aSub = (Sub)subs.get(i);
                Mirror aMirror = aSub.getMirror();
                if ((aMirror != null) && aMirror.getId().equals(mirror.getId())) {
                    mirror.includeSub((RDbSub)aSub);
                }
            }
            return mirror;  	
        }
        else
        {
            return mirror;
        }
    }
    /**
     * Retrieves the master with the given id
     */
    public static Master getMasterById(String id) throws SQLException
    {
        if (id == null)
            return null;
        Master m = (Master)cache.getMasterById(id);

        if (m == null)
        {
            Debug.print("Master not found in cache. Loading it.");

            Connection con = null;

            try
            {
                con = MetaDataFactory.getConnection();
                m = getMasterById(con, id);
            }
            finally
            {
                MetaDataFactory.release(con);
            }
        }

        return m;
    }

    /**
     * Retrieves the mirrors used by the subscriptions of types 1 and 2
     */
    public static List getMirrorsInUse() throws SQLException
    {
        // Mask 3 admits any subscription whose type uses no bits beyond 1 and 2, so types 0, 1, 2
        // and 3 all pass. Each must be an RDbSub with a non-null mirror, or the cast or getId
        // fails.
        List subs = getSubs(3);

        // hash map so we don't get duplicates
        Map mirrors = new HashMap();
        int n = subs.size();
        for (int i = 0; i < n; i++)
        {
            Mirror aMirror = ((RDbSub)subs.get(i)).getMirror();

            mirrors.put(aMirror.getId(), aMirror);
        }

        return new ArrayList(mirrors.values());
    }

    /**
     * Get all mirrors
     */
    public static List getMirrors() throws SQLException
    {
        // The cache is read as it stands, with no level check, unlike getSubs and getApps.
        return cache.mirrors_.list();
    }

    /**
     * Compares the highest config level in the database with the config level of the cache and
     * reloads the cache if they differ. Returns the config level read from the database, or -1
     * if none was found.
     */
    public static int updateCacheIfNotUptoDate(Connection conn) throws SQLException
    {

        Debug.print("Checking to see if cache is up-to-date");

        PreparedStatement maxCLStmt = null;
        ResultSet maxCLRS = null;

        try
        {
            int configLevel = -1;
            maxCLStmt = conn.prepareStatement(SQL_MAX_CONFIG_CHANGE);
            maxCLRS = maxCLStmt.executeQuery();
            // An aggregate max always yields one row. On an empty config_changes table its value
            // is SQL NULL, which getInt reads as 0. So -1 comes back only if no row is returned at
            // all, and 0 can mean that no change is recorded.
            if (maxCLRS.next())
            {
                configLevel = maxCLRS.getInt(1);

                // The compare, clear, reload and level update run under one lock, so two callers
                // that both see a stale level cannot interleave one's clear with the other's
                // reload. The max query runs outside the lock. A caller that waited here compares
                // its own reading again and skips the reload if another thread already brought the
                // cache to that level.
                synchronized (updateMonitor)
                {
                    Debug.print("Config Level in dsyctldb: " + configLevel);
                    Debug.print("Config Level of the cache: " + getCacheConfigLevel());

                    // Any difference triggers a full reload, not only a higher database level.
                    // Nothing here updates the cache incrementally.
                    if (configLevel != getCacheConfigLevel())
                    {
                        // Clearing first is required because reload only adds entries with putAll.
                        // Without it, objects deleted from the database would stay cached.
                        clearCache();

                        Debug.print("Reloading cache.");
                        reload(conn);
                        // The level is stored only after reload returns. If reload throws, this
                        // line is skipped and the new level is not recorded, so a later call can
                        // try again.
                        getCache().setConfigLevel(configLevel);
                        try
                        {
                            // Failures here are traced and swallowed. The metadata cache is
                            // already reloaded and its level set, and a failed flush must neither
                            // undo that nor reach the caller.
                            DSYDatabase.flushLocalCache();
                            BlockMechanism.getSingleInstance(DSYDatabase.isRunningInServer()).refreshCachedBlocks();
                        }
                        catch (Exception ex)
                        {
                            DSYUtilities.traceException(CLASSNAME, "updateCacheIfNotUptoDate", ex);
                        }
                    }
                }
            }
            return configLevel;
        }
        finally
        {
            Util.close(maxCLRS);
            Util.close(maxCLStmt);
        }
    }

    /**
     * Opens and releases its own connection around the check and returns the level read from the
     * database.
     */
    public static int updateCacheIfNotUptoDate() throws SQLException
    {
        Connection con = null;

        try
        {
            con = MetaDataFactory.getConnection();

            return updateCacheIfNotUptoDate(con);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves the subscriptions in the system
     */
    public static List getSubs() throws SQLException
    {
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return getSubs(con);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves the subscriptions in the system
     */
    public static List getSubs(Connection con) throws SQLException
    {
        MetaData.updateCacheIfNotUptoDate(con);

        synchronized (updateMonitor)
        {
            return new ArrayList(cache.subs_.list());
        }
    }

    /**
     * Retrieves the subscriptions whose type is among the given types
     */
    public static List getSubs(int subscriptionTypes) throws SQLException
    {
        // getSubs() checks the config level first, so the filter runs on refreshed data.
        List list = getSubs();
        List filtered = new ArrayList();
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            Sub sub = (Sub)iter.next();
            int type = sub.getType();
            // A subscription is kept when every bit of its type is in the mask. With mask 3, type
            // 1 gives 1 & 3 = 1 and is kept, while type 4 gives 4 & 3 = 0 and is dropped. Type 0
            // passes every mask.
            if ((type & subscriptionTypes) == type) filtered.add(sub);
        }

        return filtered;
    }

    /**
     * Retrieves the subscriptions whose type is among the given types
     */
    public static List getSubs(Connection con, int subscriptionTypes) throws SQLException
    {
        MetaData.updateCacheIfNotUptoDate(con);

        List filtered = new ArrayList();
        synchronized (updateMonitor)
        {
            Iterator iter = cache.subs_.list().iterator();
            while (iter.hasNext())
            {
                Sub sub = (Sub)iter.next();
                int type = sub.getType();
                if ((type & subscriptionTypes) == type) filtered.add(sub);
            }
        }
        return filtered;
    }

    /**
     * Retrieves the apps in the system
     */
    public static List getApps() throws SQLException
    {
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return getApps(con);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves the apps in the system
     */
    public static List getApps(Connection con) throws SQLException
    {
        MetaData.updateCacheIfNotUptoDate(con);
        synchronized (updateMonitor)
        {
            return new ArrayList(cache.apps_.list());
        }
    }

    /**
     * Retrieves a list of groups
     */
    public static List getGroups() throws SQLException
    {
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return getGroups(con);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves a list of groups
     */
    public static List getGroups(Connection con) throws SQLException
    {
        // Groups are read from the database, not the cache. So toXML's group and client entries
        // are always current, while the other kinds come from the cache as it stands.
        return MetaDataFactory.getGroupFactory().getGroups(con);
    }

    /**
     * Retrieves a list of clients
     */
    public static List getClients() throws SQLException
    {
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return getClients(con);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Retrieves a list of clients
     */
    public static List getClients(Connection con) throws SQLException
    {
        return MetaDataFactory.getClientFactory().getClients(con);
    }

    //***************************************************BLOCKING METHODS *****************************************************************
    public static boolean blockSub(String aSubId) throws Exception
    {
        BlockMechanism b = BlockMechanism.getSingleInstance(DSYDatabase.isRunningInServer());

        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "blockSub", "calling BlockMechanism.blockSubscriptionDB(" + aSubId + ")");
        b.blockSubscriptionDB(aSubId);
        if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "blockSub", "return  BlockMechanism.blockSubscriptionDB(" + aSubId + ")");

        // The block is written first, then every alive server is asked whether the subscription's
        // thread is quiesced. That answer is returned as it is, and a false result leaves the
        // block in place.
        boolean successful = DSYDatabase.executeOnAllAliveServers("isSubscriptionThreadQuiesced", new Object[] {aSubId});
        return successful;
    }

    public static void unblockSub(String aSubId) throws Exception
    {
        BlockMechanism b = BlockMechanism.getSingleInstance(DSYDatabase.isRunningInServer());
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo(CLASSNAME, "unblockSub", "calling BlockMechanism.unblockSubscriptionDB(" + aSubId
                    + ")");
        b.unblockSubscriptionDB(aSubId);
        if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(CLASSNAME, "unblockSub", "return  BlockMechanism.unblockSubscriptionDB(" + aSubId
                        + ")");
    }

    public static void addAppCacheListener(CacheListener l)
    {
        cache.apps_.addListener(l);
    }

    public static void addSubCacheListener(CacheListener l)
    {
        cache.subs_.addListener(l);
    }

    public static void addAdapterCacheListener(CacheListener l)
    {
        cache.adapters_.addListener(l);
    }

    public static void addMasterCacheListener(CacheListener l)
    {
        cache.masters_.addListener(l);
    }

    public static void addMirrorCacheListener(CacheListener l)
    {
        cache.mirrors_.addListener(l);
    }

    public static void removeAppCacheListener(CacheListener l)
    {
        cache.apps_.removeListener(l);
    }

    public static void removeSubCacheListener(CacheListener l)
    {
        cache.subs_.removeListener(l);
    }

    public static void removeAdapterCacheListener(CacheListener l)
    {
        cache.adapters_.removeListener(l);
    }

    public static void removeMasterCacheListener(CacheListener l)
    {
        cache.masters_.removeListener(l);
    }

    public static void removeMirrorCacheListener(CacheListener l)
    {
        cache.mirrors_.removeListener(l);
    }

    ////////////////////////Helper methods to be executed on server side///////////////////////////////////////////

    /**
     * Loads up the metadata cache from database immediately with a given connection
     */
    public static void reload(Connection con) throws SQLException
    {
        //unload all cached custom logic policies
        if (CustomLogic.globalCLPolicyCache_.size() > 0)
        {
            synchronized (CustomLogic.globalCLPolicyCache_)
            {
                // Mark phase. Each record is an Object[] with the policy in slot 0 and an in-use
                // flag in slot 1. All flags are set to Boolean.FALSE before the loads below, and
                // only records whose flag is changed during those loads survive the sweep after
                // them.
                Enumeration enumeration = CustomLogic.globalCLPolicyCache_.elements();
                while (enumeration.hasMoreElements())
                {
                    Object[] clPolicyRecord = (Object[])enumeration.nextElement();
                    clPolicyRecord[1] = Boolean.FALSE; //mark this as not in use
                }
            }
        }

        // This is the live cache object, not a fresh copy. Each putAll below is visible to readers
        // at once, and a failure part-way leaves the kinds loaded so far in place.
        MetaDataCache latest = cache;

        //reload adapters
        AdapterFactory af = MetaDataFactory.getAdapterFactory();
        latest.adapters_.putAll(af.getAdapters(con));

        //reload masters
        MasterFactory msf = MetaDataFactory.getMasterFactory();
        // JDBC and replication masters go into one map, so getMasterById finds either kind by id.
        // Mirrors below are handled the same way.
        latest.masters_.putAll(msf.getJdbcMasters(con));
        latest.masters_.putAll(msf.getReplMasters(con));

        //reload mirrors
        MirrorFactory mrf = MetaDataFactory.getMirrorFactory();
        latest.mirrors_.putAll(mrf.getJdbcMirrors(con));
        latest.mirrors_.putAll(mrf.getReplMirrors(con));

        //reload subs
        SubFactory sf = MetaDataFactory.getSubFactory();
        latest.subs_.putAll(sf.getSubs(con, true));

        //reload apps
        AppFactory apf = MetaDataFactory.getAppFactory();
        latest.apps_.putAll(apf.getApps(con, true));

        if (CustomLogic.globalCLPolicyCache_.size() > 0)
        {
            synchronized (CustomLogic.globalCLPolicyCache_)
            {
                //find out the unused global custom logic instances and destroy them

                Set entries = CustomLogic.globalCLPolicyCache_.entrySet();
                Iterator iter = entries.iterator();
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry)iter.next();
                    Object[] clPolicyRecord = (Object[])entry.getValue();
                    // This compares by identity, so only the Boolean.FALSE constant counts as
                    // unused. Anything marking a record in use must store another value, and a
                    // separately created false Boolean would keep the record alive.
                    if (clPolicyRecord[1] == Boolean.FALSE)
                    {
                        //not in use
                        try
                        {
                            ((CustomLogicPolicy)clPolicyRecord[0]).destroy();

                            // Removing through the iterator drops the entry while the entry set is
                            // being walked, without a ConcurrentModificationException. When
                            // destroy throws CLException, the entry is kept and still marked
                            // unused, so the next reload tries it again. Any other exception
                            // propagates out of reload.
                            iter.remove(); //get rid of this entry
                        }
                        catch (CLException ex)
                        {
                            DSYUtilities.traceException(CLASSNAME, "reload", ex);
                        }

                    }
                }
            }
        }

    }

    /**
     * Clears the cache immediately
     */
    public static void clearCache()
    {
        cache.clear();
    }

    /**
     * Builds the add (1) or drop (2) XML for all cached metadata, groups and clients.
     */
    public static String toXML(int xmlType) throws SQLException
    {
        // Only 1 (add) and 2 (drop) are accepted. Anything else throws before any output is built.
        if (xmlType != 1 && xmlType != 2)
            throw new IllegalArgumentException("xmlType should be one of XMLTool.ADD, XMLTool.REMOVE");

        // The initial capacity is 32 K characters, and the buffer grows past that as needed.
        StringBuffer sb = new StringBuffer(1024 * 32);

        Iterator iter = null;
        // The add order writes masters, mirrors and adapters before subscriptions and apps, with
        // groups and clients last. The drop order starts with clients and groups and ends with
        // mirrors, masters and adapters. Keep both orders in step when adding a kind.
        if (xmlType == 1)
        {
            iter = cache.masters_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.mirrors_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.adapters_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.subs_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.apps_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = getGroups().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = getClients().iterator();
            appendXMLForEach(sb, iter, xmlType);
        }
        else if (xmlType == 2)
        {
            iter = getClients().iterator();
            appendXMLForEach(sb, iter, xmlType);
            iter = getGroups().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.apps_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.subs_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.mirrors_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.masters_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);

            iter = cache.adapters_.list().iterator();
            appendXMLForEach(sb, iter, xmlType);
        }

        return sb.toString();
    }

    private static void appendXMLForEach(StringBuffer sb, Iterator iter, int xmlType)
    {
        Domain anItem;
        if (xmlType == 1)
        {
            while (iter.hasNext())
            {
                // Every element of every list passed in must be a Domain. Otherwise the cast
                // throws and the partly built buffer is lost with the exception.
                anItem = (Domain)iter.next();
                anItem.getAddXML(sb, 1);
            }
        }
        else if (xmlType == 2)
        {
            while (iter.hasNext())
            {
                anItem = (Domain)iter.next();
                anItem.getDropXML(sb, 1);
            }
        }
    }

    public static int getCacheConfigLevel()
    {
        return cache.getConfigLevel();
    }

    public static void cleanMirrorsFromResetDevices() throws SQLException
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            con = MetaDataFactory.getConnection();
            stmt = con.createStatement();

            // first put required entries in list
            rs = stmt.executeQuery(SQL_GET_RESET_DEVICE_LIST);

            // Each entry joins type and device id with an underscore. For example, type "k" and id
            // "abc2" give "k_abc2". This list is what resetDevices receives.
            ArrayList list = new ArrayList();
            while (rs.next())
                list.add(rs.getString(1) + '_' + rs.getString(2));

            // The result set is closed before the same Statement runs the delete. It is set to
            // null so the outer finally does not close it again. The delete that follows removes
            // every reset row, even when none were read.
            Util.close(rs);
            rs = null;

            // then remove these entries from reset list
            stmt.executeUpdate("delete from dsy.reset_devices");

            // Find out which ones are Jdbc mirrors and which are Repl mirrors. 
            Mirror mirror;
            String id;

            // With no reset devices, no mirror is touched.
            if (list.size() > 0)
            {

                // get JDBC mirrors
                try
                {
                    // Only mirrors referenced by at least one subscription are reset. JDBC and
                    // replication mirrors come from separate tables and are handled in two passes.
                    rs = stmt.executeQuery(SQL_GET_JDBC_MIRROR_IDS_IN_USE);

                    while (rs.next())
                    {
                        // Ids arrive as raw bytes and are converted to a hex string before the
                        // lookup by id.
                        id = DSYUtilities.toHex(rs.getBytes(1));
                        mirror = MetaData.getMirrorById(con, id);
                        if (mirror != null) mirror.resetDevices(list);
                    }
                }
                finally
                {
                    Util.close(rs);
                    rs = null;
                }

                // get Repl mirrors
                try
                {
                    rs = stmt.executeQuery(SQL_GET_REPL_MIRROR_IDS_IN_USE);

                    while (rs.next())
                    {
                        id = DSYUtilities.toHex(rs.getBytes(1));
                        mirror = MetaData.getMirrorById(con, id);
                        if (mirror != null) mirror.resetDevices(list);
                    }
                }
                finally
                {
                    Util.close(rs);
                    rs = null;
                }
            }
        }
        finally
        {
            Util.close(rs);
            Util.close(stmt);
            MetaDataFactory.release(con);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // end of server side methods above
    // ////////////////////////////////////////////////////////////////////
    public static void main(String[] args)
    {
        Connection con = null;
        PreparedStatement stmt = null;

        try
        {

            // This fixes the JVM to the admin side. A later initServerSide in the same process
            // would throw.
            MetaData.initAdminSide();

            System.out.println(MetaData.toXML(1));
            String sql = "insert into dsy"
                    + ".devices(id,type,client_id,enabled,dirty,version,config_level) values("
                    + "'abc2'"
                    + ","
                    + "'k'"
                    + ","
                    + "(select id from dsy"
                    + ".clients where name='nurse1')"
                    + ", "
                    + "'"
                    + "Y"
                    + "'"
                    + ","
                    + "'"
                    + "Y"
                    + "'"
                    + ","
                    + "'version'" + ", " + (-1) + ")";
            con = MetaDataFactory.getConnection();
            stmt = con.prepareStatement(sql);
            stmt.executeUpdate();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            Util.close(stmt);
            MetaDataFactory.release(con);
        }
    }

    /**
     * Looks up a client by its name and LTPA token.
     * 
     * @param name client name
     * @param ltpaTokenString LTPA token
     * @return a Client object
     */
    public static Client getClientByName(String name, String ltpaTokenString) throws DSYLDAPException, SQLException
    {
        // Unlike the other lookups, a null name is not rejected here but passed on to the factory.
        Connection con = null;
        try
        {
            con = MetaDataFactory.getConnection();

            return MetaDataFactory.getClientFactory().getClientByNameAndLtpaToken(con, name, ltpaTokenString, true);
        }
        finally
        {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Loads the config change records with a config level above the given one.
     * 
     * @param con database connection
     * @param afterThisConfigLevel config level after which changes are loaded
     * @throws SQLException
     */
    public static List loadConfigChangeList(Connection con, int afterThisConfigLevel) throws SQLException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        ArrayList changes = new ArrayList();

        try
        {
            pStmt = con.prepareStatement(SQL_METADATA_CHANGE_LIST);
            // The comparison is strictly greater. Passing 5 returns records at level 6 and above,
            // so passing the cache's current level yields only changes after it.
            pStmt.setInt(1, afterThisConfigLevel);

            rs = pStmt.executeQuery();

            while (rs.next())
            {
                ConfigChangeRecord cd = new ConfigChangeRecord(rs);
                changes.add(cd);
            }
        }
        finally
        {
            Util.close(rs);
            Util.close(pStmt);
        }
        DSYUtilities.traceInfo(CLASSNAME, "loadConfigChangeList", "Config Changes=" + changes);

        return changes;
    }

    public static List getCustomLogicPolicies()
    {
        synchronized (CustomLogic.globalCLPolicyCache_)
        {
            // The policies are copied out under the lock, so a caller such as destroyServerSide
            // can call destroy on them without holding it.
            ArrayList list = new ArrayList(CustomLogic.globalCLPolicyCache_.size());
            Enumeration enumeration = CustomLogic.globalCLPolicyCache_.elements();
            while (enumeration.hasMoreElements())
            {
                Object[] ref = (Object[])enumeration.nextElement();
                list.add(ref[0]);
            }
            return list;
        }
    }

    public static void destroyServerSide()
    {
        List clList = getCustomLogicPolicies();

        // Each failure, of any Throwable, is traced and the loop continues, so one policy cannot
        // stop the rest. The records stay in the global cache, and the metadata cache is not
        // cleared.
        for (int i = 0; i < clList.size(); i++)
        {
            try
            {
                ((CustomLogicPolicy)clList.get(i)).destroy();
            }
            catch (Throwable t)
            {
                DSYUtilities.traceException(CLASSNAME, "destroyServerSide", t);
            }
        }

    }

}
