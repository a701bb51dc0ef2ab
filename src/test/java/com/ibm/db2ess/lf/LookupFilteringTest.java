package com.ibm.db2ess.lf;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * RunXML -d adds a JDBC subscription whose domain table has a lookup filter on a second table
 * (RDbSub.create: LookupFiltering makes its LF tables and triggers on the mirror), a change of the
 * lookup table reaches its LF table, also after an edit removed a third table (RDbSub.edit: only that table's
 * lookup filtering is dropped), then the subscription is removed (RDbSub.drop: they are dropped again).
 */
public class LookupFilteringTest {

    /**
     * The mirror's LF tables and its Derby triggers: T1 of each TV table, lookup filtering's IN, and its D0, D1, SP,
     * which the stand-in makes as a Derby trigger per statement (2, 3 and 4).
     */
    private static String lfObjects(String url) throws Exception {
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
             ResultSet r = s.executeQuery("SELECT (SELECT COUNT(*) FROM SYS.SYSTABLES T, SYS.SYSSCHEMAS S WHERE T.SCHEMAID = S.SCHEMAID"
                 + " AND S.SCHEMANAME = 'DSY' AND T.TABLENAME LIKE 'LF%'), (SELECT COUNT(*) FROM SYS.SYSTRIGGERS) FROM SYSIBM.SYSDUMMY1")) {
            r.next();
            return r.getInt(1) + " tables, " + r.getInt(2) + " triggers";
        }
    }

    @Test
    public void createMakesAndDropRemovesLookupTables() throws Exception {
        controlDb();
        String src = derby("LFSRC"), mir = derby("LFMIR");
        query(src, "CREATE TABLE NURSE.T1 (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20))",
            "CREATE TABLE NURSE.T2 (ID INT NOT NULL PRIMARY KEY, OWNER VARCHAR(20))",
            "CREATE TABLE NURSE.T3 (ID INT NOT NULL PRIMARY KEY, NOTE VARCHAR(20))", "INSERT INTO NURSE.T2 VALUES (1, 'nurse1')");
        runXml(jdbcSubscription("LFSUB", src, "jdbc:db2:LFMIR", table("NURSE", "T1", "<WhereClauseMirrorToMobile>T1.ID IN "
            + "(SELECT T2.ID FROM NURSE.T2 T2 WHERE T2.OWNER = 'nurse1')</WhereClauseMirrorToMobile><JoinFilter>Y</JoinFilter>"
            + columns("ID", "NAME")) + table("NURSE", "T2", columns("ID", "OWNER")) + table("NURSE", "T3", columns("ID", "NOTE"))));
        assertEquals("2 tables, 13 triggers", lfObjects(mir));
        runXml("<AlterJdbcSubscription><Name>LFSUB</Name><JdbcSubscription><RemoveTable><TargetSchema>NURSE</TargetSchema>"
            + "<TargetTable>T3</TargetTable></RemoveTable></JdbcSubscription></AlterJdbcSubscription>");
        assertEquals("2 tables, 12 triggers", lfObjects(mir));

        // SP: the lookup row's old values become a 'D' row, its new ones an 'I' row, and IN's 'I' row of the old goes.
        StringBuffer lf = new StringBuffer();
        try (Connection c = DriverManager.getConnection(mir); Statement s = c.createStatement()) {
            s.executeUpdate("UPDATE NURSE.T2 SET OWNER = 'nurse2' WHERE ID = 1");
            ResultSet r = s.executeQuery("SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLENAME LIKE 'LF%' ORDER BY LENGTH(TABLENAME) DESC");
            r.next();
            for (r = s.executeQuery("SELECT DSYCHGTYPE || OWNER FROM DSY." + r.getString(1) + " ORDER BY 1"); r.next(); )
                lf.append(r.getString(1)).append(' ');
        }
        assertEquals("Dnurse1 Inurse2 ", lf.toString());

        runXml("<RemoveSubscription><Name>LFSUB</Name></RemoveSubscription>");
        assertEquals("0 tables, 0 triggers", lfObjects(mir));
    }
}
