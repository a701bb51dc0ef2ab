/*
 * Holds only constant strings and one int that name the pieces of MDSP XML messages: element tags,
 * attribute names, attribute values, data type names, operation verbs and error type codes. There
 * are no methods and no state. Any class that implements or imports this interface shares one
 * fixed vocabulary. Changing a value changes the text seen by every user of that constant.
 */
package com.ibm.mobileservices.common;

/**
 * These are names and values of XML elements, attributes and error types in MDSP messages.
 * Interface fields are implicitly public, static and final, and implementing classes use them
 * unqualified.
 */
public interface MdspConst
{
    // XML elements
    static final String C_MDSP_DOM = "mdsp_DOM";

    /**
     * Matching is case-sensitive, so pairs like C_ID/C_id and C_DATA/C_data stand for different
     * names.
     */
    static final String C_MDSP_MESSAGE = "MDSP_MESSAGE";

    /**
     * In most constants here the case of the name mirrors the case of its value. For example,
     * C_version is "version" and C_DATA is "DATA". C_MDSP_DOM, C_XMLMDSP and the C_MDSP_ type
     * names are exceptions, so always check the value itself.
     */
    static final String C_version = "version";

    static final String C_client_version = "client_version";

    static final String C_first_sub_in_sync = "first_sub_in_sync";

    /**
     * This is the version value this code writes and compares for the "version" attribute.
     */
    static final String C_VERSION_1_0 = "1.0";

    static final String C_message_id = "message_id";

    static final String C_last_message = "last_message";

    static final String C_prev_session_last_message = "prev_session_last_message";

    static final String C_max_message_size = "max_message_size";

    /**
     * "false" and "true" are the same lowercase text that String.valueOf gives for a boolean.
     * Boolean.valueOf reads them back, and it ignores case when it does.
     */
    static final String C_false = "false";

    static final String C_true = "true";

    static final String C_session = "session";

    static final String C_target = "target";

    static final String C_user = "user";

    static final String C_device = "device";

    static final String C_password = "password";

    static final String C_unique_id = "unique_id";

    static final String C_svrgrp_id = "svrgrp_id";

    static final String C_DATA_ELEM = "DATA_ELEM";

    static final String C_DATA_COL = "DATA_COL";

    static final String C_DESCRIPTION = "DESCRIPTION";

    static final String C_OPERATIONS = "OPERATIONS";

    static final String C_operation = "operation";

    /**
     * "REFRESH_RESULT" begins with "REFRESH", so a prefix test such as startsWith would match
     * both. Only a whole-string comparison tells C_REFRESH and C_REFRESH_RESULT apart.
     */
    static final String C_SYNCHRONIZE = "SYNCHRONIZE";

    static final String C_REFRESH = "REFRESH";

    static final String C_REFRESH_RESULT = "REFRESH_RESULT";

    static final String C_ID = "ID";

    static final String C_id = "id";

    static final String C_name = "name";

    /**
     * The value is the four-letter word "null", the same text that String.valueOf produces for a
     * null reference. It is an ordinary non-null String, not a missing value.
     */
    static final String C_null = "null";

    static final String C_UPDATE = "UPDATE";

    static final String C_REMOVE = "REMOVE";

    static final String C_STRUCTURED_DATA = "STRUCTURED_DATA";

    static final String C_type = "type";

    static final String C_format = "format";

    static final String C_PROPERTY_MAP = "PROPERTY_MAP";

    static final String C_PROPERTY = "PROPERTY";

    static final String C_DATA = "DATA";

    static final String C_data = "data";

    static final String C_DATA_ID = "DATA_ID";

    static final String C_ERROR_LIST = "ERROR_LIST";

    static final String C_ERROR = "ERROR";

    static final String C_error = "error";

    /**
     * Used as values, not element names. Their meaning is defined where they are compared.
     */
    static final String C_UNITARY = "unitary";

    static final String C_CUMULATIVE = "cumulative";

    /**
     * Unlike the data type names below, this value puts "xml" first. It therefore does not share
     * the "mdsp." prefix that those names use.
     */
    static final String C_XMLMDSP = "xml.mdsp";

    /**
     * C_char and C_STRING carry no prefix. The eleven values from C_MDSP_STRING through C_MDSP_BIT
     * all begin with "mdsp.", so within this group a startsWith("mdsp.") test separates the two
     * kinds.
     */
    static final String C_char = "char";

    static final String C_STRING = "string";

    static final String C_MDSP_STRING = "mdsp.string";

    static final String C_MDSP_SHORT = "mdsp.short";

    static final String C_MDSP_INTEGER = "mdsp.integer";

    static final String C_MDSP_LONG = "mdsp.long";

    static final String C_MDSP_REAL = "mdsp.real";

    static final String C_MDSP_DOUBLE = "mdsp.double";

    static final String C_MDSP_DECIMAL = "mdsp.decimal";

    static final String C_MDSP_DATE = "mdsp.date";

    static final String C_MDSP_TIME = "mdsp.time";

    static final String C_MDSP_TINYINT = "mdsp.tinyint";

    static final String C_MDSP_BIT = "mdsp.bit";

    static final String C_RELATION_DATA_BLOCK = "RELATION_DATA_BLOCK";

    static final String C_verb = "verb";

