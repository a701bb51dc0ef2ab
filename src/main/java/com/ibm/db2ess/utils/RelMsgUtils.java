package com.ibm.db2ess.utils;

import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgEncoder;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Static helpers that read column values from a relational result set and write rows, operations
 * and reject data into a RelMsgEncoder message.
 */
public class RelMsgUtils {

    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM "
            + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";

    public RelMsgUtils() {
    }

    /**
     * obtains the value from the result set for the named column based upon its type
     * 
     * @param colInfo   a column information object
     * @param rs        the database result set positioned at the correct row
     * @param isDelete  whether the row belongs to a delete operation
     * @return the object for the column
     * @throws java.sql.SQLException
     */
    public static Object getColValue(
        RDbColumnInfo colInfo,
        RDBResultSet rs,
        boolean isDelete)
        throws SQLException {
        Object colValue = null;

        // if its a delete operation we only care about the primary key so if we aren't
        // on the primary key return a null for the value
        if ((isDelete) && (!colInfo.isPrimaryKey())) {
            return colValue;
        }

        // Reads the value whose Java type matches the column's java.sql.Types code;
        // addColumnToMessage casts by the same codes, so the two switches must list the same
        // types.
        switch (colInfo.getType()) {
            case Types.BIGINT :
                {
                    long l = rs.getLong(colInfo);
                    // wasNull is consulted only when the primitive read gives 0, the one value
                    // that can stand for SQL NULL; a stored 0 stays a boxed 0 and a NULL becomes
                    // null.
                    if (l == 0 && rs.wasNull()) {
                        // null value
                        colValue = null;
                    } else {
                        colValue = new Long(l);
                    }
                    break;
                }
            case Types.DATE :
                {
                    colValue = rs.getSQLDate(colInfo);
                    break;
                }
            case Types.TIME :
                {
                    colValue = rs.getSQLTime(colInfo);
                    break;
                }
            case Types.TIMESTAMP :
                {
                    colValue = rs.getTimestamp(colInfo);
                    break;
                }
            case Types.BINARY :
            case Types.VARBINARY :
            case Types.LONGVARBINARY :
                {
                    colValue = rs.getBytes(colInfo);
                    break;
                }
            case Types.TINYINT :
                {
                    byte b = rs.getByte(colInfo);
                    if (b == 0 && rs.wasNull()) {
                        // null value
                        colValue = null;
                    } else {
                        colValue = new Byte(b);
                    }
                    break;
                }
            case Types.SMALLINT :
                {
                    short s = rs.getShort(colInfo);
                    if (s == 0 && rs.wasNull()) {
                        // null value
                        colValue = null;
                    } else {
                        colValue = new Short(s);
                    }
                    break;
                }
            case Types.INTEGER :
                {
                    int i = rs.getInt(colInfo);
                    if (i == 0 && rs.wasNull()) {
                        // null value
                        colValue = null;
                    } else {
                        colValue = new Integer(i);
                    }
                    break;
                }
            case Types.REAL :
                {
                    float f = rs.getFloat(colInfo);
                    if (f == 0 && rs.wasNull()) {
                        // null value
                        colValue = null;
                    } else {
                        colValue = new Float(f);
                    }
                    break;
                }
            case Types.FLOAT :
            case Types.DOUBLE :
                {
                    double d = rs.getDouble(colInfo);
                    if (d == 0 && rs.wasNull()) {
                        // null value
                        colValue = null;
                    } else {
                        colValue = new Double(d);
                    }
                    break;
                }
            case Types.DECIMAL :
            case Types.NUMERIC :
                {
                    colValue = rs.getBigDecimal(colInfo);
                    break;
                }
            case Types.VARCHAR :
            case Types.LONGVARCHAR :
            case Types.CHAR :
            // Any type not listed above, including the character types, is read as a String,
            // matching the String cast in addColumnToMessage's default branch.
            default :
                {
                    colValue = rs.getString(colInfo);
                }
        }

        return colValue;
    }

    /**
     * 
     * add an operation to the message
     * @param encoder the message encoder
     * @param charOp the 'i', 'u' or 'd' character from the change record
     * @param isReject indicates whether a row is a reject row
     * @param prevOp the previous operation
     * @param prevIsReject indicates whether the previous row is a reject row
     * @return true if a new operation was started
     * @throws IOException 
     * 
     */
    public static boolean addOperationToMessage(
        RelMsgEncoder encoder,
        char charOp,
        boolean isReject, 
        char prevOp,
        boolean prevIsReject) throws IOException {
        // Consecutive rows with the same operation and reject flag share one operation. For ops i,
        // i, u it starts "i" on the first row, does nothing on the second, then ends "i" and
        // starts "u" on the third. The last operation is never ended here, so the caller must end
        // it. Returns true only when an operation was started.
        boolean added = false; 
        
        String strOp = null;

        // if previous operation was null then this is the first
        // change row and we need to start an new operation
        if (prevOp == '?') {
            strOp = OpUtils.getOpAsLowercaseString(charOp);
            encoder.startOperation(strOp, isReject);
            added = true;
        }
        // not the first row so we need to do some extra checking on the
        // operation and if the row is a reject row
        else if (prevOp != charOp || prevIsReject != isReject) {
            // end the previous operation
            strOp = OpUtils.getOpAsLowercaseString(prevOp);
            // The end uses the previous row's operation and reject flag so it pairs with the
            // matching startOperation call.
            encoder.endOperation(strOp, prevIsReject);

            // start a new operation
            strOp = OpUtils.getOpAsLowercaseString(charOp);
            encoder.startOperation(strOp, isReject);
            added = true;

        }
        return added;

    }

