package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Applies rows read from a sync stream through JDBC. Rows for conflict tables are passed to the
 * registered listener instead of being written.
 */
class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {

    /**
     * Shared read buffer for column data, reused by both readers.
     */
    private byte[] rowData;

    /**
     * Master-history conflict checks and updates run only when this is true.
     */
    private boolean doconcurrency = false;
    

    /**
     * Insert records
     * @param din
     * @param conn
     * @param csrs
     * @param numCols
     * @param len
     * @param verbMode
     * @param subSyncMode
     * @return int
     */
    private int doInsert(DataInputStream din,
			 Connection conn,
			 CSTableMetaData csrs,
			 int numCols,
			 int len,
			 int verbMode,
			 int subSyncMode)
      throws IOException, java.lang.Exception
    {
	String func = "doInsert";
	String schema = csrs.getSchemaName();
	String tableName = csrs.getTableName();
	boolean conflict = csrs.isConflictTable();

        int numRows = 0;
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
            traceln(func, " Get column types ");
        }

	short[] types = csrs.getTypes();
	String[] typeNames = csrs.getTypeNames();

	PreparedStatement insertPstmt = null;

	String[] pkColNames = null;

	PreparedStatement mhSelectChgTypePstmt = null;
	String mhPstmtSelectAllCols = null;
	PreparedStatement mhSelectAllColsPstmt = null;
	PreparedStatement mhUpdatePstmt = null;

	String mhDeleteCmd = null;
	PreparedStatement mhDeletePstmt = null;

	String baseTableDeleteCmd = null;
	PreparedStatement deletePstmt = null;

	boolean noMhTable = false;

