package com.ibm.db2ess.metadata.ac;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * this class overrides the default Client/Device factory methods that
 * retrieve clients by ID or name so that they load only the client
 * itself, and return null if it is not found
 */
public class ServerSideClientFactoryImpl extends DefaultClientDeviceFactoryImpl {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    public Client getClientById(Connection conn, String id, boolean populate) throws SQLException {
        // populate is ignored; only the client row itself is loaded. Returns null when
        // loadClientOnly finds no row.
        Client c = createClient();
        c.setId(id);
        if (c.loadClientOnly(conn)) {
            return c;
        } else {
            return null;
        }
    }

    public Client getClientByName(Connection conn, String name, boolean populate) throws SQLException {
        // Looks the client up by its name only, ignoring populate, and returns null when no row is
        // found.
        Client c = createClient();
        c.setName(name);
        if (c.loadClientOnly(conn)) {
            return c;
        } else {
            return null;
        }
    }

    /**
     * Explicitly instantiate a ClientDataFilter
     */
    public ClientDataFilter createDataFilter() {
        return new ClientDataFilter();
    }
}
