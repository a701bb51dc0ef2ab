/*
 * Defines the element and attribute names for an XML command format as string constants, with no
 * methods and no state. Fields in an interface are implicitly public static final, and these are
 * compile-time constants, so they are inlined into any class that reads them and a changed value
 * takes effect only after those classes are recompiled. A class that implements the interface can
 * use every name unqualified. Several constants share a value, so code that matches on the text
 * cannot tell those constants apart.
 */
package com.ibm.db2ess.utils;

/**
* This class contains XML element and attribute name strings.
*/
public interface XMLToolStrings {
	/**
	 * Spelled like the empty element "<NULL/>" that XMLUtil.newElement writes in place of a null
	 * value.
	 */
	String STR_NULL                  = "NULL"; 
	String STR_NAME                  = "Name";
	/**
	 * The add, alter and remove names below are built as a verb prefix plus the entity element
	 * name, e.g. "Add" + "Server" gives "AddServer". The constant names use CLIENT, APP and SUB
	 * where the values say User, SubscriptionSet and Subscription.
	 */
	String STR_ADD_MASTERS           = "AddMasterDatabases";
	String STR_ADD_MIRRORS           = "AddMirrorDatabases";
	String STR_ADD_CLIENTS           = "AddUsers";
	String STR_ADD_GROUPS            = "AddGroups";
	String STR_ADD_APPS              = "AddSubscriptionSets";
	String STR_ADD_SUBS              = "AddSubscriptions";
	String STR_ADD_ADAPTERS          = "AddAdapters";
	String STR_ADD_SERVERS           = "AddServers";
	String STR_ADD_SERVER            = "AddServer";
	String STR_ALT_SERVER            = "AlterServer";
	String STR_RM_SERVER             = "RemoveServer";
	String STR_SERVER                = "Server";
	String STR_ADD_JDBC_MASTER       = "AddJdbcMaster";
	String STR_ADD_REPL_MASTER       = "AddReplMaster";
	String STR_ADD_JDBC_MIRROR       = "AddJdbcMirror";
	String STR_ADD_REPL_MIRROR       = "AddReplMirror";
	String STR_RM_JDBC_MASTER        = "RemoveJdbcMaster";
	String STR_RM_REPL_MASTER        = "RemoveReplMaster";
	String STR_RM_JDBC_MIRROR        = "RemoveJdbcMirror";
	String STR_RM_REPL_MIRROR        = "RemoveReplMirror";
	String STR_ALT_JDBC_MASTER       = "AlterJdbcMaster";
	String STR_ALT_REPL_MASTER       = "AlterReplMaster";
	String STR_ALT_JDBC_MIRROR       = "AlterJdbcMirror";
	String STR_ALT_REPL_MIRROR       = "AlterReplMirror";
	String STR_JDBC_MASTER           = "JdbcMaster";
	String STR_REPL_MASTER           = "ReplMaster";
	String STR_JDBC_MIRROR           = "JdbcMirror";
	String STR_REPL_MIRROR           = "ReplMirror";
	String STR_ADD_CLIENT            = "AddUser";
	String STR_RM_CLIENT             = "RemoveUser";
	String STR_RESET_CLIENT          = "ResetUser";
	String STR_ALT_CLIENT            = "AlterUser";
	String STR_CLIENT                = "User";
	String STR_ADD_GROUPDATAFILTER   = "AddDataFilter";
	/**
	 * The user-level form is spelled "OverrideDataFilter", not "Add…", unlike the group-level form
	 * above it.
	 */
	String STR_ADD_USERDATAFILTER    = "OverrideDataFilter";
	/**
	 * This and the next constant both hold "RemoveDataFilter", so a reader that sees this text
	 * cannot tell the group form from the user form by name alone. Changing one value separates
	 * them.
	 */
	String STR_RM_GROUPDATAFILTER    = "RemoveDataFilter";
	String STR_RM_USERDATAFILTER     = "RemoveDataFilter";
	String STR_DATAFILTER            = "DataFilter";
	String STR_ADD_GROUP             = "AddGroup";
	String STR_ALT_GROUP             = "AlterGroup";
	String STR_RM_GROUP              = "RemoveGroup";
	String STR_RESET_GROUP           = "ResetGroup";
	String STR_GROUP                 = "Group";
	String STR_ADD_APP               = "AddSubscriptionSet";
	String STR_ALT_APP               = "AlterSubscriptionSet";
	String STR_RM_APP                = "RemoveSubscriptionSet";
	String STR_INC_APP               = "IncludeSubscriptionSet";
	String STR_EX_APP                = "ExcludeSubscriptionSet";
	String STR_APP                   = "SubscriptionSet";
	String STR_ADD_DEVICE            = "AddDevice";
	String STR_ALT_DEVICE            = "AlterDevice";
	String STR_RM_DEVICE             = "RemoveDevice";
	String STR_RM_SUB                = "RemoveSubscription";
	String STR_INC_SUB               = "IncludeSubscription";
	String STR_EX_SUB                = "ExcludeSubscription";
	String STR_ADD_JDBC_SUB          = "AddJdbcSubscription";
	String STR_ADD_UPLOAD_SUB        = "AddUploadSubscription";
	String STR_ADD_DPROPR_SUB        = "AddDproprSubscription";
	String STR_ADD_FILE_SUB          = "AddFileSubscription";
	String STR_ADD_CUSTOM_SUB        = "AddCustomSubscription";
	String STR_ALT_JDBC_SUB          = "AlterJdbcSubscription";
	String STR_ALT_UPLOAD_SUB        = "AlterUploadSubscription";
	String STR_ALT_DPROPR_SUB        = "AlterDproprSubscription";
	String STR_ALT_FILE_SUB          = "AlterFileSubscription";
	String STR_ALT_CUSTOM_SUB        = "AlterCustomSubscription";
	String STR_JDBC_SUB              = "JdbcSubscription";
	String STR_UPLOAD_SUB            = "UploadSubscription";
	String STR_DPROPR_SUB            = "DproprSubscription";
	String STR_FILE_SUB              = "FileSubscription";
	String STR_CUSTOM_SUB            = "CustomSubscription";
	String STR_ADD_ADAPTER           = "AddAdapter";
	String STR_RM_ADAPTER            = "RemoveAdapter";
	String STR_ALT_ADAPTER           = "AlterAdapter";
	String STR_ADAPTER               = "Adapter";
	String STR_ADD_TABLE             = "AddTable";
	String STR_ADD_COLUMN            = "AddColumn";
	String STR_ADD_INDEX             = "AddIndex";
	String STR_ADD_WORKUNIT          = "AddWorkUnit";
    /**
     * These four names are not verb elements like the Add/Remove/Alter names around them.
     */
    String STR_WORKUNIT_ALIAS        = "WorkUnitAlias";
    String STR_TARGET_METHOD         = "TargetMethod";
    String STR_SOURCE_METHOD         = "SourceMethod";
    String STR_WORKUNIT_TYPE         = "WorkUnitType";
	String STR_RM_TABLE              = "RemoveTable";
	String STR_RM_COLUMN             = "RemoveColumn";
	String STR_RM_INDEX              = "RemoveIndex";
	String STR_ALT_TABLE             = "AlterTable";
	String STR_TABLE                 = "Table";
    String STR_ADD_CUSTOM_LOGIC      = "AddCustomLogic";
    String STR_RM_CUSTOM_LOGIC       = "RemoveCustomLogic";
    String STR_POLICY_TYPE           = "PolicyType";

