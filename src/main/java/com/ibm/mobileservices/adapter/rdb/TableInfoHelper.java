package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;

import java.util.Vector;

// ****************************************************************************
//
//  Class:          TableInfoHelper
//  Package:        com.ibm.mobileservices.adapter.rdb
//  Description:    methods to work on table parts
//
// ****************************************************************************


class TableInfoHelper {
   private AllTablesInfo allTablesInfo_;
   private TableMapper tableMapper_;
   private RDbTableInfo tableInfo_;
   /**
    * Schema of the control tables. The name getters qualify with this schema when asked, not with
    * the user table's schema.
    */
   private String controlSchema_;

   public static final String copyrightNotice =
      "Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

   // ************************* COMMENT BLOCK ************************************
   //
   //   Method: TableInfoHelper
   //   Description:
   //     Constructor.
   //   Parameters:
   //     allTablesInfo - the allTableInfo object
   //     tableInfo     - the table description
   //
   // ********************* END OF COMMENT BLOCK *********************************

   public TableInfoHelper(AllTablesInfo allTablesInfo, RDbTableInfo tableInfo)
      throws ResultAssemblyException {
      // Assigned before the lookup because the error path below reads allTablesInfo_.getSession().
      allTablesInfo_ = allTablesInfo;
      tableInfo_     = tableInfo;
      try {
         RDbSessionMonitor.getInstance(tableInfo.getDbInfo().getName());
         
         tableMapper_ = RDbSessionMonitor.getTableMapper(
            tableInfo_.getDbInfo().getName(),
            tableInfo_.getTargetSchemaName(),
            tableInfo_.getTargetTableName());
      }
      catch (SessionMonitorException sme) {
         DSYUtilities.traceError("CanceledSessionHandler",
                                 "TableInfoHelper",
                                 new StringBuffer()
                                       .append("SessionMonitor.getTableMapper failed: ")
                                       .append(sme.toString()).toString());
         // A mapper failure ends construction here, so no helper exists without a TableMapper.
         throw new ResultAssemblyException(sme,
            new CumulativeError(null,
                                allTablesInfo_.getSession(),
                                "server.canceled_session_recovery",
                                "server.internal_error",
                                null));
      }

      DSYDatabase.getSingleInstance();
      controlSchema_ = DSYDatabase.getSchema();
   }

   public TableInfoHelper(AllTablesInfo allTablesInfo, SubscriptionRDbSubTable subTable)
      throws ResultAssemblyException {
      // Uses the RDbTableInfo of the TableInfo registered under the sub table's target schema and
      // table. That TableInfo must already exist in allTablesInfo.
      this(allTablesInfo,
           allTablesInfo.getTableInfo(subTable.getTarget_schema(), subTable.getTarget_table()).getRDbTableInfo());
   }

   /**
    * With control schema CTL and mapper name V this returns "CTL.V" when schemaQualified is true
    * and "V" otherwise. The session cancellation and staging getters follow the same rule.
    */
   public String getClientVersionTableName(boolean schemaQualified) {
      if (schemaQualified)
         return controlSchema_ + "." +
            tableMapper_.getClientVersionTableName();
      else
         return(tableMapper_.getClientVersionTableName());
   }

   //**************************************************************************
   //
   // Method:     getReplicatedColumnNames
   // Description: returns a list of columnnames for the
   //              target table. The names can be separated
   //              with an optional delimeter and prepended
   //              with an optional prefix
   // Parameters:
   //   iDelim: the eventual separator
   //   iStrPrefix: the prefix of every columnname
   //
   //**************************************************************************

   public String getReplicatedColumnNames(String iDelim, String iStrPrefix) {
      // The delimiter goes only between names and the prefix before each name. Columns A, B with
      // delimiter "," and prefix "x." give "x.A,x.B". A null delimiter gives "x.Ax.B". No columns
      // give "".
      StringBuffer  buf  = new StringBuffer();
      Vector        cols = tableInfo_.getReplicatedColumns();
      for (int i = 0; i < cols.size(); i++) {
         if ((i > 0) && (iDelim != null)) {
            buf.append(iDelim);
         }

         RDbColumnInfo col = (RDbColumnInfo)cols.elementAt(i);
         if (iStrPrefix != null) {
            buf.append(iStrPrefix);
         }
         buf.append(col.getName());

      }

      return buf.toString();
   }

   //**************************************************************************
   //
   // Method:       getReplicatedPrimaryKeyColumnNames 
   // Description: returns a list of  primarykey columnnames for the
   //              target table. The names can be separated
   //              with an optional delimeter
   // Parameters: 
   //  iDelim: the delimeter (optional)
   //  iStrPrefix: prefex
   // Returns:  string
   //
   //**************************************************************************

