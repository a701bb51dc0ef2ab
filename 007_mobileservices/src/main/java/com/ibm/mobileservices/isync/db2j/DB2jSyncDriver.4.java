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
import java.sql.Types;
import java.util.Vector;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver
{

    private boolean doconcurrency = false;
    private long totalMetaTime = 0L;
    protected Connection conn;
    /**
     * Scratch buffer for key values read from the stream, reused across rows and calls. It is only
     * replaced when a value is longer than it, so it never shrinks.
     */
    private byte[] rowData;


    // Gets the columns that make up the primary key for the specified table.
    private int getPrimaryKeyInfo(CSTableMetaData csrs, DatabaseMetaData dmd,
        String tableName, int numCols, String[] pkColNames) throws SQLException, Exception
    {
        String func = "getPrimaryKeyInfo";
        ResultSet keyRs = null;
        int numPks = 0;
        if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
            traceln(func,tableName);
        try{
            String schema = csrs.getSchemaName();

            // Get the primary key column information.
            keyRs = dmd.getPrimaryKeys(null, schema, tableName);
            if (keyRs == null) {
                throw new SQLException("IMPOSSIBLE: no primary keys in " + tableName);
            }

            int pkColNum = pkColNames.length;
            if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
                traceln(func,"got primary key info " + keyRs + " pkColName len " + pkColNum);
            // Get the specified primary key columns.
            numPks = 0;
            // KEY_SEQ is 1-based and gives the column's position within the key, so names land in
            // key order. Example: key (B, A) yields pkColNames[0] = "B" and pkColNames[1] = "A".
            // Slots beyond the key count stay null.
            for (int i = 0; keyRs.next(); i++)
            {
                if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
                    traceln(func,"PK loop");
                ++numPks;
                // Positions 4 and 5 are COLUMN_NAME and KEY_SEQ in the JDBC getPrimaryKeys result.
                String colName = keyRs.getString(4); // col name is in pos 4
                short seq = keyRs.getShort(5); // seq is in pos 5
                if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10 )
                    traceln(func,">>> PK " + colName + " seq " + seq);
                if( seq - 1 < 0 || seq -1 > pkColNum )
                    traceln(func,"   getPrimKey index out of range " + seq + " (seq -1 ) array size " + pkColNum + " pkName " + colName + " tableName " + tableName);
                pkColNames[seq - 1] = colName; // seq-1 so starts at 0
                if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
                    traceln(func," set pk into " + (seq-1));
            }
            // A table with no primary key cannot be synced by key, so zero rows is an error rather
            // than an empty result.
            if (numPks == 0)
                throw new SQLException("Could not get Primary Key info for " + tableName);
        }catch(Exception e){
            traceln(func,"getPrimaryKeyInfo failed " + e.toString());
            traceException(func,e);
            // The failure is traced here, then rethrown unchanged; the finally still closes the
            // key result set.
            throw e;
        }finally{
                if(keyRs != null)
                    keyRs.close();
        }
        return numPks;
    } // getPrimaryKeyInfo

    // Deletes the rows whose primary key values are read from the stream.
    private int doDelete( DataInputStream din, Connection conn, CSTableMetaData csrs, int numCols, int len )
        throws IOException, Exception
        {
            String func = "doDelete";
            int numRows = 0;
            String tableName = csrs.getTableName();
            String schema = csrs.getSchemaName();
            csrs.getColNames();
            String[] pkColNames = csrs.getPkColNames();
            short[] types = csrs.getTypes();
            int numPks = csrs.getNumPrimaryKeys();
            // Build the statement
            // like "DELETE FROM table where pk1 = ? and pk2 = ?..."
            String deleteCmd = "DELETE FROM " ;
            if( schema != null )
                deleteCmd = deleteCmd + schema + "." ;
            // Only the table name is quoted, so its case is kept. The schema and key column names
            // go in as given. Example: schema S, table T, keys A and B give DELETE FROM S."T"
            // where A = ? and B = ?
            deleteCmd = deleteCmd + "\"" + tableName + "\"" + " where ";
            boolean wroteOne = false;
            // Keys are listed in column order, skipping null slots. readCDataExecuteDelete packs
            // key names by the same scan, so parameter positions match.
            for (int i = 0; i < numCols; i++)
            {
                if (pkColNames[i] != null)
                {
                    if( wroteOne )
                        deleteCmd = deleteCmd + " and " ;
                    deleteCmd = deleteCmd + pkColNames[i] + " = ?";
                    wroteOne = true;
                }
            }
            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10  )
                traceln(func," numPks=" + numPks + " stmt=" + deleteCmd);
            PreparedStatement deletePstmt = null;
            try{
                deletePstmt = conn.prepareStatement( deleteCmd );
                numRows = readCDataExecuteDelete( len, din, deletePstmt, numPks, types, tableName, "doDelete" , csrs );
            }catch(SQLException sqle){
                traceln(func,"doDelete failed: " + sqle.toString());
                printSQLExceptions( sqle );
                throw sqle;
            }finally{
                // A failure on close is dropped so it cannot replace an exception already thrown
                // from the try block.
                try{
                    if( deletePstmt != null )
                        deletePstmt.close();
                }catch(SQLException sqle ){
                    // ignore
                }
            }

            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 && trace )
                traceln("DSYC000I: " + tableName + ": Deleted " + numRows + " rows" );
            return numRows;
        } // doDelete

    private int readCDataExecuteDelete( int len, DataInputStream din,
        PreparedStatement deletePstmt, int numPks, short[] types, String tableName, String callerName, CSTableMetaData csrs )
        throws IOException, SQLException, Exception
        {
            String func = "readCDataExecuteDelete";
            int colNum;
            int numRows = 0;
            String col;
            Object[] columnValues;

            String[] pkColNames = csrs.getPkColNames();
            // Key names are packed by the same null-skipping scan doDelete uses. columnValues[k]
            // therefore belongs to packedPkColNames[k] in the master history lookup and update.
            String[] packedPkColNames = new String[numPks];

            int numCols = csrs.getNumCols();
            // collect only the pk columns
            int j = 0;
            for( int i = 0; i < numCols; i++ )
            {
                if( pkColNames[i] != null )
                {
                    packedPkColNames[j++] = pkColNames[i];
                }

            }

            // Setup the master history update
            String mhUpdateCmd = buildMHUpdate( csrs.getSchemaName(), tableName, numCols, pkColNames );
            if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15 )
                traceln(func,"MH Update " + mhUpdateCmd);
            PreparedStatement mhUpdatePstmt = conn.prepareStatement( mhUpdateCmd );

            // Setup to check the chgtype
            columnValues = new Object[numPks];
            String schema = csrs.getSchemaName();
            String[] colNames = csrs.getColNames();
            // modetype of 1 gets only chgtype
            String mhSelectChgtypeCmd =  buildMHSelect(schema,tableName,numCols,colNames,pkColNames,1);
            PreparedStatement mhSelectChgTypePstmt = conn.prepareStatement( mhSelectChgtypeCmd );

            // modetype of 2 gets all columns regardless of target list
            String mhPstmtSelectAllCols =  buildMHSelect(schema,tableName,numCols,colNames,pkColNames,2);
            PreparedStatement mhSelectAllColsPstmt = null;

            String delimTableName = "\"" + tableName + "\"";
            if( schema != null  )
            {
                delimTableName = schema +"." + delimTableName;
            }
            String baseTableDeleteCmd = buildDelete( delimTableName, numCols, pkColNames );
            PreparedStatement deleteBaseTablePstmt = null;

            String mhDeleteCmd = buildDelete( createMasterTableName(schema, tableName), numCols, pkColNames );
            PreparedStatement mhDeletePstmt = null;

            // Filled by getWbInt32: [0] is the number of bytes the length prefix took, [1] is 1
            // when the value is flagged null.
            byte[] cntRead = new byte[2];

            long start;
            long timeToCheck;
            long totalTimeToCheck = 0;
            long totalTimeToUpdate = 0;

            try{
                // len counts the bytes left for this table's delete rows. Each row is exactly
                // numPks values, each a length prefix followed by that many bytes.
                while( len > 0 )	// outer while
                {

                    // check if user cancelled the operation
                    if( cancelSync )
                    {
                        // Rows already deleted stay counted in the returned total; the finally
                        // still closes every statement.
                        cancel("doDelete");
                        return numRows;
                    }
                    if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 15 )
                        traceln(func," len is " + len);

                    for( colNum = 0; colNum < numPks; colNum ++ )
                    {
                        //check if array size is large enough for the column
                        int colLen = getWbInt32( din, cntRead );
                        // The prefix bytes are charged against len before the value length is
                        // checked. The check then sees only what remains for the value.
                        len -= cntRead[0];
                        if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
                            traceln(func,"Column Length = " + colLen + ": " );
                        if( cntRead[1] == 1 )
                            throw new Exception("Bad data, can't have nulls for PK");
                        // A value may not run past the remaining byte count, so a bad length is
                        // caught before any read.
                        if( colLen < 0 || colLen > len )
                            throw new IOException("Bad data, column length " + colLen + " exceeds remaining " + len);
                        // The 20 extra bytes let slightly longer later values reuse the buffer
                        // without reallocating.
                        if( rowData == null || colLen > rowData.length )
                            rowData = new byte[colLen + 20];
                        len -= colLen;
                        int saveLen = colLen;
                        int tlen;
                        int offset = 0;
                        do
                        {
                            // read may return fewer bytes than asked, so the loop continues at the
                            // new offset until the whole value is in. A zero-length value reads 0
                            // bytes and exits.
                            tlen = din.read( rowData, offset, colLen );
                            if(tlen == -1)
                            {
                                if(is_din_recv_error)
                                {
                                    traceln(func,"dev_id:("
                                        + deviceId + ")");
                                    traceln(func,"msg_id:("
                                        + msgNO + ")");
                                    traceln(func,"sess_id:("
                                        + sessNoSE + ")");
                                }



                                // The stream cannot be resynchronised mid-value, so the connection
                                // and both copy streams are closed before failing.
                                closeConn();
                                if(din_cp != null)
                                {
                                    din_cp.close();
                                    din_cp = null;
                                }
                                if(din_array != null)
                                {
                                    din_array.close();
                                    din_array = null;
                                }
                                throw(new IOException("unexpected end of the current stream"));
                            }
                            offset += tlen;
                            colLen -= tlen;
                        } while( colLen > 0 );

                        switch( types[colNum] )
                        {
                            case Types.LONGVARBINARY :
                            case Types.VARBINARY :
                            case Types.BINARY :
                            case Types.BLOB :
                                {
                                    byte[] myData = new byte [saveLen];
                                    if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 20 )
                                    {
                                        traceln(func,"Cp " + saveLen + " bytes to myData");
                                        DB2jDebug.printBytes(rowData, saveLen, "BIN data cp", log.getStream());
                                    }

                                    // A right-sized copy is needed because rowData is longer than
                                    // the value and is overwritten by the next one.
                                    System.arraycopy(rowData, 0, myData, 0, saveLen);
                                    deletePstmt.setBytes( colNum + 1, myData );
                                    columnValues[colNum] = myData;
                                    break;
                                }
                            default :
                                {
                                    // Bytes are decoded with the platform default charset.
                                    col = new String(rowData, 0, saveLen);
                                    if( DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 12 )
                                        traceln(func,"setString:(" + (colNum + 1) + " '" + col + "')" + " " + tableName + " table" );
                                    deletePstmt.setString( colNum + 1, col);
                                    columnValues[colNum] = col;
                                }
                        }
                    }

                    // Check the master history for a conflicting change to this row
                    if( doconcurrency )
                    {
                        // The master history is checked before the delete runs, so
                        // conflictClientRow sees the row as it stands.
                        start = System.currentTimeMillis();
                        ResultSet chgtypeRS = getMasterHistoryRow( mhSelectChgTypePstmt, csrs, numPks, packedPkColNames, columnValues );
                        boolean hasInsert = false;
                        boolean hasUpdate = false;
                        boolean hasDelete = false;
                        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 50 )
                            traceln(func,"Look for dsychgtype from select");
                        while( chgtypeRS.next() )
                        {
                            String dsychgtype = chgtypeRS.getString(1);
                            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                                traceln(func,"Got dsychgtype '" + dsychgtype + "'");
                            // Null change types are skipped; only I, U and D set a flag. Several
                            // flags may be set for one key.
                            if( chgtypeRS.wasNull() )
                            {
                                continue;
                            }
                            if( dsychgtype.equals("I") )
                            {
                                hasInsert = true;
                            }
                            if( dsychgtype.equals("U") )
                            {
                                hasUpdate = true;
                            }
                            if( dsychgtype.equals("D") )
                            {
                                hasDelete = true;
                            }
                        }
                        chgtypeRS.close();

                        if( hasUpdate || hasInsert || hasDelete )
                        {
                            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                                traceln(func,"Found MH row I row=" + hasInsert + " U row=" + hasUpdate + " D row=" + hasDelete);

                            // Open these only when we need them
                            if( deleteBaseTablePstmt == null )
                            {
                                // These three statements are prepared only on the first
                                // conflicting row, so deletes with no conflicts never prepare
                                // them.
                                deleteBaseTablePstmt = conn.prepareStatement( baseTableDeleteCmd );
                            }
                            if( mhDeletePstmt == null )
                            {
                                mhDeletePstmt = conn.prepareStatement( mhDeleteCmd );
                            }
                            if( mhSelectAllColsPstmt == null )
                            {
                                mhSelectAllColsPstmt = conn.prepareStatement( mhPstmtSelectAllCols );
                            }
                            conflictClientRow( deleteBaseTablePstmt, mhDeletePstmt, mhSelectAllColsPstmt, csrs, numCols,
                                pkColNames, columnValues, hasInsert, hasUpdate );
                        }
                        else
                        {
                            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                                traceln(func,"Could not find a conflict");
                        }
                        timeToCheck = System.currentTimeMillis() - start;
                        totalTimeToCheck += timeToCheck;
                        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30 )
                            traceln(func,"Time to do conflict " + timeToCheck);

                    }
                    // A failed delete is traced and skipped. The loop goes on with the next row,
                    // and numRows counts only rows the database reports deleted.
                    try{
                        int cnt = deletePstmt.executeUpdate();
                        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 )
                            traceln(func,callerName + " " + cnt + " row(s)");
                        numRows += cnt;
                        if( doconcurrency )
                        {
                            // The master history is updated only after the delete succeeded; a
                            // failed delete leaves it untouched.
                            totalTimeToUpdate += updateMH_Row_Syncer( mhUpdatePstmt, csrs, numPks, packedPkColNames, columnValues );
                        }
                    }catch(SQLException sqle2){
                        traceln(func,callerName + " Failed ");
                        printSQLExceptions(sqle2 );

                    }
                } // outer while loop
                return( numRows );
            }finally{
                if( mhUpdatePstmt != null )
                    mhUpdatePstmt.close();
                if( mhSelectChgTypePstmt != null )
                    mhSelectChgTypePstmt.close();
                if( mhSelectAllColsPstmt != null )
                    mhSelectAllColsPstmt.close();
                if( deleteBaseTablePstmt != null )
                    deleteBaseTablePstmt.close();
                if( mhDeletePstmt != null )
                    mhDeletePstmt.close();
                if( DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 30 )
                {
                    traceln(func,"PERF: Total time to check for conflicts " + totalTimeToCheck );
                    traceln(func,"PERF: Total time to update MH=2 " + totalTimeToUpdate );
                }
            }
        }


    /**
     * getXMLSQLStatement
     * This method generates an SQL statement which selects all the columns,
     * with XML columns serialized to clob
     *
     */
    private String getXMLSQLStatement(String strDDL, String schema, String tbName, Vector vecXMLobj)
    {
        StringBuffer strXMLSQL = new StringBuffer();
        StringBuffer strColType ;
        String strColName ;
        int iColIdx = 0;

        strXMLSQL.append("select ");
        // Columns are read from the DDL text between the first '(' and the last ')'. Each
        // definition must be the name, one space, then the type. Commas must not be followed by a
        // space, because the name ends at the first space.
        int ddlStmtBegin = strDDL.indexOf("(");
        int ddlStmtEnd = strDDL.lastIndexOf(")");
        String colContent = strDDL.substring(ddlStmtBegin+1, ddlStmtEnd);
        int colStmtBegin = 0;
        int colStmtEnd = 0;
        String strColBuff = null;
        String stPK = "PRIMARY KEY";
        int iColNameEnd;
        int buffLen;
        char chType;
        String decColName = "DECIMAL";
        String colType;
        while(true)
        {
            // A definition is emitted only when a comma follows it, so the list relies on a later
            // element such as the PRIMARY KEY clause.
            colStmtEnd = colContent.indexOf(",");
            if(colStmtEnd != -1)
            {
                strColBuff = colContent.substring(colStmtBegin, colStmtEnd);
                //Stop at the PRIMARY KEY definition
                if( -1 != strColBuff.indexOf(stPK) )
                    break;

                iColNameEnd = strColBuff.indexOf(" ");
                strColName = strColBuff.substring(colStmtBegin, iColNameEnd);
                strColBuff = strColBuff.substring(iColNameEnd + 1);
                strColType = new StringBuffer();
                buffLen = strColBuff.length();
                int colTypeIndex = 0;
                //Retrieve the column's datatype
                do
                {
                    chType = strColBuff.charAt(colTypeIndex++);
                    if(' '!= chType && '(' != chType)
                        strColType.append(chType);
                    else
                        break;
                }while(colTypeIndex != buffLen);

                colType = strColType.toString();
                //If XML datatype then cast it to string type
                if(0 == colType.compareToIgnoreCase("XML"))
                {
                    strXMLSQL.append("xmlserialize(");
                    strXMLSQL.append(strColName); // Column Name
                    strXMLSQL.append(" as clob)");

                    // The column index recorded is its position in the select list built here.
                    XMLColumnObject xmlObj = new XMLColumnObject(iColIdx, strColName, "XML", (short) 1651);

                    vecXMLobj.addElement(xmlObj);
                }
                else
                {
                    strXMLSQL.append(strColName);
                }

                //Append "," for next column
                strXMLSQL.append(",");
                colContent = colContent.substring(colStmtEnd + 1);
                // DECIMAL(p,s) holds an extra comma; skip past it
                if(0 == colType.compareToIgnoreCase(decColName))
                {
                    // DECIMAL is the only type treated as holding an inner comma. Example: AMT
                    // DECIMAL(10,2),PRIMARY KEY (ID) leaves "2)," after the first split, and this
                    // skip drops it.
                    int tempIndex = colContent.indexOf(",");
                    colContent = colContent.substring(tempIndex+1);
                }
                iColIdx++;
            }
            else
                break;
        }
        // Example: (ID INT,DOC XML,AMT DECIMAL(10,2),PRIMARY KEY (ID)) gives select
        // ID,xmlserialize(DOC as clob),AMT from "T" where 1=0, with one XML entry at index 1.
        strXMLSQL.deleteCharAt(strXMLSQL.length()-1);// Remove the , symbol
        strXMLSQL.append(" from ");
        if(schema != null)
        {
            strXMLSQL.append(schema);
            strXMLSQL.append(".");
        }
        strXMLSQL.append("\"");
        strXMLSQL.append(tbName);
        // where 1=0 returns no rows, so only the result's column metadata is produced.
        strXMLSQL.append("\" where 1=0");
        return strXMLSQL.toString();
    }

    // Just get the meta data info for the table and set into CSTableMetaData
    private void fillTableMetaData( CSTableMetaData csrs, boolean isOldversion ) throws SQLException, Exception
    {
        String func = "fillTableMetaData";
        // Metadata is filled once per CSTableMetaData; later calls return at once and add no time.
        if(csrs.isMetaSet()){
            if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 )
                traceln(func,"\tMetaSet");
            return;
        }
        long start = System.currentTimeMillis();
        long end = 0L;
        String tableName = csrs.getTableName();
        if( DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10 )
            traceln(func," fillTableMetaData "+ tableName );
        String schema = csrs.getSchemaName();
        String cmd = "select * from ";
        if( schema != null )
            cmd = cmd + schema + "." ;
        // where 1=0 returns no rows but still yields full column metadata.
        cmd = cmd + "\"" + tableName + "\"" + " where 1=0";
        int numPks = 0;

        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        try{
            stmt = conn.createStatement();
            rs = stmt.executeQuery( cmd );
            rsmd = rs.getMetaData();
            int numCols = rsmd.getColumnCount();

            String[] colNames = new String[numCols];
            String[] typeNames = new String[numCols];
            short[] types = new short[numCols];
            int[] colLens = new int[numCols], colFracs = new int[numCols];
            for (int i = 0; i < numCols; i++)
            {
                colNames[i] = rsmd.getColumnName(i + 1);
                types[i] = (short) rsmd.getColumnType(i + 1);
                typeNames[i] = rsmd.getColumnTypeName(i + 1);
                int prec = rsmd.getPrecision(i + 1);
                int dispLen = rsmd.getColumnDisplaySize(i + 1);
                // Precision is used as the column length. When the driver reports none (0 or
                // less), the display size stands in.
                colLens[i] = prec;
                if (prec <= 0)	// fall back to the display size
                    colLens[i] = dispLen;
                colFracs[i] = rsmd.getScale(i + 1);
            }
            rs.close();

            String[] temp = new String[numCols];
            DatabaseMetaData dmd = conn.getMetaData();

            // temp receives key names in key-sequence order; reorderPkCols rearranges them into
            // the column-sized pkColNames stored on csrs.
            numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols,temp);
            if (numPks == 0)
                throw new SQLException("Could not get Primary Key info for " + tableName);
            String[] pkColNames = new String[numCols];
            reorderPkCols( numPks, numCols, colNames, temp, pkColNames );
            csrs.setMetaData(numCols, colNames, typeNames, types, colLens, colFracs, numPks, pkColNames);
        }catch(Exception e){
            traceln(func,"fillTableMetaData failed " + e.toString());
            traceException(func,e);
            throw e;
        }finally{
            if(rs != null)
                rs.close();
            closeStatement(stmt);
        }
        // Time is added only on success, since any failure is rethrown before this point.
        end = System.currentTimeMillis();
        long elapsed = end - start;
        totalMetaTime += elapsed;
        perSubDatabaseTime += elapsed;
    } // fillTable

}
