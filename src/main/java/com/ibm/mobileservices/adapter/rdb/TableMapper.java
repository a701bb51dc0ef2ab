package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;

/**
 * Maps a mirror table to its mobile control tables. Identity is the key alone (database, schema,
 * mirror), so the suffix and validity never affect equals or hashCode, and a mapper can change its
 * suffix while stored in a hash map.
 */
public class TableMapper {
    public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    // ------------------------------------------------------------------------
    // Adapter-specific part
    // ------------------------------------------------------------------------

    /**
     * Create a table mapper without a suffix
     * @param iDbName the database containing the mirror table
     * @param iSchemaName the schema of the mirror table
     * @param iMirrorName the mirror table name
     */    
    public TableMapper(String iDbName, String iSchemaName, String iMirrorName) {
        // Without a suffix, every derived table name stays null until setSuffix is called.
        myKey_ = new TableMapperKey(iDbName, iSchemaName, iMirrorName);
        if(DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor("TableMapper",
                new Object[] {iDbName, iSchemaName, iMirrorName});
        }
    }

    /**
     * Create a table mapper; the suffix is taken from the staging table name
     * (its two-character prefix removed), the other table names are ignored
     * @param iDbName the database containing the mirror table
     * @param iSchemaName the schema of the mirror table
     * @param iMirrorName the mirror table name
     * @param iStagingName the staging table name
     * @param iClientVersionName the client version table name
     * @param iTupleVersionName the tuple version table name
     * @param iOutputName the output table name
     * @param iSessionCancellationName the session cancellation table name
     * @param iClientDataName the client data table name
     */    
    TableMapper(String iDbName, String iSchemaName, String iMirrorName,
                String iStagingName, String iClientVersionName,
                String iTupleVersionName, String iOutputName, 
                String iSessionCancellationName, String iClientDataName) {
        // The suffix is the staging name minus its first two characters, so "ST0001" yields "0001"
        // and getStagingTableName rebuilds "ST0001". A staging name shorter than two characters
        // throws StringIndexOutOfBoundsException. The other six names are neither stored nor
        // checked.
        this(iDbName, iSchemaName, iMirrorName, iStagingName.substring(2));
    }

    /**
     * Create a table mapper with a suffix
     * @param iDbName
     * @param iSchemaName
     * @param iMirrorName
     * @param iSuffix
     */    
    TableMapper(String iDbName, String iSchemaName, String iMirrorName, String iSuffix) {
      // Chains through the three-argument constructor so the key and the constructor trace are in
      // place before the suffix is set.
      this(iDbName, iSchemaName, iMirrorName);
      mySuffix_ = iSuffix;
    }


    /**
     * Delete a table mapper
     * @param iTableMapper the table mapper to be deleted
     */
    static void delete(TableMapper iTableMapper)
        throws SessionMonitorException  {
        RDbSessionMonitor.deleteTableMapper(iTableMapper);
    }

    /**
     * Delete a table mapper
     * @param iTableMapper the table mapper to be deleted
     * @param iConn the transaction connection to use
     */
    static void delete(TableMapper iTableMapper, Connection iConn)
        throws SessionMonitorException  {
        // Unlike the one-argument form, this uses the monitor instance for the mapper's own
        // database, so the deletion runs on the caller's connection and transaction.
        RDbSessionMonitor rdbsm = RDbSessionMonitor.getInstance(iTableMapper.getDatabaseName());
        rdbsm.deleteTableMapper(iTableMapper, iConn);
    }

    /**
     * Get the table mapper for a table
     * @param iDbName the database containing the table
     * @param iSchemaName the schema of the table
     * @param iMirrorName the table that is mirrored
     */
    public static TableMapper get(String iDbName, String iSchemaName, String iMirrorName)
        throws SessionMonitorException {
        TableMapper ret = null;
        // The result may be null; getSuffix treats null as no mapper for the table.
        ret = RDbSessionMonitor.getTableMapper(iDbName, iSchemaName, iMirrorName);
        
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("TableMapper","get", new Object[] {ret});
        }

