package com.ibm.db2ess.engines.mdsp.rdb;

import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgHandler;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.trace.TraceMgr;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 * This MDSP implementation of RDBResultSet extracts column data one by one
 * directly from the byte array segments only when and if upper layer calls
 * its getXxx() methods to reqeust data.
 * <P>
 * To be used as a superclass of the RDBResultSet implementation classes
 * for a specific client implementation of MDSP.
 * <P>   
 * @see com.ibm.db2ess.engines.RDBResultSet
 */
  
public class Default_MdspRDBResultSet implements RDBResultSet
{  
  public static final String dsyClassName = "Default_MdspRDBResultSet";

   protected transient RelMsgHandler relMsgHandler = null;
 
  /**
   * 'byte[] read' position
   */
  protected transient byte[] iBytes = null;
  /**
   * iOffset is the next byte to read. iMaxCount is an absolute end index (offset plus length from
   * setInput), not a length. iRowMarker is where the current row started, and iStartOffset where
   * the payload starts.
   */
  protected transient int iOffset = 0;
  protected transient int iStartOffset = 0;
  protected transient int iRowMarker = 0;
  protected transient int iMaxCount = 0;
  protected transient String enc = null;
  /**
   * SimpleDateFormat instance, created for timestamp formatting
   */
  private transient SimpleDateFormat sdf = null;
  
  /**
   * 1-based column and row indexes 
   */
  protected transient int colIndex = 0;
  /**
   * colIndex counts columns read in the current row and rowIndex counts calls to next(). Both
   * appear only in the toStringVerbose diagnostics.
   */
  protected transient int rowIndex = 0;
  
  /**
   * The value used to indicate a null field
   */
  protected static final int NULL_FIELD = -1;
  
/**
* Predefined size width. Define 7 bits.
*/
  private static final int SIZE_WIDTH = 7;

/**
* Predefined size mask
*/
  private static final int SIZE_MASK = (1 << SIZE_WIDTH) - 1;

/**
* Predefined flag mask
*/
  private static final int FLAG_MASK = 0x80;

/**
* Whether the last column read was null.
*/
  private transient boolean wasNull = false;

  public static final String copyrightNotice = "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     " +
    "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
    "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
    "Acme Software.";

  //------------------------------
  // Public Methods
  //------------------------------
  public Default_MdspRDBResultSet ()
  {
    super ();
    sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSSSSS");
  }
  
  /**
   * Overrides inherited method
   */
  public String getEncoding ()
  {
    return enc;
  }
  
  /**
   * Overrides inherited method
   */
  public void setEncoding (String enc)
    throws UnsupportedEncodingException
  {
    this.enc = enc;
    // This call only makes an unknown encoding name throw here rather than on the first column
    // read. The field is already assigned when it throws, and a null name gives
    // NullPointerException.
    enc.getBytes(enc);
    
  }
  
  /**
   * Overrides inherited method.  This method connects the result set
   * with data loaded from the interface or driver layer 
   */
  public void setInput (byte[] bytes, int offset, int length)
  {
    // This byte array contains resultSet return message's data payload bytes only
    iBytes = bytes;
    // For example, offset 10 and length 50 stop all reads before index 60.
    iMaxCount = offset + length;
    iOffset = offset;
    iStartOffset = offset;
    colIndex = 0;
    rowIndex = 0;
  }
  
  /**
   * Overrides inherited method.  This method makes available
   * the data in its encoded form.
   */
  public byte[] getDataBytes ()
  {
     return iBytes;
  }

/**
* Extracts data size/length from the bytestream and advances iOffset.
* Throws EOF or java.sql.SQLException if there isn't any more byte in the byte[]. 
* it's better to do the following EOF check
* <PRE>
*   if (iOffset >= iMaxCount)
*     throw new SQLException ("This is EOF - end-of-file hit!");
* </PRE>
*
* instead of letting the Java throw the ArrayIndexOutOfBounds
* exception when "this.iOffset >= byteArrayInputStream.length-1".
*/
   protected int readDataLength () throws SQLException
   {
      // A length is stored as big-endian groups of 7 bits, one group per byte, and a set high bit
      // means another byte follows. Bytes 0x81 0x05 give (1 << 7) | 5 = 133, while a single 0x05
      // gives 5. A first byte of exactly 0x80 marks a null field and carries no data after it.
      int size = 0;
      int value = NULL_FIELD;

      // This is counted before any check, so a failed read still advances colIndex.
      colIndex++;

      do
      {
         // compare with the iMaxCount to see if the byte array still has useful bytes
         if (iOffset >= iMaxCount)
         {
            // The second argument is the SQLState, which lets callers tell end of data apart from
            // other errors.
            throw new SQLException ("Root cause EOFException: There is no more data to read "
                                 + "size=0x" + Integer.toHexString (size)
                                 + ", value=0x" + Integer.toHexString (value) + " - " + this.toString()
                                 , "End-of-file" );
         }
         // setInput does not compare iMaxCount with the array size, so both bounds are checked to
         // raise SQLException instead of ArrayIndexOutOfBoundsException.
         if (iOffset >= iBytes.length)
         {
            throw new SQLException ("Root cause ArrayOutOfBoundsException: There is no more data to read "
                                 + "size=0x" + Integer.toHexString (size)
                                 + ", value=0x" + Integer.toHexString (value) + " - " + this.toString()
                                 , "Array Index Out-Of-Bounds");
         }
         // The byte is sign-extended, so 0x81 becomes -127. The masks below still yield 1 as the
         // data bits and a set flag. The null test compares against (byte) 0x80 for the same
         // reason.
         value = iBytes[iOffset++];
         // a leading byte with only the flag bit set marks a null field
         if ((value == (byte) FLAG_MASK) && (size == 0))
         {
           wasNull = true;
           return NULL_FIELD;
         }
         size <<= SIZE_WIDTH;
         size |= (value & SIZE_MASK);

      } while ((value & FLAG_MASK) != 0);
      // Every column read sets wasNull, so it describes only the most recent column.
      wasNull = false;
      return size;
   }

