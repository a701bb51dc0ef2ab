package com.ibm.db2ess.engines.mdsp.rdb;

import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgEncoder;
import com.ibm.db2ess.engines.mdsp.MdspEncoder;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.utils.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Rows are buffered per table and written as one opaque block per table element. The message is
 * ended and a new one started whenever the next row would push the estimated size past maxMsgSize.
 */
public class RelMdspEncoder extends MdspEncoder implements RelMsgEncoder
{
   /*********************************************************************************
    * RelationalMdspEncoder
    *
    * Conflict Handling
    * ------------------------------ 
    * All rows of a table element share one operation type (insert, delete...).
    * Rejected (conflict) rows are marked with the 'conflict' attribute on the
    * table element.
    *
    * DATA ROW ENCODING 
    * ------------------------------
    * Each row is encoded into the current row stream and copied to the stream
    * of all rows when the row ends. All rows of a table are written as one
    * opaque block.
    *
    * Each field is encoded as <field size><value>.
    *
    *     The size is encoded in 7-bit groups, most significant group first.
    *     Every byte but the last has the high bit set, to indicate that
    *     there is another byte following it.
    *     A null field is encoded as the single byte 0x80.
    ***********************************************************************************/

	private final static int LENGTH_NULL = -1;
   private final static String STR_CONFLICT = "conflict";

   // rows entries for the current table
   protected ByteArrayOutputStream allRowsStream = null;
	/**
	 * Holds the fields of the row being encoded until endRow copies them into allRowsStream and
	 * clears it.
	 */
	protected ByteArrayOutputStream curRowStream = null;
   /**
    * Rows appended since the last endTable or addResultSet. Together with numTables this tells
    * endRow whether the message already carries data.
    */
   protected int numRows = 0;
   /**
    * Counts every endTable call and every result set block in the current message, including
    * tables that wrote nothing. It is reset when a message starts.
    */
   protected int numTables = 0;

   // database
   private String dbname = null;
   /**
    * Kept only so that endCurrentMsgAndRecycle can reopen the same database in the next message.
    */
   private boolean useTransaction = false;

   // table/view
   private String tablename = null;

   // operation
   private String operation = null;
   /**
    * Applies to the whole table element, so every buffered row shares one conflict flag.
    */
   private boolean isReject = false;
   
   // do we have a new table going
   private boolean tableStarted = false;
   
   /**
    * Five 7-bit groups hold 35 bits, enough for any non-negative int length.
    */
   private byte[] fieldLenBuf = new byte[5];
   /**
    * Estimated bytes of table-element attributes that rowFits must count before they are written
    * to docBuilder. Zero means no estimate yet for the current operation.
    */
   private int pendingSize = 0;
   private static final int FLAG_MASK = 0x80;

   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   
   public RelMdspEncoder()
   {
      super();
      
      allRowsStream = new ByteArrayOutputStream();
		curRowStream = new ByteArrayOutputStream();
   }

   public void start() throws IOException 
   {
      // Cleared before the new message starts, so endRow treats the message as empty until a table
      // or row is added.
      numTables = 0;
      super.start();
      super.start_Sequence();

      // PROTOCOL - whether sequence is used or not.
      docBuilder.addAttribute(16, "1");
   }

   public void startDatabase(String name, boolean useTransaction) throws IOException 
   {
      dbname = name;
      this.useTransaction = useTransaction;
      
      // PROTOCOL - name of the database 
      docBuilder.addAttribute(29, name);
   }
   
   // send end of sequence.
   public void endDatabase(boolean endTransaction) throws IOException
   {
      super.end_Sequence();
   }

   public void startTable(String tablename) throws IOException 
   {
      this.tablename = tablename;
      
      // Only marks the table as open. Nothing is written to the document until endTable or
      // addResultSet.
      tableStarted = true;
   }
   
