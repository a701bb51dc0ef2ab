package com.ibm.db2ess.repl;

import com.ibm.db2ess.climpl.CLReplEngine;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * IfxTriggerReplicationEngine contains Informix specific handling for
 * replication.
 */
public class IfxTriggerReplicationEngine extends CLReplEngine
{

   /*
    * Informix error codes and such.
    */
   private static final String IFX_CONSTRAINT_VIOLATION_SQLSTATE = "23000";
   private static final int IFX_CONSTRAINT_VIOLATION_SQLERRCODE = -268;

   /*
    * Drop a nonexistent index
    */
   private static final int NONEXISTENT_INDEX_ERROR_CODE = -319;

   /*
    * Drop a nonexistent table
    */
   private static final int NONEXISTENT_TABLE_ERROR_CODE = -206;

   /*
    * Drop a nonexistent trigger
    */
   private static final int NONEXISTENT_TRIGGER_ERROR_CODE = -634;

   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   //----------------------------------------------------------------------------
   /**
    * append blank spaces to a char data if necessary
    *
    * @param   iColInfo     - column info
    * @param   iColData     - the data which needs padding
    * @return the padded data
    */
   protected Object appendSpace(RDbColumnInfo iColInfo, Object iColData)
   {
      // Character types are right-padded with spaces up to the column's declared length, and every
      // other type is returned unchanged. For example, length 5 and "ab" give "ab   ". A value
      // already at or beyond the length is returned as is, never truncated.
      Object newColData = null;
      short colJdbcType = iColInfo.getType();
      switch (colJdbcType)
      {
      case java.sql.Types.CHAR :
      case java.sql.Types.VARCHAR :
      case java.sql.Types.LONGVARCHAR :
         // The declared length is the column's full width, so the loop adds colLen minus the
         // appended length spaces, and none when the value is longer.
         int colLen = iColInfo.getLength();
         // allocate a buffer of correct length
         StringBuffer newBuffer = new StringBuffer(colLen);
         // append the string
         newBuffer.append(iColData);
         // for right padding, append extra spaces
         for (int i = newBuffer.length(); i < colLen; i++)
            newBuffer.append(' ');
         newColData = newBuffer.toString();
         break;

      default : // no padding
         newColData = iColData;
      } // end of switch

      return newColData;
   }

