package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.adapter.rdb.TriggerReplicationEngine;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMirror;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcMirror;

import java.util.Vector;

/**
 * Gather together the information for a relational database subscription.
 */
public class RDbInfo {

    /**
     * the subscription, can be a DPropr or a JDBC subscription
     */
    private Subscription subscription = null;

    /**
     * list of table information
     */
    private Vector tables = new Vector();

    /**
     * true if this object is a cached object
     */
    private boolean cachedValid = false;

    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM\n"
      + "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights -\n"
      + "Use, duplication or disclosure restricted by\n"
      + "GSA ADP Schedule Contract with IBM Corp.";

    //-------------------------------------------------------------
    //BEGIN constructors

    public RDbInfo() {
        super();
    }

    /**
     * Connects to a database at once to fill the tables. aSubscription must be non-null, because
     * populateTables calls isTypeRDb on it.
     */
    public RDbInfo(Subscription aSubscription) {
        super();
        this.setSubscription(aSubscription);
        populateTables();
    }

    //END constructors
    
    /**
     * Only return true if this is a subscription that needs to be replicated
     * from the master to the mirror.  If it is a JDBC PUT subscription
     * then return false.
     */
    public boolean isMirror() {
        // A null subscription also counts as a mirror. Only a JDBC PUT subscription returns false.
        if (getSubscription() != null
            && getSubscription().isTypeJdbc()
            && getSubscription().getObjectAsJdbc().isPut())
            return false;
        else
            return true;
    }

    //BEGIN methods

    /**
     * Create a clone of this object, careful, the table objects
     * are shared from one to the other.
     *
     * @return Clone of this object
     */
    public RDbInfo cloneRDbInfo() {

        // Uses the no-argument constructor so no database connection is made. The vector is new,
        // so adding or removing tables in one object leaves the other alone.
        RDbInfo rdbinfo = new RDbInfo();
        rdbinfo.setSubscription(this.getSubscription());
        rdbinfo.setCachedValid( this.getCachedValid());
        Vector rdbInfoTables = rdbinfo.getTables();
        Vector t = this.getTables();

        int size = t.size();
        for (int i=0; i < size; i++) {
            Object tableinfo = t.elementAt(i);
            rdbInfoTables.addElement(tableinfo);
        }

        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(this.getClass().getName(),
                                   "cloneRDbInfo",
                                   "new cloned instance: "+rdbinfo+"; old: "+this);
        }

