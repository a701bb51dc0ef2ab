package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.SubscriptionJdbcDatasourceObject;

import common.Context;
import common.SQLExecute;

import java.sql.ResultSet;
import java.sql.SQLException;

//------------------------------------------------------------------------------
//
//  Class: SubscriptionJdbcMirror
//
//  This class represents the mirror jdbc datasources

//------------------------------------------------------------------------------

public class SubscriptionJdbcMirror 
			 extends SubscriptionJdbcDatasourceObject {

//------------------------------- PRIVATE -----------------------------------

    private SubscriptionJdbc parent      = null;
    /**
     * The sync window is kept as text and starts at "3600". refresh replaces it, with null if the
     * column is null.
     */
    private String sync_window	= String.valueOf(3600);
    private static final String CLASSNAME = "SubscriptionJdbcMirror";

//------------------------------ PUBLIC -------------------------------------

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor.";

    /**
    Constructor for this object.  Note that this constructor doesn't initialize
    the data fields of this object.

    @param aParent Reference to the parent object.
    */

    public SubscriptionJdbcMirror(SubscriptionJdbc aParent) {

        super();
        parent = aParent;

    }

    /**
    This constructor initializes an object of this class with the supplied 
    identifier.

    @param aParent Reference to the parent object.
    @param aId     The identifier for the object. If this value equals
                   null then the fields of the class are not initialized.
    @param refresh If this boolean value is true, a database query is performed
                   to initialize the fields of the object, else no initialization
                   is performed.
    */ 

    public SubscriptionJdbcMirror(SubscriptionJdbc aParent,
                                  String aId,
                                  boolean refresh) {

        super();

        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(CLASSNAME, new Object[]{aParent, aId});
        }

        parent = aParent;

        if (aId != null) {
            aId = aId.trim();
        }

        setId(aId);

        if (refresh) {
            refresh();
        }

    }

    /**
    Calculate a friendly name for the database attribute for UI purposes:
    the part of the database string after the last colon ':'.

    @return String the friendly name for the database identifier
    */

	public String getFriendlyDatabaseName() {
		// Gives the text after the last colon, so "jdbc:db2:SAMPLE" shows as "SAMPLE".
		return DSYUtilities.getLastStringByToken(getDatabase(), ":");
	}

    /**
    Is this column nullable?   

    @return boolean true if the column may be null and false otherwise.
    */

    public static boolean getIdNullable() {

        return false;

    }

    /**
    Is this column nullable?   

    @return boolean true if the column may be null and false otherwise.
    */

    public static boolean getDatabaseNullable() {

        return false;

    }

    /**
    Is this column nullable?   

    @return boolean true if the column may be null and false otherwise.
    */

    public static boolean getUseridNullable() {

        return false;

    }

    /**
    Is this column nullable?   

    @return boolean true if the column may be null and false otherwise.
    */

    public static boolean getPasswordNullable() {

        return false;

    }

    /**
    Is this column nullable?   

    @return boolean true if the column may be null and false otherwise.
    */

    public static boolean getDriverNullable() {

        return false;

    }

    /**
    Clone and create a new object of this class initialized with the
    data fields of this object.

    @return SubscriptionJdbcMirror a cloned object of this class.
    */

    public SubscriptionJdbcMirror cloneIt() {

        // The clone keeps this object's parent and, unlike the master, carries the sync window and
        // custom logic.
        SubscriptionJdbcMirror m = new SubscriptionJdbcMirror(parent);

        m.setId(getId());
        m.setDatabase(getDatabase());
        m.setDriver(getDriver());
        m.setUserid(getUserid());
        m.setPassword(getPassword());
        m.setSync_window(getSync_window());
        m.setCustomLogic(getCustomLogic());

        return m;

    }

    /**
    Clone and create a new object of this class initialized with the
    data fields of this object.

    @param aParent Reference to the parent object.
    @return SubscriptionJdbcMirror a cloned object of this class.
    */

    public SubscriptionJdbcMirror cloneIt(SubscriptionJdbc aParent) {

        SubscriptionJdbcMirror m = cloneIt();

        m.setParent(aParent);

        return m;

    }

    /**
    Set reference to the parent object.

    @param aParent Reference to the parent object.
    */

    void setParent(SubscriptionJdbc aParent) {

        parent = aParent;

    }

    /**
    This method initializes the data fields of this object by
    querying the relational database.
    */

    public void refresh() {

        // Without an id there is no row and no custom logic to fetch, so nothing changes.
        if ((getId() == null) || (getId().equals(""))) {
            return;
        }

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "refresh", null);
        }

        DSYDatabase  db = DSYDatabase.getSingleInstance();
        DSYDatabaseObject mdobj = null;
        // Only positions 1 to 5 are read. The sixth selected column is not used.
        String sql =  "select database,driver,userid,password,sync_window,sync_max_clients " +
                      "from DSY.JDBC_MIRROR " +
                      DSYUtilities.whereId(getId());

        try {
            mdobj = db.execute(sql);
            ResultSet rs  = mdobj.getResultSet();
            // Only the first matching row is used. With no row, the fields keep their previous
            // values, including the "3600" default.
            if ((rs != null) && rs.next()) {
                String database  = rs.getString(1);
                if (database != null) database = database.trim();
                String driver    = rs.getString(2);
                if (driver != null) driver = driver.trim();
                String userid    = rs.getString(3);
                if (userid != null) userid = userid.trim();
                String password  = rs.getString(4);
                if (password != null) password = password.trim();
                String syncWindow= rs.getString(5);
                if (syncWindow != null) syncWindow = syncWindow.trim();
                // All values are read before any setter runs, so a read failure leaves every field
                // unchanged.
                setDatabase(database);
                setDriver(driver);
                setUserid(userid);
                setPassword(password);
                setSync_window(syncWindow);
            }
        } catch (Exception e) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "refresh", e);
            }
        }

        // Reached after both success and a traced failure. mdobj can still be null here when
        // execute threw.
        db.close(mdobj);

        // Custom logic is fetched by id even when the row query failed or found nothing, but only
        // where custom logic is supported.
        if (CustomLogicInstance.isSupported()) {
            setCustomLogic(CustomLogicInstance.retrieveInstances(getId()));
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "refresh", null);
        }

    }

    /**
    This method inserts this object into the relational database.

    @param context The context object.
    */

    public void insert(Context context) {

        String sql;

        sql = "INSERT INTO DSY.JDBC_MIRROR";

        sql += " (ID,DATABASE,DRIVER,USERID,PASSWORD,SYNC_WINDOW)";

        // The row id comes from generateUnique, not getId(). Custom logic is not written here. A
        // null sync window is concatenated as the text null, which SQL reads as NULL.
        sql += " VALUES(" +
               DSYUtilities.generateUnique() + "," +
               getSQLDatabase() + "," +
               getSQLDriver() + "," +
               getSQLUserid() + "," +
               getSQLPassword() + "," +
               getSQLSync_window() +
               ")";

        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME, "insert", new Object [] {context}, sql);
        }

        context.setSQL(sql);

        SQLExecute sqlExecute;

        sqlExecute = new SQLExecute(context);

        sqlExecute.run();

    }

    /**
    Return the id associated with the given database and driver from the 
    relational database.

    @param aDatabase The database name to find the mirror for.
    @param aDriver   The driver name to find the mirror for.
    @return String  The identifier for the mirror node corresponding to 
                    the given database and driver.
    */

    public static String lookupId(Context context, String aDatabase, String aDriver) {

        String aId = null;
        String sql;

        sql = "SELECT ID";

        sql += " FROM DSY.JDBC_MIRROR";

        // Both database and driver must match, and they are quoted with the shared datasource
        // helpers.
        sql += " WHERE (DATABASE=" +
               SubscriptionDatasourceObject.getSQLDatabase(aDatabase) +
               " and DRIVER=" +
               SubscriptionDatasourceObject.getSQLDriver(aDriver) +
               ")";

        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(CLASSNAME,
                                  "lookupId",
                                  new Object [] {context, aDatabase, aDriver},
                                  sql);
        }

        context.setSQL(sql);

        SQLExecute sqlExecute;

        sqlExecute = new SQLExecute(context);

        sqlExecute.run();

        ResultSet rs = context.getResultSet();

        // A null result set is reported through the context and gives a null id.
        if (rs == null) {
            DSYUtilGUI.handleException(context);
        } else {
            try {
                // Only the first match is taken. No match, or an SQLException, gives null.
                if (rs.next()) {
                    String id = rs.getString(1);
                    if (id != null) {
                        id = id.trim();
                    }
                    aId = id;
                }

                rs.close();
            } catch (SQLException e) {
                DSYUtilGUI.handleException(e);
                aId = null;
            }
        }

        return aId;

    }

    /**
    Update this object in the relational database

    @param context The context object.
    */

    public void update(Context context, String aField, String aValue) {

        super.update("JDBC_MIRROR", context, aField, aValue);

    }

    /**
    Update the sync window in the relational database

    @param context The context object.
    */

    public void updateSync_window(Context context) {

        // getSQLSync_window already returns SQL text. String.valueOf turns a null window into the
        // text "null".
        update(context,
               "SYNC_WINDOW",
               String.valueOf(getSQLSync_window()));

    }

    /**
    Get the sync window in SQL format
    */

    public String getSQLSync_window() {

        return getSQLSync_window(getSync_window());

    }

    /**
    Get the sync window in SQL format
    */

    public static String getSQLSync_window(String s) {

        // Null passes through unchanged.
        if (s == null) {
            return s;
        }

        // Numeric text is normalised and written unquoted: " 0600 " gives "600". Text that is not
        // a number, or that overflows a long, throws NumberFormatException and is written as a
        // quoted string instead.
        try {
            return String.valueOf(Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return DSYUtilities.quote(s, true);
        }

    }

    /**
    Return a string representation of this object

    @return String a string representation of this object instance
    */

    public String toString() {

        return "SubscriptionJdbcMirror: " + super.toString();

    }

    public String getSync_window()
    {
        return this.sync_window;
    }
    public void setSync_window(String param)
    {
        this.sync_window = param;
    }

}
