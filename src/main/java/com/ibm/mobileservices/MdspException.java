/*
 * Defines the checked exception used for protocol message errors, together with a set of fixed
 * message texts that describe faults found in an incoming message, its DESCRIPTION, OPERATIONS and
 * data elements. The constructor that takes a message also gets the shared LogErrorMgr and passes
 * the new exception to LogErrorMgr.logError, so building an instance that way records it at once.
 * The no-argument constructor does neither step.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.util.LogErrorMgr;

/**
 * A subclass of Exception.
 */
public class MdspException extends Exception 
{
    /**
     * Set only by the message constructor, to the instance returned by LogErrorMgr.getInstance();
     * it stays null for an exception built with no arguments.
     */
    protected LogErrorMgr lm_;
	
	/**
	 * These are compile-time String constants, so the compiler copies their text into each class
	 * that uses them; changing a message means recompiling those classes as well.
	 */
	public static final String C_DESCRIPTION_DuplicateUserPassword         =
		"MDSP DESCRIPTION duplicate user/password specified";
	public static final String C_DESCRIPTION_DuplicateDeviceNameUniqueId   =
		"MDSP DESCRIPTION duplicate device name/unique id specified";
	public static final String C_DOM_MDSP_MESSAGE_NotFoundAtRoot           =
		"MDSP ROOT: MDSP_MESSAGE tag not found as child of root";
	/**
	 * Texts that end in a colon and a space form a prefix, so appending a value gives a full
	 * message: this one plus "7" gives "MDSP MDSP_MESSAGE illegal id: 7".
	 */
	public static final String C_MDSP_MESSAGE_illegalId                    =
		"MDSP MDSP_MESSAGE illegal id: ";
	public static final String C_MDSP_MESSAGE_illegalVersion               =
		"MDSP MDSP_MESSAGE illegal version: ";
	public static final String C_OPERATION_containsIllegalElement          =
		"MDSP OPERATIONS contains illegal element: ";
	/**
	 * Texts without a trailing colon, like this one, are complete messages and need nothing
	 * appended.
	 */
	public static final String C_OPERATIONS_onlyOneChildElementAllowed     =
		"MDSP OPERATIONS more than 1 child element found";
	public static final String C_DESCRIPTIONOP_noDataAttribute             =
		"MDSP DESCRIPTION (under OPERATION) no data attribute found";
	public static final String C_DATA_ELEM_illegalChildElement             =
		"MDSP DATA_ELEM illegal child element: ";
	public static final String C_STRUCTURED_DATA_onlyOneChildElementAllowed =
		"MDSP STRUCTURED_DATA more than 1 child element found";
	public static final String C_DESCRIPTION_user_not_authorized           =
		"MDSP DESCRIPTION unauthorized user: ";
	public static final String C_DESCRIPTION_InvalidUserPassword           =
		"MDSP DESCRIPTION invalid user/passwrod";
	public static final String C_DESCRIPTION_InvalidDeviceNameUniqueId     =
		"MDSP DESCRIPTION invalid device name/unique id";
	public static final String C_sessionAbortedServerInternalError                      =
		"MDSP session aborted - server internal error";
	public static final String C_DESCRIPTIONOP_invalidTableName                   =
		"MDSP DESCRIPTION invalid Table name: ";
	public static final String C_OPERATIONS_multiple_operation             =
		"MDSP OPERATIONS multiple operation ";
	public static final String C_OPERATIONS_illegal_operation              =
		"MDSP OPERATIONS illegal operation: ";
	public static final String C_SYNCHRONIZE_illegal_child_node            =
		"MDSP SYNCHRONIZE illegal child node: ";
	public static final String C_DATA_ELEM_illegal_child_node              =
		"MDSP DATA_ELEM illegal child node: ";
	public static final String C_STRUCTURED_DATA_illegal_child_node        =
		"MDSP STRUCTURED_DATA illegal child node: ";
	public static final String C_STRUCTURED_DATA_multiplePropertyMap        =
		"MDSP STRUCTURED_DATA multiple PROPERTY_MAP children";
	public static final String C_PROPERTY_MAP_illegal_child_node           =
		"MDSP PROPERTY_MAP illegal child node: ";
	public static final String C_PROPERTY_illegal_child_node               =
		"MDSP PROPERTY illegal child node: ";
	public static final String C_noMsgData                                 =
		"MDSP no MQLite field MDSP_XML or MDSP_WBXML";
	public static final String C_DESCRIPTION_FailedAuthentication          =
		"MDSP DESCRIPTION client failed authentication";
	public static final String C_DOM_illegalTagFoundAtRoot                 =
		"MDSP illegal tag - not MDSP_MESSAGE - found at root";
	public static final String C_DOM_missing_DeviceName                    =
		"MDSP no DESCRIPTION tag and/or missing device name tag";
	public static final String C_DOM_missing_DeviceUniqueId                =
		"MDSP no DESCRIPTION tag and/or missing device uniqueId tag";
	public static final String C_DESCRIPTION_missing_user_name             =
		"MDSP DESCRIPTION missing user name";
	public static final String C_DESCRIPTION_missing_user_password         =
		"MDSP DESCRIPTION missing user password";
	public static final String C_DESCRIPTION_missing_deviceUniqueId        =
		"MDSP DESCRIPTION missing device unique_id";
	public static final String C_DESCRIPTION_missing_deviceName            =
		"MDSP DESCRIPTION missing device name";
	public static final String C_missing_target                            =
		"MDSP missing target, i.e. SyncStore name";
	public static final String C_OPERATIONS_no_SYNCHRONIZE_or_REFRESH         =
		"MDSP OPERATIONS no SYNCHRONIZE or REFRESH";
	public static final String C_MDSP_MESSAGE_no_session             =
		"MDSP MDSP_MESSAGE does not contain a session tag";
	public static final String C_RELATION_DATA_BLOCK_invalid_timestamp                   =
		"MDSP RELATION_DATA_BLOCK_invalid_timestamp";
	public static final String C_MDSP_MESSAGE_illegalClientVersion =
		"MDSP MDSP_MESSAGE illegal client version";
		
	public static final String copyrightNotice = "Licensed Materials - Property of Northwind Systems " +
		"(c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted " +
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems";   

	/**
	 * Creates an exception with no detail message; it skips logging and leaves lm_ null.
	 */
	public MdspException()
	{
		super();

	}
	
	public MdspException( String s )
	{
		// This call must come first, as Java requires; it sets the detail message, so the
		// exception handed to the log below already carries s.
		super( s );
        lm_ = LogErrorMgr.getInstance();
		// This runs whenever an instance is built with a message, so the exception is logged even
		// if it is never thrown. Wrapping one error in several MdspExceptions therefore logs each
		// of them.
		LogErrorMgr.logError(1,1,null,null,null,this);
	}
}
