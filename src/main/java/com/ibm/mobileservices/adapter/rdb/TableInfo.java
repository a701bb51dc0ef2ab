/*
 * Holds the replication state for one subscribed target table: its RDbTableInfo, the TableMapper
 * that names its client-version, mirror, staging and tuple-version tables, and pending data
 * elements in update, remove and error lists. The constructor resolves all of these from the
 * AllTablesInfo and subscription table it is given. The getters return the vectors themselves, not
 * copies, so anything a caller adds to the update, remove or error lists changes what isEmpty and
 * numberDataElems report.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.Vector;

public class TableInfo implements AdapterConst, MdspConst {

   private AllTablesInfo allTablesInfo_;

   private String tableName_;
   private String schema_;

   private SubscriptionRDbSubTable subReplSubTable_;

   /**
    * Index 0 holds the update list, 1 the remove list and 2 the error list. These are the same
    * objects as the three fields below, so removeDataElem and this array always see the same
    * contents.
    */
   private Vector[] tableInfoVect_ = new Vector[3];

   private Vector updateVect_ = new Vector();
   private Vector removeVect_ = new Vector();
   private Vector errorVect_ = new Vector();

   /**
    * These row-info lists are not in tableInfoVect_, so isEmpty and numberDataElems ignore them.
    */
   private Vector updateRowInfoVect_ = new Vector();
   private Vector removeRowInfoVect_ = new Vector();
   private Vector errorRowInfoVect_ = new Vector();

   /* Helper for table names on clients */
   private TableMapper tableMapper_;

   protected RDbTableInfo rDbTableInfo_;

   protected TraceMgr tr_ = TraceMgr.getInstance();

   public static final String copyrightNotice =
         "Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

   public TableInfo(AllTablesInfo allTablesInfo,
                    SubscriptionRDbSubTable subReplSubTable)
      throws SessionMonitorException {

      super();

      TraceMgr.traceEntry(1,
                          1,
                          getClass().getName() + ".constructor",
                          new Object[] {allTablesInfo, subReplSubTable},
                          null);

      allTablesInfo_ = allTablesInfo;

      schema_ = subReplSubTable.getTarget_schema();
      tableName_ = subReplSubTable.getTargetName();

      // The table is found by target table name alone; the schema read just above plays no part in
      // the lookup.
      rDbTableInfo_ = allTablesInfo_.getRDbInfo().getTable(tableName_);

      // Only the target name is known here, so look up the
      // subscription table by target name.

      allTablesInfo_.getSubscriptionTable();

      if (subReplSubTable_ == null) {

         subReplSubTable_ = SubscriptionRDbSubTable.lookupSubTableByTarget(
            allTablesInfo_.getSubscriptionReplSubTableVect(),
            null,
            tableName_);
      }

      // The mapper is keyed by the database and the target schema and table names of the resolved
      // RDbTableInfo; every mapped-name getter below relies on it.
      tableMapper_ =
            TableMapper.get(allTablesInfo_.getDatabase(),
                            rDbTableInfo_.getTargetSchemaName(),
                            getRDbTableInfo().getTargetTableName());

      tableInfoVect_[0]  = updateVect_;
      tableInfoVect_[1]  = removeVect_;
      tableInfoVect_[2]   = errorVect_;

      // From here on the field holds the subscription table passed to the constructor.
      subReplSubTable_ = subReplSubTable;

      TraceMgr.traceExit(
                1,
                1,
                getClass().getName() + "constructor",
                new Object [] {subReplSubTable},
                null);
      return;
   }

   protected String getClientVersionTableName() {

      return(tableMapper_.getClientVersionTableName());
   }

   protected Vector getErrorRowInfoVect() {
      return errorRowInfoVect_;
   }

   protected String getFullTableName() {
      return(rDbTableInfo_.getFullTargetTableName());
   }

   protected String getMirrorTableName() {

      return(tableMapper_.getMirrorTableName());
   }

   protected RDbTableInfo getRDbTableInfo() {

      return(rDbTableInfo_);
   }

   protected Vector getRemoveRowInfoVect() {
      return removeRowInfoVect_;
   }

   protected String getStagingTableName() {

      return(tableMapper_.getStagingTableName());
   }

   protected SubscriptionRDbSubTable getSubReplSubTable() {
      return subReplSubTable_;
   }

   protected Vector[] getTableInfoVect() {
      return tableInfoVect_;
   }

   protected String getTupleVersionTableName() {

      return(tableMapper_.getTupleVersionTableName());
   }

   protected Vector getUpdateRowInfoVect() {
      return updateRowInfoVect_;
   }

   /**
    * Delegates to the DSYDatabase singleton, which builds the clause from the admin client and
    * this table's RDbTableInfo.
    */
   public String getWherePredicate()
   {
      TraceMgr.traceEntry(1,
                          1,
                          getClass().getName() + ".getWherePredicate",
                          null,
                          null);

      String result = 
        DSYDatabase.getSingleInstance().getSubscriptionDProprWhereClause(
            allTablesInfo_.getAdminClient(),
         getRDbTableInfo());

      TraceMgr.traceExit(1,
                         1,
                         getClass().getName() + ".getWherePredicate",
                         new Object[] {result},
                         null);

      return(result);

   } // getWherePredicate()

   /**
    * Returns true only when all three lists in tableInfoVect_ are empty, and returns false at the
    * first non-empty one.
    */
   protected boolean isEmpty() {

      boolean result = true;

      for(int i=0; i<tableInfoVect_.length; i++) {

         Vector dataElemVect = tableInfoVect_[i];

         if (dataElemVect.size() != 0) {

            return(false);
         }
      }
      return(result);
   }

   /**
    * Adds up the sizes of the update, remove and error lists; for example 2, 0 and 1 give 3.
    */
   protected int numberDataElems() {

      int result = 0;

      for(int i=0; i<tableInfoVect_.length; i++) {

         Vector dataElemVect = tableInfoVect_[i];

         result += dataElemVect.size();
      }
      return(result);
   }

   /**
    * i is an index into the list chosen by opType, and later elements shift down by one. An opType
    * matching none of the three constants removes nothing. An index out of range makes Vector
    * throw ArrayIndexOutOfBoundsException.
    */
   protected void removeDataElem(int i, int opType) {

      switch (opType) {

         case C_OP_UPDATE:
         {
            updateVect_.removeElementAt(i);
         }
         break;

         case C_OP_REMOVE:
         {
            removeVect_.removeElementAt(i);
         }
         break;

         case C_OP_ERROR:
         {
            errorVect_.removeElementAt(i);
         }
      }
   }

   /**
    * The database part is always empty here. A null table name prints as empty too, giving
    * "TableInfo (database:   tableName: )".
    */
   public String toString() {

      String database = "";
      String tableName = "";

      if (tableName_ != null) {
         tableName = tableName_;
      }

      return(new StringBuffer()
             .append("TableInfo (database:")
             .append(database)
             .append("   tableName: ")
             .append(tableName)
             .append(")")
             .toString());
   }

}
