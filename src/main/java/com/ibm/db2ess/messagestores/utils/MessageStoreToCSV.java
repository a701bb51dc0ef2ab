/*
 * Exports captured relational change messages from every message store the factory lists into
 * per-table CSV files. export walks the stores and records each store's device, subscription,
 * direction and session in fields. It then hands the store to a decoder that calls back into this
 * handler. startTable and startOperation set the current table, operation and reject flag, which
 * newResultSet reads to pick the target file and columns. Files are grouped under
 * outputDir/devId/subId/in_out/sessId, and the first result set for a file writes two commented
 * header lines of type names and column names. When a store fails, an error report and the raw
 * message bytes are written into that store's directory instead.
 */
package com.ibm.db2ess.messagestores.utils;

import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgHandler;
import com.ibm.db2ess.engines.mdsp.rdb.Default_MdspRDBResultSet;
import com.ibm.db2ess.engines.mdsp.rdb.RelMdspDecoder;
import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreException;
import com.ibm.db2ess.messagestores.MessageStoreFactory;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.JdbcMaster;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Extracts all records found in a series of given {@link MessageStore}s to CSV files.  This
 * will not work if the define control database is different from the one used when the
 * messages were originally captured.
 *
 */
public class MessageStoreToCSV implements RelMsgHandler {

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyyMMddkkmmss");


	/**
	 * Context of the store being exported, set by export before decoding and read by getDir, the
	 * header lines and the error report.
	 */
	private String devId = null;
	private String subId = null;
	private String in_out = null;
	private String sessId = null;

	/**
	 * Set by exportStore once the subscription is known not to be a file or config type;
	 * newResultSet looks up table column metadata through it.
	 */
	private RDbSub rdbSub = null;
    /**
     * Current table, operation and reject flag, filled by the decoder's startTable and
     * startOperation callbacks; newResultSet relies on them being set before it is called.
     */
    private String tableName = null;
    private String operation = null;
    private boolean isReject = false;

	/**
	 * The last file written and the set of all files written decide between appending rows and
	 * starting a new file with headers.
	 */
	private File curExportFile = null;
	private Set exportedFiles = new HashSet();
	
	private File outputDir = null;

	private MessageStoreFactory factory = null;
	
	public MessageStoreToCSV(MessageStoreFactory factory) {
		this.factory = factory;
	}

