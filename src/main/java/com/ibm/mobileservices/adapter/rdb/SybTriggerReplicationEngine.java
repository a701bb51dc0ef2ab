/*
 * Generates and installs Sybase triggers that record changes to a subscribed user table in a
 * master history table. createTriggersConditionally asks genCreateTriggerStmt for the DDL of
 * trigger types 1 to 4 and runs each one on the inherited master_ connection. Type 1 fires on
 * insert, types 2 and 3 on updates of key columns, and type 4 on delete. genCreateTriggerStmt
 * builds each body from genCleanupStmt, which deletes history rows the new row supersedes, and
 * genPKCondition, which matches history rows to the trigger's deleted rows by key. The class also
 * prepares a connection's transaction settings, leaves the three setup-transaction hooks empty and
 * builds Sybase's table-qualified index name for dropping an index.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * master_, genTriggerName, genColSepList, genUserPrimaryKey, logDatabaseError, logInternalError,
 * traceAppend and dropTableIndex are not declared here, so they come from TriggerReplicationEngine
 * or its ancestors.
 */
public class SybTriggerReplicationEngine extends TriggerReplicationEngine {

   public static final String copyrightNotice =
        "Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

   /**
    * When iRefCount is nonzero, a failing CREATE TRIGGER is only traced and the loop moves on to
    * the next type. When it is zero, the error is logged and rethrown, which stops the loop and
    * leaves any triggers created by earlier iterations in place.
    */
   protected void createTriggersConditionally(int iRefCount,
                                              String iUserSchema,
                                              String iUserTable,
                                              String iMasterHistoryTable,
                                              RDbColumnInfo[] iPrimaryKeyCols,
                                              RDbColumnInfo[] iNonPrimaryKeyCols)
       throws Exception {

      if (DSYUtilities.tracingEntry()) {

         DSYUtilities.traceEntry(getClass().getName(),
                                 "createTriggersConditionally",
                                 new Object[] { iUserSchema,
                                                iUserTable });
      }
      Statement stmt = null;

      try {

         // One statement serves all four CREATE TRIGGER calls; the finally block closes it even
         // when an exception escapes.
         stmt = master_.createStatement();
         String sqlString = null;

         // Create the next trigger for each type of user table operation,
         // insert, update and delete.

         int i=0;

         // Types are created in order 1 to 4, each with its own executeUpdate, so with a nonzero
         // iRefCount a failure on one type does not keep the later types from being tried.
         for(i = 1; i <= 4; i++) {

            // Generate DDL to create the trigger.

            sqlString = genCreateTriggerStmt(i,
                                             iUserSchema,
                                             iUserTable,
                                             iMasterHistoryTable,
                                             iPrimaryKeyCols,
                                             iNonPrimaryKeyCols);

            // A null result means no DDL for this type; the code only traces it as a table without
            // non-key columns.
            if (sqlString != null) {

               try {

                  if (DSYUtilities.tracingSQL()) {

                     DSYUtilities.traceSQL(getClass().getName(),
                                           "createTriggersConditionally",
                                           null,
                                           sqlString);
                  }
                  stmt.executeUpdate(sqlString);

               } catch(SQLException se) {

                  if (DSYUtilities.tracingInfo()) {

                     DSYUtilities.traceInfo(getClass().getName(),
                                            "createTriggersConditionally",
                                            (new StringBuffer())
                                            .append("The following exception is expected " +
                                                    " and can be ignored if the source " +
                                                    " table has already been subscribed.  ")
                                            .append(se)
                                            .toString());
                  }

                  // Allow repeat operations without a subscription
                  // or unsubscription event.

                  if (iRefCount != 0) {

                     // Don't report
                  } else {

                     logDatabaseError("createTriggersConditionally",
                                      se);

                     // The original SQLException propagates after logging; the finally block still
                     // closes the statement and traces exit.
                     throw(se);
                  }
               }
            } else {

               if (DSYUtilities.tracingInfo()) {

                  DSYUtilities.traceInfo(getClass().getName(),
                                         "createTriggersConditionally",
                                         (new StringBuffer())
                                         .append(iUserSchema)
                                         .append('.')
                                         .append(iUserTable)
                                         .append(" has no non-PK columns.")
                                         .toString());
               }
            }
         }
      } finally {

         if (stmt != null) {

            // If close itself throws, Java replaces any exception already leaving the try block
            // with this one.
            stmt.close();
            stmt = null;
         }
         if (DSYUtilities.tracingExit()) {

            DSYUtilities.traceExit(getClass().getName(),
                                   "createTriggersConditionally",
                                   new Object[] { iUserSchema,
                                                  iUserTable });

         }
      }
   }

