/*
 * Specializes the DB2j sync provider with its own version number, device name and client version,
 * and builds the DB2 SQL triggers that record changes to a user table in a master history table.
 * setTriggers is the entry point: with mode 1 it drops the trigger kinds chosen by bit flags, and
 * otherwise it hands the flags to createTriggers. Each trigger builder assembles one CREATE
 * TRIGGER string, logs it at higher debug levels and runs it through executeUpdate on the caller's
 * Statement. Each history row holds the values written by writeCommaCols followed by a change type
 * of 'I', 'U' or 'D'.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;

import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Statement;

public class DB2PeISyncProvider 
    extends DB2jISyncProvider
{
    private static final int MAJOR_VERSION = 8; // database major version
    private static final int MINOR_VERSION = 1; // database minor version
	private static final int MOD_VERSION = 2;  // modification version (upgrades)

	/**
     * return the actual ISyncDriver implementation - 
     * this class implements the methods
     * <br>
     * Not for use by isync consumers.  Required for Java doc "package visibility".
     */
	public ISyncDriver getSyncDriver()
    {
		if (trace) System.out.println("getSyncDriver()");
        // The call is echoed to standard output only when the inherited trace flag is set.
        return this;
	}

	/**
	 * Not for use by isync consumers.  Required for Java doc "package visibility".
	 */
	public int getVersion()
	{
	    // Packs the major, minor and modification numbers into the top three bytes and leaves the
	    // low byte zero: (8<<24)|(1<<16)|(2<<8) = 0x08010200 = 134283776.
	    return ((MAJOR_VERSION << 24) | (MINOR_VERSION << 16) | (MOD_VERSION << 8));
	}


    public DB2PeISyncProvider()
    {
        super();
		// Both constructors set the same device name and client version, and they do so after the
		// parent constructor has run.
		this.setDeviceName("12"); //PE
		this.setClientVersion("8.0.1");
	}
    /**
     * Not for use by isync consumers.  Required for Java doc "package visibility".
     * Normally protected/packaged: part of impl.
     */
    public DB2PeISyncProvider(PrintStream ps)
	{
        super(ps);
        this.setDeviceName("12");
        this.setClientVersion("8.0.1");
	}

    
    protected void createUpdateTriggers(String schema, String tableName,
                                        int numCols, 
                                        String[] pkColNames, String[] colNames, 
                                        Statement stmt,
                                        String masterHistory) throws SQLException
    {
        if (log != null && DB2jDebug.DB2j_DEBUG &&
            DB2jDebug.DB2j_LEVEL > 5) 
        {
            log.log("db2pe: createUpdateTriggers");
        }
    // compound trigger on key updates: the old row is recorded as a delete,
    // the new row as an insert
        String cmd;
        String schemaTableName;
        // Without a schema the table name is used unqualified, for example ORDERS. With schema S
        // it becomes S.ORDERS.
        schemaTableName = (schema == null) ? tableName : schema+"."+tableName;
        cmd = "create trigger " + triggerName("u", schema, tableName, "1") +
            " after update of ";
        cmd = writeCommaCols(cmd, numCols, null, pkColNames);
        cmd += " on " + schemaTableName + " referencing old as o new as n";
        cmd += " for each row MODE DB2SQL BEGIN ATOMIC";
        // Any pending 'U' history row matched on the old row is removed first. A key change is
        // then recorded only as the old row deleted ('D') plus the new row inserted ('I'), not as
        // an update.
        cmd += " delete from " + masterHistory + " where chgtype='U' and ";
        cmd = writeQualification(cmd, numCols, "o.", pkColNames);
        cmd += "; ";
        
        cmd += "insert into " + masterHistory + " values (";
        cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
        cmd += ", 'D'); ";
        
        cmd += " insert into " + masterHistory + " values (";
        cmd = writeCommaCols(cmd, numCols, "n.", pkColNames);
        cmd += ", 'I'); ";
        cmd += "END";
    if (log != null && DB2jDebug.DB2j_DEBUG &&
        DB2jDebug.DB2j_LEVEL > 15) {
        log.log("Update1: " + cmd);
    }
  
        executeUpdate(cmd, "UPDATE 1",stmt);  
		
		// The second trigger fires only on updates to non-key columns.
		cmd = "create trigger " + triggerName("u", schema, tableName, "2") +		" after update of "; 
		boolean wrotePk = false;
        // pkColNames runs parallel to colNames, with null marking a non-key column. wrotePk
        // actually records whether any non-key column has been listed yet. For columns ID, NAME,
        // AGE with pkColNames {ID, null, null}, the clause becomes "after update of NAME, AGE".
        for (int i = 0; i < numCols; i++) {
            // only updateable (!pk) cols
			if(pkColNames[i] == null) {
				if(wrotePk) cmd = cmd + ", ";
				cmd = cmd + colNames[i];
				wrotePk = true;
			}
        }
        // If every column is a key there is nothing to watch, so no second trigger is created.
        if(wrotePk) {
			cmd = referencingClause(cmd, schemaTableName, "old", "o");
            cmd = cmd + " MODE DB2SQL BEGIN ATOMIC";
            // The earlier 'U' row is deleted before a new one is inserted. Repeated updates of the
            // same row therefore leave a single 'U' entry holding the old values, rather than one
            // entry per update.
            cmd += " delete from " + masterHistory + " where chgtype = 'U' AND ";
            cmd = writeQualification(cmd, numCols, "o.", pkColNames);
            cmd += "; ";
			
			cmd += " insert into " + masterHistory + " values (";
			cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
			cmd += ", 'U'); ";
            cmd += "END";
    if (log != null && DB2jDebug.DB2j_DEBUG &&
        DB2jDebug.DB2j_LEVEL > 15) {
        log.log("Update NPK: " + cmd);
    }
            executeUpdate(cmd, "UPDATE NPK", stmt);

        }
        
    }
 
    protected void createDeleteTriggers(String schema, String tableName,
                                        int numCols, 
                                        String[] pkColNames, String[] colNames, 
                                        Statement stmt,
                                        String masterHistory) throws SQLException
    {
        if (log != null && DB2jDebug.DB2j_DEBUG &&
            DB2jDebug.DB2j_LEVEL > 5) 
        {
            log.log("db2pe: createDeleteTriggers");
        }

        String cmd;
        String schemaTableName;
        schemaTableName = (schema == null) ? tableName : schema+"."+tableName;

        cmd = "create trigger "  + triggerName("d", schema, tableName, "1") +
            " after delete ";
        cmd = referencingClause(cmd, schemaTableName, "old", "o");
        cmd += " MODE DB2SQL BEGIN ATOMIC";
        // Unlike the update triggers, this delete removes history rows of every change type for
        // the deleted key, then records one 'D' row. For key columns ID and REGION the condition
        // reads ID = o.ID and REGION = o.REGION.
        cmd += " delete from " + masterHistory + " where ";
        boolean wrotePk = false;
        for (int i = 0; i < numCols; i++) {
            if(pkColNames[i] != null) {
                if (wrotePk) cmd += " and ";
                cmd += pkColNames[i] + " = o." + pkColNames[i];
                wrotePk = true;
            }
        } 
        cmd += "; ";
        
        cmd += " insert into " + masterHistory + " values (";

		
		cmd = writeCommaCols(cmd, numCols, "o.", pkColNames);
		cmd += ", 'D'); END";

		if (log != null && DB2jDebug.DB2j_DEBUG &&
            DB2jDebug.DB2j_LEVEL > 15) {
            log.log("DELETE: " + cmd);
        }
        executeUpdate(cmd, "DELETE",stmt);
    }
 
    protected void createInsertTrigger(String schema, String tableName,
                                       int numCols,  
                                       String[] pkColNames, String[] colNames, 
                                       Statement stmt,
                                       String masterHistory) throws SQLException
    {

        String cmd; 
        String schemaTableName;

        schemaTableName = (schema == null) ? tableName : schema+"."+tableName;
        cmd = "create trigger "  + triggerName("i", schema, tableName, "") +
            " after insert ";
        cmd = referencingClause(cmd, schemaTableName, "new", "n");
        cmd += " MODE DB2SQL BEGIN ATOMIC";
        // An insert appends one 'I' row built from the new row's values. triggerName gets an empty
        // suffix here, unlike the numbered update and delete triggers.
        cmd += " insert into " + masterHistory + 
            " values (";
		cmd = writeCommaCols(cmd, numCols, "n.", pkColNames);
		cmd += ", 'I'); END";

        if (log != null && DB2jDebug.DB2j_DEBUG &&
            DB2jDebug.DB2j_LEVEL > 15) {
            log.log("INSERT: " + cmd);
        }

        executeUpdate(cmd, "INSERT", stmt);
    }

    
    protected void setTriggers(String schema, String tableName, 
                               int mode, CSTableMetaData csrs, 
                               int trigFlags) throws SQLException
	{
        long start, end;
        start = System.currentTimeMillis( );
        Statement stmt = conn.createStatement( );
        try {
        // Printed to standard output on every call, whatever the debug settings.
        System.out.println(" DB2PE SetTriggers " + tableName +
                           " mode " + mode + " flg " + trigFlags);
		  // mode 1 drops the triggers selected by trigFlags, other modes create them
		  if(mode == 1) {
			  // Bit 4 selects the update triggers, bit 2 insert and bit 1 delete. For example,
			  // trigFlags 6 drops the update and insert triggers and leaves the delete trigger in
			  // place.
			  if((trigFlags & 4) != 0)
                dropUpdateTriggers(schema, tableName, stmt);
			  if((trigFlags & 2) != 0)
                dropInsertTriggers(schema, tableName, stmt);
			  if((trigFlags & 1) != 0)
                dropDeleteTriggers(schema, tableName, stmt);
		  }
		  else {
			  // Creation receives the table metadata rather than the Statement opened here.
			  createTriggers(csrs, tableName, trigFlags);
		  }
		  if (log != null && DB2jDebug.PERF_DEBUG &&
			  DB2jDebug.PERF_LEVEL > 3) {
			  end = System.currentTimeMillis( );
			  log.log("PERF: Time to setTriggers() (millis) " + (end-start));
			  // Summed only when performance logging is on.
			  totalTriggerTime += end - start;
		  }
        } finally {
            // Closing in finally releases the Statement even when a drop or create throws
            // SQLException.
            stmt.close();
        }
	}



} // end of DB2PeISyncProvider