	/**
	 * The element is "HostIP", though the constant is named STR_HOST.
	 */
	String STR_HOST                  = "HostIP";
	String STR_PORT                  = "Port";
	String STR_SYNC_ENABLED          = "SyncEnabled";
	String STR_REPL_ENABLED          = "ReplEnabled";
	String STR_STATUS                = "Status";
	String STR_BLOCKED               = "Blocked";
	/**
	 * Holds the same "Type" as STR_TYPE, so the two constants are interchangeable wherever the
	 * text is compared.
	 */
	String STR_PIM_TYPE              = "Type";
	String STR_USER_GROUP            = "UserGroup";
	String STR_TARGET_SCHEMA         = "TargetSchema";
	String STR_TARGET_TABLE          = "TargetTable";
	String STR_SOURCE_SCHEMA         = "SourceSchema";
	String STR_SOURCE_TABLE          = "SourceTable";
	String STR_SOURCE_COL            = "SourceColumn";
	String STR_TARGET_COL            = "TargetColumn";
	String STR_TABLESPACE            = "TableSpace";
    String STR_DELETEAUTH	         = "DeleteAuth";
	String STR_INSERTAUTH	         = "InsertAuth";
	String STR_UPDATEAUTH	         = "UpdateAuth";
	/**
	 * The two where-clause names are told apart only by their values: this one is mirror to
	 * mobile, and STR_WHERECLAUSE2 is master to mirror.
	 */
	String STR_WHERECLAUSE	         = "WhereClauseMirrorToMobile";
	String STR_SELECTAUTH            = "SelectAuth";
	String STR_ID                    = "Id";
	String STR_WHERECLAUSE2          = "WhereClauseMasterToMirror";
	String STR_ORDER                 = "Order";
	String STR_ENCRYPT               = "Encrypt";
	String STR_JOIN_FILTER           = "JoinFilter";
	String STR_BLOCK                 = "Block";
	String STR_DEVICE_TYPES          = "DeviceTypes";
	String STR_TYPE                  = "Type";
	String STR_DESC                  = "Description";
	String STR_PASS                  = "Password";
	String STR_VALUE                 = "Value";
	String STR_ENABLED               = "Enabled";
	String STR_DIRTY                 = "Dirty";
	String STR_SIGNATURE             = "Signature";
	String STR_ENCRYPTIONLEVEL       = "EncryptionLevel";
	String STR_OTHER                 = "Other";
	String STR_FILEATTRIBUTES        = "FileAttributes";
	String STR_COMMATTRIBUTES        = "CommAttributes";
	String STR_CLASSNAME             = "ClassName";
	/**
	 * Equal to STR_FILE_SOURCE, and STR_TARGET is equal to STR_FILE_TARGET, so both constants of
	 * each pair produce the same XML text.
	 */
	String STR_SOURCE                = "SourceFileName";
	String STR_TARGET                = "TargetFileName";
	String STR_SUBSCRIBE             = "Subscribe";
	String STR_SUB_ADAPTER           = "SubAdapter";
	/**
	 * Same value as STR_REPLICATE_ATTRIB.
	 */
	String STR_REPLICATE             = "Replicate";
	String STR_KEY                   = "Key";
	String STR_CONSTRNT              = "Constrnt";
	String STR_TARGET_DB             = "TargetDb";
	String STR_REPL                  = "Repl";
	String STR_REPL_APPLY_QUAL       = "ApplyQualifier";
	String STR_REPL_MASTER_SYSTEM    = "MasterSystem";
	String STR_REPL_MASTER_INSTANCE  = "MasterInstance";
	/**
	 * The repl and jdbc database names overlap: STR_REPL_MASTER_DB equals STR_JDBC_MASTER_DB
	 * ("MasterDb"), and STR_REPL_MIRROR_DB equals STR_JDBC_MIRROR_DB ("MirrorDb"). Which one is
	 * meant depends on the enclosing Repl or Jdbc element.
	 */
	String STR_REPL_MASTER_DB        = "MasterDb";
	String STR_REPL_MIRROR_DB        = "MirrorDb";
	String STR_JDBC                  = "Jdbc";
	String STR_JDBC_MASTER_DB        = "MasterDb";
	String STR_JDBC_MASTER_DRIVER    = "MasterDriver";
	String STR_JDBC_MIRROR_DB        = "MirrorDb";
	String STR_JDBC_MIRROR_DRIVER    = "MirrorDriver";
	String STR_FILE                  = "File";
	String STR_FILE_SOURCE           = "SourceFileName";
	String STR_FILE_TARGET           = "TargetFileName";
	String STR_COL_NAMES             = "ColNames";
	String STR_DATABASE              = "Database";
	String STR_USERID	             = "UserId";
	String STR_DRIVER	             = "Driver";
	String STR_SYSTEM	             = "System";
	String STR_INSTANCE              = "Instance";
	String STR_DBALIAS               = "DatabaseAlias";
	String STR_SYNC_WINDOW           = "SyncWindow";
	/**
	 * The value is "Add" even though the constant is named STR_INSERT, so use the value when
	 * matching against XML text.
	 */
	String STR_INSERT                = "Add";
	String STR_REMOVE                = "Remove";
	String STR_RESET                 = "Reset";
	String STR_RESET_ALL             = "ResetAll";
	String STR_ALTER                 = "Alter";
	String STR_ALTERS                = "Alters";
	String STR_KEYDIRTY              = "KeyDirty";
	/**
	 * XML names are case-sensitive. "TimeStamp" here and "RefreshTimestamp" below differ in the
	 * case of the S and are not interchangeable.
	 */
	String STR_TIMESTAMP             = "TimeStamp";
	String STR_CUSTOM                = "Custom";
	String STR_REFRESH_TIMESTAMP     = "RefreshTimestamp";
	String STR_COLUMN_DATA_FILTER    = "ColumnDataFilter";
	String STR_ROOT                  = "Root";
	String STR_SERVER_ID             = "ServerId";
	String STR_BLOCK_SUB             = "BlockSubscription";
	String STR_UNBLOCK_SUB           = "UnblockSubscription";
    String STR_LDAP_PROPERTIES       = "LDAPProperties"; 
	String STR_LDAP_FIRSTNAME        = "FirstName";
	String STR_LDAP_LASTNAME         = "LastName";
	/**
	 * The hyphen is legal in an XML name because it is not the first character.
	 */
	String STR_LDAP_EMAIL            = "E-mail";
	String STR_LDAP_PREFERRED_LANG   = "PreferredLanguage";
	String STR_LDAP_INTEREST         = "Interest";
	/**
	 * Sync-group changes use "AddTo"/"RemoveFrom" rather than the plain "Add"/"Remove" prefixes.
	 */
	String STR_ADD_SYNCGROUP         = "AddToSyncGroup";
	String STR_RM_SYNCGROUP          = "RemoveFromSyncGroup";
	/**
	 * The three names ending in ATTRIB are named as attributes rather than elements. This one
	 * holds the same text as STR_REPLICATE.
	 */
	String STR_REPLICATE_ATTRIB      = "Replicate";
	String STR_MIRROR_ONLY_ATTRIB    = "MirrorOnly";
	String STR_STOP_ON_ERR_ATTRIB    = "StopOnError";

    String STR_SOURCE_TABLESPACE     = "SourceTableSpace";
    String STR_CONTROL_TABLESPACE    = "ControlTableSpace";  

    String STR_ENCODING              = "Encoding";

	/**
	 * This notice is not an XML name. Any class that implements the interface inherits it, and a
	 * same-named field declared in that class hides it.
	 */
	String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