   /**
    * Returns the DELETE that clears history rows for the keys the trigger is about to record, or
    * an empty string for inserts. The statement always joins with the trigger's deleted table, and
    * iCorrelation supplies only the right-hand prefix of the key match. Example for type 4 with
    * key ID and history table H: "DELETE H FROM H t,deleted WHERE t.ID=deleted.ID "
    * (genPKCondition adds the trailing space).
    */
   protected String genCleanupStmt(int iTriggerType,
                                   String iCorrelation,
                                   String iMasterHistoryTable,
                                   RDbColumnInfo[] iPrimaryKeyCols) {

      String stmt = null;

      switch (iTriggerType) {

         case 1:
         {
            // An empty string, not null, lets genCreateTriggerStmt append the result without
            // checking it.
            stmt = "";
         }
         break;

         case 2:
         case 4:
         {
            stmt = (new StringBuffer())
                   .append("DELETE ")
                   .append(iMasterHistoryTable)
                   .append(" FROM ")
                   .append(iMasterHistoryTable)
                   .append(" t,deleted")
                   .append(" WHERE ")

                   // Search condition to match existing rows based
                   // on primary key columns of source table.

                   .append(genPKCondition("t.",
                                          iCorrelation,
                                          iPrimaryKeyCols))
                   .toString();
         }
         break;

         case 3:
         {
            // Type 3 removes only history rows whose DSYchgtype is U; for key ID this gives "...
            // WHERE DSYchgtype='U' AND t.ID=deleted.ID ".
            stmt = (new StringBuffer())
                   .append("DELETE ")
                   .append(iMasterHistoryTable)
                   .append(" FROM ")
                   .append(iMasterHistoryTable)
                   .append(" t,deleted")
                   .append(" WHERE ")
                   .append("DSYchgtype")
                   .append("='")
                   .append("U")
                   .append("' AND ")

                   // Also check to see if primary key has changed so
                   // it affects a new row.

                   .append(genPKCondition("t.",
                                          iCorrelation,
                                          iPrimaryKeyCols))
                   .toString();
         }
         break;

         // Logs and dumps a stack trace but does not throw, so the method returns null for an
         // unknown type.
         default:
         {
            String message =
               Messages.getText(Messages.DSYG001E,
                                new Object[] { (new StringBuffer())
                                              .append("bad trigger type=")
                                              .append(iTriggerType)
                                              .toString()});

            logInternalError(getClass().getName(),
                             "genCleanupStmt",
                             message);

            SimpleReplicationEngine.dumpStack(new Exception(message));
         }
      }
      return(stmt);
   }

