/*
 * Replicates between a Domino master, reached both by JDBC and by a Domino session, and a
 * relational mirror. Mirror-side changes are recorded in CI tables, and reference counts, name
 * suffixes and download times are kept in the master tables DSYRC and DSYMLD. setup creates the
 * mirror tables, then the global tables, then a CI table and a shared DSYH history table for each
 * table; removeTable and removeGlobal undo this. replicate walks the mirror tables through the
 * shared index mirTabIdx_: it downloads (a full copy the first time, later a resolved Domino delta
 * set) and then uploads or rejects client changes. fullName reads suffixes keyed by mirrorId_ or
 * object name, so setMirrorId and an open master_ must come before it.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTypeMappingsProperties;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.adapter.rdb.TrivialBlobWrapper;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.common.Messages;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import lotus.domino.DateTime;
import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Trigger based replication engine between a Domino master database and an RDBMS mirror.
 */
public class DominoTriggerReplicationEngine extends TriggerReplicationEngine
{
    /** The currentTime value of the mirror read from DSYMLD at the previous download. */
    protected String mirrorLastDownloadTime_ = null;

    // The following 4 attributes are used to connect with the Domino documents.
    protected String dominoSourceServerName_ = null;
    /**
     * Taken in replicate from the master JDBC URL through getSourceDatabaseName, then passed to
     * every Domino call that writes documents, reads the server time or builds the delta set.
     */
    protected String dominoSourceDatabaseName_ = null;
    /**
     * Opened by replicate from the JavaDomino helper and closed together with it; downloadGeneral
     * uses it only to turn stored time strings into Domino DateTime values for comparison.
     */
    protected Session dominoSession_ = null;
    /**
     * Set by replicate to a fixed admin database name and passed to getDominoDeltaSet together
     * with the server name.
     */
    protected String dominoAdminDatabaseName_ = null;

    /** Whether column names in the generated SQL are qualified with the table name. */
    protected boolean sourceSupportsQualifiedColumnNames_ = true;

    /* Global table columns and keys (used in multiple schemas) */
    public static final String D_MIRROR_LAST_DOWNLOAD_COLS =
    "mirrorId varchar(254), previousTime varchar(30), "
        + "currentTime varchar(30), suffix varchar(14)";
    /**
     * Columns of DSYRC: one row per object name and type, holding how many subscriptions use the
     * object and the suffix that fullName appends to its name; setRefCount and getMasterSuffix
     * insert these rows on demand.
     */
    public static final String REFERENCE_COUNT_COLS =
    "schemaName varchar(128), objName varchar(128), "
        + "type char(1), refCount integer, suffix varchar(14)";
    /**
     * Order matters: DSYRC must be created first because setupGlobal stores the count of DSYMLD in
     * it, and removeGlobal walks the array backwards so DSYRC is dropped last. Entry i of
     * dominoGlobalColumns is the column list for entry i of this array.
     */
    public static final String[] dominoGlobalTables =
            { "DSYRC", "DSYMLD"};
    /**
     * The DSYMLD entry gives one row per mirror id with previousTime, currentTime and suffix;
     * downloadFirstTime and downloadGeneral move these times forward.
     */
    public static final String[] dominoGlobalColumns =
            { REFERENCE_COUNT_COLS, D_MIRROR_LAST_DOWNLOAD_COLS };

    /**
     * Used by setupTable for the CI table when the subscription table names no mirror tablespace,
     * that is when the name is null or empty.
     */
    private static final String DEFAULT_TABLESPACE     = "USERSPACE1";

    /**
     * Creates a subscription between a Domino master database and an RDBMS mirror.
     *
     * @param iSubscription the subscription Metadata object
     * @param iRDbTableInfoVect list containing RDbTableInfo objects used to
     * configure the setup (i.e. table level attributes).
     */
    public static void createSubscription( JdbcSub iSubscription, List iRDbTableInfoVect )
    throws Exception
    {
        ( (RDbSub) iSubscription ).getMaster().createReplicationEngine().setup( iSubscription, iRDbTableInfoVect );
    } // end createSubscription(...)

    /**
     * Drops a subscription between a Domino master database and an RDBMS mirror.
     *
     * @param iSubscription the subscription Metadata object
     * @param iRDbTableInfoVect list containing RDbTableInfo objects
     * used to configure the setup (i.e. table level attributes).
     */
    public static void dropSubscription( JdbcSub iSubscription, List iRDbTableInfoVect )
    throws Exception
    {
        ( (RDbSub) iSubscription ).getMaster().createReplicationEngine().remove( iSubscription, iRDbTableInfoVect );
    }

    /**
     * Creates the specified table with the specified columns, using the default tablespace.
     *
     * @param iCon the <code>Connection</code> to the database.
     * @param iTable the name of the table to be created.
     * @param iColumns the list of columns for the table to be created.
     * @throws SQLException if an error occurs during the creation of the table.
     */
    protected void createTable( Connection iCon, String iTable, String iColumns )
    throws SQLException
    {
        // Passing null makes the four-argument form omit the IN clause, so the database places the
        // table by its own default; setupGlobal and the history table in setupTable use this form.
        createTable( iCon, iTable, iColumns, null );
    }

