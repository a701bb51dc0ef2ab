/*
 * Names the control database's tables and columns as shared constants, so code that builds SQL
 * against it can refer to them by symbol. Most columns get up to three constants: the column name,
 * a _LEN width and a _NULL flag that is true when the column may hold null. Some columns carry
 * only a name, or a name and a flag. Code reaches the constants by implementing the interface or
 * by qualifying them with its name, and the TABLES array repeats all 29 table names declared here.
 * The schema is a literal, while the database name is read from the shared default-properties
 * instance when the interface is initialized.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.DSYIdfltProperties;

/**
 * Holds fields only. Every interface member is implicitly public, static and final, so
 * declarations written with and without public behave the same, and no field can be reassigned. A
 * class that implements the interface sees each constant by its simple name.
 */
public interface DSYControlDatabaseConst {	
	// Table names	
	static final String GROUPS_TABLENAME = "GROUPS";	
	/**
	 * Column constants hold bare column names, not qualified by table, so the string ID recurs for
	 * GROUPS, CLIENTS, DEVICES and others. SQL joining two such tables has to qualify the column
	 * with the matching _TABLENAME value to avoid an ambiguous reference. The 13-wide group ID
	 * equals CLIENTS_GROUP_ID_LEN, so a group ID copied into a client row fits exactly.
	 */
	static final String GROUPS_ID = "ID";
	static final int GROUPS_ID_LEN = 13;
	static final boolean GROUPS_ID_NULL = false;		
	static final String GROUPS_NAME = "NAME";
	static final int GROUPS_NAME_LEN = 254;
	static final boolean GROUPS_NAME_NULL = false;			
	static final String GROUPS_DESCRIPTION = "DESCRIPTION";
	static final int GROUPS_DESCRIPTION_LEN = 128;
	static final boolean GROUPS_DESCRIPTION_NULL = true;			
	/**
	 * ENABLED is one character wide and may not be null, so every group row must carry a value for
	 * it. The same shape recurs for DEVICES_ENABLED, CL_IMPL_MAP_ENABLED and the other
	 * single-character required columns below.
	 */
	static final String GROUPS_ENABLED = "ENABLED";
	static final int GROUPS_ENABLED_LEN = 1;
	static final boolean GROUPS_ENABLED_NULL = false;			
	/**
	 * Both LDAP columns are 254 wide and nullable, so a group row can exist without any LDAP
	 * identity. CLIENTS declares the same pair with the same width and flag.
	 */
	static final String GROUPS_LDAP_UID = "LDAP_UID";
	static final int GROUPS_LDAP_UID_LEN = 254;
	static final boolean GROUPS_LDAP_UID_NULL = true;			
	static final String GROUPS_LDAP_SECURITYNAME = "LDAP_SECURITYNAME";
	static final int GROUPS_LDAP_SECURITYNAME_LEN = 254;
	static final boolean GROUPS_LDAP_SECURITYNAME_NULL = true;			
	
	// Table names	
	static final String CLIENTS_TABLENAME = "CLIENTS";
	
	/**
	 * Unlike GROUPS_ID, the client's group reference is nullable, so a client row may belong to no
	 * group. Its width of 13 matches GROUPS_ID_LEN, so any group ID fits.
	 */
	static final String CLIENTS_GROUP_ID = "GROUP_ID";
	static final int CLIENTS_GROUP_ID_LEN = 13;
	static final boolean CLIENTS_GROUP_ID_NULL = true;		
	static final String CLIENTS_ID = "ID";
	static final int CLIENTS_ID_LEN = 13;
	static final boolean CLIENTS_ID_NULL = false;		
	static final String CLIENTS_NAME = "NAME";
	static final int CLIENTS_NAME_LEN = 254;
	static final boolean CLIENTS_NAME_NULL = false;			
	static final String CLIENTS_DESCRIPTION = "DESCRIPTION";
	static final int CLIENTS_DESCRIPTION_LEN = 128;
	static final boolean CLIENTS_DESCRIPTION_NULL = true;			
	/**
	 * PASSWORD allows 254 characters, but the DB2E_USERID and DB2E_PASSWORD pair below allow only
	 * 18. For example, a 20-character secret fits PASSWORD but not DB2E_PASSWORD, so a value
	 * checked against one limit is not thereby valid for the other. All four credential columns
	 * are nullable.
	 */
	static final String CLIENTS_PASSWORD = "PASSWORD";
	static final int CLIENTS_PASSWORD_LEN = 254;
	static final boolean CLIENTS_PASSWORD_NULL = true;			
	static final String CLIENTS_LDAP_UID = "LDAP_UID";
	static final int CLIENTS_LDAP_UID_LEN = 254;
	static final boolean CLIENTS_LDAP_UID_NULL = true;			
	static final String CLIENTS_LDAP_SECURITYNAME = "LDAP_SECURITYNAME";
	static final int CLIENTS_LDAP_SECURITYNAME_LEN = 254;
	static final boolean CLIENTS_LDAP_SECURITYNAME_NULL = true;			
	static final String CLIENTS_DB2E_USERID = "DB2E_USERID";
	static final int CLIENTS_DB2E_USERID_LEN = 18;
	static final boolean CLIENTS_DB2E_USERID_NULL = true;			
	static final String CLIENTS_DB2E_PASSWORD = "DB2E_PASSWORD";
	static final int CLIENTS_DB2E_PASSWORD_LEN = 18;
	static final boolean CLIENTS_DB2E_PASSWORD_NULL = true;			

	// Table names
	static final String DEVICES_TABLENAME = "DEVICES";
	
