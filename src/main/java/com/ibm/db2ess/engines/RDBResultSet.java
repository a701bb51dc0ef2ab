package com.ibm.db2ess.engines;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

//**********************************************************************
// This interface defines the common methods that encodings, decoders and
// RDBResultSets need to support.
//**********************************************************************
public interface RDBResultSet {

    //---------
    // members
    //---------
    //******************************************************************
    // The SQL state returned when we try to read past the end-of-file.
    //******************************************************************
    public static final String SQLSTATE_EOF = "End-of-file";
    //******************************************************************
    // The SQL state returned when we try to read an array and go past
    // the end-of-array (RDBEnum case...)
    //******************************************************************
    public static final String SQLSTATE_OUTOFBOUNDS =
            "Array Index Out-Of-Bounds";
    //******************************************************************
    // The SQL state returned when we convert data types and the conversion
    // is illegal.
    //******************************************************************
    public static final String SQLSTATE_TYPECONVERSIONERROR =
            "Type Conversion Error";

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
    // METHODS DECODERS MUST IMPLEMENT
    //=================================================================

    // ---------------------------------------------------------------------------------------
    // NAME:       setInput
    // OVERVIEW:   Set data
    // ---------------------------------------------------------------------------------------
    void setInput(byte[] buffer, int len, int valCode);

    // ---------------------------------------------------------------------------------------
    // NAME:       getDataBytes
    // OVERVIEW:   if this column is a lob, then return its bytes
    // ---------------------------------------------------------------------------------------
    byte[] getDataBytes();

    // ---------------------------------------------------------------------------------------
    // NAME:       setEncoding
    // OVERVIEW:   Set Encoding method.
    // ---------------------------------------------------------------------------------------
    void setEncoding(String encoding) throws UnsupportedEncodingException;

    // ---------------------------------------------------------------------------------------
    // NAME:       next
    // OVERVIEW:   next row
    // ---------------------------------------------------------------------------------------
    boolean next() throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       reset
    // OVERVIEW:   reset columns
    // ---------------------------------------------------------------------------------------
    void reset() throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       resetRow
    // OVERVIEW:   reset data
    // ---------------------------------------------------------------------------------------
    void resetRow() throws SQLException;
    //=================================================================
    // METHODS ENCODERS MUST IMPLEMENT
    //=================================================================

    // ---------------------------------------------------------------------------------------
    // NAME:       getBigDecimal
    // OVERVIEW:   get big decimal
    // ---------------------------------------------------------------------------------------
    BigDecimal getBigDecimal(RDbColumnInfo colInfo)
            throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getBinaryStream
    // OVERVIEW:   get binary stream
    // ---------------------------------------------------------------------------------------
    InputStream getBinaryStream(RDbColumnInfo colInfo)
            throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getBoolean
    // OVERVIEW:   get boolean
    // ---------------------------------------------------------------------------------------
    boolean getBoolean(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getByte
    // OVERVIEW:   get byte
    // ---------------------------------------------------------------------------------------
    byte getByte(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getBytes
    // OVERVIEW:   get binary string
    // ---------------------------------------------------------------------------------------
    byte[] getBytes(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getDouble
    // OVERVIEW:   get double
    // ---------------------------------------------------------------------------------------
    double getDouble(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getFloat
    // OVERVIEW:   get float
    // ---------------------------------------------------------------------------------------
    float getFloat(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getInt
    // OVERVIEW:   get int
    // ---------------------------------------------------------------------------------------
    int getInt(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getLong
    // OVERVIEW:   get long
    // ---------------------------------------------------------------------------------------
    long getLong(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getShort
    // OVERVIEW:   get short
    // ---------------------------------------------------------------------------------------
    short getShort(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getSQLDate
    // OVERVIEW:   get date
    // ---------------------------------------------------------------------------------------
    Date getSQLDate(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getSQLTime
    // OVERVIEW:   get time
    // ---------------------------------------------------------------------------------------
    Time getSQLTime(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getString
    // OVERVIEW:   get string
    // ---------------------------------------------------------------------------------------
    String getString(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       getTimestamp
    // OVERVIEW:   get timestamp
    // ---------------------------------------------------------------------------------------
    Timestamp getTimestamp(RDbColumnInfo colInfo)
            throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       wasNull
    // OVERVIEW:   was null
    // ---------------------------------------------------------------------------------------
    boolean wasNull() throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       skipColumn
    // OVERVIEW:   skip columns
    // ---------------------------------------------------------------------------------------
    void skipColumn(RDbColumnInfo colInfo) throws SQLException;

    // ---------------------------------------------------------------------------------------
    // NAME:       toStringVerbose
    // OVERVIEW:   equivalent to toString method
    // ---------------------------------------------------------------------------------------
    String toStringVerbose();
}
