package com.ibm.db2ess.repl;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.db2ess.climpl.CLReplEngine;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Replication engine for DB2 masters. It adds AS400 handling (lock waits, table locks through WITH
 * RR reads, driver-specific SQLSTATEs) and short trigger names for OS/390.
 */
public class DB2TriggerReplicationEngine extends CLReplEngine {

	//--------------------------------------------------------------------------------------
	// constants

	private static final int TABLE_LOCK_WAIT_TIME = 3600; // seconds

	/**
	 * Both waits are 3600 seconds, one hour, and are passed to CHGPF as WAITFILE and WAITRCD.
	 */
	private static final int ROW_LOCK_WAIT_TIME = 3600; // seconds
	
	private static final String JDBC_DRIVER_AS400 = "com.ibm.as400.access.AS400JDBCDriver" ;
	
	private static final String JDBC_URL_PREFIX_AS400 = "jdbc:as400:" ;

	/**
	 * Same value as the toolbox's SQLSTATE for any missing object, so the trigger check gives the
	 * same answer with either driver.
	 */
	private static final String NONEXISTENT_TRIGGER_SQLSTATE =
		"42704";

	private static final String NONEXISTENT_INDEX_SQLSTATE =
		"42S12";

	private static final String NONEXISTENT_TABLE_SQLSTATE =
		"42S02";

	private static final String NONEXISTENT_OBJECT_SQLSTATE_DB2_AS400_TOOLBOX =
		"42704"; // reported by the AS400 toolbox driver for any missing object
	//--------------------------------------------------------------------------------------
	// Stuff used for generating and using triggers.

	// The prefixes used for creating the name of the trigger.

	private static final String INSERT_TRIGGER_PREFIX = "DSYI" ;

	private static final String UPDATE_PK1_TRIGGER_PREFIX = "DSYP1" ;

	private static final String UPDATE_PK2_TRIGGER_PREFIX = "DSYP2" ;

	private static final String UPDATE_NPK_TRIGGER_PREFIX = "DSYN" ;

	private static final String DELETE_TRIGGER_PREFIX = "DSYD" ;

	// The trigger types.

	private static final int INSERT_TRIGGER = 1 ;

	private static final int UPDATE_PK1_TRIGGER = 2 ;

	private static final int UPDATE_PK2_TRIGGER = 3 ;

	private static final int UPDATE_NPK_TRIGGER = 4 ;

	private static final int DELETE_TRIGGER = 5 ;

	/**
	 * Must equal the number of trigger types, since types 1 to NUM_TRIGGERS are all expected to
	 * have a prefix.
	 */
	private static final int NUM_TRIGGERS = 5 ;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


	/*
	* @see com.ibm.db2ess.repl.TriggerReplicationEngine#getNumTriggers()
	*/
	protected int getNumTriggers()
	{
		return NUM_TRIGGERS ;
	}

	/*
	* @see com.ibm.db2ess.repl.TriggerReplicationEngine#getTriggerPrefix(int)
	*/
	protected String getTriggerPrefix(int triggerType)
	{
		String triggerPrefix = null ;

		// Only types 1 to 5 are valid. Anything else throws IllegalArgumentException.
		switch ( triggerType )
		{
		   case INSERT_TRIGGER :
			   triggerPrefix = INSERT_TRIGGER_PREFIX ;
			   break ;

		   case UPDATE_PK1_TRIGGER :
			   triggerPrefix = UPDATE_PK1_TRIGGER_PREFIX ;
			   break ;

		   case UPDATE_PK2_TRIGGER :
			   triggerPrefix = UPDATE_PK2_TRIGGER_PREFIX ;
			   break ;

		   case UPDATE_NPK_TRIGGER : 
			   triggerPrefix = UPDATE_NPK_TRIGGER_PREFIX ;
			   break ;

		   case DELETE_TRIGGER : 
			   triggerPrefix = DELETE_TRIGGER_PREFIX ;
			   break ;

		   default :
			   throw
				   new IllegalArgumentException("The trigger type (" +
				   	triggerType + ") is invalid.") ;
		}
		
		return triggerPrefix ;
	}

