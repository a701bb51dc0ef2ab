package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.common.Messages;

public class IfxTriggerReplicationEngine extends TriggerReplicationEngine
{
  public static final String copyrightNotice = "Licensed Materials - " + 
    "Property of IBM (c) Copyright IBM Corp. 1999, 2003  " +
    "   All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with IBM Corp.";

  /**
  *  Append trailing spaces to a column that meets both of the 
  *  following criteria:
  *     - the length of the column data is shorter than the defined length of
  *         the column
  *     - the data type is string-based
  * 
  * @param iColInfo the RDbColumnInfo instance for the column to modify
  * @param iColData the column data to append if required
  * @return the padded column data, or iColData unchanged for other types
  */
  protected Object appendSpace(RDbColumnInfo iColInfo, Object iColData)
  {
    Object               newColData = null;
    StringBuffer         newBuffer  = null;
    int                  colLen     = 0;
    int                  i          = 0;
    short                colJdbcType = iColInfo.getType();
    switch (colJdbcType)
    {
      case java.sql.Types.LONGVARCHAR:
      case java.sql.Types.CHAR:
      case java.sql.Types.VARCHAR:

        // Pads to the declared length: CHAR(5) with "ab" becomes "ab   ". Data already at or over
        // the length is left as is, never truncated.
        colLen = iColInfo.getLength();

        newBuffer = new StringBuffer(colLen);

        newBuffer.append(iColData);

        for (i = newBuffer.length(); i < colLen; i++)
          newBuffer.append(' ');

        newColData = newBuffer.toString(); 

        break;
      default:
        newColData = iColData;
        break;
    };
    return newColData;
  }

	protected String genCreateTriggerStmt(int      iTriggerType,
						  String   iUserSchema,
	                                          String   iUserTable, 
	                                          String   iMasterHistoryTable,
	                                          RDbColumnInfo[] iPrimaryKeyCols,
	                                          RDbColumnInfo[] iNonPrimaryKeyCols)
		throws Exception
	{
		Object[]              msgArgs = 
		{	
		  String.valueOf(iTriggerType), iUserSchema, iUserTable,
		  iMasterHistoryTable
		};	

		DSYUtilities.traceEntry(getClass().getName(), 
					 "genCreateTriggerStmt",
					 msgArgs);

		StringBuffer stmt                 = new StringBuffer("CREATE TRIGGER ");
		String       fullUserTableName    = new StringBuffer().append(iUserSchema).append(".").append(iUserTable).toString();
		String       triggerName          = null;
		String       triggeringEvent      = null;
		String       chgtype              = null;
		String       correlation          = null;
		String       cleanupStmt          = "";
		String       reference            = null;
	
		switch(iTriggerType)
		{
			case 1: // insert
				triggerName     = genTriggerName("DSYI",  iUserSchema,  iUserTable);
				triggeringEvent = "INSERT";
				chgtype         = "I";
				correlation     = "n.";
				reference       = "NEW as n";
				break;
			// Fires only when a key column changes. OLD and NEW are both referenced because the
			// old key is recorded as a delete and the new key as an insert.
			case 2: // update of primary key columns
				triggerName     = genTriggerName("DSYP",  iUserSchema,  iUserTable);
				triggeringEvent = new StringBuffer().append("UPDATE OF ").append(genColSepList(",", iPrimaryKeyCols)).toString();
				chgtype         = "U"; 
				correlation     = "o.";
				reference = "OLD as o NEW as n";
				break;
			case 3: // update of non-primary key columns
				// With no non-key columns there is no UPDATE OF list, so no trigger is generated
				// and null is returned; callers must accept null.
				if (iNonPrimaryKeyCols.length == 0)
				{
					DSYUtilities.traceInfo(getClass().getName(), "genCreateTriggerStmt", "iNonPrimaryKeyCols.length == 0");
					DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt", null);
					return null;
				}
				triggerName     = genTriggerName("DSYN",  iUserSchema,  iUserTable);
				triggeringEvent = new StringBuffer().append("UPDATE OF ").append(genColSepList(",", iNonPrimaryKeyCols)).toString();				
				chgtype         = "U"; 
				correlation     = "o.";
				reference       = "OLD as o";
				break;
                        case 4: // delete
                                triggerName     = genTriggerName("DSYD",  iUserSchema,  iUserTable);
                                triggeringEvent = "DELETE";
                                chgtype         = "D";
                                correlation     = "o.";
                                reference       = "OLD as o";
                                break;
			default:
				String message = Messages.getText(Messages.DSYG001E, new Object[]{new String("bad trigger type=" + iTriggerType)});
				logInternalError(getClass().getName(),
						 "genCreateTriggerStmt",
						 message);
				SimpleReplicationEngine.dumpStack(new Exception(message));
				break;
		}

		// Look for a cleanup statement. For statement that do not need a cleanup statement 
		// the method returns "". Others need to cleanup before inserting into the master history table
		// DSYI for example
		cleanupStmt = genCleanupStmt(iTriggerType, correlation, iMasterHistoryTable, iPrimaryKeyCols);

		stmt.append(new StringBuffer().append(triggerName).append(" ").append(triggeringEvent).append(" ON ").append(fullUserTableName).toString());		
		stmt.append(new StringBuffer().append(" REFERENCING ").append(reference).toString());
		stmt.append(" FOR EACH ROW (");
		
		// Inside FOR EACH ROW (...) the actions are comma-separated, so the cleanup's final ';'
		// becomes ','. Example: "DELETE FROM H WHERE ...;" turns into "DELETE FROM H WHERE ...,".
		if (cleanupStmt.length() > 0)
		{
			// the last ';' becomes the separator to the following action
			StringBuffer cleanupStmtBuf = new StringBuffer(cleanupStmt);
			int lastSemiColonPos = cleanupStmt.lastIndexOf(';');
			cleanupStmtBuf.setCharAt(lastSemiColonPos, ',');
			stmt.append(cleanupStmtBuf);
		}

		// The arrays are null-terminated: the third slot stays null, so the loop stops after at
		// most two INSERT actions.
		String[] chgtypes = { chgtype, null, null };
		String[] correlations = { correlation, null, null };

		// trigger for update of primary key should insert a delete
		// with old key and an insert with the new key
		if (iTriggerType == 2)
		{
			chgtypes[0] = "D";
			correlations[0] = "o.";
			chgtypes[1] = "I";
			correlations[1] = "n.";
		}
		int i=0;
		// One INSERT per action, each ending in ", ". Type 2 gives a 'D' row with the old key and
		// an 'I' row with the new key.
		for (i = 0 ; correlations[i] != null ; i++)
		{
			stmt.append(new StringBuffer().append("INSERT INTO ").append(iMasterHistoryTable).append(" SELECT ").toString());
			stmt.append(genUserPrimaryKey(correlations[i], iPrimaryKeyCols));
			stmt.append(new StringBuffer().append("'").append(chgtypes[i]).append("', SWV FROM ").append("DSYSWV").append(", ").toString());
		}
		// Drops the trailing ", " after the last action. For type 1 the result reads CREATE
		// TRIGGER <name> INSERT ON S.T REFERENCING NEW as n FOR EACH ROW (INSERT INTO H SELECT
		// <key>'I', SWV FROM DSYSWV).
		stmt.setLength(stmt.length() - (", ").length());
		stmt.append(")");

		DSYUtilities.traceExit(getClass().getName(), 
				 						 "genCreateTriggerStmt",
				 						 new Object[]
													{
														stmt
													});
		
		return stmt.toString();
	}
}
