package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ConflictReader;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import javax.sql.DataSource;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {

    private long openDbTime = 0;
                                    // Type of database: 1 = DB2j, 2 = DB2, 3 = Sybase
    protected short dbType = 1;
    private boolean cloudscapeDB2 = false;

	private String targetJdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver";          	// default driver name
	private String targetJdbcUrl = "jdbc:db2j:syncDB;create=true";                // default url
	private String targetDbUserName = "db2admin"; 
    private String targetDbPassword = "db2admin";
    private String controlJdbcDriver;
    private String controlJdbcUrl;
    private String controlDbUserName;
    private String controlDbPassword;
    
                                        // Name of the file that holds the session info.
	protected String sessInfoFile = "sessinfo";
	private DataSource ds;
    
    protected Connection conn;    // Connection to local device database
                                    
    protected Properties connectionProperties; // connection properties.

	private SyncService service;


    /**
     * For each primary key row in rs, deletes the master table rows whose
     * change type is param1 or param2 and sets the change type of the rows
     * with oldChgType to newChgType.  The prepared statements are created
     * on first use and kept in pstmts.
     *
     * Returns the number of rows deleted and updated.
     */
    private int deleteUpdateMH(ResultSet rs, PreparedStatement[] pstmts,
                               String masterTableName, String oldChgType, String newChgType,
                               String param1, String param2, int numCols, int numPks, String[] pkColNames) throws SQLException{

		String func="deleteUpdateMH";
		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
			traceln(func, "oldChg " + oldChgType + " newChgType " + newChgType + "p1 " + param1 + " p2 " + param2);

		PreparedStatement deletePstmt=pstmts[0];
       	PreparedStatement updatePstmt=pstmts[1];
       	int cnt = 0;
       	int j,i,t;

       	try
       	{
       		while (rs.next())
       		{
       			traceln(func, "Have a row");

       			// Statements built here are stored back into pstmts, so later calls with the same
       			// array reuse them.
       			if (deletePstmt == null)
       			{
       				String cmd = buildDelete( masterTableName, numCols, pkColNames);

       				cmd += " and (dsychgtype = ?"
       				+ " or dsychgtype = ?)";

		            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		            	traceln(func, "Delete:  " + cmd);
       				deletePstmt = conn.prepareStatement(cmd);
       				pstmts[0] = deletePstmt;
       			}
       			if (updatePstmt == null)
				{
					String cmd = "update " + masterTableName + " set dsychgtype = ? where ";
					boolean wroteOne = false;
					for (i =0; i<numCols; i++ )
					{
						if (pkColNames[i] != null)
						{
							if (wroteOne)
								cmd += " and ";
							else
								wroteOne = true;
							cmd += pkColNames[i] + " = ?";
						}
					}

  					cmd += " and " +  "dsychgtype = ?";
		            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		            	traceln(func, "Update:  " + cmd);
					updatePstmt = conn.prepareStatement(cmd);
					pstmts[1] = updatePstmt;
				}

       			// Key values come from the first numPks columns of rs, matched to the non-null
       			// pkColNames entries in order; the number of those entries must equal numPks or
       			// the placeholders of both statements will not line up.
       			for (j = 1; j <= numPks; j++)
       			{
       				String t1 = rs.getString(j);
		            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		            	traceln(func, "PK " + j + "=" + t1);
       				deletePstmt.setString(j, t1);
       				updatePstmt.setString(j + 1, t1);
       			}
       			// Delete placeholders are the numPks key values, then the two change types to
       			// remove at numPks+1 and numPks+2.
       			deletePstmt.setString(numPks + 1, param1);
       			deletePstmt.setString(numPks + 2, param2);
		        // For each row the delete runs before the update, so a row whose change type is
		        // param1 or param2 is already gone when the update looks for oldChgType.
		        t = deletePstmt.executeUpdate();
		        // cnt adds deleted and updated rows together, so zero means no row of either kind
		        // matched.
		        cnt += t;
		        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		        	traceln(func, "deleted " + t + " rows");
		        updatePstmt.setString(1, newChgType);
       			// Update placeholders are shifted by one against the delete: 1 is the new change
       			// type, 2..numPks+1 are the key values and numPks+2 is the old change type.
       			updatePstmt.setString(numPks + 2, oldChgType);
                t = updatePstmt.executeUpdate();
		        cnt += t;
		        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
		        	traceln(func, "updated " + t + " rows");
       		}
       		if (cnt == 0 )
       		{
       			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
       				traceln(func, "No matches");
       		}
       	}
       	catch (SQLException sqle)
       	{
       		traceln(func, "Failed " + sqle.toString() );
       		if (deletePstmt != null)
       			deletePstmt.close();
       		if (updatePstmt != null)
       			updatePstmt.close();
       		throw sqle;
       	}
       	return cnt;
    }


	/**
	 * This method calls back to the listener to return any conflict errors
	 */
	private void notifyCallbackOfConflicts(ISyncSubscription sub, String schema, String tableName, ResultSet rs,
	                                       int rowOp, boolean readOnlyTable)
	{
    	// rowOp 4 maps to op 1, rowOp 2 to op 3, and every other value to op 2.
    	int op = 2;
    	if (rowOp == 4)
    		op = 1;
    	else if (rowOp == 2)
    		op = 3;

    	String what = "Upload Conflicts";
    	// readOnlyTable only changes the label passed to the ConflictReader.
    	if (readOnlyTable)
    		what = "ReadOnly Table";

    	if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
    		traceln( "notifyCallbackOfConflicts", "op  " + op + " conflicts on tbl " + tableName + " what " + what);
    	ConflictReader cr = new ConflictReaderImpl(service, schema, tableName, rs, op, what);
		notifyListener(2000, sub.getName(), 2, cr);
	}
	

    //   Writes the rows of the ResultSet to "tmpDout".  Binary columns are written as raw bytes,
    //   all other columns as the bytes of their String value; each value is preceded by its
    //   length, and a NULL value is written as the single byte 128.
    //   Closes the ResultSet and returns the number of rows written.
    private int writeDeleteRowsToTemp(String tableName, ResultSet rs, int verb, DataOutputStream tmpDout) throws SQLException, IOException
    {
     	String func="writeDeleteRowsToTemp";

	    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
       		traceln(func, "verb " + verb);

        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
    	try
    	{

    		while(rs.next())
    		{
    			numRows++;
    			String trc = "";
    			for (int i=1;i<=numCols;i++)
        		{
        			int type = rsmd.getColumnType(i);
                	switch (type)
                	{
                   	case Types.BINARY:
                   	case Types.LONGVARBINARY:
                   	case Types.VARBINARY:
                   	case Types.BLOB:
                   		byte[] ba = rs.getBytes(i);
                   		// wasNull must follow the get for the same column. NULL is written as the
                   		// byte 128 in place of a length, so a reader must check for it before
                   		// reading a length.
                   		if (rs.wasNull())          // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                    		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                    			trc += "NULL, ";
                    	}
                    	else
                    	{
			                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20)
		                    	DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());

        	    			int len = ba.length;
                    		writeWbInt32(len, tmpDout);
                            tmpDout.write(ba,0,len);
                    	}
                    	break;

                 	default:
               			String val = rs.getString(i);
                   		if (rs.wasNull())   // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                    		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                    			trc += "NULL, ";
                    	}
                    	else
                    	{
                            // getBytes() without a charset uses the platform default encoding, so
                            // the length counts bytes of that encoding, not characters.
                            byte [] data = val.getBytes();
        	    			int len = data.length;
                    		if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                    			trc += val + "[len=" + len +  "], ";

                            writeWbInt32(len, tmpDout);

                            tmpDout.write(data,0,len);
                    	}
                    	break;
                	}
        		}
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50)
                	traceln(func, "Added " + "'" + trc + "'");
 	    	}
 	    }
       	finally
       	{
       		// The ResultSet is closed even when a write fails, so callers must not use it
       		// afterwards.
       		if (rs != null)
       			rs.close();
      	}
		if (trace)
			traceln("DSYC000I: Sent to server " + numRows +" records for " + tableName);
    	return numRows;
    }           
        
    //   Uses the key columns of "rs" (all but its last column) to select the rows of "tableName"
    //   that are marked in the master table as inserted ('I') or, for verb 2, updated ('U'), and
    //   writes them to "tmpDout".  Binary columns are written as raw bytes, all other columns as
    //   the bytes of their String value; each value is preceded by its length, and a NULL value
    //   is written as the single byte 128.
    //   Returns the number of rows written.

    private int writeRowsToTemp(ResultSet rs, String masterTableName, String schema, String tableName,
                                int verb, DataOutputStream tmpDout) throws SQLException, IOException
    {
     	String func="writeRowsToTemp";

     	if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
       		traceln(func, verb+ " master " + masterTableName + " schema " + schema + " tablename " + tableName);

    	// Reading the first row checks for an empty result before any statement is created; the
    	// values of that row are not used.
    	if (!rs.next()) 
     	{
    		if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
       			traceln(func, " Empty ResultSet");
       		rs.close();
       		return 0;
       	}

        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();
        int numRows = 0;
        Statement stmt = null;
    	try
    	{
    		stmt = conn.createStatement();

    		// Only the table name is quoted, keeping its case; the schema is used as given. For
    		// example, schema S, table T, master M and key columns ID and NAME give "select t.*
    		// from S."T" t, M m where dsymark = 1 and dsychgtype = 'I' and t.ID= m.ID and t.NAME=
    		// m.NAME".
    		tableName = "\"" + tableName + "\"";
    		if (schema != null)
    		{
    			tableName = schema + "." + tableName;
    		}
            String cmd = "select t.* from " + tableName + " t, " + masterTableName + " m "
    		+ "where dsymark = 1 and dsychgtype = ";
    		
    		// Verb 2 selects updated rows; every other verb selects inserted rows.
    		if (verb == 2)
    			cmd += "'U'";
    		else
    			cmd += "'I'";

    		cmd += " and ";
    		// The loop stops before the last column of rs; only the leading columns are used as
    		// join keys.
    		for (int i=1;i<numCols;i++)
        	{
    			String pkColNames = rsmd.getColumnName(i);
    			if (i>1)
    				cmd += " and ";
    			cmd += "t." +  pkColNames + "= m." + pkColNames;
    		}
  			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
  				traceln(func, " Cmd " + cmd);
     		// The key query is closed before the join query runs, and rs is reassigned so the
     		// finally block closes the join result.
     		rs.close();
     		rs = null;
    		rs = stmt.executeQuery(cmd);        		
            rsmd = rs.getMetaData();
            numCols = rsmd.getColumnCount();
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
				traceln(func, "numCols " + numCols);
    		while(rs.next())
    		{
    			numRows++;	            
    			for (int i=1;i<=numCols;i++)
        		{
        			int type = rsmd.getColumnType(i);
                	switch (type)
                	{
                   	case Types.BINARY:
                   	case Types.LONGVARBINARY:
                   	case Types.VARBINARY:
                   	case Types.BLOB:
                   		byte[] ba = rs.getBytes(i);
                   		if (rs.wasNull())          // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                				traceln(func, "\tNULL col");
                    	}
                    	else
                    	{
			                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20)
		                    	DB2jDebug.printBytes(ba, ba.length, "BIN data cp", log.getStream());

        	    			int len = ba.length;
                    		writeWbInt32(len, tmpDout);
                            tmpDout.write(ba,0,len);
                    	}
                    	break;

                 	default:
               			String val = rs.getString(i);
                   		if (rs.wasNull())   // Test for NULL value
                   		{
                    		tmpDout.writeByte(128);
                			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                				traceln(func, "\tadd NULL col");
                    	}
                    	else
                    	{
                            byte [] data = val.getBytes();
        	    			int len = data.length;
                			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 7)
                				traceln(func, "\tadd col " + val + " len " + len);

                            writeWbInt32(len, tmpDout);

                            tmpDout.write(data,0,len);
                    	}
                    	break;
                	}
        		}
 	    	}
 	    }
       	finally
       	{
       		if (rs != null)
       			rs.close();

       		if (stmt != null)
       			stmt.close();
      	}
		if (trace)
			traceln("DSYC000I: Sent to server " + numRows + " records for " + tableName);
    	return numRows;
    }           

    private boolean jdbcDriverLoaded = false;
    private int collectSubsStatCount;
    private int collectSyncStatCount;
    private int collectTraceCount;
    private int propogateSubsStatCount;
    private int propogateSyncStatCount;
    private int propogateTraceCount;

    //
    //  Opens a JDBC connection to the target database, or to the control
    //  database when controlDB is set (null if no control url is configured).
    //
    private Connection openJDBCDatabase(boolean controlDB)  throws SQLException
    {
    	String func="openJDBCDatabase";
		Connection conn = null;

        long start = System.currentTimeMillis();

        String url = targetJdbcUrl;
		String user = targetDbUserName;
		String pw = targetDbPassword;

		// With no control url, null is returned before any driver is loaded or connection opened.
		if (controlDB) {
			if (controlJdbcUrl == null)
				return null;
    		url = controlJdbcUrl;
			user= controlDbUserName;
			pw = controlDbPassword;
    	} 
		// Both drivers are loaded on the first open of either database, and only once.
		if (!jdbcDriverLoaded)
		{
			loadDriver(targetJdbcDriver);
			if (controlJdbcDriver != null && !controlJdbcDriver.equals(targetJdbcDriver))
				loadDriver(controlJdbcDriver);

			jdbcDriverLoaded = true;
		}
			
    	try
    	{
    		if (!controlDB)
    		{
       			// dbType is set only from the target url; opening the control database leaves it
       			// unchanged, and a url without these prefixes keeps the current value.
       			if (url.startsWith("jdbc:db2:"))
       				dbType = 2;
    			else if (url.startsWith("jdbc:sybase:"))
    				dbType = 3;
    		}

    		if (user != null)
    		{
    			traceln(func, " DB USER " + user);
    			// A configured DataSource takes the place of the url. User and password are passed
    			// only when a user is set; otherwise the url gets connectionProperties.
    			if (ds != null)
    				conn = ds.getConnection(user, pw);
    			else
    				conn = DriverManager.getConnection(url, user, pw);
			}
    		else
    		{
    			if (ds != null)
    				conn = ds.getConnection();
    			else
    				conn = DriverManager.getConnection(url, connectionProperties);
			}

 			// Only the target driver name is checked, and only for dbType 1.
 			if (dbType == 1 && databaseIsCs8(conn, targetJdbcDriver))
				cloudscapeDB2 =true;
       	}
		
		catch (SQLException sqle)
    	{
    		SQLException save = sqle;
    		traceln(func, "Failed to open JDBC connection " + url );

    		// Every exception in the chain is traced, but the first one is rethrown.
    		do
    		{
    			traceln(func, sqle.toString());
    		} while ( (sqle = sqle.getNextException()) != null);

    		throw save;
    	}
        long end = System.currentTimeMillis();
        long t = end-start;

        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3 && log!=null)
			traceln(func,"PERF: Time to open Database (millis) " + t + " url " + url);

		// Both totals grow only on a successful open, control database opens included.
		openDbTime += t;

		perSubDatabaseTime += t;

		// Control database connections get no lock settings
		if (controlDB)
			return conn;
			
       	// Turn down the timeout and deadlocktimeout for cloudscape
       	if (dbType == 1 )
       	{
       		Statement stmt = null;
       		CallableStatement cs = null;

       		// A failure to set the lock timeouts is traced and does not fail the open; the
       		// connection is still returned.
       		try
       		{
   				if (cloudscapeDB2)
        		{
        			// The property prefix and procedure name can be overridden through
        			// serviceProps.
        			String propPrefix = "cloudscape";
        			String x = serviceProps.getProperty("isync.cloudscape.property.prefix");
   					if (x != null)
   					{
   						propPrefix = x;
   					}

        			String methName = "SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY";
        			x = serviceProps.getProperty("isync.setdatabaseproperty.method.name");
   					if (x != null)
   					{
   						methName = x;
   					}

       				cs = conn.prepareCall("CALL " + methName + "(?, ?)");
              	 	cs.setString(1, propPrefix + ".locks.waitTimeout");
               		cs.setString(2, "30");
               		cs.execute();
              		cs.setString(1, propPrefix + ".locks.deadlockTimeout");
             		cs.setString(2, "15");
               		cs.execute();
        		}
				else
				{
				    stmt = conn.createStatement();
					String cmd = "CALL PropertyInfo::setDatabaseProperty('db2j.locks.waitTimeout', '30')";

			       	execute(stmt, cmd, false);

			        cmd = "CALL PropertyInfo::setDatabaseProperty('db2j.locks.deadlockTimeout', '15')";

			        execute(stmt, cmd, false);
				}
        	}
        	catch (SQLException sqle)
        	{
        		traceln(func, "Failed to set lock properties" );
            	printSQLExceptions(sqle);
        	}
        	finally 
        	{
        		try 
        		{
        			if (cs != null)
        				cs.close();
        		}
        		catch (SQLException ignore)
        		{        			
        		}
        		closeStatement(stmt);
        	}
       	}
       	return conn;
    }


	boolean databaseIsCs8(Connection conn, String driver)
	{
		String func="databaseIsCs8";

		if (driver != null)
		{
			// Driver names are checked first; the connection metadata is consulted only when no
			// name rule decides.
			if (driver.equals("com.ibm.db2j.jdbc.DB2jDriver"))
				return false;

			String override_Driver = serviceProps.getProperty("cloudscapeDB2.driver");

			// indexOf(...) > 0 needs the text after the first character, so a driver name that
			// starts with it does not match this rule.
			if (driver.indexOf("ihost.cs.jdbc") > 0
				|| driver.startsWith("org.apache")
				|| (override_Driver != null && driver.equals(override_Driver)))
			{
				return true;
			}
		}
		if (conn == null)
			return false;

		DatabaseMetaData dmd = null;
		try 
		{
			dmd = conn.getMetaData();

			// The major number is the text before the first dot, or the whole version when there
			// is none; "10.2.1" gives 10 and true, "5.1" gives false, and an unparsable number
			// gives false.
			String ver = dmd.getDatabaseProductVersion();

			int index = ver.indexOf(".");
			String num = ver;

			if (index > 0)
				num = ver.substring(0, index);

			int major = 5;
			try
			{
				major = Integer.parseInt(num);

				if (major <= 5)
					return false;	  // major version 5 or below

				return true;		  // major version above 5
			} 
			catch (NumberFormatException nfe) 
			{
			 	traceln(func, "Failed to parse DMD version " +ver);
			}
		}
		catch (SQLException sqle)
		{
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
			{
				traceln(func, " Can't get DMD version : " + sqle.toString());
       			printSQLExceptions(sqle);
       		}
		}
		return false;
	}
	                                      
	
	//   Reads the session number, device id, nonce, server group id, sync operation id,
	//   prune count and persisted state flags from the session info file.
	//   Returns the session number, or 1 if the file cannot be read.

	protected int readSessionInfo() throws ISyncException
	{
		String func="readSessionInfo";

		int sessionNumber = 1;    // default value
                                  
    	FileInputStream fin = null;
    	try
    	{
			fin = new FileInputStream(sessInfoFile);
    		DataInputStream din = new DataInputStream(fin);

	    	// If a later read fails, the number read here is still returned and the fields read so
	    	// far stay set.
	    	sessionNumber = din.readInt();
	    	deviceId = din.readUTF();

	    	// An empty string stands for "not set" and becomes null.
	    	if (deviceId.equals(""))
	    	    deviceId = null;

			nonce = din.readUTF();

		    if (nonce.equals(""))
    			nonce = null;

			serverGroupId = null;

			// Fields after the nonce are optional and read in fixed order only while bytes remain,
			// so a shorter file still loads. syncOpID, pruneCount and persistedStateFlags keep
			// their earlier values when absent, while serverGroupId was reset to null first.
			if (din.available() > 0)
			{
			    serverGroupId = din.readUTF();

			    if (serverGroupId.trim().length() <= 0)
			        serverGroupId = null;
			}
			if (din.available() > 0)
				syncOpID                = din.readInt();

			if (din.available() > 0)
				pruneCount                = din.readInt();

			if (din.available() > 0)
				persistedStateFlags  = din.readInt() & 0xFFFFFFF8;

			// This value is a marker, not a device id: it sets backUpDeviceId to an empty string
			// and clears deviceId.
			if (deviceId != null && deviceId.equals("B_A_C_K_U_P_M_A_R_K"))
			{
			    backUpDeviceId = "";
			    deviceId = null;
			}
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, " Read Session Number: " + sessionNumber + " deviceId " + deviceId
					+ " nonce " + nonce + " grpid " + serverGroupId + " syncOpID " + syncOpID
					+ " persistedState " + persistedStateFlags + " pruneCount " + pruneCount );

    	}
    	catch (IOException ioe)
    	{
           	if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
    			traceln(func, "Failed to read session number " + ioe.toString());
    	}
    	finally
    	{
    		try
    		{
    			if (fin != null)
    				fin.close();
    		}
    		catch(IOException ioe)
    		{
    		}
    	}
		return sessionNumber;	
	}
}
