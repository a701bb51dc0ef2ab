/*
 * Holds process-wide static instances of every metadata factory and of the connection factory, and
 * picks their implementations for either the admin side or the server side. Loading the class runs
 * initAdminSide, so admin-side implementations are in place before any getter is reached;
 * initServerSide replaces them when it is called later. Both init methods set DSYDatabase's
 * running-in-server flag first, then ask DSYDatabase whether LDAP is supported to choose the
 * client and group factories (and, on the admin side, the device factory). Getters and setters
 * read and replace the shared static fields, and getConnection and release forward to whichever
 * ConnectionFactory is current at that moment.
 */
package com.ibm.db2ess.metadata;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.ac.DefaultClientDeviceFactoryImpl;
import com.ibm.db2ess.metadata.ac.DefaultGroupFactoryImpl;
import com.ibm.db2ess.metadata.ac.LDAPClientDeviceFactoryImpl;
import com.ibm.db2ess.metadata.ac.LDAPGroupFactoryImpl;
import com.ibm.db2ess.metadata.ac.ServerSideClientFactoryImpl;
import com.ibm.db2ess.metadata.ac.ServerSideDeviceFactoryImpl;
import com.ibm.db2ess.metadata.ac.ServerSideLDAPClientFactoryImpl;
import com.ibm.db2ess.metadata.datasrc.DefaultMasterFactoryImpl;
import com.ibm.db2ess.metadata.datasrc.DefaultMirrorFactoryImpl;
import com.ibm.db2ess.metadata.factory.AdapterFactory;
import com.ibm.db2ess.metadata.factory.AppFactory;
import com.ibm.db2ess.metadata.factory.ClientFactory;
import com.ibm.db2ess.metadata.factory.DeviceFactory;
import com.ibm.db2ess.metadata.factory.GUIFactory;
import com.ibm.db2ess.metadata.factory.GroupFactory;
import com.ibm.db2ess.metadata.factory.MasterFactory;
import com.ibm.db2ess.metadata.factory.MirrorFactory;
import com.ibm.db2ess.metadata.factory.SubFactory;
import com.ibm.db2ess.metadata.sub.DefaultAdapterFactoryImpl;
import com.ibm.db2ess.metadata.sub.DefaultAppSubFactoryImpl;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.Connection;
import java.sql.SQLException;

public class MetaDataFactory 
{
	static final String CLASSNAME = "MetaDataFactory";
	
    /**
     * Each field holds the implementation its getter hands out; both init methods assign every one
     * of them, so after class loading only guiFactory is null until a setter supplies one.
     */
    static DeviceFactory    deviceFactory;
    static ClientFactory    clientFactory;
    static GroupFactory     groupFactory;
    static AppFactory       appFactory;
    static AdapterFactory   adapterFactory;
    static MasterFactory    masterFactory;
    static MirrorFactory    mirrorFactory;
    static SubFactory       subFactory;
    static GUIFactory       guiFactory                   = null;
    static ConnectionFactory connFactory                 = null;
	
    
    /**
     * Runs once when the class is loaded, so code that never calls initServerSide gets admin-side
     * factories.
     */
    static 
    {
        initAdminSide();
    }

    public static void initServerSide() 
    {
    	// The server flag is set before the LDAP check and before any factory is built.
    	DSYDatabase.setRunningInServer(true);
        
    	// LDAP changes only the client and group factories here; the device factory is the
    	// server-side one in both branches.
    	if (DSYDatabase.isLDAPSupported())
            initLDAP_ClientAndGroupFactory_ServerSide();
        else
        {
            clientFactory               = new ServerSideClientFactoryImpl();
            groupFactory                = new DefaultGroupFactoryImpl();
        }
        deviceFactory               = new ServerSideDeviceFactoryImpl();
        // appFactory and subFactory receive two separate DefaultAppSubFactoryImpl instances, not
        // one shared object.
        appFactory                  = new DefaultAppSubFactoryImpl();
        adapterFactory              = new DefaultAdapterFactoryImpl();
        masterFactory               = new DefaultMasterFactoryImpl();
        mirrorFactory               = new DefaultMirrorFactoryImpl();
        subFactory                  = new DefaultAppSubFactoryImpl();
        guiFactory      = null;
        // PooledConnectionFactory forwards every call to the DSYDatabase singleton's pooled
        // connections.
        connFactory     = new PooledConnectionFactory();
    }

