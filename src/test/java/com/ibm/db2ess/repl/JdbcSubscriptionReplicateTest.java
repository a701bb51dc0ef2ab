package com.ibm.db2ess.repl;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.xmlscripting.RunXML;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * RunXML -d adds a JDBC subscription of two tables of a db2j (Derby) source, which builds the
 * source triggers, the mirror tables and their replication tables and copies the rows; Replicate
 * then carries an insert, an update and a delete on the source to the mirror.
 */
public class JdbcSubscriptionReplicateTest {

    @Test
    public void subscriptionFillsTheMirrorAndReplicateCarriesTheChanges() throws Exception {
        DSYDatabase.setRunningInServer(false);
        BlockMechanism.destroySingleInstance();
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
        String home = System.getProperty("db2.stub.home");
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + home + "/RSRCDB;create=true");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE SHOP.ITEMS(ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20), QTY INT)");
            s.execute("CREATE TABLE SHOP.ORDERS(OID INT NOT NULL PRIMARY KEY, ITEM INT, AMOUNT DECIMAL(8,2))");
            s.execute("INSERT INTO SHOP.ITEMS VALUES (1, 'pen', 2), (2, 'cup', 5)");
            s.execute("INSERT INTO SHOP.ORDERS VALUES (10, 1, 3.50), (11, 2, 7.25)");
        }
        DriverManager.getConnection("jdbc:derby:" + home + "/RMIRDB;create=true").close();

        StringBuffer tables = new StringBuffer();
        String[][] cols = {{"ITEMS", "ID", "NAME", "QTY"}, {"ORDERS", "OID", "ITEM", "AMOUNT"}};
        for (String[] t : cols) {
            tables.append("<AddTable><SourceSchema>SHOP</SourceSchema><SourceTable>").append(t[0])
                .append("</SourceTable><TargetSchema>SHOP</TargetSchema><TargetTable>").append(t[0]).append("</TargetTable>");
            for (int i = 1; i < t.length; i++)
                tables.append("<AddColumn><SourceColumn>").append(t[i])
                    .append("</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>");
            tables.append("</AddTable>");
        }
        File script = new File(home, "jdbcsub.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>jdbc:db2j:RSRCDB</Database><Driver>com.ibm.db2j.jdbc.DB2jDriver</Driver>"
            + "<UserId>shop</UserId><Password>pw</Password></AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:RMIRDB</Database><Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver>"
            + "<UserId>mir</UserId><Password>pw</Password></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>RSHOP_SUB</Name><SubAdapter>DSYJDBC</SubAdapter>"
            + "<MasterDb>jdbc:db2j:RSRCDB</MasterDb><MasterDriver>com.ibm.db2j.jdbc.DB2jDriver</MasterDriver>"
            + "<MirrorDb>jdbc:db2:RMIRDB</MirrorDb><MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver>"
            + "<TargetDb>SHOPDB</TargetDb>" + tables + "</AddJdbcSubscription></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});
        assertEquals("1 pen 2,2 cup 5", rows("SELECT * FROM SHOP.ITEMS ORDER BY ID"));

        try (Connection c = DriverManager.getConnection("jdbc:db2j:RSRCDB"); Statement s = c.createStatement()) {
            s.execute("INSERT INTO SHOP.ITEMS VALUES (3, 'ink', 9)");
            s.execute("UPDATE SHOP.ITEMS SET QTY = 7 WHERE ID = 2");
            s.execute("DELETE FROM SHOP.ORDERS WHERE OID = 10");
        }
        Replicate.main(new String[] {"jdbc:db2:RMIRDB"});
        assertEquals("1 pen 2,2 cup 7,3 ink 9", rows("SELECT * FROM SHOP.ITEMS ORDER BY ID"));
        assertEquals("11 2 7.25", rows("SELECT * FROM SHOP.ORDERS"));
    }

    private static String rows(String sql) throws Exception {
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        StringBuffer b = new StringBuffer();
        try (Connection c = DriverManager.getConnection("jdbc:db2:RMIRDB");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                b.append(b.length() > 0 ? "," : "");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    b.append(i > 1 ? " " : "").append(rs.getString(i));
            }
        }
        return b.toString();
    }
}