   public void endTable(String tablename) throws IOException
   {
      // only send data for tables we have data for.
      if ((tableStarted == true) && (allRowsStream.size() > 0))
      {
         docBuilder.startTag(42, 0);
      
         // PROTOCOL - name of the table/view 
         // VALUE - the table/view name
         docBuilder.addAttribute(21, tablename);
      
         // PROTOCOL - the operation type for rows in this message. 
         // We assume all rows in a message are of the same operation type for better compression.
         // VALUE - the current operation tag name. 
         docBuilder.addAttribute(39, operation);
      
         // PROTOCOL - whether a row is a reject (conflict) rows or not. 
         // VALUES - 'conflict' if the conflict flag is set
         if (isReject == true) {
            docBuilder.addAttribute(14, STR_CONFLICT);
         }
      
         // write all the rows
         docBuilder.writeOpaque(allRowsStream.toByteArray());
         // Cleared here so the next table starts with no rows.
         allRowsStream.reset();
      
         // end the table element
         docBuilder.endTag();
      }
      
      numRows = 0;
      numTables++;
      tableStarted = false;
   }
   
   public void startOperation(String operation, boolean isReject) throws IOException {
      // endTable clears tableStarted, so a new operation on the same table reopens it under the
      // last table name. The name must be non-null before the size estimate below calls getBytes
      // on it.
      if (tableStarted == false)
      {
         startTable(tablename);
      }
      
      this.operation = operation;
      this.isReject = isReject;
      // The estimate is made once per operation. endOperation resets it to 0 so the next
      // operation, or the reopened one in a new message, recomputes it.
      if (pendingSize == 0)
      {
         // running total of data in the pending body document.
         pendingSize += 2; // PROTOCOL attribute
         // Names are counted in bytes of the target encoding, not in characters.
         pendingSize += tablename.getBytes(encoding).length; // VALUE - name of table
         pendingSize += 2; //PROTOCOL - operation
         pendingSize += 1;
         pendingSize += operation.getBytes(encoding).length; // VALUE - name of operation
         pendingSize += 2;
         pendingSize += 1;
         pendingSize += 1;
         pendingSize += 1;
         pendingSize += 5;

         if(isReject == true) {
            // PROTOCOL - whether a row is a reject (conflict) rows or not.
            pendingSize += 1;
            pendingSize += STR_CONFLICT.getBytes(encoding).length; // VALUES - 'conflict'
            pendingSize += 2; // PROTOCOL - conflict handler
         }
      }
   }
   
   public void endOperation(String operation, boolean isReject) throws IOException
   {
      // Flushes the buffered rows as a table element before the estimate is dropped.
      endTable(tablename);
      pendingSize = 0;
   }

   // start to encode a row
   public void startRow() throws IOException {
   }
      
   // finish encoding a row, copy the encoded result to the allRows stream.
   // if the message is full, end the message and start a new one.
   public void endRow() throws IOException
   {
      int curRowSize = curRowStream.size();
            
      // check for full message using the passed in row vs. raw data.
      if ((rowFits(curRowSize) == false) && ((numTables > 0) || (numRows > 0)))
      {
         // Recycling happens before the copy, so the row lands in the new message.
         endCurrentMsgAndRecycle();
      }

      //write data
		curRowStream.writeTo(allRowsStream);
      curRowStream.reset();

      numRows++;
   }

   // end the current message and start a new one for the same database, table and operation.
   protected void endCurrentMsgAndRecycle() throws IOException
   {
      // Order matters. endOperation flushes the rows through endTable before the message is ended;
      // the second endTable then writes nothing because the table is already closed.
      endOperation(operation, isReject);
      endTable(tablename);
      endDatabase(false);

      // End the message, not as the last one.
      end(false);
      // The endTable calls above have bumped numTables, so it is cleared before the new message
      // begins.
      numTables = 0;
      
      // Start a new message.
      start();
      startDatabase(dbname, useTransaction);
      startTable(tablename);
      // Reopens with the same operation and conflict flag, which also rebuilds pendingSize for the
      // new message.
      startOperation(operation, isReject);
   }

   // add a byte as the next field to encode
   public void addByte(byte b, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      // Every numeric, boolean and decimal value is sent as its decimal text in the target
      // encoding; null becomes the null length marker.
      addString(isNull ? null : Byte.toString(b), colInfo);
   }

   // add a short as the next field to encode
   public void addShort(short s, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      addString(isNull ? null : Short.toString(s), colInfo);
   }

   // add an int as the next field to encode
   public void addInt(int i, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      addString(isNull ? null : Integer.toString(i), colInfo);
   }

   // add a long as the next field to encode
   public void addLong(long l, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      addString(isNull ? null : Long.toString(l), colInfo);
   }

