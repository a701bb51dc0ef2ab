/*
 * Represents one replicated mirror table, identified by database, schema and mirror name, and
 * builds the names of its companion tables by putting a two-letter prefix in front of one shared
 * suffix. The static lookup, save and delete methods hand the work to RDbSessionMonitor. They call
 * it either statically or through the instance for the mapper's database. Equality and hashing
 * come only from the TableMapperKey. A mapper built without a suffix returns null for every
 * derived table name until setSuffix is called.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.SQLException;

public class TableMapper {
    public static final String copyrightNotice =
     "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  "
    +"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
    +"Contract with Example Vendor Inc."; //$NON-NLS-1$
    /**
     * The shared tail of every derived table name; it stays null when the three-argument
     * constructor is used.
     */
    private String mySuffix_ = null;
    private TableMapperKey key_ = null;
    /**
     * Starts true and only setInvalid changes it, so once cleared it stays cleared for this
     * object.
     */
    private boolean valid_ = true;

    public TableMapper(String iDbName,
                               String iSchemaName,
                               String iMirrorName) {
        key_ = new TableMapperKey(iDbName, iSchemaName, iMirrorName);

        if (DSYUtilities.tracingConstructor())
            DSYUtilities
                    .traceConstructor("TableMapper", new Object[] { iDbName, //$NON-NLS-1$
                                                   iSchemaName,
                                                   iMirrorName });

    }

    /**
     * A staging name of "STABC" gives suffix "ABC", so getStagingTableName returns "STABC" again;
     * a null staging name, or one shorter than two characters, makes substring throw.
     */
    TableMapper(String iDbName,
                               String iSchemaName,
                               String iMirrorName,
                               String iStagingName,
                               String iClientVersionName,
                               String iTupleVersionName,
                               String iOutputName,
                               String iSessionCancellationName,
                               String iClientDataName) {
        // the suffix is the staging table name without its two-letter prefix
        this(iDbName, iSchemaName,iMirrorName, iStagingName.substring(2));
    }

    TableMapper(String iDbName,
                               String iSchemaName,
                               String iMirrorName,
                               String iSuffix){
        // Chaining builds the key and emits the constructor trace before the suffix is set.
        this(iDbName, iSchemaName, iMirrorName);
        mySuffix_ = iSuffix;
    }

    static void delete(TableMapper iTableMapper)
            throws SessionMonitorException, SQLException {

        RDbSessionMonitor.deleteTableMapper(iTableMapper);
    }

    static void delete(TableMapper iTableMapper,
                            Connection iConn)
            throws SessionMonitorException, SQLException {
        // This overload uses the monitor instance for the mapper's own database together with the
        // caller's connection, while the one-argument form calls the monitor statically.
        RDbSessionMonitor instance = RDbSessionMonitor.getInstance(iTableMapper.getDatabaseName());
        instance.deleteTableMapper(iTableMapper, iConn);
    }

    public static TableMapper get(String iDbName,
                               String iSchemaName,
                               String iMirrorName)
                                throws SessionMonitorException, SQLException {
        TableMapper ret = null;
        // The monitor's result is traced and returned unchanged; getSuffix treats a null result as
        // no entry.
        ret = RDbSessionMonitor.getTableMapper(
                iDbName, iSchemaName, iMirrorName);
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(
                    "TableMapper", "get", new Object[] { ret }); //$NON-NLS-1$ //$NON-NLS-2$
        return ret;
    }

    public static String getSuffix(String iDbName,
                          String iSchemaName,
                          String iMirrorName)
                           throws SQLException {
        String ret = null;
        // A SessionMonitorException during lookup is swallowed, so both a failed lookup and a
        // missing mapper yield null, while SQLException still propagates.
        try {
            TableMapper tm = get(iDbName,
                                iSchemaName,
                                iMirrorName);
            if(tm != null) {
                ret = tm.getSuffix();
            }
        } catch(SessionMonitorException e) {
        }
        // tStr only feeds the exit trace, replacing null with readable text; the caller still
        // receives null.
        String tStr;
        if(ret == null) {
            tStr = "Entry not found."; //$NON-NLS-1$
        } else {
            tStr = ret;
        }
        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(
                    "TableMapper", "getSuffix", new Object[] { tStr }); //$NON-NLS-1$ //$NON-NLS-2$
        return ret;
    }

    static void save(TableMapper iTableMapper)
            throws SessionMonitorException, SQLException {
        RDbSessionMonitor.saveTableMapper(iTableMapper);
    }

    public boolean equals(Object iMapper) {
        if (DSYUtilities.tracingEntry())
            DSYUtilities.traceEntry("TableMapper", "equals", new Object[] { iMapper });//$NON-NLS-1$ //$NON-NLS-2$

        boolean ret = false;
        // Only the keys are compared, so suffix and validity do not count; a null or
        // non-TableMapper argument gives false.
        if ( (iMapper instanceof TableMapper) && key_.equals(((TableMapper)iMapper).getKey())) {
            ret = true;
        }

        if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit("TableMapper", "equals", new Object[] { new Boolean(ret) }); //$NON-NLS-1$ //$NON-NLS-2$

        return ret;
    }

    public TableMapperKey getKey() {
        return key_;
    }

    /**
     * Delegating to the key keeps hashing consistent with equals.
     */
    public int hashCode() {return key_.hashCode();}

    public String getClientVersionTableName() {
        // Each table-name getter puts its own two-letter prefix before the suffix: for suffix
        // "ABC" this gives "CVABC" here, and "STABC", "TVABC", "OTABC", "DTABC" and "SCABC" in the
        // others.
        if (mySuffix_ == null) {
            return null;
        }
        return new String("CV" + mySuffix_);
    }

    public String getDatabaseName() {
        return key_.getDb();
    }

    public String getSchemaName() {
        return key_.getSchema();
    }

    public String getSuffix() {
        return mySuffix_;
    }

    public String getMirrorTableName() {
        return key_.getMirror();
    }

    public String getStagingTableName() {
        if (mySuffix_ == null) {
            return null;
        }
        return new String("ST" + mySuffix_);
    }

    public String getTupleVersionTableName() {
        if (mySuffix_ == null) {
            return null;
        }
        return new String("TV" + mySuffix_);
    }

    public String getOutputTableName() {
        if (mySuffix_ == null) {
            return null;
        }
        return new String("OT" + mySuffix_);
    }

    public String getClientDataTableName() {
        if (mySuffix_ == null) {
            return null;
        }
        return new String("DT" + mySuffix_);
    }

    public String getSessionCancellationTableName() {
        if (mySuffix_ == null) {
            return null;
        }
        return new String("SC" + mySuffix_);
    }

    public boolean isValid() {
        return valid_;
    }

    void setInvalid() {
        valid_ = false;
    }

    /**
     * Lets the package attach or replace the suffix later; every derived name uses the new value
     * on its next call.
     */
    void setSuffix(String iSuffix) {
        mySuffix_ = iSuffix;
    }

    public String toString() {
        return new String("TableMapper for database " + key_.getDb()
                          + ", table "
                          + key_.getSchema() + "."
                          + key_.getMirror());
    }
}
