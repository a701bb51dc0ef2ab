package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.StringTokenizer;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver
{
	//---------------------------------------------------------------
	// Data Members
	//---------------------------------------------------------------
	protected short dbType = 1;
	private String controlJdbcUrl; //maybe modified
	protected Connection conn;
	private Connection ctlDbConn;
	protected String targetDir;
	private int collectSubsStatCount;
	private int collectSyncStatCount;
	private int collectTraceCount;


	protected void log_sync_stats(int syncOpID, String user, String deviceId, 
	                              long start, long endSync,long serverts,
	                              String stat)
	{
		String func="log_sync_stats";		
		Connection c = getUploadTraceConn();
		if (c==null)
			return;
		if (!checkedCollectSize)
			checkDefDbStatsSize(c, true);
		if (collectSyncStatCount >= pruneCount)
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>25)
			traceln(func, "Do Not Collect SYNC, have "+collectSyncStatCount);
			return;
		}
		
		final String insert = "insert into DSY_STATS values ( ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement pstmt = null;	
		int cnt = 0;
		int retry=0;
		// At most two attempts are made. A missing table is created after the first failure and
		// then the insert is retried. A duplicate key means the row is already there and is not an
		// error.
		while (true)
			{
			try { 
			pstmt = c.prepareStatement(insert);			
			pstmt.setString (1, user);	//UserID	
			pstmt.setString (2, deviceId); //DeviceID	
			pstmt.setInt    (3, syncOpID);		 //SyncOpID	
			Timestamp st = new Timestamp(start);
			pstmt.setTimestamp(4, st);	 //StartTS	
			// Both StartTS and ServerTS take the start time.
			pstmt.setTimestamp(5, st); 		 //ServerTS	
		   // Elapsed milliseconds are narrowed to int to fit the SyncTime INT column.
		   pstmt.setInt(6, (int)(endSync-start));	 //SyncTime	
			pstmt.setString(7, stat);
			cnt = pstmt.executeUpdate();
			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
				traceln(func, "Inserted "+cnt+" row");		
			return;
			      }
		   	catch (SQLException sqle)
		   	{      if (isDuplicateKey(sqle)) return;
		   			 if (retry == 0 && tableDoesNotExist(sqle))
		   			 {
		   	if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
		   		traceln(func,"table doesn't exist");
		   	try
		   		{
  	  		   createUploadTraceTables(c);
  	  			}
  	  	catch (SQLException sqle2)
      	{
      	// If the tables cannot be created, the statistics are dropped without further notice.
      	return;
      	}
  			}
		else
			{
 			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
 				traceln(func,"Insert to DSY_STATS failed");			 		
 			printSQLExceptions(sqle);
			}
		// Other SQL errors are printed and tried once more.
		if (++retry < 2)
		  continue;			
  		 	}
		break;
    }
    return;
	}    


	protected void log_subs_stats(ISSSet subSet, int syncOpID, String user, String deviceId, 
	ISyncSubscription subscription, Hashtable ht, int syncMode,
	int status, int dsyerror )
{
		String func="log_subs_stats";
		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
			traceln(func,"");

		// This early exit avoids opening the control connection when the cap is already reached.
		if (collectSubsStatCount >= pruneCount)
		{
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>15)
			traceln(func, "Do Not Collect, have "+collectSubsStatCount);
			return;
		}
	ISyncSubscriptionImpl sub = (ISyncSubscriptionImpl) subscription;
	FileSubscription fileSub = null;
	if (subscription instanceof FileSubscription)
	 fileSub = (FileSubscription) subscription;
	Connection c = getUploadTraceConn();
	if (c==null)
		return;
	if (!checkedCollectSize)
		checkDefDbStatsSize(c, true);
	if (collectSubsStatCount >= pruneCount)
	{
		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
		traceln(func, "Do Not Collect SUBS_STATS, have "+collectSubsStatCount);
		return;
	}	
	// There is no column list, so the 23 values must follow the DSY_SUBS_STATS create order
	// exactly.
	final String insert = "insert into DSY_SUBS_STATS values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	PreparedStatement pstmt = null;	
	int cnt = 0;
	if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
		traceln(func, sub.toString());
		
	int retry=0;
	while (true)
	{	
		try { 
		pstmt = c.prepareStatement(insert);
		int col=1;			
		pstmt.setString (col++, user);	//UserID	
		pstmt.setString (col++, deviceId); //DeviceID	
		pstmt.setInt(col++, syncOpID);		 //SyncOpID	
		pstmt.setInt(col++, sessNoSE);	//SessionID	

		pstmt.setString(col++,sub.getId());
		String subName = sub.getName();
		// A blank or null subscription name is stored as "Configuration".
		if (subName == null || subName.trim().length() == 0)
				subName = "Configuration";
		pstmt.setString (col++, subName);
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		pstmt.setTimestamp(col++, ts); 		 //ClientTS	
		// A disabled subscription set gets a null ServerTS and status "x".
		if (! subSet.isEnabled())
			pstmt.setNull(col++, java.sql.Types.TIMESTAMP);
		else
			pstmt.setTimestamp(col++, ts); 		 //ServerTS	

		if (syncMode==2)
	 		pstmt.setString    (col++, "R");  //SyncMode
	 	else
	 		pstmt.setString    (col++, "S"); 
	 
	 	if (resuming)		
			pstmt.setString    (col++, "T");  //Resume
	 	else
			pstmt.setString    (col++, "F"); 
	 	
	 	//Status

		if (! subSet.isEnabled())
	 	pstmt.setString (col++, "x");  
	 	else
	 	{
	 	// Status codes are mapped as follows: 0 to S, -2 to C, -1 to F, and 204 or 99 to N.
	 	if (status==0)
	 		pstmt.setString (col++, "S");  
	 	else if (status==-2)
	 		pstmt.setString (col++, "C");  
	 	else if (status==-1)
	 		pstmt.setString (col++, "F");
	 	else if (status==204 || status==99)
	 		pstmt.setString (col++, "N");	 	
	 	}
		pstmt.setInt (col++, dsyerror);		//DSYCErr

		int msgs = parseProperty(ht,"isync.protocol.messages.number"); 
		pstmt.setInt    (col++, msgs);		//TotReq
		pstmt.setInt    (col++, 0);				//FailedReq
	
		pstmt.setInt    (col++, perSubscriptionSent);			//BytesSent
		pstmt.setInt    (col++, perSubscriptionReceived);		//BytesRecv
		pstmt.setInt    (col++, (int)perSubscriptionSendTime);		//SendTime
		// For file subscriptions, RecvTime is the file I/O time. Applied counts bytes read and
		// Uploaded stays 0.
		if (fileSub==null)
			pstmt.setInt    (col++, (int)perSubscriptionReceiveTime);		//RecvTime
		else
			pstmt.setInt    (col++, (int)fileSub.getIOTime());		//RecvTime
		
		
		pstmt.setInt(col++, (int)perSubscriptionBuildTime);		//BuildTime
		pstmt.setInt(col++, (int)perSubscriptionApplyTime);		//ApplyTime	
		long subTime = perSubscriptionTime;		//TotalTime
		pstmt.setInt(col++, (int)subTime);
			
		int up=0, down=0;
		if (fileSub==null)	
		{	
		 down = parseProperty(ht,"isync.database.rows.received.number"); 
		 up = parseProperty(ht,"isync.database.rows.sent.number");
		}
		else
		{
			down = (int)fileSub.getBytesRead();
		}
		pstmt.setInt(col++, up);	//Uploaded
		pstmt.setInt(col++, down);	//Applied

		cnt = pstmt.executeUpdate();

		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.DB2j_LEVEL>5)
			traceln(func, "Inserted "+cnt+" row");
		return;
		      }	
	   	catch (SQLException sqle)
      {      
      sqle.getSQLState();
 	if (isDuplicateKey(sqle)) return;
 	
		 if (retry == 0 && tableDoesNotExist(sqle))
		 {
   	if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
   		traceln(func,"table doesn't exist");
   	try
   		{
  	   createUploadTraceTables(c);
		   }
    	catch (SQLException sqle2)
    	{
    	return; 
    	}
  	}
		else
			{
 			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
 				traceln(func,"Insert to DSY_STATS failed");			 		
 			printSQLExceptions(sqle);
			}
		if (++retry < 2)
		  continue;			
		 	}
		break;	
}
	return;
}    

