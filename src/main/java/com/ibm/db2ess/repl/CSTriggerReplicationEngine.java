/*
 * Builds the SQL text for per-row AFTER triggers that record changes on a user table in a master
 * history table, and sorts SQLExceptions by their SQLSTATE. Trigger types come in pairs per event:
 * one deletes the history rows that match the row's key (genCleanupStmt), and the other inserts
 * the row's columns, a change type and a version into the history table (the insert branch of
 * genTriggerAction). genCreateTriggerStmt chooses the name, event, correlation and change type for
 * a type, then calls genTriggerAction for the trigger body. Trigger names, column lists and key
 * conditions come from inherited helpers.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.climpl.CLReplEngine;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;

import java.sql.SQLException;

public class CSTriggerReplicationEngine extends CLReplEngine 
{
	/**
	 * SQLSTATE values compared against SQLException.getSQLState() by the is...Exception and
	 * isPkConflict checks below.
	 */
	private static final String NONEXISTENT_INDEX_SQLSTATE   = "42X65";
	private static final String NONEXISTENT_TABLE_SQLSTATE   = "42Y55";
	private static final String NONEXISTENT_TRIGGER_SQLSTATE = "42X94";
	private static final String CONSTRAINT_VIOLATION_SQLSTATE = "23500";

	/**
	 * Name prefix for each trigger type, passed to getTriggerName together with the client version
	 * suffix and the user schema.
	 */
	public static final String INSERT0_TRIGGER_PREFIX = "DSYI1";
	public static final String INSERT1_TRIGGER_PREFIX = "DSYI2";
	public static final String UPDATE_PK0_TRIGGER_PREFIX = "DSYP0";
	public static final String UPDATE_PK1_TRIGGER_PREFIX = "DSYP1";
	public static final String UPDATE_PK2_TRIGGER_PREFIX = "DSYP2";
	public static final String UPDATE_PK3_TRIGGER_PREFIX = "DSYP3";
	public static final String UPDATE_NPK1_TRIGGER_PREFIX = "DSYN1";
	public static final String UPDATE_NPK2_TRIGGER_PREFIX = "DSYN2";
	public static final String DELETE1_TRIGGER_PREFIX = "DSYD1";
	public static final String DELETE2_TRIGGER_PREFIX = "DSYD2";
	
	/**
	 * Trigger type codes run from 1 through 10 with no gaps, so their count equals NUM_TRIGGERS.
	 * The switches in this class dispatch on these values.
	 */
	public static final int INSERT0_TRIGGER = 1;
	public static final int INSERT1_TRIGGER = 2;
	public static final int UPDATE_PK0_TRIGGER = 3;
	public static final int UPDATE_PK1_TRIGGER = 4;
	public static final int UPDATE_PK2_TRIGGER = 5;
	public static final int UPDATE_PK3_TRIGGER = 6;
	public static final int UPDATE_NPK1_TRIGGER = 7;
	public static final int UPDATE_NPK2_TRIGGER = 8;
	public static final int DELETE1_TRIGGER = 9;
	public static final int DELETE2_TRIGGER = 10;
	public static final int NUM_TRIGGERS = 10;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 

	/**
	 * Reports the number of trigger types, which is 10, matching the highest type code.
	 */
	protected int getNumTriggers()
	{
		return NUM_TRIGGERS;
	}
	
	/**
	 * Maps a type code to its name prefix. Any value outside 1..10, such as 0, throws
	 * IllegalArgumentException rather than returning null.
	 */
	protected String getTriggerPrefix(int triggerType)
	{
		String triggerPrefix = null;

		switch(triggerType)
		{
			case INSERT0_TRIGGER:
			{
				triggerPrefix = INSERT0_TRIGGER_PREFIX;
				break;
			}
			case INSERT1_TRIGGER:
			{
				triggerPrefix = INSERT1_TRIGGER_PREFIX;
				break;
			}
			case UPDATE_PK0_TRIGGER:
			{
				triggerPrefix = UPDATE_PK0_TRIGGER_PREFIX;
				break;
			}
			case UPDATE_PK1_TRIGGER:
			{
				triggerPrefix = UPDATE_PK1_TRIGGER_PREFIX;
				break;
			}
			case UPDATE_PK2_TRIGGER:
			{
				triggerPrefix = UPDATE_PK2_TRIGGER_PREFIX;
				break;
			}
			case UPDATE_PK3_TRIGGER:
			{
				triggerPrefix = UPDATE_PK3_TRIGGER_PREFIX;
				break;
			}
			case UPDATE_NPK1_TRIGGER:
			{
				triggerPrefix = UPDATE_NPK1_TRIGGER_PREFIX;
				break;
			}
			case UPDATE_NPK2_TRIGGER:
			{
				triggerPrefix = UPDATE_NPK2_TRIGGER_PREFIX;
				break;
			}
			case DELETE1_TRIGGER:
			{
				triggerPrefix = DELETE1_TRIGGER_PREFIX;
				break;
			}
			case DELETE2_TRIGGER:
			{
				triggerPrefix = DELETE2_TRIGGER_PREFIX;
				break;
			}
			default:
			{
				throw new IllegalArgumentException("The trigger type (" + triggerType + ") is invalid.");
			}
		}

		return(triggerPrefix);
	}



	/**
	 * <p>Generate a statement to create a trigger.</p>
	 *
	 * @param iTriggerType			One of the possible types of triggers.
	 * @param iUserSchema			The schema of the user table.
	 * @param iUserTable			The name of the user table.
	 * @param iMasterHistoryTable	The name of the master history table.
	 * @param iPrimaryKeyCols		The primary key columns for this version of the user table.
	 * @param iNonPrimaryKeyCols	The non primary key columns for this version of the user table.
	 * @param iSuffix				The client version identifier.
	 *
	 * @return strbuf				The statement to create the trigger.
	 */
	protected String genCreateTriggerStmt(int iTriggerType,
	                                      String iUserSchema, 
	                                      String iUserTable, 
	                                      String iMasterHistoryTable, 
	                                      RDbColumnInfo[] iPrimaryKeyCols, 
	                                      RDbColumnInfo[] iNonPrimaryKeyCols,
	                                      String iSuffix) throws Exception
	{
		// Only the type, schema, user table and history table go into the entry trace. The column
		// arrays and suffix are not traced.
		Object[] msgArgs = {String.valueOf(iTriggerType),iUserSchema,iUserTable,iMasterHistoryTable};

		DSYUtilities.traceEntry(this.getClass().getName(), "genCreateTriggerStmt", msgArgs);

		// The finished text has the shape "CREATE TRIGGER <name> AFTER <event> ON <schema>.<table>
		// REFERENCING NEW as n FOR EACH ROW <action>".
		StringBuffer stmt = new StringBuffer("CREATE TRIGGER ");
		// The table is qualified with its schema. For example, schema S and table T give S.T.
		String fullUserTableName = iUserSchema + "." + iUserTable;
		String triggerName = null;
		String triggeringEvent = null;
		String chgtype = null;
		String correlation = null;
		String reference = null;
		String triggerAction = null;

		// Insert and non-key update triggers read the NEW row. Delete triggers and the first two
		// key-update triggers read the OLD row. The correlation keeps a trailing dot so it can
		// prefix column names, and the reference clause drops that dot, so "n." becomes "NEW as
		// n".
		switch (iTriggerType)
		{
			case INSERT0_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.INSERT0_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "INSERT";
				chgtype = "I";
				correlation = "n.";
				reference = "NEW as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case INSERT1_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.INSERT1_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "INSERT";
				chgtype = "I";
				correlation = "n.";
				reference = "NEW as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case UPDATE_PK0_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.UPDATE_PK0_TRIGGER_PREFIX, iSuffix, iUserSchema);
				// Key-update triggers fire only when a primary key column is named in the UPDATE,
				// because the event lists those columns separated by commas.
				triggeringEvent = "UPDATE OF " + this.genColSepList(",",iPrimaryKeyCols);
				chgtype = "U";
				correlation = "o.";
				reference = "OLD as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case UPDATE_PK1_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.UPDATE_PK1_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "UPDATE OF " + this.genColSepList(",",iPrimaryKeyCols);
				// This trigger inserts the OLD row with change type D, so a key change is recorded
				// as a delete of the old key. UPDATE_PK3 then records an insert of the new key.
				chgtype = "D";
				correlation = "o.";
				reference = "OLD as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case UPDATE_PK2_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.UPDATE_PK2_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "UPDATE OF " + this.genColSepList(",",iPrimaryKeyCols);
				chgtype = "U";
				correlation = "n.";
				reference = "NEW as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case UPDATE_PK3_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.UPDATE_PK3_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "UPDATE OF " + this.genColSepList(",",iPrimaryKeyCols);
				chgtype = "I";
				correlation = "n.";
				reference = "NEW as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case UPDATE_NPK1_TRIGGER:
			{
				// When the table has no non-key columns there is no column list for an UPDATE OF
				// event, so null is returned instead of a statement and the caller must accept a
				// missing trigger.
				if (iNonPrimaryKeyCols.length == 0)
				{
					DSYUtilities.traceInfo(this.getClass().getName(),
					                       "genCreateTriggerStmt",
					                       "iNonPrimaryKeyCols.length == 0"); 

					DSYUtilities.traceExit(this.getClass().getName(), "genCreateTriggerStmt", null);

					return(null);
				}

				triggerName = this.getTriggerName(CSTriggerReplicationEngine.UPDATE_NPK1_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "UPDATE OF " + this.genColSepList(",",iNonPrimaryKeyCols);
				chgtype = "U";
				correlation = "n.";
				reference = "NEW as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case UPDATE_NPK2_TRIGGER:
			{

				if (iNonPrimaryKeyCols.length == 0)
				{
					DSYUtilities.traceInfo(this.getClass().getName(),
					                       "genCreateTriggerStmt",
					                       "iNonPrimaryKeyCols.length == 0"); 

					DSYUtilities.traceExit(this.getClass().getName(), "genCreateTriggerStmt", null);

					return(null);
				}

				triggerName = this.getTriggerName(CSTriggerReplicationEngine.UPDATE_NPK2_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "UPDATE OF " + this.genColSepList(",",iNonPrimaryKeyCols);
				chgtype = "U";
				correlation = "n.";
				reference = "NEW as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case DELETE1_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.DELETE1_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "DELETE";
				chgtype =  "D";
				correlation = "o.";
				reference = "OLD as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			case DELETE2_TRIGGER:
			{
				triggerName = this.getTriggerName(CSTriggerReplicationEngine.DELETE2_TRIGGER_PREFIX, iSuffix, iUserSchema);
				triggeringEvent = "DELETE";
				chgtype = "D";
				correlation = "o.";
				reference = "OLD as " + correlation.substring(0, correlation.length()-1);
				break;
			}
			// An unknown type is logged as an internal error and its stack is dumped. No exception
			// is thrown here.
			default:
			{
				String message = Messages.getText( Messages.DSYG001E,
				                                   new Object[]{ new String("bad trigger type=" +
				                                             (iTriggerType)) } );

				this.logInternalError(this.getClass().getName(), "genCreateTriggerStmt", message);

				SimpleReplicationEngine.dumpStack(new Exception(message));

			}
		}

		stmt.append(triggerName +
		            " AFTER " + triggeringEvent +
		            " ON " +
		            fullUserTableName);

		stmt.append(" REFERENCING " + reference);
		stmt.append(" FOR EACH ROW ");
		    
		// The change type and correlation chosen above are passed on so the trigger body reads
		// columns from the same NEW or OLD row that the REFERENCING clause names.
		triggerAction = this.genTriggerAction(iTriggerType,
		                                      iUserSchema,
											  iUserTable,
		                                      chgtype, 
		                                      correlation, 
		                                      iMasterHistoryTable, 
		                                      iPrimaryKeyCols, 
		                                      iNonPrimaryKeyCols,
		                                      iSuffix);

		stmt.append(triggerAction);

		Object[] msgArgs1 = {stmt};
		DSYUtilities.traceExit(this.getClass().getName(), "genCreateTriggerStmt", msgArgs1);

		return(stmt.toString());
	}

	/**
	 * <p>Generate a string of the trigger action for the specified trigger type.</p>
	 *
	 * @param iTriggerType			One of the possible types of triggers.
	 * @param iUserSchema			The schema of the user table.
	 * @param iUserTable			The name of the user table.
	 * @param iChgType				The change type associated with the trigger or record.
	 * @param iCorrelation			The correlation (n or o) associated with the trigger.
	 * @param iMasterHistoryTable	The name of the master history table.
	 * @param iPrimaryKeyCols		The primary key columns for the specified version of the user table.
	 * @param iNonPrimaryKeyCols	The non primary key columns for the specified version of the user table.
	 * @param iSuffix				The client version identifier.
	 *
	 * @return strbuf				The trigger action.
	 */
	protected String genTriggerAction(int iTriggerType,
	                                  String iUserSchema,
	                                  String iUserTable,
	                                  String iChgType,
	                                  String iCorrelation,
	                                  String iMasterHistoryTable,
	                                  RDbColumnInfo[] iPrimaryKeyCols,
	                                  RDbColumnInfo[] iNonPrimaryKeyCols,
	                                  String iSuffix) throws Exception
	{
		Object[] msgArgs = {String.valueOf(iTriggerType),iChgType,iMasterHistoryTable};

		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(this.getClass().getName(), "genTriggerAction", msgArgs);
		}

		StringBuffer triggerAction = new StringBuffer();

		// Types 1, 3, 5, 7 and 9 get a cleanup DELETE, and types 2, 4, 6, 8 and 10 get a history
		// INSERT. In the cleanup branch the change type argument is ignored.
		switch (iTriggerType)
		{
			case INSERT0_TRIGGER:
			case UPDATE_PK0_TRIGGER:
			case UPDATE_PK2_TRIGGER:
			case UPDATE_NPK1_TRIGGER:
			case DELETE1_TRIGGER:
			{
				String cleanupStmt = this.genCleanupStmt(iTriggerType,
				                                         iCorrelation,
				                                         iMasterHistoryTable,
				                                         iPrimaryKeyCols);

				if (DSYUtilities.tracingInfo())
				{
					DSYUtilities.traceInfo(this.getClass().getName(),
					                       "genTriggerAction",
					                       "Generate cleanupStmt for iTriggerType=" + iTriggerType +
					                       " '" + cleanupStmt + "'");
				}

				triggerAction.append(cleanupStmt);
			
				break;
			}

			case INSERT1_TRIGGER:
			case UPDATE_PK1_TRIGGER:
			case UPDATE_PK3_TRIGGER:
			case UPDATE_NPK2_TRIGGER:
			case DELETE2_TRIGGER:
			{
				if (DSYUtilities.tracingInfo())
				{
					DSYUtilities.traceInfo(this.getClass().getName(),
					                       "genTriggerAction",
					                       "Generate HT population action for iTriggerType=" + iTriggerType);
				}

				// The column list and the SELECT list both give primary key columns first and
				// non-key columns second, so each value lands in its matching history column. The
				// change type fills DSYCHGTYPE and the version fills DSYT.
				triggerAction.append("INSERT INTO " + iMasterHistoryTable);
				triggerAction.append(" (" + this.genColSepList(",", iPrimaryKeyCols));
				
				// Non-key columns are added only when there are some, which avoids an empty ",". A
				// table whose only columns are its key columns gets "(k1,...,DSYCHGTYPE,DSYT)".
				if (iNonPrimaryKeyCols.length > 0)
				{
					triggerAction.append("," + this.genColSepList(",", iNonPrimaryKeyCols));
				}

				triggerAction.append(",DSYCHGTYPE,DSYT) SELECT ");
				// No separator is added here between the key values, the non-key values and the
				// quoted change type, so each piece from genUserPrimaryKey has to bring its own
				// trailing separator.
				triggerAction.append(this.genUserPrimaryKey(iCorrelation, iPrimaryKeyCols));

				if (iNonPrimaryKeyCols.length > 0)
				{
					triggerAction.append(this.genUserPrimaryKey(iCorrelation, iNonPrimaryKeyCols));
				}

				triggerAction.append("'" + iChgType + "', DSYVERSION FROM ");
			
				// The version comes from the client version table named DSYCV plus the suffix. For
				// example, suffix 3 reads DSYCV3. The trigger inserts one history row for each row
				// there with DSYCLIENT='SERVER'.
				String clientVersionTableName = "DSYCV" +
				                                iSuffix;

				triggerAction.append(clientVersionTableName);
				triggerAction.append(" WHERE DSYCLIENT='SERVER'");
				
				break;
			}

			// An unknown type is logged and its stack is dumped, and an empty action is returned.
			default:
			{
				String message = Messages.getText(
				                   Messages.DSYG001E,
				                   new Object[]{new String("bad trigger type=" + iTriggerType)});

				this.logInternalError(this.getClass().getName(), "genTriggerAction", message);

				SimpleReplicationEngine.dumpStack(new Exception(message));
			}
		}

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(this.getClass().getName(), "genTriggerAction", msgArgs);
		}

		return(triggerAction.toString());
	}


	/**
	 * <p>Generate a statement to cleanup information in the HT.</p>
	 *
	 * @param iTriggerType			One of the possible types of triggers.
	 * @param iCorrelation			The correlation (n or o) associated with the trigger.
	 * @param iMasterHistoryTable	The name of the master history table.
	 * @param iPrimaryKeyCols		The primary key columns for this version of the user record.
	 *
	 * @return stmt					The statement to cleanup HT information.
	 */
	protected String genCleanupStmt(int iTriggerType,
	                                String iCorrelation,
	                                String iMasterHistoryTable,
	                                RDbColumnInfo[] iPrimaryKeyCols)
	{
		String stmt = null;

		switch (iTriggerType)
		{
			case INSERT0_TRIGGER:
			case UPDATE_PK0_TRIGGER:
			case UPDATE_PK2_TRIGGER:
			case UPDATE_NPK1_TRIGGER:
			case DELETE1_TRIGGER:
			{
				// The delete removes the history rows whose key matches the correlated row's key,
				// before the paired trigger inserts a fresh row.
				String stmtWithColon = "DELETE FROM " + iMasterHistoryTable + " WHERE " +
				            this.genPKCondition(iCorrelation, iPrimaryKeyCols);

				// The last two characters of the generated condition are cut off, so
				// genPKCondition's text must end with two characters that are not part of the
				// condition.
				stmt = stmtWithColon.substring(0, stmtWithColon.length()-2);

				break;
			}
			// Unlike genCreateTriggerStmt, this branch returns a non-null string: the error
			// message followed by "*****".
			default:
			{
				String message = Messages.getText( Messages.DSYG001E,
				                                   new Object[]{ new String("bad trigger type=" +
				                                             (iTriggerType)) } );
				this.logInternalError(this.getClass().getName(), "genCleanupStmt", message);

				SimpleReplicationEngine.dumpStack(new Exception(message));

				stmt = message + "*****";
			}
		}

		return(stmt);
	}



	protected boolean isPkConflict(SQLException sqlException)
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(this.getClass().getName(), "isPkConflict", new Object[]{sqlException});
		}

		// Calling equals on the constant makes a null SQLSTATE give false instead of throwing.
		boolean isPkConflict = CONSTRAINT_VIOLATION_SQLSTATE.equals(sqlException.getSQLState()); 

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(this.getClass().getName(),
			                       "isPkConflict",
			                       new Object[]{String.valueOf(isPkConflict)});
		}

		return(isPkConflict);
	}



	protected boolean isNonexistentIndexException(SQLException sqlException)
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(this.getClass().getName(), "isNonexistentIndexException", new Object[]{sqlException});
		}

		// Matches only the nonexistent-index SQLSTATE. A null SQLSTATE gives false.
		boolean isNonexistentException = NONEXISTENT_INDEX_SQLSTATE.equals(sqlException.getSQLState());

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(this.getClass().getName(),
			                       "isNonexistentIndexException",
			                       new Object[]{String.valueOf(isNonexistentException)});
		}

		return(isNonexistentException);
	}

	protected boolean isNonexistentTableException(SQLException sqlException)
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(this.getClass().getName(), "isNonexistentTableException", new Object[]{sqlException});
		}

		// Same comparison as the index check, against the nonexistent-table SQLSTATE.
		boolean isNonexistentException = NONEXISTENT_TABLE_SQLSTATE.equals(sqlException.getSQLState());

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(this.getClass().getName(),
			                       "isNonexistentTableException",
			                       new Object[]{String.valueOf(isNonexistentException)});
		}

		return(isNonexistentException);
	}

	protected boolean isNonexistentTriggerException(SQLException sqlException)
	{
		if (DSYUtilities.tracingEntry())
		{
			DSYUtilities.traceEntry(this.getClass().getName(), "isNonexistentTriggerException", new Object[]{sqlException});
		}

		// Same comparison as the index check, against the nonexistent-trigger SQLSTATE.
		boolean isNonexistentException = NONEXISTENT_TRIGGER_SQLSTATE.equals(sqlException.getSQLState());

		if (DSYUtilities.tracingExit())
		{
			DSYUtilities.traceExit(this.getClass().getName(),
			                       "isNonexistentTriggerException",
			                       new Object[]{String.valueOf(isNonexistentException)});
		}

		return(isNonexistentException);
	}
}