        return ret;
    }

    /**
     * Get the table suffix for a table
     * @param iDbName the database containing the table
     * @param iSchemaName the schema of the table
     * @param iMirrorName the table that is mirrored
     * @return the suffix, or null
     */
    static String getSuffix(String iDbName, String iSchemaName, String iMirrorName) {
        // Returns null both when no mapper exists and when the lookup throws, so callers cannot
        // tell the two apart.
        String ret = null;
        try {
            TableMapper tm = get(iDbName, iSchemaName, iMirrorName);
            if (tm != null) {
                ret = tm.getSuffix();
            }
        } catch (SessionMonitorException sme) {
            // Just return null, as table suffix not available - no trace required!
        }

        // In both cases the exit trace prints "Entry not found." instead of null.
        String tStr ;
        if (ret == null) {
            tStr = "Entry not found.";
        } else {
            tStr = ret;
        }
        if(DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("TableMapper",
                                   "getSuffix",
                                   new Object[] {tStr});
        }
       
        return ret;
    }

    /**
     * Save a table mapper
     * @param iTableMapper the table mapper to be saved
     */
    static void save(TableMapper iTableMapper) 
        throws SessionMonitorException  {
        RDbSessionMonitor.saveTableMapper(iTableMapper);
    }

    /**
     * Get a value indicating whether this object equals another
     * @return a value indicating whether this object equals another
     */
    public boolean equals(Object iMapper) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("TableMapper",  "equals", new Object[] {iMapper});
        }

        boolean ret = false;
        if (iMapper instanceof TableMapper) {
            // Only the keys are compared, which keeps equals consistent with hashCode.
            if (myKey_.equals(((TableMapper) iMapper).getKey()) ) {
                ret = true;
            }
        }
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("TableMapper", "equals", new Object[] { new Boolean(ret)});
        }

        return ret;
    }

    /**
     * @return the object's lookup key
     */
    public TableMapperKey getKey() {
       return ( myKey_ );
    }

    /**
     * @return the object's hash code for use in a hashmap
     */
    public int hashCode() {
        return ( myKey_.hashCode() );
    }

    /**
     * Get the name of the table that tracks the client version
     */
    public String getClientVersionTableName() {
        // Every derived name is a two-letter prefix plus the suffix, e.g. suffix "0001" gives
        // "CV0001". All of these getters return null while no suffix is set.
        if ( mySuffix_ == null ) return ( null );
        else                     return ( new String( "CV" + mySuffix_ ) );
    }
    
    /**
     * Get the name of the database containing the mirror table
     * @return the name of the database containing the mirror
     */
    public String getDatabaseName() {
        return (myKey_.getDb());
    }

   /**
     * Get the name of the schema (owner) of the mirror
     */
    public String getSchemaName() {
        return ( myKey_.getSchema() );
    }

    /**
     * Get the suffix to be applied to mobile control tables
     * @return the suffix to be applied to mobile control tables
     */
    public String getSuffix() {
        return mySuffix_;
    }

    /**
     * Get the name of the mirror table
     */
    public String getMirrorTableName() {
        return ( myKey_.getMirror() );
    }

    /**
     * Get the name of the staging table
     */
    public String getStagingTableName() {
        if ( mySuffix_ == null ) return ( null );
        else                     return ( new String( "ST" + mySuffix_ ) );
    }

    /**
     * Get the name of the table that tracks the tuple version in the mirror
     */
    public String getTupleVersionTableName() {
        if ( mySuffix_ == null ) return ( null );
        else                     return ( new String( "TV" + mySuffix_ ) );
    }

    /**
     * Get the name of the output table
     */
    public String getOutputTableName() {
        if ( mySuffix_ == null ) return ( null );
        else                     return ( new String( "OT" + mySuffix_ ) );
    }

    /**
     * Get the name of the DT table
     */
    public String getClientDataTableName() {
        if ( mySuffix_ == null ) return ( null );
        else                     return ( new String( "DT"
                                                      + mySuffix_ ) );
    }

    public String getSessionCancellationTableName() {
        if ( mySuffix_ == null ) return ( null );
        else                     return ( new String( "SC"
                                                      + mySuffix_ ) );
    }

    /**
     * Is this table mapper valid
     */
    public boolean isValid() {
        // Starts true. setInvalid is the only code here that changes it, and only to false.
        return ( valid_ );
    }

    /**
     * Mark this table mapper invalid
     */
    void setInvalid() {
        valid_ = false;
    }

    /**
     * Set the suffix to be applied to mobile control tables
     * @param iSuffix
     */
    void setSuffix(String iSuffix) {
        // Changing the suffix changes every derived table name returned afterwards, but not
        // equality or the hash code.
        mySuffix_ = iSuffix;
    }


    /**
     * @return a description of the database and table this mapper covers
     */
    public String toString() {
        return ( new String( "TableMapper for database " + myKey_.getDb() + ", table " + myKey_.getSchema() + "." + myKey_.getMirror() ));
    }


    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------

    // Key fields
    private String       mySuffix_    = null;
    private TableMapperKey myKey_        = null;
    private boolean      valid_       = true;

}