    /**
     * The values "dataafter" and "databefore" contain no underscore, even though the constant
     * names do. Any literal written elsewhere must match the value, not the constant name.
     */
    static final String C_data_after = "dataafter";

    static final String C_data_before = "databefore";

    /**
     * The verb values are lowercase, unlike the element names C_UPDATE and C_REMOVE, so they do
     * not compare equal.
     */
    static final String C_verb_insert = "insert";

    static final String C_verb_update = "update";

    static final String C_verb_remove = "remove";

    static final String C_error_denied = "remove";

    static final String C_error_conflict = "conflict";

    /**
     * Error type values are grouped by prefix: "mdsp." for faults in the message and "server." for
     * failures on the server side. A few values have no prefix.
     */
    static final String C_type_mdsp_illegal_mdsp = "mdsp.illegal_mdsp";

    static final String C_type_mdsp_not_authorized = "mdsp.not_authorized";

    static final String C_type_administration_error = "administration_error";
    
    /**
     * This value equals C_error_unhandled_exception, so string comparison cannot tell the two
     * apart.
     */
    static final String C_type_unhandled_exception = "mdsp.unhandled_exception";

    static final String C_type_canceled_session_recovery = "server.canceled_session_recovery";

    static final String C_type_result_assembly = "server.result_assembly";

    static final String C_type_input_staging = "server.input_staging";

    /**
     * Because this value contains "/", it is not a legal XML name. It can only appear as attribute
     * or text content, never as an element or attribute name. The same holds for
     * C_error_invalid_user_password.
     */
    static final String C_error_invalid_deviceName_uniqueId = "mdsp.invalid_deviceName/uniqueId";

    static final String C_error_missing_deviceName = "mdsp.missing_deviceName";

    static final String C_error_missing_session = "mdsp.missing_session";

    static final String C_error_no_SYNCHRONIZE_or_REFRESH = "mdsp.no_SYNCHRONIZE_or_REFRESH";

    static final String C_error_missing_user_password = "mdsp.missing_user_password";

    static final String C_error_missing_target = "mdsp.missing_target";

    static final String C_error_missing_user_name = "mdsp.missing_user_name";

    static final String C_error_duplicateUserPassword = "mdsp.duplicatie_User_Password";

    static final String C_error_invalid_subscription = "mdsp.invalid_subscription";

    static final String C_error_invalid_user_password = "mdsp.invalid_user/password";

    static final String C_error_unexpected_child_tag = "mdsp.unexpected_child_tag";

    static final String C_error_extraneous_tag = "mdsp.extraneous_tag";

    static final String C_error_invalid_tableName = "mdsp.invalid_table_name";

    static final String C_error_multiple_operation = "mdsp.multiple_operation";

    static final String C_error_illegal_operation = "mdsp.illegal_operation";

    static final String C_error_illegal_child_node = "mdsp.illegal_child_node";

    static final String C_error_multiple_propertyMap = "mdsp.multiple_propertyMap";

    static final String C_error_multiple_data = "mdsp.multiple_data";

    static final String C_error_failed_authentication = "mdsp.failed_authentication";

    static final String C_error_id_not_equal_data = "mdsp.id_not_equal_data";

    /**
     * This is the only error value that contains spaces, so it is a phrase rather than a single
     * token. It cannot serve as an XML name either.
     */
    static final String C_error_illegal_tag = "mdsp.illegal tag found at root";

    static final String C_error_missing_tag = "mdsp.missing_tag";

    static final String C_error_illegal_version = "mdsp.illegal_version";

    static final String C_error_invalid_id = "mdsp.invalid_id";

    static final String C_error_invalid_clientVersion = "mdsp.invalid_clientVersion";

    static final String C_error_missing_deviceUniqueId = "C_error_missing_deviceUniqueId";

    static final String C_error_illegal_target = "mdsp.illegal_target";

    static final String C_error_authentication_failed = "mdsp.authentication_failed";

    static final String C_DATA_COL_or_SYNCHRONIZE = "C_DATA_COL_or_SYNCHRONIZE";

    static final String C_error_no_permission_to_sync = "mdsp.no_permission_to_sync";

    static final String C_error_client_registration_failed = "mdsp.client_registration_failed";

    static final String C_error_device_registration_failed = "mdsp.device_registration_failed";

    static final String C_error_device_does_not_belong_to_client = "mdsp.device_does_not_belong_to_client";

    /**
     * This has the same string as C_type_unhandled_exception.
     */
    static final String C_error_unhandled_exception = "mdsp.unhandled_exception";

    static final String C_error_new_client_registered = "mdsp.new_client_registered";

    static final String C_error_invalid_source_file = "mdsp.invalid_source_file";

    static final String C_error_invalid_WHERE_clause = "invalid_WHERE_clause";

    static final String C_error_invalid_parameter_name = "invalid_parameter_name";

    static final String C_error_server_sql = "server.sql_error";
    
    static final String C_error_server_io = "server.io_error";

    static final String C_error_server_internal = "server.internal_error";

    static final String C_error_server_row_too_big = "server.row_too_big";

    /**
     * 32768 is 32 * 1024. It applies when no max_message_size is given.
     */
    static final int C_default_max_message_size = 32768;

    /**
     * The explicit public modifier here changes nothing. Like every field in this interface, the
     * notice is already public, static and final.
     */
    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
}
