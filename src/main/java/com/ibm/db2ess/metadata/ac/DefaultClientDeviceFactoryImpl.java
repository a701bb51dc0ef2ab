/*
 * Builds Client, Device and ClientDataFilter objects from the dsy.clients, dsy.devices and
 * dsy.client_properties tables. The single lookups create an empty object, set its key, and call
 * load or loadClientOnly. The bulk loaders run three queries, each ordered by client name. They
 * walk the results in lockstep, holding one row ahead for devices and for properties, and attach
 * each client's group together with the properties merged through that group. The SQL text comes
 * from protected methods so a subclass can replace it.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.factory.ClientFactory;
import com.ibm.db2ess.metadata.factory.DeviceFactory;
import com.ibm.db2ess.metadata.factory.GroupFactory;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Factory for getting Client and Device objects
 */
public class DefaultClientDeviceFactoryImpl 
    implements ClientFactory, DeviceFactory {
    
	public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    

    /**
     * SQL statement for loading all clients
     */
    protected String getLoadClientsSQL() {

        // The column order here is the row layout passed to Client.construct at offset 0, and the
        // name ordering drives the merge in getClients.
        return "select  c.id, c.name, c.group_id, "
            + "c.description, c.password, c.nextnonce, "
            + " c.ldap_uid, c.ldap_securityname "
            + " from dsy.clients c order by c.name";
    }
    

    /**
     * SQL statement for loading all devices
     */
    protected String getLoadDevicesSQL() {

        // Sorted by client name, the same key as the client query, so getClients can match devices
        // to clients in a single forward pass; c.name is appended only to support that ordering.
        return "select  d.id, d.type, d.client_id, "
            + "d.enabled, d.version, d.timestamp, "
            + "d.config_level, d.data_level, d.db2e_userid, d.db2e_password "
            + ", c.name "
            + "from dsy.devices d, dsy.clients c "
            + "where d.client_id=c.id order by c.name";
    }
    

    /**
     * Load data filters for clients
     */
    protected String getLoadClientPropsSQL() {
     // The first three columns (client id, property name, value) are the ones DataFilter.construct
     // reads. Rows with null values are excluded, and the sort is by client name, then property
     // name.
     return "select c.id, p.name as propname, p.value, c.name from " +
     		"dsy.client_properties as p, dsy.clients as c " + 
            "where p.client_id=c.id and p.value is not NULL order by c.name, p.name";
     
    }
    

    /**
     * The single parameter is the group's byte id.
     */
    protected String getLoadClientsForGroupSQL() {
        return "select  c.id, c.name, c.group_id, "
        + "c.description, c.password, c.nextnonce, "
        + " c.ldap_uid, c.ldap_securityname "
        + " from dsy.clients c where c.group_id=? order by c.name";
    }

    /**
     * Selects the clients with no group; getClientsForGroup uses this query when the group
     * argument is null.
     */
    protected String getLoadUnAssignedClientsSQL() {
        return "select  c.id, c.name, c.group_id, "
        + "c.description, c.password, c.nextnonce, "
        + " c.ldap_uid, c.ldap_securityname "
        + " from dsy.clients c where c.group_id is NULL order by c.name";
    }
    

    /**
     * SQL statement for loading the devices of a group's clients
     */
    protected String getLoadDevicesForGroupSQL() {

        return "select  d.id, d.type, d.client_id, "
            + "d.enabled, d.version, d.timestamp, "
            + "d.config_level, d.data_level, d.db2e_userid, d.db2e_password "
            + ", c.name "
            + "from dsy.devices d, dsy.clients c "
            + "where d.client_id=c.id and c.group_id=? order by c.name";
    }
    

    /**
     * Load data filters for the clients of a group
     */
    protected String getLoadClientPropsForGroupSQL() {
        return "select c.id, p.name as propname, p.value, c.name from " +
        "dsy.client_properties as p, dsy.clients as c " + 
        "where p.client_id=c.id and p.value is not NULL " +
        "and c.group_id=? order by c.name, p.name";
    }
    

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.ClientFactory#getClientByName(java.sql.Connection, java.lang.String, boolean)
     */
    public Client getClientByName(Connection conn, String name, boolean populate) throws SQLException {
        // The populate flag chooses a full load or a client-only load. Null is returned when the
        // chosen load reports that no row matched the name.
        Client c = createClient();
        c.setName(name);
        if(populate) {
        	if(c.load(conn)) {
        		return c;
        	}
        }
        else {
        	if(c.loadClientOnly(conn)) {
        		return c;
        	}
        }
        
        
        return null; 
    }

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.ClientFactory#getClientById(java.sql.Connection, java.lang.String, boolean)
     */
    public Client getClientById(Connection conn, String clientId, boolean populate) throws SQLException {
        // Same as getClientByName, except that the lookup key is the id string.
        Client c = createClient();
        c.setId(clientId);

        if(populate) {
        	if(c.load(conn)) {
        		return c;
        	}
        }
        else {
        	if(c.loadClientOnly(conn)) {
        		return c;
        	}
        }

        return null; 
    }

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.DeviceFactory#getDevicePlus(java.sql.Connection, java.lang.String)
     */
    public Device getDevicePlus(Connection conn, String deviceId) throws SQLException {
        Device d = createDevice();
        d.setId(deviceId);
        
        // is the id found in the data store
        if (!d.load(conn)) {
            
            // A device id with no stored row yields null, not an exception.
            return null;
        }
        
        // construct a bare bones client and put the device
        // in the client's device array.  Also put the client
        // in the device's client field.
        Client c = getClientById(conn, DSYUtilities.toHex(d.getClientId()), false);
        // The owning client is loaded without its own devices or properties, and its id is the hex
        // form of the device's client id bytes. If it is missing, no device is returned.
        if (c == null) {
            return null;
        }
        // Links the two objects both ways; the client's device array holds only this device.
        c.devices_ = new Device[] { d };
        d.client_ = c;

        return d;
    }

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.ClientFactory#createClient()
     */
    public Client createClient() {
        return new Client();
    }

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.DeviceFactory#createDevice()
     */
    public Device createDevice() {
        return new Device();
    }

    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.ClientFactory#createDataFilter()
     */
    public ClientDataFilter createDataFilter() {
        return new ClientDataFilter();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.db2ess.metadata.factory.ClientFactory#getClients(java.sql.Connection)
     */
    public List getClients(Connection conn) throws SQLException {
        Statement clientStmt = null;
        Statement deviceStmt = null;
        Statement propStmt = null;
        ResultSet clientRS = null;
        ResultSet deviceRS = null;
        ResultSet propRS = null;
        
        try {
            
            // Groups are indexed by id so each client can find its group with one map lookup,
            // using the hex string of the client's group id bytes.
            GroupFactory groupFactory = MetaDataFactory.getGroupFactory();
            List groups = groupFactory.getGroups(conn);
            Map mappedGroups = Util.mapDomainsById(groups);
                        
            // Only the map is needed from here on.
            groups = null;
            
            clientStmt = conn.createStatement();
            deviceStmt = conn.createStatement();
            propStmt = conn.createStatement();
            clientRS = clientStmt.executeQuery(getLoadClientsSQL());
            deviceRS = deviceStmt.executeQuery(getLoadDevicesSQL());
            propRS = propStmt.executeQuery(getLoadClientPropsSQL());
            ArrayList clients = new ArrayList();

            
            ArrayList clientDataFilters = new ArrayList();
            // d and df carry one row already read from deviceRS or propRS that belongs to a later
            // client. They stay null when no row is pending.
            Device d = null;
            ClientDataFilter df = null;
    
            // Merge example: device rows for clients A, A, B. For client A, both A rows are added,
            // the B row is read, and the loop breaks with d still holding B. For client B, the
            // pending d matches, is added, and reading continues.
            while (clientRS.next()) {
                Client c = createClient();
                c.construct(clientRS, 0);
    
                // loop through all devices for this client
                // assumes sorted order
                if (d != null
                    && (DSYUtilities.toHex(d.getClientId()).equals(c.getId()))) {
                    // add d to the array
                    c.addDevice(d);
                    d = null;
                }
                if (d == null) {
                    while (deviceRS.next()) {
                        d = createDevice();
                        d.construct(deviceRS, 0);
                        if (!DSYUtilities
                            .toHex(d.getClientId())
                            .equals(c.getId())) {
                            // Leaving d set keeps this row as the lookahead for the next client
                            // instead of losing it.
                            break;
                        }
                        // add d to the array
                        c.addDevice(d);
                        d = null;
                    }
                }
    
                // One list is reused for every client, so it is cleared first and filled only with
                // this client's filter rows.
                clientDataFilters.clear();
                if (df != null
                    && (DSYUtilities.toHex(df.getParentId()).equals(c.getId()))) {
                    // add df to the array
                    clientDataFilters.add(df);
                    df = null;
                }
    
                if (df == null) {
                    while (propRS.next()) {
                        df = createDataFilter();
                        df.construct(propRS, 0);
                        if (!DSYUtilities.toHex(df.getParentId()).equals(c.getId())) {
                            break;
                        }
                    	clientDataFilters.add(df);
                        df = null;
                    }
                }
                
                // Clients without a group get neither a group nor properties; for the others, the
                // group combines its own properties with this client's filter rows.
                byte [] groupId = c.getGroupId();
                if(groupId != null) {
                    Group g = (Group)mappedGroups.get(DSYUtilities.toHex(groupId));
                    c.setGroup(g);
                    c.setProperties(g.getClientProperties(clientDataFilters));
                }
                
                // add to the list
                clients.add(c);
            }
            // Clients come back in name order, as returned by the client query.
            return clients;
        } finally {
            // The result sets and statements are closed even when a query or construct throws.
            Util.close(clientRS);
            Util.close(deviceRS);
            Util.close(propRS);
            Util.close(clientStmt);
            Util.close(deviceStmt);
            Util.close(propStmt);	
        }
    }

    /**
     * @see com.ibm.db2ess.metadata.factory.ClientFactory#getClientsForGroup(java.sql.Connection, com.ibm.db2ess.metadata.ac.Group)
     */
    public List getClientsForGroup(Connection conn, Group g) throws SQLException {
        PreparedStatement clientStmt = null;
        PreparedStatement deviceStmt = null;
        PreparedStatement propStmt = null;
        ResultSet clientRS = null;
        ResultSet deviceRS = null;
        ResultSet propRS = null;
        
        try {
        	// A null group switches to the unassigned-client query, which takes no parameter, and
        	// no device or property queries are prepared.
        	String clientsSQL = g != null ? getLoadClientsForGroupSQL():getLoadUnAssignedClientsSQL();
            clientStmt = conn.prepareStatement(clientsSQL);
            if(g != null) {
	            clientStmt.setBytes(1, g.getByteId());
	            // All three statements bind the same group id, so the lockstep merge below sees
	            // only this group's clients, devices and properties.
	            deviceStmt = conn.prepareStatement(getLoadDevicesForGroupSQL());
	            deviceStmt.setBytes(1, g.getByteId());
	            propStmt = conn.prepareStatement(getLoadClientPropsForGroupSQL());
	            propStmt.setBytes(1, g.getByteId());
            }
            clientRS = clientStmt.executeQuery();
            if(g != null) {
	            deviceRS = deviceStmt.executeQuery();
	            propRS = propStmt.executeQuery();
            }
            ArrayList clients = new ArrayList();
            
            ArrayList clientDataFilters = new ArrayList();
            Device d = null;
            ClientDataFilter df = null;
    
            while (clientRS.next()) {
                Client c = createClient();
                c.construct(clientRS, 0);
    
                // loop through all devices for this client
                // assumes sorted order
                if (d != null
                    && (DSYUtilities.toHex(d.getClientId()).equals(c.getId()))) {
                    // add d to the array
                    c.addDevice(d);
                    d = null;
                }
                // no device result set is opened for unassigned clients
                if (d == null && deviceRS != null) {
                    while (deviceRS.next()) {
                        d = createDevice();
                        d.construct(deviceRS, 0);
                        if (!DSYUtilities
                            .toHex(d.getClientId())
                            .equals(c.getId())) {
                            break;
                        }
                        // add d to the array
                        c.addDevice(d);
                        d = null;
                    }
                }
    
                clientDataFilters.clear();
                if (df != null
                    && (DSYUtilities.toHex(df.getParentId()).equals(c.getId()))) {
                    // add df to the array
                    clientDataFilters.add(df);
                    df = null;
                }
    
                // For unassigned clients propRS is null, so no filter rows are read and
                // clientDataFilters stays empty.
                if (df == null && propRS != null) {
                    while (propRS.next()) {
                        df = createDataFilter();
                        df.construct(propRS, 0);
                        if (!DSYUtilities.toHex(df.getParentId()).equals(c.getId())) {
                            break;
                        }
                    	clientDataFilters.add(df);
                        df = null;
                    }
                }
                
                // The given group is attached to every returned client; for unassigned clients no
                // properties are set.
                if(g != null) {
                    c.setGroup(g);
                    c.setProperties(g.getClientProperties(clientDataFilters));
                }
                
                // add to the list
                clients.add(c);
            }
            return clients;
        } finally {
            Util.close(clientRS);
            Util.close(deviceRS);
            Util.close(propRS);
            Util.close(clientStmt);
            Util.close(deviceStmt);
            Util.close(propStmt);	
        }
    }

    /**
     * @see com.ibm.db2ess.metadata.factory.ClientFactory#getClientByNameAndLtpaToken(java.sql.Connection, java.lang.String, java.lang.String, boolean)
     */
    public Client getClientByNameAndLtpaToken(Connection conn, String name, String ltpaToken, boolean populate) 
        throws DSYLDAPException, SQLException {
        // Looks up by name only; ltpaToken is not consulted in this implementation.
        return getClientByName(conn, name, populate);
    }

    /**
     * for debug
     */
    public static void main(String[] args) {
        // Prints every client, then the clients that have no group.
        ClientFactory factory = new DefaultClientDeviceFactoryImpl();
        Connection con = null;

        try {
            con = MetaDataFactory.getConnection();
            System.out.println(factory.getClients(con));
            System.out.println(factory.getClientsForGroup(con, null));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released whether or not the queries succeed.
            MetaDataFactory.release(con);
        }
    }

	/**
	 * @see com.ibm.db2ess.metadata.factory.DeviceFactory#getDevicePlus(java.sql.Connection, java.lang.String, com.ibm.db2ess.metadata.ac.Client)
	 */
	public Device getDevicePlus(Connection conn, String deviceId, Client authenticatedClient) throws SQLException {
		// Delegates to the two-argument form; authenticatedClient is not used here.
		return getDevicePlus(conn, deviceId);
	}
}
