/*
 * Moves replication subscriptions from an original apply qualifier to a new one across three
 * databases: a control database, a mirror and a source. main checks the argument count and calls
 * migrate, which has init open the three connections into static fields. It then runs fixed steps
 * in order: renaming the qualifier in the mirror's tables, setting recapture, renaming in the
 * control database, preparing prune control rows in the source and mirror, and clearing the
 * mirror's capture restart state. Every step reads the shared static fields, so init must run
 * first and close resets them. Any exception skips the remaining steps, is printed, and the
 * connections are closed.
 */
package com.ibm.db2ess.tools;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Apply Qualifier changes for V7 > V8 Concurrent Migration
 */
public class DSYPostMigrateDPropRV7V8 {
    /**
     * Opened by init and closed and nulled by close; every step method reads these fields instead
     * of taking connections as parameters.
     */
    private static Connection control = null;
    private static Connection mirror = null;
    private static Connection source = null;
    /**
     * Uppercased aliases; besides messages, the mirror alias is written into prune control rows as
     * target server, control server and control alias.
     */
    private static String controlDb = null;
    private static String mirrorDb = null;
    private static String sourceDb = null;
    /**
     * Both qualifiers are uppercased in init; with ten arguments both hold the same value.
     */
    private static String origAq = null;
    private static String newAq = null;
    /**
     * True only when an eleventh argument gives a new qualifier; it gates the copying and
     * resetting of prune rows and the source recapture step.
     */
    private static boolean parallel = false;
    /**
     * Set from the source connection in init; picks the version-8 or the older copy path in
     * initSourcePruning and gates source recapture.
     */
    private static boolean v8source = false;

    /**
     * Copyright.
     */
    public static final String copyrightNotice = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corporation, 2004-2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Corp.";

