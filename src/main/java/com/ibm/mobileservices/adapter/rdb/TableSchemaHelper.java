/*
 * Turns the subscribed columns of one RDbTableInfo into SQL text fragments, and moves one
 * result-set row into a MessageBuilder. The constructor snapshots the subscribed columns and the
 * subscribed primary-key columns into arrays. addRecordToMessageBuilder uses those arrays to pick
 * a typed getter for each column. The name-building methods instead read the column lists from the
 * table info on each call. Each fragment lists columns in the order of the list it was read from,
 * so callers must splice and bind them in that order.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * TableSchemaHelper
 */
class TableSchemaHelper {
  private RDbTableInfo  rdbTableInfo_ = null;
  private RDbColumnInfo[] allColumns_= null;
  private RDbColumnInfo[] pkColumns_ = null;

  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

  /**
   * The arrays keep the order of the Vectors. That order must match the column order of any result
   * set later passed to addRecordToMessageBuilder, since columns are read by position.
   */
  public TableSchemaHelper(RDbTableInfo rdbTableInfo) {
    rdbTableInfo_ = rdbTableInfo;

    Vector cols = rdbTableInfo_.getSubscribedColumns();
    allColumns_ = new RDbColumnInfo[cols.size()];
    for (int i=0; i<cols.size(); i++) {
      allColumns_[i] = (RDbColumnInfo)cols.elementAt(i);
    }

    cols = rdbTableInfo_.getSubscribedPrimaryKeyColumns();
    pkColumns_ = new RDbColumnInfo[cols.size()];
    for (int i=0; i<cols.size(); i++) {
      pkColumns_[i] = (RDbColumnInfo)cols.elementAt(i);
    }
  }

  public String getSubscribedTableName() {
    return rdbTableInfo_.getTargetTableName();
  }

  public int getSubscribedColumnsCount() {
    return allColumns_.length;
  }

  public int getSubscribedPrimaryKeyColumnsCount() {
    return pkColumns_.length;
  }

  /**
   * Builds a column list such as a SELECT list; a null delimiter joins names with nothing between
   * them. For example, columns ID (INTEGER) and NAME (CHAR), with delimiter ", ", prefix "T." and
   * withAsOriginalName true, give "T.ID AS ID, RTRIM(T.NAME) AS NAME".
   */
  public String getSubscribedColumnNames(String delimiter,
                                         String columPrefix,
                                         boolean withAsOriginalName) {
    StringBuffer sb = new StringBuffer();
    Vector cols = rdbTableInfo_.getSubscribedColumns();
    for (int i=0; i<cols.size(); i++) {
      if (i > 0) {
        if (delimiter != null)
          sb.append(delimiter);
      }
      RDbColumnInfo colInfo = (RDbColumnInfo)cols.elementAt(i);

      // trim the padding of fixed-length character columns
      if (colInfo.getType() == Types.CHAR)
        sb.append("RTRIM(");
      if (columPrefix != null)
        sb.append(columPrefix);
      sb.append(colInfo.getName());
      if (colInfo.getType() == Types.CHAR)
        sb.append(")");
      if (withAsOriginalName)
        sb.append(" AS "+colInfo.getName());
    }

    return sb.toString();
  }

  /**
   * Works like the all-column list but covers primary-key columns only and adds no RTRIM, so CHAR
   * keys keep their padding. Keys A and B with delimiter ",", a null prefix and no alias give
   * "A,B".
   */
  public String getSubscribedPrimaryKeyColumnNames(String delimiter,
                                         String columPrefix,
                                         boolean withAsOriginalName) {
    StringBuffer sb = new StringBuffer();

    Vector cols = rdbTableInfo_.getSubscribedPrimaryKeyColumns();
    for (int i=0; i<cols.size(); i++) {
      if (i > 0) {
        if (delimiter != null)
          sb.append(delimiter);
      }
      RDbColumnInfo colInfo = (RDbColumnInfo)cols.elementAt(i);
      if (columPrefix != null)
        sb.append(columPrefix);
      sb.append(colInfo.getName());
      if (withAsOriginalName)
        sb.append(" AS "+colInfo.getName());
    }

    return sb.toString();
  }


  /**
   * Produces key conditions for a parameterised statement, with each key written as name=? in
   * key-list order. With delimiter " AND " and prefix "T.", keys A and B give "T.A=? AND T.B=?",
   * and parameters must be bound in that order.
   */
  public String getSubscribedPrimaryKeyColumnNamesWithQMarks(String delimiter,
                                         String columPrefix) {

    StringBuffer sb = new StringBuffer();

    Vector cols = rdbTableInfo_.getSubscribedPrimaryKeyColumns();
    for (int i=0; i<cols.size(); i++) {
      if (i > 0) {
        if (delimiter != null)
          sb.append(delimiter);
      }
      RDbColumnInfo colInfo = (RDbColumnInfo)cols.elementAt(i);
      if (columPrefix != null)
        sb.append(columPrefix);
      sb.append(colInfo.getName()).append("=?");
    }

    return sb.toString();
  }