   //----------------------------------------------------------------------------
   /**
    *
    * Generate the 'create trigger' DDL for the given trigger type,
    * and trigger registration arguments.
    *
    * @param iTriggerType the trigger operation type: 1 insert, 2 primary key
    *    update, 3 non-primary key update, 4 delete
    * @param iUserSchema the schema name of the targeted base table for the
    *    trigger
    * @param iUserTable the name of the targeted base table for the trigger
    * @param iMasterHistoryTable the name of the associated history table for
    *    this targeted table
    * @param iPrimaryKeyCols the RDBs top-level primary key columns
    * @param iNonPrimaryKeyCols the RDBS top-level non-primary key columns
    * @param iSuffix The suffix for the iMasterHistoryTable name
    */
   protected String genCreateTriggerStmt(
      int iTriggerType, 
      String iUserSchema, 
      String iUserTable, 
      String iMasterHistoryTable, 
      RDbColumnInfo[] iPrimaryKeyCols, 
      RDbColumnInfo[] iNonPrimaryKeyCols,
      String iSuffix)
      throws Exception
   {
      // Builds one CREATE TRIGGER whose FOR EACH ROW list holds a cleanup statement and an INSERT
      // ... SELECT into the history table for each change logged. Type 4 gives, in outline,
      // "CREATE TRIGGER <name> DELETE ON S.T REFERENCING OLD as o FOR EACH ROW (<cleanup>, INSERT
      // INTO H (k1,c1,DSYCHGTYPE,DSYT) SELECT <o. values>'D', DSYVERSION FROM DSYCV<suffix> WHERE
      // DSYCLIENT='SERVER')".
      Object[] msgArgs =
         {
            String.valueOf(iTriggerType),
            iUserSchema,
            iUserTable,
            iMasterHistoryTable };
      DSYUtilities.traceEntry(getClass().getName(), "genCreateTriggerStmt", msgArgs);
      
      StringBuffer stmt = new StringBuffer("CREATE TRIGGER ");
      String fullUserTableName = new StringBuffer().append(iUserSchema).append(".").append(iUserTable).toString();
      
      String triggerName = null;
      String triggeringEvent = null;
      String chgtype = null;
      String correlation = null;
      String cleanupStmt = "";
      String reference = null;
      switch (iTriggerType)
      {
      case 1 : // insert
         triggerName = getTriggerName("DSYI", iSuffix, iUserSchema);
         triggeringEvent = "INSERT";
         chgtype = "I";
         correlation = "n.";
         reference = "NEW as n";
         break;
      case 2 : // primary key update
         triggerName = getTriggerName("DSYP", iSuffix, iUserSchema);
         // This trigger fires only for updates naming a key column, and type 3 only for updates
         // naming a non-key column.
         triggeringEvent = new StringBuffer().append("UPDATE OF ").append(genColSepList(",", iPrimaryKeyCols)).toString();
         chgtype = "U";
         // For type 2 these values are replaced below by a delete/insert pair.
         correlation = "o.";
         reference = "OLD as o NEW as n";
         break;
      case 3 : // non-primary key update
         // With no non-key columns there is nothing for a type 3 trigger to watch, so null is
         // returned instead of a statement. Callers must accept null.
         if (iNonPrimaryKeyCols.length == 0)
         {
            DSYUtilities.traceInfo(
               this.getClass().getName(),
               "genCreateTriggerStmt",
               "iNonPrimaryKeyCols.length == 0");

            DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", null);

            return null;
         }

         triggerName = getTriggerName("DSYN", iSuffix, iUserSchema);
         triggeringEvent =
            new StringBuffer().append("UPDATE OF ").append(genColSepList(",", iNonPrimaryKeyCols)).toString();
         chgtype = "U";
         correlation = "n.";
         reference = "NEW as n";
         break;
      case 4 : // delete
         triggerName = getTriggerName("DSYD", iSuffix, iUserSchema);
         triggeringEvent = "DELETE";
         chgtype = "D";
         correlation = "o.";
         reference = "OLD as o";
         break;

      // unrecognized command - shouldn't get here
      default :
         String message =
            Messages.getText(
               Messages.DSYG001E,
               new Object[] { new String("bad trigger type=" + iTriggerType)});
         logInternalError(getClass().getName(), "genCreateTriggerStmt", message);
         dumpStack(new Exception(message));
         break;
      }

      // derive dsy table name for the client
      String clientVersionTableName = new StringBuffer().append("DSYCV").append(iSuffix).toString();

      // Append the trigger name
      stmt.append(new StringBuffer().append(triggerName).append(" ").append(triggeringEvent).append(" ON ").append(
         fullUserTableName).toString());

      // Append the reference information
      stmt.append(new StringBuffer().append(" REFERENCING ").append(reference).toString());

      // Append the 'for each row' clause
      stmt.append(" FOR EACH ROW (");

      // For a primary key update, log a delete of the OLD primary key
      // and an insert of the NEW primary key
      String[] chgtypes = { chgtype, null, null };
      String[] correlations = { correlation, null, null };
      // A key update is logged as two rows: a delete under the OLD key, then an insert under the
      // NEW key, in that order.
      if (iTriggerType == 2)
      {
         // original primary key
         chgtypes[0] = "D";
         correlations[0] = "o.";
         // new primary key
         chgtypes[1] = "I";
         correlations[1] = "n.";
      }

      int i = 0;
      // The loop stops at the first null correlation. The arrays hold three slots so a null always
      // follows the last used one: one pass for types 1, 3 and 4, two for type 2.
      for (i = 0; correlations[i] != null; i++)      
      {
         // Create cleanup statement
         cleanupStmt = genCleanupStmt(
            iTriggerType,
            correlations[i],
            iMasterHistoryTable,
            iPrimaryKeyCols);

         StringBuffer cleanupStmtBuf = new StringBuffer(cleanupStmt);
         // Actions inside a trigger's FOR EACH ROW list are separated by commas, so the cleanup
         // statement's closing ';' becomes ','. The cleanup text must contain a ';', or setCharAt
         // is given -1 and throws.
         int lastSemiColonPos = cleanupStmt.lastIndexOf(';');
         cleanupStmtBuf.setCharAt(lastSemiColonPos, ',');

         // Append the cleanup statement
         stmt.append(cleanupStmtBuf);

         // Append the logging statement
         stmt.append(new StringBuffer().append("INSERT INTO ").append(iMasterHistoryTable).toString());
         stmt.append(new StringBuffer().append(" (").append(genColSepList(",", iPrimaryKeyCols)).toString());

         if (iNonPrimaryKeyCols.length > 0)
         {
            stmt.append(
               new StringBuffer().append(",").append(
                  genColSepList(",", iNonPrimaryKeyCols)).toString());
         }
         // The column list order (key columns, non-key columns, DSYCHGTYPE, DSYT) must match the
         // SELECT list order built below.
         stmt.append(",DSYCHGTYPE,DSYT) SELECT ");

         // Append the primary key columns
         stmt.append(genUserPrimaryKey(correlations[i], iPrimaryKeyCols));
         if (iNonPrimaryKeyCols.length > 0)
         {
            // No comma is appended between these lists or before the change-type literal, so each
            // genUserPrimaryKey result must supply its own trailing separator.
            stmt.append(genUserPrimaryKey(correlations[i], iNonPrimaryKeyCols));
         }

         // Append change type flag and the version id
         stmt.append(
            new StringBuffer().append("'").append(chgtypes[i]).append("', DSYVERSION FROM ").toString());
         // The version comes from the client version table named "DSYCV" plus the suffix, so
         // suffix "7" reads DSYCV7, row DSYCLIENT='SERVER'.
         stmt.append(clientVersionTableName);
         stmt.append(" WHERE DSYCLIENT='SERVER', ");
      } // end for correlations

      // Trim the last comma
      stmt.setLength(stmt.length() - ", ".length());
      // Closes the parenthesis opened by " FOR EACH ROW (" after the final ", " has been trimmed.
      stmt.append(")");

      // Return the create trigger statement
      DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", new Object[] { stmt });
      return stmt.toString();
   }