    /**
     * Creates the specified table with the specified columns.
     *
     * @param iCon the <code>Connection</code> to the database.
     * @param iTable the name of the table to be created.
     * @param iColumns the list of columns for the table to be created.
     * @param iTablespace tablespace for the table. Use <code>null</code> for default
     * tablespace.
     * @throws SQLException if an error occurs during the creation of the table.
     */
    protected void createTable( Connection iCon, String iTable, String iColumns, String iTablespace )
    throws SQLException
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "createTable",
                    new Object[] {iTable, iColumns, iTablespace});
        }
        // Stays empty unless a tablespace is given; for example table X, columns "a int" and
        // tablespace USERSPACE1 give CREATE TABLE X (a int) IN USERSPACE1.
        String tbsStr = "";
        if( iTablespace != null ) {
            tbsStr = new StringBuffer().append(" IN ").append(iTablespace).toString();
        }

        Statement stmt = null;
        try {
            stmt = iCon.createStatement();
            String sqlString = new StringBuffer("CREATE TABLE ").append(iTable).append(" (").append(iColumns).append(
            ")").append(tbsStr).toString();
            if( DSYUtilities.tracingSQL() ) {
                DSYUtilities.traceSQL( getClass().getName(), "createTable", null, sqlString);
            }
            stmt.executeUpdate( sqlString);
            stmt.close();
        }
        catch( SQLException se ) {
            // The failure is logged here and rethrown, so setup sees it and rolls back the mirror;
            // the finally block still closes the statement.
            logDatabaseError( "createTable", se );
            throw se;
        }
        finally {
            DBUtils.close(stmt);
        }

        if( DSYUtilities.tracingExit() ) {
            DSYUtilities.traceExit( getClass().getName(), "createTable", new Object[] {iTable, iColumns});
        }
    }

    /**
     * Tests if the reference count table exists.
     * @return <code>true</code> if the reference count table exists, <code>false</code> if not.
     * @throws SQLException if the query fails for any reason.
     */
    protected boolean doesRefCountTableExist()
    throws SQLException
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "doesRefCountTableExist", null );
        }
        // <code>true</code> if the reference count table exists, <code>false</code> if not.
        boolean refCountTableExists = false;
        DatabaseMetaData dbmd = null;
        ResultSet tablesRs = null;
        // Close the ResultSet in a <code>finally</code> block.
        try {
            // Existence is checked through JDBC metadata on the master connection, so master_ must
            // already be open when this runs.
            dbmd = master_.getMetaData();
            // The master user id is used as the schema of the reference count table.
            String masterUserid = masterDsyDatabase_.getUserid();
            if( DSYUtilities.tracingInfo() ) {
                DSYUtilities.traceInfo( getClass().getName(), "doesRefCountTableExist",
                        new StringBuffer("8359: masterDsyDatabase_.getUserid() returned ")
                            .append(masterUserid).toString() );
            }

            Connection con = null;
            try {
                con = MetaDataFactory.getConnection();
                // The master user id is converted to the master data source's default identifier
                // case before it serves as the schema pattern. A separate metadata connection is
                // taken only for this lookup and released in the finally block even when the
                // lookup fails.
                IdentifierStringHandler identifierHandler =
                    ((DataSource) MetaDataFactory.getMasterFactory().getJdbcMaster( con,
                        masterDsyDatabase_.getJdbcServer(), masterDsyDatabase_.getJdbcDriver() ))
                        .getIdentifierStringHandler();
                masterUserid = identifierHandler.toDefaultCase( masterUserid );
                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.traceInfo( getClass().getName(), "doesRefCountTableExist",
                        new StringBuffer("8598: identifierHandler.toDefaultCase(masterUserid) returned ")
                            .append(masterUserid).toString() );
                }
            }
            finally {
                MetaDataFactory.release( con );
            }

            // Catalog and type filters are null, so any table named DSYRC in that schema counts;
            // one row is enough to report that it exists.
            tablesRs = dbmd.getTables(null, masterUserid, "DSYRC", null);
            refCountTableExists = ( tablesRs != null && tablesRs.next() );
        }
        finally {
            if( tablesRs != null ) {
                tablesRs.close();
                tablesRs = null;
            }
        }
        if( DSYUtilities.tracingInfo() ) {
            DSYUtilities.traceInfo( getClass().getName(), "doesRefCountTableExist",
                new StringBuffer("8920: refCountTableExists=").append(refCountTableExists).toString() );
        }
        if( DSYUtilities.tracingExit() ) {
            DSYUtilities.traceExit( getClass().getName(), "doesRefCountTableExist", null );
        }
        return refCountTableExists;
    }


    /**
     * Generates a comma or other separated list of column names.
     *
     * @param iSeparator separator to use.
     * @param iCols array of columns to use.
     * @return a String representing a comma (or some other separator) separated list of
     * the column names in the given array of columns.
     */
    protected String genColSepList( String iSeparator, RDbColumnInfo[] iCols )
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "genColSepList",
                    new Object[] {iSeparator});
        }

        // iCols must hold at least one column, since the loop reads iCols[0] before testing the
        // length. The separator goes only between names, so columns A, B, C with ", " give "A, B,
        // C". The initial capacity assumes about 16 characters per name and only sizes the buffer.
        StringBuffer sepList = new StringBuffer(iCols.length * (iSeparator.length() + 16));
        String colName;
        for(int i = 0; ; ) {
            colName = iCols[i].getName();
            sepList.append(colName);
            if( ++i >= iCols.length ) {
                break;
            }
            sepList.append(iSeparator);
        }
        if( DSYUtilities.tracingExit() ) {
            DSYUtilities.traceExit( getClass().getName(), "genColSepList", new Object[] {iSeparator});
        }
        return sepList.toString();
    }

    /**
     * Generates a unique ID by encoding the current time.
     * @return the suffix (ID).
     */
    protected String generateSuffix()
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "generateSuffix", null );
        }

        // Milliseconds since a fixed starting point, written as digits in reverse order.
        Date date = new Date();
        // Subtracting the fixed constant gives a smaller number than the raw time, and reversing
        // its digits puts the fastest-changing ones first; for example a difference of 123456789
        // gives "987654321". Two calls within the same millisecond return the same suffix.
        long milliseconds = date.getTime() - 990812021535L;
        String suffix = new StringBuffer( String.valueOf( milliseconds) ).reverse().toString();

        if( DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit( getClass().getName(), "generateSuffix", new Object[] {suffix});
        }
        return suffix;
    }


    /**
     * Builds an equality condition pairing each key column with the same name behind a correlation
     * prefix: keys A and B with prefix "M." give "A=M.A AND B=M.B; ", including the trailing
     * semicolon and space. At least one key column is required, because the first element is read
     * before the length check.
     */
    protected String genPKCondition( String iCorrelation, RDbColumnInfo[] iPrimaryKeyCols )
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry(getClass().getName(), "genPKCondition",  new Object[] {iCorrelation});
        }
        StringBuffer cond = new StringBuffer(iPrimaryKeyCols.length * (iCorrelation.length() + 16));
        String colName;
        for(int i = 0;;) {
            colName = iPrimaryKeyCols[i].getName();
            cond.append(colName);
            cond.append('=');
            cond.append(iCorrelation);
            cond.append(colName);
            if( ++i >= iPrimaryKeyCols.length ) {
                break;
            }
            cond.append(" AND ");
        }
        cond.append("; ");
        if( DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(getClass().getName(), "genPKCondition",  new Object[] {cond});
        }
        return cond.toString();

    }

    /**
     * Lists each key column behind the correlation prefix, each followed by ", ": keys A and B
     * with an empty prefix give "A, B, ". The getIdentifyChangesSQL methods cut the text at its
     * last comma, which leaves "A, B". An empty key array yields an empty string.
     */
    protected String genUserPrimaryKey( String iCorrelation, RDbColumnInfo[] iPrimaryKeyCols )
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "genUserPrimaryKey", new Object[] {iCorrelation});
        }
        StringBuffer cols = new StringBuffer(iPrimaryKeyCols.length * (iCorrelation.length() + 16));

        int i = 0;
        for(i = 0; i < iPrimaryKeyCols.length; ++i) {
        cols.append(iCorrelation);
        cols.append(iPrimaryKeyCols[i].getName());
            cols.append(", ");
        }
        if( DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit( getClass().getName(), "genUserPrimaryKey", new Object[] {cols});
        }
        return cols.toString();
    }

    /**
     * Builds the query that lists the keys pending in one mirror table's CI table, leaving out
     * rejected ('R') rows and adding an empty CLIENT column and a CASE expression that yields 1
     * for 'D' rows and 0 otherwise. iMirrorName must be schema.table split at its first dot;
     * without a dot substring throws. It also sets mirrorId_, which the CI name lookup needs.
     */
    public String getIdentifyChangesSQL( String iMirrorName )
    {
        setMirrorId( iMirrorName );
        int dotIndex = iMirrorName.indexOf('.');
        String schemaName = iMirrorName.substring(0, dotIndex);
        String tableName = iMirrorName.substring(dotIndex + 1);
        String pKList = null;

        // The key columns come from the mirror form of the table, cloned from the stored table
        // info.
        RDbTableInfo table = rdbInfo_.getTable( schemaName, tableName );
        MirrorTableInfo mti = table.cloneToMirror();

        List pKVect = ((RDbTableInfo) mti).getReplicatedPrimaryKeyColumns();
        RDbColumnInfo pKInfos[] = new RDbColumnInfo[pKVect.size()];
        pKVect.toArray(pKInfos);

        pKList = genUserPrimaryKey( "", pKInfos);
        int lastCommaIndex = pKList.lastIndexOf(',');
        if( lastCommaIndex > -1 ) {
            pKList = pKList.substring(0, lastCommaIndex);
        }

        String ciString = null;

        try {
            // fullName reads the CI suffix from DSYMLD through master_, so a master connection is
            // opened into the shared field for the call and released in finally; any failure is
            // rethrown unchecked with only its text.
            master_ = masterDsyDatabase_.getConnection();
            String ciTabName = fullName("CI", schemaName, tableName);

            ciString =
                new StringBuffer().append("SELECT ").append( pKList )
                    .append(" ,'' CLIENT")
                    .append(" ,CASE DSYChgType WHEN 'D' THEN 1 ELSE 0 END CASE FROM ").append(ciTabName)
                    .append(" WHERE DSYChgType != '").append( "R" ).append( "'")
                    .toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        finally {
            safelyReleaseConnection( masterDsyDatabase_, master_ );
        }

        return ciString;

    }

    /**
     * Same as the public form, but it selects only the key columns and filters on one change type:
     * keys A and B with type "U" give SELECT A, B FROM DSY.CI<suffix> WHERE DSYchgtype='U'. Here
     * the key columns are taken from the stored table info without cloning it to the mirror form.
     */
    protected String getIdentifyChangesSQL( String iMirrorName, String iChgType )
    {

        setMirrorId( iMirrorName );
        int dotIndex = iMirrorName.indexOf('.');
        String schemaName = iMirrorName.substring(0, dotIndex);
        String tableName = iMirrorName.substring(dotIndex + 1);
        String pKList = null;

        // Get table information.
        List pKVect =
            rdbInfo_.getTable( schemaName, tableName )
                .getReplicatedPrimaryKeyColumns();

        RDbColumnInfo pKInfos[] = new RDbColumnInfo[pKVect.size()];
        pKVect.toArray(pKInfos);

        pKList = genUserPrimaryKey( "", pKInfos);

        int lastCommaIndex = pKList.lastIndexOf(',');
        if( lastCommaIndex > -1 ) {
            pKList = pKList.substring(0, lastCommaIndex);
        }

        String ciString = null;

        try {
            master_ = masterDsyDatabase_.getConnection();
            String ciTabName = fullName("CI", schemaName, tableName);
            ciString =
                new StringBuffer().append("SELECT ")
                    .append(pKList)
                    .append(" FROM ").append(ciTabName)
                    .append(" WHERE ").append("DSY").append("chgtype='").append(iChgType).append('\'')
                    .toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        finally {
            safelyReleaseConnection( masterDsyDatabase_, master_ );
        }

        return ciString;

    }

    /**
     * Each of these four wrappers passes one of the single change-type letters stored in the CI
     * table: D, I, R or U.
     */
    public String getIdentifyDeletesSQL( String iMirrorName )
    {
        return getIdentifyChangesSQL(iMirrorName, "D" );
    }

    public String getIdentifyInsertsSQL( String iMirrorName )
    {
        return getIdentifyChangesSQL(iMirrorName, "I" );
    }

    /**
     * R rows are the ones uploadApply writes when it rejects a client change.
     */
    public String getIdentifyRejectsSQL( String iMirrorName )
    {
        return getIdentifyChangesSQL(iMirrorName, "R" );
    }

    public String getIdentifyUpdatesSQL( String iMirrorName )
    {
         return getIdentifyChangesSQL(iMirrorName, "U" );
    }


    /* When an uploaded change is rejected by the master, bring the mirror row back in line
    with the master row: a rejected insert (1) deletes the mirror row if the master has none,
    a rejected update (2) copies the master row into the mirror.
    */
    protected void handleUploadConstraintViolation(
        int iClientChanges,              // Kind of client change: 1 for inserts, 2 for updates.
        ResultSet iMirrorRs,             // Mirror column data. The iMirrorRs objects is positioned at the current row.
        StringBuffer iMasColNames,       // All Master column names.
        String iCiTabName,               // The name of the CI table.
        StringBuffer iMirPKNames,        // PK column names, comma separated.
        StringBuffer iPKParamMarkers,    // Mirror PK column parameter markers.
        StringBuffer iMasPKCond,         // Master PK condition.
        StringBuffer iMirPKCond,         // Mirror PK condition.
        StringBuffer iMirUpdateClause,   // SET column list for UPDATE.
        MirrorTableInfo iMirTabInfo,     // table level attributes .
        List iMasColInfos,               // Master column information.
        List iMirColInfos,               // Mirror column information.
        List iMasPKInfos,                // Master PK information.
        List iMirPKInfos,                // Mirror PK information.
        StringBuffer oTraceBuffer
    )
    throws SQLException
    {
        if( DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry( getClass().getName(), "handleUploadConstraintViolation", null);
        }
        PreparedStatement tSelectStmt = null;
        ResultSet tMasterRs = null;

        String tSelectString = null;
        String tDeleteString = null;
        String tUpdateString = null;

        // The master row is fetched by key so the mirror can be brought back in line with it.
        // iMasColNames lists master columns in the same order as iMirColInfos, which lets the
        // fetched row feed the mirror UPDATE column by column.
        tSelectString =
            new StringBuffer("SELECT ").append(iMasColNames)
                .append(" FROM ")
                .append(((SubTable) iMirTabInfo).getFullSourceTableName())
                .append(" WHERE ").append(iMasPKCond)
                .toString();

        if( DSYUtilities.tracingInfo() ) {
            traceInfo( "handleUploadConstraintViolation",
                new StringBuffer("tSelectString = ").append(tSelectString).toString() );
        }

        tSelectStmt = master_.prepareStatement(tSelectString);

        if( DSYUtilities.tracingInfo() ) {
            traceInfo( "handleUploadConstraintViolation", "Bind PK to SELECT statement." );
        }

        // Key values come from the client change row at which iMirrorRs is positioned; they are
        // read as mirror key columns and bound with master key types to parameters 1 onward.
        bindColumns(1, iMirPKInfos, iMirrorRs, 1, iMasPKInfos, tSelectStmt);

        tMasterRs = tSelectStmt.executeQuery();
        tSelectStmt.clearParameters();

        // For inserts only the existence of the master row matters; for updates the same row also
        // supplies the values. A kind of 0 (client delete) matches neither branch and changes
        // nothing.
        boolean tRowExistsInMaster = false;
        if( tMasterRs != null ) {
            tRowExistsInMaster = tMasterRs.next();
        }

        if( iClientChanges == 1 ||
            iClientChanges == 2 ) {
            if( iClientChanges == 1 ) {
                if( tRowExistsInMaster ) {
                    if( DSYUtilities.tracingInfo() ) {
                        traceInfo( "handleUploadConstraintViolation", "tRowExistsInMaster is true; do not delete." );
                    }
                }
                else {
                    // A rejected client insert whose key the master does not hold is removed from
                    // the mirror, so the mirror again matches the master for that key.
                    tDeleteString =
                        new StringBuffer("DELETE FROM ")
                            .append(((SubTable) iMirTabInfo).getFullTargetTableName())
                            .append(" WHERE ").append(iMirPKCond)
                            .toString();
                    PreparedStatement tDeleteStmt = mirror_.prepareStatement(tDeleteString);

                    if( DSYUtilities.tracingInfo() ) {
                        traceInfo( "handleUploadConstraintViolation", "Bind PK to DELETE statement." );
                    }

                    bindColumns(1, iMirPKInfos, iMirrorRs, 1, iMirPKInfos, tDeleteStmt);

                    if( DSYUtilities.tracingSQL() ) {
                        DSYUtilities.traceSQL( getClass().getName(), "handleUploadConstraintViolation", null, tDeleteString );
                    }

                    tDeleteStmt.executeUpdate();
                    tDeleteStmt.clearParameters();
                    tDeleteStmt.close();
                }
            }

            if( iClientChanges == 2 ) {
                if( tRowExistsInMaster ) {
                    tUpdateString =
                        new StringBuffer("UPDATE ").append(((SubTable) iMirTabInfo).getFullTargetTableName())
                            .append(" SET ").append(iMirUpdateClause)
                            .append(" WHERE ").append(iMirPKCond)
                            .toString();

                    if( DSYUtilities.tracingInfo() ) {
                        traceInfo( "handleUploadConstraintViolation",
                            new StringBuffer("tUpdateString = ").append(tUpdateString).toString() );
                    }

                    PreparedStatement tUpdateStmt = mirror_.prepareStatement(tUpdateString);

                    if( DSYUtilities.tracingInfo() ) {
                        traceInfo( "handleUploadConstraintViolation", "Bind PK to UPDATE statement." );
                    }

                    // The UPDATE has one marker per mirror column in the SET list, followed by the
                    // key markers of the WHERE clause. With 5 columns and 2 key columns, the
                    // columns take parameters 1 to 5 and the keys take 6 and 7.
                    int tUpdateOffset = iMirColInfos.size() + 1;
                    bindColumns(1, iMirPKInfos, iMirrorRs, tUpdateOffset, iMirPKInfos, tUpdateStmt);

                    if( DSYUtilities.tracingInfo() ) {
                        traceInfo( "handleUploadConstraintViolation", "Bind columns to UPDATE statement." );
                    }

                    // Master values are read from the fetched row and bound with the mirror column
                    // types into the SET markers.
                    bindColumns(1, iMasColInfos, tMasterRs, 1, iMirColInfos, tUpdateStmt);

                    if( DSYUtilities.tracingSQL()) {
                        DSYUtilities.traceSQL( getClass().getName(), "handleUploadConstraintViolation", null, tUpdateString );
                    }
                    tUpdateStmt.executeUpdate();
                    tUpdateStmt.clearParameters();
                    tUpdateStmt.close();
                }
                else {
                    if( DSYUtilities.tracingInfo() ) {
                        traceInfo( "handleUploadConstraintViolation", "tRowExistsInMaster is false; do not update." );
                    }
                }
            }
        }

        // The master result set is not closed on its own here; under JDBC rules closing its
        // statement closes it too.
        tSelectStmt.close();

        if( DSYUtilities.tracingExit() ) {
            DSYUtilities.traceExit( getClass().getName(), "handleUploadConstraintViolation", null );
        }
    }

    /**
     * Initializes data members upon creation.  Overrides <code>SimpleReplicationEngine</code>
     * in order to perform additional initialization particular to a trigger-based engine.
     * Initializes the object's data members that will be constants for the life of the
     * object.
     */
    public void initialize(
        ReplicationDbMgr iMgr,
        RDbInfo iDbInfo )
    throws Exception
    {
        mgr_ = iMgr;
        rdbInfo_ = iDbInfo;
        // Both data sources are reached through the mirror description: the master is the mirror's
        // own master, and each is connected here.
        mirrorDsyDatabase_ = ((DataSource) iDbInfo.getMirror()).connect();
        masterDsyDatabase_ = ((DataSource) iDbInfo.getMirror().getMaster()).connect();

        master_ = null;
        mirror_ = null;

        // mirrorTableInfos_ runs parallel to masterTableInfos_, entry i being the mirror clone of
        // master table i; replicate and replicateComplete walk this array.
        masterTableInfos_ = rdbInfo_.getTables();
        mirrorTableInfos_ = new MirrorTableInfo[masterTableInfos_.length];
        for(int i = 0; i < masterTableInfos_.length; ++i) {
            mirrorTableInfos_[i] = masterTableInfos_[i].cloneToMirror();
        }
        // rowTraceBuffer is shared by bindColumn and by the download and upload loops, which clear
        // it for each row and print it when that row fails.
        rowTraceBuffer = new StringBuffer(1024);

        DSYDatabaseObject dbObj = null;
        DSYUtilities.traceInfo( getClass().getName(), "initialize",
            new StringBuffer("8315: masterDsyDatabase_.getDriver()=")
                .append(masterDsyDatabase_.getJdbcDriver()).toString());

        // Last step: the DSYMLD mirror-id rewrite needs only the master data source connected
        // above.
        tryToFixAnyCorruptedInstallationId();
    }

    /**
     * Runs the table's mirror CREATE statement with NOT LOGGED INITIALLY appended, on mirror_,
     * which must therefore be open; failures are logged and rethrown.
     */
    private void reCreateMirrorTable( MirrorTableInfo tableInfo ) throws SQLException {
                String createMirTabString = ((RDbTableInfo) tableInfo).getCreateMirrorTableSQL();
                try {
                    Statement stmt = mirror_.createStatement();
                    if( DSYUtilities.tracingInfo() ) {
                        traceInfo( "reCreateMirrorTable", new StringBuffer("Re-create ").append(createMirTabString).toString());
                    }
            createMirTabString = new StringBuffer(createMirTabString).append(" NOT LOGGED INITIALLY").toString();
                    stmt.executeUpdate( createMirTabString );
                    stmt.close();
                } catch (SQLException se) {
                    logDatabaseError( "reCreateMirrorTable", se );
                    throw se;
                }

    } // End of  void reCreateMirrorTable( MirrorTableInfo tableInfo).


    /**
     * Do cleanup for the specified table upon completion of replication.
     * @param iConnection the mirror commits to this connection upon executing the DELETE SQL.
     * @param iTableInfo configuration of the table for which replication is
     * complete.
     * @throws Exception If any error occurs.
     */
    public void replicateComplete(
        Connection iConnection,
        RDbTableInfo iTableInfo )
    throws Exception
    {
        String mirrorTableFullName;
        mirrorTableFullName =
            ((SubTable) iTableInfo).getFullTargetTableName();
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "replicateComplete",  new Object[] {mirrorTableFullName});
        }

        // A master connection is needed because fullName reads the CI suffix from DSYMLD on
        // master_; the finally block releases it even when the delete fails.
        master_ = masterDsyDatabase_.getConnection();
        try {

            // setMirrorId must come before fullName, so that the suffix lookup uses this table's
            // DSYMLD row.
            setMirrorId(mirrorTableFullName);

            String ciTabName;
            // The mirror ID expects that the referenced schema is the mirror schema.
            ciTabName = fullName("CI", ((SubTable) iTableInfo).getTargetSchema(), ((SubTable) iTableInfo).getTargetTable());

            String ciDeleteString;
            // Every CI row for the table is removed, rejected 'R' rows included, so later checks
            // in uploadApply find no pending change for any key of this table.
            ciDeleteString =
                new StringBuffer().append("DELETE FROM ").append(ciTabName)
                    .toString();

            if( DSYUtilities.tracingInfo() ) {
                traceInfo("replicateComplete", new StringBuffer("ciDeleteString = ").append(ciDeleteString).toString());
            }
            Statement ciDeleteStmt = iConnection.createStatement();
            ciDeleteStmt.executeUpdate(ciDeleteString);
            ciDeleteStmt.close();

            // Only the given connection commits; a failure before this point leaves the delete
            // uncommitted for the caller to handle.
            iConnection.commit();
        }
        finally {
            safelyReleaseConnection( masterDsyDatabase_, master_ );
            if( DSYUtilities.tracingExit() ) {
                DSYUtilities.traceExit( getClass().getName(), "replicateComplete",  new Object[] {mirrorTableFullName});
            }
        }
    }


    /**
     * Do cleanup for all tables upon completion of replication.
     * @param iConnection the mirror commits to this connection upon executing the DELETE SQL.
     * @throws Exception If any error occurs.
     */
    public void replicateComplete( Connection iConnection )
        throws Exception
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "replicateComplete", null );
        }

        MirrorTableInfo mirTabInfo;
        // When autoTableCompletion_ is false this call only traces, and each table's CI rows stay
        // until the per-table form runs for it.
        if( autoTableCompletion_ ) {
            for( int mirTabIdx = 0; mirTabIdx < mirrorTableInfos_.length; ++mirTabIdx) {
                mirTabInfo = mirrorTableInfos_[mirTabIdx];
                replicateComplete( iConnection, mirTabInfo );
            }
        }
        else {
            if( DSYUtilities.tracingInfo() ) {
                 DSYUtilities.traceInfo( getClass().getName(), "replicateComplete", "autoTableCompletion_ is false.");

            }
        }
        if( DSYUtilities.tracingExit() ) {
            DSYUtilities.traceExit( getClass().getName(), "replicateComplete", null );
        }
    }

    /* Replaces a trailing "/Installation corrupted" in the mirror ids of DSYMLD
    with the current installation id. */
    protected void tryToFixAnyCorruptedInstallationId( )
        throws Exception
    {
        if( DSYUtilities.tracingEntry() )
        {
            DSYUtilities.traceEntry( getClass().getName(), "tryToFixAnyCorruptedInstallationId", null );
        }

        DSYDatabaseObject dbObjS = null;
        DSYDatabaseObject dbObjU = null;

        try
        {
            // Finds the DSYMLD mirror ids that contain the marker text anywhere.
            String sqlSelectString = new String("SELECT mirrorId FROM DSYMLD WHERE mirrorId like '%/Installation corrupted%'");

            dbObjS = masterDsyDatabase_.execute( sqlSelectString);
            ResultSet rs = dbObjS.getResultSet( );

            if( rs != null ) {
                while (rs.next()) {
                    String corruptedMirrorId = rs.getString(1);
                    // Everything before the last marker is kept, and a slash plus
                    // getInstallationId() is appended: "X/Installation corrupted" becomes "X/"
                    // followed by the installation id. Any text after the marker is dropped.
                    int corruptionBegin = corruptedMirrorId.lastIndexOf( "/Installation corrupted" );

                    String fixedMirrorId =
                        new StringBuffer(corruptedMirrorId.substring(0, corruptionBegin)).append("/").append(getInstallationId()).toString();

                    String sqlUpdateString =
                        new StringBuffer("UPDATE DSYMLD SET mirrorId='").append(fixedMirrorId).append("' WHERE mirrorId='").append(corruptedMirrorId).append("'").toString();

                    // Each update object is closed inside the loop; the finally block closes the
                    // select object, and any update object still open because of a failure.
                    dbObjU = masterDsyDatabase_.executeUpdate( sqlUpdateString);
                    if( dbObjU != null ) {
                        masterDsyDatabase_.close( dbObjU );
                        dbObjU = null;
                    }
                }
            }
        }
        catch (SQLException se)
        {
            logDatabaseError( "tryToFixAnyCorruptedInstallationId", se );
            throw se;
        }
        finally
        {
            if( dbObjS != null )
            {
                masterDsyDatabase_.close( dbObjS );
                dbObjS = null;
            }

            if( dbObjU != null )
            {
                masterDsyDatabase_.close( dbObjU );
                dbObjU = null;
            }

        }

        if( DSYUtilities.tracingExit() )
        {
            DSYUtilities.traceExit( getClass().getName(), "tryToFixAnyCorruptedInstallationId", null );
        }

    }

    /**
     * Binds multiple column values.
     * @param iFromOffset the JDBC offset for the fields to be copied in iFromRs
     * @param iFromColInfos the columns for the fields to be copied in iFromRs.
     * @param iFromRs the ResultSet to be copied from.
     * @param iToOffset the JDBC offset for the fields to be copied to in ioToStmt.
     * @param iToColInfos the columns for the fields to be copied to in ioToStmt.
     * @param ioToStmt the PreparedStatement to be copied to.
     * @exception SQLException if any database error occurs.
     */
    protected void bindColumns(
        int iFromOffset,
        List iFromColInfos,
        ResultSet iFromRs,
        int iToOffset,
        List iToColInfos,
        PreparedStatement ioToStmt )
    throws SQLException
    {
        int colIdx = 0;
        RDbColumnInfo fromColInfo;
        RDbColumnInfo toColInfo;

        // Pairs the two lists by position, so iToColInfos must be at least as long as
        // iFromColInfos and in the same column order. Offsets apply independently: with
        // iFromOffset 1 and iToOffset 3, list entry 0 is read from result column 1 and bound to
        // parameter 3, as uploadApply does when NoteUNID and NoteModified take parameters 1 and 2.
        for( colIdx = 0; colIdx < iFromColInfos.size(); ++colIdx) {
            fromColInfo = (RDbColumnInfo) iFromColInfos.get(colIdx);
            toColInfo = (RDbColumnInfo) iToColInfos.get(colIdx);
            bindColumn(colIdx + iFromOffset, fromColInfo, iFromRs, colIdx + iToOffset, toColInfo, ioToStmt);
        }
    }

    /**
     * Binds a single column value, using a setter suited to the source column type.
     * @param iFromPos the JDBC offset position of the field to be copied in iFromRs.
     * @param iFromColInfo the column for the field to be copied in iFromRs.
     * @param iFromRs the ResultSet to be copied from.
     * @param iToPos the JDBC offset position of the field to be copied to in ioToStmt.
     * @param iToColInfo the columns for the field to be copied to in ioToStmt.
     * @param ioToStmt the PreparedStatement to be copied to.
     * @exception SQLException if any database error occurs.
     */
    protected void bindColumn(
        int iFromPos,
        RDbColumnInfo iFromColInfo,
        ResultSet iFromRs,
        int iToPos,
        RDbColumnInfo iToColInfo,
        PreparedStatement ioToStmt )
    throws SQLException
    {
        // The getter is chosen from the source result set's own JDBC type, while setNull and
        // setObject use the target column's type and scale, so a value can move between databases
        // whose column types differ.
        ResultSetMetaData rsmd = iFromRs.getMetaData();

        // Appends to the shared rowTraceBuffer instead of tracing right away, so a caller can
        // print the whole row's bindings only when the row fails.
        rowTraceBuffer.append("\n iFromPos=").append(iFromPos);
        rowTraceBuffer.append(" fromColName=").append(rsmd.getColumnName(iFromPos));
        rowTraceBuffer.append(" fromTypeName=");
        rowTraceBuffer.append("\n iToPos=");
        rowTraceBuffer.append(iToPos);
        rowTraceBuffer.append(" toColName=").append(iToColInfo.getName());
        rowTraceBuffer.append(" toTypeName=").append(iToColInfo.getTypeName());

        try {
            int fromType = rsmd.getColumnType(iFromPos);
            rowTraceBuffer.append(" fromType=").append(fromType);
            short toType = iToColInfo.getType();
            rowTraceBuffer.append(" toType=").append(toType);

            rowTraceBuffer.append(" data=");
            switch (fromType) {
                case Types.BLOB:
                    Blob blobData = iFromRs.getBlob(iFromPos);
                    // wasNull has to be checked after the getter, because primitives such as int
                    // read as 0 for SQL NULL; a null always becomes setNull with the target type.
                    if( iFromRs.wasNull() ) {
                        rowTraceBuffer.append("(null)");
                        ioToStmt.setNull(iToPos, toType);
                    }
                    else {
                        rowTraceBuffer.append(blobData.length());
                        rowTraceBuffer.append(" bytes long");

                        switch( toType ) {
                            case Types.BLOB :
                                    // A BLOB bound to a BLOB target is passed through
                                    // TrivialBlobWrapper; any other target type receives the
                                    // original Blob through setObject with that type.
                                    blobData = new TrivialBlobWrapper(blobData);
                                    ioToStmt.setBlob(iToPos, blobData);

                                    // Drop the reference to the wrapper once it is bound.
                                    blobData = null;
                                    break;

                            default: {
                                    rowTraceBuffer.append("(This BLOB is mapped to an unexpected type.)");
                        ioToStmt.setObject(iToPos, blobData, toType);
                   }
                    }

                    }

                    rowTraceBuffer.append(" [BLOB]");
                    break;
                case Types.INTEGER:
                    int intData = iFromRs.getInt(iFromPos);
                    if( iFromRs.wasNull() ) {
                        rowTraceBuffer.append("(null)");
                        ioToStmt.setNull(iToPos, toType);
                    }
                    else {
                        rowTraceBuffer.append(String.valueOf(intData));
                        ioToStmt.setInt(iToPos, intData);
                    }
                    rowTraceBuffer.append(" [int]");
                    break;
                case Types.SMALLINT:
                    short shortData = iFromRs.getShort(iFromPos);
                    if( iFromRs.wasNull() ) {
                        rowTraceBuffer.append("(null)");
                        ioToStmt.setNull(iToPos, toType);
                    }
                    else {
                        rowTraceBuffer.append(String.valueOf(shortData));
                        ioToStmt.setShort(iToPos, shortData);
                    }
                    rowTraceBuffer.append(" [short]");
                    break;

                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                    String stringData = iFromRs.getString(iFromPos);
                    if( iFromRs.wasNull() ) {
                        rowTraceBuffer.append("(null)");
                        ioToStmt.setNull(iToPos, toType);
                    }
                    else {
                        // Only the trace is cut to 30 characters followed by "..."; the full
                        // string is bound.
                        if( stringData.length() > 30 ) {
                            rowTraceBuffer.append(stringData.substring(0, 30));
                            rowTraceBuffer.append("...");
                        }
                        else {
                            rowTraceBuffer.append(stringData);
                        }
                        ioToStmt.setString(iToPos, stringData);
                    }
                    rowTraceBuffer.append(" [String]");
                    break;

                case Types.REAL:
                    // REAL is read as float, while FLOAT and DOUBLE are read as double, following
                    // the standard JDBC mapping of these types.
                    float floatData = iFromRs.getFloat(iFromPos);
                    if( iFromRs.wasNull() ) {
                        rowTraceBuffer.append("(null)");
                        ioToStmt.setNull(iToPos, toType);
                    }
                    else {
                        rowTraceBuffer.append(String.valueOf(floatData));
                        ioToStmt.setFloat(iToPos, floatData);
                    }
                    rowTraceBuffer.append(" [float]");
                    break;

                case Types.FLOAT:
                case Types.DOUBLE:
                    double doubleData = iFromRs.getDouble(iFromPos);
                    if( iFromRs.wasNull() ) {
                        rowTraceBuffer.append("(null)");
                        ioToStmt.setNull(iToPos, toType);
                    }
                    else {
                        rowTraceBuffer.append(String.valueOf(doubleData));
                        ioToStmt.setDouble(iToPos, doubleData);
                    }
                    rowTraceBuffer.append(" [double]");
                    break;

                default:
                    Object colData = iFromRs.getObject(iFromPos);
                    if( iFromRs.wasNull() ) {
                        rowTraceBuffer.append("(null)");
                        ioToStmt.setNull(iToPos, toType);
                    }
                    else {
                        String colDataString;
                        colDataString = colData.toString();
                        if( colDataString.length() > 30 ) {
                            rowTraceBuffer.append(colDataString.substring(0, 30));
                            rowTraceBuffer.append("...");
                        }
                        else {
                            rowTraceBuffer.append(colData);
                        }
                        // Other types, such as DECIMAL or TIMESTAMP, go through setObject with the
                        // target type and scale, for example scale 2 for a two-decimal column,
                        // leaving the conversion to the driver.
                        int toScale = iToColInfo.getScale();

                        rowTraceBuffer.append(" toScale=").append(toScale);

                        ioToStmt.setObject(iToPos, colData, toType, toScale);
                    }
                    rowTraceBuffer.append(" [Object]");
                    break;
            } // End of switch (fromType).

            rowTraceBuffer.append(" set");
        }
        catch (SQLException se) {
            // Any failure is logged with its stack and rethrown; the caller's catch then prints
            // rowTraceBuffer, which at that point ends with the column that failed.
            logDatabaseError( "bindColumn", se );
            SimpleReplicationEngine.dumpStack(se);
            throw se;
        }
    }

    /** Generate lists used for <code>SELECT</code> and <code>INSERT</code> */
    protected void genSQLLists(
        MirrorTableInfo iMirTabInfo,
        RDbTableInfo iMasTabInfo,
        StringBuffer oMirColNames,
        StringBuffer oMasColNames,
        StringBuffer oParamMarkers,
        List oMirColInfos, // RDbColumnInfo elements.
        List oMasColInfos, // RDbColumnInfo elements.
        StringBuffer oPKParamMarkers,
        StringBuffer oMirPKNames
    )
    {
        // Scratch outputs that the caller does not need.
        StringBuffer junkBuf = new StringBuffer( 512 );
        // The outputs the caller does not need share this one buffer and one list; nothing reads
        // them, so their mixed contents have no effect.
        List         junkVec = new ArrayList( 32 );

        genSQLLists
        (
            iMirTabInfo,
            iMasTabInfo,
            oMirColNames,
            oMasColNames,
            oParamMarkers,
            oMirColInfos,
            oMasColInfos,
            oPKParamMarkers,
            oMirPKNames,
            junkBuf, junkBuf, junkBuf, junkBuf,
            junkVec, junkVec
        );

    }

    /** Generate lists used for <code>SELECT</code> and <code>INSERT</code> */
    protected void genSQLLists(
        MirrorTableInfo iMirTabInfo,
        RDbTableInfo iMasTabInfo,
        StringBuffer oMirColNames,
        StringBuffer oMasColNames,
        StringBuffer oAllParamMarkers,
        List oMirColInfos, // RDbColumnInfo elements.
        List oMasColInfos, // RDbColumnInfo elements.
        StringBuffer oPKParamMarkers,
        StringBuffer oMirPKNames,
        StringBuffer oMasPKNames,
        StringBuffer oMirPKCond,
        StringBuffer oMasPKCond,
        StringBuffer oMirUpdateClause,
        List oMirPKInfos, // RDbColumnInfo elements.
        List oMasPKInfos // RDbColumnInfo elements.
    )
    {
        DSYUtilities.traceEntry(getClass().getName(), "genSQLLists", null);
        // Walks the replicated mirror columns in order, and every output at index i describes the
        // same column. That is what lets the SELECT, INSERT and UPDATE texts and the column lists
        // be bound by position.
        List mirColInfos = ((RDbTableInfo) iMirTabInfo).getReplicatedColumns();
        RDbColumnInfo mirColInfo;
        RDbColumnInfo masColInfo;
        String mirColName;
        String masColName;
        int i;
        for(i = 0; i < mirColInfos.size(); ++i) {
            mirColInfo = (RDbColumnInfo) mirColInfos.get(i);
            masColInfo = getMasterColumnInfo(mirColInfo, iMasTabInfo);
            // Qualified names take the form table.column with the full target or source table
            // name, for example S.T.A; key names and key conditions below are never qualified.
            if( sourceSupportsQualifiedColumnNames_ ) {
                mirColName =
                    new StringBuffer().append(((SubTable) iMirTabInfo).getFullTargetTableName()).append(".")
                        .append(mirColInfo.getName()).toString();
                masColName =
                    new StringBuffer().append(((SubTable) iMasTabInfo).getFullSourceTableName()).append(".")
                        .append(masColInfo.getName()).toString();
            }
            else {
                mirColName = mirColInfo.getName();
                masColName = masColInfo.getName();
            }

            // Each append adds a trailing separator, which is cut off after both loops.
            oMirColNames.append(new StringBuffer().append(mirColName).append(",").toString());
            oMasColNames.append(new StringBuffer().append(masColName).append(",").toString());
            oAllParamMarkers.append("?,");
            oMirColInfos.add(mirColInfo);
            oMasColInfos.add(masColInfo);
            // Example for mirror columns A and B, unqualified: mirror names "A,B", markers "?,?"
            // and update clause "A=?,B=?".
            oMirUpdateClause.append(new StringBuffer().append(mirColName).append("=?,").toString());
        }

        // Key outputs come from the replicated key columns matched to master columns; with key A
        // both conditions become "A=?" and the key marker list becomes "?".
        List mirPKInfos = ((RDbTableInfo) iMirTabInfo).getReplicatedPrimaryKeyColumns();
        RDbColumnInfo mirPKInfo;

        for(i = 0; i < mirPKInfos.size(); ++i) {
            mirPKInfo = (RDbColumnInfo) mirPKInfos.get(i);
            RDbColumnInfo masPKInfo;
            masPKInfo = getMasterColumnInfo(mirPKInfo, iMasTabInfo);
            String mirPKName;
            mirPKName = mirPKInfo.getName();
            String masPKName;
            masPKName = masPKInfo.getName();
            oPKParamMarkers.append("?,");
            oMirPKCond.append(new StringBuffer().append(mirPKName).append("=? AND ").toString());
            oMasPKCond.append(new StringBuffer().append(masPKName).append("=? AND ").toString());
            oMirPKNames.append(new StringBuffer().append(mirPKName).append(",").toString());
            oMasPKNames.append(new StringBuffer().append(masPKName).append(",").toString());
            oMirPKInfos.add(mirPKInfo);
            oMasPKInfos.add(masPKInfo);
        }
        if( DSYUtilities.tracingInfo() ) {
            DSYUtilities.traceInfo( getClass().getName(), "genSQLLists", new StringBuffer("5535: oMirPKNames=").append(oMirPKNames).toString());
        }

        // The trimming assumes each loop ran at least once: with no replicated columns or no key
        // columns a length would go negative and setLength throws.
        oMirColNames.setLength(oMirColNames.length() - 1); // delete comma
        oMasColNames.setLength(oMasColNames.length() - 1); // delete comma
        oAllParamMarkers.setLength(oAllParamMarkers.length() - 1); // delete comma
        oPKParamMarkers.setLength(oPKParamMarkers.length() - 1); // delete comma
        oMirPKCond.setLength(oMirPKCond.length() - " AND ".length()); // delete " AND "
        oMasPKCond.setLength(oMasPKCond.length() - " AND ".length()); // delete " AND "
        oMirPKNames.setLength(oMirPKNames.length() - 1); // delete comma
        oMasPKNames.setLength(oMasPKNames.length() - 1); // delete comma
        oMirUpdateClause.setLength(oMirUpdateClause.length() - 1); // delete comma
        DSYUtilities.traceExit(getClass().getName(), "genSQLLists", null);
    }

    /** Generate lists used for <code>UPDATE</code>. */
    protected void genSQLNonPKLists(
        MirrorTableInfo iMirTabInfo,
        RDbTableInfo iMasTabInfo,
        List oMirNonPKInfos, // RDbColumnInfo elements.
        List oMasNonPKInfos, // RDbColumnInfo elements.
        StringBuffer oMirNonPKNames,
        StringBuffer oMasUpdateClause
    )
    {
        if( DSYUtilities.tracingEntry() ) {
            DSYUtilities.traceEntry( getClass().getName(), "genSQLNonPKLists", null);
        }

        // Keeps only the columns whose master key sequence is 0, meaning they are not part of the
        // master key. It fills parallel mirror and master lists, a comma list of mirror names and
        // a master SET clause such as "B=?,C=?".
        List mirColInfos = ((RDbTableInfo) iMirTabInfo).getReplicatedColumns();

        RDbColumnInfo mirColInfo;
        RDbColumnInfo masColInfo;
        String mirColName;
        String masColName;
        int i;
        for(i = 0; i < mirColInfos.size(); ++i) {
            mirColInfo = (RDbColumnInfo) mirColInfos.get(i);
            masColInfo = getMasterColumnInfo(mirColInfo, iMasTabInfo);
            if( sourceSupportsQualifiedColumnNames_ ) {
                mirColName = new StringBuffer().append(((SubTable) iMirTabInfo).getFullTargetTableName()).append(".")
                    .append(mirColInfo.getName()).toString();
                masColName = new StringBuffer().append(((SubTable) iMasTabInfo).getFullSourceTableName()).append(".")
                    .append(masColInfo.getName()).toString();
            }
            else {
                mirColName = mirColInfo.getName();
                masColName = masColInfo.getName();
            }
            if( masColInfo.getKeySeq() == 0 ) {
                oMirNonPKInfos.add(mirColInfo);
                oMasNonPKInfos.add(masColInfo);
                oMirNonPKNames.append(new StringBuffer().append(mirColName).append(",").toString());
                oMasUpdateClause.append(new StringBuffer().append(masColName).append("=?,").toString());
            }
        } // End of for().

        // Here trimming is guarded, so a table whose columns are all key columns yields empty
        // outputs rather than an error.
        if( oMirNonPKNames.length() > 0 ) {
            oMirNonPKNames.setLength(oMirNonPKNames.length() - 1); // delete comma
            oMasUpdateClause.setLength(oMasUpdateClause.length() - 1); // delete comma
        }

        if( DSYUtilities.tracingExit() ) {
            DSYUtilities.traceExit( getClass().getName(), "genSQLNonPKLists", null);
        }
    }

    /**
     * Returns null for every argument; this engine builds no trigger statement.
     */
    protected String genCreateTriggerStmt( int iTriggerType, String iUserSchema, String iUserTable,
      String iMasterHistoryTable, RDbColumnInfo[] iPrimaryKeyCols, RDbColumnInfo[] iNonPrimaryKeyCols, String iSuffix )
    throws Exception
    {
       return null;
    }

    /**
     * Turns on auto-commit for the master during setup, so each DDL statement and count change
     * there commits as it runs. The empty rollback and commit hooks below fit this, since no
     * master transaction is left open to end.
     */
    protected void setupMasterTransactionForSetup() throws Exception
    {
      master_.setAutoCommit( true );
    }


    protected void rollbackMasterTransactionForSetup()  throws Exception
    {
    }

    protected void commitMasterTransactionForSetup()  throws Exception
    {
    }

    /**
     * Creates one table's CI table on the mirror and, for the first subscription using the master
     * table, the master history table, and counts that use in DSYRC. It relies on setupGlobal
     * having created DSYRC and DSYMLD, and on mirror_ and master_ being open. Building the CI name
     * creates the DSYMLD row for this mirror id with null times, which later makes
     * isDownloadFirstTime report true.
     */
    protected void setupTable( final RDbTableInfo iTableInfo ) throws Exception
    {
        DSYUtilities.traceEntry( getClass().getName(), "setupTable",  null);
        String mirrorTableFullName;
        mirrorTableFullName = ((SubTable) iTableInfo).getFullTargetTableName();
        setMirrorId(mirrorTableFullName);

        int refCount = 0;

        String mirrorSchemaName = DSYUtilities.stripDoubleQuotes( ((SubTable) iTableInfo).getTargetSchema() );
        String mirrorTableName = DSYUtilities.stripDoubleQuotes( ((SubTable) iTableInfo).getTargetTable() );
        String masterSchemaName = null;
        String masterTableName = DSYUtilities.stripDoubleQuotes( ((SubTable) iTableInfo).getSourceTable() );

        List pkVect = iTableInfo.getSourcePrimaryKeyColumns();
        RDbColumnInfo[] primaryKeyCols = new RDbColumnInfo[pkVect.size()];
        pkVect.toArray( primaryKeyCols );

        List nPKvec = iTableInfo.getSourceNonPrimaryKeyColumns();
        RDbColumnInfo[] nonPrimaryKeyCols = new RDbColumnInfo[nPKvec.size()];
        nPKvec.toArray( nonPrimaryKeyCols );


        // Build the primary key columns of the CI table from the mirror-mapped replicated PK columns.
        List replicatedPKVect = iTableInfo.getReplicatedPrimaryKeyColumns();
        StringBuffer replicatedPK = new StringBuffer();
        StringBuffer replicatedPKClause = new StringBuffer( "primary key (" );
        Iterator colIter = replicatedPKVect.iterator();
        // Each key column is mapped to its mirror type for the master's JDBC driver and emitted as
        // a column definition followed by ", ".
        while (colIter.hasNext()) {
            RDbColumnInfo col = RDbTypeMappingsProperties.getSingleInstance().mapColumnToMirror(
                (RDbColumnInfo) colIter.next(), masterDsyDatabase_.getJdbcDriver() );
            replicatedPK.append(col.getCreateColumnSQL()).append(", ");
            replicatedPKClause.append(col.getName()).append(", ");
        }
        // The CI key is the replicated key plus DSYchgtype, so one mirror key can carry one row
        // per change type; for key ID the clause becomes primary key (ID, DSYchgtype).
        String ciPK =
            new StringBuffer().append(replicatedPK)
                .append("DSY").append("chgtype char(1) not null, ")
                .toString();
        String ciPKClause = new StringBuffer().append(replicatedPKClause)
                                    .append("DSY").append("chgtype)")
                                    .toString();

        // Use "mirrorSchemaName" for this
        // fullName(...) call, because the mirror ID expects that the referenced schema is the mirror schema.
        String ciTabName = fullName( "CI", mirrorSchemaName, mirrorTableName );

        String tableSpace = ((SubTable) iTableInfo).getMirrorTableSpace();
        if( tableSpace == null || tableSpace.length() == 0 ) {
            tableSpace = DEFAULT_TABLESPACE;
        }

        // Runs on mirror_, whose auto-commit setup turned off, so the CI table is committed or
        // rolled back together with the mirror tables.
        createTable( mirror_, ciTabName, new StringBuffer().append(ciPK).append(ciPKClause).toString(), tableSpace );

        // The history table holds UNID, change type and modification time columns, all stored as
        // text.
        String histCol = "UNID varchar(33), DSYchgtype char(1), lastModifiedTime varchar(30)";

        // The history name uses the master table's suffix from DSYRC. getMasterSuffix inserts that
        // row with count 0 when it is missing, so for a new table the count read next is 0.
        String masterHistoryTableName = fullName( "DSYH", masterSchemaName, masterTableName );
        refCount = getRefCount( masterSchemaName, masterTableName, "H" );

        // The history table is shared by every subscription on the same master table, so only the
        // first one creates it; each setup adds one to the count, and removeTable later lowers it.
        if( refCount == 0 ) {
            createTable(master_, masterHistoryTableName, histCol);
        }

        ++refCount;
        setRefCount( masterSchemaName, masterTableName, "H", refCount);
    } // End of class DominoTriggerReplicationEngine, method: protected void setupTable( final RDbTableInfo iTableInfo ).

    /**
     * Requests repeatable read only when the driver reports support for it; otherwise the
     * connection keeps its isolation level and only a trace records this. A failure is traced with
     * the steps so far and rethrown.
     */
    protected void setupTransaction( Connection iCon )
    throws SQLException
    {
        StringBuffer traceBuffer = new StringBuffer(256);
        traceBuffer.append("setupTransaction: ");

        boolean isRrSupported = iCon.getMetaData().supportsTransactionIsolationLevel(
            Connection.TRANSACTION_REPEATABLE_READ );

        try
        {
            if( isRrSupported )
            {
                traceAppend("TRANSACTION_REPEATABLE_READ is supported.", traceBuffer );
                 iCon.setTransactionIsolation( Connection.TRANSACTION_REPEATABLE_READ );
            }
            else
            {
                traceAppend("TRANSACTION_REPEATABLE_READ is NOT supported. Transactions are not supported!!!", traceBuffer );
            }
        }
        catch (SQLException se)
        {
            String message = Messages.getText( Messages.DSYG001E, new Object[] {traceBuffer.toString() + se + " connection=" + iCon } );
            DSYUtilities.traceError(getClass().getName(), "setupTransaction", message );
            throw se;
        }
    }

    /**
     * Performs (bi-directional) replication for a particular mirror database to which
     * we are currently connected.
     * @param iConnection Mirror connection.
     * @param iVersion version number of the logical mirror.
     * @param iIsRecovery Value indicating if it is a recovery operation.
     * @param iState Current state of replication (before method is called).
     * @throws Exception if any error occurs.
     */
    protected void replicate(
        final Connection iConnection,
        final int iVersion,
        boolean iIsRecovery,
        int iState
    ) throws Exception {
        DSYUtilities.traceEntry( getClass().getName(), "replicate", null);

        String masterUserId = masterDsyDatabase_.getUserid();
        String masterPassword = masterDsyDatabase_.getPassword();
        String masterJdbc = masterDsyDatabase_.getJdbcServer();
        // The master JDBC URL supplies both the Domino database name and the server name; see
        // getSourceDatabaseName and getSourceServerName.
        dominoSourceDatabaseName_ = getSourceDatabaseName(masterJdbc);
        dominoSourceServerName_   = getSourceServerName(masterJdbc);
        dominoAdminDatabaseName_ = "dsyadmin.nsf";

        traceInfo( "replicate", new StringBuffer("UserID=").append(masterUserId)
            .append(" Password=").append("********")
            .append(" Server=").append(dominoSourceServerName_)
            .append(" DBsourceName=").append(dominoSourceDatabaseName_)
            .append(" DominoAdminDatabaseName=").append(dominoAdminDatabaseName_).toString());

        // One JavaDomino helper serves the whole run and is passed to download and upload for all
        // Domino access.
        JavaDomino jDominoServer = new JavaDomino();

        try {
            // The Domino session is opened with the master user id and password and kept in
            // dominoSession_ for the run; the finally block closes it even on failure.
            jDominoServer.initJavaDominoServer( masterUserId, masterPassword, dominoSourceServerName_);
            dominoSession_ = jDominoServer.getDominoSession();

            master_ = masterDsyDatabase_.getConnection();
            mirror_ = iConnection;
            // The passed state is discarded, so download and upload receive 0.
            iState = 0;
            if( !iIsRecovery ) {
                traceInfo( "replicate", "* This is NOT recovery. *");
            }
            else {
                traceInfo( "replicate", "*** This is recovery. ***");
            }

            MirrorTableInfo mirTabInfo;

            // mirTabIdx_ is a field, not a local, because download and upload read the current
            // table from it instead of taking it as a parameter.
            for( mirTabIdx_ = 0; mirTabIdx_ < mirrorTableInfos_.length; ++mirTabIdx_) {
                mirTabInfo = mirrorTableInfos_[mirTabIdx_];

                String mirrorTableFullName = ((SubTable) mirTabInfo).getFullTargetTableName();
                // Setting the mirror id first makes every DSYMLD and CI name lookup during this
                // table's download and upload use this table's row.
                setMirrorId( mirrorTableFullName );

                traceInfo( "replicate", new StringBuffer("* Download begins. * ").append(mirrorTableFullName).toString());

                download(iConnection, iIsRecovery, iState, jDominoServer);

                // State 1 is recorded after download and state 2 after upload, each committed on
                // the mirror at once, so a failure in a later table leaves earlier phases
                // committed.
                mgr_.setReplicationEngineState(1, mirror_ );
                mirror_.commit();

                traceInfo( "replicate", new StringBuffer("* Upload begins. * ")
                    .append(mirrorTableFullName).toString());

                upload(iConnection, iVersion, iIsRecovery, iState, jDominoServer);
                mgr_.setReplicationEngineState(2, mirror_ );
                mirror_.commit();

                traceInfo( "replicate", new StringBuffer("* Upload finished. * ").append(mirrorTableFullName).toString());

            } // End of for() loop.
        } // End of try loop.

        catch (Throwable e) {

            if( e instanceof SQLException ) {
                logDatabaseError( "replicate", (SQLException) e );
            }
            e.printStackTrace();
            DSYUtilities.traceError(getClass().getName(), "replicate", (e.toString()));
            traceInfo("replicate", new StringBuffer("Rollback transactions for ").append(e).toString());

            // Only the mirror connection is rolled back, undoing work since its last commit.
            iConnection.rollback();

            // Exceptions are rethrown as they are; an Error is wrapped in a plain Exception that
            // carries only its text.
            if( e instanceof Exception ) {
                SimpleReplicationEngine.dumpStack( (Exception) e);
                throw (Exception) e;
            }
            throw new Exception(e.toString());
        }
        finally {
            jDominoServer.closeDominoSession();
            safelyReleaseConnection( masterDsyDatabase_, master_ );
        }

        traceInfo( "replicate", "* Replication finishes. *");
        DSYUtilities.traceExit(getClass().getName(), "replicate", null);
    }


    /**
     * Performs the first download for the mirror corresponding to this object.
     * @param iConnection the connection to the mirror.
     * @param iIsRecovery Is this a recovery operation? This parameter does not
     * apply to this engine and is ignored.
     * @param iState the current state of replication.  This parameter does not
     * apply to this engine and is ignored.
     * @throws Exception if any error occurs.
     */
    protected void downloadFirstTime( Connection iConnection,
                                      boolean iIsRecovery,
                                      int iState,
                                      JavaDomino jDomino )
        throws Exception
    {
        Object[] msgArgs = {iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)};
        DSYUtilities.traceEntry( getClass().getName(), "downloadFirstTime", msgArgs);

        /* Read the current time of the Domino server, copy the master rows into the mirror, then
        store that time in both time columns (previousTime and currentTime) of DSYMLD. */

        String mldString = null;

        // The Domino server time is read before the copy and written to both times after it. The
        // first general download then asks for changes since this moment, which picks up changes
        // made while the copy runs.
        String serverTime = jDomino.getDominoServerTime(dominoSourceDatabaseName_);

        MirrorTableInfo mirTabInfo;
        RDbTableInfo masTabInfo;

        // The table comes from the shared index set by replicate.
        mirTabInfo = mirrorTableInfos_[mirTabIdx_];
        masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);

        String filter;

        // The master-to-mirror filter becomes a WHERE clause when it is non-empty; an empty string
        // copies every master row.
        filter = ((SubTable) masTabInfo).getWhereClauseMasterToMirror();

        StringBuffer mirColNames = new StringBuffer();
        StringBuffer masColNames = new StringBuffer();
        StringBuffer allParamMarkers = new StringBuffer();
        StringBuffer pKParamMarkers = new StringBuffer();
        StringBuffer mirPKNames = new StringBuffer();

        List mirColInfos = new ArrayList();
        List masColInfos = new ArrayList();

        genSQLLists(mirTabInfo, masTabInfo, mirColNames, masColNames, allParamMarkers, mirColInfos, masColInfos, pKParamMarkers, mirPKNames);

        String selectString;
        // The SELECT list and the INSERT list come from genSQLLists in the same order, so result
        // column k is bound to parameter k.
        selectString = new StringBuffer().append("SELECT ").append(masColNames)
                                 .append(" FROM ")
                                 .append(((SubTable) mirTabInfo).getFullSourceTableName())
                                 .toString();
        if( filter.length() > 0 ) {
            selectString = new StringBuffer(selectString).append(" WHERE ").append(filter).toString();
        }
        traceInfo( "downloadFirstTime", new StringBuffer("selectString = ").append(selectString).toString());

        String insertString;
        insertString = new StringBuffer().append("INSERT INTO ").append(((SubTable) mirTabInfo).getFullTargetTableName())
                          .append(" (").append(mirColNames).append(") VALUES (").append(allParamMarkers).append(")").toString();
        traceInfo( "downloadFirstTime", new StringBuffer("insertString = ").append(insertString).toString());

        ResultSet rs = null;
        Statement selectStmt = master_.createStatement();
        rs = selectStmt.executeQuery(selectString);
        traceInfo( "downloadFirstTime", "selectString executed successfully..." );

        PreparedStatement insertStmt = mirror_.prepareStatement(insertString);

        if( rs != null ) {
            // Each row is inserted on its own; the first failing row stops the copy, and its
            // bindings are traced.
            while (rs.next()) {
                rowTraceBuffer.setLength(0);
                int mirColIdx = 0;
                mirColIdx = 0;
                try {
                    for(mirColIdx = 0; mirColIdx < mirColInfos.size(); ++mirColIdx) {
                        RDbColumnInfo mirColInfo = (RDbColumnInfo) mirColInfos.get(mirColIdx);
                        RDbColumnInfo masColInfo = (RDbColumnInfo) masColInfos.get(mirColIdx);
                        bindColumn(mirColIdx + 1, masColInfo, rs, mirColIdx + 1, mirColInfo, insertStmt);

                        short keySeq = mirColInfo.getKeySeq();
                        int mirPKJdbcIdx = 1;
                        traceInfo("downloadFirstTime", new StringBuffer("keySeq=").append(keySeq).append(", keyName=").append(mirColInfo.getName()).toString());
                        if( keySeq > 0 ) {
                            traceInfo("downloadFirstTime", new StringBuffer("yes, setColData: keySeq=").append(keySeq).append(", keyName=").append(mirColInfo.getName()).toString());
                        }
                    }

                    insertStmt.executeUpdate();
                    traceInfo("downloadFirstTime", "insertString executed successfully..." );
                }
                catch (SQLException se) {
                    String message = Messages.getText( Messages.DSYG001E, new Object[] {rowTraceBuffer.toString()} );
                    DSYUtilities.traceError( getClass().getName(), "downloadFirstTime", message );
                    SimpleReplicationEngine.dumpStack(se);
                    throw se;
                }
            }
        }

        selectStmt.close();
        insertStmt.close();

        // Both times receive the server time read before the copy. A null currentTime made
        // isDownloadFirstTime return true; writing it here sends later runs to downloadGeneral.
        mldString = "UPDATE DSYMLD SET previousTime = ?, currentTime = ? WHERE mirrorId = ?";

        PreparedStatement mldStmt = master_.prepareStatement( mldString );
        mldStmt.setString( 1, serverTime );
        mldStmt.setString( 2, serverTime );
        mldStmt.setString( 3, mirrorId_ );
        DSYUtilities.traceSQL( getClass().getName(), "downloadFirstTime", null, mldString );
        mldStmt.executeUpdate();

        traceInfo("downloadFirstTime", "Updating times in DSYMLD table executed sucessfully." );

        mldStmt.close();

        DSYUtilities.traceExit( getClass().getName(), "downloadFirstTime", msgArgs);
    }


    /**
     * Performs upload for all batched client changes for the mirror corresponding to this
     * object.
     * @param iConnection the connection to the mirror.
     * @param iVersion version of the replicated table.
     * @param iIsRecovery Is this a recovery operation?
     * @param iState the current state of replication.  This parameter does not
     * apply to this engine and is ignored.
     * @throws Exception if any error occurs.
     */
    protected void upload( Connection iConnection,
                           int iVersion,
                           boolean iIsRecovery,
                           int iState,
                           JavaDomino jDomino )
        throws Exception
    {
        Object[] msgArgs = {String.valueOf(iIsRecovery), String.valueOf(iState)};
        DSYUtilities.traceEntry( getClass().getName(), "upload", msgArgs);

        MirrorTableInfo mirTabInfo;
        RDbTableInfo masTabInfo;

        mirTabInfo = mirrorTableInfos_[mirTabIdx_];
        masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);

        String mirFullName = ((SubTable) mirTabInfo).getFullTargetTableName();
        traceInfo("upload", new StringBuffer("mirFullName = ").append(mirFullName).toString());
        String masFullName = ((SubTable) mirTabInfo).getFullSourceTableName();
        traceInfo("upload", new StringBuffer("masFullName = ").append(masFullName).toString());

        // The manager supplies one query per kind of client change. Their order here, deletes,
        // inserts, updates, gives the indices 0, 1 and 2 that uploadApply and
        // handleUploadConstraintViolation take as the change kind.
        String clientDeletesString = mgr_.getIdentifyDeletesSQL(mirFullName, iVersion);
        traceInfo("upload", new StringBuffer("clientDeletesString = ").append(clientDeletesString).toString());
        String clientInsertsString = mgr_.getIdentifyInsertsSQL(mirFullName, iVersion);
        traceInfo("upload", new StringBuffer("clientInsertsString = ").append(clientInsertsString).toString());
        String clientUpdatesString = mgr_.getIdentifyUpdatesSQL(mirFullName, iVersion);
        traceInfo("upload", new StringBuffer("clientUpdatesString = ").append(clientUpdatesString).toString());

        StringBuffer mirColNames = new StringBuffer();
        StringBuffer masColNames = new StringBuffer();
        StringBuffer allParamMarkers = new StringBuffer();
        StringBuffer pKParamMarkers = new StringBuffer();
        StringBuffer mirPKNames = new StringBuffer();
        StringBuffer masPKNames = new StringBuffer();
        StringBuffer mirPKCond = new StringBuffer();
        StringBuffer masPKCond = new StringBuffer();
        StringBuffer mirUpdateClause = new StringBuffer();

        List mirColInfos = new ArrayList();
        List masColInfos = new ArrayList();
        List mirPKInfos = new ArrayList();
        List masPKInfos = new ArrayList();

        genSQLLists(mirTabInfo,
                    masTabInfo,
                    mirColNames,
                    masColNames,
                    allParamMarkers,
                    mirColInfos,
                    masColInfos,
                    pKParamMarkers,
                    mirPKNames,
                    masPKNames,
                    mirPKCond,
                    masPKCond,
                    mirUpdateClause,
                    mirPKInfos,
                    masPKInfos);

        String selectString;
        // Reads the full mirror row of a client change by its key; inserts and updates use it.
        selectString = new StringBuffer().append("SELECT ").append(mirColNames)
                                   .append(" FROM ").append(mirFullName)
                                   .append(" WHERE ").append(mirPKCond)
                                   .toString();
        traceInfo( "upload", new StringBuffer("selectString = ").append(selectString).toString());

        String insertString;
        insertString = new StringBuffer().append("INSERT INTO ").append(masFullName).append(" (")
            .append(masColNames).append(") VALUES (").append(allParamMarkers).append(")")
            .toString();
        traceInfo( "upload", new StringBuffer("insertString = ").append(insertString).toString());

        String deleteString;
        // Deletes the master row by key through the master JDBC connection.
        deleteString = new StringBuffer().append("DELETE FROM ").append(masFullName).append(" WHERE ")
                                    .append(masPKCond)
                                    .toString();
        traceInfo( "upload", new StringBuffer("deleteString = ").append(deleteString).toString());

        String ciTabName = fullName("CI", ((SubTable) mirTabInfo).getTargetSchema(), ((SubTable) mirTabInfo).getTargetTable());
        // Records a rejected client change: the literal 'R' fills DSYchgtype and the key markers
        // follow, as in INSERT INTO DSY.CI<suffix> (DSYchgtype,A) VALUES ('R',?).
        String ciString =
            new StringBuffer().append("INSERT INTO ")
                .append(ciTabName).append(" (")
                .append("DSY").append("chgtype,")
                .append(mirPKNames).append(") VALUES (")
                .append("'").append( "R" ).append("',").append(pKParamMarkers).append(")")
                .toString();
        traceInfo( "upload", new StringBuffer("ciString = ").append(ciString).toString());

        PreparedStatement selectStmt = mirror_.prepareStatement(selectString);
        traceInfo( "upload", "After prepared selectString" );

        PreparedStatement deleteStmt = master_.prepareStatement(deleteString);
        traceInfo( "upload", "After prepared deleteString" );

        PreparedStatement ciStmt = mirror_.prepareStatement(ciString);

        traceInfo( "upload", "Prepared the SELECT SQL statement for the Mirror and INSERT/DELETE/UPDATE SQL statements for the Master." );

        String htSelectString;
        // Finds any pending downloaded change (a type other than R) for the same key in the CI
        // table; uploadApply rejects the client change when one exists.
        htSelectString =
            new StringBuffer().append("SELECT DSYchgtype FROM ")
                              .append(ciTabName)
                              .append(" WHERE ").append(mirPKCond)
                              .append(" AND ").append("DSY").append("chgtype <> '").append( "R")
                              .append("'")
                              .toString();
        traceInfo( "upload", new StringBuffer("htSelectString = ").append(htSelectString).toString());
        PreparedStatement htSelectStmt = mirror_.prepareStatement(htSelectString);
        traceInfo( "upload", "Prepared htSelectStmt.");

        String[] clientChangesStrings = { clientDeletesString, clientInsertsString, clientUpdatesString };
        int clientChanges = 0;

        Statement clientChangesStmt = null;
        ResultSet rs = null;
        try {
        for(clientChanges = 0; clientChanges < clientChangesStrings.length; ++clientChanges)
        {
            // A new statement is made for each kind of change; the finally block closes the last
            // one when a failure leaves it open.
            clientChangesStmt = iConnection.createStatement();
            traceInfo( "upload", new StringBuffer("clientChangesStrings = ").append(clientChangesStrings[clientChanges]).toString());
            rs = clientChangesStmt.executeQuery(clientChangesStrings[clientChanges]);

            if( rs != null ) {
                while (rs.next()) {
                    // traceBuffer collects this row's steps and is printed together with
                    // rowTraceBuffer only when the row fails, after which the error ends the whole
                    // upload.
                    StringBuffer traceBuffer = new StringBuffer(256);
                    rowTraceBuffer.setLength(0);
                    try {
                        uploadApply(rs, clientChanges, deleteStmt,
                                    selectStmt, ciStmt, htSelectStmt,
                                    masColInfos, mirColInfos, masPKInfos,
                                    mirPKInfos, iIsRecovery, masColNames,
                                    ciTabName, mirPKNames, pKParamMarkers,
                                    masPKCond, mirPKCond, mirUpdateClause,
                                    mirTabInfo, traceBuffer, jDomino);
                    }
                    catch (SQLException se)
                    {
                        String message = Messages.getText( Messages.DSYG001E, new Object[] {traceBuffer.toString() + se} );
                        DSYUtilities.traceError( getClass().getName(), "upload", message );

                        message = Messages.getText( Messages.DSYG001E, new Object[] {rowTraceBuffer.toString()} );
                        DSYUtilities.traceError( getClass().getName(), "upload", message );

                        SimpleReplicationEngine.dumpStack(se);
                        throw se;
                    }

                }
            }
            clientChangesStmt.close();
        } // End of for() loop for client changes
        }
        finally {
            DBUtils.close(clientChangesStmt);
            DBUtils.close(selectStmt);
            DBUtils.close(deleteStmt);

            DBUtils.close(ciStmt);
            DBUtils.close(htSelectStmt);
        }

        DSYUtilities.traceExit( getClass().getName(), "upload", null);
    }

     /**
     * Applies one client change to the master, or records it as rejected.
     * @param iRs the client change, positioned at the current row.
     * @param iClientChanges kind of client change: 0 deletes, 1 inserts, 2 updates.
     * @param iIsRecovery Is this a recovery operation?
     * @throws SQLException if any database error occurs.
     */
    protected void uploadApply( ResultSet iRs,
                                int iClientChanges,
                                PreparedStatement deleteStmt,
                                PreparedStatement iSelectStmt,
                                PreparedStatement iCiStmt,
                                PreparedStatement iHtSelectStmt,
                                List iMasColInfos,
                                List iMirColInfos,
                                List iMasPKInfos,
                                List iMirPKInfos,
                                boolean iIsRecovery,
                                StringBuffer iMasColNames,
                                String iCiTabName,
                                StringBuffer iMirPKNames,
                                StringBuffer iPKParamMarkers,
                                StringBuffer iMasPKCond,
                                StringBuffer iMirPKCond,
                                StringBuffer iMirUpdateClause,
                                MirrorTableInfo iMirTabInfo,
                                StringBuffer oTraceBuffer,
                                JavaDomino jDomino
                                )
        throws SQLException
    {
         traceInfo("uploadApply", new StringBuffer("clientChanges = ").append(iClientChanges).toString());
        String clientChangesDebugString = null;
        switch (iClientChanges) {
            case 0 :
                clientChangesDebugString = "CLIENT_DELETES";
                break;
            case 1 :
                clientChangesDebugString = "CLIENT_INSERTS";
                break;
            case 2 :
                clientChangesDebugString = "CLIENT_UPDATES";
                break;
            default :
                clientChangesDebugString = new StringBuffer("Invalid iClientChanges=").append(iClientChanges).toString();
        }
        oTraceBuffer.append(new StringBuffer("uploadApply: clientChangesDebugString=").append(clientChangesDebugString).append(" ").toString());

        traceAppend("Bind PK to Master History Table statement.", oTraceBuffer);
        // The CI check uses the client row's key, read as mirror types and bound with master
        // types.
        bindColumns(1, iMirPKInfos, iRs, 1, iMasPKInfos, iHtSelectStmt);
        ResultSet htRs = iHtSelectStmt.executeQuery();

        traceInfo("uploadApply", new StringBuffer( "4283: iHtSelectStmt executed for ").append( clientChangesDebugString ).toString() );

        // A downloaded change still pending for this key takes precedence: the client change is
        // recorded as rejected and is not applied.
        if (htRs != null && htRs.next()) {
            traceInfo("uploadApply", new StringBuffer( "4283: Reject this change: ").append( clientChangesDebugString ).toString() );

            // The row has a pending change in the CI table; reject this client change.

            traceAppend("* Reject the client change for obsolete data. *", oTraceBuffer);

            traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);
            bindColumns(1, iMirPKInfos, iRs, 1, iMirPKInfos, iCiStmt);

            // In recovery a failed reject insert, such as a second 'R' row for the same key, which
            // the CI key forbids, is logged and skipped; outside recovery it is rethrown and ends
            // the upload.
            try {
                iCiStmt.executeUpdate();
            }
            catch (SQLException se) {
                logDatabaseError( "uploadApply", se );
                if( !iIsRecovery ) {
                    throw se;
                }
                traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
            }
            iCiStmt.clearParameters();
            htRs.close();
            return;
        }
        iHtSelectStmt.clearParameters();

                try {
                    if (iClientChanges == 0 ) {
                        traceAppend("Bind PK to DELETE statement.", oTraceBuffer);
                        // Client deletes go straight to the master table over JDBC, by key.
                        bindColumns( 1, iMirPKInfos, iRs, 1, iMasPKInfos, deleteStmt);

                        deleteStmt.executeUpdate();
                        deleteStmt.clearParameters();

                    } else
                        {
                            traceAppend("Bind PK to SELECT statement.", oTraceBuffer);
                            // Inserts and updates reread the full mirror row by key; the second
                            // selected column is taken as the note UNID, which is null for a row
                            // not yet linked to a document.
                            bindColumns(1, iMirPKInfos, iRs, 1, iMirPKInfos, iSelectStmt);

                            ResultSet dataRs = iSelectStmt.executeQuery();
                            iSelectStmt.clearParameters();
                            String noteUNID = null;
                            String masterFullTableName = ((SubTable) iMirTabInfo).getFullSourceTableName();
                            if (dataRs != null && dataRs.next()) {
                                noteUNID = dataRs.getString(2);
                                // When the mirror row had no UNID, the UNID and creation time the
                                // helper reports afterwards are stored in NoteUNID and
                                // NoteModified as parameters 1 and 2, with the key bound from
                                // parameter 3.
                                jDomino.createDocument( 1, iMirColInfos, dataRs, dominoSourceDatabaseName_, masterFullTableName, iClientChanges, noteUNID);
                                if (noteUNID == null) {
                                // New document: store its UNID and creation time in the mirror row.
                                String docNoteUNID = jDomino.getDominoNoteUNID();
                                Timestamp docCreatedTime = jDomino.getDominoNoteCreatedTime();
                                String updateStr = "UPDATE "+ ((SubTable) iMirTabInfo).getFullTargetTableName()
                                                  +" SET NoteUNID=?, NoteModified=? WHERE "+iMirPKCond;

                                PreparedStatement mirUStmt = mirror_.prepareStatement(updateStr);
                                          mirUStmt.setString(1,docNoteUNID);
                                          mirUStmt.setTimestamp(2,docCreatedTime);
                                bindColumns(1, iMirPKInfos, iRs,3, iMirPKInfos, mirUStmt);

                                    mirUStmt.executeUpdate();
                                traceInfo("uploadApply", "updateStr executed sucessfully...");

                                mirUStmt.close();
                                }
                                else {
                                    // With a UNID already present only NoteModified is refreshed,
                                    // so the key starts at parameter 2; downloadGeneral later
                                    // compares this stored time with the history time.
                                    Timestamp docCreatedTime = jDomino.getDominoNoteCreatedTime();
                                    String updateStr = "UPDATE "+ ((SubTable) iMirTabInfo).getFullTargetTableName()
                                                      +" SET NoteModified=? WHERE "+iMirPKCond;

                                    PreparedStatement mirUStmt = mirror_.prepareStatement(updateStr);
                                              mirUStmt.setTimestamp(1,docCreatedTime);
                                    bindColumns(1, iMirPKInfos, iRs,2, iMirPKInfos, mirUStmt);

                                        mirUStmt.executeUpdate();
                                    traceInfo("uploadApply", "updateStr executed sucessfully...");

                                    mirUStmt.close();
                                }
                            }
                            dataRs.close();
                        }
                }
                catch(NotesException ne) {

                    // A Domino failure rejects the change as an SQL failure does below, and the
                    // upload continues with the next row.
                    DSYUtilities.traceInfo(getClass().getName(), "uploadApply", new StringBuffer("message= ").append(ne.getMessage()).append(" id = ").append(ne.id).toString() );
                    traceAppend("* Reject the client change for Domino error. *", oTraceBuffer);

                    // The mirror row is brought back in line with the master before the reject row
                    // is written; this acts only on inserts and updates.
                    handleUploadConstraintViolation(iClientChanges, iRs, iMasColNames, iCiTabName, iMirPKNames, iPKParamMarkers, iMasPKCond, iMirPKCond, iMirUpdateClause, iMirTabInfo, iMasColInfos, iMirColInfos, iMasPKInfos, iMirPKInfos, oTraceBuffer);

                    traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);

                    bindColumns(1, iMirPKInfos, iRs, 1, iMirPKInfos, iCiStmt);

                    try {
                        iCiStmt.executeUpdate();
                    }
                    catch (SQLException se) {
                        logDatabaseError( "uploadApply", se );
                        if( !iIsRecovery ) {
                            throw se;
                        }

                        traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
                    }
                    iCiStmt.clearParameters();
                }
                catch(SQLException e) {

                    // Any database failure while applying, including one from the mirror updates
                    // after a Domino write, takes the same reject path as a Domino error.
                    logDatabaseError( "uploadApply", e );
                    traceAppend("* Reject the client change for database error. *", oTraceBuffer);

                    handleUploadConstraintViolation(iClientChanges, iRs, iMasColNames, iCiTabName, iMirPKNames, iPKParamMarkers, iMasPKCond, iMirPKCond, iMirUpdateClause, iMirTabInfo, iMasColInfos, iMirColInfos, iMasPKInfos, iMirPKInfos, oTraceBuffer);


                    traceAppend("Bind PK to Change Identification statement.", oTraceBuffer);

                    bindColumns(1, iMirPKInfos, iRs, 1, iMirPKInfos, iCiStmt);

                    try {
                        iCiStmt.executeUpdate();
                    }
                    catch (SQLException se) {
                        logDatabaseError( "uploadApply", se );
                        if( !iIsRecovery ) {
                            throw se;
                        }

                        traceAppend("* Transaction workaround for REJECT *", oTraceBuffer);
                    }
                    iCiStmt.clearParameters();
                }


    }


    /**
     * Performs download for the mirror corresponding to this object, using the
     * Domino delta set since the last download.
     * @param iIsRecovery Is this a recovery operation?
     * @param iState the current state of replication.  This parameter does not
     * apply to this engine and is ignored.
     * @throws Exception if any error occurs.
     */
    protected void downloadGeneral( Connection iConnection,
                                    boolean iIsRecovery,
                                    int iState,
                                    JavaDomino jDomino )
        throws Exception
    {
        Object[] msgArgs = {iConnection, String.valueOf(iIsRecovery), String.valueOf(iState)};
        DSYUtilities.traceEntry( getClass().getName(), "downloadGeneral", msgArgs);

        ResultSet rs = null;
        // sTime is this mirror's currentTime, the point from which the Domino delta is requested.
        // rs.next() is not tested, so the row must exist; download calls this method only when
        // isDownloadFirstTime found a row with a non-null time.
        PreparedStatement mldStmt = master_.prepareStatement("SELECT currentTime FROM DSYMLD WHERE mirrorId=?");
        mldStmt.setString(1, mirrorId_);
        rs = mldStmt.executeQuery();
        rs.next();
        String sTime = rs.getString(1);
        mldStmt.close();

        traceInfo("downloadGeneral", new StringBuffer("The Sync Window Version (ts) where the mirror last time performed download successfully is ").append(sTime).toString());


        // previousTime keeps the old start of the window, so it can be restored if the delta
        // cannot be fetched.
        mldStmt = master_.prepareStatement( "UPDATE DSYMLD SET previousTime=currentTime WHERE mirrorId=?" );
        mldStmt.setString(1, mirrorId_);
        mldStmt.executeUpdate();
        mldStmt.close();
        mldStmt = null;


        MirrorTableInfo mirTabInfo;
        RDbTableInfo masTabInfo;

        mirTabInfo = mirrorTableInfos_[mirTabIdx_];
        masTabInfo = getMasterTableInfo(mirTabInfo, rdbInfo_);

        String masterFullTableName = ((SubTable) mirTabInfo).getFullSourceTableName();
        String mirrorFullTableName = ((SubTable) mirTabInfo).getFullTargetTableName();
        // The history name is built with a null schema, as in setupTable, so both resolve to the
        // same DSYH table.
        String masterHistoryTableName = fullName( "DSYH", null, DSYUtilities.stripDoubleQuotes( ( (SubTable) mirTabInfo).getSourceTable() ) );

        Vector modifiedRecords = new Vector();
        modifiedRecords = jDomino.getDominoDeltaSet( dominoSourceServerName_, dominoAdminDatabaseName_,
                                                     masterFullTableName,
                                                     dominoSourceDatabaseName_, masterHistoryTableName,
                                                     sTime );

        // A null delta set restores currentTime from previousTime, so the next run asks again from
        // the same time, and this download ends with no changes.
        if (modifiedRecords == null) {
            String mldUpdate = "UPDATE DSYMLD SET currentTime = previousTime WHERE mirrorId=?";
            mldStmt = master_.prepareStatement(mldUpdate);
            mldStmt.setString(1, mirrorId_);
            mldStmt.executeUpdate();
            traceInfo("downloadGeneral", "Fail to get delta.");
            mldStmt.close();
            mldStmt = null;
            DSYUtilities.traceExit(getClass().getName(), "downloadGeneral", msgArgs);
            return;
        }

        // On success currentTime moves to the time the helper reports for the next request. It is
        // written on the master connection before any record is applied, apart from the mirror
        // commit in replicate.
        java.lang.String nextTimeToGetDelta = jDomino.getDominoNextGetDeltaTime();
        String mldUpdate = "UPDATE DSYMLD SET currentTime= ? WHERE mirrorId=?";
        mldStmt = master_.prepareStatement(mldUpdate);
        mldStmt.setString(1, nextTimeToGetDelta);
        mldStmt.setString(2, mirrorId_);

        mldStmt.executeUpdate();
        traceInfo("downloadGeneral", new StringBuffer(mldUpdate).append(" executed successfully...").toString());
        mldStmt.close();
        traceInfo("downloadGeneral", new StringBuffer("Next time to get delta =  ").append(nextTimeToGetDelta.toString()).toString());

        String filter;
        filter = ((SubTable) masTabInfo).getWhereClauseMasterToMirror();
        traceInfo( "downloadGeneral", new StringBuffer("filter = ").append(filter).toString());

        StringBuffer mirColNames = new StringBuffer();
        StringBuffer masColNames = new StringBuffer();
        StringBuffer allParamMarkers = new StringBuffer();
        StringBuffer pKParamMarkers = new StringBuffer();
        StringBuffer mirPKNames = new StringBuffer();
        StringBuffer masPKNames = new StringBuffer();
        StringBuffer mirPKCond = new StringBuffer();
        StringBuffer masPKCond = new StringBuffer();
        StringBuffer mirUpdateClause = new StringBuffer();

        List mirColInfos = new ArrayList();
        List masColInfos = new ArrayList();
        List mirPKInfos = new ArrayList();
        List masPKInfos = new ArrayList();

        genSQLLists(mirTabInfo, masTabInfo, mirColNames, masColNames, allParamMarkers, mirColInfos, masColInfos, pKParamMarkers, mirPKNames, masPKNames, mirPKCond, masPKCond, mirUpdateClause, mirPKInfos, masPKInfos);

        String selectString;

        char op;
        String fullString = null;
        String noteUNID = null;
        String modifiedTime = null;

        // Resolve each modified ('M') record into an insert, update or reject.
        for(int i = 0; i < modifiedRecords.size(); i++) {
            // Each record holds the operation letter at index 0, a 32-character note UNID at
            // indices 2 to 33 and the modification time from index 34 on; only the leading letter
            // is ever rewritten, through setElementAt.
            fullString = (String) modifiedRecords.elementAt(i);
            op = fullString.charAt(0);
            noteUNID = fullString.substring(2,34);
            modifiedTime = fullString.substring(34);

            if (op == 'M') {

                PreparedStatement mirStmt = mirror_.prepareStatement (new StringBuffer("SELECT NoteUNID, NoteModified FROM ")
                    .append(mirrorFullTableName).append(" WHERE NoteUNID=?").toString());
                Statement histStmt = master_.createStatement();
                mirStmt.setString(1, noteUNID);
                ResultSet mirRs = mirStmt.executeQuery();
                // A UNID not yet in the mirror becomes 'I', unless a master row with that UNID has
                // a key already present in the mirror under another UNID, in which case it becomes
                // 'R' and is logged. If the master has no row with the UNID, the record keeps 'M'.
                if (!mirRs.next()) {
                    // Not yet in the mirror: insert it unless its primary key is already used there.
                    String selectFromSource = new StringBuffer("SELECT ").append(masPKNames)
                        .append(" FROM ").append(masterFullTableName)
                        .append(" WHERE NoteUNID=?").toString();
                    PreparedStatement masterStmt = master_.prepareStatement(selectFromSource);
                    masterStmt.setString(1, noteUNID);
                    ResultSet masterRs = masterStmt.executeQuery();
                    String selectFromMirror = new StringBuffer("SELECT ").append(mirPKNames)
                        .append(" FROM ").append(mirrorFullTableName)
                        .append(" WHERE ").append(masPKCond).toString();
                    PreparedStatement insertStmt = mirror_.prepareStatement(selectFromMirror);
                    while (masterRs.next()) {
                        // The SELECT condition uses master key names against the mirror table, so
                        // those names must also exist as mirror columns; the values are bound with
                        // mirror key types.
                        bindColumns(1,masPKInfos,masterRs,1,mirPKInfos,insertStmt);
                        ResultSet mirrorRs = insertStmt.executeQuery();
                        if (mirrorRs.next()) {
                            modifiedRecords.setElementAt(new StringBuffer().append("R").append(fullString.substring(1)).toString(),i);
                            String msg = new StringBuffer("Record NoteUNID=").append(noteUNID).append(" has not been replicated. ")
                                .append(" Its primary key is duplicated with the previous replicated record.").toString();
                            String[] myMsg = { msg };
                            DSYUtilities.traceError (getClass().getName(), "downloadGeneral", msg);
                            DSYDatabase.getSingleInstance().log( Messages.DSYJ001E, myMsg, null, null, null);

                        } else modifiedRecords.setElementAt(new StringBuffer().append("I").append(fullString.substring(1)).toString(),i);
                    }
                    insertStmt.close();
                    masterStmt.close();
                } else {
                    // For a UNID already in the mirror, the stored NoteModified and the history
                    // time are compared as Domino times. Equal times mean the mirror already holds
                    // this version, as after uploadApply stored it, and the record becomes 'R';
                    // any difference makes it 'U'.
                    DateTime fromMirrorTable = dominoSession_.createDateTime(mirRs.getString(2));
                    DateTime fromHistoryTable = dominoSession_.createDateTime(modifiedTime);
                    if (fromHistoryTable.timeDifference(fromMirrorTable)==0) {
                        modifiedRecords.setElementAt(new StringBuffer().append("R").append(fullString.substring(1)).toString(),i);
                    } else modifiedRecords.setElementAt(new StringBuffer().append("U").append(fullString.substring(1)).toString(),i);

                }
                mirStmt.close();
                histStmt.close();
            }
        }
        // From here on every statement finds rows by NoteUNID instead of by key; a non-empty
        // filter is ANDed onto the master SELECT, so rows outside it come back empty.
        String domMasPKCond="NoteUNID = ?";
        selectString = new StringBuffer().append("SELECT ").append(masColNames)
            .append(" FROM ").append(masterFullTableName)
            .append(" WHERE ").append(domMasPKCond).toString();
        if( filter.length() > 0 ) {
            selectString = new StringBuffer(selectString).append(" AND ").
                append(filter).toString();
        }
        traceInfo("downloadGeneral", new StringBuffer("selectString = ").append(selectString).toString());



        String insertString;
        insertString = new StringBuffer().append("INSERT INTO ").append(((SubTable) mirTabInfo).getFullTargetTableName()).append(" (")
            .append(mirColNames).append(") VALUES (").append(allParamMarkers).append(")")
            .toString();
        traceInfo("downloadGeneral", new StringBuffer("insertString = ").append(insertString).toString());

        String deleteString;
        deleteString = new StringBuffer().append("DELETE FROM ")
            .append(((SubTable) mirTabInfo).getFullTargetTableName())
            .append(" WHERE ").append(domMasPKCond).toString();
        traceInfo("downloadGeneral", new StringBuffer("deleteString = ").append(deleteString).toString());


        String updateString;
        updateString =
            new StringBuffer().append("UPDATE ")
                .append(((SubTable) mirTabInfo).getFullTargetTableName())
                .append(" SET ").append(mirUpdateClause)
                .append(" WHERE ").append(domMasPKCond).toString();
        traceInfo("downloadGeneral", new StringBuffer("updateString = ").append(updateString).toString());

        String ciTabName = fullName("CI", ((SubTable) mirTabInfo).getTargetSchema(), ((SubTable) mirTabInfo).getTargetTable());
        // Unlike the reject insert in upload, the change type is parameter 1 here and the key
        // values follow from parameter 2.
        String ciString =
            new StringBuffer().append("INSERT INTO ")
                .append(ciTabName).append(" (")
                .append("DSY")
                .append("chgtype,").append(mirPKNames).append(") VALUES (?,")
                .append(pKParamMarkers).append(")")
                .toString();
        traceInfo("downloadGeneral", new StringBuffer("ciString = ").append(ciString).toString());

        // Reads the mirror key for a UNID, so the CI row can be keyed by the mirror key.
        String pkString =
            new StringBuffer().append("SELECT ").append(mirPKNames)
                .append(" FROM ").append(((SubTable) mirTabInfo).getFullTargetTableName())
                .append(" WHERE ").append(domMasPKCond).toString();
        traceInfo("downloadGeneral", new StringBuffer("pkString = ").append(pkString).toString());



        PreparedStatement selectStmt = master_.prepareStatement(selectString);

        PreparedStatement insertStmt = mirror_.prepareStatement(insertString);
        PreparedStatement deleteStmt = mirror_.prepareStatement(deleteString);
        PreparedStatement updateStmt = mirror_.prepareStatement(updateString);
        PreparedStatement ciStmt = mirror_.prepareStatement(ciString);
        PreparedStatement pkStmt = mirror_.prepareStatement(pkString);


        traceInfo("downloadGeneral", "Prepared the SELECT SQL statement for the Master and INSERT/DELETE/UPDATE SQL statements for the Mirror." );

        String htSelectString =
            new StringBuffer().append("SELECT DISTINCT DSYchgtype, UNID FROM ")
                .append(masterHistoryTableName)
                .append(" ORDER BY UNID, ")
                .append("DSY").append("chgtype").append(" ASC")
                .toString();
        traceInfo("downloadGeneral", new StringBuffer("htSelectString = ").append(htSelectString).toString());

        // Records are applied in Vector order; downloadGeneralApply skips 'R' and any letter other
        // than I, U and D in its default branch. A failing record stops the download with its
        // traces.
        for(int i = 0; i < modifiedRecords.size(); i++) {
            String record = (String) modifiedRecords.elementAt(i);
            StringBuffer traceBuffer = new StringBuffer(256);
            rowTraceBuffer.setLength(0);
            try {
                downloadGeneralApply( record, selectStmt, insertStmt, deleteStmt, updateStmt, ciStmt, pkStmt, masColInfos, mirColInfos, masPKInfos, mirPKInfos, iIsRecovery, jDomino, traceBuffer);
            } catch (SQLException se) {
                String message = Messages.getText( Messages.DSYG001E, new Object[] { traceBuffer.toString() + se } );
                DSYUtilities.traceError( getClass().getName(), "downloadGeneral", message );
                message = Messages.getText( Messages.DSYG001E, new Object[] {rowTraceBuffer.toString()} );
                DSYUtilities.traceError( getClass().getName(), "downloadGeneral", message );

                SimpleReplicationEngine.dumpStack(se);
                throw se;
            }

        }

        selectStmt.close();
        deleteStmt.close();
        insertStmt.close();
        updateStmt.close();
        ciStmt.close();
        pkStmt.close();

        modifiedRecords.clear();
        modifiedRecords = null;
        DSYUtilities.traceExit( getClass().getName(), "downloadGeneral", msgArgs);
    }



    /**
     * Applies one resolved delta record to the mirror and records it in the CI table, where
     * uploadApply later finds it and rejects client changes to the same key. The statements come
     * prepared by downloadGeneral: master select, mirror update and delete by NoteUNID, key lookup
     * by NoteUNID, and a CI insert with the type at parameter 1 and the key from parameter 2.
     */
    protected void downloadGeneralApply( String record,
                                         PreparedStatement iSelectStmt,
                                         PreparedStatement iInsertStmt,
                                         PreparedStatement iDeleteStmt,
                                         PreparedStatement iUpdateStmt,
                                         PreparedStatement iCiStmt,
                                         PreparedStatement iPKSelectStmt,
                                         List iMasColInfos,
                                         List iMirColInfos,
                                         List iMasPKInfos,
                                         List iMirPKInfos,
                                         boolean iIsRecovery,
                                         JavaDomino jDomino,
                                         StringBuffer oTraceBuffer )
        throws SQLException
    {

        char chgtype0 = record.charAt(0);
        String noteUNID = record.substring(2, 34);
        oTraceBuffer.append(new StringBuffer("downloadGeneralApply: chgtype0=").append(chgtype0).append(" ").toString());

        ResultSet rs = null;
        boolean needToDoMore = false;
        int applyRowCount = 0;
        boolean upgradedToInsert = false;
        // Each pass applies one change type and may switch to another. An 'I' that fails with
        // error code -803 retries as 'U', unless it was itself retried from a 'U', when the error
        // is rethrown. A 'U' that changes no mirror row retries as 'I'. A 'U'
        // whose master row fails the filter retries as 'D'. The CI row written after the loop
        // carries the type of the last pass.
        do {
            needToDoMore = false;
            traceAppend( new StringBuffer("chgtype0=").append(chgtype0).append(' ').toString(), oTraceBuffer );
            switch (chgtype0) {
                case 'I' :

                    traceAppend("Bind PK to SELECT statement.", oTraceBuffer);

                    // The master row is selected by UNID and filter, and each returned row is
                    // bound to the insert, so when several rows share the UNID only the last one
                    // is inserted.
                    iSelectStmt.setString(1,noteUNID);
                    rs = iSelectStmt.executeQuery();
                    iSelectStmt.clearParameters();

                    if( rs != null ) {
                        boolean passedFilter = false;
                        while (rs.next()) {
                            traceAppend("Bind columns to INSERT statement.", oTraceBuffer);
                            bindColumns( 1, iMasColInfos, rs, 1, iMirColInfos, iInsertStmt);
                            passedFilter = true;
                        }

                        rs.close();

                        // If the SELECT was empty (because the new data does not satisfy the WHERE clause),
                        // we are done.
                        if( !passedFilter ) {
                            // No CI row is written for a record the filter excludes.
                            return;
                        }

                        try {
                            iInsertStmt.executeUpdate();
                        }
                        catch (SQLException se) {
                            // Only error code -803 triggers the retry as an update. Example: an
                            // 'I' for a row already in the mirror fails, retries as 'U', and the
                            // update succeeds. If that 'I' had itself come from a 'U' that changed
                            // no row, upgradedToInsert blocks a second switch and the error is
                            // rethrown, so the loop cannot alternate forever.
                            if ( se.getErrorCode() == -803 && !upgradedToInsert) {
                                // The row is already in the mirror; apply it as an update instead.

                                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "This row is already in mirror and INSERT causes a PK conflict:");

                                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString() );

                                needToDoMore = true;
                                chgtype0 = 'U';
                            }
                            else {
                                logDatabaseError("downloadGeneralApply", se );
                                throw se;
                            }
                        }

                        iInsertStmt.clearParameters();

                    }

                    break;
                case 'D' : {
                    traceAppend("Bind PK to DELETE statement.", oTraceBuffer);


                    iDeleteStmt.setString(1,noteUNID);

                    // The CI type and key are bound before the delete because the key is read from
                    // the mirror row, which no longer exists afterwards.
                    iCiStmt.setString(1, String.valueOf(chgtype0));

                    iPKSelectStmt.setString(1,noteUNID);
                    ResultSet pkRs = iPKSelectStmt.executeQuery();
                    DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "iPKSelectStmt executed successfully...");

                    while (pkRs.next()) {
                        // Key values are read from the mirror and bound to CI parameters 2 onward,
                        // after the type.
                        bindColumns( 1, iMirPKInfos, pkRs, 2, iMirPKInfos, iCiStmt);
                    }

                    pkRs.close();
                    pkRs = null;
                    try {
                        applyRowCount = iDeleteStmt.executeUpdate();
                        iDeleteStmt.clearParameters();

                        if( applyRowCount == 0 ) {
                            DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", new StringBuffer("This row ").append(noteUNID).append(" did not exist in mirror ").append("and therefore can not be deleted:").toString() );

                            DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString() );

                            // Nothing deleted; no CI row is written.
                            needToDoMore = false;
                            return;
                        }
                    }
                    catch (SQLException se) {

                        logDatabaseError( "downloadGeneralApply", se );
                        throw se;
                    }
                    break;
                }


                case 'U' :
                    traceAppend("Bind PK to SELECT statement.", oTraceBuffer);

                    iSelectStmt.setString(1,noteUNID);
                    traceAppend("Bind PK to UPDATE statement.", oTraceBuffer);
                    // The WHERE marker of the update follows one SET marker per mirror column:
                    // with 4 mirror columns, NoteUNID goes to parameter 5.
                    int updateOffset = iMirColInfos.size() + 1;

                    DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", new StringBuffer("updateOffset =").append(updateOffset).toString());

                    iUpdateStmt.setString(updateOffset, noteUNID);
                    rs = iSelectStmt.executeQuery();
                    iSelectStmt.clearParameters();

                    if( rs != null ) {
                        boolean passedFilter = false;
                        while (rs.next()) {
                            traceAppend("Bind columns to UPDATE statement.", oTraceBuffer);

                            for(int col = 0;col < iMasColInfos.size();col++) {
                                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", new StringBuffer("masColName = ").append(iMasColInfos.get(col)).toString());
                            }

                           for( int col = 0;col < iMirColInfos.size(); col++) {
                            DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", new StringBuffer("mirColName = ").append(iMirColInfos.get(col)).toString());
                           }

                            DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "Before bindColumns");
                            bindColumns( 1, iMasColInfos, rs, 1, iMirColInfos, iUpdateStmt);
                            DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "After bindColumns");
                            passedFilter = true;
                        }

                        rs.close();
                        rs = null;

                        if (passedFilter == true) {
                            applyRowCount = iUpdateStmt.executeUpdate();

                            // If the update did not alter any rows, insert the row instead.
                            if( applyRowCount == 0 ) {
                                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "This row does not exist in mirror.  Try to INSERT instead of UPDATE:" );

                                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString() );

                                needToDoMore = true;
                                chgtype0 = 'I';
                                upgradedToInsert = true;
                            }
                        }
                        else {
                             DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "This row does not pass the filter.  Try to delete it:" );

                            DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString() );

                            needToDoMore = true;
                            // A changed master row that no longer meets the filter is removed from
                            // the mirror by switching to 'D'.
                            chgtype0 = 'D';
                        }
                        iUpdateStmt.clearParameters();
                    }
                    break;

                // Letters other than I, D and U, including 'R' and an unresolved 'M', are traced
                // and skipped without a CI row.
                default :
                    String message = Messages.getText( Messages.DSYG001E, new Object[] {new String("bad chgtype0=" + chgtype0)} );
                    DSYUtilities.traceError( getClass().getName(), "downloadGeneralApply", message );
                    return;
            } // End of switch(chgtype0)...

        } while (needToDoMore);

        // For 'D' the type and key were bound inside the loop. For 'I' and 'U' the key is read
        // after the change, once the mirror row exists.
        if (chgtype0 != 'D') {
            iCiStmt.setString(1, String.valueOf(chgtype0));
            iPKSelectStmt.setString(1,noteUNID);
            ResultSet pkRs = iPKSelectStmt.executeQuery();
            DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "iPKSelectStmt executed successfully...");

            while (pkRs.next()) {
                bindColumns( 1, iMirPKInfos, pkRs, 2, iMirPKInfos, iCiStmt);
            }

            pkRs.close();
            pkRs = null;
        }
        try {
            iCiStmt.executeUpdate();
        }
        catch (SQLException ciSe) {
            // A second CI row with the same key and type means the change is already recorded; it
            // is traced and ignored, and the finally block clears the parameters either way.
            if( ciSe.getErrorCode() == -803 ) {
                // The CI table already holds a row for this key.
                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", "CI Table has a PK conflict");

                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", new StringBuffer(oTraceBuffer.toString()).append(ciSe).toString() );

                DSYUtilities.traceInfo(getClass().getName(), "downloadGeneralApply", rowTraceBuffer.toString() );
                return;
                }
            logDatabaseError("downloadGeneralApply", ciSe );
            throw ciSe;
        }
        finally {
            iCiStmt.clearParameters();
        }
    }


    /**
     * Undoes setupTable for one table: it optionally drops the mirror table, drops the CI table,
     * drops the history table when this is its last user, lowers the history count and deletes
     * this mirror's DSYMLD row. The DSYMLD row goes last because naming the CI table reads its
     * suffix from it; deleting it first would make getMirrorSuffix insert a new row and name a
     * different table.
     */
    public void removeTable( RDbTableInfo iTableInfo, boolean iDropMirror )
        throws Exception
    {
        String mirrorTableFullName = ((SubTable) iTableInfo).getFullTargetTableName();
        setMirrorId( mirrorTableFullName );

        Statement stmt = mirror_.createStatement();
        if( iDropMirror ) {
            stmt.executeUpdate( new StringBuffer("DROP TABLE ").append(mirrorTableFullName).toString() );
            stmt.close();
            traceInfo( "removeTable", new StringBuffer("Mirror table ").append(mirrorTableFullName).append(" dropped." ).toString() );
        } else {
            stmt.close();
        }

        int refCount = 0;

        String mirrorSchemaName = DSYUtilities.stripDoubleQuotes(((SubTable) iTableInfo).getTargetSchema());
        String mirrorTableName = DSYUtilities.stripDoubleQuotes(((SubTable) iTableInfo).getTargetTable());
        String masterSchemaName = null;
        String masterTableName = DSYUtilities.stripDoubleQuotes(((SubTable) iTableInfo).getSourceTable());

        dropTable( mirror_, fullName("CI", mirrorSchemaName, mirrorTableName) );

        // The count is looked up by object name and type only. A count of 1 or less means no other
        // subscription uses the history table, so its rows are deleted and it is dropped; delete
        // and drop failures are only logged.
        refCount = getRefCount(null, masterTableName, "H");
        if( refCount <= 1 ) {
        String histTableName = fullName("DSYH", masterSchemaName, masterTableName);
        deleteFromTable(master_, histTableName);
        dropTable(master_, histTableName);
        }

    // Going from 1 to 0 makes setRefCount delete the history table's DSYRC row; this happens after
    // the name was built, because fullName needs that row.
    --refCount;
    setRefCount(null, masterTableName, "H", refCount);

        String mldString;
        mldString = "DELETE FROM DSYMLD WHERE mirrorId=?";
        PreparedStatement mldStmt = master_.prepareStatement( mldString );
        mldStmt.setString( 1, mirrorId_ );
        DSYUtilities.traceSQL( getClass().getName(), "removeTable", null, mldString );
        mldStmt.executeUpdate();
        mldStmt.close();

    } // End of class DominoTriggerReplicationEngine, method: public void removeTable( RDbTableInfo iTableInfo, boolean iDropMirror ) .


    /**
     * Runs the full copy while DSYMLD holds no currentTime for mirrorId_, and the delta path
     * afterwards.
     */
    protected void download(Connection iConnection, boolean iIsRecovery, int iState, JavaDomino jDomino)
        throws Exception
    {
        if( isDownloadFirstTime() ) {
            downloadFirstTime( iConnection, iIsRecovery, iState, jDomino );
        }
        else {
            downloadGeneral( iConnection, iIsRecovery, iState, jDomino );
        }
    }

    /**
     * Returns the suffix stored for mirrorId_ in DSYMLD and creates the row on first use, with
     * null previousTime and currentTime and a newly generated suffix. Those null times make
     * isDownloadFirstTime return true until downloadFirstTime runs. master_ must be open and
     * mirrorId_ set.
     */
    protected String getMirrorSuffix() throws Exception {
        DSYUtilities.traceEntry(getClass().getName(), "getMirrorSuffix", new Object[] {mirrorId_});
        String suffix = null;
        PreparedStatement stmt=null;
        try {
            String selectString = "SELECT suffix FROM DSYMLD WHERE mirrorId=?";
            stmt = master_.prepareStatement(selectString);
            stmt.setString(1, mirrorId_);
            DSYUtilities.traceSQL( getClass().getName(), "getMirrorSuffix", null, selectString );
            ResultSet rs = stmt.executeQuery();
            if( rs != null && rs.next() ) {
                suffix = rs.getString("suffix");
            }
            if( suffix == null ) {
                suffix = generateSuffix();
                String insertString = "INSERT INTO DSYMLD(mirrorId, previousTime, currentTime, suffix) VALUES (?, null, null, ?)";
                DSYUtilities.traceSQL( getClass().getName(), "getMirrorSuffix", null, insertString );
                // The select statement is closed before the variable is reused; the finally block
                // closes whichever statement is current.
                stmt.close();
                stmt = master_.prepareStatement(insertString);
                stmt.setString(1, mirrorId_);
                stmt.setString(2, suffix);
                stmt.executeUpdate();
            }
        }
        catch(SQLException se) {
            DSYUtilities.traceInfo(getClass().getName(), "getMirrorSuffix", new StringBuffer().append(se).append("mirrorId_=").append(mirrorId_).toString());
            logDatabaseError( "getMirrorSuffix", se );
            SimpleReplicationEngine.dumpStack(se);
            throw se;
        }
        finally {
            if( stmt != null ) {
                stmt.close();
            }
        }
        DSYUtilities.traceExit(getClass().getName(), "getMirrorSuffix", new Object[] {mirrorId_, suffix});
        return suffix;
    } // End of class DominoTriggerReplicationEngine, method: protected String getMirrorSuffix()

    /**
     * Returns true when DSYMLD has no row for mirrorId_ or its currentTime is null; when a row
     * exists, the stored time is also kept in mirrorLastDownloadTime_.
     */
    public boolean isDownloadFirstTime()
        throws SQLException
    {
        DSYUtilities.traceEntry( getClass().getName(), "isDownloadFirstTime", null );
        boolean isFirst = true;
        PreparedStatement stmt=null;

        try {
            String selectString = "SELECT currentTime FROM DSYMLD WHERE mirrorId=?";
            stmt = master_.prepareStatement(selectString);
            stmt.setString(1, mirrorId_);
            DSYUtilities.traceSQL( getClass().getName(), "isDownloadFirstTime", null, selectString );
            ResultSet rs = stmt.executeQuery();
            if( rs == null ) {
                String message = Messages.getText( Messages.DSYG001E, new Object[] {new String("mirrorId (" + mirrorId_ + ") is missing from " + "DSYMLD" + " in source.")} );
                DSYUtilities.traceError( getClass().getName(), "isDownloadFirstTime", message );
                SQLException e = new SQLException(message);
                SimpleReplicationEngine.dumpStack(e);
                throw e;
            }
            if( rs.next() ) {
                mirrorLastDownloadTime_ = rs.getString("currentTime");
                DSYUtilities.traceInfo(getClass().getName(), "isDownloadFirstTime", new StringBuffer("currentTime=").append(mirrorLastDownloadTime_).toString());
                // A null currentTime means the mirror has never downloaded.
                if (mirrorLastDownloadTime_ == null) {
                    isFirst = true;
                } else isFirst = false;
            }
        }
        catch(SQLException se) {
            logDatabaseError( "isDownloadFirstTime", se );
            throw se;
        }
        finally {
            if( stmt != null ) {
                stmt.close();
            }
        }
         DSYUtilities.traceExit(getClass().getName(), "isDownloadFirstTime", new Object[] {String.valueOf(isFirst)});
        return isFirst;
    }

    /**
     * Get the database Name from the jdbc URL
     */

    public String getSourceDatabaseName( String jdbcServer )
    {
    // The name runs from index 13 up to the first '/' at or after index 14, or, without such a
    // slash, up to the first ';'. For example, a '/' at index 20 gives characters 13 to 19; with
    // neither character present substring throws.
    int indexofFwdSlash = jdbcServer.indexOf ( '/', 14 );
    int indexofSemiCol  = jdbcServer.indexOf ( ';' );

        if ( indexofFwdSlash != -1 )
            return jdbcServer.substring( 13 , indexofFwdSlash );
        else
            return jdbcServer.substring( 13 , indexofSemiCol );
        }

    /**
     * Get the servername from the jdbc URL
     */

