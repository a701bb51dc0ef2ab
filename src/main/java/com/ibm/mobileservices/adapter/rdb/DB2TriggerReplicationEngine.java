/*
 * Generates the DB2 CREATE TRIGGER statement that copies the primary key of each changed row of a
 * user table into the master history table, together with a change-type letter and the SWV value
 * from DSYSWV. The trigger type picks the name prefix, triggering event, correlation names and
 * change type. The inherited genCleanupStmt text comes first in the atomic body, followed by one
 * INSERT per recorded change.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.common.Messages;

public class DB2TriggerReplicationEngine extends TriggerReplicationEngine
{
  public static final String copyrightNotice = 
  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
  "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or " + 
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  // CREATE TRIGGER ...
  // Builds the DB2 trigger statement that records changes of the user table
  // in the master history table.
  protected String genCreateTriggerStmt(
    int                 iTriggerType,
    String              iUserSchema,
    String              iUserTable,
    String              iMasterHistoryTable,
    RDbColumnInfo[]     iPrimaryKeyCols,
    RDbColumnInfo[]     iNonPrimaryKeyCols)
    throws Exception
  {
    Object[] msgArgs = {String.valueOf(iTriggerType),
                        iUserSchema,
                        iUserTable,
                        iMasterHistoryTable};
    DSYUtilities.traceEntry(getClass().getName(), "genCreateTriggerStmt", msgArgs);

    StringBuffer stmt = new StringBuffer("CREATE TRIGGER ");
    String fullUserTableName = iUserSchema + "." + iUserTable;
    String triggerName = null;
    String triggeringEvent = null;
    String chgtype = null;
    String correlation = null;
    String cleanupStmt = "";

    // Init reference to null.
    String reference = null;
    
    // Generate the triggerName and the triggeringEvent
    switch (iTriggerType)
    {
      // Types: 1 insert, 2 update of a primary key column, 3 update of other columns, 4 delete.
      case 1:
        triggerName = genTriggerName("DSYI", iUserSchema, iUserTable);
        triggeringEvent = "INSERT";
        chgtype = "I";
        correlation = "n.";
        reference = "NEW as n";
        break;
      case 2:
        // Primary key
        triggerName = genTriggerName("DSYP", iUserSchema, iUserTable);
        triggeringEvent = "UPDATE OF " + genColSepList(",", iPrimaryKeyCols);
        // We use D/I pair, not U/U
        chgtype = "U";
        correlation = "o.";
        reference = "OLD as o NEW as n";
        break;
      case 3:
        // Non-Primary key
        if (iNonPrimaryKeyCols.length == 0)
        {
          // A table whose columns are all key columns gets no type 3 trigger; the caller receives
          // null instead of a statement.
          DSYUtilities.traceInfo(getClass().getName(), "genCreateTriggerStmt",
            "iNonPrimaryKeyCols.length == 0");
          DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", null);
          return null;
        }
      
        triggerName = genTriggerName("DSYN", iUserSchema, iUserTable);
        triggeringEvent = "UPDATE OF " + genColSepList(",", iNonPrimaryKeyCols);
        chgtype = "U";
        correlation = "o.";
        reference = "OLD as o";
        break;
      case 4:
        triggerName = genTriggerName("DSYD", iUserSchema, iUserTable);
        triggeringEvent = "DELETE";
        chgtype = "D";
        correlation = "o.";
        reference = "OLD as o";
        break;
      default:
        // An unknown type is logged and its stack dumped rather than thrown.
        String message = Messages.getText(Messages.DSYG001E, new Object[] {new String("bad trigger type=" + iTriggerType)});
        logInternalError(getClass().getName(), "genCreateTriggerStmt", message);
        SimpleReplicationEngine.dumpStack(new Exception(message));
        break;
    }
    
    // Generate the history table update statement
    
    cleanupStmt  = genCleanupStmt(
      iTriggerType, correlation, iMasterHistoryTable, iPrimaryKeyCols);
    
    // Example for type 4 on schema S, table T and history table H: CREATE TRIGGER <name> AFTER
    // DELETE ON S.T REFERENCING OLD as o FOR EACH ROW MODE DB2SQL BEGIN ATOMIC <cleanup>INSERT
    // INTO H SELECT <key columns>'D', SWV FROM DSYSWV; END.
    stmt.append(triggerName + " AFTER " + triggeringEvent +
      " ON " + fullUserTableName);
    stmt.append(" REFERENCING " + reference);
    stmt.append(" FOR EACH ROW MODE DB2SQL");
    stmt.append(" BEGIN ATOMIC ");
    stmt.append(cleanupStmt);
    
    // The third slot stays null as the end marker for the loop below, so at most two INSERTs are
    // generated.
    String chgtypes[] = { chgtype, null, null};
    String correlations[] = { correlation, null, null };
    
    // A primary key update is recorded as a delete of the old key and an
    // insert of the new one.
    if ( iTriggerType == 2 )
    {
      // Overrides the U and o. set in the switch; the cleanup statement above was already built
      // with o.
      chgtypes[0] = "D";
      correlations[0] = "o.";
      chgtypes[1] = "I";
      correlations[1] = "n.";
    }
    
    int i = 0;
    while ( correlations[i] != null )
    {
      stmt.append("INSERT INTO " + iMasterHistoryTable + " SELECT ");
      stmt.append(genUserPrimaryKey(correlations[i], iPrimaryKeyCols));
      stmt.append("'" + chgtypes[i] + "'"); 
      stmt.append(", SWV FROM " + "DSYSWV" + "; ");
      ++i;
    }
    
    stmt.append("END");
    DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", new Object[]{stmt});
    return stmt.toString();
  }
}
