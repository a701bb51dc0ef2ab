/*
 * Generates and runs the SQL that puts eight row-level AFTER triggers on a user table, so that
 * each insert, update and delete is written to a master history table, and later drops those
 * triggers again. createTriggers walks the trigger type codes 1 through 8 in order and asks
 * genCreateTriggerStmt for each statement. That method picks the name prefix, event, change type
 * and row correlation, then hands the body to genTriggerAction. genTriggerAction builds either a
 * cleanup DELETE through genCleanupStmt or an INSERT of the key, the change type and SWV from
 * DSYSWV. dropTriggers rebuilds the same names from the same prefixes, and all statements run on
 * the inherited master_ connection.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.common.Messages;

import java.sql.SQLException;
import java.sql.Statement;

public class CSTriggerReplicationEngine extends TriggerReplicationEngine
{
  /**
   * Prefix used for INSERT trigger name
   */
  public static final String INSERT1_TRIGGER_PREFIX = "DSYI1";

  /**
   * Prefix used for UPDATE trigger name
   */
  public static final String UPDATE_PK1_TRIGGER_PREFIX = "DSYP1";
  /**
   * Prefix for the second primary-key UPDATE trigger, which records the old key as a 'D' row;
   * dropTriggers lists every prefix by hand, so any prefix added here must be added there too.
   */
  public static final String UPDATE_PK2_TRIGGER_PREFIX = "DSYP2";

  /**
   * Prefix used for UPDATE trigger name
   */
  public static final String UPDATE_PK3_TRIGGER_PREFIX = "DSYP3";

  /**
   * Prefixes for the two triggers fired by updates of non-key columns; neither is created when the
   * table has no non-key columns.
   */
  public static final String UPDATE_NPK1_TRIGGER_PREFIX = "DSYN1";
  public static final String UPDATE_NPK2_TRIGGER_PREFIX = "DSYN2";

  /**
   * Prefix used for DELETE trigger name
   */
  public static final String DELETE1_TRIGGER_PREFIX = "DSYD1";
  /**
   * Prefix for the second DELETE trigger, which inserts the 'D' history row for the deleted key.
   */
  public static final String DELETE2_TRIGGER_PREFIX = "DSYD2";
  /**
   * Trigger type code for the INSERT trigger
   */
  public static final int INSERT1_TRIGGER = 1;

  /**
   * Trigger type codes for the UPDATE triggers
   */
  public static final int UPDATE_PK1_TRIGGER = 2;
  /**
   * PK1 removes history rows for the old key, PK2 adds a 'D' row for the old key and PK3 adds a
   * 'U' row for the new key, so a key change is recorded as a delete of the old key plus an update
   * of the new one.
   */
  public static final int UPDATE_PK2_TRIGGER = 3;

  /**
   * Trigger type code for an UPDATE trigger
   */
  public static final int UPDATE_PK3_TRIGGER = 4;

  /**
   * NPK1 deletes the key's existing 'U' rows and NPK2 inserts a fresh 'U' row, so a non-key update
   * replaces earlier 'U' rows for that key rather than adding to them.
   */
  public static final int UPDATE_NPK1_TRIGGER = 5;
  public static final int UPDATE_NPK2_TRIGGER = 6;

  /**
   * Trigger type codes for the DELETE triggers
   */
  public static final int DELETE1_TRIGGER = 7;
  public static final int DELETE2_TRIGGER = 8;

  /**
   * Total number of triggers created by the adapter.
   */
  public static final int NUM_TRIGGERS = 8;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003 "
      + "    All Rights Reserved.  US Government Users Restricted Rights - "
      + "Use, duplication or disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Corp.";

  /**
   * Generate CREATE TRIGGER statement for the specified trigger type.
   * @param iTriggerType INSERT, UPDATE, or DELETE trigger
   * @param iMasterHistoryTable Master history table maintained by the trigger.
   * @param iPrimaryKeyCols Array containing info about the PK columns.
   * @return String The CREATE TRIGGER statement for the type of trigger,
   *                or null if the table has no non-PK columns for a non-PK UPDATE trigger.
   */
  protected String genCreateTriggerStmt(int iTriggerType,
                                        String iUserSchema,
                                        String iUserTable,
                                        String iMasterHistoryTable,
                                        RDbColumnInfo[] iPrimaryKeyCols,
                                        RDbColumnInfo[] iNonPrimaryKeyCols)
      throws Exception
  {
    Object[] msgArgs = {String.valueOf(iTriggerType),
                        iUserSchema,
                        iUserTable,
                        iMasterHistoryTable};
    DSYUtilities.traceEntry(getClass().getName(), "genCreateTriggerStmt", msgArgs);

    // Each case below sets the name, triggering event, change type code, correlation prefix and
    // REFERENCING clause, and the statement is assembled from these after the switch.
    StringBuffer stmt = new StringBuffer("CREATE TRIGGER ");
    String fullUserTableName = iUserSchema + "." + iUserTable;
    String triggerName = null;
    String triggeringEvent = null;
    String chgtype = null;
    String correlation = null;
    String reference = null;
    String triggerAction = null;

    // Example for type 1 on table S.T with history table H: CREATE TRIGGER <name> AFTER INSERT ON
    // S.T REFERENCING NEW as n FOR EACH ROW INSERT INTO H SELECT <key of n.> 'I', SWV FROM DSYSWV.
    switch(iTriggerType)
	{
	case INSERT1_TRIGGER:
		triggerName = genTriggerName(INSERT1_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		triggeringEvent = "INSERT";
		chgtype = "I";
		correlation = "n.";
		reference = "NEW as n";
		// This value is replaced by the call after the switch, which uses the same arguments.
		triggerAction = genTriggerAction(iTriggerType,
				chgtype,
				correlation,
				iMasterHistoryTable,
				iPrimaryKeyCols);
		break;

	case UPDATE_PK1_TRIGGER:
		triggerName = genTriggerName(UPDATE_PK1_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		// Primary-key update triggers fire only when an UPDATE names a key column; the three
		// differ in change type and in whether they read the old (o.) or new (n.) row.
		triggeringEvent = "UPDATE OF " + genColSepList(",", iPrimaryKeyCols);
		chgtype = "U";
		correlation = "o.";
		reference = "OLD as o NEW as n";
		break;
	case UPDATE_PK2_TRIGGER:
		triggerName = genTriggerName(UPDATE_PK2_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		triggeringEvent = "UPDATE OF " + genColSepList(",", iPrimaryKeyCols);
		// The old key is logged as a delete, since after the key change no row with that key
		// remains.
		chgtype = "D";
		correlation = "o.";
		reference = "OLD as o NEW as n";
		break;
	case UPDATE_PK3_TRIGGER:
		triggerName = genTriggerName(UPDATE_PK3_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		triggeringEvent = "UPDATE OF " + genColSepList(",", iPrimaryKeyCols);
		chgtype = "U";
		correlation = "n.";
		reference = "OLD as o NEW as n";
		break;
	case UPDATE_NPK1_TRIGGER:
		// A table whose columns are all key columns gets no NPK triggers; returning null tells
		// createTriggers to skip this type.
		if (iNonPrimaryKeyCols.length == 0)
		{
			DSYUtilities.traceInfo(getClass().getName(), "genCreateTriggerStmt", "iNonPrimaryKeyCols.length == 0");
			//TODO -check if existing triggers will be dropped
			DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", null);
			return null;
		}
		triggerName = genTriggerName(UPDATE_NPK1_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		triggeringEvent = "UPDATE OF " + genColSepList(",", iNonPrimaryKeyCols);
		chgtype = "U";
		correlation = "n.";
		// Non-PK update actions read only new key values, so only NEW is referenced.
		reference = "NEW as n";

		break;
	case UPDATE_NPK2_TRIGGER:
		if (iNonPrimaryKeyCols.length == 0)
		{
			DSYUtilities.traceInfo(getClass().getName(), "genCreateTriggerStmt", "iNonPrimaryKeyCols.length == 0");
			//TODO -check if existing triggers will be dropped
			DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", null);
			return null;
		}
		triggerName = genTriggerName(UPDATE_NPK2_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		triggeringEvent = "UPDATE OF " + genColSepList(",", iNonPrimaryKeyCols);
		chgtype = "U";
		correlation = "n.";
		reference = "NEW as n";
		break;

	case DELETE1_TRIGGER:
		triggerName = genTriggerName(DELETE1_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		triggeringEvent = "DELETE";
		chgtype = "D";
		correlation = "o.";
		reference = "OLD as o";
		break;
	case DELETE2_TRIGGER:
		triggerName = genTriggerName(DELETE2_TRIGGER_PREFIX,
				iUserSchema,
				iUserTable);
		triggeringEvent = "DELETE";
		chgtype = "D";
		correlation = "o.";
		reference = "OLD as o";
		break;

	// An unknown code is logged with a stack dump rather than thrown.
	default:
		{
			String message =
					Messages.getText(Messages.DSYG001E,
							new Object[] { "bad trigger type=" + iTriggerType });
			logInternalError(getClass().getName(), "genCreateTriggerStmt", message);
			SimpleReplicationEngine.dumpStack(new Exception(message));
			break;
		}
	}

    // Parts are joined by single spaces, and the trigger action is appended last after FOR EACH
    // ROW.
    stmt.append(triggerName +
                " AFTER " + triggeringEvent +
                " ON " + fullUserTableName);
    stmt.append(" REFERENCING " + reference);

    stmt.append(" FOR EACH ROW ");

    // Built here for every type, using the change type and correlation chosen by the case.
    triggerAction = genTriggerAction(iTriggerType,
                                     chgtype,
                                     correlation,
                                     iMasterHistoryTable,
                                     iPrimaryKeyCols);

    stmt.append(triggerAction);

    DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt",
              new Object[] {stmt});
    return stmt.toString();
  }

  /**
   * Builds the one SQL statement run per row: for the cleanup types a DELETE from the history
   * table, otherwise an INSERT ... SELECT that copies the key columns read through the correlation
   * prefix, the quoted change type and SWV from DSYSWV.
   */
  protected String genTriggerAction(int iTriggerType,
                                    String iChgType,
                                    String iCorrelation,
                                    String iMasterHistoryTable,
                                    RDbColumnInfo[] iPrimaryKeyCols)
  {
    Object[] msgArgs = {String.valueOf(iTriggerType),
                        iChgType,
                        iMasterHistoryTable};
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(), "genTriggerAction", msgArgs);

    StringBuffer triggerAction = new StringBuffer();
    switch(iTriggerType)
	{
	case UPDATE_PK1_TRIGGER:
	case UPDATE_NPK1_TRIGGER:
	case DELETE1_TRIGGER:
		{
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(getClass().getName(), "genTriggerAction",
						"Generate cleanupStmt for iTriggerType=" + iTriggerType);
			String cleanupStmt = genCleanupStmt(iTriggerType,
					iCorrelation,
					iMasterHistoryTable,
					iPrimaryKeyCols);

			// The cleanup text ends with the output of genPKCondition, so the two characters cut
			// below come from that condition text; changing genPKCondition's output changes what
			// gets removed.
			triggerAction.append(cleanupStmt);

			//Drop the last two characters of the generated cleanup statement.
			triggerAction.setLength(triggerAction.length()-2);

			break;
		}

	case INSERT1_TRIGGER:
	case UPDATE_PK2_TRIGGER:
	case UPDATE_PK3_TRIGGER:
	case UPDATE_NPK2_TRIGGER:
	case DELETE2_TRIGGER:
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(getClass().getName(), "genTriggerAction",
					"Generate HT population action for iTriggerType=" + iTriggerType);

		// Example for UPDATE_PK2 with history table H: INSERT INTO H SELECT <key columns with o.>
		// 'D', SWV FROM DSYSWV; no separator is added before the quote, so any separator has to
		// come from genUserPrimaryKey's output.
		triggerAction.append("INSERT INTO " + iMasterHistoryTable +
				" SELECT ");

		triggerAction.append(genUserPrimaryKey(iCorrelation,
				iPrimaryKeyCols));
		triggerAction.append("'" + iChgType + "', SWV FROM " +
				"DSYSWV");

		break;

	default:
		{
			String message =
					Messages.getText(Messages.DSYG001E,
							new Object[] { "bad trigger type=" + iTriggerType });
			logInternalError(getClass().getName(), "genTriggerAction", message);
			SimpleReplicationEngine.dumpStack(new Exception(message));
			break;
		}
	}


    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(getClass().getName(), "genTriggerAction", msgArgs);
    return triggerAction.toString();
  }


  /**
   * Returns the DELETE that clears history rows for the key in the triggering row; NPK1 limits it
   * to rows with change type 'U', so 'I' or 'D' rows for that key survive a non-key update.
   */
  protected String genCleanupStmt(int iTriggerType,
                                 String iCorrelation,
                                 String iMasterHistoryTable,
                                 RDbColumnInfo[] iPrimaryKeyCols)
  {
    String stmt = null;
    switch(iTriggerType)
	{
	case UPDATE_PK1_TRIGGER:
	case DELETE1_TRIGGER:
	  stmt = "DELETE FROM " + iMasterHistoryTable +
	  " WHERE " +
	  genPKCondition(iCorrelation, iPrimaryKeyCols);
	  break;

	case UPDATE_NPK1_TRIGGER:
	  stmt = "DELETE FROM " + iMasterHistoryTable +
	  " WHERE " +
	  "DSYchgtype='U' AND " +
	  genPKCondition(iCorrelation, iPrimaryKeyCols);
	  break;

	default:
		{
			String message =
					Messages.getText(Messages.DSYG001E,
							new Object[] { "bad trigger type=" + iTriggerType });
			logInternalError(getClass().getName(), "genCleanupStmt", message);
			SimpleReplicationEngine.dumpStack(new Exception(message));
			// For an unknown code the returned text is the error message plus five asterisks
			// rather than SQL, and genTriggerAction still trims it and uses it.
			stmt = message+"*****";
			break;
		}
	}
    return stmt;
  }

  /**
   * Create triggers for the given table.
   * @param iUserSchema
   * @param iUserTable
   * @param iMasterHistoryTable
   * @param iPrimaryKeyCols
   * @throws Exception
   */
  protected void createTriggers(String iUserSchema,
                                String iUserTable,
                                String iMasterHistoryTable,
                                RDbColumnInfo[] iPrimaryKeyCols,
                                RDbColumnInfo[] iNonPrimaryKeyCols)
      throws Exception
  {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(), "createTriggers",
                 new Object[] {iUserSchema, iUserTable});
    int i = 0;
    Statement stmt = null;
    String sqlString = null;

    // Create each of the triggers in turn
    for (i = INSERT1_TRIGGER;
         i <= NUM_TRIGGERS;
         i++)
	{
    	// Each type gets its own Statement, which the finally block closes whether or not
    	// execution succeeds.
    	sqlString = genCreateTriggerStmt(i, iUserSchema, iUserTable,
    			iMasterHistoryTable, iPrimaryKeyCols, iNonPrimaryKeyCols);
    	// Null comes back only for an NPK type on a table with no non-key columns.
    	if (sqlString != null)
		{
		  stmt = master_.createStatement();
		  try {
			if (DSYUtilities.tracingSQL())
			  DSYUtilities.traceSQL(
			      getClass().getName(),
			      "createTriggers",
			      null,
			      sqlString);
			stmt.executeUpdate(sqlString);
		  }
		  catch (SQLException se) {
			if (DSYUtilities.tracingInfo())
			  DSYUtilities.traceInfo(getClass().getName(), "createTriggers", "Caught this from Cloudscape: " + se);
			// The first failure is logged and rethrown, which ends the loop; triggers created in
			// earlier iterations are left in place.
			logDatabaseError("createTriggers", se);
			throw se;
		  }
		  finally {
			if (stmt != null) {
			  stmt.close();
			  stmt = null;
			}
		  }
      }
      else
      {
        if (DSYUtilities.tracingInfo())
          DSYUtilities.traceInfo(getClass().getName(), "createTriggers",
                    iUserSchema + '.' + iUserTable + " has no non-PK columns.");
      }
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(getClass().getName(), "createTriggers",
                new Object[] {iUserSchema, iUserTable});
  }

  /**
   * Drop the triggers for the specified table.
   * @param iUserSchemaName Name of user's schema
   * @param iUserTableName Name of user's table
   * @throws Exception If something goes wrong.
   */
  public void dropTriggers(String iUserSchemaName,
                           String iUserTableName)
      throws Exception
  {
    Object[] msgArgs = {iUserSchemaName, iUserTableName};
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(), "dropTriggers", msgArgs);

    // Must hold the same eight prefixes used at creation, because each name is rebuilt through
    // genTriggerName from prefix, schema and table.
    String[] csTriggerPrefixes = {INSERT1_TRIGGER_PREFIX,
                                  UPDATE_PK1_TRIGGER_PREFIX,
                                  UPDATE_PK2_TRIGGER_PREFIX,
                                  UPDATE_PK3_TRIGGER_PREFIX,
                                  UPDATE_NPK1_TRIGGER_PREFIX,
                                  UPDATE_NPK2_TRIGGER_PREFIX,
                                  DELETE1_TRIGGER_PREFIX,
                                  DELETE2_TRIGGER_PREFIX};
    Statement stmt = null;
    int i = 0;
    String sqlString = null;
    // Every name is dropped, even ones never created; the resulting SQLException, for example for
    // the NPK triggers of an all-key table, is traced and ignored so the remaining drops still
    // run.
    for (i = 0; i < csTriggerPrefixes.length; i++)
    {
      stmt = master_.createStatement();
      try {
        sqlString = "DROP TRIGGER " + genTriggerName(csTriggerPrefixes[i],
                                                     iUserSchemaName,
                                                     iUserTableName);
        if (DSYUtilities.tracingSQL())
          DSYUtilities.traceSQL(getClass().getName(), "dropTriggers",
                   null, sqlString);

        stmt.executeUpdate(sqlString);
      }
      catch (SQLException se) {
        if (DSYUtilities.tracingInfo())
        {
          traceInfo("dropTriggers", se.toString());
          traceInfo("dropTriggers",
                    "The trigger-does-not-exist error message " +
                    "is expected if all the columns in the table are part " +
                    "of the PK.");
        }
      }
      finally {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      }
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(getClass().getName(), "dropTriggers", msgArgs);
  }
}