	/*
	* @see com.ibm.db2ess.repl.TriggerReplicationEngine#genCreateTriggerStmt(int, java.lang.String, java.lang.String, java.lang.String, com.ibm.db2ess.metadata.datasrc.RDbColumnInfo[], com.ibm.db2ess.metadata.datasrc.RDbColumnInfo[], java.lang.String)
	*/
	protected String genCreateTriggerStmt(int iTriggerType,
		String iUserSchema,
		String iUserTable,
		String iMasterHistoryTable,
		RDbColumnInfo[] iPrimaryKeyCols,
		RDbColumnInfo[] iNonPrimaryKeyCols,
 		String iSuffix)
 		
 			throws Exception
	{
		final Object[] msgArgs =
		{
 			String.valueOf(iTriggerType),
			iUserSchema,
			iUserTable,
 			iMasterHistoryTable,
 		} ;

		DSYUtilities.traceEntry(getClass().getName(), "genCreateTriggerStmt", msgArgs) ;

		StringBuffer stmt = new StringBuffer("CREATE TRIGGER ") ;
		String fullUserTableName =
			iUserSchema + "." + iUserTable ;
		String triggerName = null ;
		String triggeringEvent = null ;
		String chgtype = null ;
		String correlation = null ;
		String cleanupStmt = "" ;
		String reference = null ;

		// Generate the clauses that vary among the different types of triggers.
		
		switch ( iTriggerType )
		{
		  case INSERT_TRIGGER :
		  	triggerName = getTriggerName(INSERT_TRIGGER_PREFIX, iSuffix, iUserSchema) ;
		  	triggeringEvent = "INSERT" ;
		  	chgtype = "I" ;
		  	correlation = "n." ;
		  	reference = "NEW as n" ;
		  
		  	break ;

		  // A primary-key update is logged as two rows: this trigger records the old key as a
		  // delete ('D' from OLD), and the UPDATE_PK2 trigger records the new key as an insert
		  // ('I' from NEW).
		  case UPDATE_PK1_TRIGGER :
		  	triggerName = getTriggerName(UPDATE_PK1_TRIGGER_PREFIX, iSuffix, iUserSchema) ;
		  	triggeringEvent =
		  		"UPDATE OF " + genColSepList(",", iPrimaryKeyCols) ;
		  	chgtype = "D" ;
		  	correlation = "o." ;
		  	reference = "OLD as o" ;
		  	break ;

		  case UPDATE_PK2_TRIGGER :
		  	triggerName = getTriggerName(UPDATE_PK2_TRIGGER_PREFIX, iSuffix, iUserSchema) ;
		  	triggeringEvent =
		  		"UPDATE OF " + genColSepList(",", iPrimaryKeyCols) ;
		  	chgtype = "I" ;
		  	correlation = "n." ;
		  	reference = "NEW as n" ;
		  	break ;

		  case UPDATE_NPK_TRIGGER :
		  	// UPDATE OF needs at least one column, so a table made only of key columns gets no
		  	// non-key update trigger, and callers must accept a null statement.
		  	if (iNonPrimaryKeyCols.length == 0)
		  	{
				DSYUtilities.traceInfo(getClass().getName(),
									   "genCreateTriggerStmt",
				"iNonPrimaryKeyCols.length == 0") ;

				DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt",
						null);
				return null ;
		  	}

		  	triggerName = getTriggerName(UPDATE_NPK_TRIGGER_PREFIX, iSuffix, iUserSchema) ;
		  	triggeringEvent =
		  		"UPDATE OF " + genColSepList(",", iNonPrimaryKeyCols) ;
		  	chgtype = "U" ;
		  	correlation = "n." ;
		  	reference = "NEW as n" ;
		  
		  	break ;

		  case DELETE_TRIGGER :
		  	triggerName = getTriggerName(DELETE_TRIGGER_PREFIX, iSuffix, iUserSchema) ;
		  	triggeringEvent = "DELETE" ;
		  	chgtype = "D" ;
		  	correlation = "o." ;
		  	reference = "OLD as o" ;

		  	break ;

		  default :
		  {
			String message = Messages.getText(Messages.DSYG001E,
						new Object[] { new String("bad trigger type=" +
						iTriggerType)});
			logInternalError(getClass().getName(), "genCreateTriggerStmt",
					message );
			SimpleReplicationEngine.dumpStack( new Exception(message) ) ;
			break ;
		  }		  
		}
		
		cleanupStmt =
			genCleanupStmt(
				iTriggerType,
				correlation,
				iMasterHistoryTable,
				iPrimaryKeyCols) ;