	/**
	 * A device's client reference is required and 13 wide, matching CLIENTS_ID_LEN, so every
	 * device row needs a client. The device's own ID is 56 wide, far wider than the 13 used for
	 * most other ID columns here.
	 */
	static final String DEVICES_CLIENT_ID = "CLIENT_ID";
	static final int DEVICES_CLIENT_ID_LEN = 13;	
	static final boolean DEVICES_CLIENT_ID_NULL = false;			
	static final String DEVICES_ID = "ID";
	static final int DEVICES_ID_LEN = 56;	
	static final boolean DEVICES_ID_NULL = false;			
	/**
	 * TYPE is a required four-character column. VERSION, declared after ENABLED, is the only
	 * nullable DEVICES column.
	 */
	static final String DEVICES_TYPE = "TYPE";
	static final int DEVICES_TYPE_LEN = 4;	
	static final boolean DEVICES_TYPE_NULL = false;			
	static final String DEVICES_ENABLED = "ENABLED";
	static final int DEVICES_ENABLED_LEN = 1;	
	static final boolean DEVICES_ENABLED_NULL = false;			
	static final String DEVICES_VERSION = "VERSION";
	static final int DEVICES_VERSION_LEN = 18;	
	static final boolean DEVICES_VERSION_NULL = true;	
	
	// Table names
	static final String APPLICATIONS_TABLENAME = "APPLICATIONS";
	
	/**
	 * Here NAME is 18 wide, while GROUPS and CLIENTS give the same column string a width of 254.
	 * Width depends on the table, not on the column string, so take the _LEN constant of the table
	 * being written. For example, a 30-character name fits CLIENTS_NAME_LEN but not
	 * APPLICATIONS_NAME_LEN.
	 */
	static final String APPLICATIONS_ID = "ID";
	static final int APPLICATIONS_ID_LEN = 13;	
	static final boolean APPLICATIONS_ID_NULL = false;			
	static final String APPLICATIONS_NAME = "NAME";
	static final int APPLICATIONS_NAME_LEN = 18;	
	static final boolean APPLICATIONS_NAME_NULL = false;			
	static final String APPLICATIONS_DESCRIPTION = "DESCRIPTION";
	static final int APPLICATIONS_DESCRIPTION_LEN = 128;	
	static final boolean APPLICATIONS_DESCRIPTION_NULL = true;			
	static final String APPLICATIONS_SIGNATURE = "SIGNATURE";
	static final int APPLICATIONS_SIGNATURE_LEN = 18;	
	static final boolean APPLICATIONS_SIGNATURE_NULL = true;	
	    
	// Table names
	static final String GROUP_APPLICATIONS_TABLENAME = "GROUP_APPLICATIONS";
	
	/**
	 * Link rows between groups and applications. Both references are required and 13 wide,
	 * matching GROUPS_ID_LEN and APPLICATIONS_ID_LEN. Only the group reference is written public,
	 * which changes nothing because interface fields are public anyway.
	 */
	public static final String GROUP_APPLICATIONS_GROUP_ID = "GROUP_ID";
	public static final int GROUP_APPLICATIONS_GROUP_ID_LEN = 13;	
	static final boolean GROUP_APPLICATIONS_GROUP_ID_NULL = false;	
	static final String GROUP_APPLICATIONS_APPLICATION_ID = "APPLICATION_ID";
	static final int GROUP_APPLICATIONS_APPLICATION_ID_LEN = 13;	
	static final boolean GROUP_APPLICATIONS_APPLICATION_ID_NULL = false;	
	/**
	 * ORDER has a name constant only, with no width or null flag. APPLICATION_SUBS_ORDER and
	 * REPL_SUB_TABLES_ORDER are declared the same way.
	 */
	static final String GROUP_APPLICATIONS_ORDER = "ORDER";
	    
	// Table names
	public static final String ADAPTERS_TABLENAME = "ADAPTERS";
	      
	/**
	 * Every ADAPTERS constant is written public. The two 512-wide attribute columns and SIGNATURE
	 * are required, while DESCRIPTION and CLASSNAME may be null.
	 */
	public static final String ADAPTERS_ID = "ID";
	public static final int ADAPTERS_ID_LEN = 13;	
	public static final boolean ADAPTERS_ID_NULL = false;	
	public static final String ADAPTERS_NAME = "NAME";
	public static final int ADAPTERS_NAME_LEN = 18;	
	public static final boolean ADAPTERS_NAME_NULL = false;	
	public static final String ADAPTERS_DESCRIPTION = "DESCRIPTION";
	public static final int ADAPTERS_DESCRIPTION_LEN = 128;	
	public static final boolean ADAPTERS_DESCRIPTION_NULL = true;	
	public static final String ADAPTERS_FILE_ATTRIBUTES = "FILE_ATTRIBUTES";
	public static final int ADAPTERS_FILE_ATTRIBUTES_LEN = 512;	
	public static final boolean ADAPTERS_FILE_ATTRIBUTES_NULL = false;	
	public static final String ADAPTERS_COMM_ATTRIBUTES = "COMM_ATTRIBUTES";
	public static final int ADAPTERS_COMM_ATTRIBUTES_LEN = 512;	
	public static final boolean ADAPTERS_COMM_ATTRIBUTES_NULL = false;	
	public static final String ADAPTERS_SIGNATURE = "SIGNATURE";
	public static final int ADAPTERS_SIGNATURE_LEN = 18;	
	public static final boolean ADAPTERS_SIGNATURE_NULL = false;
	public static final String ADAPTERS_CLASSNAME = "CLASSNAME";
	public static final int ADAPTERS_CLASSNAME_LEN = 512;	
	public static final boolean ADAPTERS_CLASSNAME_NULL = true;

	// Table names
	static final String SUBSCRIPTIONS_TABLENAME = "SUBSCRIPTIONS";
	