    /**
     * Main routine.
     * 
     * @param args
     *            database aliases, users and passwords for control, mirror and source database, followed by the
     *            original and optionally the new apply qualifier
     */
    public static void main(String[] args) {
        // Throws before any connection is opened, so a wrong count touches no database.
        if (args.length != 10 && args.length != 11) {
            throw new IllegalArgumentException("Usage: " + DSYPostMigrateDPropRV7V8.class.getName()
                    + " <control_db_alias> <control_db_user> <control_db_password>"
                    + " <mirror_db_alias> <mirror_db_user> <mirror_db_password>"
                    + " <source_db_alias> <source_db_user> <source_db_password>"
                    + " <original_apply_qual> <new_apply_qual>");
        }

        // With ten arguments the original qualifier is passed as the new one and parallel is
        // false, so the renames set each qualifier to itself and every parallel-only step is
        // skipped.
        if (args.length == 10) {
            migrate(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[9],
                    false);
        } else {
            migrate(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10],
                    true);
        }
    }

    /**
     * Each close sits in its own try so a failure on one connection still lets the others close;
     * errors are dropped. Nulling the fields lets close run again harmlessly.
     */
    private static void close() {
        try {
            if (null != control) {
                control.close();
            }
        } catch (Exception ignore) {
        }
        try {
            if (null != mirror) {
                mirror.close();
            }
        } catch (Exception ignore) {
        }
        try {
            if (null != source) {
                source.close();
            }
        } catch (Exception ignore) {
        }

        control = null;
        mirror = null;
        source = null;
    }

    /**
     * Connections open in the order control, mirror, source; if one fails the exception reaches
     * migrate, whose finally closes those already opened. The version check needs the source
     * connection, so it follows it.
     */
    private static void init(String iCDbname, String iCUser, String iCPw, String iMDbname, String iMUser, String iMPw,
            String iSDbname, String iSUser, String iSPw, String iOrigAq, String iNewAq, boolean iParallel) throws Exception {
        controlDb = iCDbname.toUpperCase();
        control = DSYMigrateUtils.getDbConnection(controlDb, iCUser, iCPw);
        mirrorDb = iMDbname.toUpperCase();
        mirror = DSYMigrateUtils.getDbConnection(mirrorDb, iMUser, iMPw);
        sourceDb = iSDbname.toUpperCase();
        source = DSYMigrateUtils.getDbConnection(sourceDb, iSUser, iSPw);
        v8source = DSYMigrateUtils.isV8(source);
        origAq = iOrigAq.toUpperCase();
        newAq = iNewAq.toUpperCase();

        parallel = iParallel;
    }

    /**
     * Runs after updateDPropRAQ has already renamed the mirror's rows, which is why both updates
     * select on the new qualifier rather than the original.
     */
    private static void initMirrorPruning() throws SQLException, Exception {
        System.out.println("Preparing prune control tables in mirror database " + mirrorDb + ".");

        String sql1;
        Connection con;
        ArrayList<String> sql = new ArrayList<String>();

        if (parallel) {
            // migr V7 --> V8
            con = mirror;
            // The prune control rows, already renamed to the new qualifier, get their sync state
            // cleared and the control server set to the mirror.
            sql1 =
                    "UPDATE ASN.IBMSNAP_PRUNCNTL SET "
                            + "(APPLY_QUAL,SYNCHTIME,SYNCHPOINT,CNTL_SERVER,CNTL_ALIAS) "
                            + "= ('" + newAq + "',"
                            + "NULL,"
                            + "NULL,"
                            + "'"
                            + mirrorDb
                            + "',"
                            + "'"
                            + mirrorDb + "') WHERE APPLY_QUAL = '" + newAq + "'";
            sql.add(sql1);

            // Prune set rows get their synch time nulled and their synch point set to the fixed
            // hex literal.
            String sql2 =
                    "UPDATE ASN.IBMSNAP_PRUNE_SET SET "
                            + "(APPLY_QUAL,SYNCHTIME,SYNCHPOINT) "
                            + "= ('"
                            + newAq
                            + "',"
                            + "NULL,"
                            + "x'00000000000000000000') "
                            + "WHERE APPLY_QUAL = '" + newAq + "'";
            sql.add(sql2);

            DSYMigrateUtils.executeUpdates(con, sql);
        }

        // Checked whether or not parallel is set; a mirror with no row for the new qualifier
        // throws here, so setMirrorCaptureCold never runs.
        if (!newAqInPruncntlTable(mirror)) {
            throw new Exception("No prune control entry found in mirror database " + mirrorDb
                    + " for apply qualifier " + newAq + ".");
        }
    }

    /**
     * If the source still has rows under the original qualifier they are copied by version;
     * otherwise rows for the new qualifier must already exist. A source with neither throws.
     */
    private static void initSourcePruning() throws SQLException, Exception {
        System.out.println("Preparing prune control tables in source database " + sourceDb + ".");

        if (origAqInPruncntlTable(source)) {
            if (v8source) {
                initSourcePruningV8();
            } else {
                initSourcePruningV7();
            }
        } else if (!newAqInPruncntlTable(source)) {
            throw new Exception("No prune control entry found in source database " + sourceDb
                    + " for apply qualifiers " + origAq + " or " + newAq + ".");
        }
    }

    private static void initSourcePruningV7() throws SQLException {
        String sql;
        Connection con;

        // The copy runs only when no row for the new qualifier exists yet, so a rerun adds no
        // duplicates. Each original row is copied with the new qualifier and the mirror alias as
        // target and control server; the original rows stay. Without parallel nothing happens.
        if (parallel && !newAqInPruncntlTable(source)) { // migr V7 --> V8
            con = source;
            sql =
                    "INSERT INTO ASN.IBMSNAP_PRUNCNTL(TARGET_SERVER,TARGET_OWNER,TARGET_TABLE,"
                            + "SOURCE_OWNER,SOURCE_TABLE,SOURCE_VIEW_QUAL,APPLY_QUAL,SET_NAME,"
                            + "CNTL_SERVER,TARGET_STRUCTURE,CNTL_ALIAS) SELECT "
                            + "'"
                            + mirrorDb
                            + "',"
                            + "TARGET_OWNER,TARGET_TABLE,"
                            + "SOURCE_OWNER,SOURCE_TABLE,SOURCE_VIEW_QUAL,'"
                            + newAq
                            + "',"
                            + "SET_NAME,'" + mirrorDb + "'," + "TARGET_STRUCTURE,'" + mirrorDb + "' " + "FROM ASN.IBMSNAP_PRUNCNTL "
                            + "WHERE APPLY_QUAL = '" + origAq + "'";
            DSYMigrateUtils.executeUpdate(con, sql);
        }

    }

    /**
     * Besides the prune control copy, this also copies change table names, map IDs and prune set
     * rows. Each insert is queued only if its own table lacks rows for the new qualifier, so
     * either can be skipped alone; the queued statements run together on the source.
     */
    private static void initSourcePruningV8() throws SQLException {
        String sql1v8, sql2v8;
        Connection con;
        ArrayList<String> sql = new ArrayList<String>();

        if (parallel) { // migr V7 --> V8
            con = source;
            if (!newAqInPruncntlTable(source)) {
                // Each copied row gets MAP_ID = numeric MAX(MAP_ID) + 1 + its own MAP_ID, as text.
                // For example, with a maximum of 7, rows with MAP_ID 3 and 5 get 11 and 13. Every
                // new ID is above the current maximum, and rows with different IDs stay different.
                sql1v8 =
                        "INSERT INTO ASN.IBMSNAP_PRUNCNTL(TARGET_SERVER,TARGET_OWNER,TARGET_TABLE,"
                                + "SOURCE_OWNER,SOURCE_TABLE,SOURCE_VIEW_QUAL,APPLY_QUAL,SET_NAME,"
                                + "CNTL_SERVER,TARGET_STRUCTURE,CNTL_ALIAS,PHYS_CHANGE_OWNER,PHYS_CHANGE_TABLE,"
                                + "MAP_ID) SELECT "
                                + "'"
                                + mirrorDb
                                + "',"
                                + "TARGET_OWNER,TARGET_TABLE,"
                                + "SOURCE_OWNER,SOURCE_TABLE,SOURCE_VIEW_QUAL,'"
                                + newAq
                                + "',"
                                + "SET_NAME,'"
                                + mirrorDb
                                + "',"
                                + "TARGET_STRUCTURE,'"
                                + mirrorDb
                                + "',"
                                + "PHYS_CHANGE_OWNER,PHYS_CHANGE_TABLE,"
                                + "RTRIM(CHAR("
                                + "(SELECT MAX(CAST (MAP_ID AS INTEGER)) FROM ASN.IBMSNAP_PRUNCNTL) "
                                + "+ 1 + CAST (MAP_ID AS INTEGER) "
                                + ")) "
                                + "FROM ASN.IBMSNAP_PRUNCNTL "
                                + "WHERE APPLY_QUAL = '" + origAq + "'";
                sql.add(sql1v8);
            }

            if (!newAqInPruneSetTable(source)) {
                // Each prune set row under the original qualifier is copied with the mirror alias
                // as target server, the new qualifier, the same set name and the fixed hex synch
                // point.
                sql2v8 =
                        "INSERT INTO ASN.IBMSNAP_PRUNE_SET(TARGET_SERVER,APPLY_QUAL,SET_NAME,SYNCHPOINT) "
                                + "SELECT "
                                + "'"
                                + mirrorDb
                                + "',"
                                + "'"
                                + newAq
                                + "',"
                                + "SET_NAME,"
                                + "x'00000000000000000000' "
                                + "FROM ASN.IBMSNAP_PRUNE_SET "
                                + "WHERE APPLY_QUAL = '" + origAq + "'";
                sql.add(sql2v8);
            }

            DSYMigrateUtils.executeUpdates(con, sql);
        }
    }

    /**
     * Order matters: the mirror rename must come before initMirrorPruning, which looks for the new
     * qualifier there. The catch prints and does not rethrow, so main returns normally even after
     * a failure.
     */
    private static void migrate(String iCDbname, String iCUser, String iCPw, String iMDbname, String iMUser, String iMPw,
            String iSDbname, String iSUser, String iSPw, String iOrigAq, String iNewAq, boolean iParallel) {
        try {
            init(iCDbname, iCUser, iCPw, iMDbname, iMUser, iMPw, iSDbname, iSUser, iSPw, iOrigAq, iNewAq, iParallel);
            updateDPropRAQ();
            setMirrorRecapture();
            updateDB2eAQ();
            setSourceRecapture();
            initSourcePruning();
            initMirrorPruning();
            setMirrorCaptureCold();
            System.out.println("Post Data Propagator migration steps successful.");
        } catch (Exception x) {
            System.out.println(x.toString());
            x.printStackTrace();
            System.out.println("Post Data Propagator migration steps failed.");
        } finally {
            close();
        }
    }

    /**
     * Returns true when the count of rows with the new qualifier is above zero; the count query
     * always yields one row. It is used on both the mirror and the source.
     */
    private static boolean newAqInPruncntlTable(Connection iConn) throws SQLException {
        String sql;
        DSYDbObject dbObj = null;
        try {
            sql = "SELECT COUNT(*) FROM ASN.IBMSNAP_PRUNCNTL WHERE APPLY_QUAL = '" + newAq + "'";
            dbObj = DSYMigrateUtils.getDbObject(iConn, sql);
            dbObj.getResultSet().next();
            return (dbObj.getResultSet().getInt(1) > 0);
        } finally {
            if (null != dbObj) {
                dbObj.close();
            }
        }
    }

    /**
     * Same count test as newAqInPruncntlTable but on the prune set table; only the version-8
     * source path calls it.
     */
    private static boolean newAqInPruneSetTable(Connection iConn) throws SQLException {
        String sql;
        DSYDbObject dbObj = null;
        try {
            sql = "SELECT COUNT(*) FROM ASN.IBMSNAP_PRUNE_SET WHERE APPLY_QUAL = '" + newAq + "'";
            dbObj = DSYMigrateUtils.getDbObject(iConn, sql);
            dbObj.getResultSet().next();
            return (dbObj.getResultSet().getInt(1) > 0);
        } finally {
            if (null != dbObj) {
                dbObj.close();
            }
        }
    }

    /**
     * Count test for the original qualifier; it decides whether initSourcePruning copies rows or
     * only checks for new-qualifier rows.
     */
    private static boolean origAqInPruncntlTable(Connection iConn) throws SQLException {
        String sql;
        DSYDbObject dbObj = null;
        try {
            sql = "SELECT COUNT(*) FROM ASN.IBMSNAP_PRUNCNTL WHERE APPLY_QUAL = '" + origAq + "'";
            dbObj = DSYMigrateUtils.getDbObject(iConn, sql);
            dbObj.getResultSet().next();
            return (dbObj.getResultSet().getInt(1) > 0);
        } finally {
            if (null != dbObj) {
                dbObj.close();
            }
        }
    }

    /**
     * Runs last, after all qualifier changes. It deletes every row of the mirror's restart table,
     * since there is no WHERE, and sets the start mode in every capture parameter row.
     */
    private static void setMirrorCaptureCold() throws SQLException {
        System.out.println("Forcing capture coldstart on mirror database " + mirrorDb + ".");
        String sql;

        sql = "DELETE FROM ASN.IBMSNAP_RESTART";
        DSYMigrateUtils.executeUpdate(mirror, sql);

        sql = "UPDATE ASN.IBMSNAP_CAPPARMS SET STARTMODE='WARMSI'";
        DSYMigrateUtils.executeUpdate(mirror, sql);
    }

    private static void setMirrorRecapture() throws SQLException {
        System.out.println("Setting Recapture in mirror database " + mirrorDb + ".");
        setRecapture(mirror);
    }

    /**
     * Has no WHERE clause, so every registration row on the given connection gets RECAPTURE set to
     * Y.
     */
    private static void setRecapture(Connection iCon) throws SQLException {
        String sql;

        sql = "UPDATE ASN.IBMSNAP_REGISTER SET RECAPTURE='Y'";
        DSYMigrateUtils.executeUpdate(iCon, sql);
    }

    private static void setSourceRecapture() throws SQLException {
        // Only a parallel migration with a version-8 source sets recapture there; otherwise this
        // step prints nothing and does nothing.
        if (parallel && v8source) { // migr V7 --> V8
            System.out.println("Setting Recapture in source database " + sourceDb + ".");
            setRecapture(source);
        }
    }

    private static void updateDB2eAQ() throws SQLException {
        System.out.println("Setting new apply qualifier in control database " + controlDb + ".");
        String sql;

        // The control database keeps its own subscription table, which is renamed separately from
        // the mirror's replication tables.
        sql =
                "UPDATE DSY.REPL_SUBSCRIPTIONS SET APPLY_QUALIFIER='" + newAq
                        + "' WHERE APPLY_QUALIFIER = '" + origAq + "'";
        DSYMigrateUtils.executeUpdate(control, sql);
    }

    /**
     * Five renames with the same condition cover subscription sets, members, columns, prune sets
     * and prune control, and are sent together as one list to the mirror.
     */
    private static void updateDPropRAQ() throws SQLException {
        System.out.println("Setting new apply qualifier in mirror database " + mirrorDb + ".");
        ArrayList<String> sql = new ArrayList<String>();
        String sql1;
        String sql2;
        String sql3;
        String sql4;
        String sql5;

        sql1 = "UPDATE ASN.IBMSNAP_SUBS_SET SET APPLY_QUAL='" + newAq + "' WHERE APPLY_QUAL = '" 
            + origAq + "'";
        sql.add(sql1);

        sql2 = "UPDATE ASN.IBMSNAP_SUBS_MEMBR SET APPLY_QUAL='" + newAq + "' WHERE APPLY_QUAL = '" 
            + origAq + "'";
        sql.add(sql2);

        sql3 = "UPDATE ASN.IBMSNAP_SUBS_COLS SET APPLY_QUAL='" + newAq + "' WHERE APPLY_QUAL = '" 
            + origAq + "'";
        sql.add(sql3);

        sql4 = "UPDATE ASN.IBMSNAP_PRUNE_SET SET APPLY_QUAL='" + newAq 
            + "' WHERE APPLY_QUAL = '" + origAq + "'";
        sql.add(sql4);

        sql5 = "UPDATE ASN.IBMSNAP_PRUNCNTL SET APPLY_QUAL='" + newAq 
            + "' WHERE APPLY_QUAL = '" + origAq + "'";
        sql.add(sql5);

        DSYMigrateUtils.executeUpdates(mirror, sql);
    }
}