   /**
    * Builds the CREATE TRIGGER text for one type. For type 1 on S.T the shape is "CREATE TRIGGER
    * <name> ON S.T FOR INSERT AS BEGIN INSERT INTO H SELECT <keys>'I', SWV FROM DSYSWV,inserted
    * END", where <keys> is what genUserPrimaryKey returns. The insert cleanup is empty, so nothing
    * is deleted first.
    */
   protected String genCreateTriggerStmt(int iTriggerType,
                                         String iUserSchema,
                                         String iUserTable,
                                         String iMasterHistoryTable,
                                         RDbColumnInfo[] iPrimaryKeyCols,
                                         RDbColumnInfo[] iNonPrimaryKeyCols)
       throws Exception {

      Object[] msgArgs = new Object[] { String.valueOf(iTriggerType),
                                        iUserSchema,
                                        iUserTable,
                                        iMasterHistoryTable};

      // Entry and exit are traced here without the tracingEntry/tracingExit checks that
      // createTriggersConditionally makes.
      DSYUtilities.traceEntry(getClass().getName(),
                              "genCreateTriggerStmt",
                              msgArgs);

      StringBuffer stmt = new StringBuffer("CREATE TRIGGER ");

      String fullUserTableName = new StringBuffer()
                                 .append(iUserSchema)
                                 .append(".")
                                 .append(iUserTable)
                                 .toString();

      String triggerName = null;
      String triggeringEvent = null;
      String nonPKIfClause = null;

      String chgtype = null;
      String correlation = null;
      String cleanupStmt = "";

      switch (iTriggerType) {

         case 1:
         {
            triggerName = genTriggerName("DSYI",
                                         iUserSchema,
                                         iUserTable);
            triggeringEvent = "INSERT AS";
            chgtype = "I";
            correlation = "inserted.";
         }
         break;

         case 2:
         {
            triggerName = genTriggerName("DSYP",
                                         iUserSchema,
                                         iUserTable);
            // Because the separator is ") OR UPDATE (", wrapping the list in "IF UPDATE (" and ")"
            // gives, for keys ID1 and ID2 joined by genColSepList, "UPDATE AS IF UPDATE (ID1) OR
            // UPDATE (ID2)".
            triggeringEvent = (new StringBuffer())
                              .append("UPDATE AS IF UPDATE (")
                              .append(genColSepList(") OR UPDATE (",
                                                    iPrimaryKeyCols))
                              .append(")")
                              .toString();

            // Type 2 returns a finished trigger here whose body is only SELECT 0, so the cleanup
            // and INSERT steps below never run for it.
            stmt.append((new StringBuffer())
                        .append(triggerName)
                        .append(" ON ")
                        .append(fullUserTableName)
                        .append(" FOR ")
                        .append(triggeringEvent)
                        // Dummy statement so the trigger body is not
                        // empty.
                        .append(" BEGIN SELECT 0 END")
                        .toString());


            DSYUtilities.traceExit(getClass().getName(),
                                   "genCreateTriggerStmt",
                                   new Object[] { stmt });

            return(stmt.toString());
         }

         case 3:
         {
            triggerName = genTriggerName("DSYN",
                                         iUserSchema,
                                         iUserTable);
            triggeringEvent = (new StringBuffer())
                              .append("UPDATE AS IF UPDATE (")
                              .append(genColSepList(") OR UPDATE (",
                                                    iPrimaryKeyCols))
                              .append(")")
                              .toString();

            // With no non-key columns, nonPKIfClause stays null and the U-row insert below is not
            // moved into a block of its own.
            if (iNonPrimaryKeyCols.length == 0) {

               DSYUtilities.traceInfo(getClass().getName(),
                                      "genCreateTriggerStmt",
                                      "iNonPrimaryKeyCols.length == 0");
               nonPKIfClause = null;

            } else {

               // Execute INSERT statement only if one of the non-PK
               //         columns of interest have been updated.

               nonPKIfClause = (new StringBuffer())
                               .append("IF UPDATE (")
                               .append(genColSepList(") OR UPDATE (",
                                                     iNonPrimaryKeyCols))
                               .append(")")
                               .toString();
            }

            // The type-3 cleanup (U rows only) and the U insert both read old key values from the
            // deleted table.
            correlation = "deleted.";

         }
         break;

         case 4:
         {
            triggerName = genTriggerName("DSYD",
                                         iUserSchema,
                                         iUserTable);
            triggeringEvent = "DELETE AS";
            chgtype = "D";
            correlation = "deleted.";
         }
         break;

         // Logs and dumps a stack trace without throwing; execution continues past the switch.
         default:
         {
            String message =
               Messages.getText(Messages.DSYG001E,
                                new Object[] { (new StringBuffer())
                                               .append("bad trigger type=")
                                               .append(iTriggerType)
                                               .toString()});

            logInternalError(getClass().getName(),
                             "genCreateTriggerStmt",
                             message);

            SimpleReplicationEngine.dumpStack(new Exception(message));
         }
      }

      // Generate the statement to do the delete in the
      //    primary key or non primary key trigger.
      cleanupStmt = genCleanupStmt(iTriggerType,
                                   correlation,
                                   iMasterHistoryTable,
                                   iPrimaryKeyCols);

      // Start constructing trigger
      stmt.append((new StringBuffer())
                  .append(triggerName)
                  .append(" ON ")

                  // User table that trigger belongs to
                  .append(fullUserTableName)

                  .append(" FOR ")

                  // Specify triggering event.
                  .append(triggeringEvent)
                  .toString());

      // Append keyword to indicate start of transaction fragment.

      String lockTabStmt = " BEGIN ";

      // The same " BEGIN " text is appended again at 443 to open the second block of a type-3
      // trigger.
      stmt.append(lockTabStmt);

      // Both arrays work as null-terminated lists for the loop at 408. Types 1 and 4 fill only
      // slot 0, so they emit a single INSERT.
      String[] chgtypes    = { chgtype,    null, null, null };
      String[] correlations = { correlation, null, null, null };

      if (iTriggerType == 3) {

         chgtypes[0]    = "D";
         correlations[0]   = "deleted.";

         chgtypes[1]    = "I";
         correlations[1]   = "inserted.";

         chgtypes[2]    = "U";
         correlations[2]   = "deleted.";

         // Append a delete statement to remove existing rows in the
         // master history table with the primary keys of any updated row.

         String pKCleanupStmt = genCleanupStmt(2,
                                               correlation,
                                               iMasterHistoryTable,
                                               iPrimaryKeyCols);

         stmt.append(pKCleanupStmt);

      } else {

         stmt.append(cleanupStmt);
      }

      int i = 0;

      // The loop stops at the first null slot, so type 3 runs three times and types 1 and 4 run
      // once.
      for(i=0;correlations[i]!=null;i++) {

         stmt.append((new StringBuffer())
                     .append("INSERT INTO ")
                     .append(iMasterHistoryTable)
                     .append(" SELECT ")
                     .toString());

         // Generate list of columns making up primary key
         // "ID1,ID2,..".

         stmt.append(genUserPrimaryKey(correlations[i],
                                       iPrimaryKeyCols));

         // Dropping the trailing dot from the correlation gives the trigger table's name (for
         // example "deleted." becomes "deleted"). That table is joined with DSYSWV to supply the
         // key values and SWV.
         stmt.append((new StringBuffer())
                     .append("'")
                     .append(chgtypes[i])
                     .append("', SWV FROM ")
                     .append("DSYSWV")
                     .append(",")
                     .append(correlations[i].substring(0,
                                                       correlations[i].lastIndexOf('.')))
                     .append(" ")
                     .toString());

         // This switch is for non pk trigger only, to close transaction
         // fragment which was left open above, and to delete row if
         // needed because of an update.

         if ( (iTriggerType == 3) &&
              (i == 1) &&  // inserted case
               (nonPKIfClause != null) ) {  // there are non pk columns

            stmt.append("END ");
            stmt.append(nonPKIfClause);
            stmt.append(lockTabStmt);
            stmt.append(cleanupStmt);

         }
      }
      // Closes whichever BEGIN block is still open: the only one, or the non-key block for type 3.
      stmt.append("END");

      DSYUtilities.traceExit(getClass().getName(),
                             "genCreateTriggerStmt",
                             new Object[] { stmt });

      return(stmt.toString());
   }

