package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;

/**
 * The class returned by ISyncManager.getISyncProvider() to create a ISyncService.
 * Implemented by code when running in DB2j.
 */
class DB2jISyncProviderImpl implements ISyncProvider {
    private static final int MAJOR_VERSION = 8;
    private static final int MINOR_VERSION = 2;
    private static final int MOD_VERSION = 0;
    private static final String deviceName = "11";
    private static final String protoVersion = "8.1.4.2";
    private ISyncService service;

    public int getVersion() {
        int v;
        v = ((MAJOR_VERSION << 24) | (MINOR_VERSION << 16) | (MOD_VERSION << 8));
        return v;
    }

    public String getBuildDate() throws ISyncException {
        return "09/24/2004 12:12 PM";
    }

    /**
     * Creates an iSync service for use with DB2jUE 8.1.4.2
     * 
     * @param host Hostname running the web application server
     * @param port Port of the web application server
     * @param user User name authorized to synchronize
     * @param password Password of authorized user
     */
    public ISyncService createSyncService(String host, String port, String user,
            String password) {
        service = new com.ibm.mobileservices.isync.db2j.SyncService(deviceName,
                protoVersion, host, port, user, password);
        return service;
    }

    /**
     * Creates a new sync service service using the DB2jUE 8.1.4.2 protocol using
     * the passed in URI
     * 
     * @param uri The passed URI. An isync:db2j: prefix is stripped, the rest
     *        is used with the protocol.
     */
    public ISyncService createSyncService(String uri, Object propObj) 
        throws ISyncException {
        String realUrl = uri;

        if (acceptsURL(uri)) {
            int index = uri.indexOf(":");
            if (index < 0
                    || (index = uri.indexOf(":", index + 1)) < 0) {
                throw new ISyncException(8,
                        "Bad format uri " + uri);
            }
            realUrl = uri.substring(index + 1);
        }

        service = new SyncService(deviceName, protoVersion, realUrl, propObj);

        return service;
    }
    /**
     * Determines if the URI passed is one that can be used to create iSync
     * services using this implementation.
     * 
     * @param uri
     *            The proposed URI
     */
    public boolean acceptsURL(String uri) {
        boolean status = false;

        if (uri != null && uri.startsWith("isync:db2j:")) {
            status = true;
        }
        return status;

    }
}
