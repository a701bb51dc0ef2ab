/*
 * Reads column values row by row out of a byte block handed in through setInput, acting as the
 * RDBResultSet that the decoder gives to message handlers. The block is read in sequence through
 * one DataInputStream. next() skips a one-byte row marker and marks the row start; callers must
 * then fetch each column in declared order with the typed getters or skipColumn, because each
 * getter consumes exactly its column's bytes. A nullable column is preceded by a boolean flag, and
 * when that flag is true no value follows. reset() and resetRow() rewind to the block start or to
 * the current row start.
 */
package com.ibm.db2ess.engines.mdsp.rdb;

import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.trace.TraceMgr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class MIDP_RDBResultSet 
  implements RDBResultSet
{
  public static final String dsyClassName = "MIDP_RDBResultSet";

  /**
   * Buffer, start offset and byte count of the current block, kept so reset() can rebuild the
   * stream over the same range.
   */
  protected transient byte[] iBytes = null;
  protected transient int iOffset = 0;
  protected transient int iCount = 0;
  private transient DataInputStream diStream = null;
  /**
   * colIndex counts getter calls in the current row and rowIndex counts next() calls; both only
   * feed the diagnostic text from toStringVerbose().
   */
  protected transient int colIndex = 0;
  protected transient int rowIndex = 0;
  /**
   * Set on every path of every getter, so it only describes the last column read; null columns
   * make the getters return null or zero, and this flag is how callers tell a real zero apart.
   */
  private transient boolean wasNull = false;

  /**
   * Column reads must follow a next() call, since the first byte of each row is the marker that
   * next() skips.
   */
  public void setInput(byte[] data, int offset, int count) {
    iBytes = data;
    iOffset = offset;
    iCount = count;
    colIndex = 0;
    rowIndex = 0;
    diStream = new DataInputStream(new ByteArrayInputStream(data, offset, count));
  }

  public byte[] getDataBytes() {
    return iBytes;
  }

  /**
   * Ignores its argument: strings are read with readUTF and binary columns become text with the
   * platform default charset in getString, so no encoding setting is consulted.
   */
  public void setEncoding(String enc) {
  }

  /**
   * Decimal values travel as a readUTF string (two-byte length, then modified UTF-8) and are
   * parsed by the BigDecimal constructor; a malformed number becomes a SQLException like any read
   * failure.
   */
  public BigDecimal getBigDecimal(RDbColumnInfo colInfo) throws java.sql.SQLException {
    BigDecimal bd = null;
    try {
      colIndex++;
      // The null flag exists only for nullable columns, so a non-nullable column starts directly
      // with its value; the && short-circuit leaves the flag byte unread in that case.
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        bd = new BigDecimal(diStream.readUTF());
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return bd;
  }

  public InputStream getBinaryStream(RDbColumnInfo colInfo) throws java.sql.SQLException {
    InputStream iStream = null;
    byte[] bytes = null;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        // The length prefix is a two-byte signed short read by readShort, followed by that many
        // raw bytes.
        int readLen = diStream.readShort();
        bytes = new byte[readLen];        
        int bytesRead = 0;
        // read() may return fewer bytes than requested, so the loop keeps reading until the whole
        // value is in the array.
        while (bytesRead < readLen) {
          bytesRead += diStream.read(bytes, bytesRead, readLen-bytesRead);
        }
        iStream = new ByteArrayInputStream(bytes);
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return iStream;
  }

  public boolean getBoolean(RDbColumnInfo colInfo) throws java.sql.SQLException {
    boolean bool = false;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        bool = diStream.readBoolean();
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return bool;
  }

  public byte getByte(RDbColumnInfo colInfo) throws java.sql.SQLException {
    byte b = 0;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        b = diStream.readByte();
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return b;
  }

  /**
   * Same layout as getBinaryStream, but returns the array itself; a zero length prefix yields an
   * empty array with wasNull() false, which callers can tell apart from a null column.
   */
  public byte[] getBytes(RDbColumnInfo colInfo) throws java.sql.SQLException {
    byte[] bytes = null;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        int readLen = diStream.readShort();
        bytes = new byte[readLen];
        int bytesRead = 0;
        while (bytesRead < readLen) {
          bytesRead += diStream.read(bytes, bytesRead, readLen-bytesRead);
        }
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return bytes;
  }

  public double getDouble(RDbColumnInfo colInfo) throws java.sql.SQLException {
    double d = 0.0;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        d = diStream.readDouble();
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return d;
  }

  public float getFloat(RDbColumnInfo colInfo) throws java.sql.SQLException {
    float f = 0.0f;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        f = diStream.readFloat();
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return f;
  }

  public int getInt(RDbColumnInfo colInfo) throws java.sql.SQLException {
    int i = 0;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        i = diStream.readInt();
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return i;
  }

  /**
   * Unlike getInt and getShort, which read fixed-width binary values, a BIGINT is sent as a
   * readUTF decimal string and parsed with Long.parseLong, so text outside the long range fails as
   * a SQLException.
   */
  public long getLong(RDbColumnInfo colInfo) throws java.sql.SQLException {
    long l = 0;
    String field = null;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        field = diStream.readUTF();
        l = Long.parseLong(field);
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return l;
  }

  public short getShort(RDbColumnInfo colInfo) throws java.sql.SQLException {
    short s = 0;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        s = diStream.readShort();
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return s;
  }

  public Date getSQLDate(RDbColumnInfo colInfo) throws java.sql.SQLException {
    Date date = null;
    int dt;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        // packed as year<<16 | month<<8 | day
        dt = diStream.readInt();
        // Calendar months are zero-based, so the packed month field is decremented; clear() first
        // removes the current time, so the result carries only the given year, month and day at
        // midnight in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, dt >> 16);
        cal.set(Calendar.MONTH, ((dt >> 8)&0xFF)-1);
        cal.set(Calendar.DAY_OF_MONTH, dt&0xFF);
        date = new Date(cal.getTime().getTime());
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return date;
  }

  public Time getSQLTime(RDbColumnInfo colInfo) throws java.sql.SQLException {
    Time time = null;
    int tm;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        // packed as hour<<16 | minute<<8 | second
        tm  = diStream.readInt();
        // Example: tm = 0x000E1E05 gives hour 0x0E = 14, minute 0x1E = 30 and second 0x05 = 5;
        // because clear() left the date fields unset, the Time lies on the Calendar's epoch day.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, tm >> 16);
        cal.set(Calendar.MINUTE, (tm >> 8)&0xFF);
        cal.set(Calendar.SECOND, tm&0xFF);
        time = new Time(cal.getTime().getTime());
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return time;
  }

  /**
   * Converts any column type to text by dispatching on its SQL type to the matching typed getter,
   * so the bytes consumed are the same as for that getter; numeric cases check wasNull() because
   * their getters return 0 rather than null.
   */
  public String getString(RDbColumnInfo col) throws java.sql.SQLException {
    String str = null;
    try {
      switch (col.getType()) {
        case Types.BIGINT: {
            long l = getLong(col);
            if (!wasNull())
              str = String.valueOf(l);
            break;
          }
        case Types.BINARY: {
            // Binary columns are turned into text with the platform default charset.
            byte[] bytesIn = getBytes(col);
            if (bytesIn != null)
              str = new String(bytesIn);
            break;
          }
        case Types.DATE: {
            Date dt = getSQLDate(col);
            if (dt != null)
              str = dt.toString();
            break;
          }
        case Types.DECIMAL:
        case Types.NUMERIC: {
            BigDecimal bd = getBigDecimal(col);
            if (bd != null)
              str = bd.toString();
            break;
          }
        case Types.DOUBLE:
        case Types.FLOAT: {
            double d = getDouble(col);
            if (!wasNull())
              str = String.valueOf(d);
            break;
          }
        case Types.INTEGER: {
            int i = getInt(col);
            if (!wasNull())
              str = String.valueOf(i);
            break;
          }
        case Types.LONGVARBINARY:
        case Types.VARBINARY: {
            byte[] bytesIn = getBytes(col);
            if (bytesIn != null)
              str = new String(bytesIn);
            break;
          }
        case Types.REAL: {
            float f = getFloat(col);
            if (!wasNull())
              str = String.valueOf(f);
            break;
          }
        case Types.SMALLINT: {
            short s = getShort(col);
            if (!wasNull())
              str = String.valueOf(s);
            break;
          }
        case Types.TIME: {
            Time t = getSQLTime(col);
            if (t != null)
              str = t.toString();
            break;
          }
        case Types.TIMESTAMP: {
            Timestamp ts = getTimestamp(col);
            if (ts != null)
              str = ts.toString();
            break;
          }
        case Types.TINYINT: {
            byte b = getByte(col);
            if (!wasNull())
              str = String.valueOf(b);
            break;
          }
        // Types without a case here, such as CHAR or VARCHAR, are read as a readUTF string with
        // their own null flag.
        default: {
            colIndex++;
            if (col.isNullable() && diStream.readBoolean()) {
              wasNull = true;
            } else {
              wasNull = false;
              str = diStream.readUTF();
            }
          }
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return str;
  }

  public Timestamp getTimestamp(RDbColumnInfo colInfo) throws java.sql.SQLException {
    Timestamp timestamp = null;
    int dt;
    int tm;
    long ts;
    try {
      colIndex++;
      if (colInfo.isNullable() && diStream.readBoolean()) {
        wasNull = true;
      } else {
        wasNull = false;
        // date in the high 32 bits, time in the low 32 bits
        ts = diStream.readLong();
        // ts >> 32 yields the date word and the cast of the masked value yields the time word,
        // each then split exactly as in getSQLDate and getSQLTime; milliseconds stay zero because
        // clear() reset them.
        dt = (int)(ts>>32);
        tm = (int)(ts&0xFFFFFFFFL);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, dt >> 16);
        cal.set(Calendar.MONTH, ((dt >> 8)&0xFF)-1);
        cal.set(Calendar.DAY_OF_MONTH, dt&0xFF);
        cal.set(Calendar.HOUR_OF_DAY, tm >> 16);
        cal.set(Calendar.MINUTE, (tm >> 8)&0xFF);
        cal.set(Calendar.SECOND, tm&0xFF);
        timestamp = new Timestamp(cal.getTime().getTime());
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return timestamp;
  }

  /**
   * When bytes remain it consumes the row marker and returns true; at the end of the block it
   * returns false but still increments rowIndex.
   */
  public boolean next() throws java.sql.SQLException {
    boolean next = false;
    try {
      colIndex = 0;
      rowIndex++;
      if (diStream.available() > 0) {
        // skip the row marker byte and remember the row start for resetRow()
        diStream.readByte();
        // ByteArrayInputStream ignores the read limit, so this mark stays valid however many
        // column bytes are read afterward.
        diStream.mark(Integer.MAX_VALUE);
        next = true;
      }
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
    return next;
  }

  public boolean wasNull() {
    return wasNull;
  }

  /**
   * Rewinds to the block start by building a new stream over the stored range, which also discards
   * any row mark; wasNull is left as it was.
   */
  public void reset() throws java.sql.SQLException {
    colIndex = 0;
    rowIndex = 0;
    diStream = new DataInputStream(new ByteArrayInputStream(iBytes, iOffset, iCount));
  }

  /**
   * Advances past one column by calling the getter its type maps to and dropping the result, so it
   * consumes exactly the bytes getString would for the same column.
   */
  public void skipColumn(RDbColumnInfo col) throws java.sql.SQLException {
      switch (col.getType()) {
        case Types.BIGINT: 
          getLong(col);
          break;
        case Types.BINARY:
        case Types.LONGVARBINARY:
        case Types.VARBINARY: 
          getBytes(col);
          break;
        case Types.TIMESTAMP: 
          getTimestamp(col);
          break;
        case Types.DATE: 
          getSQLDate(col);
          break;
        case Types.DECIMAL: 
        case Types.NUMERIC: 
          getBigDecimal(col);
          break;
        case Types.DOUBLE: 
        case Types.FLOAT: 
          getDouble(col);
          break;
        case Types.INTEGER: 
          getInt(col);
          break;
        case Types.REAL:
          getFloat(col);
          break;
        case Types.SMALLINT: 
          getShort(col);
          break;
        case Types.TIME: 
          getSQLTime(col);
          break;
        case Types.TINYINT: 
          getByte(col);
          break;
        // Unlisted types go through getString, whose default branch reads a readUTF string.
        default: {
            getString(col);
          }
      }
  }

  /**
   * Returns to the start of the current row, just after its marker, so the columns can be read
   * again from the first; before any next() call the stream's initial mark is the block start.
   */
  public void resetRow() throws SQLException {
    try {
      colIndex = 0;
      diStream.reset();
    } catch (Exception ex) {
      throw convertExceptionToSQLException(ex);
    }
  }

  /**
   * Sends the original exception to the trace together with this object's verbose state, and
   * returns a SQLException whose message is that state text; callers throw it themselves.
   */
  private SQLException convertExceptionToSQLException(Exception ex) throws SQLException {
    String toString = toStringVerbose();
    TraceMgr.traceException(ex, toString);
    return new SQLException(toString);
  }

  public String toString() {
    return new StringBuffer()
      .append("MIDP_RDBResultSet@").append(Integer.toHexString(hashCode()))
      .toString();
  }

  /**
   * Diagnostic text with the offset and the row and column counters, used as the SQLException
   * message.
   */
  public String toStringVerbose() {
    return new StringBuffer()
      .append("{")
      .append(this).append("; ")
      .append("bytes=").append(iBytes).append(", ")
      .append("offset=").append(iOffset).append(", ")
      .append("rowIndex=").append(rowIndex).append(", ")
      .append("colIndex=").append(colIndex)
      .append("}")
      .toString();
  }

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

}
