package com.ibm.db2ess.lf;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.properties.DSYProperty;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.xmlscripting.RunXML;

import java.io.File;
import java.nio.file.Files;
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

    private static void apply(File home, String body) throws Exception {
        File script = new File(home, "lf.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + body + "</Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});
    }

    @Test
    public void createMakesAndDropRemovesLookupTables() throws Exception {
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("lf").toString());
        File home = new File(System.getProperty("db2.stub.home"));
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        String src = "jdbc:derby:" + new File(home, "LFSRC").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(src + ";create=true"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE NURSE.T1 (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20))");
            s.execute("CREATE TABLE NURSE.T2 (ID INT NOT NULL PRIMARY KEY, OWNER VARCHAR(20))");
            s.execute("CREATE TABLE NURSE.T3 (ID INT NOT NULL PRIMARY KEY, NOTE VARCHAR(20))");
            s.execute("INSERT INTO NURSE.T2 VALUES (1, 'nurse1')");
        }
        String mir = "jdbc:derby:" + new File(home, "LFMIR").getAbsolutePath();
        DriverManager.getConnection(mir + ";create=true").close();
        DSYPropertiesInstance.getSingleInstance().setProperty(
            new DSYProperty("DSYJdbcDriverList", "org.apache.derby.jdbc.EmbeddedDriver", "CS", null));

        StringBuffer tables = new StringBuffer();
        String[][] t = {{"T1", "NAME", "<WhereClauseMirrorToMobile>T1.ID IN (SELECT T2.ID FROM NURSE.T2 T2 WHERE T2.OWNER = 'nurse1')"
            + "</WhereClauseMirrorToMobile><JoinFilter>Y</JoinFilter>"}, {"T2", "OWNER", ""}, {"T3", "NOTE", ""}};
        for (String[] x : t)
            tables.append("<AddTable><SourceSchema>NURSE</SourceSchema><SourceTable>").append(x[0])
                .append("</SourceTable><TargetSchema>NURSE</TargetSchema><TargetTable>").append(x[0]).append("</TargetTable>")
                .append(x[2]).append("<AddColumn><SourceColumn>ID</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>")
                .append("<AddColumn><SourceColumn>").append(x[1])
                .append("</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn></AddTable>");
        apply(home, "<AddJdbcMaster><Database>" + src + "</Database><Driver>org.apache.derby.jdbc.EmbeddedDriver</Driver>"
            + "<UserId>nurse</UserId><Password>pw</Password></AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:LFMIR</Database><Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver>"
            + "<UserId>nurse</UserId><Password>pw</Password></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>LFSUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>" + src + "</MasterDb>"
            + "<MasterDriver>org.apache.derby.jdbc.EmbeddedDriver</MasterDriver><MirrorDb>jdbc:db2:LFMIR</MirrorDb>"
            + "<MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver>" + tables + "</AddJdbcSubscription>");
        assertEquals("2 tables, 13 triggers", lfObjects(mir));
        apply(home, "<AlterJdbcSubscription><Name>LFSUB</Name><JdbcSubscription><RemoveTable><TargetSchema>NURSE</TargetSchema>"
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

        apply(home, "<RemoveSubscription><Name>LFSUB</Name></RemoveSubscription>");
        assertEquals("0 tables, 0 triggers", lfObjects(mir));
    }
}