   //----------------------------------------------------------------------------
   /**
    * Constraint violation check
    *
    * @param   sqlException    The SQLException caught
    * @return  true if this is a constraint violation exception
    */
   protected boolean isPkConflict(SQLException sqlException)
   {
      if (DSYUtilities.tracingEntry())
         DSYUtilities.traceEntry(
            getClass().getName(),
            "isPkConflict",
            new Object[] { sqlException });

      // Only the vendor error code is compared; the SQLSTATE is not checked.
      boolean isPkConflict =
         (sqlException.getErrorCode() == IFX_CONSTRAINT_VIOLATION_SQLERRCODE);

      if (DSYUtilities.tracingExit())
         DSYUtilities.traceExit(
            getClass().getName(),
            "isPkConflict",
            new Object[] { String.valueOf(isPkConflict)});

      return isPkConflict;
   }

   //----------------------------------------------------------------------------
   /**
    * Special case to set lock mode to wait for the connection to master database.
    * 
    * @param iMasterDsyDatabase The master database definition
    *     
    * @return The connection to the master database
    */
   protected Connection getMasterConnection(DSYDatabase iMasterDsyDatabase) throws SQLException
   {
      if (DSYUtilities.tracingEntry())
         DSYUtilities.traceEntry(getClass().getName(), "getMasterConnection", new Object[] {iMasterDsyDatabase});
      
      Connection masterConn = null;
      Statement stmt = null;
      
      // SET LOCK MODE TO WAIT makes statements on this connection wait for locks held by others
      // instead of failing at once. As in the other engines, null is returned when no connection
      // is obtained. If the SET fails, the connection is released and the failure passed on.
      try {
         masterConn = iMasterDsyDatabase.getConnection();
         if (masterConn != null) {
            String sql = "SET LOCK MODE TO WAIT";
            stmt = masterConn.createStatement();
            stmt.execute(sql);
         }
      } catch (SQLException | RuntimeException e) { 
         // The connection obtained so far goes back to the pool and the failure is passed on
         iMasterDsyDatabase.release(masterConn);
         throw e;
      } finally {
         // Only the statement is closed here. The connection belongs to the caller.
         DBUtils.close(stmt);
      }
      
      if (DSYUtilities.tracingExit())
         DSYUtilities.traceExit(getClass().getName(), "getMasterConnection", new Object[] {masterConn});

      return masterConn;
   }

