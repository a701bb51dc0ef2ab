/*
 * Copies typed column values of one row from a DataInputStream to a DataOutputStream, or reads
 * past them without writing. copyPrimaryKeys walks the columns of a TableMetaData, transferCol
 * handles a column's null flag, and switchTypes moves the value itself by its SQL type code. Each
 * column is read whether or not it is written, which keeps the input positioned at the next
 * column. The close helpers close a stream while ignoring IOException.
 */
package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.isync.sql.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    /**
     * Reads every column value of a row as described by the given
     * table metadata, and writes only the primary key columns
     * to the output stream.
     * 
     * @param rs
     * @param ds
     * @param ss
     */
    public static final void copyPrimaryKeys(TableMetaData rs,
                                             DataInputStream  ds,
                                             DataOutputStream ss) throws Exception, IOException
    { 
        // Example: for an INTEGER key followed by a nullable VARCHAR, the input holds 4 bytes,
        // then a boolean, then the string only if the boolean was false; the output gets just the
        // 4 key bytes.
        int numcols = rs.getNumCols();
        for (int c = 0; c < numcols; c++) {
            boolean pk = rs.isPrimaryKey(c);
            if (!pk) {
                // Non-key columns are still read, with skip set to true, since their bytes lie
                // between key columns in the input.
                transferCol(rs, c, ds, ss, true);
            }
            else {
                transferCol(rs, c, ds, ss, false);
            }
        }
    }
    
    
    public static final void transferCol(TableMetaData rs, int c,
                                DataInputStream ds, DataOutputStream ss, boolean skip) 
        throws IOException, Exception 
    {
        // A nullable column is preceded by a one-byte null flag; a non-nullable column has none.
        boolean nullable =  rs.isNullable(c); 
        boolean isnull   = false;
        if (nullable) {    
            isnull = ds.readBoolean();
            if (skip == false) {
                // The flag is copied only when writing, so the output keeps the same layout for
                // the columns it contains.
                ss.writeBoolean(isnull);
            }
            // A null value has no payload bytes, so the type-specific read is skipped.
            if (isnull) {
                return;
            }
        }
        short type = rs.getType(c); 
        switchTypes(type, ds, ss, skip);
   }

   /**
    * Reads one value sized by its type and writes it back unchanged when skip is false: 8 bytes
    * for BIGINT and TIMESTAMP, 4 for INTEGER, DATE and TIME, 2 for SMALLINT, 1 for TINYINT, and a
    * length-prefixed modified UTF-8 string for CHAR, DECIMAL and VARCHAR.
    */
   public static final void switchTypes(short type, DataInputStream ds, 
                                          DataOutputStream ss, boolean skip) throws IOException    
   {
       long dt;
       switch (type) { 
           case Types.BIGINT:
           case Types.TIMESTAMP:
               dt = 0;
               dt = ds.readLong();
               if (skip == false) {
                   ss.writeLong(dt);
               }
               break;
               
           // INTEGER has no break and falls into the DATE/TIME case, so all three read and write
           // one int; i is declared here but is visible in the later cases because the whole
           // switch is one scope.
           case Types.INTEGER:
               int i = 0;
           case Types.DATE:
           case Types.TIME:
               i = ds.readInt();
               if (skip == false) {
                   ss.writeInt(i);
               }
               break;
               
           case Types.TINYINT:
               byte b = 0;
               b = ds.readByte();
                if (skip == false) {
                    ss.writeByte(b);
                }
               break;
           case Types.SMALLINT:
               short s = 0;
               s = ds.readShort();
                if (skip == false) {
                    ss.writeShort(s);
                }
               break;
           case Types.CHAR:
           // DECIMAL values travel as text, not as a number.
           case Types.DECIMAL:
           case Types.VARCHAR:
               String val = "default";
               val = ds.readUTF();
               if (skip == false) {
                   ss.writeUTF(val);
               }
               break;
        }
    }
    
    /**
     * Always returns null; an IOException from close is dropped, and a null stream is ignored.
     */
    public static DataOutputStream closeOutputStream(OutputStream os)
    {
        try {
            if (os != null) os.close();
        }
        catch (java.io.IOException e) {}
        return null;
    }

    /**
     * Same as closeOutputStream, for an input stream.
     */
    public static DataInputStream closeInputStream(InputStream is)
    {
        try {
            if (is != null) is.close();
        }
        catch (java.io.IOException e) {}
        return null;
    }
}
