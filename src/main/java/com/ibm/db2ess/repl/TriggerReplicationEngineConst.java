package com.ibm.db2ess.repl;

/**
 * This is the constant interface for the trigger replication administrator.
 *
 */
public interface TriggerReplicationEngineConst {
    public static final String DSY = "DSY";
    /**
     * Name of the global reference count table.
     *
     */
    public final static String REF_COUNT_TABLE = DSY + "RC";
    /**
     * Columns of the reference count table. They are
     * <p>
     * <ol>
     * <li>schema name </li>
     * <li>object name</li>
     * <li>object type</li>
     * <li>current ref count</li>
     * <li>suffix</li>
     * </ol>
     */
    public final static String REF_COUNT_COLS = "schemaName varchar(128) not null, objName varchar(128) not null, type char(1), refCount int, suffix varchar(14)";
    /**
     * Table type of master history table.
     */
    public final static String MASTER_HISTORY_TABLE_TYPE = "H";
    /**
     * Table type of other tables.
     */
    public final static String TABLE_TYPE = "A";
    /**
     * Table type of indexes and triggers.
     */
    public final static String TRIGGER_TYPE = "I";
    /**
     * Type of all subscriptions.
     */
    public final static String TYPE_USED_BY_ALL_SUBS = "A";
    /**
     * Type of replicating subscriptions.
     */
    public final static String TYPE_USED_BY_REPL_SUBS = "R";
    /**
     * Type of non-replicating subscriptions.
     */
    public final static String TYPE_USED_BY_NONREPL_SUBS = "N";

    /**
     * Name of the mirror last download table.
     */
    public final static String MIRROR_LAST_DOWNLOAD_TABLE = DSY + "MLD";
    /**
     * Columns of the mirror last download table. They are
     * <p>
     * <ol>
     * <li>the id of the mirror</li>
     * <li>previous download time</li>
     * <li>current download time</li>
     * <li>suffix</li>
     * </ol>
     */
    public final static String MIRROR_LAST_DOWNLOAD_COLS = "mirrorId varchar(255) not null, previousTime int, currentTime int, suffix varchar(14)";
    /**
     * Name of SWV table.
     */
    public final static String SWV_TABLE = DSY + "SWV";
    /**
     * SWV column.
     */
    public final static String SWV_COLS = "SWV int not null";

    /**
     * This array runs parallel to globalColumns. Entry i of one pairs with entry i of the other,
     * so add or remove entries in both together.
     */
    public final static String[] globalTables ={REF_COUNT_TABLE};
    public final static String[] globalColumns ={REF_COUNT_COLS};

    public final static String MASTER_HISTORY_TABLE_PREFIX = DSY + "H";
    public final static String MASTER_HISTORY_INDEX_PREFIX = DSY + "I";
    /**
     * Unlike the neighbouring prefixes, this one is not preceded by "DSY".
     */
    public final static String CHG_ID_TABLE_PREFIX = "CI";
    public final static String CLIENT_VERSION_TABLE_PREFIX = DSY + "CV";
    public final static String CLIENT_VERSION_INDEX_PREFIX = DSY + "CVI";

    /**
     * The string codes and the char forms below must stay in step, letter for letter.
     */
    public final static String INSERT = "I";
    public final static String UPDATE = "U";
    public final static String DELETE = "D";
    public final static String REJECT = "R";
    public final static char INSERT0 = 'I';
    public final static char UPDATE0 = 'U';
    public final static char DELETE0 = 'D';
    public final static char REJECT0 = 'R';
    public final static String INSERT_TRIGGER_PREFIX = DSY + "I";
    public final static String UPDATE_PK_TRIGGER_PREFIX = DSY + "P";
    public final static String UPDATE_NPK_TRIGGER_PREFIX = DSY + "N";
    public final static String DELETE_TRIGGER_PREFIX = DSY + "D";
    /**
     * Trigger numbers are one-based, from 1 to 4. An array indexed directly by them needs
     * NUM_TRIGGERS + 1 = 5 slots.
     */
    public final static int INSERT_TRIGGER = 1;
    public final static int UPDATE_PK_TRIGGER = 2;
    public final static int UPDATE_NPK_TRIGGER = 3;
    public final static int DELETE_TRIGGER = 4;
    /**
     * Must equal the count of trigger kinds above.
     */
    public final static int NUM_TRIGGERS = 4;
    /**
     * The client change kinds run from 0 to 2.
     */
    public final static int CLIENT_DELETES = 0;
    public final static int CLIENT_INSERTS = 1;
    public final static int CLIENT_UPDATES = 2;
    public static final String copyrightNotice =
     "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  "
    +"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
    +"Contract with Example Vendor Inc."; //$NON-NLS-1$
}
