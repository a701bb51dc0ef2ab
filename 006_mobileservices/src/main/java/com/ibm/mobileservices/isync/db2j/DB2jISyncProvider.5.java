package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncProvider;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.JavaCommonISync;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class DB2jISyncProvider extends JavaCommonISync implements ISyncDriver, ISyncProvider, ISyncService, ISyncConfigStore {
    protected Connection         conn;

    private int                  numRows;

    private byte[]               rowData;

    private String buildUpdate(String schema, String tableName,
                                 int numCols, String[] colNames, String[] pkColNames) {
        String updateQuery="UPDATE ";
        if (schema != null) {
            updateQuery += schema + ".";
        }

        updateQuery += tableName+" set ";

        int i=0;
        for (i=0; i<numCols; i++) {
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>10) {
                log.log(" Add column "+colNames[i]);
            }

            if (i>0) {
                updateQuery += ",";
            }
            updateQuery += colNames[i] + " = ?";
        }
        boolean wroteOne = false;
        String whereClause=" where " ;
        // pkColNames must have at least numCols entries; each non-null entry adds a key test, and
        // these parameters follow all the set parameters. For example, colNames {A,B} and
        // pkColNames {A,null} with schema S and table T give "UPDATE S.T set A = ?,B = ? where A =
        // ?".
        for (i=0; i<numCols; i++) {
            if (pkColNames[i] != null) {
                if (wroteOne) {
                    whereClause += " and ";
                }
                whereClause += pkColNames[i] + " = ?";
                wroteOne = true;
            }
        }
        updateQuery += whereClause;


        return updateQuery;
    }

    private String buildInsert(String schema, String tableName,
                                 int numCols) {
        String insertQuery="INSERT INTO ";
        if (schema != null) {
            insertQuery += schema + ".";
        }
        insertQuery += tableName+" VALUES (";

        int i=0;
        // For example, numCols 3 with schema S and table T gives "INSERT INTO S.T VALUES (?,?,?)".
        for (i=0; i<numCols; i++) {
            if (i>0) {
                insertQuery += ",";
            }
            insertQuery += "?";
        }
        insertQuery += ")";

        return insertQuery;
    }

    /**
     * Inserts the rows read from the message into the table, or, for a
     * conflict table, hands each row to the conflict listener.
     *
     * @return number of rows inserted
     */
    private int doInsert(DataInputStream din, Connection conn, CSTableMetaData csrs,
                         int numCols, DatabaseMetaData dmd, int len, int verbMode)
		throws IOException, Exception {
        int i;

        String tableName=null;
		String schema = csrs.getSchemaName();

		boolean conflict = csrs.isConflictTable();
                // atomic sync inserts into the insert copy table
                if (conflict==false && atomicSync==true) { 
                    tableName = csrs.getInsTableName();
                } else {
                    tableName = csrs.getTableName();
                }

        String pstmtString = null;
        int nRows = 0;

        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
            log.log(" Get column types ");

        short[] types = new short[numCols];
        String[] typeNames = new String[numCols];

        getTableInfo(csrs, tableName, dmd, numCols , null,
                      types, typeNames, null, null);

        String conType = null;
        PreparedStatement pstmt = null;
        if (conflict == true) {
            if (verbMode == 1) {
                conType="I";
            } else {
                if (verbMode == 2) {
                    conType="U";
                } else {
                    conType="D";
                }
            }
            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>10)
                 log.log("Conflict type is "+conType);
        } else {
            // The insert is positional, so the message columns must come in the table's column
            // order.
            pstmtString = buildInsert(schema, tableName, numCols);
    		if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
                log.log(" stmt "+pstmtString);

            pstmt = conn.prepareStatement(pstmtString);
        }

        try {

	    byte[] cntRead = new byte[1];

           int cnt = 0;
           int colLen;
			    int trueNumCols = numCols;
                Object[] columnValues = null;
				if (conflict == true) {
				    columnValues = new Object [trueNumCols];
				}

                if (conflict == true) {
                    numCols += 2; // type and reason
				}

				byte[] myData = null;
                String conflictType=null;
                String conflictReason=null;

                // Each pass of this loop reads one row; len counts the message bytes still unread,
                // and the loop ends once the rows have used it up.
                while (len>0) {

                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>10)
                        log.log(" len is "+len);

	                // A conflict row carries two leading columns, the conflict type and the
	                // reason, so i runs two ahead of the table column number.
	                for (i=0; i<numCols; i++) {

                          // cntRead[0] gets the number of bytes the length itself took, so len is
                          // reduced by exactly what was read.
                          colLen = getWbInt32(din, cntRead);
                          len-= cntRead[0];
                          if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>20)
                              log.log("Column Length = "+colLen+": ");

                        int tableColNum = i;
						if (conflict == true) tableColNum = tableColNum - 2;

                        if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>12 && tableColNum>=0)
                            log.log("col "+(tableColNum+1)+" type "+
                             types[tableColNum]+
                             " typeName "+typeNames[tableColNum]);

                        // a length byte of 0x80 marks a NULL column
                        if ( (int)(colLen&0xFF) == 0x80) {
                             len--;
                            if (conflict==true && i<2) {
                                if (i==0) {
                                    conflictType = null;
                                } else {
                                    conflictReason = null;
                                }

                                if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
                                     log.log("Conflict 1st 2 cols <NULL> "+conflictType+": "+conflictReason);
                            } else {
                                if (tableColNum>=0) {
                                    if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
                                        log.log("### setNull types is "+types+" tableColNum "+tableColNum+
                                        " types len "+types.length+" conflict "+conflict);
                                    if (conflict == true) {
                                        columnValues[tableColNum] = null;								
                                    } else {
                                        pstmt.setNull((i+1),types[tableColNum]);
                                    }
                                }

                                if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>2)
                                    log.log("<NULL>");
                            }
                        } else { // not NULL
	                    // The bounds check keeps a bad length from reading past this message or
	                    // growing the buffer without limit.
	                    if (colLen < 0 || colLen > len) {
	                        throw new IOException("Invalid column length " + colLen);
	                    }
	                    // rowData is reused across columns and rows and only grows, with 256 bytes
	                    // spare, so most columns need no new array.
	                    if (rowData == null || colLen>rowData.length) {
    		                    rowData = new byte[colLen+256];
	                    }

                        len-= colLen;

                        int saveLen = colLen;

						int offset = 0;
                        // read may return fewer bytes than asked, so it loops until the whole
                        // column is in; a negative return means the stream ended inside a column.
                        do {
                             int tlen = din.read(rowData, offset, colLen);
                             if (tlen < 0) {
                                 throw new EOFException();
                             }
                             offset+=tlen;
                             colLen -= tlen;
                        } while (colLen>0);

                        if (conflict==true && i<2) {
                            String v = new String ( rowData, 0, saveLen);
                            if (i==0) {
                                conflictType = v;
                            } else {
                                conflictReason = v;
                            }
                            if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
                                log.log("Conflict 1st 2 cols "+conflictType+": "+conflictReason);
                        } else {
                            String col = null; 
							int colNum = tableColNum;
                            switch(types[colNum]) {
                                case Types.LONGVARBINARY:
                                case Types.VARBINARY:
                                case Types.BINARY:
                                    // Binary values are copied out because rowData is overwritten
                                    // by the next column; col stays null to mark the value as
                                    // binary below.
                                    myData = new byte[saveLen];
                                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>20)
                                        log.log("Cp "+saveLen+" bytes to myData");
                                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>50) {
                                        int tlen = saveLen;
                                        if (tlen > 20) {
                                            tlen = 20;
                                        }										
                                        DB2jDebug.printBytes(rowData, tlen,"BIN data cp", log.getStream());
                                    }
                                    System.arraycopy(rowData, 0, myData, 0, saveLen);
                                    col = null;
                                    break;
                                default:
                                    // Non-binary values are all bound as strings built with the
                                    // platform default charset, whatever their JDBC type.
                                    col = new String ( rowData, 0, saveLen);
                                    if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>30)
                                        log.log("val '"+col+"'");
                                    break;
                            } // end switch


                            if (col!=null && log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>12) {
                                log.log( "data for col# " + tableColNum + " in "+tableName);
                            }

                            // Parameter index i+1 matches tableColNum+1 here, since only conflict
                            // rows shift the column numbers.
                            if (conflict == false) {
                                if (col==null) {
                                    pstmt.setBytes((i+1), myData);
                                } else {
                                    pstmt.setString((i+1), col);
                                }
                            } else { // Save data
                                if (col==null) {
                                    columnValues[tableColNum] = myData;								
                                } else {
                                    columnValues[tableColNum] = col;									
                                }
                            }

                        }
                    } /* end if NULL */

                  } // for numCols

		   // A failed row is logged and skipped and the loop goes on to the next row; it is not
		   // counted in nRows.
		   try {
                       if (conflict==false) {
                           cnt = pstmt.executeUpdate();
                           if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>12)
                               log.log("Inserted "+cnt+" row");
                           nRows+=cnt;
                       } else {
                           ConflictReader cr = csrs.getConflictReader();
                           cr.setColumnData(conflictType, conflictReason, columnValues);

                           notifyListener(2000, null,
                                   null,
                                   2, cr, -1);
                       }
                   } catch (SQLException sqle) {
                       if ( log != null ) {
                            log.log(" Insert Failed ");
                       }
                     printSQLExceptions(sqle);
		   }
                  } // endwhile  len> 0

        } catch(SQLException sqle) {
             if ( log != null )
                 log.log("PreparedStatement Failed : ");
             printSQLExceptions(sqle);

        } finally {
            try {
                if (pstmt!=null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch(SQLException sqle1) {

            }
        }

        if (trace && log != null) 
                  log.log(" Inserted "+nRows+" rows");

	    return nRows;
    } // doInsert()




    /**
     * Opens a table for synchronizing. Creates the schema if needed, the
     * conflict rows table for conflict rows, the copy tables for an atomic
     * sync, the triggers in pull mode, and otherwise the table itself.
     *
     * @param tableName
     *            The name of the table to open.
     * 
     * @return TableMetaData, or null if the table is not in the subscription
     */
    protected TableMetaData openTable(ISyncSubscription sub,String tableName,
                                      int subSetSyncMode,
                                      boolean conflictRows,
                                      int verbMode, int msgNo)
        throws IOException, Exception {
        
        if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL>2)
            log.log("openTable: "+tableName);

	    CSTableMetaData csrs = (CSTableMetaData) sub.getTableMetaDataByName (tableName);
		// A table not in the subscription is reported to the listener as event 1013 and gives null
		// instead of an exception.
		if (csrs==null) {
			notifyListener(1013 /*NULL_TABLE*/, "ConfigDB",
				1,
				null, -1);
			return null;
		}
  
        // The connection is opened on first use and kept for later tables.
        if (conn==null) {
            conn = openJDBCDatabase();
        }

	    String schema = csrs.getSchemaName();
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
		} catch (SQLException sqle) {
			if (log != null)
				log.log("Can't conn.createStatement " + sqle.getMessage());
			printSQLExceptions(sqle);
            throw sqle;
		}

		// The schema is created at most once for each table's metadata, as tracked by its flag.
		if (schema != null && !csrs.isSchemaCreated()) {
			execute(stmt, "create schema " + schema, true);
			csrs.setSchemaCreated();
		}

		// Conflict rows get their own table, so none of the copy, trigger or base table steps
		// below are run for them.
		if (conflictRows) {
			closeStatement(stmt);
			stmt=null;
			return createConflictRowsTable(csrs, tableName, verbMode);
		}

	    String createStmt = csrs.getTableInfo();


        // verb modes: 1 insert, 2 update, 4 delete
        if (atomicSync && (verbMode == 1 &&
                            !csrs.wasCopyInsTableCreated() ||
                    (verbMode == 2 &&
                      !csrs.wasCopyUpTableCreated()) ||
                    (verbMode == 4 &&
                     !csrs.wasCopyDelTableCreated()) ) ) {
            recreateCopyTables(csrs, createStmt, subSetSyncMode, verbMode);
        }

        // pull mode: only set the triggers, keep the existing table
        if (subSetSyncMode == 1) {
        	// Trigger flags map verb 1 to 2, verb 2 to 4 and verb 4 to 1; any other verb gives 0.
        	if (!atomicSync && !conflictRows) {
				int trigFlags = 0;
				if (verbMode == 1) trigFlags = 2;
				if (verbMode == 2) trigFlags = 4;
				if (verbMode == 4) trigFlags = 1;

				setTriggers(schema, tableName, 1, csrs, trigFlags);
			}

            closeStatement(stmt);
			stmt=null;
            return csrs;
        } 

		if (!atomicSync && csrs.wasCreated() == false) {
			if (log != null && DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL>2)
				log.log("Table create statement: " + createStmt);

			try {
				if (schema != null)
					createStmt = prefixTableName(csrs, createStmt, "", -1);

				stmt.execute(createStmt);
				csrs.setCreated();

			} catch (SQLException sqle1) {
                // A failed create, for example when the table already exists, falls back to
                // dropping and recreating the base tables and their indexes; a failure there goes
                // to the caller.
                try {
                    dropAndCreateBaseTables(stmt, csrs, tableName, createStmt);
                    createIndexes(stmt, csrs);
                } catch (SQLException sqle) {
                    throw sqle;

                }
			} finally {
				 closeStatement(stmt);
				 stmt=null;
			}

			// When the column count is still unknown, it is read from the database metadata; a
			// failure is only logged.
			if (csrs.getNumCols()<=0 ) {
				try {
					DatabaseMetaData dmd = conn.getMetaData();

					getNumberOfColumns(dmd, tableName, csrs);
				} catch (SQLException sqle) {
					if (log != null)
						log.log("Failed to calc numCols");
					printSQLExceptions(sqle);
				}
			}

		}

		closeStatement(stmt);
		stmt = null;

        // The row count starts again from zero for each opened table.
        numRows=0;

		return csrs;
    } // openTable()

}