		// The DSYCV table shares the history table's suffix.
		String clientVersionTableName = "DSYCV" + iSuffix ;
		
		stmt.append(triggerName + " AFTER " + triggeringEvent + " ON " + fullUserTableName) ;

 		stmt.append(" REFERENCING " + reference) ;
		stmt.append(" FOR EACH ROW MODE DB2SQL BEGIN ATOMIC ") ;

		// The cleanup statement runs before the history insert inside BEGIN ATOMIC, so both take
		// effect or neither does.
		stmt.append(cleanupStmt) ;

		// The column list and the SELECT list below must line up: key columns, then non-key
		// columns, then DSYCHGTYPE and DSYT.
		stmt.append("INSERT INTO " + iMasterHistoryTable) ;
		stmt.append(" (" + genColSepList(",", iPrimaryKeyCols)) ;

		if (iNonPrimaryKeyCols.length > 0)
		{
			stmt.append("," + genColSepList(",", iNonPrimaryKeyCols)) ;
		}

		stmt.append(",DSYCHGTYPE,DSYT) SELECT ") ;

		stmt.append(genUserPrimaryKey(correlation, iPrimaryKeyCols)) ;

		if (iNonPrimaryKeyCols.length > 0)
		{
			stmt.append(genUserPrimaryKey(correlation, iNonPrimaryKeyCols)) ;
		}

		// DSYT takes the current DSYVERSION from the SERVER row of this table's DSYCV table, so
		// each logged change is stamped with the server version.
		stmt.append("'" + chgtype + "', DSYVERSION FROM ") ;
		stmt.append(clientVersionTableName) ;
		stmt.append(" WHERE DSYCLIENT='SERVER'; ") ;
		stmt.append("END") ;

