/*
 * Builds the WBXML reply messages that go back to a sync client from relational query results, and
 * splits them into several numbered messages when a size limit is reached. Callers open an
 * operation section with startRefresh or startSynchronize, then a table section with one of the
 * start…Section methods, then add field values and close each row with endRecord; done finishes
 * the last message. Field values are encoded into a per-row buffer, rows collect in a per-section
 * buffer, and that buffer is written into the body builder as one opaque block. For each message
 * the finished body bytes are copied into the header document, and the result is queued on the
 * client session. Errors gathered along the way go into an Errors list at the end, and any failure
 * becomes a ResultAssemblyException carrying a CumulativeError.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.CodeLevel;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.wbxml.CharSetHandler;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;
import com.ibm.mobileservices.xml.builder.WbxmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.Vector;


/**
 * This class builds the output MDSP messages which are sent to the
 * client.  It provides an API which is specific to the data formats
 * of the results, as retrieved from the base relational database.
 **/
public class MessageBuilder
{
	// constants
	private static final int    LENGTH_NULL                = -1;
	private static final String MESSAGEBUILDER             = "MessageBuilder";
	// instance variables
	private        MDSSServlet          mdssServlet_ = null;
	/**
	 * Session that supplies the client id, session number and character set for every message; it
	 * also receives the finished replies.
	 */
	private        ClientSession        clientSession_ = null;
	/**
	 * Client id string; reset parses the part before its first underscore into devType_.
	 */
	private        String               client_ = null;
	/**
	 * Session number kept as text for the header attribute; it is parsed back to an int whenever a
	 * CumulativeError is built.
	 */
	private        String               sessId_ = null;
	/**
	 * Device type taken from the client id: 10 selects binary DataOutputStream field encoding with
	 * a per-row prefix, 11 selects unchanged timestamp text, and any other value uses
	 * length-prefixed encoded text.
	 */
	private        int                  devType_ = -1;
	/**
	 * Limit that msgSizeOkWith compares against header size plus body size plus the size of the
	 * next piece.
	 */
	private        int                  maxMsgSize_ = 0;
	/**
	 * Errors gathered by addCumulativeError; only done writes them, through writeCumulativeErrors.
	 */
	private        Vector               cumErrorVec = null;
	// set to true whenever a row is added to the current message
	// false only when a new message is started
	// a row that does not fit into an empty message is reported as too big
	private        boolean              oneRowInserted_ = false;
	/**
	 * Tag code of the open operation section; reset does not clear it, so recycleMdspMessage can
	 * reopen the same operation in the next message.
	 */
	private        int                  curSyncOp_ = 0;	           // MDSP Operation
	/**
	 * Table name, op and error of the last RDbData node; they survive a flush so the node can be
	 * reopened, and createRDbNode compares them to decide whether a new node is needed.
	 */
	private        String               curRDbTableName_ = null;                 // For re-creating MDSP Nodes 
	private        String               curRDbTableOp_ = null;
	private        String               curRDbTableError_ = null;
	/**
	 * Target database of the open operation, reused when the operation is reopened in a later
	 * message.
	 */
	private        String               curTargetDB_ = null;
	/**
	 * Last message number used; sendCurrentMessage increments it before use, so with
	 * startingMsgNum 0 the first message is numbered 1.
	 */
	private        int                  curMsgNumber_ = 0;                       // For SyncHdr
	// buffers for constructing MDSP Header
	private        WbxmlBuilder         hdrBuilder_ = null;
	/**
	 * Stream behind the header builder; once a message is assembled it holds the whole message,
	 * header plus copied body.
	 */
	private        ByteArrayOutputStream hdrBAOS_ = null;
	// buffers for constructing MDSP 
	private        WbxmlBuilder         bodyBuilder_ = null;
	/**
	 * Stream behind the body builder; reset empties and reuses this same stream object for each
	 * new message.
	 */
	private        ByteArrayOutputStream bodyBAOS_ = null;
	// buffers for accumulating current row in a node
	private        ByteArrayOutputStream curRecBAOS_ = null;
	/**
	 * Created lazily by initCurRecordStream and emptied, not replaced, by endRecord, so every row
	 * shares it.
	 */
	private        DataOutputStream     curRecDOS_ = null;
	// buffers for accumulating entire node
	private        ByteArrayOutputStream allRecBAOS_ = null;
	/**
	 * Replaced by createRDbNode for each table section; holds the rows of the open RDbData node
	 * until they are written as one opaque block.
	 */
	private        DataOutputStream     allRecDOS_ = null;
	/**
	 * Set by done after the last message; from then on each add and start method ignores calls,
	 * either directly or through the method it delegates to.
	 */
	private        boolean              done_ = false;
	/**
	 * Ensures startMdspHeader writes the header tag only once per message, and tells
	 * sendCurrentMessage whether to close it.
	 */
	private        boolean              headerStarted_ = false;
	/**
	 * True while an operation tag is open in the body; reset clears it so each new message starts
	 * with no open section.
	 */
	private        boolean              operationStarted_ = false;
	/**
	 * True while an RDbData tag is open; createRDbNode, done and sendCurrentMessage check it to
	 * decide whether to write pending rows and close the tag.
	 */
	private        boolean              rdbStarted_ = false;
	/**
	 * Character set code from the session; addFieldDataNonUTF compares it with 1013 and 1014 to
	 * decide whether to skip leading bytes.
	 */
	private  int                  charSet_;
	private  CharSetHandler       csHandler_;
	/**
	 * Java encoding name from the handler, passed to String.getBytes for every device type other
	 * than 10.
	 */
	private  String               encoding_;
	// buffer for writing length fields
	private  byte[]               writeLengthBuffer_;
	/**
	 * Five 7-bit groups hold 35 bits, which is enough for any non-negative int length.
	 */
	private  static final int     WRITE_LENGTH_BUFFER_LENGTH = 5;
	public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor Inc. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";
	
