package com.ibm.db2ess.repl;

import com.ibm.db2ess.climpl.CLReplEngine;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This method uses database triggers to synchronize the local database tables     
 * (referred to as MIRROR TABLES) within a Mirror table group   
 * to be equivalent to the current contents of its corresponding tables in the     
 * related Oracle database (which are referred to as USER TABLES).
 * Database triggers are generated for each table to add, delete or update
 * (depending on trigger type) record(s) in the MASTER HISTORY table.                                          
 */

public class OracleTriggerReplicationEngine 
       extends CLReplEngine
  {
    protected final String dsyClassName_ = "OracleTriggerReplicationEngine";

    /**
     * 23000 is the standard SQLSTATE for an integrity constraint violation. isPkConflict treats
     * any such state as a primary key conflict.
     */
    private static final String ORACLE_CONSTRAINT_VIOLATION_SQLSTATE =
      "23000";

	private static final String NONEXISTENT_INDEX_SQLSTATE = "72000";

	/**
	 * The table and trigger states share the value 42000. Any exception with that state is
	 * reported as both a missing table and a missing trigger.
	 */
	private static final String NONEXISTENT_TABLE_SQLSTATE = "42000";

	private static final String NONEXISTENT_TRIGGER_SQLSTATE = "42000";
    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * For an input trigger type, author the correct trigger creation statement for
     * an Oracle datasource. 
     *
     * @param   iTriggerType         - 1 insert, 2 update of primary key,
     *                                 3 update of non-primary key, 4 delete.
     * @param   iUserSchema          - schema qualifier for user table.
     * @param   iUserTable           - user table name.
     * @param   iMasterHistoryTable  - fully qualified master history table name.
     * @param   iPrimaryKeyCols      - RDbColumnInfo[] value containing primary key.
     * @param   iNonPrimaryKeyCols   - RDbColumnInfo[] value containing non-primary key.
     * @param   iSuffix              - suffix used for the trigger name and the
     *                                 client version table name.
     *                                 
     * @return                       - String value containing the orchestrated 
     *                                 trigger creation statement, or null for a
     *                                 non-primary key update trigger on a table
     *                                 without non-primary key columns.
     */
    protected String genCreateTriggerStmt( int        iTriggerType, 
                                           String     iUserSchema, 
                                           String     iUserTable,
                                           String     iMasterHistoryTable, 
                                           RDbColumnInfo[] iPrimaryKeyCols,
                                           RDbColumnInfo[] iNonPrimaryKeyCols, 
                                           String     iSuffix) throws Exception
    {
      
      Object[] msgArgs =  {String.valueOf(iTriggerType),
                           iUserSchema,
                           iUserTable,
                           iMasterHistoryTable};

      // This builds one Oracle row-level BEFORE trigger that records each change to the user table
      // in the master history table. Example for an insert with suffix 5: "CREATE TRIGGER <name>
      // BEFORE INSERT ON S.T FOR EACH ROW BEGIN LOCK TABLE DSYCV5 IN SHARE MODE; <cleanup>INSERT
      // INTO <history> (<pk cols>,<other cols>,DSYCHGTYPE,DSYT) SELECT <values>'I', DSYVERSION
      // FROM DSYCV5 WHERE DSYCLIENT='SERVER'; END;".
      DSYUtilities.traceEntry(this.getClass().getName(),"genCreateTriggerStmt",msgArgs);
      
      StringBuffer stmt = new StringBuffer("CREATE TRIGGER "); 
      
      String fullUserTableName = iUserSchema + "." + iUserTable;
      
      String  triggerName         = null;
      String  triggeringEvent     = null;
      String  chgtype = null;
      String correlation = null;
      
      String cleanupStmt = "";

      switch(iTriggerType) {
    
        case 1: { // insert
          triggerName = getTriggerName("DSYI", iSuffix, iUserSchema);
          triggeringEvent = "INSERT";
          
          chgtype     = "I";
          correlation = ":NEW.";
          break; 
        }
        
        case 2: { // update of primary key
          triggerName = getTriggerName("DSYP", iSuffix, iUserSchema);
          triggeringEvent = "UPDATE OF " + genColSepList(",",iPrimaryKeyCols);
          
          chgtype     = "U";
          correlation = ":OLD.";
          break; 
        }
        
        case 3: { // update of non-primary key
          // UPDATE OF needs at least one column. When there are no non-key columns, no trigger is
          // built, and callers must handle the null result.
          if (iNonPrimaryKeyCols.length == 0)
          {
            DSYUtilities.traceInfo(this.getClass().getName(),"genCreateTriggerStmt",
                                   "iNonPrimaryKeyCols.length == 0");

            DSYUtilities.traceExit(this.getClass().getName(),"genCreateTriggerStmt",null);
            return null; 
          }
          triggerName     = getTriggerName("DSYN", iSuffix, iUserSchema);
          triggeringEvent = "UPDATE OF " + genColSepList(",",iNonPrimaryKeyCols);
          
          chgtype     = "U";
          correlation = ":NEW.";
          break; 
        }
        
        case 4: { // delete
          triggerName     = getTriggerName("DSYD", iSuffix, iUserSchema);
          triggeringEvent = "DELETE";
          
          chgtype     = "D";
          correlation = ":OLD.";
          break; 
        }
        
        default:
        {
          String message = Messages.getText(Messages.DSYG001E,new Object[]{
                                          new String("bad trigger type=" + iTriggerType)});
          // An unknown type is logged and a stack trace is dumped, but nothing is thrown. Building
          // continues with the trigger name, event, change type and correlation all still null.
          logInternalError(this.getClass().getName(),"genCreateTriggerStmt",message);
          SimpleReplicationEngine.dumpStack(new Exception(message));
          break;
        }
      }
      
      // The version stamp DSYT is read from the DSYCV table that has the same suffix as the
      // trigger, using its DSYCLIENT='SERVER' row.
      String clientVersionTableName = "DSYCV" + iSuffix;
      stmt.append(triggerName +" BEFORE " + triggeringEvent + " ON " + fullUserTableName);
      // BEGIN
      stmt.append(" FOR EACH ROW BEGIN LOCK TABLE ");
      stmt.append(clientVersionTableName);
      stmt.append(" IN SHARE MODE; ");

      // These arrays act as null-terminated lists, and the loop stops at the first null. Types 1,
      // 3 and 4 make one pass. Type 2 makes two passes, and the third slot keeps that loop from
      // running past the end.
      String[] chgtypes = {chgtype, null, null};
      String[] correlations = {correlation, null, null};

      // A key update changes the row's identity. The history therefore gets a delete of the old
      // key, built from :OLD values, followed by an insert of the new key, built from :NEW values.
      if (iTriggerType == 2)
      {
        // It is a update on primary key, we need to do a delete and 
        // a insert to the master history table.
        chgtypes[0] = "D";
        correlations[0] = ":OLD.";
        chgtypes[1] = "I";
        correlations[1] = ":NEW.";
      }

      int i=0;
      while(correlations[i] != null)
      {       	
       // Each pass writes its own cleanup text for that correlation, then a history insert.
       cleanupStmt = genCleanupStmt(iTriggerType, correlations[i],
                         iMasterHistoryTable, iPrimaryKeyCols);

       stmt.append(cleanupStmt);

       stmt.append("INSERT INTO " + iMasterHistoryTable);
       stmt.append( " (" + genColSepList(",",iPrimaryKeyCols));
      
        if (iNonPrimaryKeyCols.length > 0)
          stmt.append("," + genColSepList(",",iNonPrimaryKeyCols));
       
        // The insert column order is key columns, then non-key columns, then DSYCHGTYPE and DSYT.
        // The SELECT list below must follow the same order.
        stmt.append(",DSYCHGTYPE,DSYT) SELECT ");
        
        stmt.append(genUserPrimaryKey(correlations[i], iPrimaryKeyCols));
        
        if (iNonPrimaryKeyCols.length > 0) {
          stmt.append(genUserPrimaryKey(correlations[i], iNonPrimaryKeyCols));
        }
      
        // The text from genUserPrimaryKey is followed directly by the quoted change-type literal.
        stmt.append("'" +  chgtypes[i] + "', DSYVERSION FROM ");  
      
        stmt.append( clientVersionTableName );
        stmt.append(" WHERE DSYCLIENT='SERVER'; ");
         
        i++;
      }
      
      stmt.append("END;");
      DSYUtilities.traceExit(this.getClass().getName(),
              "genCreateTriggerStmt",
              new Object[] {stmt});
      return stmt.toString();    
    }         
    
    /**
     * Given a java.sql Connection and isolation level, set the transaction
     *   isolation level.  Issue some message in case there is a problem
     *   setting the level.
     *
     * @param   con            - java.sql.Connection value used to set 
     *                           transaction isolation level.
     * @param   isolationLevel - integer value of isolation level of interest.
     */
    protected void setTransactionIsolation(Connection con, 
        int isolationLevel) throws SQLException
    {

      if (DSYUtilities.tracingEntry())
	       DSYUtilities.traceEntry(this.getClass().getName(), "setTransactionIsolation",
	                    new Object[] {con, String.valueOf(isolationLevel)});

      // The level is changed only when it is supported and differs from the current one.
      // Unsupported levels fall back to READ_COMMITTED. The warning is written only when warning
      // tracing is on.
      boolean supported =
                con.getMetaData().supportsTransactionIsolationLevel(isolationLevel);
 
      if (supported)
      {
        if (con.getTransactionIsolation() != isolationLevel) 
          con.setTransactionIsolation(isolationLevel);
      }
      else
      {
	 if (DSYUtilities.tracingWarning())
         {
	     DSYUtilities.traceWarning(this.getClass().getName(), "setTransactionIsolation",
            "The transaction isolation level " + 
             isolationLevel + " is not supported.  " +
             "TRANSACTION_READ_COMMITTED will be used instead.");
         }
 
         if (con.getTransactionIsolation() !=
                 Connection.TRANSACTION_READ_COMMITTED)
              con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      }
   
      if (DSYUtilities.tracingExit())
	      DSYUtilities.traceExit(this.getClass().getName(), "setTransactionIsolation", null);
    }
    
    
    /**
     * Given an SQLException determined if it an integrity constraint violation.
     *
     * @param   sqlException  - the SQLException to be interrogated.
     * @return true if it is an integrity constraint violation
     */
    protected boolean isPkConflict(SQLException sqlException)
    {
      if (DSYUtilities.tracingEntry())
	        DSYUtilities.traceEntry(this.getClass().getName(), "isPkConflict",
	                    new Object[] {sqlException});

      String sqlState = sqlException.getSQLState();
      // A null SQLState counts as no conflict.
      boolean isPkConflict = 
            (sqlState != null &&
                 sqlState.equals(ORACLE_CONSTRAINT_VIOLATION_SQLSTATE));

      if (DSYUtilities.tracingExit())
	        DSYUtilities.traceExit(this.getClass().getName(), "isPkConflict",
	                    new Object[] {String.valueOf(isPkConflict)});

      return isPkConflict;
    }

	protected boolean isNonexistentIndexException(SQLException sqlException)
    {
      if (DSYUtilities.tracingEntry())
	        DSYUtilities.traceEntry(this.getClass().getName(),
                                "isNonexistentIndexException",
	                            new Object[] {sqlException});

      // equals is called on the constant, so a null SQLState yields false instead of throwing.
      boolean isNonexistentException = 
              NONEXISTENT_INDEX_SQLSTATE.equals(sqlException.getSQLState());

      if (DSYUtilities.tracingExit())
	        DSYUtilities.traceExit(this.getClass().getName(), 
                                   "isNonexistentIndexException",
	                    new Object[] {String.valueOf(isNonexistentException)});

      return isNonexistentException;
    }

	protected boolean isNonexistentTableException(SQLException sqlException)
    {
      if (DSYUtilities.tracingEntry())
	        DSYUtilities.traceEntry(this.getClass().getName(),
                                "isNonexistentTableException",
	                            new Object[] {sqlException});

      boolean isNonexistentException = 
                NONEXISTENT_TABLE_SQLSTATE.equals(sqlException.getSQLState());

      if (DSYUtilities.tracingExit())
	        DSYUtilities.traceExit(this.getClass().getName(), 
                                   "isNonexistentTableException",
	                    new Object[] {String.valueOf(isNonexistentException)});

      return isNonexistentException;
    }

	protected boolean isNonexistentTriggerException(SQLException sqlException)
    {
      if (DSYUtilities.tracingEntry())
	        DSYUtilities.traceEntry(this.getClass().getName(),
                                "isNonexistentTriggerException",
	                            new Object[] {sqlException});

      boolean isNonexistentException = 
                NONEXISTENT_TRIGGER_SQLSTATE.equals(sqlException.getSQLState());

      if (DSYUtilities.tracingExit())
	        DSYUtilities.traceExit(this.getClass().getName(), 
                                   "isNonexistentTriggerException",
	                    new Object[] {String.valueOf(isNonexistentException)});

      return isNonexistentException;
    }
}