public String getSourceServerName( String jdbcServer )
    {
    // The server name is the text between that '/' and the first ';': with '/' at 20 and ';' at 30
    // it is characters 21 to 29. Without a '/' the method returns null, which replicate passes on
    // to the Domino session setup.
    int indexofFwdSlash = jdbcServer.indexOf ( '/', 14 );
    int indexofSemiCol  = jdbcServer.indexOf ( ';' );

        if ( indexofFwdSlash != -1)
            return jdbcServer.substring( indexofFwdSlash + 1 , indexofSemiCol );
        else
            return null;
        }


    /**
     * Creates the global tables (DSYRC, DSYMLD) on the master if they are not
     * referenced yet, and increments their reference counts.
     */
 protected void setupGlobal()
 throws Exception
 {
     DSYUtilities.traceEntry( getClass().getName(), "setupGlobal", null );
     int refCount;
     int i;
     // For each global table, a count of 0 means no subscription has it yet, so it is created on
     // the master before the count is raised. For DSYRC, getRefCount's existence check gives 0
     // before the table exists, and setRefCount then inserts the first row.
     for(i = 0; i < dominoGlobalTables.length; ++i) {
         refCount = getRefCount(null, dominoGlobalTables[i], "A");
         if( refCount == 0 ) {
             createTable(master_, dominoGlobalTables[i], dominoGlobalColumns[i]);
         }
         ++refCount;
         setRefCount(null, dominoGlobalTables[i], "A", refCount);

     }
     DSYUtilities.traceExit( getClass().getName(), "setupGlobal", null );
 } // End of class DominoTriggerReplicationEngine, method: protected void setupGlobal().

 protected void removeGlobal()
 throws Exception
 {
     int refCount;
     int i;
     // Walks backwards so DSYMLD is handled while DSYRC still exists. The count is lowered first,
     // and at 1 or less the table is emptied and dropped. For DSYRC, setting its own count to 0
     // deletes its row before the table is dropped. SQL errors are traced, and the loop moves on
     // to the next table.
     for(i = dominoGlobalTables.length - 1; i >= 0; --i) {
         refCount = getRefCount(null, dominoGlobalTables[i], "A");
         try {
             setRefCount(null, dominoGlobalTables[i], "A", refCount - 1);
             if( refCount <= 1 ) {
                 deleteFromTable(master_, dominoGlobalTables[i]);
                 dropTable(master_, dominoGlobalTables[i]);
             }
         }
         catch (SQLException se) {
            traceInfo("removeGlobal", se.toString());
         }
     } // End of for(i...).
 } // End of class DominoTriggerReplicationEngine, method: protected void removeGlobal().


