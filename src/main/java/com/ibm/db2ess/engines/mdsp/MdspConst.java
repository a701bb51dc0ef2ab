package com.ibm.db2ess.engines.mdsp;

/**
 * Constants used by various classes that implement the MDsp protocol
 */

public class MdspConst {
    
    /**
     * Protocol phases, numbered 0 to 7 in order. All constants in this class are compile-time
     * constants, so classes using them hold a copy of the value and must be recompiled after a
     * change.
     */
    public static final int SYNC_PHASE0 = 0;
    public static final int SYNC_PHASE1 = 1;
    public static final int SYNC_PHASE2 = 2;
    public static final int SYNC_PHASE3 = 3;
    public static final int SYNC_PHASE4 = 4;
    public static final int SYNC_PHASE5 = 5;
    public static final int SYNC_PHASE6 = 6;	
    public static final int SYNC_PHASE7 = 7;	
    
    /**
     * Status codes are kept as digit strings rather than ints; compare them with equals, since
     * they are sent and received as text.
     */
    public static final String kOK = "200";
    
    // iMAS Errors
    public static final String kOK_NO_CONTENT = "204";    
    /**
     * Codes below 488 follow the HTTP status numbers; 488 to 499 are codes specific to this
     * protocol.
     */
    public static final String kERR_BADREQUEST = "400";

    public static final String kERR_NOTAUTHORIZED = "401";

    public static final String kERR_FORBIDDEN = "403";
    public static final String kERR_REQUESTTIMEOUT = "408";
    public static final String kERR_INTERNALSERVER = "488";
    public static final String kERR_SUBDEFALTERED = "489";
    public static final String kERR_USERUNKNOWN = "490";
    public static final String kERR_USERALREADYREG = "491";
    /**
     * Holds the same code as kERR_USERALREADYREG, so a receiver given 491 cannot tell from the
     * code alone which of the two was meant.
     */
    public static final String kERR_DEVICEALREADYREG = "491";
    public static final String kERR_SEEMDSS_RSN = "492";
    public static final String kERR_SUBBLOCKED = "493";
    public static final String kERR_ALLSERVERSBLOCKED = "494";
    public static final String kERR_THISSERVERBLOCKED = "495";
    public static final String kERR_DUPLICATEMSG = "496";
    public static final String kERR_INVALIDSUBID = "497";
    public static final String kERR_INVALIDCLIENTVER = "498";
    public static final String kERR_PARSINGERROR = "499";
    
    //The user specified as Notes user is not part of the server group
    public static final String kERRRSN_USER_NOT_IN_LDAP_SYNCGROUP = "314";

    //A different Notes user is already registered for this device with a different 
    //sub that maps to another LDAP group. This is prohibited
    public static final String kERRRSN_MULTI_SUBS_IN_MULTI_LDAPGROUP_FOR_USER = "314";
    
    /** Progress liste event type indicating mdsp protocol error. */
    public static final String C_type_mdsp_illegal_mdsp = "mdsp.illegal_mdsp";
    
    /** Progress liste event type indicating mdsp protocol error. */
    public static final String C_type_mdsp_not_authorized = "mdsp.not_authorized";
    
    /** Error string indicating an administration error */
    public static final String C_type_administration_error = "administration_error";

    /** Progress listener event type indicating an unhandled exception. */
    public static final String C_type_unhandled_exception = "mdsp.unhandled_exception";

    /** Progress listener event type indicating the session has been canceled
     * during session recovery. */
    public static final String C_type_canceled_session_recovery = "server.canceled_session_recovery";

    /** Progress listener event type indicating result assembly failed. */
    public static final String C_type_result_assembly = "server.result_assembly";
    
    /** 
     * Progress listener event type indicating SQL Execution on Server failed
     * in Input Staging.
     */
    public static final String C_type_input_staging = "server.input_staging";

    /** Progress listener event code indicating request has an invalid deviceName/uniqueId. */
    public static final String C_error_invalid_deviceName_uniqueId = "mdsp.invalid_deviceName/uniqueId";

    /** Progress listener event code indicating a request has no deviceName in the session tag. */
    public static final String C_error_missing_deviceName = "mdsp.missing_deviceName";

    /** Progress listener event code indicating an attempt to perform an operation without a session
     * (session parameter missing. */
    public static final String C_error_missing_session = "mdsp.missing_session";

    /** Progress listener event code indicating an attempt to do an operation without specifying
     * SYNCHRONIZE or REFERSH. */
    public static final String C_error_no_SYNCHRONIZE_or_REFRESH = "mdsp.no_SYNCHRONIZE_or_REFRESH";

    /** Progress listener event code indicating an attempt to do an operation without specifying
     * a user or password. */
    public static final String C_error_missing_user_password = "mdsp.missing_user_password";

