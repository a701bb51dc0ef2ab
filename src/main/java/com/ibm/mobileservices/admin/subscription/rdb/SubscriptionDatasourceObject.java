package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import common.Context;

import java.util.Vector;

/**
 * Class for a single datasource object
 */
public class
SubscriptionDatasourceObject
{
    // Data stored in this object
    private String id;
    private String database;
    private String driver;
    private String userid;
    private String password;
    private Vector customLogic;

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Corp.";

    // Constructor
    /**
     * Constructor
     *
     */
    public
    SubscriptionDatasourceObject()
    {
        super();

        // Initialize variables
        id = null;
        database = null;
        driver = null;
        userid = null;
        password = null;
        // customLogic starts as an empty Vector, while the string fields start as null.
        customLogic = new Vector();
    }

    /**
     * Returns null when the settings are incomplete. It also returns null when the cached database
     * is not connected, after shutting that database down. Only a connected instance is returned.
     */
    public DSYDatabase connect()
    {
    	if ( !isValid() )
    		return null;
    	DSYDatabase db = DSYDatabase.getCachedDatabase(getDatabase(), getDriver(), getUserid(), getPassword());
    	if ( db != null && db.isConnected() )
    		return db;
    	else
    	{
    		if ( db != null )
    			db.shutdown();
    		return null;
    	}
    }
    
    public boolean isValid()
    {
		// All four fields must be non-null and non-empty. The id and customLogic are not checked.
		return getDatabase() != null && getDatabase().length() > 0
    		&& getDriver() != null && getDriver().length() > 0
    		&& getUserid() != null && getUserid().length() > 0
    		&& getPassword() != null && getPassword().length() > 0;
    }
    
    public boolean isEmpty()
    {
		// True only when all four fields are empty strings. A new object, with every field null,
		// is neither valid nor empty.
		return getDatabase() != null && getDatabase().length() == 0
    		&& getDriver() != null && getDriver().length() == 0
    		&& getUserid() != null && getUserid().length() == 0
    		&& getPassword() != null && getPassword().length() == 0;
    }
    
    /*
     * SQL syntax routines
     */

    /**
     * Method to get ID as a SQL ID
     *
     * @return SQL ID string
     */
    public String
    getSQLId()
    {
        return getSQLId(getId());
    }

    /**
     * Method to get ID as a SQL ID
     *
     * @return SQL ID string
     */
    public static String
    getSQLId(String aId)
    {
        // Ids go through quoteId, while the other fields go through quote. Each passes its
        // nullability flag.
        return DSYUtilities.quoteId(aId, getIdNullable());
    }

    /**
     * Method to get database as a SQL string
     *
     * @return SQL database string
     */
    public String
    getSQLDatabase()
    {
        return getSQLDatabase(getDatabase());
    }

    /**
     * Method to get database as a SQL string
     *
     * @return SQL database string
     */
    public static String
    getSQLDatabase(String aDatabase)
    {
        return DSYUtilities.quote(aDatabase, getDatabaseNullable());
    }

    /**
     * Method to get userid as a SQL string
     *
     * @return SQL userid string
     */
    public String
    getSQLUserid()
    {
        return getSQLUserid(getUserid());
    }

    /**
     * Method to get userid as a SQL string
     *
     * @return SQL userid string
     */
    public static String
    getSQLUserid(String aUserid)
    {
        return DSYUtilities.quote(aUserid, getUseridNullable());
    }

    /**
     * Method to get password as a SQL string
     *
     * @return SQL password string
     */
    public String
    getSQLPassword()
    {
        return getSQLPassword(getPassword());
    }

    /**
     * Method to get password as a SQL string
     *
     * @return SQL password string
     */
    public static String
    getSQLPassword(String aPassword)
    {
        return DSYUtilities.quote(aPassword, getPasswordNullable());
    }

    /**
     * Method to get driver as a SQL string
     *
     * @return SQL driver string
     */
    public String
    getSQLDriver()
    {
        return getSQLDriver(getDriver());
    }

    /**
     * Method to get driver as a SQL string
     *
     * @return SQL driver string
     */
    public static String
    getSQLDriver(String aDriver)
    {
        return DSYUtilities.quote(aDriver, getDriverNullable());
    }

    /*
     * Nullability routines
     */
    
    /**
     * Method to determine whether ID is nullable in database or not
     *
     * @return true  --> nullable
     *         false --> not nullable
     */
    public static boolean
    getIdNullable()
    {
        // Every nullability flag is false, so quoting always treats the value as non-nullable.
        return false;
    }

    /**
     * Method to determine whether database is nullable in database or not
     *
     * @return true  --> nullable
     *         false --> not nullable
     */
    public static boolean
    getDatabaseNullable()
    {
        return false;
    }

    /**
     * Method to determine whether driver is nullable in database or not
     *
     * @return true  --> nullable
     *         false --> not nullable
     */
    public static boolean
    getDriverNullable()
    {
        return false;
    }

    /**
     * Method to determine whether userid is nullable in database or not
     *
     * @return true  --> nullable
     *         false --> not nullable
     */
    public static boolean
    getUseridNullable()
    {
        return false;
    }

    /**
     * Method to determine whether password is nullable in database or not
     *
     * @return true  --> nullable
     *         false --> not nullable
     */
    public static boolean
    getPasswordNullable()
    {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Table update methods
    //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Method to update a single field
     *
     * @return Nothing
     */
    public void
    update(Context aContext, String aField, String aValue)
    {
    }

    /**
     * Method to update the database name
     *
     * @return Nothing
     */
    public void
    updateDatabase(Context context)
    {
        // The column name is paired with a value that is already SQL-quoted.
        update(context, "DATABASE", getSQLDatabase());
    }

    /**
     * Method to update the userid
     *
     * @return Nothing
     */
    public void
    updateUserid(Context context)
    {
        update(context, "USERID", getSQLUserid());
    }

    /**
     * Method to update the password
     *
     * @return Nothing
     */
    public void
    updatePassword(Context context)
    {
        update(context, "PASSWORD", getSQLPassword());
    }

    /**
     * Method to update the driver
     *
     * @return Nothing
     */
    public void
    updateDriver(Context context)
    {
        update(context, "DRIVER", getSQLDriver());
    }

    /*
     * Diagnostic methods
     */
    
    /**
     * Method to represent this object as a string
     *
     * @return String representation of this object
     */
    public String
    toString()
    {
        // The password is left out of this text.
        return new StringBuffer().
            append("SubscriptionDatasourceObject: id=").append(getId()).
            append("; database=").append(getDatabase()).
            append("; driver=").append(getDriver()).
            append("; userid=").append(getUserid()).
            toString();
    }

    /**
     * Method to convert this object into a string only for compare purposes
     * Does not include id
     *
     * @return String used for comparisons w/ a string object
     */
    public String
    toCompareString()
    {
        // Fields are joined by ';', for example "SAMPLE;drv;usr;pw". The id and customLogic are
        // not included, so they never count as a change.
        return new StringBuffer().
            append(database).append(';').
            append(driver).append(';').
            append(userid).append(';').
            append(password).
            toString();
    }

    /**
     * Method to determine if this object is changed from another datasource object
     *
     * @param   databaseObject   Object to compare with
     * @return  true   --> changed
     *          false  --> unchanged
     *
     */
    public boolean
    isChanged(SubscriptionDatasourceObject databaseObject)
    {
        // Check for null object
        if ( databaseObject == null )
            return true;

        // Compare the essence of this object with the parameter
        return ! (toCompareString().equals(databaseObject.toCompareString()));
    }

    /*
     * Getters and setters
     */
    public String
    getId()
    {
        return id;
    }

    public void
    setId(String value)
    {
        id = value;
    }

    public String
    getDatabase()
    {
        return database;
    }

    public void
    setDatabase(String value)
    {
        database = value;
    }

    public String
    getDriver()
    {
        return driver;
    }

    public void
    setDriver(String value)
    {
        driver = value;
    }

    public String
    getUserid()
    {
        return userid;
    }

    public void
    setUserid(String value)
    {
        userid = value;
    }

    public String
    getPassword()
    {
        return password;
    }

    public void
    setPassword(String value)
    {
        password = value;
    }

    public Vector
    getCustomLogic()
    {
        // Returns the stored Vector itself, so changes made by the caller affect this object.
        return customLogic;
    }

    public void
    setCustomLogic(Vector value)
    {
        customLogic = value;
    }
}