/**
 * Returns the current count of subscriptions referencing the specified object
 * @param iSchemaName the schema of the object, used in messages.
 * @param iObjName the name of the object whose count is to be found.
 * @param iType the object type.
 * @return the count of subscriptions referencing the object.
 * @exception SQLException if an error occurs.
 */
 protected int getRefCount( String iSchemaName, String iObjName, String iType)
 throws SQLException
 {
     if( DSYUtilities.tracingEntry() ) {
         DSYUtilities.traceEntry( getClass().getName(), "getRefCount", new Object[] {iObjName, iType} );
     }

     int refCount = 0;

     // The reference count table may be missing only when the count of the
     // reference count table itself is requested.
     boolean refCountTableExists = true;
     // Only a request for DSYRC's own count checks whether DSYRC exists; for any other object the
     // table is assumed to exist.
     if( iObjName.equals("DSYRC") ) {
         refCountTableExists = doesRefCountTableExist();
     }
     if( refCountTableExists ) {
         PreparedStatement stmt = master_.prepareStatement("SELECT refCount FROM DSYRC WHERE objName=? AND type=?");
         ResultSet rs = null;
         try {
             stmt.setString(1, iObjName);
             stmt.setString(2, iType);
             rs = stmt.executeQuery();
             // No row for the object and type yields 0.
             if( rs != null && rs.next() ) {
                 refCount = rs.getInt("refCount");
             }
         }
         catch (SQLException se) {
             if( DSYUtilities.tracingInfo() ) {
                 DSYUtilities.traceInfo( getClass().getName(), "getRefCount",
                        new StringBuffer().append(se).append("iObjName=").append(iObjName)
                              .append("iType=").append(iType).toString());
             }
             throw se;
         } finally {
             if( rs != null ) {
                 rs.close();
                 rs = null;
             }
             if( stmt != null ) {
                 stmt.close();
                 stmt = null;
             }
         }
     }
     else {
          if( DSYUtilities.tracingInfo() ) {
              DSYUtilities.traceInfo( getClass().getName(), "getRefCount", "8277: DSYRC does not exist." );
          }
         // Asking for another object's count while DSYRC is missing throws unchecked; for DSYRC
         // itself 0 is returned, so setupGlobal creates it.
         if( iObjName.equals("DSYRC") == false ) {

             String message = Messages.getText( Messages.DSYG001E, new Object[] {
                 new StringBuffer("Attempt to get ref count of ").append(iSchemaName)
                            .append(".").append(iObjName).append("(type ").append(iType)
                            .append(") when ").append("DSYRC").append(" does not exist.")

                    .toString()});
                logInternalError( getClass().getName(), "getRefCount", message );
              RuntimeException re = new RuntimeException(message);
              SimpleReplicationEngine.dumpStack(re);
              throw re;
         }

          refCount = 0;
           DSYUtilities.traceInfo( getClass().getName(), "getRefCount", "This is normal during the first subscription creation because the ref count table has not been created yet." );
        }


    if( DSYUtilities.tracingExit() ) {
        DSYUtilities.traceExit( getClass().getName(), "getRefCount",  new Object[] {iObjName, iType, String.valueOf(refCount) });
    }
    return refCount;

    }

    /**
     * Returns the DSYRC suffix for an object name of any type. When none exists, it inserts a type
     * 'H' row with count 0 and a new suffix, and String.valueOf stores a null schema as the text
     * "null". Since the row then exists, a following setRefCount updates it rather than inserting
     * another.
     */
    protected String getMasterSuffix(String iSchemaName, String iTableName)
    throws Exception
    {
    if( DSYUtilities.tracingEntry() ) {
        DSYUtilities.traceEntry( getClass().getName(), "getMasterSuffix", new Object[] {
            iSchemaName, iTableName
            });
    }
    String suffix = null;
    PreparedStatement stmt = null;

    try {
            String selectString = "SELECT suffix FROM DSYRC WHERE objName=?";
            stmt = master_.prepareStatement(selectString);
            stmt.setString(1, iTableName);
            if( DSYUtilities.tracingSQL() ) {
                DSYUtilities.traceSQL( getClass().getName(), "getMasterSuffix", null, selectString);
        }
            ResultSet rs = stmt.executeQuery();
            if( rs != null && rs.next() ) {
                suffix = rs.getString("suffix");
        }
            if( suffix == null ) {
                suffix = generateSuffix();
                String insertString = "INSERT INTO DSYRC(schemaName, objName, type, refCount, suffix) VALUES (?, ?, 'H', 0, ?)";
                if( DSYUtilities.tracingSQL()) {
                    DSYUtilities.traceSQL( getClass().getName(), "getMasterSuffix", null, insertString);
        }
                stmt.close();
                stmt = master_.prepareStatement(insertString);
                stmt.setString(1, String.valueOf(iSchemaName));
                stmt.setString(2, iTableName);
                stmt.setString(3, suffix);
                stmt.executeUpdate();
        }
    }
    catch(SQLException se) {
            DSYUtilities.traceInfo(getClass().getName(), "getMasterSuffix", new StringBuffer().append(se).append("iSchemaName=").append(iSchemaName).append("iTableName=").append(iTableName).toString());
            logDatabaseError( "getMasterSuffix", se );
            SimpleReplicationEngine.dumpStack(se);
            throw se;
    }
    finally {
            if( stmt != null ) {
                stmt.close();
        }
    }
    if( DSYUtilities.tracingExit() ) {
            DSYUtilities.traceExit(getClass().getName(), "getMasterSuffix", new Object[] {iSchemaName, iTableName, suffix });
    }
    return suffix;
} // End of class DominoTriggerReplicationEngine, method: protected String getMasterSuffix().