/**
 * Sums every integer in a value such as "[3,4,5]", giving 12. Brackets and commas are treated as
 * delimiters. Tokens that are not numbers are traced and ignored. A null table, name or value
 * gives 0.
 */
private int parseProperty(Hashtable ht, String name)
{
	if (ht == null || name == null)
		return 0;
	
	String p=(String) ht.get(name);
	
	if (p==null)
		return 0;
	
	int v=0;
	StringTokenizer tok = new StringTokenizer(p,"[,]");
	while (tok.hasMoreElements())
	{
		String y = (String) tok.nextElement();
		try 
		{
			v += Integer.parseInt(y);
		}
		catch(NumberFormatException nfe)
		{
			traceln("parseProperty",nfe.toString());
		}
	}
	return v;
}



/**
 * The connection is cached once opened. It uses the control URL if one is set, otherwise the
 * default connection. Null means statistics are not recorded.
 */
private Connection getUploadTraceConn()
{	
		if (ctlDbConn!=null)
			return ctlDbConn;
		try
		{					
		if (controlJdbcUrl != null)
		{
			// For dbType 1 the target directory is added to the URL, so the control database is
			// opened there.
			if (dbType == 1 && targetDir!=null)
				controlJdbcUrl = addPathToJdbcUrl(controlJdbcUrl, targetDir);	
				
	      ctlDbConn = openJDBCDatabase(true);
		}
		
		if (ctlDbConn==null)
			ctlDbConn = getDefaultConnection();					
	}
		catch (SQLException sqle)
		{
			final String func="getUploadTraceConn";
			traceln(func,"Could not open ctrldb "+controlJdbcUrl);
			traceException(func, sqle);
			return null;			
		}					

	return ctlDbConn;
}    