    static void initLDAP_ClientAndGroupFactory_ServerSide()
    {
        clientFactory = new ServerSideLDAPClientFactoryImpl();
        groupFactory = new LDAPGroupFactoryImpl();
    }

    static void initLDAP_ClientAndGroupFactory_AdminSide()
    {
        // Device and client factories are two distinct LDAPClientDeviceFactoryImpl objects, so
        // state held in one is not seen by the other.
        deviceFactory = new LDAPClientDeviceFactoryImpl();
        clientFactory = new LDAPClientDeviceFactoryImpl();
        groupFactory = new LDAPGroupFactoryImpl();
    }

    public static void initAdminSide() 
    {
    	DSYDatabase.setRunningInServer(false);
        
    	if (DSYDatabase.isLDAPSupported())
            initLDAP_ClientAndGroupFactory_AdminSide();
        else
        {
            // Same split as the LDAP branch: two separate DefaultClientDeviceFactoryImpl objects
            // serve the device and client roles.
            deviceFactory               = new DefaultClientDeviceFactoryImpl();
            clientFactory               = new DefaultClientDeviceFactoryImpl();
            groupFactory                = new DefaultGroupFactoryImpl();
        }
        appFactory                  = new DefaultAppSubFactoryImpl();
        adapterFactory              = new DefaultAdapterFactoryImpl();
        masterFactory               = new DefaultMasterFactoryImpl();
        mirrorFactory               = new DefaultMirrorFactoryImpl();
        subFactory                  = new DefaultAppSubFactoryImpl();
        guiFactory                  = null;
        connFactory     			= new PooledConnectionFactory();
    }

    public static AdapterFactory getAdapterFactory() 
    {
        return adapterFactory;
    }

    public static AppFactory getAppFactory() 
    {
        return appFactory;
    }

    public static ClientFactory getClientFactory() 
    {
        return clientFactory;
    }

    public static DeviceFactory getDeviceFactory() 
    {
        return deviceFactory;
    }

    public static GroupFactory getGroupFactory() 
    {
        return groupFactory;
    }

    public static GUIFactory getGUIFactory() 
    {
        return guiFactory;
    }

    public static MasterFactory getMasterFactory() 
    {
        return masterFactory;
    }

    public static MirrorFactory getMirrorFactory() 
    {
        return mirrorFactory;
    }
    
    /**
     * Setters replace the shared instance for every caller; a later call to initServerSide or
     * initAdminSide overwrites all of them again.
     */
    public static void setAdapterFactory(AdapterFactory adapterFactory) 
    {
        MetaDataFactory.adapterFactory = adapterFactory;
    }

    public static void setAppFactory(AppFactory appFactory) 
    {
        MetaDataFactory.appFactory = appFactory;
    }

    public static void setClientFactory(ClientFactory clientFactory) 
    {
        MetaDataFactory.clientFactory = clientFactory;
    }

    public static void setDeviceFactory(DeviceFactory deviceFactory)
    {
        MetaDataFactory.deviceFactory = deviceFactory;
    }

    public static void setGroupFactory(GroupFactory groupFactory) 
    {
        MetaDataFactory.groupFactory = groupFactory;
    }

    public static void setGuiFactory(GUIFactory guiFactory) 
    {
        MetaDataFactory.guiFactory = guiFactory;
    }

    public static void setMasterFactory(MasterFactory masterFactory) 
    {
        MetaDataFactory.masterFactory = masterFactory;
    }
    
    public static void setMirrorFactory(MirrorFactory mirrorFactory) 
    {
        MetaDataFactory.mirrorFactory = mirrorFactory;
    }

    public static SubFactory getSubFactory() 
    {
        return subFactory;
    }

    public static void setSubFactory(SubFactory subFactory) 
    {
        MetaDataFactory.subFactory = subFactory;
    }
    
    /**
     * Each connection obtained here should be passed back through release so the current
     * ConnectionFactory can return it to its pool.
     */
    public static Connection getConnection() throws SQLException 
    {
        return connFactory.getConnection();
    }
    
    public static void release(Connection con) {
    	connFactory.release(con);
    }

	public static ConnectionFactory getConnFactory() {
		return connFactory;
	}

	public static void setConnFactory(ConnectionFactory connFactory) {
		MetaDataFactory.connFactory = connFactory;
	}
}
