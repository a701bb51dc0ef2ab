/*
 * Acts as a sync driver that does not use a local database but relays sync traffic through a
 * servlet Message: the constructor takes that Message, the subscription sets and a TableContainer
 * of pending upload rows, and the inherited JavaCommonISync flow calls back into the overrides
 * here. Upload goes through sendModifiedRows and sendTableRows, which look up each subscribed
 * table's rows in the TableContainer and write them to the server stream. Download goes through
 * openTable, readRowData and closeTable, which turn each table header and row received from the
 * server into a command on the Message. The connection hooks wrap an HttpURLConnection passed
 * around as a plain Object, and the persistence, session and listener hooks do nothing or return
 * fixed values, so nothing is kept between sessions.
 */
package com.ibm.mobileservices.isync.filterISync;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.event.ISyncEvent;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Message;
import com.ibm.mobileservices.servlet.filterHandler.TableContainer;
import com.ibm.mobileservices.servlet.filterHandler.TableUploadRows;
import com.ibm.mobileservices.servlet.filterHandler.UploadRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 *  FilterISync sync driver to be plugged into a filter.
 *
 *
 */
public class FilterISync extends JavaCommonISync 
{
    private HttpURLConnection httpConn = null;
    private byte rowData[];
    private int numRows;
    private byte midpData[];
    private ByteArrayInputStream gBin;
    private DataInputStream gDin;
    
    private ISyncEvent syncEvent; // raised events    
    
    /*
     *	This is our set of supported MIDP config subscription types
     */
   private static final int MS_CONFIG_SUBSCRIPTION	= 0x0001;		/* subscription            		*/
   private static final int MS_CONFIG_SUBSET  		= 0x0002;		/* subscriptions set           	*/
    
    // Version of the driver
    private static final int MAJOR_VERSION = 7 << 24;
    /**
     * Each version part sits in its own byte of an int: major in the top byte, then minor, then
     * modification level.
     */
    private static final int MINOR_VERSION = 2 << 16;
    private static final int MOD_VERSION = 1 << 8;
    
    // The request command for this message
    private int commandAction;

    /* stream helpers */
    private Message message;
    
    /*
	 * sync subscription sets container
	 */
 	private Vector subSetInfo;
 	
	 /*
	  * Rows grouped by table
	  */
	 private TableContainer tableContainer;	 
 	
