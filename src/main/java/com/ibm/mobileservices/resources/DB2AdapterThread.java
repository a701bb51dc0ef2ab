package com.ibm.mobileservices.resources;

import java.util.ListResourceBundle;

/**
  * Class DB2AdapterThread is the default resource bundle for the 
  * DB2 adapter thread messages.
  */


public class DB2AdapterThread extends ListResourceBundle
{
    /**
     * The notice is not a row of contents, so it never becomes a message. Rows of contents are key
     * and text pairs of exactly two elements, since MobileServices copies them into a two-column
     * array. MobileServices finds the array by reflection, so the field must stay static and keep
     * the name contents, also in any locale variant with a suffix such as _en_US.
     */
    public static final String copyrightNotice = "Licensed Materials - Property of IBM "
            + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
            + "US Government Users Restricted Rights - Use, duplication or disclosure"
            + " restricted by GSA ADP Schedule Contract with IBM Corp.";
   /**
   * DB2Adapter invalid password error. .
   */
   public static final String DB2Adapter_invalidPW = "DB2Adapter_invalidPW";
   /**
   * Adapter Thread InterruptedException. .
   */
   public static final String DB2Adapter_interruptException = "DBAdapter_interupt_exception";
   /**
   * Adapter Thread: message arrived information. .
   */
   public static final String DB2Adapter_msgArrived = "DB2Adapter_msgArrived";
   /**
   * Adapter Thread: message sent to client. .
   */
   public static final String DB2Adapter_msgSent = "DB2Adapter_msgSent";
   /**
   * Adapter Thread: msg parse suceeded. .
   */
   public static final String DB2Adapter_parsingMsg = "DB2Adapter_parsingMsg";
   /**
   * Illegal mdsp .
   */
   public static final String DB2Adapter_illegalMdsp = "DB2Adapter_illegalMdsp";
   /**
   * query string to get info to build MDSPStructuredData. .
   */
   public static final String MdspStructuredData_queryString = "MdspStructuredData_queryString";
   /**
   * query string column:data. .
   */
   public static final String MdspStructuredData_queryStringValue = "MdspStructuredData_queryStringValue";
   /**
   * DB2Adapter Thread.SessionMonitor exception. .
   */
   public static final String DB2AdapterThread_SessionMonitorException = "DB2Adapter_SessionMonitorException";
   /**
   * buildTableInfo query string. .
   */
   public static final String DB2Adapter_buildTableInfo_queryString = "DB2Adapter_buildTableInfo_queryString";
   /**
   * MasterDB2Adapter mq exception. .
   */
   public static final String MasterDB2Adapter_MQLiteException = "MasterDB2Adapter_MQLiteException";
   /**
   * parse mdspInfo error. .
   */
   public static final String MdspMsg_parse_parseMdsp_error = "MdspMsg_parse_parseMdsp_error";
   /**
   * Adapter Internal Error detected. .
   */
   public static final String DB2Adapter_internal_error = "DB2Adapter_internal_error";
   /**
   * Adapter error persisting session tables info. .
   */
   public static final String DB2Adapter_saveSessionTablesInfo = "DB2Adapter_saveSessionTablesInfo";
   /**
   * MQLiteMgr put mdsp to mq. .
   */
   public static final String DB2AdapterMQLiteMgr_putMsg = "DB2AdapterMQLiteMgr_putMsg";
   /**
   * MQLiteMgr getMsg. .
   */
   public static final String DB2AdapterMQLiteMgr_getMsg = "DB2AdapterMQLiteMgr_getMsg";
   /**
   * stringToHex conversion. .
   */
   public static final String DB2AdapterRowInfo_stringToHex = "DB2AdapterRowInfo_stringToHex";
   /**
   * result set info for MdspStructuredData. .
   */
   public static final String MdspStructuredData_resultSet = "MdspStructuredData_resultSet";
   /**
   * result set info for staging table. .
   */
   public static final String StagingTable_resultSet = "StagingTable_resultSett";
   /**
   * query string for staging table. .
   */
   public static final String StagingTable_queryString = "StagingTable_queryString";
   /**
   * query string for updating target. .
   */
   public static final String SubscriptionReplSubTable_Target = "SubscriptionReplSubTable_Target";
   /**
   * suspend subscription when database is offline. .
   */
   public static final String DB2Adapter_sessionSuspendDbOffline = "DB2Adapter_sessionSuspendDbOffline";
   /**
   * phase1MessageSetArrived exception. .
   */
   public static final String DB2_phase1MessageSetArrived_exception = "DB2_phase1MessageSetArrived_exception";
   /**
   * phase6MessageArrived exception. .
   */
   public static final String DB2_phase6MessageArrived_exception = "DB2_phase6MessageArrived_exception";   
   /**
   * DB2Adapter sending MDSP msg to client. .
   */
   public static final String DB2Adapter_messageString = "DB2Adapter_messageString";

