/*
 * Reads one timestamp column as text in the current encoding and parses it with Timestamp.valueOf,
 * replacing the parent's token-based rewriting; every other column read comes from the parent.
 */
package com.ibm.db2ess.engines.mdsp.rdb;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.trace.TraceMgr;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;

public class CS_MdspRDBResultSet extends Default_MdspRDBResultSet
{
  public static final String dsyClassName = "CS_MdspRDBResultSet";

  public static final String copyrightNotice = "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     " +
    "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
    "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
    "Acme Software.";


  public CS_MdspRDBResultSet ()
  {
    super ();
  }
  
  public java.sql.Timestamp getTimestamp(RDbColumnInfo columnInfo)
    throws SQLException
  {
    Timestamp aValue = null;
    try
    {
      // Consumes the length prefix: bytes 0x81 0x05 give (1 << 7) | 5 = 133, while a lone 0x80
      // gives NULL_FIELD, so aValue stays null.
      int size = readDataLength ();
      if (size != NULL_FIELD)
      {
        String value = null;
        try
        {
          value = new String (iBytes, iOffset, size, enc);
        }
        catch (UnsupportedEncodingException e)
        {
          TraceMgr.traceException (e, "Unsupported encoding: " + enc);
          // The parent's getString traces and returns null instead, but here an unknown encoding
          // fails the read.
          throw new java.sql.SQLException ("Unsupported Encoding Exception");
        }

        aValue = Timestamp.valueOf (value);
        // Advanced only after a successful parse, so a failed read leaves iOffset at the column's
        // data.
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
}
