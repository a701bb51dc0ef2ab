package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import com.ibm.mobileservices.isync.shared.XMLColumnObject;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {
    /**
     * Master history conflict checks and history row updates run only when this is true.
     */
    private boolean doconcurrency = false;

    private long totalMetaTime = 0L;

    protected java.sql.Connection conn;

    /**
     * This buffer is reused for all column data read by doUpdate.
     */
    private byte[] rowData; // will allocate on first buffer read

    /**
     * fillTableMetaData -- Fill a retrieve set object with the meta data. This
     * function does the real work of ferreting out the table information from
     * the catalog and fills the associated meta data object (csrs)
     * 
     * @param csrs
     *                - The retrieve set meta data object to fill in
     * @exception Throws
     *                an exception if it can not store the meta data
     */
    private void fillTableMetaData(CSTableMetaData csrs) throws SQLException,
            java.lang.Exception {

        String createStmt = csrs.getTableInfo();
        String func = "fillTableMetaData";

        // Metadata is filled at most once per CSTableMetaData. Later calls return at once and add
        // no time to the totals.
        if (csrs.isMetaSet()) {
            if (DB2jDebug.DB2j_DEBUG) {
                if (DB2jDebug.DB2j_LEVEL > 10)
                    traceln(func, "\tMetaSet");
            }
            return;
        }

        long start = System.currentTimeMillis();
        long end = 0;

        String tableName = csrs.getTableName();
        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " fillTableMetaData " + tableName);
        }

        String schema = csrs.getSchemaName();

        // Build a query with no data
        String cmd = "select * from ";
        if (schema != null) {
            cmd = cmd + schema + ".";
        }

        cmd = cmd + "\"" + tableName + "\" where 1=0";
        Vector vecXMLObj = new Vector();
        // This fills vecXMLObj with the XML columns of the table. The query actually run is
        // XMLcmd.
        String XMLcmd = getXMLSQLStatement(createStmt, schema, tableName,
                vecXMLObj);
        // get the metadata for the statement

        int numPks = 0;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        try {
            // Get the metadata
            stmt = conn.createStatement();
            rs = stmt.executeQuery(XMLcmd);
            rsmd = rs.getMetaData();

            int numCols = rsmd.getColumnCount();
            String[] colNames = new String[numCols];
            String[] typeNames = new String[numCols];

            // Save the meta data in the helper
            short[] types = new short[numCols];
            int[] colLens = new int[numCols];
            int[] colFracs = new int[numCols];

            // going through the list to check if there are XML columns.
            // If so, map these columns with some internal data
            // structures
            int xmlSize = vecXMLObj.size();
            XMLColumnObject xmlColObj = null;
            // get_colIndex is zero-based and must be below numCols. Entries are placed by
            // position, not in list order.
            for (int j = 0; j < xmlSize; j++) {
                xmlColObj = (XMLColumnObject) vecXMLObj.elementAt(j);
                colNames[((XMLColumnObject) xmlColObj).get_colIndex()] = ((XMLColumnObject) xmlColObj)
                        .get_colName();
                typeNames[((XMLColumnObject) xmlColObj).get_colIndex()] = ((XMLColumnObject) xmlColObj)
                        .get_colType();
                types[((XMLColumnObject) xmlColObj).get_colIndex()] = ((XMLColumnObject) xmlColObj)
                        .get_colTypeID();
            } // end for
            // Go through all columns and fill the meta data array. Skip this
            // if the column is an xml column.
            for (int i = 0; i < numCols; i++) {
                // Columns whose type was set to 1651 from the XML list keep the name and type set
                // above. All other slots still hold 0 and are filled from the result set metadata.
                if (1651 != types[i]) {
                    colNames[i] = rsmd.getColumnName(i + 1);
                    types[i] = (short) rsmd.getColumnType(i + 1);
                    typeNames[i] = rsmd.getColumnTypeName(i + 1);

                } // end if

                // Use the display size when the precision is not positive
                int prec = rsmd.getPrecision(i + 1);
                int dispLen = rsmd.getColumnDisplaySize(i + 1);
                colLens[i] = prec;
                if (prec <= 0) colLens[i] = dispLen;

                colFracs[i] = rsmd.getScale(i + 1);

            } // end for i...

            // Have the meta data
            rs.close(); // All done with this...

            // Now find out the PK columns
            String[] temp = new String[numCols];
            DatabaseMetaData dmd = conn.getMetaData();
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
            // A table without primary key columns is rejected. The exception is traced and
            // rethrown, and the finally block closes the result set and statement.
            if (numPks == 0) {
                throw new SQLException("Could not get Primary Key info for "
                        + tableName);
            }

            // Map the pk columns onto their column positions
            String[] pkColNames = new String[numCols];
            reorderPkCols(numPks, numCols, colNames, temp, pkColNames);

            // Save the meta data in the cache
            csrs.setMetaData(numCols, colNames, typeNames, types, colLens,
                    colFracs, numPks, pkColNames);

        } catch (Exception e) {
            traceln(func, "fillTableMetaData failed " + e.toString());
            traceException(func, e);
            throw e;

        } finally {
            // This runs even after the earlier close. Closing a ResultSet twice has no effect in
            // JDBC.
            if (rs != null) rs.close();
            closeStatement(stmt);
        }

        // Time is added only when the fill succeeds. An exception skips this.
        end = System.currentTimeMillis();
        long elapsed = (end - start);
        totalMetaTime += elapsed;
        // This adds to the superclass total as well as the per-driver total.
        perSubDatabaseTime += elapsed;

    } // fillTableMetaData

    /**
     * Takes the primary key names in temp, which may have gaps and any order, and stores each one
     * in pkColNames at the position of the matching column. Every other slot of pkColNames stays
     * null.
     */
    private void reorderPkCols(int numPks, int numCols, String[] colNames,
            String[] temp, String[] pkColNames) {
        String func = "reorderPkCols";

        // Go through the JDBC pk columns and find the real column names
        int pksSeen = 0;
        for (int pk = 0; pk < numCols; pk++) {

            if (DB2jDebug.JDBC_DEBUG) {
                if (DB2jDebug.JDBC_LEVEL > 10)
                    traceln(func, "Match pk " + temp[pk]);
            }

            // Only non-null entries count toward numPks. The scan stops once that many have been
            // seen, even when a name matched no column.
            if (temp[pk] != null) {
                for (int i = 0; i < numCols; i++) {
                    // The match is case-sensitive, and every colNames entry must be non-null.
                    if (colNames[i].equals(temp[pk])) {
                        // Save the metadata value
                        pkColNames[i] = colNames[i];
                        if (DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 10)
                                traceln(func, " Matched pk # " + pk
                                        + " with colName # " + i + " "
                                        + colNames[i]);
                        }
                        break;
                    }
                } // end for i...

                pksSeen++;
                if (pksSeen == numPks) break;

            }
        } // end for

        return;
    }

    /**
     * UPDATE/INSERT(UPSERT) rows in the client from the input stream
     */
    private int doUpdate(DataInputStream din, java.sql.Connection conn,
            CSTableMetaData csrs, int numCols, int len) throws java.io.IOException, java.lang.Exception {
        String func = "doUpdate";
        
        String tableName = csrs.getTableName();
        String schema = csrs.getSchemaName();

        // Build the update query using the meta data from the retrieve set
        String[] colNames = csrs.getColNames();
        String[] pkColNames = csrs.getPkColNames();
        int numPks = csrs.getNumPrimaryKeys();
        short[] types = csrs.getTypes();

        // Build a prepared Statement for the actual update work
        String updateQuery = buildUpdate4XML(csrs);

        PreparedStatement updatePStmt = conn.prepareStatement(updateQuery);
        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " numPks=" + numPks +
                        " stmt=" + updateQuery);
        }

        // Build a prepared statement for an optional insert
        String insertCmd = buildInsert4XML(csrs);
        PreparedStatement insertPStmt = conn.prepareStatement(insertCmd);
        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " numPks=" + numPks +
                        " stmt=" + insertCmd);
        }

        // Build prepared statements to read the master history rows
        // of the table
        String mhSelectChgtypeCmd = buildMHSelect(schema, tableName, numCols,
                colNames, pkColNames, 1);
        PreparedStatement mhSelectChgTypePstmt = conn
                .prepareStatement(mhSelectChgtypeCmd);

        String mhPstmtSelectAllCols = buildMHSelect(schema, tableName, numCols,
                colNames, pkColNames, 2);
        PreparedStatement mhSelectAllColsPstmt = null;

        // Build a prepared statement to record the master history row
        String mhUpdateCmd = buildMHUpdate(schema, tableName, numCols, pkColNames);
        PreparedStatement mhUpdatePstmt = conn.prepareStatement(mhUpdateCmd);

        // Only the table name is quoted; the schema is used as given.
        String delimTableName = "\"" + tableName + "\"";
        if (schema != null) {
            delimTableName = schema + "." + delimTableName;
        }

        // Delete from the client table
        String baseTableDeleteCmd = buildDelete(delimTableName, numCols,
                pkColNames);
        PreparedStatement deletePstmt = null;

        // Delete from the client master history table
        String mhDeleteCmd = buildDelete(
                createMasterTableName(schema, tableName), numCols, pkColNames);
        PreparedStatement mhDeletePstmt = null;

        Object[] colValues = new Object[numCols];
        String[] pkValues = new String[numCols];
        long totalTimeToCheck = 0;
        long totalTimeForUpdate = 0;
        long totalTimeForInsert = 0;
        long totalTimeToUpdate = 0;
        int numRows = 0;
        try {
            byte[] cntRead = new byte[2]; // 2 bytes of information

            while (len > 0) {
                // Parameters are cleared on every row, so a value bound for one row cannot carry
                // over to the next.
                updatePStmt.clearParameters();
                insertPStmt.clearParameters();

                // On cancel, this returns the rows applied so far. The finally block still closes
                // the statements.
                if (cancelSync) {
                    cancel(func);
                    return numRows;
                }

                if (DB2jDebug.JDBC_DEBUG) {
                    if (DB2jDebug.JDBC_LEVEL > 15)
                        traceln(func, " len is " + len);
                }

                boolean tracedTypes = false;
                for (int colNum = 0; colNum < numCols; colNum++) {

                    int colLen = getWbInt32(din, cntRead);
                    // cntRead[0] holds the number of bytes the length prefix itself took, so len
                    // keeps tracking the bytes left for this table.
                    len -= cntRead[0]; // only used to track what is left to
                                       // read

                    if (!tracedTypes && DB2jDebug.JDBC_DEBUG && (DB2jDebug.JDBC_LEVEL > 20)) {
                        traceln(func, "col " + (colNum + 1) + " type "
                                + types[colNum]);
                    }
                    // cntRead[1] == 1 flags a null column that has no data bytes. The column
                    // counts as null for both statements, and colValues gets null.
                    if (cntRead[1] == 1) {
                        // A null column; xml columns are set as CLOB nulls
                        int tpVal = types[colNum];
                        // A null XML column is bound as a CLOB null, because 1651 is not passed to
                        // setNull as a type.
                        if (1651 == tpVal) {
                            tpVal = java.sql.Types.CLOB;
                        }
                        updatePStmt.setNull(colNum + 1, tpVal);
                        insertPStmt.setNull(colNum + 1, tpVal);
                        colValues[colNum] = null;
                        if (DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 20)
                                traceln(func, "<NULL>");
                        }

                    } else {
                        // get the data for the column

                        if (colLen < 0 || colLen > len) {
                            throw new java.io.IOException(
                                    "invalid column length " + colLen);
                        }

                        // rowData is shared by every column of every row and only ever grows, with
                        // 20 spare bytes. Bytes past saveLen are left over from earlier columns,
                        // so readers must stop at saveLen.
                        if (rowData == null || colLen > rowData.length) {
                            rowData = new byte[colLen + 20];
                        }
                        len -= colLen;

                        int saveLen = colLen;
                        int offset = 0;
                        // read() may return fewer bytes than asked for, so this loops until the
                        // column is complete. colLen counts down the bytes still missing, and
                        // saveLen keeps the full length.
                        do {
                            int tlen = din.read(rowData, offset, colLen);
                            // On a premature end of stream, the connection and both input streams
                            // are closed before throwing, so the session cannot go on after this.
                            if (tlen == -1) {
                                // The data stream entered into unexpected
                                // termination or interruption
                                if (is_din_recv_error) {
                                    traceln(func, "dev_id:(" + deviceId + ")");
                                    traceln(func, "msg_id:(" + msgNO + ")");
                                    traceln(func, "sess_id:(" + sessNoSE + ")");
                                }

                                closeConn();

                                if (din_cp != null) {
                                    din_cp.close();
                                    din_cp = null;
                                }
                                if (din_array != null) {
                                    din_array.close();
                                    din_array = null;
                                }

                                throw new java.io.IOException(
                                        "unexpected end of the current stream");
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while (colLen > 0);

                        String col = null;
                        switch (types[colNum]) {
                        case java.sql.Types.BINARY:
                        case java.sql.Types.VARBINARY:
                        case java.sql.Types.LONGVARBINARY:
                        case java.sql.Types.BLOB:
                            col = "BINARY DATA";
                            // The binary value gets its own array because rowData is overwritten
                            // by the next column. colValues keeps this array for the master
                            // history steps.
                            byte[] myData = new byte[saveLen];
                            if (DB2jDebug.JDBC_DEBUG) {
                                if (DB2jDebug.JDBC_LEVEL > 20)
                                    traceln(func, "Cp " + saveLen
                                            + " bytes to myData");
                            }
                            if (DB2jDebug.JDBC_DEBUG) {
                                if (DB2jDebug.JDBC_LEVEL > 20)
                                    DB2jDebug.printBytes(myData, saveLen,
                                            "BIN data cp", log.getStream());
                            }
                            System.arraycopy(rowData, 0, myData, 0, saveLen);
                            updatePStmt.setBytes(colNum + 1, myData);
                            insertPStmt.setBytes(colNum + 1, myData);
                            colValues[colNum] = myData;
                            break;

                        default:
                            // This decodes with the platform default charset, and it covers every
                            // non-binary type, including numbers and dates.
                            col = new String(rowData, 0, saveLen);
                            updatePStmt.setString(colNum + 1, col);
                            insertPStmt.setString(colNum + 1, col);
                            colValues[colNum] = col;
                            break;
                        }

                        if (DB2jDebug.JDBC_DEBUG) {
                            if (DB2jDebug.JDBC_LEVEL > 15)
                                traceln(func, "setString:(" + (colNum + 1)
                                    + ", '" + col + "') "
                                    + csrs.getTableName() + " table");
                        }

                        if (pkColNames[colNum] != null) {
                            // This is a pk value
                            if (DB2jDebug.JDBC_DEBUG) {
                                if (DB2jDebug.JDBC_LEVEL > 45)
                                    traceln(func, " Have a pk, save value "
                                        + colNum + " " + pkColNames[colNum]);
                            }
                            pkValues[colNum] = col;
                        }
                    }

                } // for all columns for the row...
                tracedTypes = true;

                // Add in the pk where clause...
                int pks = 1;
                for (int colNum = 0; colNum < numCols; colNum++) {
                    if (pkValues[colNum] != null) {
                        // This is a pk value
                        int paramIndex = numCols + pks;
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 10)
                                traceln(func, "Add where clause param "
                                    + paramIndex + " val " + pkValues[colNum]);
                        }
                        updatePStmt.setString(paramIndex, pkValues[colNum]);
                        pks++;
                    }
                }

                /*
                 * A master history row of change type I, U or D for this row
                 * marks a concurrency conflict that is resolved before the
                 * row is updated or inserted.
                 */
                if (doconcurrency) {
                    // Now do the check to see if there is a concurrency
                    // conflict to deal with.
                    long start = System.currentTimeMillis();
                    ResultSet chgtypeRS = getMasterHistoryRow(
                            mhSelectChgTypePstmt, csrs, numCols, pkColNames,
                            colValues);

                    boolean hasInsert = false;
                    boolean hasUpdate = false;
                    boolean hasDelete = false;
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 50)
                            traceln(func, "Look for dsychgtype from select");
                    }

                    while (chgtypeRS.next()) {
                        String dsychgtype = chgtypeRS.getString(1);
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 30)
                                traceln(func,
                                    "Got dsychgtype '" + dsychgtype + "'");
                        }

                        // wasNull() must follow getString(). A null change type is ignored.
                        if (chgtypeRS.wasNull()) continue;

                        if (dsychgtype.equals("I")) hasInsert = true;
                        if (dsychgtype.equals("U")) hasUpdate = true;
                        if (dsychgtype.equals("D")) hasDelete = true;
                    }

                    chgtypeRS.close();

                    // Any I, U or D history row counts as a conflict. The statements below are
                    // prepared on the first conflict and reused for later rows of this table.
                    if (!hasUpdate && !hasInsert && !hasDelete) {
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 50)
                                traceln(func, "Could not find a conflict");
                        }
                    } else {
                        if (DB2jDebug.DB2j_DEBUG) {
                            if (DB2jDebug.DB2j_LEVEL > 30)
                                traceln(func, "Found MH row I row=" + hasInsert
                                    + " U row=" + hasUpdate + " D row="
                                    + hasDelete);
                        }

                        // There is a conflict that needs to get resolved.
                        // Depending on the concurrency state pull back
                        // the client row and mark it as in conflict.

                        // Prepare these statements only when they are needed.
                        if (deletePstmt == null) {
                            deletePstmt = conn
                                    .prepareStatement(baseTableDeleteCmd);
                        }
                        if (mhDeletePstmt == null) {
                            mhDeletePstmt = conn.prepareStatement(mhDeleteCmd);
                        }
                        if (mhSelectAllColsPstmt == null) {
                            mhSelectAllColsPstmt = conn
                                    .prepareStatement(mhPstmtSelectAllCols);
                        }

                        conflictClientRow(deletePstmt, mhDeletePstmt,
                                mhSelectAllColsPstmt, csrs, numCols,
                                pkColNames, colValues, hasInsert, hasUpdate);

                    }
                    long timeToCheck = System.currentTimeMillis() - start;
                    totalTimeToCheck += timeToCheck;
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 50)
                            traceln(func, "Time to do conflict " + timeToCheck);
                    }
                } // Do concurrency check

                // Now all of the Prepared statements and parameters are ready
                // to execute for just the update case
                try {
                    // Each row is an upsert. It tries the update first; a count of 0 or an
                    // SQLException falls through to the insert below.
                    int cnt = updatePStmt.executeUpdate();
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10)
                            traceln(func, "Updated " + cnt + " rows");
                    }
                    numRows += cnt;

                    if (cnt > 0) {
                        // If we actually did any update, then record the new
                        // master history row.

                        if (numRows % 100 == 0) {
                            Thread.sleep(20);
                        }

                        // Now build the mh row for the update
                        if (doconcurrency) {
                            totalTimeToUpdate += updateMH_Row_Syncer(
                                    mhUpdatePstmt, csrs, numCols, pkColNames,
                                    colValues);
                        }
                        // continue to the next row
                        continue;
                    }
                } catch (SQLException sqle2) {
                    // Could not do an update of the row
                    traceln(func, " Update Failed ");
                    printSQLExceptions(sqle2);

                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10) {
                            traceException(func, sqle2);
                        }
                    }

                } // end catch on update

                // No row was updated, so insert it
                try {
                    int cnt = insertPStmt.executeUpdate();
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10)
                            traceln(func, "Updated (inserted) " + cnt
                                + " rows");
                    }

                    numRows += cnt;

                    // Now build the mh row for the insert
                    if (doconcurrency) {
                        totalTimeToUpdate += updateMH_Row_Syncer(mhUpdatePstmt,
                                csrs, numCols, pkColNames, colValues);
                    }
                } catch (SQLException sqle2) {
                    // Could not do an insert of the row
                    traceln(func, " Update (Insert) Failed ");
                    printSQLExceptions(sqle2);
                    if (DB2jDebug.DB2j_DEBUG) {
                        if (DB2jDebug.DB2j_LEVEL > 10) {
                            traceException(func, sqle2);
                        }
                    }

                } // end catch the insert

            } // end while
        } catch (SQLException sqle) {
            traceln(func, "failed: ");
            printSQLExceptions(sqle);
            if (DB2jDebug.DB2j_DEBUG) {
                if (DB2jDebug.DB2j_LEVEL > 10) {
                    traceException(func, sqle);
                }
            }
            throw sqle;

        } finally {
            // All done here...
            try {
                if (insertPStmt != null) insertPStmt.close();
                if (updatePStmt != null) updatePStmt.close();
                if (mhSelectChgTypePstmt != null) mhSelectChgTypePstmt.close();
                if (mhUpdatePstmt != null) mhUpdatePstmt.close();
                if (mhDeletePstmt != null) mhDeletePstmt.close();
                if (mhSelectAllColsPstmt != null) mhSelectAllColsPstmt.close();
            } catch (SQLException sqle) {
                // Ignore failures on close
            }

            if (DB2jDebug.PERF_DEBUG) {
                if (DB2jDebug.PERF_LEVEL > 30) {
                    traceln(func,
                            "PERF: Total time to check for conflicts "
                                    + totalTimeToCheck);
                    traceln(func, "PERF: Total time to update MH=2 "
                            + totalTimeToUpdate);
                }
            }
        }

        if (DB2jDebug.DB2j_DEBUG) {
            if (DB2jDebug.DB2j_LEVEL > 10)
                traceln(func, " Updated " + numRows + " rows");
        }

        if (trace) {
            traceln("DSYC000I: " + tableName + ": Updated/Inserted "
                    + numRows + " rows");
        }
        return numRows;

    } // doUpdate

    /**
     * Builds text such as UPDATE S."T" set A = ?,B = ?,C = ? where A = ? for columns A, B, C with
     * primary key A. Column names are not quoted. Parameter order is all columns, then primary key
     * columns in column order.
     */
    private String buildUpdate(String schema, String tableName, int numCols,
            String[] colNames, String[] pkColNames) {
        String func = "buildUpdate";
        // Build a prepared Statement for the actual update work
        String updateQuery = "UPDATE ";
        if (schema != null) {
            updateQuery = updateQuery + schema + ".";
        }
        updateQuery = updateQuery + "\"" + tableName + "\" set ";
        for (int i = 0; i < numCols; i++) {
            if (DB2jDebug.DB2j_DEBUG) {
                if (DB2jDebug.DB2j_LEVEL > 50)
                    traceln(func, " Add column " + colNames[i]);
            }

            // The comma goes before every column except the first, so there is no trailing
            // separator.
            if (i > 0) {
                updateQuery = updateQuery + ",";
            }
            updateQuery = updateQuery + colNames[i] + " = ?";
        } // end for

        // Build the where clause
        boolean wroteOne = false;
        String whereClause = " where ";
        for (int i = 0; i < numCols; i++) {
            if (pkColNames[i] != null) {
                // This is a pk value
                if (wroteOne) {
                    whereClause = whereClause + " and ";
                }
                whereClause = whereClause + pkColNames[i] + " = ?";
                wroteOne = true;
            }
        } // end for

        // All done.
        updateQuery = updateQuery + whereClause;
        return updateQuery;
    }

  
}
