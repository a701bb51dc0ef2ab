package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.db2j.vti.VtiArgTable;
import com.ibm.mobileservices.isync.db2j.vti.VtiArgs;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

/*
	Used as a background thread to bulk-load received table files
	into the local database
 */
public class SubRefreshData implements Runnable,Serializable
{
    /**
     * Written first by writeObject so the stream starts with a format number; readObject reads it
     * back before any field.
     */
    private static final int    CLASS_VERSION = 1;
    private int 		version = CLASS_VERSION;

    private static final long serialVersionUID = -4833531180437590634L;

    private DB2jSyncDriver  driver;
    private String		jdbcDriver;
    private ISyncSubscriptionImpl sub;
    private String		subName;
    private String		targetDir;
    private String      jdbcUrl;

    /**
     * Load queue in arrival order. run always works on element 0 and removes it only after its
     * data is committed.
     */
    private Vector		csrsList = new Vector();
    private boolean		hasAllTables = false;
    private boolean		die = false;
	private boolean		cloudscapeDB2 = false;
	private long	 totalDataTime = 0;

    /**
     * Shared by every table of one run. Autocommit is off, so each table's insert is committed as
     * its own transaction.
     */
    private Connection conn;//the connection for loading data in the loading phase. make it global variable to improve performance.

	private Properties serviceProps;

    private static final String TABLE_THREAD_FILE = "dsytableState";

    /**
     * The new instance is persisted at once, so a restart can resume from the state file even
     * before any table is loaded.
     */
    public SubRefreshData(DB2jSyncDriver driver,String jdbcDriver,ISyncSubscriptionImpl sub,CSTableMetaData csrs,Properties props)
    {
	String func = "SubRefreshData";

	this.driver = driver;
	this.jdbcDriver = jdbcDriver;
	this.sub = sub;
	this.subName = sub.getName();
	this.targetDir = driver.getTargetDir();

	this.serviceProps = props;

	csrsList.addElement(csrs);

	jdbcUrl = sub.getSubsDirJdbcUrl();

	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
	    traceln(func," sub "+sub+" jdbcUrl "+jdbcUrl);
	// When the subscription has no URL of its own, the driver's target database URL is used.
	if (jdbcUrl == null)
	    jdbcUrl = driver.getTargetJdbcUrl();

	try
	{
	    persistState();
	}
	catch (Exception e)
	{
	    traceln(func,"Failed to persist SubRefreshData state " + e.toString());
	    driver.traceException(func,e);
	}
    }

	/************************************************************************
	 *
	 * This method sets the driver.
	 *
	 * @param newDriver - Object of driver.
	 *
	 */
    private void setDriver(DB2jSyncDriver newDriver)
    {
	driver = newDriver;
    }

    private void setJdbcUrl(String url)
    {
	jdbcUrl = url;
    }

    private void setProperties(Properties props)
    {
        serviceProps = props;
    }

	/************************************************************************
	 *
	 * This method returns the name of the subscription.
	 *
	 * @return subscription name.
	 *
	 */
    String getName()
    {
	return subName;
    }

	/************************************************************************
	 *
	 * getLastTable returns the TableFiles of the last table added to the List
	 *
	 * @return lastTable.
	 *
	 */
    synchronized TableFiles getLastTable()
    {
	if (csrsList == null)
	    return null;

	CSTableMetaData rs = (CSTableMetaData) csrsList.lastElement();
	return rs.getTableFile();
    }

