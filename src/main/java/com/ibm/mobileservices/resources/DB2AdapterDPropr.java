package com.ibm.mobileservices.resources;

import java.util.ListResourceBundle;

/**
 * Class DB2AdapterDPropr is the default resource bundle for the DB2 adapter DPropr messages.
 *
 */


public class DB2AdapterDPropr extends ListResourceBundle {

    /**
     * The notice is not a row of contents, so it never becomes a message of this bundle or of the
     * merged MobileServices bundle.
     */
    public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or disclosure" +
    " restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /* Adapter Set .*/
    public static final String AdapterSet_constructed = "AdapterSet_constructed";
    /**
     * Each key constant holds its own name as the lookup key. The text lives in the matching row
     * of contents, and a key without a row makes getString throw MissingResourceException.
     */
    public static final String AdapterSet_wait_interrupted = "AdapterSet_wait_interrupted";

    /* DPropR Manager .*/
    public static final String DProprMgr_constructed = "DProprMgr_constructed";
    /**
     * The text takes {0} as the database and {1} as an exception or user message.
     */
    public static final String DProprMgr_wait_expired = "DProprMgr_wait_expired";
    public static final String DProprMgr_wait_interrupted = "DProprMgr_wait_interrupted";
    public static final String DProprMgr_registration_error = "DProprMgr_registration_error";

    /* DPropR Database and Table Managers .*/
    public static final String DProprDbMgr_constructed = "DProprDbMgr_constructed";
    public static final String DProprTableMgr_constructed = "DProprTableMgr_constructed";
    /**
     * The three SQL issuance messages carry the whole statement in {0}.
     */
    public static final String SessionMonitor_SQL_Statement_Issuance = "SessionMonitor_SQL_Statement_Issuance";
    public static final String DProprDbMgr_SQL_Statement_Issuance = "DProprDbMgr_SQL_Statement_Issuance";
    public static final String DProprTableMgr_SQL_Statement_Issuance = "DProprTableMgr_SQL_Statement_Issuance";
    /**
     * Each detected_exception message names the method in {0}. DProprImpl_detected_exception also
     * takes user.dir in {1} and java.class.path in {2}.
     */
    public static final String DProprImpl_detected_exception = "DProprImpl_detected_exception";
    public static final String DProprMgr_detected_exception = "DProprMgr_detected_exception";
    public static final String DProprDbMgr_detected_exception = "DProprDbMgr_detected_exception";
    public static final String DProprTableMgr_detected_exception = "DProprTableMgr_detected_exception";

    /* Connection Pool and Session Monitor messages .*/
    public static final String ConnectionPool_constructed = "ConnectionPool_constructed";
    /**
     * ConnectionPool_detected_exception takes the exception in {0}, and
     * SessionMonitor_SQLException takes the statement in {0}.
     */
    public static final String ConnectionPool_detected_exception = "ConnectionPool_detected_exception";
    public static final String SessionMonitor_SQLException = "SessionMonitor_SQLException";

    /* Sync Window Timer messages .*/
    public static final String SyncWindowTimer_constructed = "SyncWindowTimer_constructed";
    public static final String SyncWindowTimer_started = "SyncWindowTimer_started";
    public static final String SyncWindowTimer_expired = "SyncWindowTimer_expired";

    /* Table Mapper messages .*/
    public static final String TableMapper_constructed = "TableMapper_constructed";

    /* DPropR Implementation messages .*/
    public static final String DProprImpl_constructed = "DProprImpl_constructed";
    /**
     * Arguments go in this order: command parameters as {0}, database as {1}.
     */
    public static final String Executing_DPropr_commands = "Executing_DPropr_commands";
    /**
     * Arguments go in this order: command as {0}, return code as {1}.
     */
    public static final String DPropr_command_return_code = "DPropr_command_return_code";

    /* Replication Application messages .*/
    public static final String ReplicationApplication_constructed = "ReplicationApplication_constructed";

    /* Schedule messages .*/
    public static final String Schedule_constructed = "Schedule_constructed";

    /* DPropR Table Manager .*/
    public static final String DProprTableMgr_SQL_Prepared_Statement_Creation = "DProprTableMgr_SQL_Prepared_Statement_Creation";

    /* Debug and performance trace Messages .*/
    public static final String Debug_Message = "Debug_Message";
    /**
     * Both trace messages put the whole caller text in {0} after a fixed prefix.
     */
    public static final String Performance_Trace_Message = "Performance_Trace_Message";
    
