package com.ibm.db2ess.repl;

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
 * The ResetDevice job on the mirror of a JDBC subscription: the device's rows (key type_id) go from
 * the mirror's session monitor and client view table, another device's rows stay.
 */
public class ResetDeviceTest {

    private static String column(Statement s, String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        try (ResultSet r = s.executeQuery(sql)) {
            while (r.next())
                b.append(r.getString(1)).append(';');
        }
        return b.toString();
    }

    @Test
    public void clearsOneDeviceInMirror() throws Exception {
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("reset").toString());
        File home = new File(System.getProperty("db2.stub.home"));
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        String src = "jdbc:derby:" + new File(home, "RDSRC").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(src + ";create=true"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE DB2ADMIN.T (ID INT NOT NULL PRIMARY KEY)");
        }
        DriverManager.getConnection("jdbc:derby:" + new File(home, "RDMIR").getAbsolutePath() + ";create=true").close();
        DSYPropertiesInstance.getSingleInstance().setProperty(
            new DSYProperty("DSYJdbcDriverList", "org.apache.derby.jdbc.EmbeddedDriver", "CS", null));
        File script = new File(home, "reset.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>" + src + "</Database><Driver>org.apache.derby.jdbc.EmbeddedDriver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password></AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:RDMIR</Database><Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>RDSUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>" + src + "</MasterDb>"
            + "<MasterDriver>org.apache.derby.jdbc.EmbeddedDriver</MasterDriver><MirrorDb>jdbc:db2:RDMIR</MirrorDb>"
            + "<MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver><AddTable><SourceSchema>DB2ADMIN</SourceSchema>"
            + "<SourceTable>T</SourceTable><TargetSchema>DB2ADMIN</TargetSchema><TargetTable>T</TargetTable>"
            + "<AddColumn><SourceColumn>ID</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>"
            + "</AddTable></AddJdbcSubscription></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});

        try (Connection c = DriverManager.getConnection("jdbc:db2:RDMIR"); Statement s = c.createStatement()) {
            String cv = "DSY.CV" + column(s, "SELECT SUFFIX FROM DSY.TABLESUFFIX").replace(";", "");
            s.executeUpdate("INSERT INTO DSY.SESSIONMONITOR VALUES ('u1', '7_dev1', 'S', 3, 8, 0), ('u2', '7_dev2', 'S', 5, 8, 0)");
            s.executeUpdate("INSERT INTO " + cv + " (CLIENT, STAGE_VERSION, OUT_VERSION) VALUES ('7_dev1', 1, 1), ('7_dev2', 1, 1)");

            ResetDevice.main(new String[] {"7", "dev1"});

            assertEquals("7_dev2;", column(s, "SELECT DEVICE_ID FROM DSY.SESSIONMONITOR"));
            assertEquals("7_dev2;", column(s, "SELECT CLIENT FROM " + cv));
        }
    }
}
