/*
 * Holds only compile-time constants shared by the rdb adapter: operation and verb codes, message
 * field and property keys, encodings, table column names and pool limits. Classes such as
 * AllTablesInfo implement the interface so they can use these names without qualification. It
 * declares no methods, so implementing it adds no behavior.
 */
package com.ibm.mobileservices.adapter.rdb;

/**
 * <p>Description: Constants common to the sync adapters
 */
public interface AdapterConst {

	public static final String C_DB2 = "DB2";
	public static final String C_RDB = "RDb";
    
	/**
	 * Boolean values kept as text; because they are Strings, compare them with equals rather than
	 * ==.
	 */
	public static final String C_false = "false";
	public static final String C_true = "true";

	/**
	 * Operation result codes 0, 1 and 2; they hold the same values, in the same order, as
	 * C_REPLY_ARRAY_INDEX_UPDATE, _REMOVE and _ERROR below.
	 */
	public static final int C_OP_UPDATE = 0;
	public static final int C_OP_REMOVE = 1;
	public static final int C_OP_ERROR = 2;

	/**
	 * The verbs are char constants, not Strings, so they compare with == against a single char
	 * value.
	 */
	public static final char C_VERB_DELETE = 'D';
	public static final char C_VERB_INSERT = 'I';
	public static final char C_VERB_UPDATE = 'U';

	/**
	 * Session operation codes returned by AllTablesInfo.getOperationInt. Value 0 also equals
	 * C_OP_UPDATE, so an int code alone does not tell which group it came from.
	 */
	public static final int C_OP_REFRESH = 0;
	public static final int C_OP_SYNCHRONIZE = 1;

	/**
	 * Key strings; the MDSP_XML and MDSP_WBXML values are repeated below under the C_MQLITE_FIELD
	 * names, so either constant yields the same key.
	 */
	public static final String C_MDSP_Message = "MDSP_mesage";
	public static final String C_MDSP_XML = "MDSP_XML";
	public static final String C_MDSP_WBXML = "MDSP_WBXML";
	public static final String C_LAST = "LAST";
	public static final String C_SEQNO = "SEQNO";
	public static final String C_SESSION = "SESSION";
	public static final String C_TARGET = "TARGET";
	public static final String C_MIBENUM = "MIBENUM";

	/**
	 * Client type codes, the distinct ints 0 and 1.
	 */
	public final static int C_CLIENT_TYPE_MNCRS = 0;
	public final static int C_CLIENT_TYPE_DB2E  = 1;

	public static final int C_REPLY_ARRAY_INDEX_UPDATE = 0;
	public static final int C_REPLY_ARRAY_INDEX_REMOVE = 1;
	public static final int C_REPLY_ARRAY_INDEX_ERROR = 2;
    
	public static final String C_MQLITE_FIELD_MDSP_WBXML = "MDSP_WBXML";
	public static final String C_MQLITE_FIELD_MDSP_XML = "MDSP_XML";

    /**
     * Charset name in the form accepted by String.getBytes(String) and new String(byte[], String).
     */
    public static final String C_UTF8 = "UTF-8";

    /**
     * Encoding selector: 0 for WBXML, 1 for XML.
     */
    public static final int C_ENCODING_WBXML = 0;
    public static final int C_ENCODING_XML = 1;

	public static final String C_RDBSYNC = "RDBsync";
    public static final String C_RDBSYNC_OUT = "RDBSYNC.OUT";
    
	public static final String C_TestQ = "TestQ";

	/**
	 * Column names are grouped by prefix. Several groups reuse the same strings, such as CLIENT,
	 * OP, SESSION and VERSION, so the values alone do not tell the groups apart.
	 */
	public final static String C_CVT                         = "CVT";
	public final static String C_CVT_COL_CLIENT              = "CLIENT";
	public final static String C_CVT_COL_VERSION             = "VERSION";

	public final static String C_SM_COL_CLIENT               = "CLIENT";
	public final static String C_SM_COL_SWVER                = "SWVER";
	public final static String C_SM_COL_STATE                = "STATE";
	public final static String C_SM_COL_SESSION              = "SESSION";
	public final static String C_SM_COL_DBNAME               = "DBNAME";
	public final static String C_SM_MIRRORTBLNAME            = "MIRRORTBLNAME";

	public final static String C_ST_COL_CLIENT               = "CLIENT";
	public final static String C_ST_COL_OP                   = "OP";
	public final static String C_ST_COL_ACCEPT               = "ACCEPT";
	public final static String C_ST_COL_SWVER                = "SWVER";
	public final static String C_ST_COL_REJECTCODE           = "REJECTCODE";

	public final static String C_SC_COL_CLIENT               = "CLIENT";
	public final static String C_SC_COL_OP                   = "OP";
	public final static String C_SC_COL_REJECT               = "REJECT";
	public final static String C_SC_COL_REJECTCODE           = "REJECTCODE";

	public final static String C_CV_COL_CLIENT               = "CLIENT";
	public final static String C_CV_COL_VERSION              = "VERSION";

	public final static String C_TV_COL_VERSION              = "VERSION";
	public final static String C_TV_COL_DELETED              = "DELETED";

	public final static String C_CE_COL_CLIENT               = "CLIENT";
	public final static String C_CE_COL_SESSION              = "SESSION";
	public final static String C_CE_COL_TYPE                 = "TYPE";
	public final static String C_CE_COL_ERROR                = "ERROR";
	public final static String C_CE_COL_OP                   = "OP";

	/**
	 * The prefix is kept as a String so it concatenates directly with a column name; for example,
	 * "$" + "CLIENT" gives "$CLIENT".
	 */
	public final static String C_COLUMN_PREFIX               = "$";
    
	public final static String C_SESSIONTABLES_COL_CLIENT                      = "CLIENT";
	public final static String C_SESSIONTABLES_COL_SESSION                     = "SESSION";
	public final static String C_SESSIONTABLES_COL_TABLENAME                   = "TABLENAME";

    // number of threads used by the thread pool
    public final static int C_THREAD_POOL_COUNT = 5;

    // maximum number of data elements
    public static final int C_MAX_DATA_ELEM_COUNT     = 1;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Systems (c) Copyright Example Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

}