/**
 * Sets the current count of subscriptions referencing the specified object.
 * A count of zero or less removes the object's row; a missing row is inserted.
 * @param iSchemaName the schema of the object.
 * @param iObjName the name of the object whose count is to be set.
 * @param iType the object type.
 * @param iRefCount the count of subscriptions referencing the object.
 * @exception Exception if an error occurs.
 */
protected void setRefCount(String iSchemaName, String iObjName, String iType, int iRefCount)
throws Exception
{
    if( DSYUtilities.tracingEntry()) {
        DSYUtilities.traceEntry( getClass().getName(), "setRefCount", new Object[] {
            iObjName, iType, String.valueOf(iRefCount)
            });
    }
    PreparedStatement stmt = null;
    try {
      // A negative count is corrected to zero.
      if( iRefCount < 0 ) {
          if( DSYUtilities.tracingInfo() ) {
              traceInfo( "setRefCount", new StringBuffer("iRefCount==").append(iRefCount).append(", corrected to 0.").toString() );
      }
          iRefCount = 0;
    }
      int rowCount = 0;
    // Positive counts update the row, and zero deletes it. One affected row ends the work; more
    // than one throws; none leads to inserting a new row with a freshly generated suffix, which is
    // how DSYRC rows first appear in setupGlobal.
    if( iRefCount > 0 ) {
          stmt = master_.prepareStatement("UPDATE DSYRC SET refCount = ? WHERE objName=? AND type=?");
          stmt.setInt(1, iRefCount);
          stmt.setString(2, iObjName);
          stmt.setString(3, iType);
          rowCount = stmt.executeUpdate();
    }
      else {
          stmt = master_.prepareStatement("DELETE FROM DSYRC WHERE objName=? AND type=?");
          stmt.setString(1, iObjName);
          stmt.setString(2, iType);
          rowCount = stmt.executeUpdate();
    }
      if( rowCount != 1 ) {
          if( rowCount != 0 ) {
              String message = Messages.getText( Messages.DSYG001E, new Object[] {
                  new String("rowCount = " + rowCount)
              });
              logInternalError( getClass().getName(), "setRefCount", message );
            Exception e = new Exception(message);
              SimpleReplicationEngine.dumpStack(e);
            throw e;
      }
          String insertString = "INSERT INTO DSYRC (schemaName, objName, type, refCount, suffix) VALUES (?, ?, ?, ?, ?)";
        if( DSYUtilities.tracingSQL() ) {
              DSYUtilities.traceSQL( getClass().getName(), "setRefCount", null, insertString);
      }
          stmt.close();
          stmt = master_.prepareStatement(insertString);
          stmt.setString(1, String.valueOf(iSchemaName));
          stmt.setString(2, iObjName);
          stmt.setString(3, iType);
          stmt.setInt(4, iRefCount);
          stmt.setString(5, generateSuffix());
          stmt.executeUpdate();
    }
  }
    catch (SQLException se) {
        if( DSYUtilities.tracingInfo() ) {
            traceInfo( "setRefCount", new StringBuffer().append(getClass().getName()).append(".setRefCount")
                .append(se).append(" iObjName=").append(iObjName).
                append(" iType=").append(iType).append(" iRefCount=")
                .append(String.valueOf(iRefCount)).toString() );
    }
        logDatabaseError( "setRefCount", se );
        throw se;
  }
    finally {
        if( stmt != null ) {
            stmt.close();
        }
    }
    if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit( getClass().getName(), "setRefCount", new Object[] {
              iObjName, iType, String.valueOf(iRefCount)
        });
  }
}

