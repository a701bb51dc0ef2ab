package com.ibm.db2ess.engines.mdsp.rdb;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.utils.MiscUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Binary row format written through DataOutputStream. Numbers use fixed widths, nullable columns
 * get a leading boolean null flag, text uses writeUTF, and each row is prefixed with its size.
 */
public class RelMdspEncoder_MIDP extends RelMdspEncoder
{
   private transient DataOutputStream curRowDOStream = null;
   private transient DataOutputStream allRowsDOStream = null;

   public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   /**
    * Constructor for RelMdspEncoder_MIDP.
    */
   public RelMdspEncoder_MIDP()
   {
      super();

      // These wrap the base class streams, so their writes land in the same buffers and are
      // counted by size() and rowFits.
      curRowDOStream = new DataOutputStream(super.curRowStream);
      allRowsDOStream = new DataOutputStream(super.allRowsStream);
   }
   
	// add an ascii stream as the next field to encode
   public void addAsciiStream(InputStream iStream, RDbColumnInfo colInfo) throws IOException 
   {
      char[] chars = MiscUtils.getCharsFromStream(iStream);
      addString(String.valueOf(chars, 0, chars.length), colInfo);
   }

	// add a big decimal as the next field to encode
   public void addBigDecimal(BigDecimal bd, RDbColumnInfo colInfo) throws IOException
   {
      addString(bd == null ? null : bd.toString(), colInfo);
   }

	// add a binary stream as the next field to encode
   public void addBinaryStream(InputStream iStream, RDbColumnInfo colInfo) throws IOException 
   {
      byte[] bytes = MiscUtils.getBytesFromStream(iStream);
      addBytes(bytes, 0, bytes.length, colInfo);
   }

   // add a boolean as the next field to encode
   public void addBoolean(boolean b, boolean isNull, RDbColumnInfo colInfo) throws IOException 
   {
      // The flag is written only for nullable columns. A null in a non-nullable column writes
      // nothing at all.
      if (colInfo.isNullable())
         curRowDOStream.writeBoolean(isNull);
      if (!isNull)
         curRowDOStream.writeBoolean(b);
   }

   // add a byte as the next field to encode
   public void addByte(byte data, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      if (colInfo.isNullable())
         curRowDOStream.writeBoolean(isNull);
      if (!isNull)
         curRowDOStream.writeByte(data);
   }
   
   // add a byte[] as the the field
   public void addBytes(byte[] bytes, int offset, int len, RDbColumnInfo colInfo) throws IOException
   {
      // A key part is written raw, with no null flag and no length prefix.
      if (colInfo == null) // a key part
         curRowDOStream.write(bytes, offset, len);
      else 
      {
         if (colInfo.isNullable())
            curRowDOStream.writeBoolean(bytes == null);
         if (bytes != null)
            curRowDOStream.write(bytes, offset, len);
      }
   }
   
	// add a double as the next field to encode
   public void addDouble(double d, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      // Double, float and real columns have no case in addString's switch, so the value goes out
      // as UTF text.
      addString(isNull ? null : Double.toString(d), colInfo);
   }
   
	// add a float as the next field to encode
   public void addFloat(float f, boolean isNull, RDbColumnInfo colInfo) throws IOException
   {
      addString(isNull ? null : Float.toString(f), colInfo);
   }
   
   // add an int as the next field to encode
   public void addInt(int data, boolean isNull, RDbColumnInfo colInfo) throws IOException 
   {
      if (colInfo.isNullable())
         curRowDOStream.writeBoolean(isNull);
      if (!isNull)
         curRowDOStream.writeInt(data);
   }
   
	// add a long as the next field to encode
   public void addLong(long data, boolean isNull, RDbColumnInfo colInfo) throws IOException 
   {
      if (colInfo.isNullable())
         curRowDOStream.writeBoolean(isNull);
      if (!isNull)
         curRowDOStream.writeLong(data);
   }
   
   public void addNull() throws IOException 
   {
      // Always writes the flag, whether or not the column is nullable.
      curRowDOStream.writeBoolean(true);
   }
   
   // add a short as the next field to encode
   public void addShort(short data, boolean isNull, RDbColumnInfo colInfo) throws IOException 
   {
      if (colInfo.isNullable())
         curRowDOStream.writeBoolean(isNull);
      if (!isNull)
         curRowDOStream.writeShort(data);
   }
   
	// add a Date as the next field to encode
   public void addSQLDate(Date d, RDbColumnInfo colInfo) throws IOException
   {
      // Encode date using short year, byte month, and byte day
      int encodedDate = 0;

      if (d != null)
      {
         String dt = d.toString();
         StringTokenizer tok = new StringTokenizer(dt, "-");
         String yearStr = null;
         String monthStr = null;
         String dayStr = null;
               
         if (tok.hasMoreElements())
            yearStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            monthStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            dayStr = tok.nextToken();

         // default value is 0
         short year = 0;
         short month = 0;
         short day = 0;

         if (yearStr != null)
            year = Short.parseShort(yearStr);

         if (monthStr != null)
            month = Short.parseShort(monthStr);

         if (dayStr != null)
            day = Short.parseShort(dayStr);

         // Packs the year in the high 16 bits, then the month byte and the day byte. Year 100,
         // month 12, day 31 gives 0x00640C1F.
         encodedDate = (year << 16) | ( (month << 8) | (day & 0xFF) );
      }
      // For a null date only the null flag is written, and only for nullable columns.
      addInt(encodedDate, d == null, colInfo);
   }