  /**
   * Overrides inherited method.
   */
  public boolean next ()
  {
    colIndex = 0;
    // rowIndex increments even when this returns false. The result is true while any byte remains,
    // and no check is made that a whole row is present.
    rowIndex++;
  
    // store where this row begins for possible undo
    iRowMarker = iOffset;
  
    // true if there are more rows, false if iOffset is EOF 
    return iOffset < iMaxCount;
  }  
  /**
   * Overrides inherited method.
   */
  public BigDecimal getBigDecimal(RDbColumnInfo colInfo) throws SQLException
  {
      // The numeric and date getters decode the column as text through getString. A null field
      // gives null here and 0 or false from the primitive getters, so callers must check
      // wasNull(). SQLExceptions pass through unchanged, while parse errors such as
      // NumberFormatException are wrapped with the current read position.
      BigDecimal aValue = null;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
              aValue = new BigDecimal (value);
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public InputStream getBinaryStream(RDbColumnInfo colInfo) throws SQLException
  {
      InputStream iStream = null;
      try
      {
          iStream = null;
          int size = readDataLength();
          if (size != NULL_FIELD)
          {
              // The stream below shall only refer to size bytes within
              // the existing Column Data Byte Array iBytes.
              iStream = new ByteArrayInputStream (iBytes, iOffset, size);
              // The stream shares iBytes without copying, and iOffset moves past the data before
              // the caller reads the stream. getBytes copies instead.
              iOffset += size;
          }
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return iStream;
  }
  /**
   * Overrides inherited method.
   */
  public boolean getBoolean(RDbColumnInfo colInfo) throws SQLException
  {
      boolean aValue = false;
      try
      {
          String value = null;
          value = getString(colInfo);
          // Boolean.valueOf never throws. Only "true" in any letter case gives true, and any other
          // text gives false.
          if (value != null)
              aValue = Boolean.valueOf(value).booleanValue();
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public byte getByte(RDbColumnInfo colInfo) throws SQLException
  {
      byte aValue = 0;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
          {
              aValue = Byte.parseByte (value);
             
          }
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }

  /**
   * Overrides inherited method.
   */
  public byte[] getBytes(RDbColumnInfo colInfo) throws SQLException
  {
       byte aValue[] = null;
       try
       {
          int dataLen = readDataLength ();
    
          if (dataLen != NULL_FIELD)
          {
             wasNull = false;
             aValue = new byte[dataLen];
             System.arraycopy (iBytes, iOffset, aValue, 0, dataLen);
             iOffset += dataLen;
          }
       }
       catch (SQLException e)
       {
          throw e;
        }
        catch (Exception e)
        {
           throw convertExceptionToSQLException (e);
        }
    
        return aValue;
      }
  
  /**
   * Overrides inherited method.
   */
  public double getDouble(RDbColumnInfo colInfo) throws SQLException
  {
      double aValue = 0;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
          {
              aValue = Double.parseDouble (value);
          }
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public float getFloat(RDbColumnInfo colInfo) throws SQLException
  {
      float aValue = 0;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
          {
              aValue = Float.parseFloat (value);
          }
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public int getInt(RDbColumnInfo colInfo) throws SQLException
  {
      int aValue = 0;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
          {
              aValue = Integer.parseInt (value);
          }
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public long getLong(RDbColumnInfo colInfo) throws SQLException
  {
      long aValue = 0L;
      try
      {
         String value = null;
         value = getString(colInfo);
         if (value != null)
           aValue = Long.parseLong (value);
       }
       catch (SQLException e)
       {
         throw e;
       }
      catch (Exception e)
      {
         throw convertExceptionToSQLException (e);
      }
      return aValue;
   }
  /**
   * Overrides inherited method.
   */
  public short getShort(RDbColumnInfo colInfo) throws SQLException
  {
      short aValue = 0;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
          {
              aValue = Short.parseShort (value);
          }
      }
      catch (SQLException e)
      {
          throw e;
      }
    catch (Exception e)
    {
      throw convertExceptionToSQLException (e);
    }
    return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public Date getSQLDate(RDbColumnInfo colInfo) throws SQLException
  {
      Date aValue = null;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
              aValue = Date.valueOf(value);
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public Time getSQLTime(RDbColumnInfo colInfo) throws SQLException
  {
      Time aValue = null;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
              aValue = Time.valueOf(value);
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }
  /**
   * Overrides inherited method.
   */
  public String getString(RDbColumnInfo colInfo) throws SQLException
  {
       String aValue = null;
       try
       {
          int size = readDataLength();
    
          if (size != NULL_FIELD)
          {
             try
             {
                aValue = new String (iBytes, iOffset, size, enc);
              }
              catch (UnsupportedEncodingException e)
              {
                 TraceMgr.traceException (e, "Unsupported encoding: " + enc);
             }
              // On an unknown encoding the value stays null, but the bytes are still skipped so
              // that later columns stay aligned.
              iOffset += size;
          }
       }
       catch (SQLException e)
       {
          throw e;
       }
       catch (Exception e)
       {
          throw convertExceptionToSQLException (e);
       }
    
       return aValue;
  }
   /**
   * Overrides inherited method.
   */
  public Timestamp getTimestamp(RDbColumnInfo colInfo) throws SQLException
  {
      Timestamp aValue = null;
      try
      {
          String value = null;
          value = getString(colInfo);
          if (value != null)
          {
              // This expects the form yyyy-MM-dd-hh.mm.ss.ffffff. Dots become dashes, giving seven
              // dash-separated fields that are rebuilt as yyyy-MM-dd hh:mm:ss.ffffff for
              // Timestamp.valueOf. Fewer than seven fields throw NoSuchElementException, which is
              // wrapped as SQLException, and extra fields are ignored. Text already in JDBC form
              // also fails, because its space is not a delimiter.
              int len = value.length ();
              
              StringBuffer ts = new StringBuffer (len);
              StringTokenizer st = new StringTokenizer(value.replace('.', '-'));

              // nextToken("-") makes "-" the delimiter set for every later nextToken() call as
              // well.
              ts.append (st.nextToken ("-"));
              ts.append ('-');
              ts.append (st.nextToken ());
              ts.append ('-');
              ts.append (st.nextToken ());
              ts.append (' ');
              ts.append (st.nextToken ());
              ts.append (':');
              ts.append (st.nextToken ());
              ts.append (':');
              ts.append (st.nextToken ());
              ts.append ('.');
              ts.append (st.nextToken ());
              
              aValue = Timestamp.valueOf (ts.toString ());
          }
      }
      catch (SQLException e)
      {
          throw e;
      }
      catch (Exception e)
      {
          throw convertExceptionToSQLException (e);
      }
      return aValue;
  }

  public boolean wasNull()
  {
   return wasNull;
  }

   /**
    * force reset of offset to the start of the payload to allow access of same
    * resultset in a loop.
    */
   public void reset () throws SQLException
   {
      // Reading restarts at the offset given to setInput. iMaxCount is unchanged, and iRowMarker
      // keeps its value until the next call to next().
      iOffset = iStartOffset;
      colIndex = 0;
      rowIndex = 0;
   }
   /**
    * force reset of offset to previous row marked as started.
    */
   public void resetRow () throws SQLException
   {
      colIndex = 0;
      // This returns to the start recorded by the last next(), so the row can be read again from
      // its first column. rowIndex is unchanged.
      iOffset = iRowMarker;
   }
   
   /**
   * skip a column
   */
  public void skipColumn(RDbColumnInfo col) throws SQLException
  {
    // This consumes one column without decoding it and updates wasNull. A null field is only its
    // marker byte.
    int length = readDataLength();
    
    if (length != NULL_FIELD)
      iOffset += length;      
  }

  /**
   * Called for internal errors coming out of the Data Source Specific
   * Row mapping/streams. Traces the original root exception and returns
   * a SQLException describing the current read state.
   * @param e the original root exception.
   */  
  protected SQLException convertExceptionToSQLException (Exception e)
    throws SQLException
  {
      // This returns rather than throws, and callers throw the result. The second argument becomes
      // the SQLState.
      String op = toStringVerbose();
      TraceMgr.traceException (e, op);
      return new SQLException(op, "Type Conversion Error");
  }
  
  public String toString ()
  {
    return "Default_MdspRDBResultSet@" + Integer.toHexString(this.hashCode());
  }
  
  public String toStringVerbose()
  {
    StringBuffer strBuf = new StringBuffer();
    // iBytes is appended as an array reference, not as its contents.
    strBuf.append("{")
      .append (this)
      .append ("; bytes=").append(iBytes)
      .append (", offset=").append (iOffset)
      .append (", maxOffset=").append (iMaxCount)
      .append (", rowIndex=").append (rowIndex)
      .append (", colIndex=").append (colIndex)
      .append (", rowStartOffset=").append (iRowMarker)
      .append ("}");

    return strBuf.toString();
  }
}