   // add a float as the next field to encode
   public void addFloat(float f, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      addString(isNull ? null : Float.toString(f), colInfo);
   }

	// add a double as the next field to encode
   public void addDouble(double d, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      addString(isNull ? null : Double.toString(d), colInfo);
   }

	// add a boolean as the next field to encode
   public void addBoolean(boolean b, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      addString(isNull ? null : String.valueOf(b), colInfo);
   }

	// add a big decimal as the next field to encode
   public void addBigDecimal(BigDecimal bd, RDbColumnInfo colInfo) throws IOException
   {
      addString(bd == null ? null : bd.toString(), colInfo);
   }

	// add a string as the the field
   public void addString(String s, RDbColumnInfo colInfo) throws IOException
   {
      byte[] data = null;
      int len = 0;

      if(s != null)
      {
         data = s.getBytes(encoding);
         len = data.length;
      }
      // A null string passes a null array and is written as the null marker. An empty string is
      // written as length 0 with no data bytes.
      addBytes(data, 0, len, colInfo);
   }

   // add a byte[] as the the field
   public void addBytes(byte[] bytes, int offset, int len, RDbColumnInfo colInfo) throws IOException
   {
		if (bytes == null)
      {
         writeLength(LENGTH_NULL);
      }
		else
      {
         writeLength(len);
         writeBytes(bytes, offset, len);
      }
   }

   public void addSQLDate(Date d, RDbColumnInfo colInfo) throws IOException 
   {
      if(d == null)
      {
         addNull();
         return;
      }
      String dateString = d.toString(); // get format -> yyyy-mm-dd
		int indexOf = dateString.indexOf('-');
      // Pads a year shorter than four digits to four, so a year of "999" becomes "0999". If no
      // dash is found, the string is left as it is.
      if(indexOf < 4) {
         StringBuffer sbDate = new StringBuffer(26);
         if(indexOf == 3) {
            sbDate.append('0');
         } else if(indexOf == 2) {
            sbDate.append("00");
         } else if(indexOf == 1) {
            sbDate.append("000");
         } else if(indexOf == 0) {
            sbDate.append("0000");
         }
         dateString = sbDate.append(dateString).toString();
      }
      addString(dateString, colInfo);
   }

	public void addSQLTime(Time t, RDbColumnInfo colInfo) throws IOException
   {
      addString(t == null ? null : t.toString(), colInfo);
   }

   public void addTimestamp(Timestamp ts, RDbColumnInfo colInfo) throws IOException
   {
      if(ts == null)
      {
         addNull();
      } 
      else // [yyyy-mm-dd hh:mm:ss.fffffffff]
      {
         String tsString = ts.toString(); // get string
			StringBuffer sbTS = new StringBuffer(26);
			int indexOf = tsString.indexOf('-');
			if(indexOf < 4) 
         {
				// append extra zeros to indicate years less than 1000.
				if(indexOf == 3) {
					sbTS.append('0');
				} else if(indexOf == 2) {
					sbTS.append("00");
				} else if(indexOf == 1) {
					sbTS.append("000");
				} else if(indexOf == 0) {
					sbTS.append("0000");
				}
			}
	      sbTS.append(tsString);
			// change " " and ":" to "-" and "."
			sbTS.setCharAt(10, '-');
			sbTS.setCharAt(13, '.');
			sbTS.setCharAt(16, '.');
			// cut the fraction to 6 places
			if(sbTS.length() > 26) sbTS.setLength(26);
         addString(sbTS.toString(), colInfo);
      }
   }

	public void addAsciiStream(InputStream iStream, RDbColumnInfo colInfo) throws IOException 
	{
      byte[] bytes = MiscUtils.getBytesFromStream(iStream);
      addBytes(bytes, 0, bytes.length, colInfo);
   }

	public void addBinaryStream(InputStream iStream, RDbColumnInfo colInfo) throws IOException 
	{
      byte[] bytes = MiscUtils.getBytesFromStream(iStream);
      addBytes(bytes, 0, bytes.length, colInfo);
   }

   public void addNull() throws IOException
   {
      writeLength(LENGTH_NULL);
   }

