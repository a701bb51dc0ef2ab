/*
 * Supplies LDAPClient objects to the inherited client lookups and adds an LDAP login path.
 * getClientByNameAndLtpaToken finds or creates the client, stamps the remote user and LTPA token
 * on it, optionally loads it, and validates it against LDAP before returning it. getClients reads
 * the clients table; getClientsForGroup asks WPSLDAPServices.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.pvc.ent.us.UserGroupInfoException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
The client/device factory that creates and looks up LDAPClient objects.
*/

public class LDAPClientDeviceFactoryImpl extends DefaultClientDeviceFactoryImpl {

    private static final String CLASSNAME = "LDAPClientDeviceFactoryImpl";
    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	/**
	 * getClientByNameAndLtpaToken casts the result of getClientByName to LDAPClient, which relies
	 * on this method returning that type.
	 */
	public Client createClient() {
		return new LDAPClient();
	}
	/**
	 @return a Client object, or null if none
			 was found or created
	*/
	public Client getClientByNameAndLtpaToken(Connection conn, String name, String ltpaToken,
	                                              boolean populate)
		throws SQLException, DSYLDAPException {

		// Looked up without populating; a full load happens below only when populate is true,
		// after the remote user and token are set.
		LDAPClient client = (LDAPClient) getClientByName(conn, name, false);
		
		if (client == null) {
		    // With no stored client of this name, WPSLDAPServices inserts one; if that also yields
		    // null, null is returned without validation.
		    client = WPSLDAPServices.getSingleInstance().insertDSYCTLDBClient(conn, name, ltpaToken);
		}
		if (client != null) {
		    client.setLdapRemoteUser(name);
	        client.setLdapLTPAToken(ltpaToken);
	        if (populate) {
	            client.load(conn);
	        }
		    // make sure that this user is a valid login before handing out the client
		    try {
                // Validation comes after any load, so a client that fails it is never returned.
                WPSLDAPServices.getSingleInstance().validateLDAPUser(client);
            }
            catch (UserGroupInfoException e) {
				DSYUtilities.traceException(LDAPClientDeviceFactoryImpl.CLASSNAME, "getClientByName", e);
				// The message is carried over with code 0, so callers handle one exception type.
				throw new DSYLDAPException(e.getLocalizedMessage(), 0);
            }
            catch (DSYLDAPException exc) {
                if (DSYUtilities.tracingWarning()) {
                    DSYUtilities.traceWarning(LDAPClientDeviceFactoryImpl.CLASSNAME, "getClientByName",
                                                "failed WPSLDAPServices.validateLDAPUser tests: " + exc);
                }
                throw exc;
            }
		}
		return client;
	}

	/**
     Retrieves all clients
     @param conn database connection to use
    */
    public List getClients(Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ArrayList clients = new ArrayList();

        try{
            // Only ids are read here; each one is then fully loaded by getClientById, one further
            // lookup per row, in security-name order.
            pStmt = conn.prepareStatement("select id from dsy.clients c order by c.ldap_securityname");
			rs = pStmt.executeQuery();

			while(rs.next()){
			    Client c = getClientById(conn, rs.getString(1), true);
			    if (c != null)
			        clients.add(c);
			}
        } finally{
			// Closed in finally so the result set and statement are released even when a lookup
			// throws.
			Util.close(rs);
			Util.close(pStmt);
		}
	
		return clients;
    }

    /**
     * @return LDAPClients
     */
    public List getClientsForGroup(Connection conn, Group g)
                                    throws SQLException {
        // A null group gives the shared empty list; any other group must be an LDAPGroup or the
        // cast throws.
        if (g != null) {
            return WPSLDAPServices.getSingleInstance().getClients((LDAPGroup)g);
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Both overloads only delegate to the base factory.
     */
    public Device getDevicePlus(Connection conn, String deviceId, Client authenticatedClient) throws SQLException {
        Device d = super.getDevicePlus(conn, deviceId, authenticatedClient);
        return d;
    }
    public Device getDevicePlus(Connection conn, String deviceId) throws SQLException {
        Device d = super.getDevicePlus(conn, deviceId);
        return d;
    }


}
