package com.ibm.mobileservices.isync;

import com.ibm.mobileservices.isync.debug.Debug;
import com.ibm.mobileservices.isync.midp.TableMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class that copies primary keys
 */
public class Util {

  /**
   * Sync the primary key columns from the RMS record (in din)
   * to the MDSP stream being sent to the server (in dout)
   * @param rs the table metadata
   * @param din the record input
   * @param dout the output that receives the primary key columns
   * @throws Exception
   */
  public static final void copyPrimaryKeys(TableMetaData rs,
      DataInputStream din,
      DataOutputStream dout)
      throws Exception, IOException {

    if (Debug.PK_DEBUG && Debug.PK_LEVEL > 5) {
      System.out.println(
          "copyPrimaryKeys: " + "table " + rs.getTableName() +
          " ncols " + rs.getNumCols() +
          " #PK " + rs.getNumPrimaryKeys());
    }

    // Every column is read from din in order, because the record holds them back to back. Only
    // primary key columns are written; the rest are read and dropped.
    int numcols = rs.getNumCols();
    for (int c = 0; c < numcols; ++c) {
      boolean pk = rs.isPrimaryKey(c);
      if (Debug.DEBUG && Debug.LEVEL > 20) {
        System.out.println("pk(" + c + ") " + pk);
      }

      if (!pk) {
        transferCol(rs, c, din, dout, true);
      } else {
        transferCol(rs, c, din, dout, false);
      }
    }
  }

  /**
   * Moves one column value from din to dout, or only reads it when skip is set. A nullable column
   * is preceded by a boolean null flag; when the flag is true, no value follows and nothing more
   * is read.
   */
  public static final void transferCol(TableMetaData rs,
      int c,
      DataInputStream din,
      DataOutputStream dout,
      boolean skip)
      throws IOException, Exception {

    if (Debug.RMS_DEBUG & Debug.RMS_LEVEL > 10) {
      System.out.print("Inside of transferCol: ");
    }

    boolean nullable = rs.isNullable(c);

    boolean isnull = false;
    if (nullable) {
      isnull = din.readBoolean();
      if (Debug.DEBUG && Debug.LEVEL > 20) {
        System.out.println("DEBUG: nullable: " + "null=" + isnull);
      }
      // The null flag is written only for kept columns, so dout gets the same layout as din.
      if (!skip) {
        dout.writeBoolean(isnull);
      }
      if (isnull) {
        //Column is null and there's no data to read in
        if (Debug.DEBUG && Debug.LEVEL > 20) {
          System.out.println("DEBUG: isnull, skip");
        }
        return;
      }
    }

    short type = rs.getType(c);
    switchTypes(type, din, dout, skip);
  }

  /**
   * Reads one value of the given SQL type from din and,
   * unless skip is set, writes it to dout.
   */
  public static final void switchTypes(short type,
      DataInputStream din,
      DataOutputStream dout,
      boolean skip)
      throws IOException {

    // Case labels are java.sql.Types codes. Each case must read exactly as many bytes as the
    // column was written with, or every later column in the record is misread.
    switch (type) {

      case 93:  // TIMESTAMP
      case -5: { // BIGINT
        long dt = din.readLong();
        if (Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.println("BIGINT/TSTAMP " + dt);
        }
        if (!skip) {
          dout.writeLong(dt);
        }
      }
      break;

      case -6: { // TINYINT
        byte b = din.readByte();
        if (Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.println("TINYINT " + b);
        }
        if (!skip) {
          dout.writeByte(b);
        }
      }
      break;

      case 5: { // SMALLINT
        short s = din.readShort();
        if (Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.println("SMALLINT " + s);
        }
        if (!skip) {
          dout.writeShort(s);
        }

      }
      break;

      // DECIMAL and CHAR fall through to VARCHAR and travel as modified UTF-8 with a 2-byte
      // length, so one value is at most 65535 encoded bytes.
      case 3: // DECIMAL
        if (Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.print("DECIMAL ");
        }
        //fall-thru
      case 1: { // CHAR
        if (type == 1 && Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.print("CHAR ");
        }
        //fall-thru
      }
      case 12: { // VARCHAR
        if (type == 12 && Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.print("VARCHAR ");
        }
        String val = din.readUTF();
        if (Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.println("'" + val + "'");
        }
        if (!skip) {
          dout.writeUTF(val);
        }
      }
      break;

      case 4:   // INTEGER
      case 91:  // DATE
      case 92: { // TIME
        int i = din.readInt();
        if (Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.println("INT/DATE/TIME " + i);
        }
        if (!skip) {
          dout.writeInt(i);
        }
      }
      break;

      // A type not listed here reads and writes nothing, so din stays at that column's data.
      default:
        if (Debug.RMS_DEBUG && Debug.RMS_LEVEL > 3) {
          System.out.println(
              "\n transferCol unsupported case " + type);
        }

    }
  }

  /**
   * Close the output stream.
   * @param out the output stream to close
   * @return always return null
   *
   */
  public static DataOutputStream closeOutputStream(OutputStream out) {
    // Close failures are ignored and null is always returned, so callers can close and clear a
    // field in one assignment. A null stream is accepted.
    try {
      if (out != null) {
        out.close();
      }
    }
    catch (IOException ioe) {
      // intentionally do nothing
    }

    return null;
  }

  /**
   * Close the input stream.
   * @param in the input stream to close
   * @return always return null
   *
   */
  public static DataInputStream closeInputStream(InputStream in) {
    try {
      if (in != null) {
        in.close();
      }
    }
    catch (IOException ioe) {
      // intentionally do nothing
    }

    return null;
  }

}