	/**
	 * ADAPTER_ID is nullable and 13 wide, matching ADAPTERS_ID_LEN, so a subscription may have no
	 * adapter. TIMESTAMP has a null flag but no width, and ENCRYPTION_LEVEL has neither.
	 */
	static final String SUBSCRIPTIONS_ID = "ID";
	static final int SUBSCRIPTIONS_ID_LEN = 13;	
	static final boolean SUBSCRIPTIONS_ID_NULL = false;	
	static final String SUBSCRIPTIONS_NAME = "NAME";
	static final int SUBSCRIPTIONS_NAME_LEN = 18;	
	static final boolean SUBSCRIPTIONS_NAME_NULL = false;	
	static final String SUBSCRIPTIONS_DESCRIPTION = "DESCRIPTION";
	static final int SUBSCRIPTIONS_DESCRIPTION_LEN = 128;	
	static final boolean SUBSCRIPTIONS_DESCRIPTION_NULL = true;	
	static final String SUBSCRIPTIONS_ADAPTER_ID = "ADAPTER_ID";
	static final int SUBSCRIPTIONS_ADAPTER_ID_LEN = 13;	
	static final boolean SUBSCRIPTIONS_ADAPTER_ID_NULL = true;	
	static final String SUBSCRIPTIONS_TIMESTAMP = "TIMESTAMP";
	static final boolean SUBSCRIPTIONS_TIMESTAMP_NULL = true;	
	static final String SUBSCRIPTIONS_ENCRYPTION_LEVEL = "ENCRYPTION_LEVEL";
	/**
	 * BLOCK and BLOCK_UNTIL_REPL are one-character required columns. DEVICE_TYPES between them is
	 * 128 wide and nullable.
	 */
	static final String SUBSCRIPTIONS_BLOCK = "BLOCK";
	static final int SUBSCRIPTIONS_BLOCK_LEN = 1;	
	static final boolean SUBSCRIPTIONS_BLOCK_NULL = false;	
	static final String SUBSCRIPTIONS_DEVICE_TYPES = "DEVICE_TYPES";
	static final int SUBSCRIPTIONS_DEVICE_TYPES_LEN = 128;	
	static final boolean SUBSCRIPTIONS_DEVICE_TYPES_NULL = true;	
	static final String SUBSCRIPTIONS_BLOCK_UNTIL_REPL = "BLOCK_UNTIL_REPL";
	static final int SUBSCRIPTIONS_BLOCK_UNTIL_REPL_LEN = 1;	
	static final boolean SUBSCRIPTIONS_BLOCK_UNTIL_REPL_NULL = false;	

	// Table names
	static final String APPLICATION_SUBS_TABLENAME = "APPLICATION_SUBS";
	
	/**
	 * Links applications to subscriptions. Both references are required and 13 wide, matching
	 * APPLICATIONS_ID_LEN and SUBSCRIPTIONS_ID_LEN.
	 */
	static final String APPLICATION_SUBS_APPLICATION_ID = "APPLICATION_ID";
	static final int APPLICATION_SUBS_APPLICATION_ID_LEN = 13;	
	static final boolean APPLICATION_SUBS_APPLICATION_ID_NULL = false;	
	static final String APPLICATION_SUBS_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final int APPLICATION_SUBS_SUBSCRIPTION_ID_LEN = 13;	
	static final boolean APPLICATION_SUBS_SUBSCRIPTION_ID_NULL = false;	
	static final String APPLICATION_SUBS_ORDER = "ORDER";
	
	// Table names
	static final String FILE_SUBSCRIPTIONS_TABLENAME = "FILE_SUBSCRIPTIONS";
	
	/**
	 * The subscription reference and SOURCE, 255 wide, are required, while TARGET, also 255 wide,
	 * may be null. DIRTY is a required single character, and REFRESH_TIMESTAMP is required but
	 * declares no width.
	 */
	static final String FILE_SUBSCRIPTIONS_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final int FILE_SUBSCRIPTIONS_SUBSCRIPTION_ID_LEN = 13;	
	static final boolean FILE_SUBSCRIPTIONS_SUBSCRIPTION_ID_NULL = false;	
	static final String FILE_SUBSCRIPTIONS_SOURCE = "SOURCE";
	static final int FILE_SUBSCRIPTIONS_SOURCE_LEN = 255;	
	static final boolean FILE_SUBSCRIPTIONS_SOURCE_NULL = false;	
	static final String FILE_SUBSCRIPTIONS_TARGET = "TARGET";
	static final int FILE_SUBSCRIPTIONS_TARGET_LEN = 255;	
	static final boolean FILE_SUBSCRIPTIONS_TARGET_NULL = true;
	static final String FILE_SUBSCRIPTIONS_DIRTY = "DIRTY";
	static final int FILE_SUBSCRIPTIONS_DIRTY_LEN = 1;	
	static final boolean FILE_SUBSCRIPTIONS_DIRTY_NULL = false;	
	static final String FILE_SUBSCRIPTIONS_REFRESH_TIMESTAMP = "REFRESH_TIMESTAMP";
	static final boolean FILE_SUBSCRIPTIONS_REFRESH_TIMESTAMP_NULL = false;

	// Table names
	static final String CUSTOM_SUBSCRIPTIONS_TABLENAME = "CUSTOM_SUBSCRIPTIONS";
	
	/**
	 * OTHER, at 4096, is the widest column declared here, and it is nullable.
	 */
	static final String CUSTOM_SUBSCRIPTIONS_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final int CUSTOM_SUBSCRIPTIONS_SUBSCRIPTION_ID_LEN = 13;	
	static final boolean CUSTOM_SUBSCRIPTIONS_SUBSCRIPTION_ID_NULL = false;	
	static final String CUSTOM_SUBSCRIPTIONS_OTHER = "OTHER";
	static final int CUSTOM_SUBSCRIPTIONS_OTHER_LEN = 4096;	
	static final boolean CUSTOM_SUBSCRIPTIONS_OTHER_NULL = true;
	   
	// Table names
	static final String REPL_MASTER_TABLENAME = "REPL_MASTER";