        return rdbinfo;
    }

    /**
     * determine the replication engine class name to run which
     * MIGHT be trigger based (null for a JDBC PUT subscription or
     * when the engine cannot be determined)
     */
    public String getReplicationEngineClassName() {
        Subscription s = this.getSubscription();
        if (DSYUtilities.tracingInfo()) {
           DSYUtilities.traceInfo(this.getClass().getName(), "getReplicationEngineClassName()",
                     "subscription="+s);
        }
        // Any exception while resolving the driver is swallowed and yields null. This includes the
        // exception from a null subscription.
        if (s != null && s.isTypeJdbc() && s.getObjectAsJdbc().isPut())
            return null;
        else //trigger based
        try {
            return TriggerReplicationEngine.getReplicationEngineClassName(
                s.getObjectAsJdbc().getMasterAs().getDriver() );
        } catch (Exception e) {}
        return null;
    }

    /**
     * Return true if this RDbInfo object is useable, false if not
     */
    public boolean isValid() {
        Vector tablesVect = this.getTables();
        // Subscriptions that are not RDb, and mirrors without a database name, always make the
        // object invalid. The getName() call here can itself fall back to the master.
        if (subscription == null
            || !subscription.isTypeRDb()
            || tablesVect == null
            || tablesVect.size() == 0
            || this.getName() == null
            || this.getName().equals("")) //need this null check
            return false;

        //Make sure this RDbInfo table size is equal to the subscription table size
        //this check is primarily to be sure that the right number of tables come back
        //after a subscription has been modified to add or drop a table
        if (subscription.isTypeDPropr()) {
            Vector subRdbTables = subscription.getObjectAsDPropr().getSubscriptionRDbSubTables();
            if (subRdbTables == null) //there are no tables if this is null
                return false;
            // Only the counts are compared, not which tables they are. Subscription types other
            // than DPropr and JDBC skip this check.
            if (subRdbTables.size() != tablesVect.size()) {
                if (DSYUtilities.tracingError()) {
                    DSYUtilities.traceError(this.getClass().getName(), "isValid",
                                            "false subscription '"+subscription.getName()+"' subtable size="+subscription.getObjectAsDPropr().getSubscriptionRDbSubTables().size()+" != RDbTableInfo size="+this.getTables().size());
                }
                return false;
            }
        } else
        if (subscription.isTypeJdbc()) {
            Vector subJdbcTables = subscription.getObjectAsJdbc().getSubscriptionJdbcSubTables();
            if (subJdbcTables == null) //there are no tables if this is null
                return false;
            if (subJdbcTables.size() != tablesVect.size()) {
                if (DSYUtilities.tracingError()) {
                    DSYUtilities.traceError(this.getClass().getName(), "isValid",
                                            "false subscription '"+subscription.getName()+"' subtable size="+subscription.getObjectAsJdbc().getSubscriptionJdbcSubTables().size()+" != RDbTableInfo size="+this.getTables().size());
                }
                return false;
            }
        }

        //each table in the tables list must be valid
        int size = tablesVect.size();
        // The first invalid table ends the check with false.
        for (int i=0; i < size; i++) {
            RDbTableInfo t = (RDbTableInfo)tablesVect.elementAt(i);
            if (!t.isValid()) {
                if (DSYUtilities.tracingError()) {
                    DSYUtilities.traceError(this.getClass().getName(), "isValid",
                                            "false subscription '"+subscription.getName()+"' table "+i+"/"+this.getTables().size()+" "+t.getTargetTableName()+" is not valid");
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Add unique RDbTableInfo objects into this object's vector of tables.
     * Given the 'mergeDb' database, check each of its tables and if the table
     * does not already exist in this object (equality is determined by the
     * full table name), then add the table.
     *
     * @param mergeDb contains the tables to be possibly added
     */
    public void addUniqueTables(RDbInfo mergeDb) {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(this.getClass().getName(), "addUniqueTables", new Object[] { mergeDb });
        }

        boolean traceInfo = DSYUtilities.tracingInfo();
        if (traceInfo) {
            DSYUtilities.traceInfo(this.getClass().getName(), "addUniqueTables",
                                   "before merge size="+this.tables.size()+"; "+DSYUtilities.toString(this.tables));
        }

        // Matching uses String.equals on the full target table name, so it is case-sensitive.
        // Merged tables are added by reference, not copied. A name repeated inside mergeDb is kept
        // once, because the first copy is already in this.tables when the second is checked.
        // Duplicates already in this object stay.
        boolean foundsw = false;
        for (int i=0; i < mergeDb.getTables().size(); i++) {
            RDbTableInfo mergeTable = (RDbTableInfo)mergeDb.getTables().elementAt(i);
            foundsw = false;
            for (int ii=0; ii < this.tables.size(); ii++) {
                RDbTableInfo origTable = (RDbTableInfo)this.tables.elementAt(ii);
                if (mergeTable.getFullTargetTableName().equals(origTable.getFullTargetTableName())) {
                    foundsw = true;
                    break;
                }
            }
            if (!foundsw) {
                this.tables.addElement(mergeTable);
                if (traceInfo) {
                    DSYUtilities.traceInfo(this.getClass().getName(), "addUniqueTables",
                                           "added merge table "+mergeTable);
                }
            }
        }

        if (traceInfo) {
            DSYUtilities.traceInfo(this.getClass().getName(), "addUniqueTables",
                                   "after merge size="+this.tables.size()+"; "+DSYUtilities.toString(this.tables));
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(this.getClass().getName(), "addUniqueTables", null);
        }
    }

    /**
     * private method for constructors to place all the tables
     * from the subscription.
     */
    private void populateTables() {

        // The tables are reset first. Any early return then leaves an empty vector, and isValid
        // reports an empty vector as false.
        this.setTables(new Vector());

        Subscription s = this.getSubscription();
        if (!s.isTypeRDb()) {
            if (DSYUtilities.tracingError()) {
                DSYUtilities.traceError(this.getClass().getName(), "populateTables",
                                        "subscription is not type rdb");
            }
            return;
        }

        DSYDatabase db = null;

        if (s.isTypeDPropr()) {
            db = s.getObjectAsDPropr().getMirrorAs().connect();
        } else if (s.isTypeJdbc()) {
            //this is very tricky, for jdbc subs in pull mode, no
            //mirror object will be here, so in that case, connect to the master instead
            SubscriptionDatasourceObject dataSourceObj = getMirrorDatasourceObject();
            // A mirror with a null or empty id counts as absent, and the master is used instead.
            // getName, getDriver, getUserid and getPassword apply the same rule, so keep them in
            // step.
            if (dataSourceObj == null
                || dataSourceObj.getId() == null
                || dataSourceObj.getId().length() == 0)
                db = getMasterDatasourceObject().connect();
            else
                db = dataSourceObj.connect();
        }

        if (db == null) {
            if (DSYUtilities.tracingError()) {
                DSYUtilities.traceError(this.getClass().getName(), "populateTables",
                                        "failed to connect to database '"+db+"'");
            }
            if (db != null)
                db.shutdown();
            return;
        }

        Vector sub_tables = new Vector();
        // isValid later compares the number of tables built here with the subscription's own list.
        if (s.isTypeDPropr())
            sub_tables = s.getObjectAsDPropr().getSubscriptionRDbSubTables();
        else
        if (this.getSubscription().isTypeJdbc())
            sub_tables = s.getObjectAsJdbc().getRDbSub_tables();

        SubscriptionRDbSubTable srst = null;
        RDbTableInfo table = null;
        DSYDatabaseObject mdobj = null;
        // An exception stops the loop, but tables already built stay. The metadata object is
        // closed and the connection shut down in either case.
        try {
            boolean traceInfo = DSYUtilities.tracingInfo();
            mdobj = db.getDatabaseMetaData();
            for (int i=0; i < sub_tables.size(); i++) {
                srst = (SubscriptionRDbSubTable)sub_tables.elementAt(i);
                if (traceInfo) {
                    DSYUtilities.traceInfo(this.getClass().getName(), "populateTables",
                                       "create new RDbTableInfo instance: metadata="+mdobj.getMetaData()+"; schema.table=n/a");
                }
                // Each table is built while the connection is open, from that connection's
                // metadata.
                table = new RDbTableInfo(this, srst, mdobj.getMetaData());
                tables.addElement(table);
            }
        } catch (Exception e) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(this.getClass().getName(), "populateTables", e);
            }
        }
        db.close(mdobj);
        db.shutdown();
    }

    /**
     * Get the master data source object associated with this subscription
     *
     * @param s subscription which has the master data source object
     */
    private static SubscriptionDatasourceObject getMasterDatasourceObject(Subscription s) {

        // Returns null for a subscription that is neither DPropr nor JDBC.
        if (s.isTypeDPropr())
            return s.getObjectAsDPropr().getMasterAs();
        else
        if (s.isTypeJdbc())
            return s.getObjectAsJdbc().getMasterAs();

        return null;
    }

    /**
     * Get the master data source object associated with this subscription
     */
    public SubscriptionDatasourceObject getMasterDatasourceObject() {
        return getMasterDatasourceObject(getSubscription());
    }

    /**
     * Get the mirror data source object associated with this subscription
     *
     * @param s subscription which has the mirror data source object
     */
    private static SubscriptionDatasourceObject getMirrorDatasourceObject(Subscription s) {

        if (s.isTypeDPropr())
            return s.getObjectAsDPropr().getMirrorAs();
        else
        if (s.isTypeJdbc())
            return s.getObjectAsJdbc().getMirrorAs();

        return null;
    }
    
    /**
     * Get the mirror data source object associated with this subscription
     */
    public SubscriptionDatasourceObject getMirrorDatasourceObject() {
        return getMirrorDatasourceObject(getSubscription());
    }

    /**
     * A JDBC subscription without a usable mirror reports the master's database. Every other type
     * reports the mirror's. The subscription must be non-null.
     */
    public String getName() {
        SubscriptionDatasourceObject dataSourceObj = getMirrorDatasourceObject();
        //Note: a jdbc subscription in pull mode (ie. rdb sub in disconnected
        //device) has no mirror
        if(this.getSubscription().isTypeJdbc()
            && (dataSourceObj == null
                || dataSourceObj.getId() == null
                || dataSourceObj.getId().length() == 0)) {
            return getMasterDatasourceObject().getDatabase();
        }
        else {
            return dataSourceObj.getDatabase();
        }
    }

    /**
     * Get the name associated with the given subscription -- this is
     * the mirror database name if in push mode (connected case) or
     * the master database name if in pull mode.
     *
     * @param s subscription which has the mirror database name
     */
    public static String getName(Subscription s) {
        // Unlike the instance method, the fallback to the master here does not depend on the
        // subscription type.
        SubscriptionDatasourceObject dataSourceObj = getMirrorDatasourceObject(s);
        //Note: a jdbc subscription in pull mode (ie. rdb sub in disconnected
        //device) has no mirror
        if(dataSourceObj != null && dataSourceObj.getId() != null && dataSourceObj.getId().length() != 0) {
            return dataSourceObj.getDatabase();
        }
        else {
            return getMasterDatasourceObject(s).getDatabase();
        }
    }

    public String getDriver() {
        SubscriptionDatasourceObject dataSourceObj = getMirrorDatasourceObject();
        if(this.getSubscription().isTypeJdbc()
            && (dataSourceObj == null
                || dataSourceObj.getId() == null
                || dataSourceObj.getId().length() == 0)) {
            return getMasterDatasourceObject().getDriver();
        }
        else {
            return dataSourceObj.getDriver();
        }
    }

    public String getUserid() {
        SubscriptionDatasourceObject dataSourceObj = getMirrorDatasourceObject();
        //Note: a jdbc subscription in pull mode (ie. rdb sub in disconnected
        //device) has no mirror
        if(this.getSubscription().isTypeJdbc()
            && (dataSourceObj == null
                || dataSourceObj.getId() == null
                || dataSourceObj.getId().length() == 0)) {
            return getMasterDatasourceObject().getUserid();
        }
        else {
            return dataSourceObj.getUserid();
        }
    }

    public String getPassword() {
        SubscriptionDatasourceObject dataSourceObj = getMirrorDatasourceObject();
        //Note: a jdbc subscription in pull mode (ie. rdb sub in disconnected
        //device) has no mirror
        if(this.getSubscription().isTypeJdbc()
            && (dataSourceObj == null
                || dataSourceObj.getId() == null
                || dataSourceObj.getId().equals(""))) {
            return getMasterDatasourceObject().getPassword();
        }
        else {
            return dataSourceObj.getPassword();
        }
    }

    /**
     * Get the mirror's sync window as a simple integer;
     * 3600 if it cannot be read.
     */
    public int getSync_window() {
        // Example: a sync window of "600" gives 600, and "10m" gives 3600. 3600 is also returned
        // for a null subscription, a missing mirror, a mirror of another class, or a type that is
        // neither DPropr nor JDBC.
        int value = 3600;
        try {
            if (getSubscription().isTypeDPropr()) {
                value = Integer.parseInt(((SubscriptionDProprMirror)getMirrorDatasourceObject()).getSync_window());
            } else if(getSubscription().isTypeJdbc()) {
                value = Integer.parseInt(((SubscriptionJdbcMirror)getMirrorDatasourceObject()).getSync_window());
            }
        } catch (Exception e) {}
        return value;
    }

    /**
     * Retrieve the right table object
     *
     * @param schemaName name of schema for the table
     * @param tableName the name of the table
     */
    public RDbTableInfo getTable(String schemaName, String tableName) {

        // Empty parts return null rather than searching for a name like ".T". "S" and "T" are
        // joined as "S.T".
        if (schemaName == null
            || tableName == null
            || schemaName.length() == 0
            || tableName.length() == 0)
            return null;

        return getTable(schemaName+'.'+tableName);
    }

    /**
     * Retrieve the right table object
     *
     * @param schematableName the name, in the form of [schemaName.]tableName, of the table
     */
    public RDbTableInfo getTable(String schematableName) {
        if (schematableName == null
            || schematableName.length() == 0)
            return null;

        Vector tableVect = this.getTables();

        RDbTableInfo table = null;
        int size = tableVect.size();
        for (int i=0; i < size; i++) {
            table = (RDbTableInfo)tableVect.elementAt(i);
            // A table matches by its unqualified or its full target name, case-sensitively. The
            // first match in list order wins.
            if (table.getTargetTableName().equals(schematableName)
             || table.getFullTargetTableName().equals(schematableName))
                return table;
        }

        return null;
    }

    public String toString() {
        return "\nRDbInfo --> name="+getName()+" replicationEngineClassName="+getReplicationEngineClassName()+"; userid="+getUserid()+"; # tables="+getTables().size()+" -- "+DSYUtilities.toString(getTables());
    }

    //END methods

    //BEGIN getters and setters

    /**
     * @return true if this object is cached
     */
    public boolean isCachedValid() {
        // Same value as getCachedValid.
        return getCachedValid();
    }

    /**
     * Getter for property subscription.  Can be a DPropr or a JDBC subscription.
     *
     * @return Value of property subscription.
     */
    public Subscription getSubscription() {
        return this.subscription;
    }

    /**
     * Setter for property subscription.  Can be a DPropr or a JDBC subscription.
     *
     * @param param New value of property subscription.
     */
    public void setSubscription(Subscription param) {
        this.subscription = param;
    }

    /**
     * Getter for property tables.
     *
     * @return Value of property tables.
     */
    public Vector getTables() {
        return this.tables;
    }

    /**
     * Setter for property tables.
     *
     * @param param New value of property tables.
     */
    public void setTables(Vector param) {
        this.tables = param;
    }

    /**
     * Getter for property cachedValid.
     *
     * @return Value of property cachedValid.
     */
    public boolean getCachedValid() {
        return this.cachedValid;
    }

    /**
     * Setter for property cachedValid.
     *
     * @param param New value of property cachedValid.
     */
    public void setCachedValid(boolean param) {
        this.cachedValid = param;
    }

    //END getters and setters
}