	if (conflict) {
	    String conType = null;
	    if (verbMode == 1) {
		conType = "I";
	    } else if (verbMode == 2) {
		conType = "U";
	    } else {
		conType = "D";
		// Any verbMode other than 1 or 2 hands the whole remaining stream to the delete-conflict
		// reader and returns its count.
		return doDeleteConflicts(din, conn, csrs, numCols, len,
					 verbMode, conType);
	    }
	    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
		traceln(func, "Conflict type is " + conType);
	    }
	} else {

	    pkColNames = csrs.getPkColNames();

	    // For ordinary tables the column count comes from the metadata, and the numCols argument
	    // is ignored.
	    numCols = csrs.getNumCols();
	    String[] colNames = csrs.getColNames();

	    String insertCmd = buildInsert4XML(csrs);
	    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
		traceln(func, " stmt " + insertCmd);
	    }
	    insertPstmt = conn.prepareStatement(insertCmd);

	    if (subSyncMode == 1) 
	    {
		String mhUpdateCmd =
		    buildMHUpdate(schema, tableName,
				  numCols, pkColNames);
		try {
		    mhUpdatePstmt = conn.prepareStatement(mhUpdateCmd);

		    String mhSelectChgtypeCmd = buildMHSelect(schema,
							      tableName,
							      numCols,
							      colNames,
							      pkColNames,
							      1);

		    mhSelectChgTypePstmt =
			conn.prepareStatement(mhSelectChgtypeCmd);

		    mhPstmtSelectAllCols =
			buildMHSelect(schema,
				      tableName,
				      numCols,
				      colNames,
				      pkColNames,
				      2);
		    mhSelectAllColsPstmt = null;
		
		    // The table name is quoted and the schema is prefixed unquoted.
		    String delimTableName = "\"" + tableName + "\"";
		    if (schema != null) {
			delimTableName = schema + "." + delimTableName;
		    }
		    baseTableDeleteCmd =
			buildDelete(delimTableName, numCols, pkColNames);

		    mhDeleteCmd =
			buildDelete(createMasterTableName(schema, tableName),
				    numCols, pkColNames);

		    mhDeletePstmt = null;
		} catch (SQLException sqle) {
		    // A missing master-history table is tolerated: noMhTable switches off all history
		    // checks and updates. Any other SQL error aborts.
		    if (! tableDoesNotExist(sqle)) {
			throw sqle;
		    }
		    noMhTable = true;
		}
	    }
	}

	long totalTimeToCheck = 0;
	long totalTimeToUpdate = 0;
        try {

	    // Captured before the conflict adjustment below, so colValues holds exactly the table
	    // columns. The wire row has two extra leading columns for conflict tables.
	    int trueNumCols = numCols;
	    Object[] colValues = new Object[trueNumCols];

	    // Conflict rows carry the conflict type and reason ahead of the table columns
	    if (conflict) {
		numCols += 2;
	    }

	    String conflictType = null;
	    String conflictReason = null;
            byte[] cntRead    = new byte[2];
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 51) {
                for (int colNum = 0; colNum < trueNumCols; colNum++) {
                    traceln(func, "col " + (colNum + 1) + " type " + types[colNum] +
                        " typeName " + typeNames[colNum]);
                }
            }
            // len counts the payload bytes still unread and drops by each length prefix and column
            // body. A zero len reads no rows.
            while (len > 0) {
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, " len is " + len);
                }

		// Do possible cancel.
		if (cancelSync) {
		    cancel("doInsert");
		    return numRows;
		}

		String trc = ""; 
                for (int colNum = 0; colNum < numCols; colNum++) {
                    int colLen = getWbInt32 (din, cntRead);
                    len -= cntRead[0];
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
                        traceln(func, "Column Length = " + colLen + ": ");
                    }

		    int tableColNum = colNum;
		    if (conflict) {
			// For conflict tables the first two wire columns map to -1 and -2. No table column or
			// statement parameter is touched for them.
			tableColNum = colNum - 2;
		    }

                    // cntRead[1] == 1 marks a null value with no data bytes following. cntRead[0]
                    // is the size of the length prefix, which is always deducted from len.
                    if (cntRead[1] == 1) {

			if (conflict && colNum < 2) {
			    if (colNum == 0) {
				conflictType = null;
			    } else {
				conflictReason = null;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols <NULL> " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {

			    if (tableColNum >= 0) {
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				    traceln(func, "### setNull types is " +
					    types +
					    " tableColNum " + tableColNum +
					    " types len " +
					    types.length +
					    " conflict " + conflict);
				}

				if (! conflict) {
				    int tpVal = types[tableColNum];

				    if (1651 == tpVal)
				    {
					tpVal = Types.CLOB;
				    }

				    insertPstmt.setNull(tableColNum + 1, tpVal);
				}
				colValues[tableColNum] = null;
			    }

                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                        trc += "NULL, ";
                    }
			}
                    } else {
                        // The length must fit in what remains of the payload. This rejects
                        // negative lengths and overruns before the buffer is sized or read.
                        if (colLen < 0 || colLen > len) {
                            throw new IOException(
                                "invalid column length " + colLen);
                        }
                        if ((rowData == null) || (colLen > rowData.length)) {
                            // rowData only grows, with 256 bytes of slack, and is reused by every
                            // column, row and call. Bytes past saveLen are left over from earlier
                            // reads.
                            rowData = new byte[colLen + 256];
                        }
                        len -= colLen;
                        int saveLen = colLen;
                        int offset = 0;
                        // A single read may return fewer bytes than asked, so reading continues
                        // until colLen bytes have arrived.
                        do {
                            int tlen = din.read(rowData, offset, colLen);
                            // End of stream mid-column leaves the message incomplete. The
                            // connection and both copies of the input stream are closed before
                            // failing.
                            if (tlen == -1) {
				if (is_din_recv_error == true)
				{
				    traceln(func, "dev_id:("+deviceId+")");
				    traceln(func, "msg_id:("+msgNO+")");
				    traceln(func, "sess_id:("+sessNoSE+")");
				}

				// close connection.
				closeConn();

				// close streams
				if (din_cp != null)
				{ 
				    din_cp.close();
				    din_cp = null;
				}
				if (din_array != null)
				{ 
				    din_array.close();
				    din_array = null;
				}

                                throw new IOException(
                                    "unexpected end of the current stream");
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while (colLen > 0);

			if (conflict && colNum < 2) {
			    String v = new String(rowData, 0, saveLen);
			    if (colNum == 0) {
				conflictType = v;
			    } else {
				conflictReason = v;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {
			    String col = null;
			    switch (types[tableColNum]) {
			    case Types.LONGVARBINARY :
			    case Types.VARBINARY :
			    case Types.BINARY :
			    case Types.BLOB :

				// Copied out because rowData is overwritten by the next column.
				byte[] myData = new byte[saveLen];
				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
				    traceln(func, "Cp " + saveLen +
					    " bytes to myData");
				}

				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
				    int tlen = saveLen;
				    if (tlen > 20) {
					tlen = 20;
				    }
				    DB2jDebug.printBytes(rowData, tlen, "BIN data cp",
					       log.getStream());
				}

				System.arraycopy(rowData, 0, myData, 0,
						 saveLen);

				if (! conflict) {
				    // Only reached when the table is not a conflict table, so colNum equals
				    // tableColNum here.
				    insertPstmt.setBytes(colNum + 1, myData);
				}

				colValues[tableColNum] = myData;

				break;
			    default :
				// Decoded with the platform default charset.
				col = new String(rowData, 0, saveLen);
                                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                                    trc += col + "[len=" + saveLen + "], ";
                                }

				if (! conflict) {
				    insertPstmt.setString(colNum + 1, col);
				}

				colValues[tableColNum] = col;

                                break;
                            }
                        }
                    }
                }

                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                    traceln(func, "Row '" + trc + "'");
                }

		// History checks run only with an existing master-history table, an ordinary table,
		// doconcurrency set and subSyncMode 1.
		if (! noMhTable &&
		    ! conflict &&
		    doconcurrency &&
		    subSyncMode == 1)
		{
		    long start = System.currentTimeMillis();

		    ResultSet chgtypeRS = getMasterHistoryRow(mhSelectChgTypePstmt,
							      csrs,
							      numCols,
							      pkColNames,
							      colValues);

		    boolean hasDelete = false;
		    boolean hasInsert = false;
		    boolean hasUpdate = false;

		    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50) {
			traceln(func, "Look for dsychgtype from select");
		    }
		    while (chgtypeRS.next()) {
			String dsychgtype = chgtypeRS.getString(1);
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30) {
			    traceln(func, "Got dsychgtype '" + dsychgtype + "'");
			}
			// Null change types are ignored. Any I, U or D row means the incoming row conflicts
			// with a client change.
			if (chgtypeRS.wasNull()) {
			    continue;
			}

			if (dsychgtype.equals("I")) {
			    hasInsert = true;
			}
			if (dsychgtype.equals("U")) {
			    hasUpdate = true;
			}
			if (dsychgtype.equals("D")) {
			    hasDelete = true;
			}
		    }
		    chgtypeRS.close();

		    if (! hasUpdate && ! hasInsert && ! hasDelete) {
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50) {
			    traceln(func, "Could not find a conflict");
			}
		    } else {
			if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30) {
			    traceln(func, "Found MH row I row=" + hasInsert +
				    " U row=" + hasUpdate +
				    " D row=" + hasDelete);
			}
			// The delete and select statements are prepared on the first conflict only, and the
			// finally block closes them. Their preparation time counts toward timeToCheck.
			if (deletePstmt == null) {
			    deletePstmt =
				conn.prepareStatement(baseTableDeleteCmd);
			}
			if (mhDeletePstmt == null) {
			    mhDeletePstmt = conn.prepareStatement(mhDeleteCmd);
			}
			if (mhSelectAllColsPstmt == null) {
			    mhSelectAllColsPstmt =
				conn.prepareStatement(mhPstmtSelectAllCols);
			}

			conflictClientRow(deletePstmt, mhDeletePstmt,
					  mhSelectAllColsPstmt,
					  csrs, numCols, pkColNames, colValues,
					  hasInsert, hasUpdate);
		    }
			
		    long timeToCheck = System.currentTimeMillis() - start;
		    totalTimeToCheck += timeToCheck;
		}
		
		// A failed insert is logged and the loop moves on to the next row. That row is not
		// counted.
		try {
		    if (! conflict) {
			int cnt = insertPstmt.executeUpdate();

			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12) {
			    traceln(func, "Inserted " + cnt + " row");
			}
			numRows += cnt;

			if (! noMhTable &&
			    subSyncMode == 1 &&
			    doconcurrency) {
			    long timeToUpdate =
				updateMH_Row_Syncer(mhUpdatePstmt,
						    csrs,
						    numCols,
						    pkColNames,
						    colValues);
			    totalTimeToUpdate += timeToUpdate;
			}
		    } else {
			// Conflict rows are never inserted. They are handed to the listener through the
			// table's conflict reader.
			ConflictReaderImpl cr =
			    (ConflictReaderImpl) csrs.getConflictReader();
			cr.setColumnData(conflictType, conflictReason, colValues);
			
			notifyListener(2000,
                            null, null, 2, cr, progress);
		    }

                } catch (SQLException sqle2) {
		    traceln(func, " Insert Failed ");
                    printSQLExceptions(sqle2);
                }
            }
        } catch (SQLException sqle) {
	    traceln(func, "PreparedStatement Failed : ");
            printSQLExceptions(sqle);
        }
	finally {
	    try {
		if (insertPstmt != null) {
		    insertPstmt.close();
		}
		if (mhUpdatePstmt != null) {
		    mhUpdatePstmt.close();
		}
		if (mhSelectChgTypePstmt != null) {
		    mhSelectChgTypePstmt.close();
		}
		if (mhDeletePstmt != null) {
		    mhDeletePstmt.close();
		}
		if (mhSelectAllColsPstmt != null) {
		    mhSelectAllColsPstmt.close();
		}
		if (deletePstmt != null) {
		    deletePstmt.close();
		}
	    } catch (SQLException sqle) {}

	    if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 30) {
		traceln(func, "PERF: Total time to check for conflicts " +
			totalTimeToCheck);
		traceln(func, "PERF: Total time to update MH=2 " +
			totalTimeToUpdate);
	    }
	}

	if (trace) {
	    traceln("DSYC000I: " + tableName + ": Inserted " + 
		    numRows + " rows");
	}

        return numRows;
    }

    /**
     * Handles delete Conflicts to notify listeners
     * @param din
     * @param conn
     * @param csrs
     * @param numCols
     * @param len
     * @param verbMode
     * @param conType
     * @return
     * @throws IOException
     * @throws java.lang.Exception
     */
    private int doDeleteConflicts(DataInputStream din,
				  Connection conn,
				  CSTableMetaData csrs,
				  int numCols,
				  int len,
				  int verbMode,
				  String conType)
      throws IOException, java.lang.Exception
    {
	String func = "doDeleteConflicts";
	String tableName = null; 
	csrs.getSchemaName();
	boolean conflict = csrs.isConflictTable();

	tableName = csrs.getTableName();

        int numRows = 0;
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
            traceln(func, " Get column types ");
        }

	short[] types = csrs.getTypes();
	String[] typeNames = csrs.getTypeNames();

	String[] pkColNames = csrs.getPkColNames();
	int numPks = csrs.getNumPrimaryKeys();

        try {

	    int trueNumCols = numCols;
	    Object[] columnValues = null;
	    // doInsert calls this only for conflict tables, so columnValues is allocated on that path.
	    if (conflict) {
		columnValues = new Object[trueNumCols];
	    }

	    int trueNumPks = numPks;
	    // Conflict type and reason precede the primary key columns
	    numPks += 2;

	    String conflictType = null;
	    String conflictReason = null;
            byte[] cntRead    = new byte[2];
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 51) {
                for (int colNum = 0; colNum < numCols; colNum++) {
                    traceln(func, "col " + (colNum + 1) + " type " + types[colNum] +
                        " typeName " + typeNames[colNum]);
                }
            }

            int curPk = 0;
            while (len > 0) {
                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
                    traceln(func, " len is " + len);
                }
		curPk = 0;

		String trc = ""; 
                for (int colNum = 0; colNum < numPks; colNum++) {
                    int colLen = getWbInt32 (din, cntRead);
                    len -= cntRead[0];
                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
                        traceln(func, "Column Length = " + colLen);
                    }

		    int tableColNum = colNum;
		    if (conflict) {
			tableColNum = colNum - 2;
		    }

		    if (tableColNum >= 0) {
			// pkColNames is indexed by table column, with null for non-key columns, so this skips
			// ahead to the next key column. Key values then land at their table positions in
			// columnValues. For example, with pkColNames {null, "ID", null, "K"} the two key
			// values go to slots 1 and 3, and the other slots stay null.
			while (curPk < trueNumCols && pkColNames[curPk] == null) {
			    curPk++;
			}
			if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10) {
			    traceln(func, "Positioned on pk # " + curPk);
			}
			if (curPk >= trueNumCols) {
			    traceln(func, "COULD NOT FIND PK");
			}
		    }

		    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12) {
			traceln(func, "colNum " + colNum + " tableColNum " +
				tableColNum + " curPk " + curPk);
		    }

                    if (cntRead[1] == 1) {

			if (colNum < 2) {
			    if (colNum == 0) {
				conflictType = null;
			    } else {
				conflictReason = null;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols <NULL> " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {

			    if (tableColNum >= 0) {
				if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				    traceln(func, "### setNull  curPk " +
					    curPk +
					    " types len " + types.length);
				}
				columnValues[curPk] = null;
			    }

                    if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                        trc += "NULL, ";
                    }
			}
                    } else {
                        if (colLen < 0 || colLen > len) {
                            throw new IOException(
                                "invalid column length " + colLen);
                        }
                        if ((rowData == null) || (colLen > rowData.length)) {
                            rowData = new byte[colLen + 256];
                        }
                        len -= colLen;
                        int saveLen = colLen;
                        int offset = 0;
                        do {
                            int tlen = din.read(rowData, offset, colLen);
                            if (tlen == -1) {
				if (is_din_recv_error == true)
				{
				    traceln(func, "dev_id:("+deviceId+")");
				    traceln(func, "msg_id:("+msgNO+")");
				    traceln(func, "sess_id:("+sessNoSE+")");
				}

				// close connection.
				closeConn();

				// close streams
				if (din_cp != null)
				{ 
				    din_cp.close();
				    din_cp = null;
				}
				if (din_array != null)
				{ 
				    din_array.close();
				    din_array = null;
				}

                                throw new IOException(
                                    "unexpected end of the current stream");
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while (colLen > 0);

			if (conflict && colNum < 2) {
			    String v = new String(rowData, 0, saveLen);
			    if (colNum == 0) {
				conflictType = v;
			    } else {
				conflictReason = v;
			    }
			    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) {
				traceln(func, "Conflict 1st 2 cols " +
					conflictType + ": " +
					conflictReason);
			    }
			} else {
			    String col = null;
			    switch (types[curPk]) {
			    case Types.LONGVARBINARY :
			    case Types.VARBINARY :
			    case Types.BINARY :
			    case Types.BLOB :

				byte[] myData = new byte[saveLen];
				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20) {
				    traceln(func, "Cp " + saveLen +
					    " bytes to myData");
				}

				if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
				    int tlen = saveLen;
				    if (tlen > 20) {
					tlen = 20;
				    }
				    DB2jDebug.printBytes(rowData, tlen, "BIN data cp",
					       log.getStream());
				}

				System.arraycopy(rowData, 0, myData, 0,
						 saveLen);


				columnValues[curPk] = myData;

				break;
			    default :
				col = new String(rowData, 0, saveLen);
                                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                                    trc += col + "[len=" + saveLen + "], ";
                                }

				columnValues[curPk] = col;

                                break;
                            }

			    // Advances past the key column just filled, so the next value goes to the
			    // following key column.
			    curPk++;
			}
                    }
                }

                if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 50) {
                    traceln(func, "Row '" + trc + "'");
                }

		ConflictReaderImpl cr =
		    (ConflictReaderImpl) csrs.getConflictReader();
		cr.setColumnData(conflictType, conflictReason, columnValues);
		
		notifyListener(2000,
                       null, null, 2, cr, progress);
		// Each row read counts as one reported conflict.
		numRows++;
            }
        } catch (java.lang.Exception sqle) {
	    traceln(func, "Failed : " + sqle.toString());
        }

	if (trace) {
	    traceln("DSYC000I: CONFLICTED " + numRows + " rows");
	}

        return numRows;
    }
    
}