	/**
	 * Creates a new MessageBuilder object.
	 **/
	public MessageBuilder( MDSSServlet mdssServlet
			     , ClientSession clientSession
	                     , CharSetHandler csh
	                     , int maxMsgSize
			     , int startingMsgNum )
	{
		// reset must run first because it stores clientSession_, derives the client id, session
		// and device type, and starts the header; the charset lookup below reads clientSession_.
		if ( DSYUtilities.tracingConstructor() )
		DSYUtilities.traceConstructor( MESSAGEBUILDER, null );
		this.reset( mdssServlet, clientSession, maxMsgSize );
		this.curSyncOp_ = 0;
		this.curRDbTableName_ = null;
		this.curRDbTableOp_   = null;
		this.curRDbTableError_= null;
		this.curTargetDB_ = null;
		this.curMsgNumber_ = startingMsgNum;
		this.cumErrorVec = new Vector();
		charSet_ = clientSession_.getCharSet();
		csHandler_ = CharSetHandlerChooser.getCharSetHandler( charSet_ );
		if ( csHandler_ == null ) {
		DSYUtilities.traceError( "MessageBuilder", "constructor", "cs=" + charSet_ );
		DSYUtilities.traceError( "MessageBuilder", "constructor", "csHandler=" + csHandler_ );
		}
		encoding_ = csHandler_.getEncoding();
		if ( encoding_ == null ) {
		DSYUtilities.traceError( "MessageBuilder", "constructor", "cs=" + charSet_ );
		DSYUtilities.traceError( "MessageBuilder", "constructor", "csHandler=" + csHandler_ );
		DSYUtilities.traceError( "MessageBuilder", "constructor", "enc=" + encoding_ );
		}
		// Scratch buffer that every writeLength call reuses; each encoded length is built at its
		// end.
		this.writeLengthBuffer_   = new byte[WRITE_LENGTH_BUFFER_LENGTH];
	}
	/**
	 * Add a CumulativeError, to be written in the Errors node
	 * of the last message.
	 *
	 * @param error - the cumulative error object.
	 **/
	public void addCumulativeError( CumulativeError error ) throws ResultAssemblyException
	{
		try
		{
			// Errors are only queued here; done writes them after the last table section.
			if (!this.done_)
				this.cumErrorVec.addElement(error);
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	} // addCumulativeError
//------------------------------------------------------------------------------------------/
// Name: addCumulativeErrors                                                                 /
//------------------------------------------------------------------------------------------/
	public void addCumulativeErrors( CumulativeErrorsInfo cumErrInfo ) throws ResultAssemblyException
	{
		try
		{
			if (!this.done_)
			{
				// Errors are added one at a time through addCumulativeError, in the order of the
				// source vector.
				Vector errors = cumErrInfo.getCumulativeErrorsVect();
				for (int i=0; i<errors.size(); ++i)
					addCumulativeError((CumulativeError) errors.elementAt(i));
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	} // addCumulativeErrors
//------------------------------------------------------------------------------------------/
// Name: addFieldDataByte                                                                     /
//------------------------------------------------------------------------------------------/
	public void addFieldDataByte(byte myByte,boolean isNullable,boolean wasNull) throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try
			{
				// Devices other than type 10 receive the value as decimal text through
				// addFieldDataString; for example, byte -5 becomes "-5".
				if (this.devType_ != 10)
				{
					if (wasNull)
						this.addFieldDataString( null, isNullable );
					else
						addFieldDataString(Byte.toString(myByte), isNullable);
				}
				else
				{
					// Binary form: a null flag is written only for a nullable column, and the raw
					// byte only when the value is not null, so a null in a non-nullable column
					// writes nothing at all.
					this.initCurRecordStream();
					if (isNullable)
						this.curRecDOS_.writeBoolean(wasNull);
					// WasNull
					if (!wasNull)
						this.curRecDOS_.writeByte(myByte);
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataBytes                                                                    /
//------------------------------------------------------------------------------------------/
	public void addFieldDataBytes(byte[] data, boolean isNullable) throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try
			{
				// Text devices receive a variable-length length prefix followed by the raw bytes;
				// a null array writes only the null length marker, and isNullable is not consulted
				// on this path.
				if (devType_ != 10)
				{
					this.initCurRecordStream();
					if (data == null)
						this.writeLength(LENGTH_NULL);
					else
					{
						this.writeLength(data.length);
						this.writeBytes(data, 0, data.length);
					}
				}
				else
				{
					// Type 10 receives an optional null flag followed by the raw bytes, with no
					// length prefix.
					this.initCurRecordStream();
					if (isNullable)
						this.curRecDOS_.writeBoolean(data == null);
					// WasNull
					if (data != null)
						this.curRecDOS_.write(data,0,data.length);
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataDate                                                                     /
//------------------------------------------------------------------------------------------/
	public void addFieldDataDate(Date date,boolean isNullable) throws ResultAssemblyException
	{
		// No done_ check is made here; the add methods this delegates to ignore calls after done.
		if (devType_ != 10)
		{
			// Text devices receive Date.toString, which is in yyyy-mm-dd form.
			if (date != null)
				this.addFieldDataString(date.toString(), isNullable);
			else
				this.addFieldDataString(null, isNullable);
		}
		else 
		{
			// A null date goes through addFieldDataLong with wasNull true, so only the null flag
			// is written, and only for a nullable column.
			if (date == null)
			{
				this.addFieldDataLong(0, isNullable, true);
				return;
			}
			String dt = date.toString();
			// Splits the yyyy-mm-dd text on '-'; any missing part stays 0.
			StringTokenizer tok = new StringTokenizer(dt,"-");
			String  yearStr  = null;
			String  monthStr = null;
			String  dayStr   = null;
			if (tok.hasMoreElements())
				yearStr  = tok.nextToken();
			if (tok.hasMoreElements())
				monthStr = tok.nextToken();
			if (tok.hasMoreElements())
				dayStr   = tok.nextToken();
			short year  = 0;
			short month = 0;
			short day   = 0;
			if (yearStr  != null)
				year  = Short.parseShort(yearStr );
			if (monthStr != null)
				month = Short.parseShort(monthStr);
			if (dayStr   != null)
				day   = Short.parseShort(dayStr  );
			// Year goes in the upper 16 bits, month in bits 8 to 15 and day in the low byte; for
			// 2003-07-15 this is 0x07D30000 | 0x0700 | 0x0F = 0x07D3070F.
			int encodedDate = (year << 16) | (month << 8) | (day & 0xFF);
			// Sent as an int with wasNull false, so a nullable column gets a false flag in front
			// of it.
			this.addFieldDataInt(encodedDate,isNullable,false);
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataDouble                                                                   /
//------------------------------------------------------------------------------------------/
	public void addFieldDataDouble( double myDouble, boolean isNullable, boolean wasNull )
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try
			{
				// Text devices receive Double.toString, so 1.5 becomes "1.5"; type 10 receives an
				// optional null flag and eight big-endian bytes.
				if (devType_ != 10)
				{
					if (wasNull)
						this.addFieldDataString(null, isNullable);
					else
						this.addFieldDataString(Double.toString(myDouble), isNullable);
				}
				else
				{
					this.initCurRecordStream();
					if (isNullable)
						this.curRecDOS_.writeBoolean(wasNull);
					// WasNull
					if (!wasNull)
						this.curRecDOS_.writeDouble(myDouble);
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataFloat                                                                    /
//------------------------------------------------------------------------------------------/
	public void addFieldDataFloat(float myFloat, boolean isNullable, boolean wasNull )
		throws ResultAssemblyException
	{
		// Floats always go through addFieldDataString as text, type 10 included, where writeUTF
		// stores the text instead of four float bytes.
		String value = null;
		if (!wasNull)
			value =  Float.toString(myFloat);
		this.addFieldDataString( value, isNullable);
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataInt                                                                      /
//------------------------------------------------------------------------------------------/
	public void addFieldDataInt(int myInt, boolean isNullable, boolean wasNull)
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try
			{
				// Other devices receive decimal text; type 10 receives an optional null flag
				// followed by four big-endian bytes.
				if (devType_ != 10)
				{
					String value = null;
					if (!wasNull)
						value = Integer.toString(myInt);
					this.addFieldDataString(value, isNullable);
				}
				else
				{
					this.initCurRecordStream();
					if (isNullable)
						this.curRecDOS_.writeBoolean(wasNull);
					// WasNull
					if (!wasNull)
						this.curRecDOS_.writeInt(myInt);
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataLong                                                                     /
//------------------------------------------------------------------------------------------/
	public void addFieldDataLong( long myLong, boolean isNullable, boolean wasNull )
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try
			{
				// Type 10 also uses this method for null dates, times and timestamps; with wasNull
				// true only the flag is written, and only when the column is nullable.
				if (devType_ != 10)
				{
					if (wasNull)
						this.addFieldDataString( null, isNullable );
					else
						this.addFieldDataString( Long.toString(myLong), isNullable );
				}
				else
				{
					this.initCurRecordStream();
					if ( isNullable )
						this.curRecDOS_.writeBoolean( wasNull );
					// WasNull
					if ( !wasNull )
						this.curRecDOS_.writeLong( myLong );
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
	/**
	 * Adds the field data String, supporting char sets other than UTF
         *
	**/
	private void addFieldDataNonUTF(String data, boolean isNullable)
	throws ResultAssemblyException
	{
		byte[] dataBytes = null;
		int nullBytes = 0;
		if (!this.done_)
		{
			try
			{
				// Text-device encoding: a variable-length byte count, then the string in the
				// session encoding; a null string writes only the null marker, whatever isNullable
				// says.
				this.initCurRecordStream();
				if (data == null)
					this.writeLength(LENGTH_NULL);  // Nullable indicator
				else
				{
					dataBytes = data.getBytes( encoding_ );
					// For charsets 1013 and 1014, the first two encoded bytes of a non-empty
					// string are dropped from both the count and the data; an empty string keeps
					// its zero count.
					if (    (charSet_ == 1013)
					     || (charSet_ == 1014)
					   )
					{
						if ( dataBytes.length != 0 )
						{
							nullBytes = 2;
						}
					}
        // When the count would go negative, every input and every remaining byte is traced to help
        // diagnose the encoding.
        if ( dataBytes.length - nullBytes < 0 ) {
        	DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "data=" + data );
        	DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "cs=" + charSet_ );
        	DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "csHandler=" + csHandler_ );
        	DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "enc=" + encoding_ );
        	DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "nullBytes=" + nullBytes );
        	DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "dataBytes.length=" + dataBytes.length );
        	DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "dataBytes.length-nullBytes=" + (dataBytes.length-nullBytes) );
        	for ( int i = nullBytes; i < dataBytes.length; i++ )
        		DSYUtilities.traceError( MESSAGEBUILDER, "addFieldDataNonUTF", "[" + i + "] = " + dataBytes[i] );
        }
					// Example: "abc" in a one-byte encoding with nothing skipped gives count 3,
					// written as the single byte 0x03, followed by the three bytes.
					this.writeLength(dataBytes.length - nullBytes);
					this.writeBytes(dataBytes, 0 + nullBytes, dataBytes.length - nullBytes);
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataNumber                                                                   /
//------------------------------------------------------------------------------------------/
	public void addFieldDataNumber(Number bigDecimal, boolean isNullable)
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			// Every Number is sent as its toString text on all device types, type 10 included,
			// where writeUTF stores it; null becomes a null value.
			String value = null;
			if (bigDecimal != null)
				value = bigDecimal.toString();
			this.addFieldDataString(value, isNullable);		
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataShort                                                                    /
//------------------------------------------------------------------------------------------/
	public void addFieldDataShort( short myShort, boolean isNullable, boolean wasNull )
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try
			{
				// Other devices receive decimal text; type 10 receives an optional null flag
				// followed by two big-endian bytes.
				if ( this.devType_ != 10 )
				{
					String value = null;
					if (!wasNull)
						value = Short.toString(myShort);
					this.addFieldDataString(value, isNullable);
				}
				else
				{
					this.initCurRecordStream();
					if (isNullable)
						this.curRecDOS_.writeBoolean(wasNull);
					// WasNull
					if (!wasNull)
						this.curRecDOS_.writeShort(myShort);
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataString                                                                   /
//------------------------------------------------------------------------------------------/
	public void addFieldDataString( String str, boolean isNullable )
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try   
			{
				// On every device type other than 10, each text value ends up in
				// addFieldDataNonUTF.
				if ( this.devType_ != 10 )
				{
					this.addFieldDataNonUTF( str, isNullable );
				}
				else
				{
					// Type 10 receives an optional null flag followed by writeUTF, which writes a
					// two-byte length and modified UTF-8; a string over 65535 encoded bytes
					// throws, and the exception is reported as server.io_error.
					this.initCurRecordStream();
					if (isNullable)
					{
						this.curRecDOS_.writeBoolean(str == null);
					}
					// WasNull
					if (str != null)
						this.curRecDOS_.writeUTF(str);
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		} 
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataTime                                                                     /
//------------------------------------------------------------------------------------------/
	public void addFieldDataTime(Time time, boolean isNullable) throws ResultAssemblyException
	{
		// Text devices receive Time.toString in hh:mm:ss form; the delegated methods handle the
		// done_ check.
		if (devType_ != 10)
		{
			if (time != null)
				this.addFieldDataString( time.toString(), isNullable );
			else
				this.addFieldDataString( null, isNullable );
		}
		else 
		{
			if (time == null)
			{
				this.addFieldDataLong(0, isNullable, true);
				return;
			}
			String tm = time.toString();
			StringTokenizer tok = new StringTokenizer(tm,":");
			String  hourStr = null;
			String  minStr  = null;
			String  secStr  = null;
			if (tok.hasMoreElements())
				hourStr = tok.nextToken();
			if (tok.hasMoreElements())
				minStr  = tok.nextToken();
			if (tok.hasMoreElements())
				secStr  = tok.nextToken();
			short hour   = 0;
			short min    = 0;
			short sec    = 0;
			if (hourStr != null)
				hour  = Short.parseShort(hourStr);
			if (minStr  != null)
				min   = Short.parseShort(minStr );
			if (secStr  != null)
				sec   = Short.parseShort(secStr );
			// Packed the same way as a date: 13:45:30 gives (13 << 16) | (45 << 8) | 30 =
			// 0x000D2D1E.
			int encodedTime = (hour << 16) | (min << 8) | (sec & 0xFF);
			this.addFieldDataInt(encodedTime,isNullable,false);
		}
	}
//------------------------------------------------------------------------------------------/
// Name: addFieldDataTimestamp                                                                /
//------------------------------------------------------------------------------------------/
	public void addFieldDataTimestamp(Timestamp timestamp, boolean isNullable)
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			try
			{
				// Type 11 receives Timestamp.toString unchanged, yyyy-mm-dd hh:mm:ss.f with up to
				// nine fraction digits.
				if ( this.devType_ == 11 )
				{
					if ( timestamp == null )
					{
						this.addFieldDataString( null, isNullable );
					}
					else
					{ 
						String sqlTs = timestamp.toString();
						this.addFieldDataString( sqlTs, isNullable);
					}
				}
				else
				{
					if ( this.devType_ != 10 )
					{
						if ( timestamp == null )
						{
							this.addFieldDataString( null, isNullable );
						}
						else
						{ 
							// Other text devices receive the yyyy-mm-dd-hh.mm.ss.ffffff form: the
							// space at index 10 and the colons at 13 and 16 are replaced, and the
							// text is cut to 26 characters, so 2003-07-15 13:45:30.123456789
							// becomes 2003-07-15-13.45.30.123456, while a shorter fraction such as
							// .0 is kept as is.
							StringBuffer sbTS = new StringBuffer( timestamp.toString() );
							sbTS.setCharAt( 10, '-' );
							sbTS.setCharAt( 13, '.' );
							sbTS.setCharAt( 16, '.' );
							if ( sbTS.length() > 26 )
							{
								sbTS.setLength( 26 );
							}
							this.addFieldDataString( sbTS.toString(), isNullable );
						}
					}
					else 
					{
						if (timestamp == null)
						{
							this.addFieldDataLong(0, isNullable, true);
							return;
						}
						String ts = timestamp.toString();
						// Splitting on colon, dash, dot and space yields year, month, day, hour,
						// minute, second and fraction; only the first six tokens are read, so the
						// fraction is dropped.
						StringTokenizer tok = new StringTokenizer(ts,":-. ");
						String  yearStr  = null;
						String  monthStr = null;
						String  dayStr   = null;
						if (tok.hasMoreElements())
							yearStr  = tok.nextToken();
						if (tok.hasMoreElements())
							monthStr = tok.nextToken();
						if (tok.hasMoreElements())
							dayStr   = tok.nextToken();
						short year  = 0;
						short month = 0;
						short day   = 0;
						if (yearStr  != null)
							year  = Short.parseShort(yearStr );
						if (monthStr != null)
							month = Short.parseShort(monthStr);
						if (dayStr   != null)
							day   = Short.parseShort(dayStr  );
						// Element #1 : Date
						int encodedDate = (year << 16) | (month << 8) | (day & 0xFF);
						// Element #2 : Time
						String  hourStr = null;
						String  minStr  = null;
						String  secStr  = null;
						if (tok.hasMoreElements())
							hourStr = tok.nextToken();
						if (tok.hasMoreElements())
							minStr  = tok.nextToken();
						if (tok.hasMoreElements())
							secStr  = tok.nextToken();
						short hour   = 0;
						short min    = 0;
						short sec    = 0;
						if (hourStr != null)
							hour  = Short.parseShort(hourStr);
						if (minStr  != null)
							min   = Short.parseShort(minStr );
						if (secStr  != null)
							sec   = Short.parseShort(secStr );
						int encodedTime = (hour << 16) | (min << 8) | (sec & 0xFF);
						// The date fills the upper 32 bits and the time the lower 32; 2003-07-15
						// 13:45:30 becomes 0x07D3070F000D2D1E.
						long encodedTS = ((long) encodedDate << 32) | encodedTime;
						this.addFieldDataLong(encodedTS,isNullable,false);
					}
				}
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
	/**
	 * Gathers up an exception, logs it, and returns a
	 * ResultAssemblyException.
	 **/
	private ResultAssemblyException buildResultAssemblyException(Exception ex)
	{
		ResultAssemblyException rae = null;
		// A ResultAssemblyException is returned unchanged, so nested methods that each catch and
		// rebuild do not wrap or log it again.
		if ( ! ( ex instanceof ResultAssemblyException ) )
		{
			DSYUtilities.traceException( "MessageBuilder", "buildResultAssemblyException", ex );
			LogErrorMgr.getInstance();
			LogErrorMgr.logError(
				1,
				1,
				null, null, null,
				ex );
			String value = null;
			// An IOException is reported as server.io_error and anything else as
			// server.internal_error, both under server.result_assembly for this client and
			// session.
			if (ex instanceof IOException)
				value = "server.io_error";   // Something wrong with the Output Stream
			else
				value = "server.internal_error";
			// reset built sessId_ from the session number, so parsing it back yields that number.
			CumulativeError ce = new CumulativeError(  this.client_    
							       , Integer.parseInt( this.sessId_ )
							       , "server.result_assembly"					
							       , value
							       , null );
			rae = new ResultAssemblyException(ex, ce);
		}
		else
		{
			rae = (ResultAssemblyException) ex;
		}
		return rae;
	}
	/**
	 * Ends the current Operation Section, starts a new one.
	 **/
	private void createOperationSection( int syncOp, String targetDB )
		throws ResultAssemblyException
	{
		if ( DSYUtilities.tracingEntry() )
		DSYUtilities.traceEntry( "MessageBuilder", "createOperationSection"
		                       , new Object[] { "syncOp=" + syncOp
		                                      , "targetDB=" + targetDB
		                                      } );
		try
		{
				// Add the last node we were working on before going onwards
			if (this.operationStarted()) this.bodyBuilder_.endTag();
			// Rows still buffered for an open RDbData node are written into the body as one opaque
			// block before the new operation starts.
			if ( ( this.allRecBAOS_ != null )
			     && ( this.allRecBAOS_.size() > 0 )
			     && ( this.rdbStarted_ )
			   )
			{
				this.bodyBuilder_.writeOpaque( this.allRecBAOS_.toByteArray() );
			}
			
			// Records the operation and target so recycleMdspMessage can reopen the same section
			// in a later message.
			this.operationStarted_ = true;
			this.curSyncOp_ = syncOp;
			this.curTargetDB_ = targetDB;
			
			// Attribute 16 is always "1", and attribute 29 carries the target database.
			this.bodyBuilder_.startTag( syncOp, 0 ); // <syncOp>
			this.bodyBuilder_.addAttribute( 16, "1" ); 
			this.bodyBuilder_.addAttribute( 29, targetDB ); 
			
			// Check to See if we need to flush
			if (!this.msgSizeOkWith(10+targetDB.length()))
			{
				// The estimate is 10 bytes plus the target name; if it does not fit, the message
				// is sent and a new one started without reopening an operation, and
				// oneRowInserted_ is cleared so the next piece that cannot fit is reported as too
				// big.
				this.sendCurrentMessage( false );
				this.recycleMdspMessage( false, false ); // Don't save SyncOp, RDbTableName
				this.oneRowInserted_ = false;
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
		if ( DSYUtilities.tracingExit() )
		DSYUtilities.traceExit( "MessageBuilder", "createOperationSection", null );
	} // createOperationSection
	/**
	 * Ends the current RDb Section, starts a new one.
	 **/
	private void createRDbNode( String tableName, String tableOp, String tableError )
		throws ResultAssemblyException
	{
		if ( DSYUtilities.tracingEntry() )
		DSYUtilities.traceEntry( "MessageBuilder", "createRDbNode"
		                       , new Object[] { "tableName=" + tableName
		                                      , "tableOp=" + tableOp
		                                      , "tableError=" + tableError
		                                       } );
		try
		{
			// Pending rows of the open node are written and the node closed first; rdbStarted_
			// then becomes false, which forces a new node below.
			if (( this.allRecBAOS_ != null )
			    && ( this.allRecBAOS_.size() > 0 )
			    && ( this.rdbStarted_ )
			   )
			{
				this.bodyBuilder_.writeOpaque( this.allRecBAOS_.toByteArray() ); 
				this.bodyBuilder_.endTag();
				this.rdbStarted_ = false; // Used to signal that there is no open node
			}
			// Re-Init the all Record Byte Array Output Stream
			this.allRecBAOS_  = null;
			// Each section gets a fresh row buffer, so rows never carry over into another node.
			this.allRecDOS_   = new DataOutputStream(this.allRecBAOS_  = new ByteArrayOutputStream() );
			// A new node opens when none is open, when the table or op differs, or when a non-null
			// error differs; a null error never forces a new node by itself, so an open,
			// still-empty node with the same table and op is reused.
			if (    ! this.rdbStarted_ 
			     || ! tableName.equals( this.curRDbTableName_ )
			     || ! tableOp.equals( this.curRDbTableOp_ )
			     || ( tableError != null
			          && !tableError.equals( this.curRDbTableError_ )
			        )
			   )
			{
				this.rdbStarted_ = true;
				this.curRDbTableName_  = tableName;
				this.curRDbTableOp_    = tableOp;
				this.curRDbTableError_ = tableError;
				// The node carries the table name, the op and, when present, the error text.
				this.bodyBuilder_.startTag( 42, 0 ); // <RDbData>
				this.bodyBuilder_.addAttribute( 21, tableName ); 
				this.bodyBuilder_.addAttribute( 39, tableOp );
				if ( tableError != null )
				{
					this.bodyBuilder_.addAttribute( 14, tableError );
				}
				// Check to See if we need to flush
				if ( !this.msgSizeOkWith( 12 + tableName.length() + tableOp.length() + (tableError == null ? 0 : tableError.length() )) )
				{
					// The estimate is 12 bytes plus the three strings; when it does not fit, the
					// message goes out and the next one reopens only the operation, not this node.
					this.sendCurrentMessage( false );           // False means this is not the last Message
					this.recycleMdspMessage( true, false );     // Save the Current Sync Op
					this.oneRowInserted_ = false;
				}
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
		if ( DSYUtilities.tracingExit() )
		DSYUtilities.traceExit( "MessageBuilder", "createRDbNode", null );
	} // createRDbNode
	/**
	 * This method is called after the results have been read;
	 * it sends all remaining data back to the client.
	 */
	public void done()
	throws ResultAssemblyException
	{
		if ( DSYUtilities.tracingEntry() )
		DSYUtilities.traceEntry( "MessageBuilder", "done", null );
		try
		{
			// Order matters: pending rows, then the RDbData close, then the Errors list, then the
			// operation close, then the final message marked as last.
			if (!this.done_)
			{
				// Add the pending node if operation started
				if (   ( this.allRecBAOS_ != null )
				       && ( this.allRecBAOS_.size() > 0 )
				       &&  this.rdbStarted_ 
				   )
				{
					this.bodyBuilder_.writeOpaque( this.allRecBAOS_.toByteArray() );
				}
				if ( this.rdbStarted_ )
				this.bodyBuilder_.endTag(); // rdbdata                
				// Cleared so sendCurrentMessage does not close the node a second time.
				this.rdbStarted_ = false;
				// Done - final
				this.writeCumulativeErrors();
				if ( this.operationStarted() )
				this.bodyBuilder_.endTag(); // operation                
				// Cleared so sendCurrentMessage does not close the operation tag a second time.
				this.operationStarted_ = false;
				// sendCurrentMessage calls reset, which clears done_, so done_ is set only after
				// it returns; any later call to done then does nothing.
				this.sendCurrentMessage( true );
				this.done_ = true;
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
		if ( DSYUtilities.tracingExit() )
		DSYUtilities.traceExit( "MessageBuilder", "done", null );
	} // method done
	// Returns a hex dump of the bytes as a String.
	private String dumpBytes(byte[] bytes)
	throws Exception
	{
		// Formats each byte as two lowercase hex digits separated by single spaces; for example,
		// bytes 0x0A and 0xFF give "0a ff".
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		try
		{
			bais = new ByteArrayInputStream(bytes);
			baos = new ByteArrayOutputStream();
			baos.write(java.util.HexFormat.ofDelimiter(" ").formatHex(bytes).getBytes());
		}
		catch (Exception e)
		{
			throw e;
		}
		return baos.toString();
	} // method dumpBytes
	/**
	 * Appends the current record to the node, flushing the message first when it would not fit.
	 */
	public void endRecord()
	throws ResultAssemblyException
	{
		try
		{
			if (!this.done_)
			{
				// Checks whether the pending rows plus this row still fit; both buffers must
				// exist, so a table section and at least one field must come first, and if no row
				// is in this message yet, a row that does not fit throws row_too_big.
				if ( !this.msgSizeOkWith( this.allRecBAOS_.size() + this.curRecBAOS_.size() ) )
				{
					// Send Pending Nodes
					if (   ( this.allRecBAOS_ != null )
					       && ( this.allRecBAOS_.size() > 0 )
					       &&  this.rdbStarted_
					   )
					{
						this.bodyBuilder_.writeOpaque( this.allRecBAOS_.toByteArray() );
					}
					// Send Data to date    [Could be huge]
					this.sendCurrentMessage( false );
					// Clean up - start a new Operation
					this.recycleMdspMessage( true, true ); // Save both Operation & RDbSection
					// The old rows went out with the previous message, and the operation and node
					// were reopened, so only the current row carries into the new message.
					this.allRecBAOS_.reset();
					this.oneRowInserted_ = false;
				}
				// Info here the length of one record
				if ( this.devType_ == 10 )
				{
					// Type 10 prefixes each row with a two-byte length that counts the row bytes
					// plus the one flag byte written next, so a 20-byte row gets length 21.
					int len = this.curRecBAOS_.size() + 1;
					this.allRecDOS_.writeShort((short) len);
					this.allRecDOS_.writeByte(0); // Changed is hard coded for the moment
				}
				// The row is appended to the node buffer, and the row buffer is then emptied for
				// the next row while keeping the same stream.
				this.allRecBAOS_.write( this.curRecBAOS_.toByteArray(),0,this.curRecBAOS_.size() );
				
				this.oneRowInserted_ = true;
				this.curRecBAOS_.reset();
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
	/**
	 * Returns the client's Code Level from the Client Session
	 **/
	public CodeLevel getClientVersion()
	{
		return this.clientSession_.getCodeLevel();
	}
	/**
	 * Creates a specific ByteArrayOutputStream and DataOutputStream for the record
         * being built.
	 */
	private void initCurRecordStream()
	throws java.io.IOException
	{
		// Created only once; later rows reuse it after endRecord empties it.
		if (this.curRecBAOS_ == null)
			this.curRecDOS_ =  new DataOutputStream( (this.curRecBAOS_  = new ByteArrayOutputStream() ) );
	}

	private static void main(String[] args) {

  	}
	/**
	 * Utility for determining whether the next chunk of XML data
	 * will fit in the maximum output buffer size.
	 **/
	private boolean msgSizeOkWith(int additionalSize)
		throws ResultAssemblyException
	{
		try
		{
			// Size is the header and body built so far plus the next piece; for example, 40 + 950
			// + 30 = 1020 exceeds a limit of 1000.
			int estDocSize = this.hdrBuilder_.size() + this.bodyBuilder_.size();
			int newTotalSize = estDocSize + additionalSize;
			if ( newTotalSize > this.maxMsgSize_ )
			{
				if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo("MessageBuilder", "msgSizeOkWith"
					, "Maximum message size (" + this.maxMsgSize_ 
					+ ") exceeded: " + newTotalSize);
				// If no row has been added since the message started, flushing cannot help, so the
				// server.row_too_big error is thrown instead of returning false.
				if ( ! this.oneRowInserted_ )
				{
					throw new ResultAssemblyException
						( null
						, new CumulativeError(  this.client_    
									       , Integer.parseInt( this.sessId_ )
									       , "server.result_assembly"					
									       , "server.row_too_big"
									       , null ) );
				}
				else
				{
					return false;
				}
			}
			else
			{
				return true;
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	} // msgSizeOkWith
	/**
	 * Whether the SyncOperation Section is Started
	 **/
	public boolean operationStarted()
	{
		return this.operationStarted_;
	}
	/* **********************************************************************************
	 * recycleMdspMessage
         *
         * This method is used after a message has been sent, to start a new Message.
         * This routine starts a new message header, re-creates the previous
         * SyncOperation (Refresh, Synchronize) if asked to and, if asked to,
         * creates a new RDbData tag, using the same table name and op as was used for
         * the previous message.
         *
	 * ********************************************************************************* */
	private void recycleMdspMessage( boolean saveSyncOp, boolean saveRDb )
		throws ResultAssemblyException
	{
		if ( DSYUtilities.tracingEntry() )
		DSYUtilities.traceEntry( "MessageBuilder", "recycleMdspMessage"
		                       , new Object[] { "saveSyncOp=" + saveSyncOp
		                                      , "saveRDb=" + saveRDb
		                                       } );
		// After sendCurrentMessage has called reset the header is already started, so
		// startMdspHeader does nothing in that case.
		try
		{
			// reset() sets both headerStarted_  = false; and result note not started.
			this.startMdspHeader();
			// Only the two operation codes used by startRefresh and startSynchronize are reopened;
			// the node is reopened only inside a reopened operation, and only if a table name and
			// op were recorded.
			if (    saveSyncOp
			        && (    (this.curSyncOp_ == 32)
			                || (this.curSyncOp_ == 38)
			           )
			   )
			{
				this.createOperationSection( this.curSyncOp_, this.curTargetDB_ );
				if (    saveRDb
				        && this.curRDbTableName_ != null
				        && this.curRDbTableOp_   != null
				   )
				{
					this.createRDbNode( this.curRDbTableName_, this.curRDbTableOp_, this.curRDbTableError_ );
				}
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
		if ( DSYUtilities.tracingExit() )
		DSYUtilities.traceExit( "MessageBuilder", "recycleMdspMessage", null );
	} // recycleMdspMessage
	/**
	 * Reset the buffers and flags.
	 **/
	public void reset()
	{
		// Keeps the current servlet, session and size limit.
		this.reset( this.mdssServlet_, this.clientSession_, this.maxMsgSize_ );
	}
	/**
	 * Reset the buffers and flags, and use the new attributes to set
	 * other stuffs like the WBXMLBuilder.
	 **/
	public void reset(MDSSServlet mdssServlet, ClientSession clientSession, int maxMsgSize)
	{
		this.mdssServlet_ = mdssServlet;
		this.clientSession_ = clientSession;
		this.maxMsgSize_ = maxMsgSize;
		this.client_   = this.clientSession_.getClient();
		this.sessId_   = String.valueOf( this.clientSession_.getSession() );
		// The device type is the decimal prefix before the first underscore, so client "12_A"
		// gives 12; a client id with no underscore or a non-numeric prefix makes this throw.
		this.devType_  = Integer.parseInt( this.client_.substring(0, this.client_.indexOf( '_' )) );
		// All section flags are cleared so the next message starts with no open operation or node;
		// curSyncOp_ and the table fields are kept for recycling.
		this.done_ = false;
		this.headerStarted_ = false;
		this.operationStarted_ = false;
		this.rdbStarted_ = false;
		this.oneRowInserted_ = false;
		// The same byte streams are emptied and reused, while new builders are created over them.
		if ( hdrBAOS_ == null )
		{
			hdrBAOS_ = new ByteArrayOutputStream();
		}
		else
		{
			hdrBAOS_.reset();
		}
		if ( bodyBAOS_ == null )
		{
			bodyBAOS_ = new ByteArrayOutputStream();
		}
		else
		{
			bodyBAOS_.reset();
		}
		this.hdrBuilder_ = new WbxmlBuilder( this.hdrBAOS_, this.clientSession_.getCharSet() );
		try
		{
			// The header document is started and its first tag opened right away, so the tag is
			// open when sendCurrentMessage adds the message number.
			this.hdrBuilder_.startDocument( WbxmlBuilder.DEFAULT_VERSION, WbxmlBuilder.DEFAULT_PUBLICID
			                               , clientSession.getCharSet(), 0 );
			this.startMdspHeader();
		}
		catch ( Exception ex )
		{
			// Leave - an internal error
		}
		this.bodyBuilder_ = new WbxmlBuilder( bodyBAOS_, this.clientSession_.getCharSet() );
	}
	/**
	 * Send the Current Message to the Client and set up for the next one.
	 *
	 * @param lastMsg - if TRUE, then this is going to be the last message
	 *                  requested for this client request.
	 **/
	private void sendCurrentMessage(boolean lastMsg)
	throws ResultAssemblyException
	{
		try
		{
			// The number and the last flag go on the still-open header tag; the number is
			// incremented first, so numbering continues from startingMsgNum.
			String lastMsgStr = String.valueOf( lastMsg );
			// Header
			this.hdrBuilder_.addAttribute( 20   , String.valueOf( ++this.curMsgNumber_ ) );
			this.hdrBuilder_.addAttribute( 37    , lastMsgStr );
			// Body
			if ( this.operationStarted_ ) this.bodyBuilder_.endTag(); // operation                
			if ( this.rdbStarted_ ) this.bodyBuilder_.endTag(); // rdbdata                
			// Open section tags are closed and the body document finished before its bytes are
			// copied.
			this.bodyBuilder_.endDocument();
			// Combine Header and Body
			this.hdrBuilder_.checkPending(false);
			// The finished body bytes are written raw into the header stream, and the header tag
			// and document are then closed, so hdrBAOS_ holds the whole message.
			this.hdrBuilder_.write( this.bodyBAOS_.toByteArray() );
			if ( this.headerStarted_ ) this.hdrBuilder_.endTag(); // header                
			this.hdrBuilder_.endDocument();
			if ( DSYUtilities.tracingEntry() )
			DSYUtilities.traceEntry( "MessageBuilder", "sendCurrentMessage"
			                       , new Object[] { "MsgNum=" + this.curMsgNumber_
			                                      , "LastMsg=" + lastMsg } );
			// The reply is added while holding the session's reply lock, so code that locks the
			// same object sees either no new reply or the complete one.
			synchronized ( this.clientSession_.replySemaphore_ )
			{
				this.clientSession_.addReply( this.hdrBAOS_.toByteArray() );
			}
			// The servlet is then given the same message number and last flag.
			this.mdssServlet_.putMsgSet( this.clientSession_, true, this.curMsgNumber_, lastMsgStr );
			// reset empties both buffers and starts a fresh header for the next message.
			this.reset();
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
		if ( DSYUtilities.tracingExit() )
		DSYUtilities.traceExit( "MessageBuilder", "sendCurrentMessage", null );
	} // sendCurrentMessage
	/**
	 * Begin a section describing conflicts detected during a sync.
	 * Results added until the next section are
	 * treated as conflicting entries of the given type.
	 *
	 * @param tableName - the target table for rows in this section.
	 * @param tableOperation - the operation for this section
	 **/
	public void startConflictsSection(String tableName, String tableOperation)
		throws ResultAssemblyException
	{
		try
		{
			// Conflict rows carry the error attribute "conflict", so a conflict section for the
			// same table and op as an open plain section still opens a new node.
			if (!this.done_)
				this.createRDbNode(tableName, tableOperation, "conflict");
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
//------------------------------------------------------------------------------------------/
// Name: startDeletesSection                                                                  /
//------------------------------------------------------------------------------------------/
	public void startDeletesSection( String tableName )
		throws ResultAssemblyException
	{
		if (!this.done_)
		{
			// Rows after this go into a node with op "remove" and no error attribute.
			this.createRDbNode(tableName, "remove", null);
		}
	}
//------------------------------------------------------------------------------------------/
// Name: startInsertsSection                                                                  /
//------------------------------------------------------------------------------------------/
	public void startInsertsSection( String tableName )
		throws ResultAssemblyException
	{
		try
		{
			// Rows after this go into a node with op "insert" and no error attribute.
			if (!this.done_)
				this.createRDbNode(tableName, "insert", null);
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
	/**
	 * Starts an MDSP header for the current session and client.
	 **/
	private void startMdspHeader() throws ResultAssemblyException
	{
		// Written once per message; the tag carries version "1.0", the session number and the
		// client id.
		if (!this.headerStarted_)
		{
			// Header
			try
			{
				this.hdrBuilder_.startTag( 27, 0 ); // <rdbClientConnect>
				this.hdrBuilder_.addAttribute( 31, "1.0" );
				this.hdrBuilder_.addAttribute( 36, this.sessId_ );
				this.hdrBuilder_.addAttribute( 29, this.client_);
				this.headerStarted_ = true;
			}
			catch ( Exception ex )
			{
				throw this.buildResultAssemblyException( ex );
			}
		}
	}
	/**
	 * Begin a section describing client results for a Refresh synch.
	 * Results added until the next section are
	 * treated as client initialized entries.
	**/
	public void startRefresh(String targetDB)
	throws ResultAssemblyException
	{
		try
		{
			// Code 32 is one of the two operation codes that recycleMdspMessage reopens after a
			// flush.
			if (!this.done_)
				this.createOperationSection( 32, targetDB );
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
	/**
	 * Begin a section describing client results for a Synchronize op.
	 * Results added until the next section are
	 * treated as client initialized entries.
	**/
	public void startSynchronize(String targetDB)
	throws ResultAssemblyException
	{
		try
		{
			// Code 38 is the other operation code that recycleMdspMessage reopens, alongside 32.
			if (!this.done_)
				this.createOperationSection( 38, targetDB );
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
//------------------------------------------------------------------------------------------/
// Name: startUpdatesSection                                                                  /
//------------------------------------------------------------------------------------------/
	public void startUpdatesSection(String tableName)
	throws ResultAssemblyException
	{
		try
		{
			// Rows after this go into a node with op "update" and no error attribute.
			if (!this.done_)
				this.createRDbNode(tableName, "update", null);
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
	/**
	 * Write the specified bytes to the record stream.
	 */
	private void writeBytes( byte[] data, int offset, int length )
		throws ResultAssemblyException
	{
		try
		{
			// Every field byte lands in the current row buffer; a null array raises an
			// IOException, so it is reported as server.io_error.
			if ( data == null )
			throw new IOException();
			this.curRecBAOS_.write( data, offset, length );
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
	/**
	 * Write cumulative error objects to the body document.
	 **/
	private void writeCumulativeErrors() throws ResultAssemblyException
	{
		try
		{
			if (!this.done_)
			{
				boolean startedErrorList = false;
				CumulativeError error = null;
				String errorType = null;
				String errorError = null;
				String errorOp = null;
				// Before it is written, each error is sized at 14 bytes plus the lengths of its
				// three strings.
				for (int i = 0;i < this.cumErrorVec.size();++i)
				{
					error = (CumulativeError) this.cumErrorVec.elementAt(i);
					errorType = error.getType();
					errorError = error.getError();
					errorOp = error.getOperation();
					// Check to see if we need to start a new message
					if ( !this.msgSizeOkWith( 14 
					               + ( errorType == null ? 0 : errorType.length() )
					               + ( errorError == null ? 0 : errorError.length() )
					               + ( errorOp == null ? 0 : errorOp.length() ) ) )
					{
						// An error that does not fit starts a new message. The open Errors list
						// is closed first; recycling re-creates the operation, and the Errors
						// list is reopened there.
						if (startedErrorList)
						this.bodyBuilder_.endTag();	// errors
						// The next message reopens the operation but not a table node, and the
						// Errors list is started again below.
						this.sendCurrentMessage( false );
						this.recycleMdspMessage( true, false );
						startedErrorList = false;
					}
					if (!startedErrorList) 
					{
						// Each error becomes a CumulativeError tag inside one Errors list per
						// message, with type, error and op attributes added only when not null.
						this.bodyBuilder_.startTag( 20, 0 );	// <Errors>
						startedErrorList = true;
					}
					this.bodyBuilder_.startTag( 19, 0 );	// <CumulativeError>
					if ( errorType != null )
					{
						this.bodyBuilder_.addAttribute( 30, errorType );	// ErrorType as ErrorId
					}
					if ( errorError != null )
					{
						this.bodyBuilder_.addAttribute( 14, errorError );	// ErrorError as Status
					}
					if ( errorOp != null )
					{
						this.bodyBuilder_.addAttribute( 22, errorOp );	// ErrorOp as Op
					}
					this.bodyBuilder_.endTag();		// cumulativeError
				}
				if (startedErrorList) 
				this.bodyBuilder_.endTag();	// errors
			}
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
	/**
	 * Write length to the record stream.
	 */
	private void writeLength(int length)
	throws ResultAssemblyException
	{
		try
		{
			// Writes the length in 7-bit groups, most significant first, with the high bit set on
			// every byte except the last, filling writeLengthBuffer_ from its end backwards; 300
			// gives low group 0x2C stored last without the high bit, then 2 | 0x80 = 0x82, so the
			// output is 0x82 0x2C, and 0 gives the single byte 0x00.
			int value, numBytes  = 0;
			// Lengths must be zero or more, or LENGTH_NULL; LENGTH_NULL is written as the single
			// byte 0x80, which no real length produces, because a one-byte length is below 128 and
			// has its high bit clear.
			if (length != LENGTH_NULL)
			{
				do
				{
					value = length & 0x7F;
			// set most significant bit
					if (numBytes > 0)
						value |= 0x80;
					writeLengthBuffer_[WRITE_LENGTH_BUFFER_LENGTH - (++numBytes)] = (byte)value;
			// shift to next
	                		length >>= 7;
				} while (length != 0);
			}
			else // null
				writeLengthBuffer_[WRITE_LENGTH_BUFFER_LENGTH - (++numBytes)] = (byte)0x80;
		// Write out the converted length
			writeBytes(writeLengthBuffer_, WRITE_LENGTH_BUFFER_LENGTH - numBytes, numBytes);
		}
		catch ( Exception ex )
		{
			throw this.buildResultAssemblyException( ex );
		}
	}
}
