package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;
import com.ibm.db2ess.metadata.datasrc.DB2TableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * This class takes care of initializing and processing each table being replicated to a particular
 *  Mirror database.
 */
class DProprTableEngine_7 {
    public static final String copyrightNotice =
            "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    //Class Constants
    private final static String CLASSNAME = "DProprTableEngine_7";

    //Instance Variables
    private DProprReplicationEngine myHero_ = null;
    private DB2DbInfo myDbInfo_;
    private DB2TableInfo myTableInfo_;

    private String myDatabaseName_ = null; //store passed in value
    private String myMirrorSchema_ = null; //store the passed in value
    private String myMirrorName_ = null; //store the passed in value
    private String myCDName_ = null; //the fully qualified CD table name
    private String myViewName_ = null; //the fully qualified suffixed WhereView
    private String mySchema_ = null; //the DSY Schema

    private String pKStringQ2_ = null;
    private String pKStringQ8_ = null;

    private String pruneCDSQLString_ = null;
    private String rejectsSQLString_ = null;
    private String updatesSQLString_ = null;
    private String insertsSQLString_ = null;
    private String deletesSQLString_ = null;

    /**
     * Constructor for the DProprTableEngine object.
     *
     * @param iTableInfo metadata relating to the table to be replicated..
     */
    public DProprTableEngine_7(DB2TableInfo iTableInfo) {

        // The trace argument array is built only when constructor tracing is on.
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor(CLASSNAME, new Object[] { iTableInfo });
        }

        // The table info must also be an RDbTableInfo and a SubTable, and its database info a
        // DB2DbInfo and an RDbInfo. Otherwise these casts throw ClassCastException.
        myDbInfo_ = (DB2DbInfo) ((RDbTableInfo) iTableInfo).getDbInfo();
        myTableInfo_ = iTableInfo;
        myDatabaseName_ = ((RDbInfo) myDbInfo_).getDatabase();

        myMirrorSchema_ = ((SubTable) iTableInfo).getTargetSchema();
        myMirrorName_ = ((SubTable) iTableInfo).getTargetTable();
        mySchema_ = "DSY";

        myCDName_ = myTableInfo_.getChangedDataTableName();
    }

    /**
     * Get the IdentifyDeletes SQL string.
     *
     * @return String Delete SQL string.
     */
    String getIdentifyDeletesSQL() {
        return deletesSQLString_;
    }

    /**
     * Get the IdentifyInserts SQL string
     *
     * @return String Inserts SQL string.
     */
    String getIdentifyInsertsSQL() {
        return insertsSQLString_;
    }

    /**
     * Get the IdentifyRejects SQL string
     *
     * @return String Rejects SQL string.
     */
    String getIdentifyRejectsSQL() {
        return rejectsSQLString_;
    }

    /**
     * Get the IdentifyUpdates SQL string
     *
     * @return String Updates SQL String
     */
    String getIdentifyUpdatesSQL() {
        return updatesSQLString_;
    }

    /**
     * Initialize the TableEngine before starting to replicate.
     *
     * @param iHero          the table engine's hero.
     * @param iConn          Database connection.
     * @exception DProprException if no TableMapper object is found.
     * @exception SQLException SQL Error.
     */
    void initialize(DProprReplicationEngine iHero, Connection iConn) throws DProprException, SQLException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "initialize", new Object[] { iHero, iConn });
        }

        myHero_ = iHero;

        // Build the primary key predicate
        List tPKCols = ((RDbTableInfo) myTableInfo_).getSourcePrimaryKeyColumns();
        // The key columns are the source table's primary key columns, and their order fixes the
        // column order in both key lists.
        int tPKCount = tPKCols.size();

        StringBuffer tPKBufferQ8 = new StringBuffer();
        StringBuffer tPKBufferQ2 = new StringBuffer();

        // Builds both key lists in one pass. For key columns A and B, pKStringQ2_ becomes " q2.A,
        // q2.B" and pKStringQ8_ becomes "q8.A = q9.A AND q8.B = q9.B". With no key columns, both
        // stay empty.
        for (int i = 0; i < tPKCount; i++) {
            String tColName = ((RDbColumnInfo) tPKCols.get(i)).getName();
            tPKBufferQ2.append(" q2." + tColName);
            tPKBufferQ8.append("q8." + tColName + " = " + "q9." + tColName);

            if (i < tPKCount - 1) {
                tPKBufferQ2.append(",");
                tPKBufferQ8.append(" AND ");
            }
        }

        pKStringQ2_ = tPKBufferQ2.toString();
        pKStringQ8_ = tPKBufferQ8.toString();

        // Verify we have a TableMapper object
        String sufStr_ = TableMapper.getSuffix(myDatabaseName_, myMirrorSchema_, myMirrorName_);

        // If no suffix exists for this database, mirror schema and mirror name, initialization
        // stops here and the prune and reject SQL stay null.
        if (sufStr_ == null)
        {
            throw new DProprException("TableMapper object not found.");
        }

        // There is no WHERE clause, so pruning removes every row of the change-data table.
        pruneCDSQLString_ = "DELETE FROM " + myCDName_;

        // Reject query: selects the key columns of change-data rows whose unit of work, matched on
        // IBMSNAP_UOWID, has a reject code other than '0'. It is built only after the suffix
        // check, so it stays null when initialize throws.
        rejectsSQLString_ =
                "SELECT "
                        + pKStringQ2_
                        + " FROM "
                        + myCDName_
                        + " q2, "
                        + "ASN.IBMSNAP_UOW U WHERE q2.IBMSNAP_UOWID "
                        + "= U.IBMSNAP_UOWID AND U.IBMSNAP_APPLY_QUAL = '' "
                        + "AND U.IBMSNAP_REJ_CODE <> '0'";

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "initialize", null);
        }
    }

    /**
     * prunes the Change Data table for a particular table being replicated.
     *
     * Note: connection passed in ought to be the same as that used to synchronize the table being mirrored
     */

    private void pruneCDTable(Connection iConnection) throws SQLException {

        Statement stmt = null;

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "pruneCDTable", new Object[] { iConnection });
        }

        try {
            stmt = iConnection.createStatement();
            if (DSYUtilities.tracingSQL()) {
                DSYUtilities.traceSQL(CLASSNAME, "pruneCDTable", null, pruneCDSQLString_);
            }
            // This method never commits; whether the delete is committed depends on the caller's
            // connection settings.
            stmt.executeUpdate(pruneCDSQLString_);
        } catch (SQLException e) {
            // Logs DSYD022E with the change-data table and database names, passing the database
            // name again on its own. It then rethrows, so the caller sees the original failure.
            String[] msgArgs = { myCDName_, myDatabaseName_ };
            DSYDatabase.getSingleInstance().logDatabasename(Messages.DSYD022E, msgArgs, msgArgs[1]);
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "pruneCDTable", e);
            }
            throw e;
        } finally {
            // Close errors are swallowed so they never replace the exception being rethrown.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception s) {}

        }

        // Exit is traced only when the delete succeeded.
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME, "pruneCDTable", null);
        }
    }

    /**
     * Prunes the Change Data table once replication of the table is complete.
     */

    void replicateComplete(Connection iConnection) throws SQLException {

        pruneCDTable(iConnection);
    }

    /**
     * Gracefully shut down the TableEngine.
     */
    void shutdown() {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "shutdown", null);
        }

        // Only object references are cleared, so the built SQL strings stay readable through the
        // getters. A later initialize would fail on the null table info.
        myHero_ = null;
        myDbInfo_ = null;
        myTableInfo_ = null;
    }
}
