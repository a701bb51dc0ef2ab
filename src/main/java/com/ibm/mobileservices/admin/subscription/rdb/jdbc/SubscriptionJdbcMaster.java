package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.SubscriptionJdbcDatasourceObject;

import common.Context;
import common.SQLExecute;

import java.sql.ResultSet;

//-------------------------------------------------------------------------------
//
//  Class: SubscriptionJdbcMaster
//
//  This class represents the master jdbc datasources.

//-------------------------------------------------------------------------------

public class SubscriptionJdbcMaster
			 extends SubscriptionJdbcDatasourceObject {

//---------------------------- PRIVATE --------------------------------

    private SubscriptionJdbc parent       = null;
    /**
     * The only field beyond the shared datasource columns. cloneIt copies it, refresh reads it and
     * insert writes it.
     */
    private String           controlTablespace = null;

//----------------------------- PUBLIC -------------------------------

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor.";

    /**
    Constructor for this class.  Note that this constructor doesn't initialize
    the data fields of the class.

    @param aParent Reference to the parent object.
    */

    public SubscriptionJdbcMaster(SubscriptionJdbc aParent) {

        // Leaves id and all fields unset. processTablespaceCB relies on this to build a
        // connection-only master with no parent.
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

    public SubscriptionJdbcMaster(SubscriptionJdbc aParent,
                                  String aId,
                                  boolean refresh) {

        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(getClass().getName(), new Object[]{aParent, aId});
        }

        parent = aParent;

        // The id is trimmed before it is stored, so refresh's where clause matches the stored key.
        // A null id stays null and makes refresh a no-op.
        if (aId != null) {
            aId = aId.trim();
        }

        setId(aId);

        if (refresh) {
            refresh();
        }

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

    @return SubscriptionJdbcMaster a cloned object of this class.
    */

    public SubscriptionJdbcMaster cloneIt() {

        // The clone keeps this object's parent. cloneIt(SubscriptionJdbc) then swaps in another.
        SubscriptionJdbcMaster m = new SubscriptionJdbcMaster(parent);

        m.setId(getId());
        m.setDatabase(getDatabase());
        m.setDriver(getDriver());
        m.setUserid(getUserid());
        m.setPassword(getPassword());
        m.setControlTablespace(getControlTablespace());

        return m;

    }

    /**
    Clone and create a new object of this class initialized with the
    data fields of this object.
    
    @param aParent Reference to the parent object.
    @return SubscriptionJdbcMaster a cloned object of this class.
    */

    public SubscriptionJdbcMaster cloneIt(SubscriptionJdbc aParent) {

        SubscriptionJdbcMaster m = cloneIt();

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
    Update this object in the relational database

    @param aField the field name to update
    @param aValue the value to be used in the update
    */

    public void update(Context context, String aField, String aValue) {

        // All field updates go to the JDBC_MASTER table through the shared update.
        super.update("JDBC_MASTER", context, aField, aValue);

    }

    /**
    This method initializes the data fields of this object by
    querying the relational database.
    */

    public void refresh() {

        // Without an id there is no row to read, so the fields stay as they are.
        if ((getId() == null) || (getId().length() == 0)) {
            return;
        }

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(getClass().getName(), "refresh", null);
        }

        String             sql    = null;
        DSYDatabase        db     = DSYDatabase.getSingleInstance();
        DSYDatabaseObject  mdobj  = null;

        // Column order fixes the getString positions 1 to 5 below.
        sql =   "select database,driver,userid,password,control_tablespace " +
                "from DSY.JDBC_MASTER " +
                DSYUtilities.whereId(getId());

        try {
            mdobj = db.execute(sql);
            ResultSet rs  = mdobj.getResultSet();
            // Only the first matching row is used. With no row, the fields keep their previous
            // values.
            if ((rs != null) && rs.next()) {
                String database  = rs.getString(1);
                if (database != null) database = database.trim();
                String driver    = rs.getString(2);
                if (driver != null) driver = driver.trim();
                String userid    = rs.getString(3);
                if (userid != null) userid = userid.trim();
                String password  = rs.getString(4);
                if (password != null) password = password.trim();
                String controlTablespace         = rs.getString(5);
                if (controlTablespace != null) controlTablespace = controlTablespace.trim();
                // All five values are read before any setter runs. A read failure therefore sets
                // none of them rather than only some.
                setDatabase(database);
                setDriver(driver);
                setUserid(userid);
                setPassword(password);
                setControlTablespace(controlTablespace);
            }
        } catch (Exception e) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(getClass().getName(), "refresh", e);
            }
        }

        // Reached after both success and a traced failure. mdobj can still be null here when
        // execute threw.
        db.close(mdobj);

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(getClass().getName(), "refresh", null);
        }

    }

    /**
    This method inserts this object into the relational database.

    @param context common.Context the context object
    */

    public void insert(Context context) {

        String  sql;

        // The row id comes from generateUnique, not from getId(). The value order must match the
        // column list.
        sql =  "INSERT INTO " +
               "DSY.JDBC_MASTER " +
               "(" +
               "ID," +
               "DATABASE," +
               "DRIVER," +
               "USERID," +
               "PASSWORD," +
               "CONTROL_TABLESPACE" +
               ")" +
               " VALUES(" +
               DSYUtilities.generateUnique() + "," +
               getSQLDatabase() + "," +
               getSQLDriver() + "," +
               getSQLUserid() + "," +
               getSQLPassword() + "," +
               getSQLControlTablespace() +
               ")";

        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(getClass().getName(), "insert", new Object [] {context}, sql);
        }

        // The statement runs on the caller's context. Nothing is read back, so the generated id is
        // not stored on this object.
        context.setSQL(sql);

        SQLExecute sqlExecute;

        sqlExecute = new SQLExecute(context);

        sqlExecute.run();

    }

    /**
    Return a string representation of this object

    @return String the string representation of this object
    */

    public String toString() {

        return "SubscriptionJdbcMaster: " +
               super.toString() + "; " +
               "control tablespace=" + getControlTablespace();

    }

    public void setControlTablespace( String param)
    {
        this.controlTablespace = param;
    }
    public String getControlTablespace()
    {
        return this.controlTablespace;
    }

//-------------------------------------------------------------------
// Quotes the given control tablespace for use in SQL.
//
public static String getSQLControlTablespace( String s)
{
    // Used by insert to produce the quoted value for CONTROL_TABLESPACE.
    return DSYUtilities.quote(s, true);
}

    public String getSQLControlTablespace()
    {
        return getSQLControlTablespace(  this.getControlTablespace()  );
    }

}