/**
 * The three tables are created in turn. A failure stops the remaining ones, and the statement is
 * closed in any case.
 */
private void createUploadTraceTables(Connection c)throws SQLException
{
	final String func = "createUploadTraceTable";	
 Statement stmt = null;
	try {stmt = c.createStatement();}
	catch (SQLException sqle)
	{
	 traceln(func,"Create Statement failed ");
	 printSQLExceptions(sqle);
	 throw sqle;
	}
	try
	{
	createUploadTraceTable(c, stmt,"DSY_TRACE",
	 "create table DSY_TRACE (" +
	 "UserID\tVARCHAR(254),"+
	 "DeviceID\tVARCHAR(56) NOT NULL,"	+     
	 "SyncOpID\tINT NOT NULL,"+
	 "LineNo\tINT NOT NULL," +
	 "LogTime\tTIMESTAMP,"	+		 
	 "DSYCode\tCHAR(9),"+
	 "Msg\t\tVARCHAR(256),"+
	 "PRIMARY KEY (SyncOpID, DeviceID, LineNo)"+
	")");
	createUploadTraceTable(c, stmt,"DSY_STATS",
	"create table DSY_STATS (" +
	"UserID\tVARCHAR(254),"+
	"DeviceID\tVARCHAR(56) NOT NULL,"	+     
	"SyncOpID\tINT NOT NULL,"+
 "StartTS \tTIMESTAMP,"+		 
 "ServerTS\tTIMESTAMP,"+		 	
	"SyncTime\tINT,"+
	"Status\tCHAR(4),"+
	"PRIMARY KEY (SyncOpID, DeviceID)"+
	")");				
	   
	createUploadTraceTable(c, stmt,"DSY_SUBS_STATS",
	"create table DSY_SUBS_STATS (" +
	"UserID\tVARCHAR(254),"+
	"DeviceID\tVARCHAR(56) NOT NULL,"	+     
	"SyncOpID\tINT NOT NULL,"+
	"SessionID\tINT NOT NULL,"+
	"SubsID\tVARCHAR(30),"+
	"SubsName\tVARCHAR(20),"+  
	"ClientTS\tTIMESTAMP,"+		 		//client send
 	"ServerTS\tTIMESTAMP,"+		 			//server rec 
	"SyncMode\t\tCHAR(1),"+
	"Resume\tCHAR(1),"+
	"Status\tCHAR(1),"    +				
 "DSYCError INT,"	+    		  	//Info at end of sync		 
	"TotalRequests\tINT,"	+
	"FailedRequests\tINT,"	+			 	
	"BytesSent\tINT,"+
  "BytesRecv\tINT,"+		 	
	"SendTime\tINT,"+
  "RecvTime\tINT,"+		 	
  "BuildTime\tINT,"  +
  "ApplyTime\tINT,"+
  "TotalTime\tINT,"+
  "UnitsUploaded\tINT,"+
   "UnitsApplied\tINT,"+
	"PRIMARY KEY (SyncOpID, DeviceID, SessionID)"+
	")");
	}
	finally
	{
		closeStatement(stmt);	
	}
	return;	
}

	private void createUploadTraceTable(Connection c, Statement stmt,String tableName, String createStmt)throws SQLException
	{
		final String func = "createUploadTraceTable";
		CSTableMetaData csrs = null;
	try 
	{
		if (trace)
			traceln("DSYC000I: " +"createUploadTraceTable "+createStmt); 
		stmt.execute(createStmt);
		csrs = new CSTableMetaData(false, tableName, createStmt, null, log,false,null, 0);
	}
	catch (SQLException sqle)
	{
		// An existing table is left as it is, and no triggers are created for it.
		if (alreadyExist(sqle))
		{
			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
				traceln(func,"Already exists "+tableName);			
			return;
		}
		traceln(func,"Create table failed "+createStmt);
		printSQLExceptions(sqle);
		throw sqle;
	}						
	// createUploadTraceTriggers works on the conn field. It is pointed at the trace connection for
	// the call and always restored afterwards.
	Connection saveConn = conn;
	try
	{
		conn = c;
		createUploadTraceTriggers(csrs);			
	}
	catch (SQLException sqle)
	{
		traceln(func,"Create triggers failed");
		printSQLExceptions(sqle);			
		throw sqle;					
	}
	catch (Exception e)
	{
	 traceln(func,"Create triggers failed "+e.toString());
	 // Non-SQL failures are rethrown as SQLException so callers handle a single exception type.
	 throw new SQLException(e.toString());
	}
	finally
	{
		conn = saveConn;
	}		
}

