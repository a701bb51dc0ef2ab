/*
 * Two tests build ASN replication control tables in scratch mirror, source and control databases,
 * run DSYPostMigrateDPropRV7V8.main, and read the mirror back. The first passes only the old apply
 * qualifier and checks recapture, start mode and the restart table. The second also passes a new
 * qualifier and checks the mirror's prune control row. Every database is opened through db, with
 * the same user and password that main receives.
 */
package com.ibm.db2ess.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/** The post-migration step moves the mirror's apply qualifier, sets recapture and forces a capture warm start. */
public class DSYPostMigrateDPropRV7V8Test {

    /**
     * create=true lets the first connection create each database, and the fixed credentials u/p
     * match those passed to main.
     */
    private static Connection db(String name) throws Exception {
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        return DriverManager.getConnection("jdbc:db2:" + name + ";create=true", "u", "p");
    }

    @Test
    public void renamesTheApplyQualifierOnTheMirror() throws Exception {
        TestSupport.home();
        String[] asn = {"CREATE TABLE ASN.IBMSNAP_PRUNCNTL(APPLY_QUAL VARCHAR(18))", "INSERT INTO ASN.IBMSNAP_PRUNCNTL VALUES('OLDAQ')",
            "CREATE TABLE ASN.IBMSNAP_PRUNE_SET(APPLY_QUAL VARCHAR(18))", "CREATE TABLE ASN.IBMSNAP_SUBS_SET(APPLY_QUAL VARCHAR(18))",
            "CREATE TABLE ASN.IBMSNAP_SUBS_MEMBR(APPLY_QUAL VARCHAR(18))", "CREATE TABLE ASN.IBMSNAP_SUBS_COLS(APPLY_QUAL VARCHAR(18))",
            "CREATE TABLE ASN.IBMSNAP_REGISTER(RECAPTURE CHAR(1))", "INSERT INTO ASN.IBMSNAP_REGISTER VALUES('N')",
            "CREATE TABLE ASN.IBMSNAP_RESTART(X INTEGER)", "INSERT INTO ASN.IBMSNAP_RESTART VALUES(1)",
            "CREATE TABLE ASN.IBMSNAP_CAPPARMS(STARTMODE VARCHAR(8))", "INSERT INTO ASN.IBMSNAP_CAPPARMS VALUES('COLD')"};
        // Mirror and source get the same tables and rows: OLDAQ in IBMSNAP_PRUNCNTL, RECAPTURE
        // 'N', one restart row and STARTMODE COLD. Any difference read afterwards therefore comes
        // from the migration.
        for (String name : new String[] {"PMMIR", "PMSRC"})
            try (Connection c = db(name); Statement s = c.createStatement()) {
                for (String sql : asn)
                    s.execute(sql);
            }
        try (Connection c = db("PMCTL"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE DSY.REPL_SUBSCRIPTIONS(APPLY_QUALIFIER VARCHAR(18))");
            s.execute("INSERT INTO DSY.REPL_SUBSCRIPTIONS VALUES('OLDAQ')");
        }

        // Arguments are the control, mirror and source database, each followed by user and
        // password, then the qualifier, given in lower case while the rows hold OLDAQ.
        DSYPostMigrateDPropRV7V8.main(new String[] {"PMCTL", "u", "p", "PMMIR", "u", "p", "PMSRC", "u", "p", "oldaq"});

        try (Connection c = db("PMMIR"); Statement s = c.createStatement()) {
            // Yields one row per prune control row still on OLDAQ, concatenating RECAPTURE,
            // STARTMODE and the restart row count. For example, 'Y' + 'WARMSI' + '0' gives
            // YWARMSI0, meaning N became Y, COLD became WARMSI and the restart row was removed;
            // trim drops the padding CHAR adds to the count.
            ResultSet rs = s.executeQuery("SELECT (SELECT RECAPTURE FROM ASN.IBMSNAP_REGISTER) || (SELECT STARTMODE FROM ASN.IBMSNAP_CAPPARMS)"
                + " || CHAR((SELECT COUNT(*) FROM ASN.IBMSNAP_RESTART)) FROM ASN.IBMSNAP_PRUNCNTL WHERE APPLY_QUAL='OLDAQ'");
            rs.next();
            assertEquals("YWARMSI0", rs.getString(1).trim());
        }
    }

    @Test
    public void aNewQualifierPointsTheMirrorsPruneControlAtTheMirror() throws Exception {
        TestSupport.home();
        // The mirror's prune control row starts on OLDAQ with a timestamp, a synch point and V7SRV
        // as control server and alias. The source's IBMSNAP_PRUNCNTL holds a single NEWAQ row.
        try (Connection c = db("PPMIR"); Statement s = c.createStatement()) {
            for (String sql : new String[] {"CREATE TABLE ASN.IBMSNAP_SUBS_SET(APPLY_QUAL VARCHAR(18))",
                "CREATE TABLE ASN.IBMSNAP_SUBS_MEMBR(APPLY_QUAL VARCHAR(18))", "CREATE TABLE ASN.IBMSNAP_SUBS_COLS(APPLY_QUAL VARCHAR(18))",
                "CREATE TABLE ASN.IBMSNAP_PRUNE_SET(APPLY_QUAL VARCHAR(18), SYNCHTIME TIMESTAMP, SYNCHPOINT CHAR(10) FOR BIT DATA)",
                "INSERT INTO ASN.IBMSNAP_PRUNE_SET VALUES('OLDAQ', CURRENT TIMESTAMP, X'01010101010101010101')",
                "CREATE TABLE ASN.IBMSNAP_PRUNCNTL(APPLY_QUAL VARCHAR(18), SYNCHTIME TIMESTAMP, SYNCHPOINT CHAR(10) FOR BIT DATA,"
                    + " CNTL_SERVER VARCHAR(18), CNTL_ALIAS VARCHAR(8))",
                "INSERT INTO ASN.IBMSNAP_PRUNCNTL VALUES('OLDAQ', CURRENT TIMESTAMP, X'01010101010101010101', 'V7SRV', 'V7SRV')",
                "CREATE TABLE ASN.IBMSNAP_REGISTER(RECAPTURE CHAR(1))", "CREATE TABLE ASN.IBMSNAP_RESTART(X INTEGER)",
                "CREATE TABLE ASN.IBMSNAP_CAPPARMS(STARTMODE VARCHAR(8))"})
                s.execute(sql);
        }
        try (Connection c = db("PPSRC"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE ASN.IBMSNAP_PRUNCNTL(APPLY_QUAL VARCHAR(18))");
            s.execute("INSERT INTO ASN.IBMSNAP_PRUNCNTL VALUES('NEWAQ')");
        }
        try (Connection c = db("PPCTL"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE DSY.REPL_SUBSCRIPTIONS(APPLY_QUALIFIER VARCHAR(18))");
        }

        // The extra trailing argument, newaq, is the new qualifier that this variant moves the
        // mirror's rows to.
        DSYPostMigrateDPropRV7V8.main(new String[] {"PPCTL", "u", "p", "PPMIR", "u", "p", "PPSRC", "u", "p", "oldaq", "newaq"});

        try (Connection c = db("PPMIR"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT CNTL_SERVER, SYNCHTIME FROM ASN.IBMSNAP_PRUNCNTL WHERE APPLY_QUAL='NEWAQ'");
            rs.next();
            // A null SYNCHTIME prints as "null" when concatenated, so the expected string means
            // the row on NEWAQ names PPMIR as control server and has SYNCHTIME cleared.
            assertEquals("PPMIR null", rs.getString(1) + " " + rs.getString(2));
        }
    }
}