	/**
	 * @param inputDir
	 * @param outputDir
	 * @throws MessageStoreException
	 */
	public void export(File inputDir, File outputDir) throws MessageStoreException {

		// Only a file-system factory receives the input directory; for other factories inputDir is
		// ignored, and a null inputDir leaves the factory's existing baseDir in place.
		if (inputDir != null && factory instanceof FileSystemStoreFactory) {
			((FileSystemStoreFactory)factory).baseDir = inputDir;		
		}
		
		this.outputDir = outputDir;
		List stores = factory.getAllStores();

		System.out.println("Found "+stores.size()+" unique message stores");

		Iterator it = stores.iterator();
		
		while (it.hasNext()) {
			
			MessageStore store = (MessageStore)it.next();
		
			devId = store.getDeviceId();
			subId = store.getSubId();
			in_out = store.getType();
			sessId = store.getSessionId();
			
			try {
				System.out.println("Exporting devId="+devId+", subId="+subId+", in_out="+in_out+", sessId="+sessId);
				// Any Throwable from one store is caught here, so the remaining stores are still
				// exported.
				this.exportStore(store);	
			} catch (Throwable t) {
				
				System.out.println("Failed to read entire message set");

				// Save the raw messages to the file system for recovery
				File dir = this.getDir(devId, subId, in_out, sessId);
				File errorFile = new File(dir,"error.txt");	
				PrintStream ps = null;
				try {
					ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(errorFile.getAbsolutePath())));
					ps.println("Failed to read entire message set");
					ps.println("devId="+devId);
					ps.println("subId="+subId);
					// These fields hold the last values assigned, which can come from an earlier
					// store if the failure happened before they were set again.
					ps.println("rdbSub="+rdbSub);
					ps.println("tableName="+tableName);
					ps.println("operation="+operation);
					ps.println("dir="+dir);
					ps.println("store="+store);
					t.printStackTrace(ps);
				} catch (IOException ex) {
					t.printStackTrace(System.out);
				} finally {
					if (ps != null) ps.close();
				}



				int numMsgsInStore = store.numberOfMessages();
				int maxMsgNo  = store.maxMessageNumber();
				// Treats the store's messages as a contiguous run ending at the highest number: 5
				// messages with maximum 12 gives numbers 8 through 12.
				int firstMsgNo = maxMsgNo - numMsgsInStore + 1;
	
				for (int i = firstMsgNo; i <= maxMsgNo; i++) {
	
					byte[] msgBytes = store.getMessage(i,0L);
					FileOutputStream fos = null;
					try {
						// Each raw message goes to its own file named after its number, e.g.
						// 8.csv.wbxml; a write failure skips just that message.
						fos = new FileOutputStream(new File(dir,i+".csv.wbxml"));
						fos.write(msgBytes);
					} catch (IOException ex) {
						System.out.println("Failed to close FileOutputStream: "+ex.toString());
						continue;
					} finally {
						if (fos != null) try { fos.close(); } catch (IOException ex) {}
					}
				}
				t.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Returns the output directory for the given store, creating it if needed.
	 */
	private File getDir(String devId, String subId, String in_out, String sessId) {
		char sep = File.separatorChar;
		// Builds outputDir/devId/subId/in_out/sessId; a null part appears as the text "null" in
		// the path.
		File dir = new File(this.outputDir,sep+devId+sep+subId+sep+in_out+sep+sessId+sep);
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}

	/**
	 * @param store
	 * @throws SQLException
	 * @throws IOException
	 * @throws SAXException
	 */
	private void exportStore(MessageStore store) throws SQLException, IOException, SAXException {

		// Column metadata comes from the control database currently loaded, looked up by the
		// store's subscription id.
		Sub sub = MetaData.getSubById(store.getSubId());

		if (sub == null) {
			System.out.println("No meta data available for subId="+store.getSubId());
			return;
		}

		// File and config subscriptions produce no output; every other type is cast to RDbSub
		// below.
		if (sub.isTypeFile() || sub.getType() == Sub.SUB_TYPE_CONFIG) {
			System.out.println("Subscription '"+((Domain)sub).getName()+"' is not of type JDBC or DPROPR");
			return;
		}

		this.rdbSub = (RDbSub)sub;

		RelMdspDecoder decoder = new RelMdspDecoder();
		decoder.setMessageStore(new MessageStore[] {store});
		decoder.setRelBlockDecoder(new Default_MdspRDBResultSet());
		// With this object as handler, the decoder calls startTable, startOperation and
		// newResultSet while startDecoding runs.
		decoder.setMsgHandler(this);
		decoder.startDecoding();

	}


	public void end() throws SAXException {
		
	}

	public void endDatabase(String name, boolean endTransaction) throws SAXException {

		
	
	}

	public void endOperation(String operation, boolean isReject) throws SAXException {


	}

	public void endTable(String tablename) throws SAXException {


	}

	public void newResultSet(RDBResultSet resultSet) throws SAXException {


			// Deletes (operation "remove") carry only the subscribed primary key columns; every
			// other operation carries all subscribed columns.
			MirrorTableInfo tableInfo = rdbSub.getTable(this.tableName).cloneToMirror();

			List cols = this.operation.equals("remove")? tableInfo.getSubscribedPrimaryKeyColumns() : tableInfo.getSubscribedColumns();

		File dir = this.getDir(devId, subId, in_out, sessId);

		// Example: table ORDERS, operation remove, reject block gives ORDERS_remove_rejects.csv;
		// non-reject blocks drop the suffix.
		File newFile = new File(dir, this.tableName+'_'+this.operation+(this.isReject?"_rejects":"")+".csv");

		// Result sets for a file already written append rows without repeating the header. A
		// file not yet written is opened without append and gets the header.
		boolean isNewFile = true;
		// Has the file or table to use changed since the last row was fetched?
		if (newFile.equals(this.curExportFile)) {
			
			// Same file as the previous result set, so rows are appended without a header.
			isNewFile = false;
		} else {

			this.curExportFile = newFile;
			// add returns false when the file was already written earlier in this run, so
			// switching back to it appends rather than truncating.
			isNewFile = this.exportedFiles.add(newFile);
		}

		PrintStream ps = null;	

		try {
			// Opening without append for a new file replaces any same-named file left from an
			// earlier run.
			ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(this.curExportFile.getAbsolutePath(), !isNewFile)));

			if (isNewFile) {

				ps.print("-- ExportFile=");ps.println(this.curExportFile);
				ps.print("-- DeviceId=");ps.println(devId);
				ps.print("-- SubscriptionId=");ps.println(subId);
				ps.print("-- SubscriptionName=");ps.println(rdbSub.getName());
				ps.print("-- SessionId=");ps.println(sessId);
				ps.print("-- ");
				// Reject files carry two extra leading columns: a rejected remove with 3 key
				// columns gives 5 columns per line.
				int numOfCols = cols.size()+(this.isReject?2:0);
				RDbColumnInfo col;
				for (int i = 0; i < numOfCols; i++) {

					if (this.isReject && i < 2) {
						ps.print("\"");
						ps.print(getJavaSQLTypeDescription(Types.VARCHAR));
						ps.print("\"");
						ps.print(",");
					} else {
						col = (RDbColumnInfo)cols.get(this.isReject ? i - 2 : i);
						ps.print("\"");
						ps.print(getJavaSQLTypeDescription(col.getType()));
						ps.print("\"");
						if (i+1 < numOfCols) {
							ps.print(",");
						}
					}
				}
				ps.println();
				ps.print("-- ");		
				for (int i = 0; i < numOfCols; i++) {

					if (this.isReject && i == 0) {
						ps.print("\"");
						ps.print(toCSV("REJECTCODE"));
						ps.print("\"");
						ps.print(",");
					} else if (this.isReject && i == 1) {
						ps.print("\"");
						ps.print(toCSV("REJECTTYPE"));
						ps.print("\"");
						ps.print(",");
					} else {
						col = (RDbColumnInfo)cols.get(this.isReject ? i - 2 : i);
						ps.print("\"");
						ps.print(toCSV(col.getName()));
						ps.print("\"");
						if (i+1 < numOfCols) {
							ps.print(",");
						}
					}
				}
				ps.println();
			}
			int count = 0;
			// The stream stays open for all rows of this result set and is closed in finally, so
			// each result set reopens the file.
			while (resultSet.next()) {
				this.exportTable(resultSet, cols, ps);
				count++;
			}

			System.out.println("file="+this.curExportFile.getAbsolutePath()+", rowCount="+count);

		} catch (Exception ex) {
			ex.printStackTrace();
			// Wrapped to fit the SAXException the handler interface declares.
			throw new SAXException(ex);
		} finally {
			if (ps != null) ps.close();
		}
	}

	/**
	 * Writes one CSV line for the current row: numbers bare, dates and times quoted, binary as
	 * x'hex', everything else quoted with inner quotes doubled; a SQL null leaves the field empty
	 * between its commas.
	 */
	private void exportTable(RDBResultSet resultSet, List cols, PrintStream ps) throws SQLException {

		RDbColumnInfo col;

		int numOfCols = cols.size()+(this.isReject?2:0);
		for (int i = 0; i < numOfCols; i++) {

			// Reject rows carry two leading VARCHAR columns (reject code and type)
			if (this.isReject && i < 2) {
				// A new column descriptor typed VARCHAR is made for each of the two reject
				// columns, so they are read and written as quoted text.
				col = new JdbcMaster().createColumn();
				col.setType((short) Types.VARCHAR);			
			} else {
				col = (RDbColumnInfo)cols.get(this.isReject ? i - 2 : i);
			}

			
			switch (col.getType()) {

				case Types.BIT:
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.REAL:
				case Types.FLOAT:                       
				case Types.DOUBLE:
				case Types.BIGINT: {            

					String number = resultSet.getString(col);
					// wasNull reports on the value just read, so it must follow the getString
					// call.
					if (!resultSet.wasNull()) {
						ps.print(number);
					}
				} break;

				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP: {

					String times = resultSet.getString(col);

					if (!resultSet.wasNull()) {
						ps.print("\"");
						ps.print(times);
						ps.print("\"");
					}
				} break;

				case Types.BINARY:
				case Types.VARBINARY: 
				case Types.LONGVARBINARY: {

					byte[] bytes = resultSet.getBytes(col);

					if (!resultSet.wasNull()) {
						ps.print("x'");
						// An empty array prints x'' because byteArrayToHexString returns null for
						// empty input.
						ps.print(bytes.length > 0 ? byteArrayToHexString(bytes) : "");
						ps.print("'");
					}
				} break;


				default: {

					String str = resultSet.getString(col);

					if (!resultSet.wasNull()) {
						ps.print("\"");
						ps.print(toCSV(str));
						ps.print("\"");
					}
				}
			}
			// Commas go only between fields, none after the last.
			if (i+1 < numOfCols) ps.print(",");
		}

		ps.println();
	}

	/**
	 * Turns java.sql.Types codes into the names used in the type header line; unlisted codes come
	 * out as their decimal value, e.g. Types.CLOB gives "2005".
	 */
	public static String getJavaSQLTypeDescription(int type) {

		String typeStr = "";
		switch (type) {
		case Types.BIT:
			typeStr = "BIT";
			break;
		case Types.TINYINT:
			typeStr = "TINYINT";
			break;
		case Types.SMALLINT:
			typeStr = "SMALLINT";
			break;
		case Types.INTEGER:
			typeStr = "INTEGER";
			break;
		case Types.BIGINT:
			typeStr = "BIGINT";
			break;
		case Types.FLOAT:
			typeStr = "FLOAT";
			break;
		case Types.REAL:
			typeStr = "REAL";
			break;
		case Types.DOUBLE:
			typeStr = "DOUBLE";
			break;
		case Types.NUMERIC:
			typeStr = "NUMERIC";
			break;
		case Types.DECIMAL:
			typeStr = "DECIMAL";
			break;
		case Types.CHAR:
			typeStr = "CHAR";
			break;
		case Types.VARCHAR:
			typeStr = "VARCHAR";
			break;
		case Types.LONGVARCHAR:
			typeStr = "LONGVARCHAR";
			break;
		case Types.DATE:
			typeStr = "DATE";
			break;
		case Types.TIME:
			typeStr = "TIME";
			break;
		case Types.TIMESTAMP:
			typeStr = "TIMESTAMP";
			break;
		case Types.BINARY:
			typeStr = "BINARY";
			break;
		case Types.VARBINARY:
			typeStr = "VARBINARY";
			break;
		case Types.LONGVARBINARY:
			typeStr = "LONGVARBINARY";
			break;
		case Types.NULL:
			typeStr = "NULL";
			break;
		case Types.OTHER:
			typeStr = "OTHER";
			break;
		case Types.BLOB:
			typeStr = "BLOB";
			break;
		default:
			typeStr = String.valueOf(type);
		break;
		}

		return typeStr;        

	}
	/**
	 * Doubles each double quote for use inside a quoted CSV field: a"b becomes a""b; callers add
	 * the surrounding quotes, and a null name throws NullPointerException at name.length().
	 */
	public static String toCSV(String name) {

		char[] data = new char[name.length()];
		name.getChars(0,name.length(),data, 0);

		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			buff.append(data[i]);				
			if (data[i] == '"') {
				buff.append('"');
			}
		}

		return buff.toString();
	}

	/**
	 * Gives two lowercase hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0aff"; null or empty
	 * input returns null.
	 */
	public static String byteArrayToHexString(byte[] in) {

		int i = 0; 

		if (in == null || in.length <= 0) return null;

		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < in.length) {

			// Pad to eight hex digits so the last two are always the byte value
			int onebyte = (0x000000FF & ((int)in[i]))
			| 0xFFFFFF00;
			// substring(6) keeps the last two of the eight digits: byte 0x0A becomes ffffff0a,
			// giving "0a".
			out.append(Integer.toHexString(onebyte).substring(6));
			i++;
		}
		return new String(out);

	}

	public void start() throws SAXException {
		

	}
	public void startDatabase(String name, boolean useTransaction) throws SAXException {
		

	}

	/**
	 * Stored for newResultSet, which uses both values to choose the output file and its columns.
	 */
	public void startOperation(String operation, boolean isReject) throws SAXException {

		this.isReject = isReject;
		this.operation = operation;

	}
	public void startTable(String tablename) throws SAXException {
		tableName = tablename;
	}

	public void cookies(Map cookies) throws SAXException {}

}
