/*
 * Each test builds a small Derby database in the temporary folder, writes a Tables file naming the
 * tables to migrate, runs MigrateCloudSync.main with driver, JDBC URL, Tables path and output
 * path, and inspects the XML script it writes. The checks cover the Order given to a table that
 * another references, escaping of ampersands in values, and which index entry survives when a
 * later index is skipped. Two tests also pass the script to the XML tool's validateXML, so the
 * output must be well-formed as well as contain the expected elements.
 */
package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.xmlscripting.XMLToolFactory;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MigrateCloudSync on a Derby source whose ORDERS table references CUSTOMER; the XML tool accepts its script. */
public class MigrateCloudSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void referencedTableIsOrderedFirst() throws Exception {
        // The database lives under the temporary folder, so each test starts with none of its
        // tables.
        String db = "jdbc:derby:" + new File(tmp.getRoot(), "acme").getPath();
        Connection c = DriverManager.getConnection(db + ";create=true");
        Statement s = c.createStatement();
        s.execute("create table CUSTOMER (ID int not null primary key, NAME varchar(30))");
        s.execute("create table ORDERS (ONO int not null primary key, CID int references CUSTOMER(ID))");
        c.close();
        File tables = tmp.newFile("Tables");
        // Orders is listed before customer, so any order in the output that puts CUSTOMER first
        // comes from the foreign key, not from this list.
        Files.write(tables.toPath(), "create publication acme\nadd table orders;\nadd table customer;\n".getBytes());
        File out = new File(tmp.getRoot(), "migrate.xml");

        // The last positional argument, nurse1, is expected to appear as the user added to
        // AcmeGroup in the script.
        MigrateCloudSync.main(new String[] {"-driver", "org.apache.derby.jdbc.EmbeddedDriver", "-jdbcurl", db,
            tables.getPath(), out.getPath(), "nurse1"});

        // All whitespace is stripped so the checks do not depend on how the script is indented or
        // broken into lines.
        String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8").replaceAll("\\s+", "");
        // ORDERS carries Order 3 and CUSTOMER Order 1, so the referenced table gets the lower
        // order even though ORDERS appears earlier in the text.
        assertTrue(xml, xml.contains("<TargetTable>CUSTOMER</TargetTable>") && xml.matches(
            ".*<TargetTable>ORDERS</TargetTable>.*<Order>3</Order>.*<TargetTable>CUSTOMER</TargetTable>.*<Order>1</Order>.*"));
        assertTrue(xml.contains("<AddUser><Name>nurse1</Name><UserGroup>AcmeGroup</UserGroup>"));
        try (FileInputStream in = new FileInputStream(out)) {
            XMLToolFactory.createXMLTool().validateXML(in);
        }
    }

    @Test
    public void passwordAndSubscriptionNameWithAmpersandGiveValidScript() throws Exception {
        // An ampersand in both the password and the subscription name must come out as &amp; for
        // the script to pass validateXML.
        File out = migrate(new String[] {"create table CUSTOMER (ID int not null primary key)"},
            "-password", "a&b", "-subname", "Acme & Co");

        String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<Password>a&amp;b</Password>") && xml.contains("<Name>Acme &amp; Co</Name>"));
        try (FileInputStream in = new FileInputStream(out)) {
            XMLToolFactory.createXMLTool().validateXML(in);
        }
    }

    @Test
    public void lastIndexIsKeptWhenASkippedSystemIndexComesAfterIt() throws Exception {
        // The second index has a quoted name with a hyphen, the case the test name calls a skipped
        // system index; the check expects ICITY's entry, written as CT over +CITY, to be kept.
        File out = migrate(new String[] {"create table CUSTOMER (ID int not null primary key, NAME varchar(30), CITY varchar(30))",
            "create index ICITY on CUSTOMER(CITY)", "create index \"ab-1\" on CUSTOMER(NAME)"});

        String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8").replaceAll("\\s+", "");
        assertTrue(xml, xml.contains("<AddIndex><Name>CT</Name><ColNames>+CITY;</ColNames></AddIndex>"));
    }

    /** Runs the tool with the given flags on table CUSTOMER of a Derby source made by the given DDL. */
    private File migrate(String[] ddl, String... flags) throws Exception {
        String db = "jdbc:derby:" + new File(tmp.getRoot(), "acme").getPath();
        Connection c = DriverManager.getConnection(db + ";create=true");
        for (String d : ddl) c.createStatement().execute(d);
        c.close();
        File tables = tmp.newFile("Tables");
        // Only customer is listed, so the script covers that one table.
        Files.write(tables.toPath(), "add table customer;\n".getBytes());
        File out = new File(tmp.getRoot(), "migrate.xml");
        // Flags go first and the fixed driver, URL and file arguments follow, so each test passes
        // only the options it varies.
        List<String> args = new ArrayList<>(Arrays.asList(flags));
        args.addAll(Arrays.asList("-driver", "org.apache.derby.jdbc.EmbeddedDriver", "-jdbcurl", db, tables.getPath(), out.getPath()));
        MigrateCloudSync.main(args.toArray(new String[0]));
        return out;
    }
}