    /**
     * Each row is a key and its text, exactly two elements, because MobileServices copies rows
     * into a two-column array. The field must stay static and keep the name contents, since
     * MobileServices finds it by reflection in this class and its locale variants. Keys must not
     * repeat across the catalogs merged there, or one text shadows another. A null key or text
     * throws NullPointerException when the lookup is built. Placeholders are numbered from 0 in
     * argument order.
     */
    static final Object[][] contents = {

                /* Adapter Set messages .*/
                /* DB2DbAdapterSet constructed for {database} sync window {sync window} .*/
                {AdapterSet_constructed, "DB2DbAdapterSet constructed for database {0}, sync window {1}"},

                /* DB2DbAdapterSet wait interrupted, database {0}, sync window {1}, waiting for flag {2} .*/
                {AdapterSet_wait_interrupted, "DB2DbAdapterSet wait was interrupted, database {0}, sync window {1}, waiting for flag {2}"},

                /* DPropR Manager messages .*/
                /* DProprMgr constructed for {database}.*/
                {DProprMgr_constructed, "DProprMgr constructed for database {0}"},

                /* DProprMgr wait expired for {database}, {exception/user message}.*/
                {DProprMgr_wait_expired, "DProprMgr wait expired for database{0}, {1}"},

                /* DProprMgr wait was interrupted, database {database}.*/
                {DProprMgr_wait_interrupted, "DProprMgr wait was interrupted, database {0}"},

                /* DProprMgr failed to register {0} .*/
                {DProprMgr_registration_error, "DProprMgr failed to register {0}"},

                /* DProprMgr caught exception from {method} .*/
                {DProprMgr_detected_exception, "DProprMgr caught exception from {0}"},

                /* DPropR Database Manager messages .*/
                /* DProprDbMgr constructed for {database} .*/
                {DProprDbMgr_constructed, "DProprDbMgr constructed for database {0}"},

                /* DProprDbMgr SQL statement issued: {statement} .*/
                {DProprDbMgr_SQL_Statement_Issuance, "DProprDbMgr SQL statement issued: {0}"},

                /* DProprDbMgr caught exception from {method} .*/
                {DProprDbMgr_detected_exception, "DProprDbMgr caught exception from {0}"},

                /* DProprTableMgr constructed for {database} for table {table}.*/
                {DProprTableMgr_constructed, "DProprTableMgr constructed for database {0}, table {1}"},

                /* DProprTableMgr SQL statement issued: {statement}.*/
                {DProprTableMgr_SQL_Statement_Issuance, "DProprTableMgr SQL statement issued: {0}"},

                /* DProprTableMgr SQL prepared statement created: {statement}.*/
                {DProprTableMgr_SQL_Prepared_Statement_Creation, "DProprTableMgr SQL prepared statement created: {0}"},

                /* DProprTableMgr caught exception from {method} .*/
                {DProprTableMgr_detected_exception, "DProprTableMgr caught exception from {0}"},

                /* Session Monitor messages .*/
                /* SessionMonitor SQL statement issued: {statement} .*/
                {SessionMonitor_SQL_Statement_Issuance, "SessionMonitor SQL statement issued: {0}"},
                {SessionMonitor_SQLException, "SessionMonitor SQL exception from statement: {0}"},

                /* DPropR Implementation messages .*/
                /* DProprImpl constructed .*/
                {DProprImpl_constructed, "DProprImpl constructed"},

                /* DProprImpl executing DPropR commands {command parameters} .*/
                /* for database {database} .*/
                {Executing_DPropr_commands, "Executing DPropr commands {0} for database {1}"},

                /* DProprImpl DPropR command {command parameters} returned .*/
                /* {return code} .*/
                {DPropr_command_return_code, "DPropr command {0} returned {1}"},

                /* DProprImpl caught exception from {method}, user.dir: {}, .*/
                /* java.class.path: {} .*/
                {DProprImpl_detected_exception, "DProprImpl caught exception from {0}, user.dir: {1}, java.class.path: {2}"},

                /* Sync Window Timer messages .*/
                /* SyncWindowTimer constructed, time = {number} milliseconds .*/
                {SyncWindowTimer_constructed, "SyncWindowTimer constructed, time = {0} milliseconds"},

                /* SyncWindowTimer started for {0} .*/
                {SyncWindowTimer_started, "SyncWindowTimer started for {0}"},

                /* SyncWindowTimer expired for {0} .*/
                {SyncWindowTimer_expired, "SyncWindowTimer expired for {0}"},

                /* Table Mapper messages .*/
                /* TableMapper constructed for {database} {table} .*/
                {TableMapper_constructed, "TableMapper constructed for database {0}, table {1}"},

                /* Replication Application messages .*/
                /* ReplicationApplication constructed for {database}, apply qualifier {qualifier} .*/
                {ReplicationApplication_constructed, "ReplicationApplication constructed for database {0}, apply qualifier {1}"},

                /* Schedule messages .*/
                /* Schedule constructed .*/
                {Schedule_constructed, "Schedule constructed"},

                /* Connection Pool messages .*/
                /* ConnectionPool constructed for {database}, {number} connections .*/
                {ConnectionPool_constructed, "ConnectionPool constructed for database {0}, {1} connections"},

                /* Connection Pool exception {exception} .*/
                {ConnectionPool_detected_exception, "ConnectionPool caught exception, {0}"},

                /* Debug and performance trace Messages .*/
                /* {0} is used for message text .*/
                {Debug_Message, "DEBUG MESSAGE => {0}"},
                {Performance_Trace_Message, "PERFORMANCE TRACE MESSAGE => {0}"}};
    /**
     * Returns the static array itself, not a copy. ListResourceBundle builds its lookup from it on
     * first use.
     */
    public Object[][] getContents(){
        return contents;
    }
}