    /** Progress listener event code indicating an attempt to do an operation without specifying
     * a target. */
    public static final String C_error_missing_target = "mdsp.missing_target";

    /** Progress listener event code indicating an attempt to do an operation without specifying a username. */
    public static final String C_error_missing_user_name = "mdsp.missing_user_name";

    /** Progress listener event code indicating an attempt to specify more than one user/password pair in
     * a UserMap. */
    public static final String C_error_duplicateUserPassword = "mdsp.duplicatie_User_Password";

    /** Progress listener event code indicating an attempt to use an invalid subscription. */
    public static final String C_error_invalid_subscription = "mdsp.invalid_subscription";

    /** Progress listener event code indicating an attempt to use an invalid user/password. */
    public static final String C_error_invalid_user_password = "mdsp.invalid_user/password";
    
    /** 
     * Progress listener event code indicating an attempt to use an unexpected tag type in the request 
     * in Input Staging.
     */
    public static final String C_error_unexpected_child_tag = "mdsp.unexpected_child_tag";
    
    /** Extraneous Tag */
    public static final String C_error_extraneous_tag = "mdsp.extraneous_tag";
    
    /**
     * The constants below are progress listener event codes. Listeners see the string values
     * themselves, so changing a value changes what anything matching on it receives.
     */
    public static final String C_error_invalid_tableName = "mdsp.invalid_table_name";
    
    public static final String C_error_multiple_operation = "mdsp.multiple_operation";
    
    // Error message indicating Tag of type ADD,ASTERIX,DELETE,UPDATE are present inside an incompatible tag
    public static final String C_error_illegal_operation = "mdsp.illegal_operation"; 

    public static final String C_error_illegal_child_node = "mdsp.illegal_child_node";
    
    public static final String C_error_multiple_propertyMap = "mdsp.multiple_propertyMap";
    
    public static final String C_error_multiple_data = "mdsp.multiple_data";
    
    public static final String C_error_failed_authentication = "mdsp.failed_authentication";
    
    /**
     * Event codes are plain text and not parsed here; a value may contain any characters,
     * including the slash used in some codes above.
     */
    public static final String C_error_id_not_equal_data = "mdsp.id_not_equal_data";
 
    public static final String C_error_illegal_tag = "mdsp.illegal tag found at root";
    
    public static final String C_error_missing_tag = "mdsp.missing_tag";
    
    public static final String C_error_illegal_version = "mdsp.illegal_version";
    
    public static final String C_error_invalid_id = "mdsp.invalid_id";
    
    public static final String C_error_invalid_clientVersion = "mdsp.invalid_clientVersion";
    
    /**
     * This value carries no "mdsp." prefix, so a listener filtering on that prefix will not see
     * it.
     */
    public static final String C_error_missing_deviceUniqueId = "C_error_missing_deviceUniqueId";
    
    public static final String C_error_illegal_target = "mdsp.illegal_target";
    
    public static final String C_error_authentication_failed = "mdsp.authentication_failed";
    
    /**
     * Has no "mdsp." prefix either; keep the exact text when matching on it.
     */
    public static final String C_DATA_COL_or_SYNCHRONIZE = "C_DATA_COL_or_SYNCHRONIZE"; 
    
    public static final String C_error_no_permission_to_sync = "mdsp.no_permission_to_sync";
    
    public static final String C_error_client_registration_failed = "mdsp.client_registration_failed";
    
    public static final String C_error_device_registration_failed = "mdsp.device_registration_failed";
    
    public static final String C_error_device_does_not_belong_to_client = "mdsp.device_does_not_belong_to_client";
    
    /**
     * Holds the same text as C_type_unhandled_exception, so a listener matching on the string
     * cannot tell the event type from the event code.
     */
    public static final String C_error_unhandled_exception = "mdsp.unhandled_exception";
    
    public static final String C_error_new_client_registered = "mdsp.new_client_registered";
    
    public static final String C_error_invalid_source_file = "mdsp.invalid_source_file";
    
    /**
     * These two codes have no prefix, unlike the "mdsp." and "server." groups around them.
     */
    public static final String C_error_invalid_WHERE_clause = "invalid_WHERE_clause";
    
    public static final String C_error_invalid_parameter_name = "invalid_parameter_name";
      
    /** Progress listener event code indicating an SQL error occurred. */
    public static final String C_error_server_sql = "server.sql_error";
    
    /** Progress listener event code indicating an IO error occurred. */
    public static final String C_error_server_io = "server.io_error";
    
    /** Progress listener event code indicating an internal error occurred.  This is a default that
     * indicates something bad happend. */
    public static final String C_error_server_internal = "server.internal_error";
    
    /** Progress listener event code indicateing a row is too big to fit into a tablet. */
    public static final String C_error_server_row_too_big = "server.row_too_big";
    
	/**
	 * Public and final, so the text is copied into any class that references it.
	 */
	public static final String copyrightNotice = "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