   // check whether a row of the given size still fits into the current message.
   protected boolean rowFits(int row)
   {
      // get our limits 
      int maxMsgSize = super.maxMsgSize;
      // Sums everything already committed to the message: document, header and the base encoder's
      // pending bytes.
      int curMsgSize = super.docBuilder.size() // current doc.
         + super.hdrBuilder.size() + super.pendingSize(); // header
      
      int totalpendingSize = curMsgSize + pendingSize + allRowsStream.size(); // rows

      // Example: if document, header, pending estimate and buffered rows total 900 bytes and
      // maxMsgSize is 1000, a 100-byte row fits and a 101-byte row does not.
      return ((totalpendingSize + row) <= maxMsgSize);
   }
   
   private void debugSizes()
   {
      System.err.println("---------------------------------------------");
      System.err.println("MsgNumber="+super.curMsgNumber);

      // row and message size pre-sizing.
      int totalDocMsgSize = super.docBuilder.size() + this.pendingSize + this.allRowsStream.size();

      System.err.println("bodyBuilderSize="+super.docBuilder.size());
      System.err.println("pendingSize="+this.pendingSize);
      System.err.println("tableSize="+this.allRowsStream.size());
      System.err.println("TOTAL_BODY="+totalDocMsgSize);

      int totalHdrMsgSize = super.hdrBuilder.size() + super.pendingSize();
      System.err.println("hdrBuilderSize ="+super.hdrBuilder.size());
      System.err.println("mdspEncoderPendingSize="+super.pendingSize());
      System.err.println("TOTAL_HDR="+totalHdrMsgSize);
      System.err.println("TOTAL="+(totalDocMsgSize + totalHdrMsgSize));
   }

   public void addResultSet(RDBResultSet rs) throws IOException
   {
      byte[] rawData = rs.getDataBytes();
      
      // The raw block becomes its own table element written straight into the document;
      // allRowsStream is not used.
      if ((tableStarted == true) && (rawData != null))
      {
         // check for msg size
         if ((rowFits(rawData.length) == false) && ((numTables > 0) || (numRows > 0)))
         {
            endCurrentMsgAndRecycle();
         }
         
         docBuilder.startTag(42, 0);
         
         // PROTOCOL - name of the table/view 
         // VALUE - the table/view name
         docBuilder.addAttribute(21, tablename);
      
         // PROTOCOL - the operation type for rows in this message. 
         // We assume all rows in a message are of the same operation type for better compression.
         // VALUE - the current operation tag name. 
         docBuilder.addAttribute(39, operation);
      
         // PROTOCOL - whether a row is a reject (conflict) rows or not. 
         // VALUES - 'conflict' if the conflict flag is set
         if (isReject == true) 
         {
            docBuilder.addAttribute(14, STR_CONFLICT);
         }
      
         // write the raw result set data
        docBuilder.writeOpaque(rawData);
      
         // end the table element
         docBuilder.endTag();
         numTables++;
      }
      
      numRows = 0;
   }
  
   // write the field length in 7-bit groups, most significant first;
   // all bytes but the last carry the continuation flag. Null is a single flag byte.
	private void writeLength(int length) {
		// Precondition: length is LENGTH_NULL or non-negative. Groups are filled from the end of
		// the buffer backwards.
		int bufSize = fieldLenBuf.length;
      int idx = bufSize;
      
      if(length != LENGTH_NULL) 
      {
         do 
         {
            // Only the first group stored, which is the least significant and is sent last, lacks
            // the flag. Example: 300 is written as 0x82 0x2C, and 0 as the single byte 0x00.
            int continueBit = idx == bufSize ? 0 : FLAG_MASK;
            fieldLenBuf[--idx] = (byte)((length & 0x7f) | continueBit);
            length >>= 7;
         } 
         while(length != 0);
      }
      else
      {
         // A lone 0x80 cannot be a length. Single-byte lengths have no flag, and a multi-byte
         // length starts with a nonzero group.
         fieldLenBuf[--idx] = (byte)FLAG_MASK;
      }
      
		writeBytes(fieldLenBuf, idx, bufSize - idx);
   }

   
	private void writeBytes(byte[] data, int offset, int length) 
   {
      if (data == null)
		{
			throw new InvalidParameterException("The parameter 'data' is null");
		}
		curRowStream.write(data, offset, length);
   }

   public void end() throws IOException
   {
      // A call without arguments ends the final message.
      end(true);
   }
   
   public void end(boolean isLastMsg) throws IOException
   {  
      rowFits(0);
      super.end(isLastMsg);
   }
}