	/**
	 * All seven REPL_MASTER columns declare a false null flag, so an insert must supply each of
	 * them. DATABASE and DATABASEALIAS are both 18 wide, and USERID and PASSWORD are both 128.
	 */
	static final String REPL_MASTER_ID = "ID";
	static final int REPL_MASTER_ID_LEN = 13;	
	static final boolean REPL_MASTER_ID_NULL = false;
	static final String REPL_MASTER_SYSTEM = "SYSTEM";
	static final int REPL_MASTER_SYSTEM_LEN = 128;	
	static final boolean REPL_MASTER_SYSTEM_NULL = false;
	static final String REPL_MASTER_INSTANCE = "INSTANCE";
	static final int REPL_MASTER_INSTANCE_LEN = 8;	
	static final boolean REPL_MASTER_INSTANCE_NULL = false;
	static final String REPL_MASTER_DATABASE = "DATABASE";
	static final int REPL_MASTER_DATABASE_LEN = 18;	
	static final boolean REPL_MASTER_DATABASE_NULL = false;
	static final String REPL_MASTER_USERID = "USERID";
	static final int REPL_MASTER_USERID_LEN = 128;	
	static final boolean REPL_MASTER_USERID_NULL = false;
	static final String REPL_MASTER_PASSWORD = "PASSWORD";
	static final int REPL_MASTER_PASSWORD_LEN = 128;	
	static final boolean REPL_MASTER_PASSWORD_NULL = false;
	static final String REPL_MASTER_DATABASEALIAS = "DATABASEALIAS";
	static final int REPL_MASTER_DATABASEALIAS_LEN = 18;	
	static final boolean REPL_MASTER_DATABASEALIAS_NULL = false;

	 // Table names
	static final String REPL_MIRROR_TABLENAME = "REPL_MIRROR";

	/**
	 * REPL_MIRROR has no SYSTEM, INSTANCE or DATABASEALIAS columns. SYNC_WINDOW and
	 * SYNC_MAX_CLIENTS are nullable and declare no width. The other column widths match
	 * REPL_MASTER's.
	 */
	static final String REPL_MIRROR_ID = "ID";
	static final int REPL_MIRROR_ID_LEN = 13;	
	static final boolean REPL_MIRROR_ID_NULL = false;
	static final String REPL_MIRROR_DATABASE = "DATABASE";
	static final int REPL_MIRROR_DATABASE_LEN = 18;	
	static final boolean REPL_MIRROR_DATABASE_NULL = false;
	static final String REPL_MIRROR_USERID = "USERID";
	static final int REPL_MIRROR_USERID_LEN = 128;	
	static final boolean REPL_MIRROR_USERID_NULL = false;
	static final String REPL_MIRROR_PASSWORD = "PASSWORD";
	static final int REPL_MIRROR_PASSWORD_LEN = 128;	
	static final boolean REPL_MIRROR_PASSWORD_NULL = false;
	static final String REPL_MIRROR_SYNC_WINDOW = "SYNC_WINDOW";
	static final boolean REPL_MIRROR_SYNC_WINDOW_NULL = true;
	static final String REPL_MIRROR_SYNC_MAX_CLIENTS = "SYNC_MAX_CLIENTS";
	static final boolean REPL_MIRROR_SYNC_MAX_CLIENTS_NULL = true;
	
	// Table names
	static final String REPL_SUBSCRIPTIONS_TABLENAME = "REPL_SUBSCRIPTIONS";

	/**
	 * Ties a subscription to one master and one mirror through required 13-wide references,
	 * matching REPL_MASTER_ID_LEN and REPL_MIRROR_ID_LEN. TARGET_DATABASE is optional and 18 wide,
	 * the same as REPL_MASTER_DATABASE_LEN and REPL_MIRROR_DATABASE_LEN. APPLY_QUALIFIER is
	 * required.
	 */
	static final String REPL_SUBSCRIPTIONS_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final int REPL_SUBSCRIPTIONS_SUBSCRIPTION_ID_LEN = 13;	
	static final boolean REPL_SUBSCRIPTIONS_SUBSCRIPTION_ID_NULL = false;
	static final String REPL_SUBSCRIPTIONS_REPL_MASTER_ID = "REPL_MASTER_ID";
	static final int REPL_SUBSCRIPTIONS_REPL_MASTER_ID_LEN = 13;	
	static final boolean REPL_SUBSCRIPTIONS_REPL_MASTER_ID_NULL = false;
	static final String REPL_SUBSCRIPTIONS_REPL_MIRROR_ID = "REPL_MIRROR_ID";
	static final int REPL_SUBSCRIPTIONS_REPL_MIRROR_ID_LEN = 13;	
	static final boolean REPL_SUBSCRIPTIONS_REPL_MIRROR_ID_NULL = false;
	static final String REPL_SUBSCRIPTIONS_TARGET_DATABASE = "TARGET_DATABASE";
	static final int REPL_SUBSCRIPTIONS_TARGET_DATABASE_LEN = 18;	
	static final boolean REPL_SUBSCRIPTIONS_TARGET_DATABASE_NULL = true;
	static final String REPL_SUBSCRIPTIONS_APPLY_QUALIFIER = "APPLY_QUALIFIER";
	static final int REPL_SUBSCRIPTIONS_APPLY_QUALIFIER_LEN = 18;	
	static final boolean REPL_SUBSCRIPTIONS_APPLY_QUALIFIER_NULL = false;

	// Table names
	static final String REPL_SUB_TABLES_TABLENAME = "REPL_SUB_TABLES";