private void createUploadTraceTriggers(CSTableMetaData csrs)
throws Exception, SQLException
{

	if (csrs == null)
	{
	    return;
	}
	fillTableMetaData(csrs, true);
	String tableName = csrs.getTableName();
	int numCols = csrs.getNumCols();
	String [] colNames = csrs.getColNames();
	String [] pkColNames = csrs.getPkColNames();
	String schema = csrs.getSchemaName();
	Statement stmt = conn.createStatement();

	String masterHistory = createMasterTableName(schema, tableName);			
	// The master history table is dropped and rebuilt from the current metadata before the insert
	// trigger is created.
	dropTable(stmt, schema, masterHistory);
	createMHTable(csrs, stmt, masterHistory, numCols, colNames, pkColNames);

	final String trigBaseName = checkNameLength(tableName);

	createInsertTrigger(schema, tableName, numCols, pkColNames, colNames, stmt, masterHistory, trigBaseName);
}

protected void uploadTrace(int syncOpID, String user, String deviceId)
	{
	String func = "uploadTrace";
		long start = System.currentTimeMillis();
		Connection c = getUploadTraceConn();
		if (c==null)
			return;
		else if (!checkedCollectSize)
			checkDefDbStatsSize(c, true);
		if (collectTraceCount >= pruneCount)
		{
			traceln(func, "TRACE: Do Not Collect, have "+collectTraceCount);
			return;
		}
		
		if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
			traceln(func, "");
		// The file name is relative unless a target directory is known. That directory is created
		// first if it is missing.
		String trcfile = "trace-isyn";
		String targetDir = getTargetDir();
		if (targetDir != null)
		{
			File dir = new File(targetDir);
			if (!dir.exists())
	  	{
	  		if (!dir.mkdirs() && DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
	  			traceln(func,"mkdirs "+targetDir+" failed");
	   	}
	   		trcfile = targetDir +"/"+trcfile;
		}
	
		// Buffered log output is flushed before the trace file is read.
		try {if (log!=null) log.flush();} 
		catch(IOException ioe){
			traceln(func,"Can't flush log");
		}
		
	PreparedStatement pstmt = null;
	int cnt = 0;
	try 
	{
	 	         FileReader fr = new FileReader(trcfile);
		         LineNumberReader lnr = new LineNumberReader(fr);
		 String line = "insert into DSY_TRACE values (?, ?, ?, ?, ?,?,?)";
		 pstmt = c.prepareStatement(line);
		 Timestamp lastTs = null;
		 boolean endloop=false;
		  while (!endloop)
			 {		 
		    line = lnr.readLine();
			  if (line == null)
			    break;
			    // Only lines containing "DSYC" are uploaded. The text before it, minus one
			    // separator character, must parse as a JDBC timestamp, or the line is skipped.
			    int dsycIndex = line.indexOf("DSYC");			   	
		  		if (dsycIndex <0)
		  			continue;
			    String datepart = line.substring(0,dsycIndex-1);
			    // The code is taken as the 8 characters starting at "DSYC". The message starts 2
			    // characters after the code ends.
			    String dsyCode  = line.substring(dsycIndex, dsycIndex+8);
			    String msg = line.substring(dsycIndex+10);
			    // Longer messages are cut so they fit the Msg VARCHAR(256) column.
			    if (msg.length()>256)
			    	msg = msg.substring(0,255);
			    Timestamp ts = null;
			    //Timestamp was dropped if datepart was not good
			try 
			{
				ts = Timestamp.valueOf(datepart);
				lastTs = ts;
			}
			catch (IllegalArgumentException ia)
			{
				if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>15)
					traceln(func, "IllegalArgumentException "+ia.toString()+" "+datepart);
			}										 
		 	if (ts == null)
		 		continue;
		 	pstmt.setString (1, user);	//UserID	
			pstmt.setString (2, deviceId); //DeviceID	
			pstmt.setInt    (3, syncOpID);		 //SyncOpID	
			// LineNo is the file's own line number, so skipped lines leave gaps. It is part of the
			// DSY_TRACE primary key, which keeps rows from one sync op distinct.
			pstmt.setInt (4,   lnr.getLineNumber());
			pstmt.setTimestamp (5,ts);
			pstmt.setString(6, dsyCode);
			pstmt.setString(7, msg);

			cnt +=pstmt.executeUpdate();
			// Stops after the row that brings this batch plus the earlier count up to pruneCount.
			// For example, with pruneCount 1000 and collectTraceCount 990, the loop ends after 10
			// inserts.
			if (collectTraceCount<0 && cnt >= pruneCount
				|| (cnt+collectTraceCount) >= pruneCount)
			{
				traceln(func,"COLLECT MAX "+(cnt+collectTraceCount));
				endloop = true;	
			}
			}
			if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL>5)
				traceln(func, "Uploaded "+cnt+" trace lines");
			return;
	}
	catch (SQLException sqle)
	{
		traceln(func," "+sqle.toString());
		printSQLExceptions(sqle);							
	}
	catch (FileNotFoundException fnf)
	{
		traceln(func," File not found "+trcfile+" "+fnf.toString());
	}
	catch(IOException ioe)
	{
		traceln(func," File not found "+trcfile+" "+ioe.toString());
	}		
	finally
	{
			long elapsed = System.currentTimeMillis() - start;
	    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL>3)
		    traceln(func, "PERF: upload "+cnt+" trace millis "+elapsed);	    
		    if (pstmt!=null)
		    {
		      try
		      {pstmt.close();}
		      catch (SQLException ignore){}
		    }		
	}
}
}