   /**
    * Returns the SQL to create a DSY% table in the master database. The table
    * is created with lock mode row.
    *
    * @param  tableName  name of table
    * @param  elementList  column definitions of table
    * @param  tableSpaceName  name of the tablespace; not used
    * @return  SQL to create table
    */
   protected String sqlCreateDsyTableInMasterDatabase(
      String tableName,
      String elementList,
      String tableSpaceName)
   {
      // tableSpaceName is ignored. For "DSYX" and "A INT" the result is "CREATE TABLE DSYX (A INT)
      // LOCK MODE ROW", giving row-level locking.
      StringBuffer sql = new StringBuffer("CREATE TABLE ");
     
      sql.append(tableName);
      sql.append(" (");
      sql.append(elementList);
      sql.append(")");
      sql.append(" LOCK MODE ROW");

      String sqlString = sql.toString();
      if (DSYUtilities.tracingSQL())
         DSYUtilities.traceSQL(getClass().getName(),
            "sqlCreateDsyTableInMasterDatabase", null, sqlString);

      return sqlString;
   }

   //----------------------------------------------------------------------------
   /**
    * Check whether the SQLException is for dropping a nonexistent index.
    *
    * @param   sqlException      SQLException to check
    * @return  true if it is nonexistent index exception, false otherwise
    */
   protected boolean isNonexistentIndexException(SQLException sqlException)
   {
      if (DSYUtilities.tracingEntry())
         DSYUtilities.traceEntry(
            getClass().getName(),
            "isNonexistentIndexException",
            new Object[] { sqlException });

      // Matches on the vendor error code alone. The three isNonexistent checks differ only in the
      // code they compare.
      boolean isNonexistentException =
         (sqlException.getErrorCode() == NONEXISTENT_INDEX_ERROR_CODE);

      if (DSYUtilities.tracingExit())
         DSYUtilities.traceExit(
            getClass().getName(),
            "isNonexistentIndexException",
            new Object[] { String.valueOf(isNonexistentException)});

      return isNonexistentException;
   }

   //----------------------------------------------------------------------------
   /**
    * Check whether the SQLException is from dropping a nonexistent table.
    *
    * @param   sqlException      SQLException to check
    * @return  true if it is nonexistent table exception, false otherwise
    */
   protected boolean isNonexistentTableException(SQLException sqlException)
   {
      if (DSYUtilities.tracingEntry())
         DSYUtilities.traceEntry(
            getClass().getName(),
            "isNonexistentTableException",
            new Object[] { sqlException });

      boolean isNonexistentException =
         (sqlException.getErrorCode() == NONEXISTENT_TABLE_ERROR_CODE);

      if (DSYUtilities.tracingExit())
         DSYUtilities.traceExit(
            getClass().getName(),
            "isNonexistentTableException",
            new Object[] { String.valueOf(isNonexistentException)});

      return isNonexistentException;
   }

   //----------------------------------------------------------------------------
   /**
    * Check whether the SQLException is for dropping a nonexistent trigger.
    *
    * @param   sqlException      SQLException to check
    * @return  true if it is nonexistent trigger exception, false otherwise
    */
   protected boolean isNonexistentTriggerException(SQLException sqlException)
   {
      if (DSYUtilities.tracingEntry())
         DSYUtilities.traceEntry(
            getClass().getName(),
            "isNonexistentTriggerException",
            new Object[] { sqlException });

      boolean isNonexistentException =
         (sqlException.getErrorCode() == NONEXISTENT_TRIGGER_ERROR_CODE);

      if (DSYUtilities.tracingExit())
         DSYUtilities.traceExit(
            getClass().getName(),
            "isNonexistentTriggerException",
            new Object[] { String.valueOf(isNonexistentException)});

      return isNonexistentException;
   }
}