	/**
	 * Unlike the other ID columns, REPL_SUB_TABLES_ID is flagged nullable.
	 */
	static final String REPL_SUB_TABLES_ID = "ID";
	static final int REPL_SUB_TABLES_ID_LEN = 13;	
	static final boolean REPL_SUB_TABLES_ID_NULL = true;
	/**
	 * The width and null constants for this column are named REPL_SUB_TABLES_SUBSCRIPTION_LEN and
	 * REPL_SUB_TABLES_SUBSCRIPTION_NULL, without _ID, so look them up under those names.
	 */
	static final String REPL_SUB_TABLES_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final int REPL_SUB_TABLES_SUBSCRIPTION_LEN = 13;	
	static final boolean REPL_SUB_TABLES_SUBSCRIPTION_NULL = false;
	/**
	 * The four schema and table name columns are each 128 wide and required.
	 */
	static final String REPL_SUB_TABLES_SOURCE_SCHEMA = "SOURCE_SCHEMA";
	static final int REPL_SUB_TABLES_SOURCE_SCHEMA_LEN = 128;	
	static final boolean REPL_SUB_TABLES_SOURCE_SCHEMA_NULL = false;
	static final String REPL_SUB_TABLES_SOURCE_TABLE = "SOURCE_TABLE";
	static final int REPL_SUB_TABLES_SOURCE_TABLE_LEN = 128;	
	static final boolean REPL_SUB_TABLES_SOURCE_TABLE_NULL = false;
	static final String REPL_SUB_TABLES_TARGET_SCHEMA = "TARGET_SCHEMA";
	static final int REPL_SUB_TABLES_TARGET_SCHEMA_LEN = 128;	
	static final boolean REPL_SUB_TABLES_TARGET_SCHEMA_NULL = false;
	static final String REPL_SUB_TABLES_TARGET_TABLE = "TARGET_TABLE";
	static final int REPL_SUB_TABLES_TARGET_TABLE_LEN = 128;	
	static final boolean REPL_SUB_TABLES_TARGET_TABLE_NULL = false;
	/**
	 * The four AUTH columns are one-character required columns, one each for delete, insert,
	 * select and update.
	 */
	static final String REPL_SUB_TABLES_DELETEAUTH = "DELETEAUTH";
	static final int REPL_SUB_TABLES_DELETEAUTH_LEN = 1;	
	static final boolean REPL_SUB_TABLES_DELETEAUTH_NULL = false;
	static final String REPL_SUB_TABLES_INSERTAUTH = "INSERTAUTH";
	static final int REPL_SUB_TABLES_INSERTAUTH_LEN = 1;	
	static final boolean REPL_SUB_TABLES_INSERTAUTH_NULL = false;
	static final String REPL_SUB_TABLES_SELECTAUTH = "SELECTAUTH";
	static final int REPL_SUB_TABLES_SELECTAUTH_LEN = 1;	
	static final boolean REPL_SUB_TABLES_SELECTAUTH_NULL = false;
	static final String REPL_SUB_TABLES_UPDATEAUTH = "UPDATEAUTH";
	static final int REPL_SUB_TABLES_UPDATEAUTH_LEN = 1;	
	static final boolean REPL_SUB_TABLES_UPDATEAUTH_NULL = false;
	/**
	 * The two where-clause columns are 1024 wide and nullable, so a table entry may carry neither,
	 * one or both.
	 */
	static final String REPL_SUB_TABLES_WHERE_CLAUSE = "WHERE_CLAUSE";
	static final int REPL_SUB_TABLES_WHERE_CLAUSE_LEN = 1024;	
	static final boolean REPL_SUB_TABLES_WHERE_CLAUSE_NULL = true;
	static final String REPL_SUB_TABLES_WHERE_CLAUSE2 = "WHERE_CLAUSE2";
	static final int REPL_SUB_TABLES_WHERE_CLAUSE2_LEN = 1024;	
	static final boolean REPL_SUB_TABLES_WHERE_CLAUSE2_NULL = true;
	static final String REPL_SUB_TABLES_ORDER = "ORDER";
	/**
	 * ENCRYPT is a required single character and TABLESPACE is an optional 32-wide column.
	 * JOINFILTER, declared next, has a name constant only.
	 */
	static final String REPL_SUB_TABLES_ENCRYPT = "ENCRYPT";
	static final int REPL_SUB_TABLES_ENCRYPT_LEN = 1;	
	static final boolean REPL_SUB_TABLES_ENCRYPT_NULL = false;
	static final String REPL_SUB_TABLES_TABLESPACE = "TABLESPACE";
	static final int REPL_SUB_TABLES_TABLESPACE_LEN = 32;	
	static final boolean REPL_SUB_TABLES_TABLESPACE_NULL = true;
	static final String REPL_SUB_TABLES_JOINFILTER = "JOINFILTER";
	static final String REPL_SUB_TABLES_SOURCE_TABLESPACE = "SOURCE_TABLESPACE";
	static final int REPL_SUB_TABLES_SOURCE_TABLESPACE_LEN = 32;	
	static final boolean REPL_SUB_TABLES_SOURCE_TABLESPACE_NULL = true;

	// Table names
	static final String GROUP_PROPERTIES_TABLENAME = "GROUP_PROPERTIES";

	/**
	 * Name and value pairs per group. NAME is required at 18 and VALUE is optional at 36, so a
	 * 40-character value would not fit. CLIENT_PROPERTIES below has the same shape, keyed by
	 * client instead of group.
	 */
	static final String GROUP_PROPERTIES_GROUP_ID = "GROUP_ID";
	static final int GROUP_PROPERTIES_GROUP_ID_LEN = 13;	
	static final boolean GROUP_PROPERTIES_GROUP_ID_NULL = false;
	static final String GROUP_PROPERTIES_NAME = "NAME";
	static final int GROUP_PROPERTIES_NAME_LEN = 18;	
	static final boolean GROUP_PROPERTIES_NAME_NULL = false;

	static final String GROUP_PROPERTIES_VALUE = "VALUE";
	static final int GROUP_PROPERTIES_VALUE_LEN = 36;	
	static final boolean GROUP_PROPERTIES_VALUE_NULL = true;

	// Table names
	static final String CLIENT_PROPERTIES_TABLENAME = "CLIENT_PROPERTIES";

