package com.ibm.db2ess.utils;

import com.ibm.mobileservices.DSYIdfltProperties;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Class to encapslulate the loading of property values that are stored within
 * the control database.  This class captures the same function as PropertiesLoader.
 * However, that class is based on loading values from a properties file.
 */
public class CtrlDBPropertiesLoader 
{
    // Cached copy of the control database properties; null until loaded.
    private static Properties ctrlDBProps = null;

    // Used internally by the getInstance() method so that we can get a connecton to the
    // multiserver database without relying on the use of the databse name defined in 
    // the control databse.
    private static final String JDBCURL = "jdbc:db2:" + DSYIdfltProperties.getSingleInstance().getDSYCTLDB();
    /**
     * JDBCURL above is a static final built once when the class loads, so a later change to the
     * control database name is not seen until the class reloads.
     */
    private static final String JDBCDRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
    
    // Resource path to the DSYIdflt.properties file.  This file contains property
    // values needed so that we can authenticate and get a JDBC connection to the
    // Multiserver database.
    private static final String PROPS_DSYIDFLT   = "/com/ibm/mobileservices/DSYIdflt.properties";

    // Names of property values found in the DSYIdflt.properties file which are needed to
    // authenticate and get a JDBC connection to the multiserver database.
    public static final String DEFAULT_PROPERTIES_USERID        = "SSDB2.Userid";
    /**
     * Keys read from DSYIdflt.properties for the first connection attempt, which uses a user id
     * and password.
     */
    public static final String DEFAULT_PROPERTIES_PASSWORD  = "SSDB2.Password";
    
    // Property IDs used to access items in the database property table
    public static final String PROP_VERSION = "DSYVersion";
    public static final String PROP_RELEASE = "DSYRelease";
    public static final String PROP_MODIFICATION = "DSYModification";
    public static final String PROP_SUFFIX = "DSYVRMSuffix";
    public static final String PROP_BUILDDATE = "DSYBuildDate";
    public static final String PROP_DSYIDFLT_TYPE = "DSYIdflt";
    public static final String PROP_MSGSTORE_FACTORY = "messagestore.factory";
    public static final String PROP_MSGSTORE_PRUNE = "messagestore.msgdumps.prune.days";
    public static final String PROP_MSGSTORE_DBDRIVER      = "messagestore.db.driver";
    public static final String PROP_MSGSTORE_DBURL         = "messagestore.db.url";
    public static final String PROP_MSGSTORE_DBUSER        = "messagestore.db.user";
    public static final String PROP_MSGSTORE_DBPSWD        = "messagestore.db.pswd";
    public static final String PROP_MSGSTORE_DBCONPOOLSIZE = "messagestore.db.conpoolsize";
    
    public static final String copyrightNotice =
      com.ibm.db2ess.db2e.DB2e.copyright;

    /**
     * Return the system database properties.
     */
    public static Properties getInstance() throws SQLException, IOException, ClassNotFoundException
    {
        // Returns the cache without connecting once it is filled. The null check is unlocked, so
        // two first callers may both connect, but the synchronized getInstance(Connection) fills
        // the cache only once.
        return (ctrlDBProps != null) ? ctrlDBProps : getInstance(false);
    }

    /**
     * Return the system database properties.
     */
    public static Properties getInstance(boolean reload) throws SQLException, IOException, ClassNotFoundException
    {
        Properties dbProps = null;
        Connection con = null;

        // If the caller says they want us to get the latest set of properties,
        // drop the cached copy so that it is read again from the database.
        if (reload)
        {
            // The cache is cleared before connecting. If the connection then fails, the cache
            // stays empty and the next getInstance() call retries.
            ctrlDBProps = null;
        }

        // A connection is opened even when reload is false; only the no-argument getInstance()
        // skips it when the cache is set.
        try
        {
            // Connect to the MulitServer Database in order to access the
            // database properties table.

            // Load the DB2 JDBC Driver class
            Class.forName(JDBCDRIVER);
        
            // Get a set of properties associated with DB2e and which include attributes
            // which tell us how to authenticate and obtain a JDBC connection to the
            // MultiServer database.
            Properties dsyiProps = PropertiesLoader.getInstance(PROPS_DSYIDFLT);

            // First, attempt to establish a JDBC connection using a Userid & Password
            try
            {
                // If this attempt throws, its SQLException is dropped and only the second
                // attempt's outcome reaches the caller.
                con = DriverManager.getConnection(JDBCURL,dsyiProps.getProperty(DEFAULT_PROPERTIES_USERID),dsyiProps.getProperty(DEFAULT_PROPERTIES_PASSWORD));
            }
            // If the getConnetion method fails, try again to obtain a connection without
            // including a Userid and Password.  If this works, its a good possibility
            // that the password is empty and we are trying to connect using the
            // same Userid as is used by the cuurent process.
            catch (SQLException se)
            {
                // A failure here propagates to the caller.
                con = DriverManager.getConnection(JDBCURL);
            }

            if (con != null)
            {
                dbProps = getInstance(con);
            }
            else
            {
                throw new SQLException("Could not get a connection to the control database ..");
            }
        }
        finally
        {
            // The connection is closed after the properties are copied into the cache; the cache
            // outlives it.
            if (con != null)
                con.close();
        }        
        
        return dbProps;
    }

    /**
     * Get a set of properties associated with the System's database.  
     */
    public static synchronized Properties getInstance(Connection con)
    throws SQLException
    {
        // Synchronized on the class, so the null check and fill happen once. The caller owns the
        // connection, and it is not closed here.
        ResultSet rs       = null;
        PreparedStatement pStmt = null; 

        try
        {
            // If we haven't yet accessed the system database property table, do so now.
            if (ctrlDBProps == null)
            {
                // Instantiate a Properties object
                Properties props = new Properties();
            
                // Prepare the SQL statement necessary for query & get the resultset
                pStmt = con.prepareStatement("SELECT name, value FROM DSY.PROPERTIES");
                // The cache is assigned only after every row is read, so a failed query leaves it
                // unset and a later call queries again.
                rs     = pStmt.executeQuery();

                // Fetch each row from the resultset and add the property it contains to
                // the Properties object.
                while (rs.next())
                {
                    // A later row with the same name overwrites an earlier one. Properties rejects
                    // a null name or value with NullPointerException.
                    props.put(rs.getString(1),rs.getString(2));
                }
                ctrlDBProps = props;
            }
        }
        finally
        {
            // Only the statement objects are closed here; the connection stays open for the
            // caller.
            com.ibm.db2ess.utils.DBUtils.close(rs);
            com.ibm.db2ess.utils.DBUtils.close(pStmt);
        }
        
        // Returns the shared cached object itself, so changes made by one caller are seen by all.
        return ctrlDBProps;
    }
    
    /**
     * Update the system database properties.
     */
    public static Properties refresh() throws SQLException, IOException, ClassNotFoundException
    {
        return getInstance(true);
    }

}
