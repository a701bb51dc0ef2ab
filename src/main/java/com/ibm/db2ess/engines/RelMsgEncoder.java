/*
 * Declares the calls that write relational data into a message: start/end pairs named for
 * database, table, operation and row, and one add call per column value. The primitive adders
 * carry a separate isNull flag, as a primitive has no null of its own. The object-typed adders for
 * BigDecimal, String, date and time values and streams take just the value and column info.
 * addNull and addResultSet cover a bare null and a whole RDBResultSet. Because it extends
 * MsgEncoder, start, end and the error-list calls belong to each implementation too.
 */
package com.ibm.db2ess.engines;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Subinterface defined to support encoding of relational data messages.
 */
public interface RelMsgEncoder extends MsgEncoder {

    //------------
    // constants
    //------------
    public static final String copyrightNotice =
            "Licensed Materials - Property of IBM " +
                    "(c) Copyright IBM Corp. 1999, 2003 " +
                    "    All Rights Reserved.  US Government Users Restricted Rights - " +
                    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                    "Contract with IBM Corp.";

    //=================================================================
    // METHODS FOR IMPLEMENTER TO IMPLEMENT
    //=================================================================

    // ---------------------------------------------------------------------------------------
    // NAME:       startDatabase
    // OVERVIEW:   start database marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       endDatabase
    // OVERVIEW:   finish start database marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       startTable
    // OVERVIEW:   start table marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       endTable
    // OVERVIEW:   finish start table marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       startOperation
    // OVERVIEW:   start operation marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       endOperation
    // OVERVIEW:   finish start operation marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       startRow
    // OVERVIEW:   start row marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       endRow
    // OVERVIEW:   finish start row marker and info.
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addByte
    // OVERVIEW:   add byte
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addShort
    // OVERVIEW:   add Short
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addInt
    // OVERVIEW:   add Int
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addLong
    // OVERVIEW:   add Long
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addFloat
    // OVERVIEW:   add Float
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addDouble
    // OVERVIEW:   add Double
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addBoolean
    // OVERVIEW:   add Boolean
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addBigDecimal
    // OVERVIEW:   add BigDecimal
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addString
    // OVERVIEW:   add String
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addBytes
    // OVERVIEW:   add Bytes
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addAsciiStream
    // OVERVIEW:   add ASCII Stream
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addBinaryStream
    // OVERVIEW:   add Binary Stream
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addTimestamp
    // OVERVIEW:   add Timestamp
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addSQLDate
    // OVERVIEW:   add Date
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addSQLTime
    // OVERVIEW:   add Time
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addNull
    // OVERVIEW:   add NULL
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // NAME:       addResultSet
    // OVERVIEW:   add Result Set
    // ---------------------------------------------------------------------------------------

    void startDatabase(String dbName, boolean isSubscribes)
            throws IOException;

    /**
     * endDatabase receives only the isSubscribes flag, not the name given to startDatabase, so an
     * implementation that needs the name on close must keep it from the start call.
     */
    void endDatabase(boolean isSubscribes) throws IOException;

    void startTable(String tableName) throws IOException;

    /**
     * endTable receives the table name again, so an encoder can check it against the one passed to
     * startTable.
     */
    void endTable(String table) throws IOException;

    /**
     * The operation is a plain String with no fixed set of values here; isSubscribes travels with
     * it as with the database calls.
     */
    void startOperation(String operation, boolean isSubscribes)
            throws IOException;

    /**
     * endOperation repeats both the operation and the flag given to startOperation.
     */
    void endOperation(String operation, boolean isSubscribes)
            throws IOException;

    /**
     * startRow and endRow take no arguments; a row's values reach the encoder only through the add
     * calls, which carry no row reference of their own.
     */
    void startRow() throws IOException;

    void endRow() throws IOException;

    /**
     * isNull marks a SQL NULL for a column whose Java type cannot hold null; colInfo supplies that
     * column's metadata as RDbColumnInfo.
     */
    void addByte(byte val, boolean isNull, RDbColumnInfo colInfo)
            throws IOException;

    void addShort(short val, boolean isNull, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * Same val, isNull and colInfo contract as addByte, for a 32-bit int.
     */
    void addInt(int val, boolean isNull, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * Same contract again, for a 64-bit long.
     */
    void addLong(long val, boolean isNull, RDbColumnInfo colInfo)
            throws IOException;

    void addFloat(float val, boolean isNull, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * Same contract as addFloat, for a double-precision value.
     */
    void addDouble(double val, boolean isNull, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * A boolean column also needs isNull, since otherwise false and NULL could not be told apart.
     */
    void addBoolean(boolean val, boolean isNull, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * From here on the adders take object values and have no isNull flag, unlike the primitive
     * adders above.
     */
    void addBigDecimal(BigDecimal val, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * addString passes only the String and column info; turning the characters into bytes is not
     * part of this signature.
     */
    void addString(String val, RDbColumnInfo colInfo) throws IOException;

    /**
     * addBytes takes an explicit length and a valCode beside the array, the same pair
     * RDBResultSet.setInput takes alongside a byte buffer.
     */
    void addBytes(byte[] bytes, int length, int valCode,
                  RDbColumnInfo colInfo) throws IOException;

    /**
     * The stream comes with no length, unlike addBytes, and the interface does not say who closes
     * it.
     */
    void addAsciiStream(InputStream str, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * Binary counterpart of addAsciiStream, with the same stream-plus-column-info signature.
     */
    void addBinaryStream(InputStream str, RDbColumnInfo colInfo)
            throws IOException;

    /**
     * Timestamp, Date and Time are the java.sql types that RDBResultSet.getTimestamp, getSQLDate
     * and getSQLTime return, so a value read from a result set can be passed straight in.
     */
    void addTimestamp(Timestamp val, RDbColumnInfo colInfo)
            throws IOException;

    void addSQLDate(Date val, RDbColumnInfo colInfo) throws IOException;

    void addSQLTime(Time val, RDbColumnInfo colInfo) throws IOException;

    /**
     * addNull takes no column info, unlike each typed adder, so the encoder learns nothing about
     * the column's type from this call.
     */
    void addNull() throws IOException;

    /**
     * addResultSet hands over a whole RDBResultSet, whose next() and typed getters take the same
     * RDbColumnInfo objects the single-value adders use, so an implementation can walk its rows
     * and columns itself.
     */
    void addResultSet(RDBResultSet rs) throws IOException;
    //=================================================================
    // UTILITY METHODS
    //=================================================================

    // none
}
