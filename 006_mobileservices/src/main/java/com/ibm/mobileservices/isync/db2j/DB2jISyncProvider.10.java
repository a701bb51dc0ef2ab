package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.sql.DataSource;

public class DB2jISyncProvider extends JavaCommonISync implements ISyncDriver, ISyncProvider, ISyncService,
		ISyncConfigStore {
	private long openDbTime = 0L;
	private PrintStream stream = System.out;
	private boolean db2 = false;
	private String dbUserName = "db2admin";
	private String dbPassword = "db2admin";
	private String jdbcUrl = "jdbc:db2j:syncDB;create=true";
	private DataSource ds;
	protected Connection conn;

	/**
	 * Binds the key values into an update statement whose SET values are already bound, runs it
	 * and returns the row count. SQL errors from binding or executing are swallowed.
	 */
	private int tryUpdateTable(PreparedStatement pstmt, String tableName,
				   int numCols, String[] colValues, String[] pkColNames) 
			throws SQLException
	{
		if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
			log.log("tryUpdateTable "+tableName+" numCols "+numCols);
		int cnt = 0;
		try {
			// JDBC parameter indexes are 1-based, so the first key parameter is numCols + 1.
			int pks = 1;
			for (int i = 0;  i < numCols; i++) {
				if (pkColNames[i] != null) {
					if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
						log.log("Add where clause param "+(numCols + pks)+
                                " val "+colValues[i]);
					// Where-clause parameters come after the numCols SET parameters, one per
					// non-null pkColNames entry, in column order. For example, with numCols 4 and
					// key columns at 0 and 2, the key values bind to parameters 5 and 6.
					// pkColNames must have at least numCols entries.
					pstmt.setString(numCols + pks, colValues[i]);
 					pks++;
				}
			}
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
				log.log("exec update");
			cnt = pstmt.executeUpdate();
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
				log.log("\tupdated #rows "+cnt);

		} catch (SQLException sqle) {
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
				log.log("tryUpdate failed ");
				printSQLExceptions(sqle);
			}
			// a failed update counts as no row updated
		}

		return cnt;
	}

	/**
	 * The statement must already have every value bound. Unlike tryUpdateTable, an SQLException
	 * here reaches the caller.
	 */
	private int tryInsert(PreparedStatement pstmt, String tableName,
			      int numCols, String[] colValues) 
			throws SQLException
    {
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			log.log("tryInsert "+tableName);
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			log.log("exec insert");
		int cnt = pstmt.executeUpdate();
		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			log.log("\tgot "+cnt);
		return cnt;
    }

	/**
	 * Returns the row count of the table, with the schema prefix added when schema is non-null.
	 * Returns 0 when the query fails, for example when the table does not exist.
	 */
	private int checkModified(Statement stmt, String schema,
				  String tableName) {
		int modified = 0;
		ResultSet rs = null;
		try {
			if (schema != null)
				tableName = schema+"."+tableName;
			String cmd = "select count(*) from "+tableName;
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 2)
				log.log("Select:  "+cmd);
			rs = stmt.executeQuery(cmd);

			if (rs.next()) {
				modified = rs.getInt(1);
			}
		} catch (SQLException sqle) {
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle2) {
			}
		}
		return modified;
	}

	/**
	 * Gets a JDBC connection.
	 *
	 * @return A valid connection
	 */
	private Connection openJDBCDatabase() throws SQLException {
		if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
			openDbTime = System.currentTimeMillis();
		Connection conn = null;
		try {
			// Once set, db2 stays true for later opens by this object.
			if (deviceName.equals("12") || jdbcUrl.startsWith("jdbc:db2:"))
				db2 = true;
			// A DataSource, when set, takes precedence over jdbcUrl. A null dbUserName connects
			// without credentials.
			if (dbUserName != null) {
				if (log != null &&  ds == null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
					log.log("db2 url "+jdbcUrl);
				if (ds != null ) {
					conn = ds.getConnection(dbUserName, dbPassword);
				} else {
					conn = DriverManager.getConnection(jdbcUrl, 
										   dbUserName,
										   dbPassword);
				}
			} else {
				if (ds != null) 
					conn = ds.getConnection();
				else
					conn = DriverManager.getConnection(jdbcUrl);
			}
		} catch (SQLException e) {
			// Logs every chained exception, then rethrows the first one.
			SQLException sqle = e;
			SQLException save = sqle;
			do {
				if (log != null)
					log.log("openJDBCDatabase failed "+sqle.toString());
				sqle = sqle.getNextException();
			} while (sqle != null);
			throw save;
		}
		if (log != null && DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) {
			long end = System.currentTimeMillis();
			log.log("PERF: Time to open Database (millis) "+(end - openDbTime));
			// openDbTime holds the start time until here and the elapsed time afterwards.
			openDbTime = end - openDbTime;

		}
		return conn;
	}

	/**
	 * read the session number from persistent store.
	 * Returns 1 if the driver cannot be loaded or nothing was stored.
	 *
	 * @exception ISyncException if no connection to the database can be made
	 */
	protected int readSessionNumber() throws ISyncException {
 		// Stays 1 when the driver cannot load, the table is missing or empty, or the query fails.
 		// Only a failed connection throws.
 		int sessionNumber = 1;
		Statement stmt = null;
		try {
			loadDriver();
		} catch (ISyncException isyn) {
			return sessionNumber;
		}
		try {
			if (conn == null)
				conn = openJDBCDatabase();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("Can't make connection to database ");
			printSQLExceptions(sqle);
			throw new ISyncException(sqle.getMessage());
		}  	
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from dsy.sessioninfo");
			// The session number is the first column of the first row.
			if (rs.next())
				sessionNumber = rs.getInt(1);
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log(" Read Session Number: "+sessionNumber);
		} catch (SQLException sqle) {
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10) {
				log.log("Failed to read session number "+sqle.toString());
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle2) {
			}	
		}
		return sessionNumber;
	}

	/**
	 * store the session number in persistent store.
	 *
	 * @param sessNoSE SE's session number
	 * @exception ISyncException if the session number cannot be persisted
	 */
	protected void persistSessionNumber(int sessNoSE) throws ISyncException {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log(" PersistSessionNumber "+sessNoSE);
		Statement stmt = null;
		try {
			if (conn == null)
				conn = openJDBCDatabase();
		} catch (SQLException e) {
			if (log != null )
				log.log(" Can't make connection in persistSessionNumber "+e.toString());
			throw new ISyncException(e.getMessage());
		}

		try {
			stmt = conn.createStatement();
		} catch (SQLException sqle) { }

		createSchema(stmt);
		// A failed create is taken to mean the table already exists. Its rows are then deleted so
		// that the insert leaves one row.
		SQLException sqle = 
			execute(stmt,
				"create table dsy.sessioninfo (sessionNumber int)",
				false);
		if (sqle != null) {
			if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				log.log("Table dsy.sessioninfo exists delete from table");
			sqle = execute(stmt, "delete from dsy.sessioninfo", false);
			if (sqle != null)
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log("Couldn't delete from dsy.sessioninfo ");
		}
		sqle = execute(stmt, 
			       "insert into dsy.sessioninfo values ("+sessNoSE+")",
			       false);
		try {
			// Commits only when auto-commit is off. Commit and close errors are logged, not
			// thrown. A failed insert is reported after the commit attempt.
			if (!conn.getAutoCommit()) {
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log( "Commit sessioninfo");
				conn.commit();
			} else if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10) 
				log.log("No need to commit sessioninfo");
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			if (log != null)
				log.log("Couldn't commit work, or close stmt");
			printSQLExceptions(e);
			e.printStackTrace(stream);
		}
		if (sqle != null) {
			if (log != null)
				log.log( "Insert failed "+sqle.toString());
			printSQLExceptions(sqle);
			throw new ISyncException(sqle.toString());
		}
	}

  	/**
	 * Checks whether the persistent store holds the state of an
	 * unfinished sync.
	 *
	 * @return true if a last subscription was recorded
	 * @exception ISyncException
	 */
	protected final boolean isResumeable() throws ISyncException {
		// Reset first so that a failed read cannot leave an earlier subscription behind.
		lastSubscription = null;
		try {
			readPersistentSyncInfo();
			if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
				log.log("lastSubscription "+lastSubscription);
		} catch (SQLException sqle) {
			// no stored state: nothing to resume
		}

		if (lastSubscription != null)
			return true;
		return false;
	}

	/**
	 * persist the sync information for a subscription:
	 * the phase, the mode, the message number and
	 * the session number
	 *
	 * @param subscriptionName which subscription was sync'd
	 * @param phase the sync phase
	 * @param mode the sync mode
	 * @param msgNO message number in this session
	 * @param sessNoSE the session number
	 * @exception Exception
	 */
	protected void persistSyncInfo(String subscriptionName,
				       int phase,
				       int mode,
				       int msgNO,
				       int sessNoSE) throws Exception {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log("persistSyncInfo "+subscriptionName+" phase "+phase+" mode "+mode+" msgNo "+msgNO+" SE "+sessNoSE);
		if (subscriptionName == null)
			return;
		Statement stmt = conn.createStatement();
		
		// Auto-commit is off so that the drop, create and insert are committed together. It is
		// switched back on after the commit.
		conn.setAutoCommit(false);
		// Dropping first means the table holds only this subscription's row.
		execute(stmt, "drop table dsy.lastsyncstate", true);
		
		// The subscription column is varchar(18). An insert failure is logged, not thrown.
		SQLException sqle = execute(stmt, "create table dsy.lastsyncstate ( subscription varchar(18),  phase int, mode int, msgno int, sessno int)", false);
		if (sqle != null) {
			if (log != null)
				log.log( "Can't create dsy.lastsyncstate");
			printSQLExceptions(sqle);
			stmt.close();
			return;
		}
		// quotes in the name are doubled to keep the SQL literal intact
		sqle = execute( stmt,
				"insert into dsy.lastsyncstate values ('"+subscriptionName.replace("'", "''")+"', "+phase+", "+mode+", "+msgNO+", "+sessNoSE+")",
				false);
		
		conn.commit();
		conn.setAutoCommit(true);

		if (sqle != null) {
			if (log != null)
				log.log( "Can't insert into dsy.lastsyncstate");
			printSQLExceptions(sqle);
		}
		stmt.close();
	}
	
	protected void readPersistentSyncInfo() throws SQLException {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log( "readPersistentSyncInfo");
		Statement stmt = conn.createStatement();
		// Throws if dsy.lastsyncstate does not exist. isResumeable treats that as nothing to
		// resume.
		ResultSet rs = stmt.executeQuery("select * from dsy.lastsyncstate");
		try { 
			lastSubscription = null;
			// If several rows exist, the last row read wins. persistSyncInfo recreates the table
			// with one row.
			while (rs.next()) {
				lastSubscription = rs.getString(1);
				lastPhase = rs.getInt(2);
				lastMode = rs.getInt(3);
				lastMsgNO = rs.getInt(4);
				lastSessNoSE = rs.getInt(5);
				if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
					log.log("Got "+lastSubscription+" p "+lastPhase+
						" mode "+lastMode+" msg "+lastMsgNO+" se "+lastSessNoSE);
			}
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * clear persistent store about this sync's info
	 */
	protected void clearPersistentSyncInfo() {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			log.log( "clearPersisentSyncInfo");
		try {
			Statement stmt = conn.createStatement();
			// Dropping the table clears the state, so isResumeable then returns false.
			execute(stmt, "drop table dsy.lastsyncstate", true);
			stmt.close();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("clearPersistentSyncInfo: Can't create stmt or close stmt");
		}
	}

	/**
	 * Reports an error through writeError.
	 *
	 * @param error A string describing the error
	 *
	 * @exception IOException Thrown upon error reporting
	 */
	protected final void postError(String error) throws IOException {
		if (log != null && DB2jDebug.DB2j_DEBUG)
			log.log("postError: "+error);
		writeError(0, error);
	}

	/**
	 * Writes the configuration database.
	 *
	 * @param subSets subscriptions to process
	 * @param syncMode the sync mode
	 *
	 * @exception IOException Thrown when there is a major I/O error.
	 */
	protected final void sendConfigDB(Vector subSets, int syncMode) 
			throws IOException
    {
		if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 2)
			log.log("sendConfigDB: mode "+syncMode);
		try { 
			// SQL failures here are only logged, so sendConfigDB throws only IOException.
			writeConfigDB();
		} catch (SQLException e) {
			if (log != null)
				log.log(" writeConfigDB from sendConfigDB failed "+e.toString());
		}
	}

	/**
	 * The writeCmd overloads do nothing in this provider.
	 */
	protected void writeCmd(byte cmd) throws IOException {
    }

	protected void writeCmd(byte cmd, String val) throws IOException {
    }

	protected void writeCmd(byte cmd, int val) throws IOException {
    }

	protected void writeError(int httpres, String message) throws IOException {
		notifyListener(418,
			       message+": http result "+httpres,
			       5,
			       (Exception)null);
	}
}