   // add a Time as the next field to encode
   public void addSQLTime(Time t, RDbColumnInfo colInfo) throws IOException 
   {
      // Encode time using short hour, byte min, and byte second
      int encodedTime = 0;

      if (t != null)
      {
         String tm = t.toString();
         StringTokenizer tok = new StringTokenizer(tm, ":");
         String hourStr = null;
         String minStr = null;
         String secStr = null;

         if (tok.hasMoreElements())
            hourStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            minStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            secStr = tok.nextToken();

         // default value is 0
         short hour = 0;
         short min = 0;
         short sec = 0;

         if (hourStr != null)
            hour = Short.parseShort(hourStr);

         if (minStr != null)
            min = Short.parseShort(minStr);

         if (secStr != null)
            sec = Short.parseShort(secStr);

         // Same layout as dates. Hour 23, minute 59, second 58 gives 0x00173B3A.
         encodedTime = (hour << 16) | ((min << 8) | (sec & 0xFF));

      }
      addInt(encodedTime, t == null, colInfo);
   }

	// add a String as the next field to encode
   public void addString(String s, RDbColumnInfo colInfo) throws IOException
   {
      if (colInfo == null) // a key part
         curRowDOStream.writeUTF((s == null) ? "" : s);
      else 
      {
         // Text is parsed by column type. Bad text throws NumberFormatException for the numeric
         // cases and IllegalArgumentException for dates and times.
         switch (colInfo.getType())
         {
         case Types.TINYINT: // numbers
            addByte((s == null) ? 0 : new Byte(s).byteValue(), s == null, colInfo);
            break;
         case Types.BIGINT:
            addLong((s == null) ? 0 : new Long(s).longValue(), s == null, colInfo);
            break;
         case Types.INTEGER:
            addInt((s == null) ? 0 : new Integer(s).intValue(), s == null, colInfo);
            break;
         case Types.SMALLINT:
            addShort((s == null) ? 0 : new Short(s).shortValue(), s == null, colInfo);
            break;
         case Types.LONGVARBINARY: // binaries    
         case Types.BINARY:
         case Types.VARBINARY:
            // Uses the platform default charset, not the encoding field used by the base class.
            byte[] bytes = (s == null) ? null : s.getBytes();
            addBytes(bytes, 0, (bytes == null) ? 0 : bytes.length, colInfo);
            break;
         case Types.DATE: // dates and times
            addSQLDate((s == null) ? null : Date.valueOf(s), colInfo);
            break;
         case Types.TIME: 
            addSQLTime((s == null) ? null : Time.valueOf(s), colInfo);
            break;
         case Types.TIMESTAMP:
            addTimestamp((s == null) ? null : Timestamp.valueOf(s), colInfo);
            break;
         default:  // variable-length                  
            // writeUTF adds a 2-byte length and throws UTFDataFormatException if the encoded text
            // exceeds 65535 bytes.
            if (colInfo.isNullable())
               curRowDOStream.writeBoolean(s == null);
            if (s != null)
               curRowDOStream.writeUTF(s);
         }
      }
   }

   // add a timestamp as the next field to encode
   // [yyyy-mm-dd hh:mm:ss.fffffffff]
   public void addTimestamp(Timestamp ts, RDbColumnInfo colInfo) throws IOException
   {
      // Encode the date as in addSQLDate in the high 32 bits and the time
      // as in addSQLTime in the low 32 bits; the fraction is dropped.
      int encodedDate = 0;
      int encodedTime = 0;
      
      if (ts != null)
      {
         String tms = ts.toString();
         // Splits "yyyy-mm-dd hh:mm:ss.f" into year, month, day, hour, minute, second and
         // fraction. The fraction token is never read.
         StringTokenizer tok = new StringTokenizer(tms, ":-. ");
         String yearStr = null;
         String monthStr = null;
         String dayStr = null;
         
         if (tok.hasMoreElements())
            yearStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            monthStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            dayStr = tok.nextToken();

         // default value is 0
         short year = 0;
         short month = 0;
         short day = 0;
         
         if (yearStr != null)
            year = Short.parseShort(yearStr);
         
         if (monthStr != null)
            month = Short.parseShort(monthStr);
         
         if (dayStr != null)
            day = Short.parseShort(dayStr);
         
         encodedDate = (year << 16) | ( (month << 8) | (day & 0xFF) );
         
         String hourStr = null;
         String minStr = null;
         String secStr = null;
         
         if (tok.hasMoreElements())
            hourStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            minStr = tok.nextToken();
         
         if (tok.hasMoreElements())
            secStr = tok.nextToken();

         // default value is 0
         short hour = 0;
         short min = 0;
         short sec = 0;
         
         if (hourStr != null)
            hour = Short.parseShort(hourStr);
         
         if (minStr != null)
            min = Short.parseShort(minStr);
         
         if (secStr != null)
            sec = Short.parseShort(secStr);
         
         encodedTime = (hour << 16) | ((min << 8) | (sec & 0xFF));
      }
      // The date fills the high 32 bits and the time the low 32 bits. 0x00640C1F and 0x00173B3A
      // give 0x00640C1F00173B3A.
      addLong(((long) encodedDate << 32) | (long) encodedTime, ts == null, colInfo);
   }

   public void endRow() throws IOException
   {
      int curRowSize = curRowStream.size();

      // check for full message using the passed in row vs. raw data.
      if ((rowFits(curRowSize) == false) && ((numTables > 0) || (numRows > 0)))
      {
         endCurrentMsgAndRecycle();
      }

      //write data (prefixed by size)
      allRowsDOStream.writeShort(curRowSize + 1);
      allRowsDOStream.writeByte(0);
      curRowStream.writeTo(allRowsStream);
      curRowStream.reset();

      numRows++;
   }

}