  /** The contents of this resource bundle. **/
    static final Object[][] contents = {
                   		
	/* 1500 */
         /* {0} is login */
         {DB2Adapter_invalidPW, "1500E Invalid password, user{0} not authenticated"},

         /* 1502 */
         /* {0} is method */
         {DB2Adapter_interruptException, "1502E InterruptException in method {0}"},
         
          
         /* 1504 */
         /* illegal mdsp msg */
         {DB2Adapter_illegalMdsp, "1504E illegal MDSP"},

         /* 1505 */
         /* {0} is client {1} is session {2} is subscription {3} is database */
         {DB2Adapter_sessionSuspendDbOffline, "1505I Client:{0} Session: {1} Subscription {2} is suspended, waiting for database {3} to become available"},

         /* {0} is queue name, {1} is MsgId */
         {DB2Adapter_msgArrived, "DB2AdapterThread: message arrived on queue {0} msgId {1}"},
         /* DB2Adapter: msg parsed with client:{0} session:{1} */
         {DB2Adapter_parsingMsg, "DB2Adapter: msg parsed with client:{0} session:{1}"},
         /* {0} is reply msgNo, {1} is client, {2} is session*/
         {DB2Adapter_msgSent,    "DB2AdapterThread: message number {0} sent to client {1} session {2}"},
         /* {0} is query string */
         {MdspStructuredData_queryString, "MdspStructuredData: query string {0}"},
         /* {0} is column name {1} is column data */
         {MdspStructuredData_queryStringValue, "MdspStructuredData: query string colName:{0} colData:{1}"},
         /* {0} is error*/
         {DB2AdapterThread_SessionMonitorException,"DB2AdapterThread.SessionMonitorException {0}" },
         /* buildTableInfo query string */
         {DB2Adapter_buildTableInfo_queryString, "DB2Adapter.buildTableInfo query string: {0} "},
         /* {0} is method, {1} is mq error text */
         {MasterDB2Adapter_MQLiteException,"MasterDB2Adapter.{0} MQliteException: {1}"},
         /* parseMdsp error {0} */
         {MdspMsg_parse_parseMdsp_error,"MdspMsg.parse parseMdsp error {0}" },
         /* {0} is java exception*/
         {DB2Adapter_internal_error,"DB2Adapter internal error detected {0}" },
         /* {0} is java exception*/
         {DB2Adapter_saveSessionTablesInfo,"DB2Adapter: saveSessionTablesInfo error {0}" },
         /* {0} is message string*/
         {DB2Adapter_messageString,"DB2Adapter MDSP message: {0}" },
         /* {0} is mdsp message*/
         {DB2AdapterMQLiteMgr_putMsg,"DB2AdapterMQLiteMgr putMsg mdsp:{0} " },
         /* {0} is mdsp message*/
         {DB2AdapterMQLiteMgr_getMsg,"DB2AdapterMQLiteMgr getMsg mdsp:{0} " },
         /* {0} is string {1} is index {2} is hex*/
         {DB2AdapterRowInfo_stringToHex,"DB2AdapterRowInfo_stringToHex {0}  byte index:{1} hex byte: {2} " },
        /* MdspStructuredData.setData info MDSPItemBuffer: index:{0},string:{1},
            obj:{2} */
        {MdspStructuredData_resultSet, "MdspStructuredData_resultSet index:{0}  string{1} obj{2}"},
        /* StagingTable.setData info: index:{0},string:{1}*/
        {StagingTable_resultSet, "StagingTable_resultSet index:{0}  string:{1} "},
        /* {0} is query string*/
        {StagingTable_queryString, "StagingTable_queryString: {0}"},
        /* {0} is updateTarget query string*/
        {SubscriptionReplSubTable_Target, "SubscriptionReplSubTable_Target: {0}"},
        {DB2_phase1MessageSetArrived_exception, "DB2_phase1MessageSetArrived_exception"},
        {DB2_phase6MessageArrived_exception, "DB2_phase6MessageArrived_exception"}
    };

 /**
  * Gets the resources contained in this resource bundle as an Object array
  * in which each item is an Object array of 2 elements. Element one is a
  * string that is the name, for example, <code>violation</code>. Element two
  * is the value associated with that name,
  * for example, <code>Request violates published interface.</code>
  * @return Object[][] This method returns contents, a two-dimensional Object
  * array.
  */
  public Object[][] getContents() {
       // Lookups use the constant values, not the constant names, and several of them differ.
       // DB2Adapter_interruptException maps to "DBAdapter_interupt_exception",
       // StagingTable_resultSet to "StagingTable_resultSett", and
       // DB2AdapterThread_SessionMonitorException to "DB2Adapter_SessionMonitorException", so
       // callers must go through the constants. Messages 1500 to 1505 start with their number and
       // a letter, E or I. The two phase exception texts have no placeholders, so arguments passed
       // with them do not appear. Keys must not repeat across the catalogs MobileServices merges.
       // Returns the static array itself.
       return contents;
  }
}
