package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DB2jISyncProvider extends JavaCommonISync
	implements ISyncDriver, ISyncProvider, ISyncService, ISyncConfigStore {

    private byte[] rowData;
    private int numRows;

    /**
     * Reads rows until the payload byte count len reaches zero, binding each column to pstmt and
     * executing once per row. It returns the field numRows, a running total that this method adds
     * to but never resets.
     */
    private int readCDataExecuteDelete(int len, DataInputStream din,
	    PreparedStatement pstmt, int numCols, short[] types, 
	    String tableName, String callerName)
	    throws IOException, SQLException, Exception {

	byte[] cntRead = new byte[1];
	while (len > 0) {
	    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    (DB2jDebug.JDBC_LEVEL > 10)) {
		log.log(" len is " +  len);
	    }
	    for (int colNum = 0; colNum < numCols; colNum++) {
		// Each column starts with a length prefix whose own size is written to cntRead[0], so len
		// is reduced by the prefix size as well as by the data.
		int colLen = getWbInt32(din, cntRead);
		len -= cntRead[0];			
		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			(DB2jDebug.JDBC_LEVEL > 20)) {
		    log.log("Column Length = " + colLen + ": ");
		}

		// A low byte of 0x80 marks a null column. Key columns cannot be null here, so the whole
		// read is aborted rather than the row skipped.
		switch ((colLen & 0xff)) {
		case 0x80:
		    throw new Exception("Bad data, can't have nulls for PK");

		default:
		    // Rejects a negative length or one longer than what is left of len before any buffer
		    // is sized or bytes are read.
		    checkColLen(colLen, len);
		    // rowData is reused across columns and rows and only grows, with 20 spare bytes; a
		    // 100-byte column gives a 120-byte buffer.
		    if ((rowData == null) || (colLen > rowData.length)) {
			rowData = new byte[colLen + 20];
		    }
		    len -= colLen;
		    int saveLen = colLen;

		    din.readFully(rowData, 0, colLen);


		    switch (types[colNum]) {
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			    // Binary values get their own exact-length copy because rowData is shared and
			    // usually longer than the value.
			    byte[] myData = new byte[saveLen];
			    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 20)) {
				log.log("Cp " + saveLen + " bytes to myData");
				DB2jDebug.printBytes(rowData, saveLen, 
					"BIN data cp", log.getStream());
			    }
			    System.arraycopy(rowData, 0, myData, 0, saveLen);
			    pstmt.setBytes(colNum+1, myData);
			    break;
			default:
			    // Decodes with the platform default charset.
			    String col = new String(rowData, 0, saveLen);
			    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				    (DB2jDebug.JDBC_LEVEL > 12)) {
				log.log("setString:(" + (colNum + 1) + 
					" '" + col + "') " + tableName + 
					" table");
			    }
			    pstmt.setString(colNum+1, col);	
			    break;
		    }
		    break;
		}
	    }
							
	    // A failed row is logged and skipped. Its bytes have already been consumed, so the next
	    // row still starts in the right place.
	    try {
		int cnt = pstmt.executeUpdate();
		if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    (DB2jDebug.DB2j_LEVEL > 10)) {
		    log.log(callerName + " " + cnt + " row(s)");
		}
		numRows += cnt;
	    } catch (SQLException sqle2) {
		if (log != null) {
		    log.log(callerName + " Failed ");
		}
		printSQLExceptions(sqle2);
	    }
	}

	return numRows;
    }

    /**
     * Throws IOException when colLen < 0 or colLen > len. For example, colLen 50 with len 40
     * fails.
     */
    private void checkColLen(int colLen, int len) throws IOException {
	if ((colLen < 0) || (colLen > len)) {
	    throw new IOException("Bad column length " + colLen);
	}
    }

    private int doDeleteInsert(DataInputStream din, Connection conn,
	    	CSTableMetaData csrs, int numCols, DatabaseMetaData dmd,
		int len)
		throws IOException, Exception {

	String tableName = csrs.getTableName();
	String schema = csrs.getSchemaName();
	// pkColNames is filled by getPrimaryKeyInfo and is not read again here. Only the key count is
	// used.
	String[] pkColNames = new String[numCols];
	int numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, 
				pkColNames);
	short[] types = new short[numCols];
	getTableInfo(csrs, tableName, dmd, numCols, null, types, null, null, null);

	// A conflict table takes two more values per row
	if (csrs.isConflictTable()) {
	    // The statement then has numPks + 2 parameters, and each row must carry that many values.
	    numPks = numPks + 2;
	}

	// From here on tableName is the delete table, for both the INSERT and the log text.
	tableName = csrs.getDelTableName();
	String pstmtString = "INSERT INTO ";

	// Without a schema the table name is left unqualified.
	if (schema != null) {
	    pstmtString += (schema + "."); 
	}
	pstmtString += (tableName + " VALUES (");

	for (int i = 0; i < numPks; i++) {
	    if (i > 0) {
		pstmtString += ", ";
	    }
	    pstmtString += "?";
	}
	pstmtString += ")";
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" numPks=" + numPks + " stmt=" + pstmtString);
	}

	PreparedStatement pstmt = null;
	int numRows = 0;
	try {
	    pstmt = conn.prepareStatement(pstmtString);
	    // The reader is given numPks as its column count, so each row holds key values only.
	    numRows = readCDataExecuteDelete(len, din, pstmt, numPks, types,
					tableName, "doDeleteInsert");
	} catch (SQLException sqle) {
	    if (log != null) {
		log.log("doDeleteInsert failed: " + sqle.toString());
	    }
	    printSQLExceptions(sqle);
	    throw sqle;
	} finally {
	    // Close errors are swallowed so that an SQLException already being thrown is the one that
	    // propagates.
	    try {
		if (pstmt != null) {
		    pstmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	}
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" Deleted " + numRows + " rows");
	}
	return numRows;
    }

    private int getColumnInfo(CSTableMetaData csrs, String tableName,
		DatabaseMetaData dmd, int numCols, String[] colNames, 
		String[] pkColNames)
	throws Exception {

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
		log.log(" getColumnInfo " + tableName + " " + numCols);
	}
	ResultSet rs = dmd.getColumns("%", "%", tableName, "%");

	int numPks = 0;
	try {
	    // Takes at most numCols names in the order the metadata returns them. Column 4 of
	    // getColumns is COLUMN_NAME.
	    for (int i = 0; (rs.next() && (i < numCols)); i++) {
		colNames[i] = rs.getString(4);
		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			    (DB2jDebug.JDBC_LEVEL > 12)) {
		    log.log(" column " + i + " " + colNames[i]);
		}
	    }
	    rs.close();
	    csrs.getSchemaName();
	    String temp[] = new String[numCols];
	    numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
	    // An UPDATE needs a key for its WHERE clause, so a table with no primary key is refused.
	    if (numPks == 0) {
		throw new Exception("Could not get Primary Key info for " +
		    tableName);
	    }
	    reorderPkCols(numPks, numCols, colNames, temp, pkColNames);
	} finally {
	    if (rs != null) {
		rs.close();
	    }
	}
	return numPks;
    }
    /**
     * Puts each key name at the same index as its column in colNames and leaves non-key indices
     * untouched. A null key entry is skipped, and only the first matching column is used.
     */
    private void reorderPkCols(int numPks, int numCols, String[] colNames,
    		String[] temp, String[] pkColNames) {
	for (int pk = 0; pk < numPks; pk++) {
	    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    	(DB2jDebug.JDBC_LEVEL > 10)) {
		log.log("Match pk " + temp[pk]);
	    }
	    if (temp[pk] != null) {
		for (int i = 0; i < numCols; i++) {
		    if (colNames[i].equals(temp[pk])) {
			pkColNames[i] = colNames[i];
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 10)) {
			    log.log(" Matched pk # " + pk + " with " +
				    "colName # " + i + " " + colNames[i]);
			}
			break;
		    }
		}
	    }
	}
    }

    /**
     * Inserts every incoming row into the table named by getUpTableName. No update is tried.
     */
    private int doUpdateInsert(DataInputStream din, Connection conn,
	    	CSTableMetaData csrs, int numCols, DatabaseMetaData dmd,
		int len)
		throws IOException, Exception {


	String tableName = null;
	String schema = null;
	schema = csrs.getSchemaName();
	tableName = csrs.getUpTableName();

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log("doUpdateInsert " + tableName);
	}

	String colNames[] = new String[numCols];
	short[] types = new short[numCols];
	String typeNames[] = new String[numCols];
	getTableInfo(csrs, tableName, dmd, numCols, colNames, 
		    types, typeNames, null, null);

	String insertQuery = buildInsert(schema, tableName, numCols);

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" stmt=" + insertQuery);
	}

	// Prepared outside the try, so a prepare failure propagates without passing through the close
	// in finally.
	PreparedStatement pstmt = conn.prepareStatement(insertQuery);

	int numRows = 0;
	try {
	    byte[] cntRead = new byte[1];
	    while (len > 0) {
		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    (DB2jDebug.JDBC_LEVEL > 10)) {
		    log.log(" len is " +  len);
		}

		for (int colNum = 0; colNum < numCols; colNum++) {
		    int colLen = getWbInt32(din, cntRead);
		    len -= cntRead[0];				

		    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    	(DB2jDebug.JDBC_LEVEL > 10)) {
			log.log(colNames[colNum] + ": data length =" +
				" " + colLen + ": ");
		    }

		    switch ((colLen & 0xff)) {
		    case 0x80:
			// A null column takes one more byte from len beyond the length prefix.
			len--;
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    		(DB2jDebug.JDBC_LEVEL > 10)) {
			    log.log("col " + (colNum + 1) + " type " +
					types[colNum]);
			}

			// The column's JDBC type is passed so that setNull is typed for the target column.
			pstmt.setNull(colNum + 1, types[colNum]);
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			    (DB2jDebug.JDBC_LEVEL > 2)) {
			    log.log("<NULL>");
			}
			break;
		    default:
			checkColLen(colLen, len);
			if ((rowData == null) || (colLen > rowData.length)) {
			    rowData = new byte[colLen + 20];
			}
			len -= colLen;
			int saveLen = colLen;
			din.readFully(rowData, 0, colLen);
							
			// The text form is only bound for non-binary columns. For binary columns it is used
			// only in the log.
			String col = new String(rowData, 0, saveLen);

			switch (types[colNum]) {
			    case Types.BINARY:
			    case Types.VARBINARY:
			    case Types.LONGVARBINARY:
				byte[] myData = new byte[saveLen];
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
					(DB2jDebug.JDBC_LEVEL > 20)) {
				    log.log("Cp " + saveLen + " bytes to myData");
				}
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				    (DB2jDebug.JDBC_LEVEL > 20)) {
				    DB2jDebug.printBytes(rowData, saveLen, 
						    "BIN data cp", log.getStream());
				}
				System.arraycopy(rowData, 0, myData, 0, saveLen);
				pstmt.setBytes(colNum+1, myData);
				break;
			    default:
				pstmt.setString(colNum+1, col);	
				break;
			}
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 4)) {
			    log.log("setString:(" + (colNum + 1) + 
					", '" + col + "') " + tableName);
			}
			break;
		    }
		}
							
		try {
		    int cnt = pstmt.executeUpdate();
		    if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    	(DB2jDebug.DB2j_LEVEL > 10)) {
		    	log.log("Updated (inserted) " + cnt + " rows");
		    }
		    numRows += cnt;
		} catch (SQLException sqle2) {
		    if (log != null) {
		    	log.log(" Update (Insert) Failed ");
		    }
		    printSQLExceptions(sqle2);
		}
	    }
	} catch (SQLException sqle) {
	    if (log != null) {
		log.log("doUpdateInsert failed: ");
	    }
	    printSQLExceptions(sqle);
	    throw sqle;
	} finally {
	    try {
		if (pstmt != null) {
		    pstmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	}

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" Updated " + numRows + " rows");
	}
	return numRows;
    }
    /**
     * Upsert: each row is first tried as an UPDATE keyed on its primary key columns. If no row
     * changed or the update threw, it is inserted.
     */
    private int doUpdate(DataInputStream din, Connection conn,
	    	CSTableMetaData csrs, int numCols, DatabaseMetaData dmd,
		int len)
		throws IOException, Exception {


    String tableName = null;
    tableName = csrs.getTableName();
    String schema = csrs.getSchemaName();

	String colNames[] = new String[numCols];
	String pkColNames[] = new String[numCols];
	int numPks = getColumnInfo(csrs, tableName, dmd, numCols, 
						colNames, pkColNames);
	short[] types = new short[numCols];
	String typeNames[] = new String[numCols];
	getTableInfo(csrs, tableName, dmd, numCols, null, 
		    types, typeNames, null, null);

	String updateQuery = buildUpdate(schema, tableName, numCols, 
						colNames, pkColNames);
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    	(DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" numPks=" + numPks + " stmt=" + updateQuery);
	}

	String insertQuery = buildInsert(schema, tableName, numCols);
	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		(DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" numPks=" + numPks + " stmt=" + insertQuery);
	}

	PreparedStatement updatePStmt = conn.prepareStatement(updateQuery);
	PreparedStatement insertPStmt = conn.prepareStatement(insertQuery);

	String colValues[] = new String[numCols];
	String pkValues[] = new String[numCols];
	int numRows = 0;
	try {
	    byte[] cntRead = new byte[1];
	    while (len > 0) {
		// Clears the previous row's parameter values before binding the next row.
		updatePStmt.clearParameters();
		insertPStmt.clearParameters();

		if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    (DB2jDebug.JDBC_LEVEL > 10)) {
		    log.log(" len is " +  len);
		}

		for (int colNum = 0; colNum < numCols; colNum++) {
		    int colLen = getWbInt32(din, cntRead);
		    len -= cntRead[0];				

		    if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    	(DB2jDebug.JDBC_LEVEL > 10)) {
			log.log("col " + (colNum + 1) + " type " +
					types[colNum]);
		    }

		    switch ((colLen & 0xff)) {
		    case 0x80:
			len--;
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
		    		(DB2jDebug.JDBC_LEVEL > 10)) {
			    log.log("col " + (colNum + 1) + " type " +
					types[colNum]);
			}

			updatePStmt.setNull(colNum + 1, types[colNum]);
			insertPStmt.setNull(colNum + 1, types[colNum]);

			colValues[colNum] = null;
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
			    (DB2jDebug.JDBC_LEVEL > 2)) {
			    log.log("<NULL>");
			}
			break;
		    default:

			checkColLen(colLen, len);
			if ((rowData == null) || (colLen > rowData.length)) {
			    rowData = new byte[colLen + 20];
			}
			len -= colLen;
			int saveLen = colLen;
			din.readFully(rowData, 0, colLen);
							
			String col = null;
			switch (types[colNum]) {
			    case Types.BINARY:
			    case Types.VARBINARY:
			    case Types.LONGVARBINARY:
				col = "BINARY DATA";
				byte[] myData = new byte[saveLen];
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
					(DB2jDebug.JDBC_LEVEL > 20)) {
				    log.log("Cp " + saveLen + " bytes to myData");
				}
				if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				    (DB2jDebug.JDBC_LEVEL > 20)) {
				    DB2jDebug.printBytes(myData, saveLen, 
					    "BIN data cp", log.getStream());
				}
				System.arraycopy(rowData, 0, myData, 0, saveLen);
				updatePStmt.setBytes(colNum+1, myData);
				insertPStmt.setBytes(colNum+1, myData);
				break;
			    default:
				col = new String(rowData, 0, saveLen);
				updatePStmt.setString(colNum+1, col);	
				insertPStmt.setString(colNum+1, col);	
				break;
			}
			if ((log != null) && (DB2jDebug.JDBC_DEBUG) &&
				(DB2jDebug.JDBC_LEVEL > 4)) {
			    log.log("setString:(" + (colNum + 1) + 
					", '" + col + "') " + 
					csrs.getTableName() + " table");
			}

			// Key values are kept by column index so they can be bound again to the WHERE clause
			// after every column has been read.
			if (pkColNames[colNum] != null) {
				if (log != null) {
				    log.log(" Have a pk, save value " + colNum + 
					" " + pkColNames[colNum]);
				}
				pkValues[colNum] = col;
			}
			break;
		    }
		}
							
		// All non-pk values have been entered
		int pks = 1;
		// WHERE parameters come after the numCols SET parameters, in column order. With 4 columns
		// and keys at indices 0 and 2, they are parameters 5 and 6.
		for (int colNum = 0; colNum < numCols; colNum++) {
		    if (pkValues[colNum] != null) {
			// numCols + 1 + # pks
			int paramIndex = numCols + pks;
			if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
				(DB2jDebug.DB2j_LEVEL > 10)) {
			    log.log("Add where clause param " + 
					    paramIndex + " val " + 
					    pkValues[colNum]);
			}
			updatePStmt.setString(paramIndex, pkValues[colNum]);
			pks++;
		    }
		}
		try {
		    // numRows counts updated and inserted rows together.
		    int cnt = updatePStmt.executeUpdate();
		    if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    	(DB2jDebug.DB2j_LEVEL > 10)) {
		    	log.log("Updated " + cnt + " rows");
		    }
		    numRows += cnt;

                    /* If update succeeded, then we're done, otherwise
                     * we will try the insert. */
                    if (cnt > 0)
                        continue;
		} catch (SQLException sqle2) {
		    if (log != null) {
		    	log.log(" Update Failed ");
		    }
		    printSQLExceptions(sqle2);
		}
		// Reached when the update changed nothing or failed.
		try {
		    int cnt = insertPStmt.executeUpdate();
		    if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
		    	(DB2jDebug.DB2j_LEVEL > 10)) {
		    	log.log("Updated (inserted) " + cnt + " rows");
		    }
		    numRows += cnt;
		} catch (SQLException sqle2) {
		    if (log != null) {
		    	log.log(" Update (Insert) Failed ");
		    }
		    printSQLExceptions(sqle2);
		}
	    }
	} catch (SQLException sqle) {
	    if (log != null) {
		log.log("doUpdate failed: ");
	    }
	    printSQLExceptions(sqle);
	    throw sqle;
	} finally {
	    // Each statement is closed in its own try, so a failure closing one does not prevent
	    // closing the other.
	    try {
		if (insertPStmt != null) {
		    insertPStmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	    try {
		if (updatePStmt != null) {
		    updatePStmt.close();
		}
	    } catch (SQLException sqle) {
		;
	    }
	}

	if ((log != null) && (DB2jDebug.DB2j_DEBUG) &&
	    (DB2jDebug.DB2j_LEVEL > 10)) {
	    log.log(" Updated " + numRows + " rows");
	}
	return numRows;
    }

}