	/**
	 * The client reference is required and 13 wide, matching CLIENTS_ID_LEN. The widths of NAME
	 * and VALUE are the same as in GROUP_PROPERTIES.
	 */
	static final String CLIENT_PROPERTIES_CLIENT_ID = "CLIENT_ID";
	static final int CLIENT_PROPERTIES_CLIENT_ID_LEN = 13;	
	static final boolean CLIENT_PROPERTIES_CLIENT_ID_NULL = false;

	static final String CLIENT_PROPERTIES_NAME = "NAME";
	static final int CLIENT_PROPERTIES_NAME_LEN = 18;	
	static final boolean CLIENT_PROPERTIES_NAME_NULL = false;

	static final String CLIENT_PROPERTIES_VALUE = "VALUE";
	static final int CLIENT_PROPERTIES_VALUE_LEN = 36;	
	static final boolean CLIENT_PROPERTIES_VALUE_NULL = true;

	// Table names
	static final String LOG_TABLENAME = "LOG";

	/**
	 * TIMESTAMP, MSGNUM (8 wide) and MSGTEXT (512 wide) are required, and the rest of LOG is
	 * optional. LOG_SUBSCRIPTIONNAME_LEN equals SUBSCRIPTIONS_NAME_LEN, both 18, so any
	 * subscription name fits a log row.
	 */
	static final String LOG_ID = "ID";
	static final int LOG_ID_LEN = 13;	
	static final boolean LOG_ID_NULL = false;
	static final String LOG_TIMESTAMP = "TIMESTAMP";
	static final boolean LOG_TIMESTAMP_NULL = false;
	static final String LOG_MSGNUM = "MSGNUM";
	static final int LOG_MSGNUM_LEN = 8;	
	static final boolean LOG_MSGNUM_NULL = false;
	static final String LOG_MSGTEXT = "MSGTEXT";
	static final int LOG_MSGTEXT_LEN = 512;	
	static final boolean LOG_MSGTEXT_NULL = false;
	static final String LOG_USERNAME = "USERNAME";
	static final int LOG_USERNAME_LEN = 18;	
	static final boolean LOG_USERNAME_NULL = true;
	static final String LOG_SUBSCRIPTIONNAME = "SUBSCRIPTIONNAME";
	static final int LOG_SUBSCRIPTIONNAME_LEN = 18;	
	static final boolean LOG_SUBSCRIPTIONNAME_NULL = true;
	static final String LOG_DATABASENAME = "DATABASENAME";
	static final int LOG_DATABASENAME_LEN = 18;	
	static final boolean LOG_DATABASENAME_NULL = true;
	/**
	 * HOSTPORT is nullable and 270 wide.
	 */
	static final String LOG_HOSTPORT = "HOSTPORT";
	static final int LOG_HOSTPORT_LEN = 270;	
	static final boolean LOG_HOSTPORT_NULL = true;

	// Table names
	static final String JDBC_MASTER_TABLENAME = "JDBC_MASTER";

	/**
	 * JDBC_MASTER allows 255 characters for DATABASE and DRIVER. JDBC_MIRROR below keeps 255 for
	 * DRIVER but only 18 for DATABASE, so a 30-character database value valid for a master row
	 * would not fit a mirror row. CONTROL_TABLESPACE is optional and 51 wide.
	 */
	static final String JDBC_MASTER_ID = "ID";
	static final int JDBC_MASTER_ID_LEN = 13;	
	static final boolean JDBC_MASTER_ID_NULL = false;
	static final String JDBC_MASTER_DATABASE = "DATABASE";
	static final int JDBC_MASTER_DATABASE_LEN = 255;	
	static final boolean JDBC_MASTER_DATABASE_NULL = false;
	static final String JDBC_MASTER_DRIVER = "DRIVER";
	static final int JDBC_MASTER_DRIVER_LEN = 255;	
	static final boolean JDBC_MASTER_DRIVER_NULL = false;
	static final String JDBC_MASTER_USERID = "USERID";
	static final int JDBC_MASTER_USERID_LEN = 128;	
	static final boolean JDBC_MASTER_USERID_NULL = false;
	static final String JDBC_MASTER_PASSWORD = "PASSWORD";
	static final int JDBC_MASTER_PASSWORD_LEN = 128;	
	static final boolean JDBC_MASTER_PASSWORD_NULL = false;
	static final String JDBC_MASTER_CONTROL_TABLESPACE = "CONTROL_TABLESPACE";
	static final int JDBC_MASTER_CONTROL_TABLESPACE_LEN = 51;	
	static final boolean JDBC_MASTER_CONTROL_TABLESPACE_NULL = true;

	// Table names
	static final String JDBC_MIRROR_TABLENAME = "JDBC_MIRROR";

	/**
	 * The mirror row's SYNC_WINDOW and SYNC_MAX_CLIENTS are nullable and declare no width, the
	 * same as in REPL_MIRROR.
	 */
	static final String JDBC_MIRROR_ID = "ID";
	static final int JDBC_MIRROR_ID_LEN = 13;	
	static final boolean JDBC_MIRROR_ID_NULL = false;
	static final String JDBC_MIRROR_DATABASE = "DATABASE";
	static final int JDBC_MIRROR_DATABASE_LEN = 18;	
	static final boolean JDBC_MIRROR_DATABASE_NULL = false;
	static final String JDBC_MIRROR_DRIVER = "DRIVER";
	static final int JDBC_MIRROR_DRIVER_LEN = 255;	
	static final boolean JDBC_MIRROR_DRIVER_NULL = false;
	static final String JDBC_MIRROR_USERID = "USERID";
	static final int JDBC_MIRROR_USERID_LEN = 128;	
	static final boolean JDBC_MIRROR_USERID_NULL = false;
	static final String JDBC_MIRROR_PASSWORD = "PASSWORD";
	static final int JDBC_MIRROR_PASSWORD_LEN = 128;	
	static final boolean JDBC_MIRROR_PASSWORD_NULL = false;
	static final String JDBC_MIRROR_SYNC_WINDOW = "SYNC_WINDOW";
	static final boolean JDBC_MIRROR_SYNC_WINDOW_NULL = true;
	static final String JDBC_MIRROR_SYNC_MAX_CLIENTS = "SYNC_MAX_CLIENTS";
	static final boolean JDBC_MIRROR_SYNC_MAX_CLIENTS_NULL = true;

