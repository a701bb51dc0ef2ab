/*
 * Names and column definitions for the server-side bookkeeping tables, plus prefixes for
 * per-mirror tables, indexes and triggers and codes for replicated operations. Most names are
 * built by prepending the DSY prefix, so REF_COUNT_TABLE is "DSYRC" and SWV_TABLE is "DSYSWV".
 * Implementing classes can use the constants without qualification.
 */
package com.ibm.mobileservices.adapter.rdb;

public interface TriggerReplicationEngineConst {


    // Prefixes for various server-side tables used to keep track of things.
    static final String DSY                           = "DSY";
    
    // reference count table for the objects (tables, triggers) created on the server
    static final String REF_COUNT_TABLE               = DSY + "RC";
    /**
     * Column definitions in CREATE TABLE syntax; the char(1) type column has the width of the
     * one-character type codes defined below.
     */
    static final String REF_COUNT_COLS                = "schemaName varchar(128) not null, objName varchar(128) not null, " 
                                                  + "type char(1), refCount int, suffix varchar(14)";

    
    static final String MASTER_HISTORY_TABLE_TYPE     = "H";
    static final String TABLE_TYPE                    = "A";
    static final String TRIGGER_TYPE                  = "I";

    // This table is used to keep track of when a mirror was last downloaded.
    static final String MIRROR_LAST_DOWNLOAD_TABLE    = DSY + "MLD";
    static final String MIRROR_LAST_DOWNLOAD_COLS     = "mirrorId varchar(255) not null, previousTime int, " 
                                                  + "currentTime int, suffix varchar(14)";

    // Another global table, holding the SWV value
    static final String SWV_TABLE                     = DSY + "SWV";
    static final String SWV_COLS                      = "SWV int not null";
 
   // Global tables 
   static final String[] globalTables             = {REF_COUNT_TABLE,
                                                     MIRROR_LAST_DOWNLOAD_TABLE,
                                                     SWV_TABLE};
   /**
    * Parallel to globalTables: entry i here defines the columns of entry i there, so the two
    * arrays must be edited together and kept in the same order.
    */
   static final String[] globalColumns            = {REF_COUNT_COLS,
                                                     MIRROR_LAST_DOWNLOAD_COLS,
                                                     SWV_COLS};     
                                                  
    static final String MASTER_HISTORY_TABLE_PREFIX   = DSY + "H";
    /**
     * This prefix and INSERT_TRIGGER_PREFIX both evaluate to "DSYI", so the prefix alone does not
     * tell an index name from an insert-trigger name.
     */
    static final String MASTER_HISTORY_INDEX_PREFIX   = DSY + "I";
    static final String CHG_ID_TABLE_PREFIX           = "CI";
    static final String INSERT                        = "I";
    static final String UPDATE                        = "U";
    static final String DELETE                        = "D";
    static final String REJECT                        = "R";

    // Same operation codes as characters
    static final char INSERT0                        = 'I';
    static final char UPDATE0                        = 'U';
    static final char DELETE0                        = 'D';
    static final char REJECT0                        = 'R';

    
    // Trigger name prefixes
    static final String INSERT_TRIGGER_PREFIX         = DSY + "I";
    static final String UPDATE_PK_TRIGGER_PREFIX      = DSY + "P";
    static final String UPDATE_NPK_TRIGGER_PREFIX     = DSY + "N";
    static final String DELETE_TRIGGER_PREFIX         = DSY + "D";

    
    /**
     * Trigger kinds are numbered 1 to 4, in the same order as the prefixes above. NUM_TRIGGERS
     * equals the highest code, so a loop from 1 to NUM_TRIGGERS visits each kind once.
     */
    static final int INSERT_TRIGGER             = 1;
    static final int UPDATE_PK_TRIGGER          = 2;
    static final int UPDATE_NPK_TRIGGER         = 3;
    static final int DELETE_TRIGGER             = 4;
    
    static final int NUM_TRIGGERS               = 4;
 
    /**
     * Client operation kinds start at 0 and are consecutive, so they fit directly as indexes into
     * a three-element array.
     */
    static final int CLIENT_DELETES                   = 0;
    static final int CLIENT_INSERTS                   = 1;
    static final int CLIENT_UPDATES                   = 2;

    public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";


}
