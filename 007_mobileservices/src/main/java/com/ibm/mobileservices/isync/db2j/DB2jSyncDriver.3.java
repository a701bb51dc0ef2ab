package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver
{
    /**
     * Accumulates across every successful read and every write attempt. It is never reset here.
     */
    protected long configTime = 0;        // total time to read and write config
    private long totalDataTime = 0;       // Total data processing time
    protected short dbType = 1;
    private String targetJdbcDriver = "com.ibm.db2j.jdbc.DB2jDriver";
    protected String configFile = "config";
    
    // set once close() has run
    private boolean closed = false;  

    protected Connection conn;
    private Connection pconn; // copy of conn, set whenever conn is opened here
    private Properties connCache = new Properties();
    private int numRows;

    /**
     * Creates the table if needed, then applies each index change. Failures are only traced, so a
     * missing table or index never stops the caller.
     */
    private void createDiffConfigEntities(CSTableMetaData csrs)
    {
        String func = "createDiffConfigEntities";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) traceln(func,""+ csrs);

        // Create the table if it has not been created yet
        if (!csrs.wasCreated())
        {
            try
            {
                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func, csrs.getTableName());
                createTable(csrs);
            }
            catch (SQLException sqle)
            {

                traceln(func,"Create failed ");
                printSQLExceptions(sqle);
            }
            catch (Exception e)
            {
                traceln(func,"Create failed ");
            }
        }

        Vector indexes  = csrs.getIndexes();
        Statement stmt=null;
        for (int i = 0; indexes != null && i < indexes.size(); i++)
        {
            CSIndex index = (CSIndex)indexes.elementAt(i);
            String operation = index.getOperation();
            if (operation == null) continue;
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func,"Create index " + index.toString());
            String createIndex = index.getCreateStatement();
            try
            {
                // The finally block closes the statement after every index, so a new statement is
                // created on each pass.
                if (stmt == null ) stmt = conn.createStatement();

                // If delete or update operations, drop the index first
                if (operation.equals("D") || operation.equals("U"))
                {
                    dropIndex(stmt, index, csrs.getSchemaName());
                } // end if operation is D or U
                // if operation is add or update, create the index
                if (operation.equals("A") || operation.equals("U"))
                {
                    createIndex(stmt, csrs, createIndex, csrs.getSchemaName());
                } // end operation is A or U
            }
            catch (SQLException sqle)
            {
                // Index failures are only traced
                traceln(func,"failed to create " + createIndex);
            }
            finally
            {
                if (stmt != null)
                {
                    try { stmt.close(); } catch (SQLException x){};
                    stmt = null;
                }
            }
        } // end for all indexes
    }		

    /**
    * Close the connections and mark the driver as closed
    */
    public final void close()
    {
        if (closed) return;
        if (trace) traceln("DSYC000I: close");
        super.close();
        if (conn != null)
        {
            try {conn.close(); } catch (java.sql.SQLException sqle) {};
            conn = null; 
        }

        closed = true;
    }

    /**
     * Returns the failure instead of throwing it. When ignore is true, the result is always null,
     * so callers cannot see errors.
     */
    private SQLException execute(Statement stmt, String cmd, boolean ignore)
    {
        String func = "execute";
        if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 5) traceln(func, cmd);
        try
        {
            stmt.execute(cmd);
            return null;
        }
        catch (SQLException sqle)
        {
            if (ignore) return null;
            return sqle;
        }
    }
    private void printSQLExceptions(SQLException sqle)
    {
        while (sqle != null)
        {
            traceln("","Error: " + sqle.toString());
            sqle = sqle.getNextException();
        }
    }

    protected void updateConfigDBSubSetMode(String subSetName, int mode)
    {
        String func = "updateConfigDBSubSetMode";
        // quotes in the name are doubled so it stays a single SQL literal
        String cmd = "update dsy.db2subsets set mode = " + mode + " where name = '"
            + (subSetName == null ? null : subSetName.replace("'", "''")) + "'";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func," : set mode for " + subSetName + "=" + mode);
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            // The update's own error is discarded. Only failures of createStatement or close reach
            // the trace below.
            execute(stmt, cmd, true);
            stmt.close();
            stmt = null;
        }
        catch (SQLException sqle)
        {
            traceln(func,"cmd " + cmd + " failed " + sqle.toString());
        }
        finally
        {
            try
            {
                if (stmt != null) stmt.close();
            }
            catch (SQLException x) {};
        }
    }

    // Replace the file 'to' with the file 'from'
    private boolean renameFile(String from, String to) throws IOException
    {
        File src = new File(from);
        File dest = new File(to);
        if (dest.exists())
        {
            if (!dest.delete())
                throw new IOException("Can't delete " + to);
        }
        return src.renameTo(dest);
    }

    // Serialize allSubSets to configFile through a temporary file
    protected final void writeConfigDB() throws IOException
    {
        String func = "writeConfigDB";
        long configStart = 0;
        configStart = System.currentTimeMillis();
        try
        {
            // write the allSubsets vector to a file
            FileOutputStream ostream = new FileOutputStream (configFile + ".tmp");
            ObjectOutputStream p = new ObjectOutputStream(ostream);
            p.writeObject(allSubSets);
            p.flush();
            ostream.close();
            // rename the temporary file to configFile
            if (!renameFile(configFile + ".tmp", configFile))
            {
                throw new IOException("RENAME FILE " + configFile + ".tmp " +configFile+ " FAILED");
            }
        }
        catch (Exception e)
        {
            traceln(func,"Failed to write config " + e.toString());
            e.printStackTrace();
        }
        long elapsed = System.currentTimeMillis() - configStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) traceln(func,"PERF: Time to writeConfig (millis) " + elapsed);
        configTime += elapsed;
    }

    private void setVarChar(PreparedStatement pstmt, int col, String val) throws SQLException
    {
        if (val == null)
            pstmt.setNull(col, Types.VARCHAR);
        else
            pstmt.setString(col, val);
    }

    private void updateConfigDBTableColNums(ISyncSubscription sub)
    {
    }

    /**
     * Drops and recreates the upload table, so any rows it held are discarded. If the old table
     * survives the drop, "already exists" is tolerated; other create errors propagate.
     */
    private void createUploadTable(CSTableMetaData csrs, ISyncSubscription sub) throws SQLException
    {
        String func = "createUploadTable";
        Statement stmt = null;

        String createStmt = csrs.getTableInfo();

        // Use the cached connection for this subscription's JDBC URL, if any
        String subJdbcUrl = sub.getSubsDirJdbcUrl();
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func,"createUploadTable: subs jdbcurl " + subJdbcUrl);
        if (subJdbcUrl != null)
        {
            Connection c = (Connection) connCache.get(subJdbcUrl);
            if (c != null)
            {
                if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func,"conn " + c);
                // The switch to the cached connection outlasts this call: later uses of conn go to
                // this URL. pconn is not updated.
                conn = c;
            }
        }
        try
        {
            stmt = conn.createStatement();
        }
        catch (SQLException sqle)
        {
            traceln(func,"Failed to createStatement: " + sqle.getMessage());
            printSQLExceptions(sqle);
            throw sqle;
        }
        String schema = csrs.getSchemaName();
        if (schema != null && ! csrs.isSchemaCreated())
        {
            // Schema creation errors are ignored, and the schema is marked created either way, so
            // it is attempted once per table metadata.
            execute(stmt, "create schema " + schema, true);
            csrs.setSchemaCreated();
        }

        String tableName = "\"" + csrs.getTableName() + "\"";

        // First drop the table.
        dropTable(stmt, schema, tableName);

        createStmt = prefixTableName(csrs, createStmt, "", -1);
        if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "createUploadTable " + createStmt);
        try
        {
            stmt.execute(createStmt);
            csrs.setCreated();
            if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "\tSUCCEEDED");
        }
        catch(SQLException sqle)
        {
            if (alreadyExist(sqle))
            {
                if (DB2jDebug.UPTRACE_DEBUG && DB2jDebug.UPTRACE_LEVEL > 15) traceln(func, "\tTable already exists: "+sqle.toString()+" state "+ sqle.getSQLState());
            }
            else throw sqle;
        }
        finally
        {
            closeStatement(stmt);
        }
    }

    /**
     * A missing config file is rethrown without a trace, so the caller sees a bare
     * FileNotFoundException. Any other failure is traced and rethrown. configTime only grows when
     * the read succeeds.
     */
    protected void readConfigDB() throws IOException, Exception
    {
        String func = "readConfigDB";
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1) traceln(func, "");
        long configStart = 0;
        configStart = System.currentTimeMillis();
        FileInputStream fin=null;
        try
        {
            fin = new FileInputStream(configFile);

            ObjectInputStream in = new ObjectInputStream(fin);
            allSubSets = (Vector) in.readObject();
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5)
                dumpSubSets(allSubSets, "read Serialized ConfigDB");
        }
        catch (FileNotFoundException fnf)
        {
            throw fnf;
        }
        catch (Exception e)
        {
            traceln(func,"Failed to read config " + e.toString());
            e.printStackTrace();
            throw (e);
        }
        finally
        {
            if (fin != null) fin.close();
        }

        long elapsed = System.currentTimeMillis() - configStart;
        if (DB2jDebug.PERF_DEBUG && DB2jDebug.PERF_LEVEL > 3) traceln(func,"PERF: Time to writeConfig (millis) " + elapsed);
        configTime += elapsed;
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 1) traceln(func,"readConfigDB done");

    }

    /* Determine if any subscription table for this subscription contains
     * changes
     */
    protected boolean subscriptionTablesHaveChanges(ISyncSubscription sub)
    {
        String func = "subscriptionTablesHasChanges";
        Vector tables = sub.getTableMetaDataVector();
        if (tables == null || tables.size() <= 0) return false;

        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) traceln(func,"Check for changes");
        int rowsChanged = 0;
        for (int t = 0; t < tables.size(); t++)
        {
            CSTableMetaData csrs = (CSTableMetaData) tables.elementAt(t);
            String tableName = csrs.getTableName();
            String schema = csrs.getSchemaName();
            
            if (DB2jDebug.CONFIG_DEBUG&&DB2jDebug.CONFIG_LEVEL>10) {
            	traceln(func,"\ttable "+tableName); 
            	
            }
            

            String masterHistory = createMasterTableName(schema, tableName);

            String cmd =
                "select count(*) from " +
                masterHistory +
                " where "
                + "dsymark"
                +" = 0";
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2) traceln(func,"cmd '" + cmd + "'");
            try
            {
                if (stmt == null) stmt = conn.createStatement();
                rs = stmt.executeQuery(cmd);
                while(rs.next()) 
                {
                    int cnt = rs.getInt(1);
                    csrs.setModified(cnt > 0);
                    rowsChanged += cnt; 
                }
                rs.close();
                rs = null;
            }
            catch(SQLException sqle)
            {
                traceln(func,"Failed " + cmd);
                printSQLExceptions(sqle);
            }
        }

        try
        {
            if (rs != null) rs.close();
        }
        catch (SQLException sqle) {};

        closeStatement(stmt);
        // True when at least one table has a pending row, for example counts 0, 3 and 0 across
        // three tables.
        if (rowsChanged > 0) return true;
        return false;
    }

    //
    // Process each table in the subscription.  This subscription
    // may have none, some or all of the tables that have changes.
    // For each table in the sub that has changes, clear the rows
    // already sent.  Subscriptions in sync mode 2 are skipped.
    //
    protected void markRowsSent(ISyncSubscription subscription) throws SQLException
    {
        String func = "markRowsSent";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 2)
            traceln(func, "sub name: " + subscription.getName() + " mode " + subscription.getSyncMode());

        // Mode 2 subscriptions never have sent rows cleared here.
        if (subscription.getSyncMode() == 2) return;

        Vector tmds = subscription.getTableMetaDataVector();
        if (tmds == null)
        {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func, "\t\tNo TableMetaData vector");
            return;
        }
        for (int t = 0; t < tmds.size(); t++)
        {
            CSTableMetaData csrs = (CSTableMetaData) tmds.elementAt(t);

            if (! csrs.isModified())
            {	
                if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10) traceln(func," Not modified resultSets " + csrs.getTableName());
            }
            else
                clearSentChangedRows(csrs);
        }
    }	// end markRowSent

    // Clear rows that have been sent...
    private void clearSentChangedRows(CSTableMetaData csrs) throws SQLException
    {
        String func = "clearSentChangedRows";
        Statement stmt = null;
        try
        {
            if (! csrs.isModified()) return;
            // pconn mirrors every connection opened here.
            if (conn == null) pconn = conn = openJDBCDatabase(false);

            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 150) dumpMH(csrs);

            stmt = conn.createStatement();
            String tableName = csrs.getTableName();
            String schema = csrs.getSchemaName();
            String masterTableName = createMasterTableName(schema, tableName);
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func,masterTableName);

            String cmd;

            // Only rows already marked as sent (dsymark > 0) are deleted. Pending rows (dsymark =
            // 0), which subscriptionTablesHaveChanges counts, are kept.
            cmd = "delete from "+masterTableName+" where "+"dsymark"+" > 0";
            int cnt;

            cnt = stmt.executeUpdate(cmd);
            // Reset only after the delete succeeds, so a failed delete leaves the table flagged
            // for the next attempt.
            csrs.setModified(false);

            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) traceln(func," Deleted " + cnt +
                    " rows from " + masterTableName);
        }
        catch (SQLException sqle)
        {
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL >1) 
            {
                traceln(func,"clearSentChangedRows exception ");
                printSQLExceptions(sqle);
            }
            throw sqle;
        }
        finally
        {
            try { if (stmt != null) stmt.close(); } catch (SQLException sqle){};
        }
    }
    

    private void createTable(CSTableMetaData csrs) throws SQLException
    {
        String func = "createTable";

        String tableName = csrs.getTableName();
        String schema = csrs.getSchemaName();
        Statement stmt = null;

        try
        {
            if (conn == null) pconn = conn = openJDBCDatabase(false);
            stmt = conn.createStatement();
        }
        catch (SQLException sqle)
        {
            traceln(func, "Create Statement failed ");
            printSQLExceptions(sqle);
            throw sqle;
        }
        // Create schema first
        if (schema != null && ! csrs.isSchemaCreated())
        {
            execute(stmt, "create schema " + schema, true);
            csrs.setSchemaCreated();
        }

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10)
            traceln(func, "Create empty non-existent base table " + tableName);
        String createStmt = csrs.getTableInfo();

        // prefix here
        createStmt = prefixTableName(csrs, createStmt, "", -1);
        try
        {
            if (DB2jDebug.JDBC_DEBUG && DB2jDebug.JDBC_LEVEL > 10)
                traceln(func, "Create table " + createStmt);

            if (trace) traceln ("DSYC000I: createTable " + createStmt);
            stmt.execute(createStmt);
            csrs.setCreated();
        } catch(SQLException sqle)
        {
            traceln(func, "Create table failed " + createStmt);
            // Tables whose operation is null or "A" are treated as created
            // even when the create fails.
            if (csrs.operation != null && ! csrs.operation.equals("A"))
            {
                printSQLExceptions(sqle);
                throw sqle;
            }
            csrs.setCreated();
        }
        finally
        {
            try { if (stmt != null) stmt.close(); } catch (SQLException s){};
        }
    }


    /**
     * Opens the connection and loads column metadata before anything else. A table with no columns
     * is an error even in the buffering path below.
     */
    protected final int readRowData(DataInputStream din, ISyncSubscription sub,
        TableMetaData db2ers,
        int len, int verbMode, boolean hadConflictErrors, boolean hasNewClientChanges) throws IOException, Exception
    {
        String func = "readRowData";
        CSTableMetaData csrs = (CSTableMetaData) db2ers;
        String tableName = null;

        if (csrs == null)
            throw new Exception("readRowData got null table");

        int subSyncMode = sub.getSyncMode();

        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 4)
            traceln(func,"readRowData: " + len + " csrs " + csrs + " verbmode " + verbMode +
                " hadConflict " + hadConflictErrors +
                " syncMode " + subSyncMode +
                " csrs.isConflictTable() " + csrs.isConflictTable()
            );
        if (conn == null) pconn = conn = openJDBCDatabase(false);

        fillTableMetaData(csrs);
        int numCols = csrs.getNumCols();

        if (numCols <= 0)
        {
            throw new Exception("Cannot get number of columns for " +
                csrs.getTableName());

        }
        tableName = csrs.getTableName();
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15) traceln(func,"The name of the table is: " + tableName);
        if (trace)
        {
            traceln("DSYC000I: Synchronizing " + tableName);
        } // end if trace output

        long start = System.currentTimeMillis();
        long elapsed=0;

        // In sync mode 2 with state flag 0x20 set, the data is only
        // appended to the table's file buffer.
        if (subSyncMode == 2 && (globalStateFlags & 0x20 ) == 32)
        {
            TableFiles tableFile = csrs.getTableFile();
            tableFile.appendToBuffer(din, len);
            return 0;
        }

        // Conflict tables are never marked modified here, so markRowsSent leaves their history
        // rows alone.
        if (! csrs.isConflictTable())
            csrs.setModified(true);

        // Any verbMode 1 reaches doInsert, either here or in the next branch. Both insert paths
        // return before setRowsReceived, so only deletes and updates record rows received.
        if (csrs.isConflictTable() ||
            (verbMode == 1 && targetJdbcDriver.equals("com.ibm.db2.jcc.DB2Driver")) ||
            (verbMode == 1 && (dbType == 2 ||dbType == 3 || (dbType == 1 && hasBlobColumn(csrs)))))
        {
            numRows = doInsert(din, conn, csrs, numCols, len, verbMode, subSyncMode);
            elapsed = System.currentTimeMillis() - start;
            totalDataTime += elapsed;
            perSubDatabaseTime += elapsed;
            return numRows;
        }
        if (verbMode == 1)
        {
            numRows = doInsert(din, conn, csrs, numCols, len, verbMode, subSyncMode);
            elapsed = System.currentTimeMillis() - start;
            totalDataTime += elapsed;
            perSubDatabaseTime += elapsed;
            return numRows;

        } else if (verbMode == 4)
        {
            numRows = doDelete(din, conn, csrs, numCols, len);
        } else
        {
            numRows = doUpdate(din, conn, csrs, numCols, len);
        }
        elapsed = System.currentTimeMillis() - start;
        totalDataTime += elapsed;
        perSubDatabaseTime += elapsed;
        csrs.setRowsReceived(numRows);
        return numRows;
    }

    /**
     * Binary types and CLOB both count. Assumes getTypes() holds at least getNumCols() entries.
     */
    private boolean hasBlobColumn(CSTableMetaData csrs)
    {
        short [] types = csrs.getTypes();
        int numCols = csrs.getNumCols();
        for (int i = 0; i < numCols; i++)
        {
            switch(types[i])
            {
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.BINARY:
                case java.sql.Types.BLOB:
                case java.sql.Types.CLOB:
                    return true;
            } // end switch
        }
        return false;
    }
} // end class