/**
 * Example: with mirror suffix 987, fullName("CI", s, t) gives DSY.CI987, ignoring s and t; with
 * DSYRC suffix 654 for table T, fullName("DSYH", null, "T") gives DSYH654, ignoring the schema. CI
 * names depend on mirrorId_ and other names on the object name, and each lookup may insert a row
 * when none exists.
 */
public String fullName( String iPrefix, String iSchemaName, String iObjName ) throws Exception
{
    if( iPrefix.equals("CI") ) {
        return new StringBuffer("DSY").append('.').append(iPrefix).append(getMirrorSuffix()).toString();
}
    return new StringBuffer(iPrefix).append(getMasterSuffix(null, iObjName)).toString();
}

protected void deleteFromTable( Connection iCon, String iName ) throws SQLException
{
    if( DSYUtilities.tracingEntry() ) {
        DSYUtilities.traceEntry( getClass().getName(), "deleteFromTable", new Object[] {iName} );
}
    // Deletes every row. Failures are logged but not rethrown, so removal goes on to the drop that
    // follows.
    Statement stmt = iCon.createStatement();
    try {
        String sqlString = new StringBuffer("DELETE FROM ").append(iName).toString();
        if( DSYUtilities.tracingSQL() ) {
            DSYUtilities.traceSQL( getClass().getName(), "deleteFromTable", null, sqlString);
    }
        stmt.executeUpdate(sqlString);
  }
    catch (SQLException se) {
        logDatabaseError( "deleteFromTable", se );
  }
    finally {
        stmt.close();
  }
    if (DSYUtilities.tracingExit()) {
        DSYUtilities.traceExit( getClass().getName(), "deleteFromTable", new Object[] {iName});
  }
}