	// Table names
	static final String JDBC_SUBSCRIPTIONS_TABLENAME = "JDBC_SUBSCRIPTIONS";

	/**
	 * The master reference is required while the mirror reference may be null. Their null flags
	 * are named JDBC_SUBSCRIPTIONS_JDBC_MASTER_NULL and JDBC_SUBSCRIPTIONS_JDBC_MIRROR_NULL,
	 * without _ID.
	 */
	static final String JDBC_SUBSCRIPTIONS_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	static final int JDBC_SUBSCRIPTIONS_SUBSCRIPTION_ID_LEN = 13;	
	static final boolean JDBC_SUBSCRIPTIONS_SUBSCRIPTION_ID_NULL = false;
	static final String JDBC_SUBSCRIPTIONS_JDBC_MASTER_ID = "JDBC_MASTER_ID";
	static final int JDBC_SUBSCRIPTIONS_JDBC_MASTER_ID_LEN = 13;	
	static final boolean JDBC_SUBSCRIPTIONS_JDBC_MASTER_NULL = false;
	static final String JDBC_SUBSCRIPTIONS_JDBC_MIRROR_ID = "JDBC_MIRROR_ID";
	static final int JDBC_SUBSCRIPTIONS_JDBC_MIRROR_ID_LEN = 13;	
	static final boolean JDBC_SUBSCRIPTIONS_JDBC_MIRROR_NULL = true;
	static final String JDBC_SUBSCRIPTIONS_TARGET_DATABASE = "TARGET_DATABASE";
	static final int JDBC_SUBSCRIPTIONS_TARGET_DATABASE_LEN = 18;	
	static final boolean JDBC_SUBSCRIPTIONS_TARGET_DATABASE_NULL = true;

	// Table names
	static final String RDB_SUB_COLUMNS_TABLENAME = "RDB_SUB_COLUMNS";

	/**
	 * Each column row points to a REPL_SUB_TABLES row through a required 13-wide reference,
	 * matching REPL_SUB_TABLES_ID_LEN. SOURCE allows 512 characters but TARGET only 18.
	 */
	static final String RDB_SUB_COLUMNS_ID = "ID";
	static final int RDB_SUB_COLUMNS_ID_LEN = 13;	
	static final boolean RDB_SUB_COLUMNS_ID_NULL = false;
	static final String RDB_SUB_COLUMNS_REPL_SUB_TABLE_ID = "REPL_SUB_TABLE_ID";
	static final int RDB_SUB_COLUMNS_REPL_SUB_TABLE_ID_LEN = 13;	
	static final boolean RDB_SUB_COLUMNS_REPL_SUB_TABLE_ID_NULL = false;
	static final String RDB_SUB_COLUMNS_SOURCE = "SOURCE";
	static final int RDB_SUB_COLUMNS_SOURCE_LEN = 512;	
	static final boolean RDB_SUB_COLUMNS_SOURCE_NULL = false;
	static final String RDB_SUB_COLUMNS_TARGET = "TARGET";
	static final int RDB_SUB_COLUMNS_TARGET_LEN = 18;	
	static final boolean RDB_SUB_COLUMNS_TARGET_NULL = false;
	/**
	 * KEY, SUBSCRIBE and REPLICATE are one-character required columns.
	 */
	static final String RDB_SUB_COLUMNS_KEY = "KEY";
	static final int RDB_SUB_COLUMNS_KEY_LEN = 1;	
	static final boolean RDB_SUB_COLUMNS_KEY_NULL = false;
	static final String RDB_SUB_COLUMNS_SUBSCRIBE = "SUBSCRIBE";
	static final int RDB_SUB_COLUMNS_SUBSCRIBE_LEN = 1;	
	static final boolean RDB_SUB_COLUMNS_SUBSCRIBE_NULL = false;
	static final String RDB_SUB_COLUMNS_REPLICATE = "REPLICATE";
	static final int RDB_SUB_COLUMNS_REPLICATE_LEN = 1;	
	static final boolean RDB_SUB_COLUMNS_REPLICATE_NULL = false;
	/**
	 * The constant is named CONSTRAINT, but the column string it holds is CONSTRNT. SQL built from
	 * it uses the value, so the two spellings must not be swapped.
	 */
	static final String RDB_SUB_COLUMNS_CONSTRAINT = "CONSTRNT";
	static final int RDB_SUB_COLUMNS_CONSTRAINT_LEN = 1024;	
	static final boolean RDB_SUB_COLUMNS_CONSTRAINT_NULL = true;
	static final String RDB_SUB_COLUMNS_DATAFILTER = "DATAFILTER";
	static final int RDB_SUB_COLUMNS_DATAFILTER_LEN = 18;	
	static final boolean RDB_SUB_COLUMNS_DATAFILTER_NULL = true;

	// Table names
	static final String RDB_SUB_INDEXES_TABLENAME = "RDB_SUB_INDEXES";

	/**
	 * Index rows reference a REPL_SUB_TABLES row and carry their own 13-wide ID, an 18-wide NAME
	 * and a required 1024-wide COLNAMES, all required.
	 */
	static final String RDB_SUB_INDEXES_REPL_SUB_TABLE_ID = "REPL_SUB_TABLE_ID";
	static final int RDB_SUB_INDEXES_REPL_SUB_TABLE_ID_LEN = 13;	
	static final boolean RDB_SUB_INDEXES_REPL_SUB_TABLE_ID_NULL = false;
	static final String RDB_SUB_INDEXES_ID = "ID";
	static final int RDB_SUB_INDEXES_ID_LEN = 13;	
	static final boolean RDB_SUB_INDEXES_ID_NULL = false;
	static final String RDB_SUB_INDEXES_NAME = "NAME";
	static final int RDB_SUB_INDEXES_NAME_LEN = 18;	
	static final boolean RDB_SUB_INDEXES_NAME_NULL = false;
	static final String RDB_SUB_INDEXES_COLNAMES = "COLNAMES";
	static final int RDB_SUB_INDEXES_COLNAMES_LEN = 1024;	
	static final boolean RDB_SUB_INDEXES_COLNAMES_NULL = false;