  public String getPrimaryKeyEqualityString(String leftColumnPrefix,
                                            String rightColumnPrefix) {
    //  return "T1.ABCID = T2.ABCID"

    StringBuffer sb = new StringBuffer();

    // use replicated primary key columns to ensure equivalent ordering
    Vector cols = rdbTableInfo_.getReplicatedPrimaryKeyColumns();
    // The separator is always " AND ". Prefixes "T1." and "T2." with keys A and B give "T1.A=T2.A
    // AND T1.B=T2.B"; an empty key list gives an empty string.
    for (int i=0; i<cols.size(); i++) {
      if (i > 0) {
        sb.append(" AND ");
      }
      RDbColumnInfo colInfo = (RDbColumnInfo)cols.elementAt(i);
      if (leftColumnPrefix != null)
        sb.append(leftColumnPrefix);
      sb.append(colInfo.getName());

      sb.append("=");

      if (rightColumnPrefix != null)
        sb.append(rightColumnPrefix);
      sb.append(colInfo.getName());
    }

    return sb.toString();
  }

  /**
   * Appends one record to mb from the current row of rs, which the caller must already have
   * positioned. endRecord is reached only after every field was added. An SQLException is traced
   * and wrapped in a ResultAssemblyException carrying a server.sql_error CumulativeError.
   */
  public void addRecordToMessageBuilder(MessageBuilder mb,
                                        boolean isReject,
                                        ResultSet rs,
                                        boolean pkOnly) throws ResultAssemblyException {
    RDbColumnInfo[] aci = allColumns_;
    int offset=0;

    try {
      // For a reject row, result column 1 holds the error ID, which is sent as a string field
      // followed by a single-space field. offset 1 then shifts every data column right by one, so
      // three data columns are read from result columns 2, 3 and 4.
      if (isReject) {
        // if isReject == true, then the first column must be the errorID
        String errorStr = rs.getString(1);

        // Make and add the "base" field data
        mb.addFieldDataString(errorStr, false);
        mb.addFieldDataString(" ", false);

        offset=1;
      }
      else {
         // Only the non-reject path swaps to the key-only array. On the reject path aci stays the
         // full column list, and the keySeq test below drops non-key columns while positions still
         // follow the full list.
         if (pkOnly)
           aci = pkColumns_;
      }

      // for each column add corresponding data to record
      for (int i=1; i<=aci.length; i++) {

        // A positive key sequence marks a primary-key column; when pkOnly is false every column is
        // written.
        if (pkOnly==false || aci[i-1].getKeySeq() > 0) {

          switch (aci[i-1].getType()) {
            case Types.CHAR:
              mb.addFieldDataString(rs.getString(i+offset), aci[i-1].isNullable());
              break;
            case Types.NUMERIC:
            case Types.DECIMAL:
              mb.addFieldDataNumber(rs.getBigDecimal(i+offset,aci[i-1].getScale()),aci[i-1].isNullable());
              break;
            case Types.INTEGER:
              // getInt returns 0 for SQL NULL, so wasNull, read straight after the getter, tells
              // the builder whether the value was really null. The other primitive cases follow
              // the same pattern.
              mb.addFieldDataInt(rs.getInt(i+offset), aci[i-1].isNullable(), rs.wasNull());
              break;
            case Types.SMALLINT:
              mb.addFieldDataShort(rs.getShort(i+offset), aci[i-1].isNullable(), rs.wasNull());
              break;
            case Types.TINYINT:
              mb.addFieldDataByte(rs.getByte(i+offset), aci[i-1].isNullable(), rs.wasNull());
              break;
            case Types.BIGINT:
              mb.addFieldDataLong(rs.getLong(i+offset), aci[i-1].isNullable(), rs.wasNull());
              break;
            case Types.FLOAT:
            case Types.DOUBLE:
              mb.addFieldDataDouble(rs.getDouble(i+offset), aci[i-1].isNullable(), rs.wasNull());
              break;
            case Types.REAL:
              mb.addFieldDataFloat(rs.getFloat(i+offset), aci[i-1].isNullable(), rs.wasNull());
              break;

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
              mb.addFieldDataBytes(rs.getBytes(i+offset), aci[i-1].isNullable());
              break;
            case Types.BLOB:
              Blob b = rs.getBlob(i+offset);
              // A null Blob is passed on as null bytes; otherwise the whole value is read starting
              // at position 1, since Blob positions start at 1.
              mb.addFieldDataBytes(b == null ? null : b.getBytes(1, (int)b.length()), aci[i-1].isNullable());
              break;
            case Types.DATE:
              mb.addFieldDataDate(rs.getDate(i+offset), aci[i-1].isNullable());
              break;
            case Types.TIME:
              mb.addFieldDataTime(rs.getTime(i+offset), aci[i-1].isNullable());
              break;
            case Types.TIMESTAMP:
              mb.addFieldDataTimestamp(rs.getTimestamp(i+offset), aci[i-1].isNullable());
              break;

            // Types not listed, VARCHAR among them, are read and sent as strings.
            default:
              mb.addFieldDataString(rs.getString(i+offset), aci[i-1].isNullable());
              break;
          }
        }
      } // end of for loop

      // finished adding data to this record, so end it.
      mb.endRecord();
    }
    catch (ResultAssemblyException rae) {
    	throw rae;
    }
    catch (SQLException se) {
      String msg = "SQL resultset.getString() failed: " + se.getMessage();
      DSYUtilities.traceError("TableSchemaHelper", "addRecordToMessageBuilder", msg);
      DSYUtilities.traceException("TableSchemaHelper", "addRecordToMessageBuilder", se);
      CumulativeError ce = new CumulativeError(null, 0, "server.result_assembly", "server.sql_error", null);
      throw new ResultAssemblyException(se, ce);
    }
  }

  private int parseDevType(String iClient) {
    return (Integer.parseInt(iClient.substring(0, iClient.indexOf("_")))) ;
  }

}