/**
 * Creates a subscription. It first creates the mirror tables in one mirror transaction, then the
 * master global tables and the per-table objects with master auto-commit on. Mirror work commits
 * only after every table is set up; a failure rolls back the mirror, releases both connections and
 * rethrows.
 */
public void setup(Sub iSubscription, List iRDbTableInfoSet)
throws Exception
{
    DSYUtilities.traceEntry( getClass().getName(), "setup", null);
    jdbcSubscription_ = (JdbcSub) iSubscription;
    masterDsyDatabase_ = ((DataSource) ((RDbSub) jdbcSubscription_).getMaster()).connect();
    mirrorDsyDatabase_ = ((DataSource) ((RDbSub) jdbcSubscription_).getMirror()).connect();

    try {

          master_ = masterDsyDatabase_.getConnection();
          mirror_ = mirrorDsyDatabase_.getConnection();

      try {


          try {
              // With auto-commit off, the new mirror tables and, later, the CI tables form one
              // transaction.
              mirror_.setAutoCommit(false);
              traceInfo( "setup", "*** setAutoCommit(false) for creating mirror tables. ***");
              Iterator iter = iRDbTableInfoSet.iterator();
              while( iter.hasNext() ) {
                  RDbTableInfo tableInfo = (RDbTableInfo) iter.next();

                  String createMirTabString = tableInfo.getCreateMirrorTableSQL();
                  traceInfo( "setup",
                      new StringBuffer("MDAC RDbTableInfo.getCreateMirrorTableSQL() returned: ")
                          .append(createMirTabString).toString() );
                  Statement stmt = mirror_.createStatement();
                  stmt.executeUpdate( createMirTabString );
                  stmt.close();
                  traceInfo( "setup", "Mirror table created." );
      }
      } // End of try loop for mirror-table creation.
          catch (Exception e) {
              traceInfo( "setup", new StringBuffer("during mirror-table creation, ").append(e).toString() );
              mirror_.rollback();
              throw e;

      }
          setupMasterTransactionForSetup();

          /* Setup the global tables ("DSYRC", "DSYMLD"). */
          setupGlobal();

          /* Set up individual tables. */
          Iterator iter = iRDbTableInfoSet.iterator();
          // The global tables must exist before setupTable, which reads and writes DSYRC and
          // DSYMLD for suffixes and counts.
          while( iter.hasNext() ) {
              RDbTableInfo tableInfo = (RDbTableInfo) iter.next();
              setupTable( tableInfo );
      }
    } // End of try loop for table creation.
      catch (Exception e) {
          traceInfo( "setup", new StringBuffer("Caught ").append(e).toString() );
          traceInfo( "setup", new StringBuffer("Rollback mirror transaction for ").append(e).toString() );
          mirror_.rollback();
          rollbackMasterTransactionForSetup();
          safelyReleaseConnection(masterDsyDatabase_, master_);
          safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
          throw e;
    }
      mirror_.commit();
      commitMasterTransactionForSetup();
  }
    finally {
      safelyReleaseConnection(masterDsyDatabase_, master_);
      safelyReleaseConnection(mirrorDsyDatabase_, mirror_);
}
    DSYUtilities.traceExit(getClass().getName(), "setup", null);
    }

    protected void dropTable( Connection iCon, String iTable ) throws SQLException
    {
        dropTableIndex( iCon, iTable, "TABLE" );
  }


    protected void dropIndex( Connection iCon, String iTable, String iIndex ) throws SQLException
    {
        // Only the index name goes into the statement; the table argument is not used.
        dropTableIndex( iCon, iIndex, "INDEX" );
  } // End of class DominoTriggerReplicationEngine, method: protected void dropIndex( Connection iCon, String iTable, String iIndex ) .


    protected void dropTableIndex( Connection iCon, String iName, String iType )
        throws SQLException {
 if( DSYUtilities.tracingEntry() ) {
     DSYUtilities.traceEntry( getClass().getName(), "dropTableIndex", new Object[] {iName, iType} );
}

 Statement stmt = null;
        try {
      stmt = iCon.createStatement();
            // Builds DROP <type> <name>, for example DROP TABLE DSYH654.
            String sqlString = new StringBuffer("DROP ").append(iType).append(' ').append(iName).toString();

            if( DSYUtilities.tracingSQL() ) {
                DSYUtilities.traceSQL( getClass().getName(), "dropTableIndex", null, sqlString);
       }

     stmt.executeUpdate( sqlString );
 }
 catch( SQLException se ) {
     // A failed drop is logged and otherwise ignored.
     logDatabaseError( "dropTableIndex", se );
  }
 finally {
     DBUtils.close(stmt);

 }
 if( DSYUtilities.tracingExit() ) {
     DSYUtilities.traceExit( getClass().getName(), "dropTableIndex", new Object[] {
         iName, iType
         });

  }
}  //end of protected void dropTableIndex( Connection iCon, String iName, String iType ).

    /**
     * Each of these three checks returns false for any exception.
     */
    protected boolean isNonexistentTriggerException(SQLException sqlException) {
        return false;
    }

    protected boolean isNonexistentIndexException(SQLException sqlException) {
        return false;
    }

    protected boolean isNonexistentTableException(SQLException sqlException) {
        return false;
    }

} // End of class DominoTriggerReplicationEngine.