    public static void addRejectStringToMessage(
        RelMsgEncoder encoder,
        String rejectReason)
        throws IOException {

        // add the reject string and an empty reject time
        encoder.addString(rejectReason, null);
        // A reject row always carries two string fields ahead of its columns: the reason, then an
        // empty reject time, both with no column info.
        encoder.addString("", null);
    }
    /**
     * adds a row of data to the message
     * @param encoder
     * @param colInfos
     * @param colValues
     * @param isDelete
     * @param isReject
     * @param rejectReason
     * @throws IOException
     */
    public static void addRowToMessage(
        RelMsgEncoder encoder,
        List colInfos,
        Object[] colValues,
        boolean isDelete,
        boolean isReject,
        String rejectReason)
        throws IOException {

        // start the row
        encoder.startRow();
        
        // if the row is a reject row, add the reject string to the msg buffer
        if (isReject) {
            // Written after startRow and before any column, so the reject fields always lead the
            // row.
            RelMsgUtils.addRejectStringToMessage(encoder, rejectReason);
        }        
        
        // write out the column data
        int j = colInfos.size();

        // colValues is indexed in parallel with colInfos and needs at least colInfos.size()
        // entries.
        for (int i = 0; i < j; i++) {
            addColumnToMessage(
                encoder,
                (RDbColumnInfo) colInfos.get(i),
                colValues[i],
                isDelete);
        }

        // end the row
        encoder.endRow();
    }

    /**
     * add a column to the message by the type
     * @param encoder
     * @param colInfo
     * @param colValue
     * @param isDelete
     * @throws IOException
     */
    public static void addColumnToMessage(
        RelMsgEncoder encoder,
        RDbColumnInfo colInfo,
        Object colValue,
        boolean isDelete)
        throws IOException {

        // if its a delete operation we only care about the primary key
        if ((isDelete) && (!colInfo.isPrimaryKey())) {
            // Mirrors getColValue: on a delete, non-key columns are left out of the message
            // entirely rather than written as nulls.
            return;
        }

        // if the value is null then we don't care about the type, we can just
        // add the null to the message and move on
        boolean isNull = (colValue == null);
        if (isNull) {
            // A null is written with no type, so every typed add below always receives isNull as
            // false.
            encoder.addNull();
            return;
        }

        // add the value based upon its type
        switch (colInfo.getType()) {
            case Types.BIGINT :
                {
                    encoder.addLong((Long) colValue, isNull, colInfo);
                    break;
                }
            case Types.DATE :
                {
                    encoder.addSQLDate((java.sql.Date) colValue, colInfo);
                    break;
                }
            case Types.TIME :
                {
                    encoder.addSQLTime((java.sql.Time) colValue, colInfo);
                    break;
                }
            case Types.TIMESTAMP :
                {
                    encoder.addTimestamp(
                        (java.sql.Timestamp) colValue,
                        colInfo);
                    break;
                }
            case Types.BINARY :
            case Types.VARBINARY :
            case Types.LONGVARBINARY :
                {
                    byte[] bytes = (byte[]) colValue;
                    // The whole array is written, from offset 0 to its length.
                    encoder.addBytes(bytes, 0, bytes.length, colInfo);
                    break;
                }
            case Types.TINYINT :
                {
                    encoder.addByte((Byte) colValue, isNull, colInfo);
                    break;
                }
            case Types.SMALLINT :
                {
                    encoder.addShort((Short) colValue, isNull, colInfo);
                    break;
                }
            case Types.INTEGER :
                {
                    encoder.addInt((Integer) colValue, isNull, colInfo);
                    break;
                }
            case Types.REAL :
                {
                    encoder.addFloat((Float) colValue, isNull, colInfo);
                    break;
                }
            case Types.FLOAT :
            case Types.DOUBLE :
                {
                    encoder.addDouble((Double) colValue, isNull, colInfo);
                    break;
                }
            case Types.DECIMAL :
            case Types.NUMERIC :
                {
                    encoder.addBigDecimal((BigDecimal) colValue, colInfo);
                    break;
                }
            case Types.VARCHAR :
            case Types.LONGVARCHAR :
            case Types.CHAR :
            default :
                {
                    encoder.addString((String) colValue, colInfo);
                }
        }
    }

}
