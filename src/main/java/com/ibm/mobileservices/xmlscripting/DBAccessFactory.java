/*
 * Chooses which DBAccess implementation to build. When DSYDatabase reports LDAP support, it first
 * requests the WPSLDAPServices single instance and then returns a DBAccessLDAP; otherwise it
 * returns a plain DBAccess. Each call creates a new object.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.metadata.ac.WPSLDAPServices;
import com.ibm.mobileservices.admin.server.DSYDatabase;

class DBAccessFactory
{
    public static final String  copyrightNotice
            = "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     "
              + "All Rights Reserved.  US Government Users Restricted Rights - "
              + "Use, duplication or disclosure restricted by GSA ADP Schedule "
              + "Contract with Northwind Ltd.";
    
    /**
     * Method createDBAccess.
     * @return DBAccess
     * @throws XMLScriptException
     */
    public static DBAccess createDBAccess( ) throws XMLScriptException
    {
        // The LDAP check runs on every call, so the choice follows whatever DSYDatabase reports at
        // that moment.
        if ( DSYDatabase.isLDAPSupported() )
        {
            return createLDAPDBAccess();
        }
        else
        {
            return createClassicDBAccess();
        }
    }
    
    /**
     * Method createClassicDBAccess.
     * @return DBAccess
     * @throws XMLScriptException
     */
    private static DBAccess createClassicDBAccess()
    throws XMLScriptException
    {
        return new DBAccess();
    }
    
    /**
     * Method createLDAPDBAccess.
     * @return DBAccess
     * @throws XMLScriptException
     */
    private static DBAccess createLDAPDBAccess()
    throws XMLScriptException
    {
        // Initialize the LDAP services singleton
        WPSLDAPServices.getSingleInstance();
        
        // Built only after the LDAP services call has returned; that call's result is discarded
        // and it is made only for its effect.
        return new DBAccessLDAP();
    }
}