   /**
    * Joins the key columns with AND, each as prefix1+name=prefix2+name. With keys ID1 and ID2,
    * "t." and "deleted.", this gives "t.ID1=deleted.ID1 AND t.ID2=deleted.ID2 ". The array must
    * hold at least one column, since element 0 is read before any length check. The buffer size
    * computed from the lengths is only a starting capacity.
    */
   protected String genPKCondition(String iCorrelation1,
                                   String iCorrelation2,
                                   RDbColumnInfo[] iPrimaryKeyCols) {

      DSYUtilities.traceEntry(getClass().getName(),
                              "genPKCondition",
                              new Object[] { iCorrelation1,
                                             iCorrelation2});

      StringBuffer cond = new StringBuffer(iPrimaryKeyCols.length *
                                           (iCorrelation2.length() + 16));

      int i = 0;

      // Breaking right after the last column means " AND " is written only between terms, never
      // after the last one.
      for(;;) {

         String colName =  iPrimaryKeyCols[i].getName();

         cond.append(iCorrelation1);
         cond.append(colName);
         cond.append("=");
         cond.append(iCorrelation2);
         cond.append(colName);

         if (++i >= iPrimaryKeyCols.length) {

            break;
         }
         cond.append(" AND ");
      }

      // Append spaces in case table name T is part of condition,
      // which could possibly make the entire stmt T2T where T2T
      // names a different table.

      cond.append(" ");

      DSYUtilities.traceExit(getClass().getName(),
                             "genPKCondition",
                             new Object[] { cond });

      return(cond.toString());
   }