   public String getReplicatedPrimaryKeyColumnNames(String iDelim,
      String iStrPrefix) {
      // Returns exactly the subscribed primary key list.
      return getSubscribedPrimaryKeyColumnNames(iDelim, iStrPrefix);
   }

   public String getSessionCancellationTableName(boolean schemaQualified) {
      if (schemaQualified)
         return controlSchema_ + "." +
            tableMapper_.getSessionCancellationTableName();
      else
         return(tableMapper_.getSessionCancellationTableName());
   }

   public String getStagingTableName(boolean schemaQualified) {
      if (schemaQualified)
         return controlSchema_ + "." +
            tableMapper_.getStagingTableName();
      else
         return(tableMapper_.getStagingTableName());
   }

   //**************************************************************************
   //
   // Method:     getSubscribedColumnNames
   // Description: returns a list of the subscribed columnnames for the
   //              target table. The names can be separated
   //              with an optional delimeter and prepended
   //              with an optional prefix
   // Parameters:
   //   iDelim: the eventual separator
   //   iStrPrefix: the prefix of every columnname
   //
   //**************************************************************************

   public String getSubscribedColumnNames(String iDelim, String iStrPrefix) {
      // Same format as getReplicatedColumnNames, but over the subscribed columns.
      StringBuffer  buf  = new StringBuffer();
      Vector        cols = tableInfo_.getSubscribedColumns();

      for (int i = 0; i < cols.size(); i++) {


         if ((i > 0) && (iDelim != null)) {
            buf.append(iDelim);
         }

         RDbColumnInfo col = (RDbColumnInfo)cols.elementAt(i);
         if (iStrPrefix != null) {
            buf.append(iStrPrefix);
         }
         buf.append(col.getName());
      }

      return buf.toString();
   }

   //**************************************************************************
   //
   // Method:     getSubscribedColumnTypes
   // Description: 
   //
   // Returns:  an array containing the column types
   //
   //**************************************************************************

   public int[] getSubscribedColumnTypes() {
      // Types are in the same order as getSubscribedColumnNames, so entry i belongs to name i.
      // Each call returns a new array, which is empty when there are no columns.
      Vector cols   = tableInfo_.getSubscribedColumns();
      int[]  copiedTypes = new int[cols.size()];
      for (int i = 0; i < cols.size(); i++) {
         RDbColumnInfo col    = (RDbColumnInfo)cols.elementAt(i);
         copiedTypes[i] = col.getType();
      }

      return copiedTypes;
   }

   //**************************************************************************
   //
   // Method:       getSubscribedPrimaryKeyColumnNames 
   // Description: returns a list of  primarykey columnnames for the
   //              target table. The names can be separated
   //              with an optional delimeter
   // Parameters: 
   //  iDelim: the delimeter (optional)
   //  iStrPrefix: prefex
   // Returns:  string
   //
   //**************************************************************************

   public String getSubscribedPrimaryKeyColumnNames(String iDelim,
      String iStrPrefix) {
      StringBuffer  buf  = new StringBuffer();
      Vector        cols = tableInfo_.getSubscribedPrimaryKeyColumns();
      for (int i = 0; i < cols.size(); i++) {
         if ((i > 0) && (iDelim != null)) {
            buf.append(iDelim);
         }
         RDbColumnInfo col = (RDbColumnInfo)cols.elementAt(i);
         if (iStrPrefix != null) {
            buf.append(iStrPrefix);
         }
         buf.append(col.getName());
      }

      return buf.toString();
   }

   //**************************************************************************
   //
   // Method: getSubscribedPrimaryKeyColumnTypes
   // Description: 
   //
   // Returns: an array with the types of the pkcolumns
   //
   //**************************************************************************

   public int[] getSubscribedPrimaryKeyColumnTypes() {
      // Same order as getSubscribedPrimaryKeyColumnNames, so entry i is the type of key name i.
      Vector cols = tableInfo_.getSubscribedPrimaryKeyColumns();
      int[]  copiedTypes = new int[cols.size()];
      for (int i = 0; i < cols.size(); i++) {
         RDbColumnInfo col = (RDbColumnInfo)cols.elementAt(i);
         copiedTypes[i] = col.getType();
      }

      return copiedTypes;
   }

   //**************************************************************************
   //
   // Method: getTableInfo
   // Description: returns the rdbtableinfo
   //
   //**************************************************************************

   
   public RDbTableInfo getTableInfo() {
      return tableInfo_;
   }
}