    /**
     *  Constructor. One for each sync session.
     */
    public FilterISync(int commandId,Message message,Vector subscriptionSets, 
    				   TableContainer tabsTmp,
    				   String remoteServerHost, String remoteServerPort,
                       String loginName, String password,String connectOptionsUrlExtension,
					   int protoType,String deviceId,String syncServerCodePage,Log log)
    {                        
        // The server address, credentials, subscription sets and log go to the shared superclass;
        // only the Message, the row container and the command id are kept here.
        super(remoteServerHost, remoteServerPort, loginName, password, connectOptionsUrlExtension, subscriptionSets,
        	  protoType, deviceId,syncServerCodePage,log);
        this.message = message;
        subSetInfo = subscriptionSets;
        if(log!=null &&  ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
			log.log("FilterISync container " + tabsTmp);        
        tableContainer = tabsTmp;
        commandAction = commandId;
    }
    
    /**
     *  Gets the version id.
     */
    public int getVersion()
    {
        // The parts never overlap, so OR-ing them packs them: 7<<24 | 2<<16 | 1<<8 gives
        // 0x07020100, which is 117571840.
        return MAJOR_VERSION | MINOR_VERSION | MOD_VERSION;
    }

	/**
     *  If the client supports a resume feature.
     *
     *  @return  always false, resume is not supported
     */
    public boolean isResumeable()
    {        
    	return false;    
    }
    
    protected final ISyncSubscriptionSet getNewSSS(String subscriptionSetName, String subscriptionSetId, int syncMode)
    {
    	// Every subscription set made for this driver is a FilterSSSet with flag byte 0, which the
    	// casts in the SSS_ methods below depend on.
    	return new FilterSSSet(subscriptionSetName, subscriptionSetId, syncMode,(byte)0,log);
    }

    protected final Vector SSS_getSubscriptions(ISyncSubscriptionSet sss)
    {
    	return ((FilterSSSet) sss).getSubscriptions();
    }

    protected final void SSS_addSubscription(ISyncSubscription sub, ISyncSubscriptionSet sss)
    {
    	// Throws ClassCastException if a subscription or set from another driver is passed in.
    	FISyncSubscription fsub = (FISyncSubscription) sub;    	
    	((FilterSSSet) sss).addSubscription(fsub);
    }

    protected final void SSS_setSyncState(ISyncSubscriptionSet sss, boolean accepted, int syncMode)
    {
    	((FilterSSSet) sss).setSyncState(accepted, syncMode);
    }

//------------------------------
// Java specific Connection related code
//-------------------------------
	private static final String AGENT = "Version" + System.getProperty("java.version")+" Java 2 Standard Edition" ;  
   	private static final int PACKRECORDS = 5;

  	/**
  	 * The connection is only configured here; HttpURLConnection connects when its output or input
  	 * stream is first requested.
  	 */
  	protected final Object openUrlConnection(String url) throws IOException, MalformedURLException
	{
   		HttpURLConnection httpConn = null;
	   	// Open the connection and prepare to POST
    	URL myURL = new URL(url);
    	httpConn = (HttpURLConnection)myURL.openConnection();
    	httpConn.setRequestMethod("POST");
    	httpConn.setRequestProperty("User-Agent",AGENT);
	    httpConn.setRequestProperty("content-type", "application/octet-stream");
	    // Asking the server to close the connection after the response keeps each request on its
	    // own connection.
	    httpConn.setRequestProperty("connection","close");
    	httpConn.setDoInput(true);
    	httpConn.setDoOutput(true);
		return httpConn;
	}
	
	protected final int getContentLength(Object connection) throws IOException
	{
		return ((HttpURLConnection)connection).getContentLength();
	}
	
	protected final DataInputStream getConnectionInputStream(Object connection) throws IOException
	{
		return new DataInputStream(((HttpURLConnection)connection).getInputStream());
	}

	protected final DataOutputStream getConnectionOutputStream(Object connection) throws IOException
	{
		return new DataOutputStream(((HttpURLConnection)connection).getOutputStream());
	}
	
	protected final int getResponseCode(Object connection) throws IOException
	{
		try
		{
			return ((HttpURLConnection)connection).getResponseCode();
		}
		catch( IOException ioe )
		{
			// The error stream is only fetched and logged; the original IOException is still
			// thrown to the caller.
			InputStream in = ((HttpURLConnection)connection).getErrorStream();
			if( log != null )
				log.log( "here is the input stream" + in );
			throw( ioe );
		}
	}
	
	protected final String getHeaderField(Object connection,String fieldName) throws IOException
	{
		return ((HttpURLConnection)connection).getHeaderField(fieldName);
	}

	protected final String getHeaderField(Object connection,int headerNumber) throws IOException
	{
		return ((HttpURLConnection)connection).getHeaderField(headerNumber);
	}
	
	protected final void setRequestProperty(Object connection, String fieldName,String value) throws IOException
	{
		((HttpURLConnection)connection).setRequestProperty(fieldName,value);
	}

	protected final void closeConnection(Object connectionObject) throws IOException
	{
		((HttpURLConnection)connectionObject).disconnect();
	}
//---------------------------------
//---------------------------------
	public final void close() 
	{
		// The superclass is closed first; closing the input stream then ignores any IOException,
		// and the finally block clears the field even when closing fails.
		super.close();
		try
		{
			if(gDin != null)
				gDin.close();
		}
		catch(IOException ioe){}
		finally
		{
			gDin = null;
		}
	}
    protected void persistSyncInfo(String subscriptionName, int mode, int verb, int rec, int session) throws Exception 
    {
    	// resume is not supported by this driver
    }
    protected boolean readPersistentSyncInfo() throws Exception,IOException 
    {
    	// resume is not supported by this driver
    	return false;
    }
    protected void clearPersistentSyncInfo() 
    {
    	// resume is not supported by this driver
    }

    /** 
     * on start sync
     */
    protected void beginSubscriptionSetSync(ISyncSubscription sub, int phase, int httpres) throws Exception 
    {
    }
    /** 
     * on end sync
     */
    protected int endSubscriptionSetSync(ISyncSubscription sub, int res, int phase) throws Exception 
    {
    	// Returning 0 leaves the result the same for every subscription set, as this driver keeps
    	// no per-set state.
    	return 0;
    }
    
    protected void abortSubscriptionSetSync() throws Exception 
    {
    }
   
   	protected final void writeCmd( byte command ) throws IOException 
   	{
    	message.writeCmd( command );
   	}
   
   	protected final void writeCmd( byte command, String value ) throws IOException 
	{
    	message.writeCmd( command, value );
   	}
   
   	protected final void writeCmd( byte command, int value ) throws IOException 
   	{
		message.writeCmd( command, value );
   	}

 	protected final void writeError(int errorCode, String errorMsg) throws IOException
	{
		// Command byte -15 is the error command on the Message; postError below sends the same
		// command with error code 0.
		message.writeError((byte) -15,errorCode,errorMsg);
	}   	
   
	/**
	 * post an error to client
	 */
	protected final void postError( String error ) throws IOException
	{
		if(log != null && ServletDebug.PROTO_DEBUG)
			log.log("postError: " + error);
		
	    message.writeError( (byte) -15, 0, error );
    }
    
    /**
     *  Convert to database format
     *
     *@param  subSets the sync container
     *@param  syncMode The current sync mode
     */
    protected final void sendConfigDB( Vector subSets, int syncMode ) throws IOException
    {     
    	if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
			log.log("sendConfigDB: mode " + syncMode);
    	// Only sync mode 2 writes configuration; any other mode leaves the Message untouched.
    	if(syncMode != 2)
    		return;
 		// Command -48 carries the short value 1, is followed by each subscription set in vector
 		// order, and is closed by command 103.
 		message.writeCmd( (byte) -48, (short) 1 ); 
		
	 	for (int ss = 0; ss < subSets.size(); ss++)
		{
	 		FilterSSSet subSet = (FilterSSSet) subSets.elementAt(ss);
			subSet.writeProtocol(message, subSets != allSubSets);
		}
    	message.writeCmd( (byte) 103 );
    }
    
    /**
     *  Override super method; this method writes out the local changes found in subscription
     *  to 'dout'
     
     * @param subSetSyncMode : the sync mode of the subscription set
     * @param subscription : the subscription
     * @param dout : the output stream to write to 
     * @return : true iff the command writer wrote something
     */
    protected int sendModifiedRows2(ISyncSubscription subscription, DataOutputStream dout) throws IOException
	{
		// Maps the boolean from sendModifiedRows onto the int the superclass expects: 1 if rows
		// were written, 0 if not.
		return sendModifiedRows(subscription, dout) ? 1 : 0;
	}

    protected boolean sendModifiedRows(ISyncSubscription subscription, 
		DataOutputStream dout) throws IOException
	{
		if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
			log.log("sendModifiedRows container " + tableContainer);
    	// With no TableContainer there is nothing to upload, which matches
    	// subscriptionTablesHaveChanges reporting false in that case.
    	if(tableContainer == null)
    	{
			if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
				log.log(" tableContainer null, return false");
    		return false;
    	}
		if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
			log.log("sendModifiedRows: " + subscription.getName());
    	Vector tables = subscription.getTableMetaDataVector();
    	if(tables == null)
    	{
    		if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
				log.log("\tno tables in subscription, return false");
    		return false;
    	}
    	TableContainer tc = tableContainer;
    	
    	// Set once any table has written rows, so the refresh element is written only before the
    	// first table with data.
    	boolean wroteModified = false;
    	
    	for(int t=0;t<tables.size();t++)
    	{
    		TableMetaData rs = (TableMetaData)tables.elementAt(t);
    		String tableName = rs.getTableName();
    		
			if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
				log.log("> > sendModifiedRows: " + tableName);
    	
    		try
    		{

    			// A table without an entry in the container is skipped rather than treated as an
    			// error.
    			TableUploadRows tr = tc.getTURByName(tableName,false);
    			if(tr == null)
    			{
    				if(log != null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
    					log.log(" Nothing for table " + tableName);
    				continue;
    			}
    			if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
					log.log(" Found " + tr);
    			// Passing the current flag lets sendTableRows write the subscription's refresh
    			// element only for the first table that sends rows.
    			boolean sent = sendTableRows( tr, subscription,tableName,dout,wroteModified);
    			if(sent)
    				wroteModified = true;
    		}
    		catch(Exception ilve)
    		{
    			// IOExceptions pass through unchanged; any other exception is wrapped in an
    			// IOException holding its text, as the method declares only IOException.
    			if(ilve instanceof IOException)
    				throw (IOException)ilve;
    			throw new IOException(ilve.toString());
    		}
    	}// for each table in subscription
    	
       	//
		// OK : flag to midp driver that stuff may come
		//
		if(wroteModified)
		{
    		// One trailing byte 1 follows all tables, telling the receiving driver that row data
    		// may follow; nothing is written when no table had rows.
    		dout.writeByte(1);    
			return true;
		}
		return wroteModified;
	}// end sendModifiedRows   
   

        protected void markRowsSent(ISyncSubscription subscription ) throws IOException
        {
        }

        protected boolean subscriptionTablesHaveChanges(ISyncSubscription subscription)
        {
        	// Only reports whether a container exists, not whether it holds rows for this
        	// subscription's tables.
        	return tableContainer != null;
        }
    
	private final boolean sendTableRows( TableUploadRows tr, ISyncSubscription subscription, 
			String tabName,DataOutputStream dout,boolean wroteOneAlready) throws IOException
	{
		DataOutputStream ldout = dout;
		Vector dRows = tr.getDeleteRows();
       	Vector iRows = tr.getInsertRows();
       	Vector uRows = tr.getUpdateRows();
		
		// Returns true whenever at least one of the three vectors is non-null, even if all of them
		// are empty.
		if(dRows == null && iRows == null && uRows == null)
		 return false;
		 
		DataOutputStream tmpDout = null;
		try
		{
			// The refresh element goes to the real output stream before any table data, and only
			// for the first table written in this subscription.
			if(!wroteOneAlready)
				this.writeSyncRefreshElement(subscription,true,ldout);
	
			// Rows are gathered in memory first so each group can be handed to writeCData as a
			// whole, in the order deletes, inserts, updates.
			ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
			tmpDout = new DataOutputStream(tmpBout);
			
	    		
			if(dRows != null && dRows.size() > 0)
			{
				if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
					log.log(" Have Delete Rows " + dRows.size() );
				this.writeRowsToTemp(dRows,tmpDout);
				writeCData(ldout,tabName, "remove", tmpBout);
			}
			
			if(iRows != null && iRows.size() > 0)
			{
				if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
					log.log(" Have Insert Rows " + iRows.size() );
				this.writeRowsToTemp(iRows,tmpDout);
				writeCData(ldout,tabName, "insert", tmpBout);
			}
			
			if(uRows != null && uRows.size() > 0)
			{
				if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 2)
					log.log(" Have Update Rows " + uRows.size() );
				this.writeRowsToTemp(uRows,tmpDout);
				writeCData(ldout,tabName, "update", tmpBout);
			}
		}
		finally
		{
			if(tmpDout != null)
				tmpDout.close();
		}
		return true;
	}
	
	private void writeRowsToTemp(Vector rows,DataOutputStream tmpDout) throws IOException
	{
		// Each row's stored bytes are copied as they are; no length or separator is added here, so
		// the row data must already carry its own framing.
		for(int r=0;r<rows.size();r++)
		{
			UploadRow ur = (UploadRow)rows.elementAt(r);
			byte[] data = ur.getData();
			int len = data.length;
			if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
				log.log("\tadd row " + len );
			tmpDout.write(data,0,len);

		}
	}

    /**
     *  open the table; always returns null
     */
    protected final TableMetaData openTable(ISyncSubscription sub, String tableName, boolean conflicts,int verb,int msgsSent,int resultMode) throws IOException,Exception
    {
    	if(log!=null &&  ServletDebug.DEBUG && ServletDebug.LEVEL > 2)
    		log.log("openTable: " + tableName);
    	boolean deleteRows = false;  
 
		// Sync mode 2 marks the table so its rows are deleted before the download, command 119;
		// every other mode sends 121 instead.
		if (sub.getSyncMode() == 2) 
		{
			deleteRows = true;
		}
		// Command order per table: -24 with the table name, then 101 if conflicts are reported,
		// then 119 or 121.
		message.writeCmd( (byte) -24, tableName );
    	if(conflicts)
    		message.writeCmd( (byte) 101 );
    	if(deleteRows)
     		message.writeCmd( (byte) 119 );
     	else
     		message.writeCmd( (byte) 121 );
     	
    	if(log!=null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5 )
    		log.log("\t\t> > > > > > > > >Delete rows for " + tableName + 
    			" is " + deleteRows);
    			
		// Resets the row count for the new table; no metadata object exists for this driver, so
		// callers get null.
		numRows = 0;
    	return null;
    }
    
    /**
     *  Override super method; this method closes the table
     */    
    protected void closeTable( ISyncSubscription subscription ) throws Exception
    {  
    	// Command 116 ends the table opened by openTable.
    	message.writeCmd( (byte) 116 );
    }

	/**
	 * Reads the rows of a table and forwards each one as a message;
	 * unread bytes are skipped.
	 */
	protected final int readRowData(DataInputStream isb, ISyncSubscription sub, 
			TableMetaData tab, int dataLength, int verb, boolean conflicts, boolean flushRows) 
			throws IOException,Exception
	{
		byte cmd = 0;
		
		if(log!=null && ServletDebug.DEBUG && ServletDebug.LEVEL > 4)
			log.log("readRowData: " + dataLength + " verb " + verb);
		
		// The verb picks the command each row is sent with: 1 gives -23, 2 gives -21, 4 gives -22;
		// any other verb throws before any input is read.
		switch(verb)
		{
			case 1:
				cmd = -23;	
				break;
			case 2:
				cmd = -21;
				break;
			case 4:
				cmd = -22;
				break;
			default:
			throw new Exception("FilterISync.readRowData: unknown verb mode " +
					verb);
		}
		// Starts with a 128-byte buffer that is reused for every row and only replaced when a row
		// is larger.
		byte rowData[] = new byte[128];		
		int numRows = 0,rowLen;
		try
		{
			while(dataLength > 0)
			{
				// Each row is a 2-byte unsigned length followed by that many bytes, so one row
				// uses rowLen + 2 of dataLength: with dataLength 10 and rowLen 8, one row is read
				// and dataLength reaches 0.
				rowLen = isb.readUnsignedShort();
				dataLength -= 2;
				
				if(log != null && ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 4)
					log.log("rowLen: " + rowLen);

				// A 200-byte row is larger than 128, so the buffer becomes 240 bytes; the 40 spare
				// bytes let slightly larger rows reuse it.
				if(rowLen > rowData.length)
				{
					rowData = new byte[rowLen+40];
				}
				// read row data and publish
				isb.readFully(rowData,0,rowLen);
				dataLength -= rowLen;
				
				// Only the first rowLen bytes are sent, since the buffer may be larger than the
				// row.
				message.write(cmd,rowData,rowLen);
				numRows++;
			}// while more data to be read
			return numRows;
		}
		finally
		{
			// On an exception, or if dataLength went negative, the rest of this block is read and
			// dropped so the stream stays aligned; it does nothing when dataLength is already 0 or
			// below.
			while(dataLength-- > 0)
				isb.readByte();
		}
	}

    protected void readConfigDB() throws IOException,Exception
    {
    }

    protected void writeConfigDB()
    {
    }

    /**
     * @return : current session number
     */
    
    protected int readSessionInfo() 
    {
        // Returns the session number held by the superclass, as this driver stores none of its
        // own.
        return sessNoSE;
    }
    
    /**
     * session number is not stored by this driver
     * @param session number
     */
    
    protected void persistSessionInfo(int session, String deviceId, String nonce, String groupId)
    {        
    }

    protected void saveSessionInfo()
    {
    }

    protected int notifyListener(int numberOfRetries,String host,int port,Exception error, int code) 
    {
    	// Both listener hooks always return 0 and raise no event.
    	return 0;
    }

    protected int notifyListener(int code,String subscrirptionSetName,ISyncSubscription subscription,int subsType,Object rowError,int progress) 
    {
    	return 0;
    }

    // driver does not support update config db
    protected void updateConfigDBSubSetMode(String subSetName, int setMode) 
    {
    }

	protected String mungeCreateStmt(String sql)
	{
		// SQL statements are passed back unchanged.
		return sql;
	}

	protected void applyUpdatesToDatabase(Vector subs) throws ISyncException  
	{
	}

	protected void createEmptyTables(int syncMode,ISyncSubscription sub) 
	{
	}
}