   /**
    * Turns autocommit off and sets the transaction isolation level
    * for a connection.
    */
   protected void setupTransaction(Connection iCon) throws SQLException {
         
     // Progress messages build up here, so if a later step fails the error message shows which
     // steps had already succeeded.
     StringBuffer traceBuffer = new StringBuffer(
            256);
            
      traceBuffer.append("setupTransaction: ");
            
      try {
         
         // Set the autocommit off. 
         iCon.setAutoCommit(false);
         traceAppend("Transaction AutoCommit has been set to false.", traceBuffer);
         
         // Check if the TRANSACTION_REPEATABLE_READ is supported.
         // If it is supported, we set to TRANSACTION_REPEATABLE_READ.
         // If not, we set to TRANSACTION_SERIALIZABLE.
         boolean isRrSupported = iCon.getMetaData().supportsTransactionIsolationLevel(
            Connection.TRANSACTION_REPEATABLE_READ);
         // Falls back to serializable, the stricter level, when the driver reports no support for
         // repeatable read.
         if (isRrSupported) {
            traceAppend("TRANSACTION_REPEATABLE_READ is supported.", 
               traceBuffer);
            iCon.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
         } else {
            traceAppend("TRANSACTION_REPEATABLE_READ is NOT supported.", 
               traceBuffer);
            iCon.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
         }
         traceAppend("Transaction Isolation has been set.", 
            traceBuffer);
         
      } catch (SQLException se) {
      
         // The logged text combines the progress trace, the exception and the connection; the
         // original exception is then rethrown unchanged.
         String message =
            Messages.getText(Messages.DSYG001E,
                             new Object[] { (new StringBuffer())
                                            .append(traceBuffer.toString())
                                            .append(se)
                                            .append(" connection=")
                                            .append(iCon)
                                            .toString()});

         logInternalError(getClass().getName(),
                          "setupTransaction",
                          message);
         throw se;
      }
   } // setupTransaction()

   /**
    * This is a null routine for Sybase.
    */
   protected void setupMasterTransactionForSetup() throws Exception {
   }
   
   /**
    * This is a null routine for Sybase.
    */
   protected void rollbackMasterTransactionForSetup() throws Exception {
   }
   
   /**
    * This is a null routine for Sybase.
    */
   protected void commitMasterTransactionForSetup() throws Exception {
   }

   /**
    * For this trigger based replication, in Sybase, the syntax to drop index
    * is "DROP INDEX <table_name>.<indexname>".
    */
   protected void dropIndex(Connection iCon, String iTable, String iIndex) 
            throws SQLException {
      
      // For table T and index IX, the inherited dropTableIndex receives "T.IX" with the kind
      // "INDEX".
      dropTableIndex(iCon,
         (new StringBuffer())
         .append(iTable)
         .append(".")
         .append(iIndex)
         .toString(),
         "INDEX");
         
      return;
   }

} // SybTriggerReplicationEngine