		DSYUtilities.traceExit(getClass().getName(), "genCreateTriggerStmt",
				new Object[] {stmt});
		return stmt.toString();
	}

	//--------------------------------------------------------------------------------------
	// misc

	/**
	 * Set the VOLATILE attribute on the table.
	 * A failure is only traced, since some DB2 platforms
	 * do not accept the attribute.
	 */

	protected void setupForVolatile(Connection icon,
		String table) throws SQLException
	{
		Statement stmt = null ;
		String methodName = "setupForVolatile" ;

		try
		{
			stmt = icon.createStatement() ;
			String sqlString = "ALTER TABLE " + table + " VOLATILE" ;			
			stmt.executeUpdate(sqlString) ;
		}
		catch (SQLException se)
		{
			// Any SQLException here is only traced and the method returns normally. The statement
			// is still closed in finally.
			DSYUtilities.traceInfo(getClass().getName(), methodName,
				"Couldn't set VOLATILE attr. for " + table +
				" is expected in DB2 Os/390 and As400 " +
				"SQLState = " + se.getSQLState()) ;
			return;
		}
		finally
		{
			DBUtils.close(stmt) ;
		}
	}

	private String clCmdChgpf(String schemaName, String tableName)
	{
		// With the constants this gives "CHGPF FILE(SCH/TAB) WAITFILE(3600) WAITRCD(3600)".
		String cmd = "CHGPF FILE(" + schemaName + "/" + tableName + ") " +
			"WAITFILE(" + TABLE_LOCK_WAIT_TIME + ") " +
			"WAITRCD(" + ROW_LOCK_WAIT_TIME + ")" ;

		if ( DSYUtilities.tracingInfo() )
		{
			DSYUtilities.traceInfo(
				getClass().getName(),
				"clCmdChgpf",
				cmd ) ;
		}
			 
		return cmd ;
	}

	/**
	 * Get the name of the DB2 for AS400 system in a JDBC URL:
	 * the text after the prefix, up to any ';' attributes.
	 */
	private String getJdbcServerName(String jdbcUrl, String jdbcUrlPrefix)
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "getJdbcServerName",
				new Object[] {jdbcUrl, jdbcUrlPrefix});
		}

		int prefixLength = jdbcUrlPrefix.length() ;

		int indexOfURLAttributes = jdbcUrl.indexOf(";") ;
			
		String serverName = null ;

		if (indexOfURLAttributes < 0)
		{
			// With no attributes the rest of the URL is the name: "jdbc:as400:SYS1" gives "SYS1",
			// and "jdbc:as400:SYS1;naming=sql" gives "SYS1" through the other branch.
			serverName = jdbcUrl.substring(prefixLength) ;
		}

		else
		{
			serverName = jdbcUrl.substring(prefixLength, indexOfURLAttributes) ;
		}

		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "getJdbcServerName", new Object[] {serverName});
		}
		
		return serverName ;
	}

	/**
	 * Form a SQL statement that selects the name of the system schema and table given
	 * the name of the user schema and table.
	 */
	private String sqlSelectSystemSchemaNameTableNameFromCatalog()
	{
		// CL commands need the system names of schema and table, which can differ from the SQL
		// names stored in table_schema and table_name.
		String sqlString =
			"SELECT RTRIM(system_table_schema), RTRIM(system_table_name)" +
			" FROM qsys2.systables" +
			" WHERE table_schema=?" +
			" AND table_name=?" ;
		
		if ( DSYUtilities.tracingSQL() )
		{
			DSYUtilities.traceSQL(getClass().getName(), "sqlSelectSystemSchemaNameTableNameFromCatalog", null, sqlString) ;
		}
		
		return sqlString ;
	}
	
	/**
	 * Call the CHGPF CL command on a DB2 for AS400 system.
	 * Specify the system name of schema and table.
	 */
	private void callClCmdChgpf(CommandCall commandCall, String systemSchemaName, String systemTableName)
		throws AS400SecurityException, ErrorCompletingRequestException, IOException,
			InterruptedException, PropertyVetoException
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "callClCmdChgpf",
				new Object[] {commandCall, systemSchemaName, systemTableName});
		}

		boolean succeeded = commandCall.run( clCmdChgpf(systemSchemaName, systemTableName) ) ;

		if ( DSYUtilities.tracingInfo() )
		{
			String traceMessage =
				"The AS400 system output the following message in response to the setting of the lock wait time of " +
				systemSchemaName + "/" + systemTableName + ": " ;
			AS400Message[] messageList = commandCall.getMessageList();
			// Message texts are joined with no separator.
			for (int i = 0; i < messageList.length; ++i)
			{
				traceMessage += messageList[i].getText() ;
			}
			DSYUtilities.traceInfo(getClass().getName(), "callClCmdChgpf", traceMessage);
		}

		if ( ! succeeded )
		{
			throw new RuntimeException( "The lock wait time of " + systemSchemaName + "/" + systemTableName + " could not be set." ) ;
		}

		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "callClCmdChgpf", null);
		}
	}
	
	/**
	 * For each of the tables created for client replication,
	 * set the lock wait time appropriately. For other systems,
	 * just return. The lock wait times are parametrized here.
	 */
	
	protected void setLockWaitTime(DSYDatabase masterDsyDb,
								   Connection masterCon,
								   List rDbTableInfos)
		throws Exception
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "setLockWaitTime",
				new Object[] {masterDsyDb, masterCon, rDbTableInfos});
		}

		// Bypass unless we're talking to an AS400.

		String jdbcDriver = masterDsyDb.getJdbcDriver() ;
		
		// Other drivers skip all of this, and then the method does nothing but trace.
		if ( JDBC_DRIVER_AS400.equals(jdbcDriver) )
		{
			// Get the server name.
	
			String jdbcUrl = masterDsyDb.getJdbcServer() ;
	
			// The prefix is compared without regard to case, and getJdbcServerName relies on it
			// being exactly that long.
			if ( ! jdbcUrl.regionMatches(true, 0, JDBC_URL_PREFIX_AS400, 0, JDBC_URL_PREFIX_AS400.length()) )
			{
				throw new RuntimeException( "The database URL " + jdbcUrl + " is not in the expected format.") ;
			}
			
			String systemName = getJdbcServerName(jdbcUrl, JDBC_URL_PREFIX_AS400) ;
			
			// Construct the AS/400 connection
	
			String masterUserid = masterDsyDb.getUserid() ;
			// The AS400 connection reuses the master database's userid and password.
			AS400 as400system = new AS400(systemName, masterUserid, masterDsyDb.getPassword());
			CommandCall commandCall = new CommandCall( as400system ) ;
			try
			{
			
			// Deal with case sensitivity of the master userid.
			
			Connection dsyctldbConnection = null ;
			try
			{
				// Connect to the control database.
	
				dsyctldbConnection = MetaDataFactory.getConnection() ;
	
				IdentifierStringHandler identifierHandler =
						( (DataSource) MetaDataFactory.getMasterFactory().getJdbcMaster(
							dsyctldbConnection, jdbcUrl, jdbcDriver) ).getIdentifierStringHandler() ;
				// The catalog compares names exactly, so the userid is folded to the data source's
				// default case before it is used as table_schema.
				masterUserid = identifierHandler.toDefaultCase(masterUserid) ;
	
			}
			
			finally
			{
				// The control database connection is released even if the lookup fails.
				MetaDataFactory.release(dsyctldbConnection) ;
			}

			// Prepare the statement that retrieves the system schema and table name.
			
			String[] controlTableName = new String[2] ;

			PreparedStatement pStmt = null ;
			ResultSet rs = null ;

			try
			{
				pStmt = masterCon.prepareStatement
					( sqlSelectSystemSchemaNameTableNameFromCatalog() ) ;
				
				int j = rDbTableInfos.size() ;
				
				for (int i = 0 ; i < j ; ++i )
				{
					RDbTableInfo tableInfo = (RDbTableInfo) rDbTableInfos.get(i) ;

					String schemaName = ((SubTable) tableInfo).getSourceSchema() ;
					
					String tableName = ((SubTable) tableInfo).getSourceTable() ;
					
					String suffix = selectSuffixFromRC(masterCon, schemaName, tableName, "A") ;

					// Both control tables of each replicated table, DSYH and DSYCV with the suffix
					// from the RC table, get the lock wait times.
					controlTableName[0] = "DSYH" + suffix ;
					controlTableName[1] = "DSYCV" + suffix ;
		
					// Loop through each table to set its lock wait time.
		
					for ( int k=0 ; k < controlTableName.length ; ++k )
					{
						// Retrieve the system schema and table name.

						pStmt.setString(1, masterUserid) ;
						// The catalog is searched under a schema named after the master userid, so
						// the control tables are expected to live in that schema.
						pStmt.setString(2, controlTableName[k]) ;

						try
						{
							rs = pStmt.executeQuery() ;

							if ( rs.next() )
							{
						
								String systemSchemaName = rs.getString(1) ;
											
								String systemTableName = rs.getString(2) ;
										
						
								// Execute the CHGPF command.
												
								callClCmdChgpf(commandCall, systemSchemaName, systemTableName);
							}
							
							else
							{
								// A missing catalog row stops the whole loop, so later tables keep
								// their old wait times.
								throw new RuntimeException( "The system name for " + controlTableName[k] + " was not found in the system catalog." ) ;
							}
							
						}
						
						finally
						{
							DBUtils.close(rs) ;
							// Nulling the reference keeps each query's result set from being
							// closed a second time.
							rs = null ;
						}
		
					}
				
				}
				
			}
			
			finally
			{
				DBUtils.close(pStmt) ;
			}
			}
			finally
			{
				as400system.disconnectAllServices() ;
			}
				
		}

		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "setLockWaitTime", null);
		}
	}

	private String sqlSelectAllRowsFromMasterTable(String fullTableName)
	{
		String sqlString = "SELECT * FROM " + fullTableName +" WITH RR" ;

		if ( DSYUtilities.tracingSQL() )
		{
			DSYUtilities.traceSQL(getClass().getName(), "sqlSelectAllRowsFromMasterTable", null, sqlString) ;
		}

		return sqlString ;
	}

	/**
	 * Instruct the DB2 server to select every row from the 
	 * Master table, thereby acquiring a table lock.
	 */
	private void selectAllRowsFromMasterTable(Connection con,
											  String fullTableName)
		throws SQLException
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "selectAllRowsFromMasterTable", new Object[] {con, fullTableName});
		}

		// In order to obtain a lock on the table,
		// open it with repeatable read.

		Statement stmt = null ;
		ResultSet rs = null ;

		try
		{
			stmt = con.createStatement() ;
			// The result set is closed without reading any rows. The lock belongs to the
			// transaction and lasts until the caller commits.
			rs = stmt.executeQuery(sqlSelectAllRowsFromMasterTable(fullTableName)) ;
		}

		finally
		{
			DBUtils.close(rs) ;
			DBUtils.close(stmt) ;
		}
	
		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "selectAllRowsFromMasterTable", null);
		}

	}
	
	/**
	 * For DB2OnAS400, read every row of the master table to obtain a table lock,
	 * then update the SERVER row of the CVxxx table.
	 */
	protected int incrementVersion(Connection con)
		throws SQLException
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "incrementVersion", new Object[] {con});
		}

		int currentVersion = -1 ;
		
		if (!isDB2OnAS400)
		{
			currentVersion = super.incrementVersion(con) ;
		}

		else
		{
			// Read every row from the master table,
			// thus obtaining a table lock.

			selectAllRowsFromMasterTable(con, ((SubTable) masterTableInfo).getFullSourceTableName()) ;

			updateCVxxxServerVersion(con) ;

			// Returns one less than the SERVER version read after the update, so a read of 8
			// returns 7.
			currentVersion = selectVersionFromCVxxx(con, "SERVER") - 1 ;

			// The commit ends the transaction, which also releases the table lock taken by the
			// WITH RR read.
			con.commit() ;
		}
		
		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "incrementVersion", new Object[] {String.valueOf(currentVersion)});
		}

		return currentVersion ;
	}

	/**
	 * Construct the CREATE TABLE statement for a control table in the Master database.
	 * The IN tablespace clause is left out for DB2 on AS400.
	 */
	protected String sqlCreateDsyTableInMasterDatabase(
		String tableName,
		String elementList,
		String tableSpaceName)
	{
		StringBuffer sql = new StringBuffer("CREATE TABLE ") ;
		sql.append(tableName) ;
		sql.append(" (") ;
		sql.append(elementList) ;
		sql.append(")") ;

		// The IN clause is also left out when the tablespace name is null or empty.
		if ( !isDB2OnAS400
			&& tableSpaceName != null
			&& tableSpaceName.length() > 0 )
		{
			sql.append(" IN ") ;
			sql.append(tableSpaceName) ;
		}

		String sqlString = sql.toString() ;

		if ( DSYUtilities.tracingSQL() )
		{
			DSYUtilities.traceSQL(getClass().getName(), "sqlCreateDsyTableInMasterDatabase", null, sqlString) ;
		}

		return sqlString ;
	}

	/**
	 * For DB2OnAS400, read every row of the master table to obtain a table lock,
	 * then perform the insert.
	 */
	protected int insertRowIntoMaster(Connection con, ResultSet rs, int rsIndex)
		throws SQLException
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "insertRowIntoMaster", new Object[] {con});
		}

		if (isDB2OnAS400)
		{
			// Read every row from the master table,
			// thus obtaining a table lock.

			selectAllRowsFromMasterTable(con, ((SubTable) masterTableInfo).getFullSourceTableName()) ;
		}

		int rc = super.insertRowIntoMaster(con, rs, rsIndex) ;

		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "insertRowIntoMaster", new Object[] {String.valueOf(rc)});
		}

		return rc ;
	}
	
	/**
	 * For DB2OnAS400, add the WITH RR clause to force a lock on the row.
	 */
	protected String sqlSelectRowFromMasterForUpdate()
	{
		String sqlString = super.sqlSelectRowFromMasterForUpdate() ;
		
		if ( isDB2OnAS400 )
		{
			// The clause goes at the very end, so the base statement must not already end with an
			// isolation clause.
			sqlString += " WITH RR" ;
			
			if ( DSYUtilities.tracingSQL() )
			{
				DSYUtilities.traceSQL(getClass().getName(), "sqlSelectRowFromMasterForUpdate", null, sqlString);
			}
		}
		
		return sqlString ;
	}
	
	/**
	 * For DB2OnAS400, add the WITH RR clause to force a lock on the selected rows.
	 */
	protected String sqlSelectFilteredRowsFromMaster()
	{
		String sqlString = super.sqlSelectFilteredRowsFromMaster() ;
		
		if ( isDB2OnAS400 )
		{
			sqlString += " WITH RR" ;
			
			if ( DSYUtilities.tracingSQL() )
			{
				DSYUtilities.traceSQL(getClass().getName(), "sqlSelectFilteredRowsFromMaster", null, sqlString);
			}
		}
		
		return sqlString ;
	}

	/**
	 * The name of a trigger associated with a Master History table.
	 * On DB2 for OS/390 the name is shortened to "DSY." followed by
	 * eight characters taken from the prefix and the suffix.
	 * 
	 * @param prefix DSYI, DSYD, etc.
	 * @param suffix suffix of the Master History table
	 */
	protected String getTriggerName(String prefix, String suffix, String schemaName )
	{
		if ( ! isDB2OnOS390 )
		{
			return super.getTriggerName(prefix, suffix, schemaName) ;
		}
		
		// For "DSYP1" this leaves "P1" and takes the first 6 suffix characters, giving "DSY.P1"
		// plus 6 characters. For "DSYI" it takes 7. The suffix must be at least that long, or
		// substring throws.
		String shortenedPrefix = prefix.substring("DSY".length()) ;
		
		String shortenedSuffix = suffix.substring(0, 8-shortenedPrefix.length()) ;
		
		return "DSY." + shortenedPrefix + shortenedSuffix ;
	}

	/**
	 * Whether the exception reports an attempt to use an index
	 * that doesn't exist.
	 */
	
	protected boolean isNonexistentIndexException(SQLException sqlException)
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "isNonexistentIndexException", new Object[] {sqlException});
		}

		boolean isNonexistentException = false ;
		
		if ( !isDB2OnAS400 )
		{
			isNonexistentException =
				NONEXISTENT_INDEX_SQLSTATE.equals( sqlException.getSQLState() ) ;
		}
		
		else if ( JDBC_DRIVER_AS400.equals(masterDsyDatabase_.getJdbcDriver()) )
		{
			// The toolbox driver reports the same SQLSTATE for any missing object, so it cannot
			// tell a missing index from a missing table or trigger.
			isNonexistentException =
					NONEXISTENT_OBJECT_SQLSTATE_DB2_AS400_TOOLBOX.equals(sqlException.getSQLState()) ;
		}
			
		else
		{
			isNonexistentException =
				NONEXISTENT_INDEX_SQLSTATE.equals(sqlException.getSQLState()) ;
		}

		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "isNonexistentIndexException", new Object[] {String.valueOf(isNonexistentException)});
		}

		return isNonexistentException ;
	}

	/**
	 * Whether the exception reports an attempt to use a table
	 * that doesn't exist.
	 */
	
	protected boolean isNonexistentTableException(SQLException sqlException)
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "isNonexistentTableException", new Object[] {sqlException});
		}

		boolean isNonexistentException = false ;
		
		if ( !isDB2OnAS400 )
		{
			isNonexistentException =
				NONEXISTENT_TABLE_SQLSTATE.equals( sqlException.getSQLState() ) ;
		}
		
		else if ( JDBC_DRIVER_AS400.equals(masterDsyDatabase_.getJdbcDriver()) )
		{
			isNonexistentException =
					NONEXISTENT_OBJECT_SQLSTATE_DB2_AS400_TOOLBOX.equals(sqlException.getSQLState()) ;
		}
			
		else
		{
			isNonexistentException =
				NONEXISTENT_TABLE_SQLSTATE.equals(sqlException.getSQLState()) ;
		}

		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "isNonexistentTableException", new Object[] {String.valueOf(isNonexistentException)});
		}

		return isNonexistentException ;
	}

	/**
	 * Whether the exception reports an attempt to use a trigger
	 * that doesn't exist.
	 */
	
	protected boolean isNonexistentTriggerException(SQLException sqlException)
	{
		if ( DSYUtilities.tracingEntry() )
		{
			DSYUtilities.traceEntry(getClass().getName(), "isNonexistentTriggerException", new Object[] {sqlException});
		}

		boolean isNonexistentException = false ;
		
		if ( !isDB2OnAS400 )
		{
			isNonexistentException =
					NONEXISTENT_TRIGGER_SQLSTATE.equals( sqlException.getSQLState() ) ;
		}
		
		else if ( JDBC_DRIVER_AS400.equals(masterDsyDatabase_.getJdbcDriver()) )
		{
			isNonexistentException =
					NONEXISTENT_OBJECT_SQLSTATE_DB2_AS400_TOOLBOX.equals(sqlException.getSQLState()) ;
		}
			
		else
		{
			isNonexistentException =
					NONEXISTENT_TRIGGER_SQLSTATE.equals( sqlException.getSQLState() ) ;
		}

		if ( DSYUtilities.tracingExit() )
		{
			DSYUtilities.traceExit(getClass().getName(), "isNonexistentTriggerException", new Object[] {String.valueOf(isNonexistentException)});
		}

		return isNonexistentException ;
	}


}