	/************************************************************************
	 *
	 * addMetaData add the current CSTableMetaData Object into vector csrsList
	 * if it does not exist, else replace the existing entry for that table.
     * Newly added entries are written to the persist state.
	 *
	 * @param csrs CSTableMetaData Object.
	 *
	 */
    synchronized void addMetaData(CSTableMetaData csrs)
    {
	String func = "addMetaData";
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
	    traceln(func," csrs "+csrs);
	String tableName = csrs.getTableName();
	CSTableMetaData t_csrs = null;
	for(int i = 0 ; i < csrsList.size() ; i++)
	{
	    t_csrs = (CSTableMetaData)csrsList.elementAt(i);
	    if (t_csrs.getTableName().equals(tableName))
	    {
		csrsList.removeElementAt(i);
		csrsList.insertElementAt(csrs,i);
		return;
	    }
	}
	csrsList.addElement(csrs);

	try
	{
	    persistState();
	}
	catch (Exception e)
	{
	    traceln(func,"Failed to persist SubRefreshData state " + e.toString());
	    driver.traceException(func,e);
	}
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 50)
	    dumpList("add new element");
    }

	/************************************************************************
	 *
	 * flushBuffersToFile flush all buffers to File through flushTables.
	 *
	 * @param currentTable This is a TableFiles Object.
	 * @exception IOException.
	 *
	 */
    void flushBuffersToFile(TableFiles currentTable) throws IOException
    {

	String func = "flushBuffersToFile";
	// An empty list is only traced. flushTables then finds nothing to flush.
	if ((csrsList == null) || (csrsList.size() < 1))
	{
	    if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
		traceln(func,"No tables to flush");
			 
	}
	flushTables(currentTable);
    }

	/************************************************************************
	 *
	 * flushTables go through the csrsList and flush each TableFiles,
	 * stopping after currentTable has been flushed.
	 *
	 * @param currentTable This is a TableFiles Object.
	 * @exception IOException.
	 *
	 */
    synchronized void flushTables(TableFiles currentTable) throws IOException
    {
	String func = "flushTables";
	for(int i = 0 ; i < csrsList.size() ; i++)
	{
	    CSTableMetaData t_csrs = (CSTableMetaData)csrsList.elementAt(i);
	    TableFiles tf = t_csrs.getTableFile();
	    traceln(func,"i="+i+" "+tf);
	    if (tf != null)
	    {
		tf.flush();
		if ((currentTable != null) && (tf == currentTable))
		    return;
	    }
	}
    }

	/************************************************************************
	 *
	 * dumpList prints the dump data to trace file.
	 *
	 * @param m is a String needed to be printed.
	 *
	 */
    private synchronized void dumpList(String m)
    {
	traceln("dl",m);
	if (csrsList.size() < 1)
	{
	    traceln("dl"," list empty");
	    return;
	}
	else
	for(int i = 0 ; i < csrsList.size() ; i++)
	{
	    traceln("dl","i="+i+" "+csrsList.elementAt(i));  
	}
    }


	/************************************************************************
	 *
	 * setHasAllTables make hasAlltables true which means all tables are there.
	 *
	 */
    void setHasAllTables()
    {
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
	    traceln("setHasAllTables","=true");
	hasAllTables = true;
    }

	/************************************************************************
	 *
	 * run handles the bulk insert of the table files into the database.
	 *
	 */
    public void run()
    {
	String func = "run";
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
	    traceln(func," %%%%%%%%%%%%%%%%% SubRefreshData Start Sync");
	CSTableMetaData csrs = null;
	int curCsrs = 0;

	totalDataTime = 0;

	while (((!hasAllTables) || (!die)))
	{
	    if ((hasAllTables) && (csrsList.size() < 1))
	    {
		if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
		    traceln(func," set DIE=true");
		die = true;
	    }
	    if (csrsList.size() < 1)
	    {
		traceln(func,"Waiting on next CSRS");
		try
		{
		    Thread.sleep(3000);
		}
		catch (Exception ugh){}
		continue;
	    }
	    csrs = (CSTableMetaData)csrsList.elementAt(0);
	    TableFiles tableFile = csrs.getTableFile();
	    if ((tableFile == null))
	    {
		if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
		    traceln(func,"NO TABLEFILES yet in csrs for "+csrs.getTableName());
		try
		{
		    Thread.sleep(3000);
		}
		catch (Exception ugh){}
		continue;//no data from CS yet
	    }
	    // An entry already loaded, as one restored after a restart can be, is dropped without
	    // inserting it a second time.
	    if (tableFile.isCommitted())
	    {
		if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
		    traceln(func,"table is commited, remove and continue "+csrs.getTableName());
		synchronized(this)
		{
		    csrsList.remove(0);
		    continue;
		}
	    }

	    if (!tableFile.fileComplete())
	    {
		String fileName = tableFile.getFileName();

		if(fileName == null)
		{
		    fileName = tableFile.getTableName();
		}

		if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
		    traceln(func,"file not complete "+fileName);
		try
		{
		    traceln(func,"WAIT on tableFile: "+fileName);
		    // Waits up to 2s for a notify on the table file, then checks again. If it is still
		    // incomplete, sleeps 3s more and restarts the loop.
		    synchronized (tableFile)
		    {
			tableFile.wait(2000);
		    }
		    traceln(func,"WAIT complete "+fileName);
		}
		catch (Exception ugh){}
		if (tableFile.fileComplete())
		{
		}
		else
		{
		    try
		    {
			Thread.sleep(3000);
		    }
		    catch (Exception ugh){}
                    continue;
		}
	    }

	    try
	    {
		traceln(func,"Handling item "+csrs.toString());
                // open connection 
                if(conn == null) {
                    conn = openJDBCDatabase(jdbcUrl);
                    conn.setAutoCommit(false);
                }
                
		doBulkInsert(csrs);
		if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 25)
		    traceln(func,"COMMIT  "+csrs.getTableName()+" COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT  COMMIT");    
		// Order matters: commit the rows, mark the file committed, drop its reference, then
		// persist. A restart after this point sees the table as done rather than pending.
		conn.commit();
		tableFile.committed();
		csrs.setTableFile(null);

		try
		{
		    persistState();
		}
		catch (Exception e)
		{
		    traceln(func,"Failed to persist SubRefreshData state " + e.toString());
		    driver.traceException(func,e);
		    break; //bail out of thread
		}

	    }
	    catch (SQLException sqle)
	    {
		if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
		    traceln(func,"doBulkInsert failed " + sqle.toString());	
		printSQLExceptions(sqle);
		driver.traceException(func,sqle);
		sqle.printStackTrace();
		break;
	    }
	    catch (Exception e)
	    {
		if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
		    traceln(func,"doBulkInsert failed " + e.toString());	
		driver.traceException(func,e);
		e.printStackTrace();
		break;
	    }

	    // The entry leaves the queue only after a successful commit. The state is persisted again,
	    // so the saved queue no longer lists it.
	    synchronized(this)
	    {
		csrsList.remove(0);
	    }
	    if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 50)
		dumpList("after remove: hasAllTables "+hasAllTables+" die "+die);

	    try
	    {
		persistState();  // comit done so persist the fact
	    }
	    catch (Exception e)
	    {
		traceln(func,"Failed to persist SubRefreshData state " + e.toString());
		driver.traceException(func,e);
		break;   //bail out of thread
	    }
	}

	try {
	    if(conn != null)
                conn.close();   // close connection
        }
        catch (SQLException xx0)
        {
             // should not be the problem we are concerned about do nothing
        }

	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
	    traceln(func," DONE ========================================"+totalDataTime);
    }

	/************************************************************************
	 *
	 * doBulkInsert insert data into DB2.
	 *
	 * @param csrs CSTableMetaData Object.
	 * @return int number of inserted rows.
	 * @exception Exception.
	 *
	 */
    private int doBulkInsert(CSTableMetaData csrs) throws IOException,Exception
    {
	String func = "doBulkInsert";
	csrs.getTableName();
	long start = System.currentTimeMillis();

	TableFiles tableFile = csrs.getTableFile();
	if ((tableFile == null) && ((DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)))
	    return 0;
	String fileName = tableFile.getFileName();

	FileInputStream fin = new FileInputStream(fileName);
	int len = 0;
	int numRows = 0;
	try
	{
	DataInputStream din = new DataInputStream(fin);
	// The byte count of the whole file, read from available() before any data is consumed. It is
	// passed to the reader as the data length.
	len = fin.available();
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 3)
	    traceln(func,"file "+fileName+" len="+len);

	int numCols = csrs.getNumCols();

	if (cloudscapeDB2)
	{
	    numRows = doOptimizedInsert_8(din,conn,csrs,numCols,len);
	}
	else
	{
	    numRows = doOptimizedInsert(din,conn,csrs,numCols,len);
	}
	}
	finally
	{
	    fin.close();
	}

	long elapsed = System.currentTimeMillis()-start;
	totalDataTime += elapsed;
	if( DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
	    traceln(func,"Inserted "+numRows+" rows "+len+" bytes, in "+elapsed+"ms");

	csrs.setRowsReceived(numRows);

	return numRows;
    }

	/************************************************************************
	 *
	 * doOptimizedInsert_8 
	 *
	 *      new reader protocol for cloudscape 8s
	 *
	 * @param din DataInputStream Object
	 * @param conn Connection Object which is used for insert data
	 * @param csrs CSTableMetaData Object which contains the schema name
	 *        and table name etc.
	 * @param numCols number of columns
	 * @param len of the file
	 * @exception SQLException.
	 *
	 */
    private int doOptimizedInsert_8(DataInputStream din,Connection conn,CSTableMetaData csrs,
		int numCols,int len) throws IOException, Exception
    {
	String func = "doOptimizedInsert_8";
	String schema = csrs.getSchemaName();
	String tableName = csrs.getTableName();

	Statement s = null;
	ResultSet rs = null;
	ResultSetMetaData rsmd = null;
	try {
	    s = conn.createStatement();
	    // The false predicate returns no rows; only the column metadata is needed, for the reader
	    // arguments.
	    rs = s.executeQuery("select * from "+(schema != null ? quoteIdentifier(schema) + "." : "")+quoteIdentifier(tableName) + " where 1=0");
	    rsmd = rs.getMetaData();
	}
	finally {
	    if (rs != null)
		rs.close();
	    if (s != null)
		s.close();
	}

	if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
	    traceln(func,"tableName "+tableName+" len "+len);
	String methName = "SYSCS_UTIL.SYSCS_BULK_INSERT";
	// The property isync.bulkinsert.method.name overrides the procedure name, so serviceProps must
	// not be null here.
	String x = serviceProps.getProperty("isync.bulkinsert.method.name");
	if(x != null)
	    methName = x;
	String pstmtString = "call " + methName + " (?, " +
							"'"+quoteLiteral(tableName) +"'," +
							"'com.ibm.mobileservices.isync.db2j.vti.DB2eWbxmlReader', "+
							"?)";
	int cnt;
	int numRows = 0;

	// The key joins table name and identity hash, e.g. table ORDERS with hash 12345 gives
	// "ORDERS12345". This keeps concurrent loads of the same table by different instances apart.
	Integer iHashCode = new Integer(System.identityHashCode(this));
	String hashCode = tableName + iHashCode;

	// register the reader arguments under hashCode for the VTI reader
	VtiArgs va = new VtiArgs(schema, tableName,rsmd,din,len,this.driver,hashCode);
					VtiArgTable.put(hashCode,va);

	if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
	    traceln(func," pstmtString "+pstmtString);
	PreparedStatement pstmt = null;

	int j = 1;
	try 
	{
	    pstmt = conn.prepareStatement(pstmtString);
	    if (schema == null)
		pstmt.setNull(j++,Types.VARCHAR);
	    else
		pstmt.setString(j++,schema);
	    pstmt.setString(j++,hashCode);
	} catch (SQLException sqle) {
	    VtiArgTable.remove(hashCode);
	    traceln(func,"PreparedStatement Failed : ");
	    printSQLExceptions(sqle);
	    driver.traceException(func,sqle);
	    throw sqle;
	}
	
	try
	{
	    try
	    {
		cnt = pstmt.executeUpdate();
		// The update count of the procedure call is replaced by the number of rows the reader
		// actually produced.
		cnt = va.getRowCount();
		if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12)
			traceln(func,"Inserted " + cnt + " row");
	    }
	    catch (SQLException sqle)
	    {
		VtiArgTable.remove(hashCode);
		int cnt1 = va.getRowCount();
		traceln(func," Insert Failed on table '"+tableName+"' row # "+cnt1);
		printSQLExceptions(sqle);
		driver.traceException(func,sqle);
		throw sqle;
	    }
	} catch (Throwable e) {
	    VtiArgTable.remove(hashCode);
	    try 
	    {
		if (pstmt != null)
		    pstmt.close();
	    } catch (SQLException sqle) {}
	    throw e;
	}

	numRows += cnt;

	VtiArgTable.remove(hashCode);
	
	try
	{
	    if (pstmt != null) 
		pstmt.close();
	} catch (SQLException sqle) {}

	traceln(func,"DSYC000I: Inserted "+numRows+" rows");

	return numRows;
    }

	/************************************************************************
	 *
	 * doOptimizedInsert insert DB2j data
	 *
	 * @param din DataInputStream Object
	 * @param conn Connection Object which is used for insert data
	 * @param csrs CSTableMetaData Object which contains the schema name
	 *        and table name etc.
	 * @param numCols number of columns
	 * @param len of the file
	 * @exception SQLException.
	 *
	 */
    private int doOptimizedInsert(DataInputStream din,Connection conn,CSTableMetaData csrs,
		int numCols,int len) throws IOException, Exception
    {
	String func = "doOptimizedInsert";
	String schema = csrs.getSchemaName();
	String tableName = csrs.getTableName();

	// With a schema, the target becomes "S"."T" for schema S and table T. The name handed to the
	// reader becomes S."T", with single quotes doubled by quoteLiteral.
	String targetName = quoteIdentifier(tableName);
	if (schema != null)
	{
	    targetName = quoteIdentifier(schema) + "." + targetName;
	    tableName = schema +".\"" + tableName+"\"";
	}
	if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
	    traceln(func,"tableName "+tableName+" len "+len);
	int cnt;
	String pstmtString = "insert into " + targetName + 
							" PROPERTIES insertMode=bulkInsert select * from "+
							" NEW com.ibm.mobileservices.isync.db2j.vti.DB2eWbxmlReader" + 
							"(getCurrentConnection(), '" +   
							quoteLiteral(tableName) + "', ?, ?, ?) AS T";
	int numRows = 0;

	PreparedStatement pstmt = null;

	if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
	    traceln(func," pstmtString "+pstmtString);
	try 
	{
	    // Parameters in order: the data stream, its byte length, and the driver, all consumed by
	    // the reader constructor in the statement.
	    pstmt = conn.prepareStatement(pstmtString);
	    pstmt.setObject(1, din);
	    pstmt.setInt(2, len);
	    pstmt.setObject(3, driver);
	} 
	catch (SQLException sqle) 
	{
	    traceln(func,"PreparedStatement Failed : ");
	    printSQLExceptions(sqle);
	    driver.traceException(func,sqle);
	    throw sqle;
	}

	try
	{
	    cnt = pstmt.executeUpdate();
	    if(DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12)
		traceln(func,"Inserted " + cnt + " row");
	    
	    numRows += cnt;
	}
	catch (SQLException sqle)
	{
	    traceln(func," Insert Failed ");
	    printSQLExceptions(sqle);
	    driver.traceException(func,sqle);
	    throw sqle;
	}
	finally
	{
	    try 
	    {
		if (pstmt != null)
		    pstmt.close();
	    } 
	    catch (SQLException sqle) {}
	}
	
	traceln(func,"DSYC000I: Inserted "+numRows+" rows");

	return numRows;
    }

    
	/************************************************************************
	 *
	 * persistState write the state to the disk.
	 *
	 */
    private synchronized void persistState() throws IOException,ISyncException
    {
	String func = "persistState";
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 5)
	    traceln(func,"");

	String syncFile = TABLE_THREAD_FILE;
	if(targetDir!=null)
	    syncFile = targetDir+"/"+syncFile;
	FileOutputStream fout = new FileOutputStream(syncFile+".tmp");
	try
	{
	ObjectOutputStream out = new ObjectOutputStream(fout);
	out.writeObject(this);
	out.flush();
	}
	finally
	{
	fout.close();
	}
	if (!renameFile(syncFile+".tmp",syncFile))
	    throw new ISyncException("RENAME FILE "+syncFile+".tmp "+syncFile+" FAILED");
    }

	/************************************************************************
	 *
	 * restoreState restore state object from the disk.
	 * @return SubRefreshData Object
	 * @exception IOException.
	 *
	 */
    static SubRefreshData restoreState(DB2jSyncDriver driver,String targetDir,String jdbcurl,Properties props)
				throws IOException, Exception
    {
	String func = "readState";
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 1)
	    driver.traceln("SubRefreshData",func,"");

	String syncFile = TABLE_THREAD_FILE;
	if(targetDir!=null)
	    syncFile = targetDir+"/"+syncFile;
	FileInputStream fin = null;
	try {
	    fin = new FileInputStream(syncFile);
	    ObjectInputStream in = new ObjectInputStream(fin);
	    SubRefreshData subRefInstance = (SubRefreshData)in.readObject();
	    if(DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
		if((subRefInstance.csrsList!=null)&&(subRefInstance.csrsList.size()>0))
		{
		}
	    subRefInstance.setDriver(driver);
	    subRefInstance.setJdbcUrl(jdbcurl);
	    subRefInstance.setProperties(props);
	    return subRefInstance;
	}
	catch (FileNotFoundException fnf)
	{
	    driver.traceln("SubRefreshData",func,"Failed to subRefreshData state " + fnf.toString());
	    throw fnf;
	}
	catch (Exception e)
	{
	    driver.traceln("SubRefreshData",func,"Failed to subRefreshData state " + e.toString());
	    e.printStackTrace();
	    throw e;
	}
	finally
	{
	    if (fin != null)
		fin.close();
	}
    }



	/************************************************************************
	 *
	 * renameFile rename the state file for persisting the data.
	 *
	 * @param from the name of the old file.
	 * @param to the new name need to rename to.
	 * @return boolean true if rename succes, else false.
	 * @exception IOException
	 *
	 */
    private boolean renameFile(String from,String to) throws IOException
    {
		File src = new File(from);
		File dest = new File(to);
		if(dest.exists())
		{
			if(!dest.delete())
				throw new IOException("Can't delete " + to);
		}
        return src.renameTo(dest);
    }


	/************************************************************************
	 *
	 * setDie sets whether dead or not.
	 *
	 * @param isDie boolean  true means dead.
	 *
	 */
    void setDie(boolean isDie)
    {
		die = isDie;
    }

    /**
     * Not serialized, so a restored instance loads the JDBC driver class again on its first
     * connection.
     */
    boolean jdbcDriverLoaded = false; 
    /**************************************************************************
     *
     * openJDBCDatabase opens the database. It also set the flag cloudscapeDB2 to
     *                  true if the cloudscape DB2 is found.
     *
     * @param url the JDBC url of the database
     * @return Connection, Object
     * @exception SQLException
     *
     */
    private Connection openJDBCDatabase(String url) throws SQLException
    {
	String func = "openJDBCDatabase";
        long start = System.currentTimeMillis();
	Connection conn = null;
	String user = null;
	String pw = null;

	if (jdbcDriverLoaded==false) {
		loadDriver(jdbcDriver);
          jdbcDriverLoaded = true;
	 }
	    
	// user is null at this point, so the connection is opened from the URL alone.
	try
	{
	    if ((user != null))
	    {
		traceln(func," DB USER "+user+" DB PASS ****");
		conn = DriverManager.getConnection(url,user,pw);
	    }
	    else
	    {
		conn = DriverManager.getConnection(url);
	    }
	    // check for cloudscape DB2 symbol
	    if (driver.databaseIsCs8(conn,jdbcDriver))
		cloudscapeDB2 = true;

	}
	catch (SQLException sqle)
	{
	    // The first exception of the chain is kept and rethrown after every linked exception has
	    // been traced.
	    SQLException save = sqle;
	    traceln(func,"Failed to open JDBC connection " + url);
	    do
	    {
		traceln(func,sqle.toString());
	    } while ((sqle = sqle.getNextException()) != null);
	    throw save;
	}

        long end = System.currentTimeMillis();
        long elapsed = end - start;
        if( DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3)
          traceln(func,"PERF: Time to open Database (millis) " + elapsed + " url " + url);

	return conn;
    }


	/***************************************************************************
	 *
	 * loadDriver loads a JDBC Driver via the forName function
	 *
	 * @param driver the class name of the JDBC driver to load
	 * @exception SQLException
	 *
	 */

    private void loadDriver(String driver) throws SQLException
    {
	String func = "loadDriver";
	if(DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 5)
	    traceln(func,driver);
	try
	{
	    Class.forName(driver).newInstance();
	}
	catch (Exception e)
	{
	    traceln(func,"Could not load driver - please check your CLASSPATH '"+driver+"'");
	    System.err.println("Could not load driver - please check your CLASSPATH '"+driver+"'");
	    throw new SQLException(e.toString());
	}
    }

	/***************************************************************************
	 *
	 * printSQLExceptions print the SQLException message.
	 *
	 * @param sqle SQLException chain.
	 *
	 */

    private void printSQLExceptions(SQLException sqle)
    {
	while(sqle != null)
	{
	    traceln("","Error: " + sqle.toString());
	    sqle = sqle.getNextException();
	}
    }

    /**
     * Traces a message through the driver
     */
    private final void traceln(String method,String msg)
    {
		driver.traceln("SubRefreshData",method,msg);
    }

    /**
     * Doubles every occurrence of c, e.g. a"b with '"' gives a""b. The capacity of length+8 is
     * only an initial size; the buffer grows as needed.
     */
    private static String doubleChar(String s, char c)
    {
	StringBuffer sb = new StringBuffer(s.length() + 8);
	for (int i = 0; i < s.length(); i++)
	{
	    char ch = s.charAt(i);
	    sb.append(ch);
	    if (ch == c)
		sb.append(ch);
	}
	return sb.toString();
    }

    private static String quoteIdentifier(String name)
    {
	return "\"" + doubleChar(name, '"') + "\"";
    }

    /**
     * Adds no surrounding quotes; callers place the result between their own single quotes. O'Neil
     * becomes O''Neil.
     */
    private static String quoteLiteral(String value)
    {
	return doubleChar(value, '\'');
    }

    /**
     * Only these fields are saved, and readObject must read them in exactly this order. The
     * driver, connection, subscription, URL and properties are not part of the stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
	out.writeInt(this.version);
	out.writeObject(jdbcDriver);
	out.writeObject(subName);
	out.writeObject(targetDir);
	out.writeObject(csrsList);
	out.writeBoolean(hasAllTables);
	out.writeBoolean(die);
	out.writeBoolean(cloudscapeDB2);
    }

    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
    {
	// The stored version is read and discarded; the instance takes the current class version.
	this.version = CLASS_VERSION;
	
	int tempVersion = in.readInt();

	jdbcDriver = (String)in.readObject();
	subName = (String)in.readObject();
	targetDir = (String)in.readObject();
	csrsList = (Vector)in.readObject();
	hasAllTables = in.readBoolean();
	die = in.readBoolean();
	cloudscapeDB2 = in.readBoolean();
    }

    /**
     * Swaps each restored list entry for the subscription's own metadata with the same table name.
     * An entry stays queued only when that metadata has an uncommitted table file, which is then
     * relinked to it.
     */
    void patchCsrsIntoTableFile(ISyncSubscription sub)
    {
	for(int i = 0 ; i < csrsList.size() ; i++)
	{
	    CSTableMetaData dup_csrs = (CSTableMetaData)csrsList.elementAt(i);
	    String tableName = dup_csrs.getTableName();
	    CSTableMetaData true_csrs = (CSTableMetaData)sub.getTableMetaDataByName(tableName);
	    csrsList.removeElementAt(i);
	    TableFiles tf = true_csrs.getTableFile();
	    if ((tf != null) && (!tf.isCommitted()))
	    {
		csrsList.insertElementAt(true_csrs,i);
		tf.setTableMetaData(true_csrs);
	    }
	    else
	    {
		i--;
	    }
	}
    }

}