	// Table names
	static final String SERVERS_TABLENAME = "SERVERS";

	/**
	 * SERVERS declares no ID column; NAME, 128 wide and required, comes first. PORT is required
	 * but has no width, and STATUS, declared below, has a name constant only.
	 */
	static final String SERVERS_NAME = "NAME";
	static final int SERVERS_NAME_LEN = 128;	
	static final boolean SERVERS_NAME_NULL = false;
	static final String SERVERS_HOST = "HOST";
	static final int SERVERS_HOST_LEN = 128;	
	static final boolean SERVERS_HOST_NULL = false;
	static final String SERVERS_PORT = "PORT";
	static final boolean SERVERS_PORT_NULL = false;
	static final String SERVERS_DESCRIPTION = "DESCRIPTION";
	static final int SERVERS_DESCRIPTION_LEN = 128;	
	static final boolean SERVERS_DESCRIPTION_NULL = true;
	static final String SERVERS_SYNCENABLED = "SYNCENABLED";
	static final int SERVERS_SYNCENABLED_LEN = 1;	
	static final boolean SERVERS_SYNCENABLED_NULL = false;
	static final String SERVERS_REPLENABLED = "REPLENABLED";
	static final int SERVERS_REPLENABLED_LEN = 1;	
	static final boolean SERVERS_REPLENABLED_NULL = false;
	static final String SERVERS_STATUS = "STATUS";
	static final String SERVERS_BLOCKED = "BLOCKED";
	static final int SERVERS_BLOCKED_LEN = 1;	
	static final boolean SERVERS_BLOCKED_NULL = false;

	// Table names
	static final String CL_IMPL_MAP_TABLENAME = "CL_IMPL_MAP";

	/**
	 * OBJECT_ID is a required 13-wide column. The constant CL_IMPL_MAP_OBJECT_ID_TYPE holds the
	 * column string TYPE and has no width or null constants. CLASSNAME (255) and ENABLED (1) are
	 * required.
	 */
	static final String CL_IMPL_MAP_OBJECT_ID = "OBJECT_ID";
	static final int CL_IMPL_MAP_OBJECT_ID_LEN = 13;	
	static final boolean CL_IMPL_MAP_OBJECT_ID_NULL = false;
	static final String CL_IMPL_MAP_OBJECT_ID_TYPE = "TYPE";
	static final String CL_IMPL_MAP_CLASSNAME = "CLASSNAME";
	static final int CL_IMPL_MAP_CLASSNAME_LEN = 255;	
	static final boolean CL_IMPL_MAP_CLASSNAME_NULL = false;
	static final String CL_IMPL_MAP_ENABLED = "ENABLED";
	static final int CL_IMPL_MAP_ENABLED_LEN = 1;	
	static final boolean CL_IMPL_MAP_ENABLED_NULL = false;

	// Table names
	static final String CONFIG_CHANGES_TABLENAME = "CONFIG_CHANGES";

	// Table names
	static final String LOCK_TABLENAME = "LOCK";

	// Table names
	static final String LOCKSTATUS_TABLENAME = "LOCKSTATUS";

	// Table names
	static final String SESSIONMONITOR_TABLENAME = "SESSIONMONITOR";

	// Table names
	static final String PROPERTIES_TABLENAME = "PROPERTIES";

	/**
	 * Repeats the table names as literals instead of referencing the _TABLENAME constants, so
	 * renaming a table means editing both places. Its order differs from the declaration order,
	 * for example CUSTOM_SUBSCRIPTIONS after RDB_SUB_INDEXES. CONFIG_CHANGES, LOCK, LOCKSTATUS,
	 * SESSIONMONITOR and PROPERTIES appear here but have no column constants. The array field is
	 * final but its elements are not, and reading it, unlike reading a literal constant,
	 * initializes the interface, which also runs the DATABASE initializer.
	 */
	static final String TABLES[] = {
			"GROUPS",
			"CLIENTS",
			"DEVICES",
			"APPLICATIONS",
			"GROUP_APPLICATIONS",
			"ADAPTERS",
			"SUBSCRIPTIONS",
			"APPLICATION_SUBS",
			"FILE_SUBSCRIPTIONS",
			"REPL_MASTER",
			"REPL_MIRROR",
			"REPL_SUBSCRIPTIONS",
			"REPL_SUB_TABLES",
			"GROUP_PROPERTIES",
			"CLIENT_PROPERTIES",
			"LOG",
			"JDBC_MASTER",
			"JDBC_MIRROR",
			"JDBC_SUBSCRIPTIONS",
			"RDB_SUB_COLUMNS",
			"RDB_SUB_INDEXES",
			"CUSTOM_SUBSCRIPTIONS",
			"SERVERS",
			"CL_IMPL_MAP",
			"CONFIG_CHANGES",
			"LOCK",
			"LOCKSTATUS",
			"PROPERTIES",
			"SESSIONMONITOR"
	};

	// Database name
	static final String DATABASE = DSYIdfltProperties.getSingleInstance().getDSYCTLDB();
	/**
	 * SCHEMA is a compile-time constant, so its value is copied into each class that uses it, and
	 * a change takes effect only once those classes are recompiled. DATABASE, declared just above,
	 * is not inlined: it is resolved once when the interface is initialized and keeps the value
	 * read then.
	 */
	static final String SCHEMA = "DSY";
}
