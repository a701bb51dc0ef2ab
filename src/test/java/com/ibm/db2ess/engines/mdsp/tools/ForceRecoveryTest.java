package com.ibm.db2ess.engines.mdsp.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.engines.mdsp.rdb.RelMdspEncoder;
import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/** ForceRecovery replays the input the device left in the store into the mirror's staging table and ends the session. */
public class ForceRecoveryTest {

    public static final String SUB_ID = "21000000000000000000000003";

    /**
     * A JDBC subscription RCSUB (table APP.PATIENTS, mirror RCMIR) of group RCGRP, and for the given
     * user and device a session 5 left in state 4 (staging) whose input store holds one inserted row.
     */
    public static void prepare(String user, String dev, int id) throws Exception {
        File home = controlDb();
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB", "u", "p"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM DSY.SUBSCRIPTIONS WHERE NAME='RCSUB'");
            rs.next();
            if (rs.getInt(1) == 0) {
                s.execute("INSERT INTO DSY.JDBC_MASTER(ID, DATABASE, DRIVER, USERID, PASSWORD) VALUES(X'21000000000000000000000001', 'jdbc:db2:RCSRC', 'COM.ibm.db2.jdbc.app.DB2Driver', 'u', 'p')");
                s.execute("INSERT INTO DSY.JDBC_MIRROR(ID, DATABASE, DRIVER, USERID, PASSWORD) VALUES(X'21000000000000000000000002', 'jdbc:db2:RCMIR', 'COM.ibm.db2.jdbc.app.DB2Driver', 'u', 'p')");
                s.execute("INSERT INTO DSY.SUBSCRIPTIONS(ID, NAME, ADAPTER_ID) VALUES(X'" + SUB_ID + "', 'RCSUB', X'00000000000000000000000002')");
                s.execute("INSERT INTO DSY.JDBC_SUBSCRIPTIONS(SUBSCRIPTION_ID, JDBC_MASTER_ID, JDBC_MIRROR_ID) VALUES(X'" + SUB_ID + "', X'21000000000000000000000001', X'21000000000000000000000002')");
                s.execute("INSERT INTO DSY.REPL_SUB_TABLES(ID, SUBSCRIPTION_ID, SOURCE_SCHEMA, SOURCE_TABLE, TARGET_SCHEMA, TARGET_TABLE) VALUES(X'21000000000000000000000004', X'" + SUB_ID + "', 'APP', 'PATIENTS', 'APP', 'PATIENTS')");
                s.execute("INSERT INTO DSY.RDB_SUB_COLUMNS(ID, REPL_SUB_TABLE_ID, SOURCE, TARGET, \"KEY\") VALUES(X'21000000000000000000000008', X'21000000000000000000000004', 'ID', 'ID', 'Y')");
                s.execute("INSERT INTO DSY.RDB_SUB_COLUMNS(ID, REPL_SUB_TABLE_ID, SOURCE, TARGET, \"KEY\") VALUES(X'21000000000000000000000009', X'21000000000000000000000004', 'NAME', 'NAME', 'N')");
                s.execute("INSERT INTO DSY.APPLICATIONS(ID, NAME) VALUES(X'21000000000000000000000005', 'RCAPP')");
                s.execute("INSERT INTO DSY.APPLICATION_SUBS(APPLICATION_ID, SUBSCRIPTION_ID) VALUES(X'21000000000000000000000005', X'" + SUB_ID + "')");
                s.execute("INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'21000000000000000000000006', 'RCGRP')");
                s.execute("INSERT INTO DSY.GROUP_APPLICATIONS(GROUP_ID, APPLICATION_ID) VALUES(X'21000000000000000000000006', X'21000000000000000000000005')");
                for (String db : new String[] {"RCSRC", "RCMIR"})
                    try (Connection d = DriverManager.getConnection("jdbc:derby:" + new File(home, db).getAbsolutePath() + ";create=true");
                         Statement t = d.createStatement()) {
                        t.execute("CREATE TABLE APP.PATIENTS(ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20))");
                        if (db.equals("RCMIR")) {
                            t.execute("CREATE TABLE DSY.SESSIONMONITOR(CLIENT_NAME VARCHAR(254) NOT NULL, DEVICE_ID VARCHAR(56) NOT NULL, SUBSCRIPTION_ID VARCHAR(26) NOT NULL, SESSIONNUM INTEGER, STATE INTEGER, SWVER INTEGER, PRIMARY KEY(DEVICE_ID, SUBSCRIPTION_ID))");
                            t.execute("CREATE TABLE DSY.REPLICATIONSTATE(SWVER INT NOT NULL, STATE INTEGER NOT NULL DEFAULT 0, UPDATETIME TIMESTAMP NOT NULL DEFAULT CURRENT TIMESTAMP)");
                            t.execute("INSERT INTO DSY.REPLICATIONSTATE(SWVER) VALUES(3)");
                            t.execute("CREATE TABLE DSY.TABLESUFFIX(SCHEMANAME VARCHAR(128) NOT NULL, MIRRORTBLNAME VARCHAR(128) NOT NULL, SUFFIX CHAR(16), PRIMARY KEY(SCHEMANAME, MIRRORTBLNAME))");
                            t.execute("INSERT INTO DSY.TABLESUFFIX VALUES('APP', 'PATIENTS', '001')");
                            t.execute("CREATE TABLE DSY.CV001(CLIENT VARCHAR(60) NOT NULL PRIMARY KEY, STAGE_VERSION INT NOT NULL, OUT_VERSION INT NOT NULL)");
                            t.execute("CREATE TABLE DSY.ST001(CLIENT VARCHAR(60) NOT NULL, OP CHAR(1) NOT NULL, \"$ID\" INTEGER NOT NULL, \"$NAME\" VARCHAR(20), ACCEPT INT NOT NULL DEFAULT -1, SWVER INT NOT NULL, REJECTCODE VARCHAR(40) NOT NULL DEFAULT '', PRIMARY KEY(\"$ID\", SWVER, CLIENT))");
                        }
                    }
            }
            String cid = "X'210000000000000000000000" + Integer.toHexString(0x10 + id) + "'";
            s.execute("INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME, PASSWORD) VALUES(" + cid + ", X'21000000000000000000000006', '" + user + "', 'pw')");
            s.execute("INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID, VERSION) VALUES('" + dev + "', '7', " + cid + ", '8.1.4')");
        }
        mirror("INSERT INTO DSY.SESSIONMONITOR VALUES('" + user + "', '7_" + dev + "', '" + SUB_ID + "', 5, 4, 3)");

        MessageStoreRepository.init();
        FileSystemStoreFactory f = (FileSystemStoreFactory) MessageStoreRepository.getFactory();
        f.baseDir = new File(home, "MSGSTORE");
        f.backupsDir = new File(home, "MSGDUMPS");
        MessageStore in = MessageStoreRepository.getInputStore(SUB_ID, dev, "5");
        RelMdspEncoder e = new RelMdspEncoder();
        e.setMessageStore(in);
        e.setEncoding("UTF-8");
        e.setIsRefresh(false);
        e.start();
        e.startDatabase("RCMIR", true);
        e.startTable("PATIENTS");
        e.startOperation("insert", false);
        e.startRow();
        e.addInt(id, false, null);
        e.addString("patient" + id, null);
        e.endRow();
        e.endOperation("insert", false);
        e.endTable("PATIENTS");
        e.endDatabase(true);
        e.end();
    }

    /** The control database in the folder of db2.stub.home (a temporary one if unset). */
    public static File controlDb() throws Exception {
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
        File home = new File(System.getProperty("db2.stub.home"));
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        return home;
    }

    /** Runs SQL on the mirror; a query gives its first column of the first row. */
    public static String mirror(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:db2:RCMIR", "u", "p"); Statement s = c.createStatement()) {
            if (!s.execute(sql))
                return null;
            ResultSet rs = s.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The name and ACCEPT staged for row id by the device of that id as an insert at the mirror's version 3. */
    public static String staged(int id) throws Exception {
        return mirror("SELECT \"$NAME\" || ' ' || TRIM(CHAR(ACCEPT)) FROM DSY.ST001 WHERE \"$ID\"=" + id + " AND CLIENT='7_rcdev" + id + "' AND OP='I' AND SWVER=3");
    }

    @Test
    public void replaysTheUploadIntoTheStagingTable() throws Exception {
        prepare("rcforce", "rcdev1", 1);

        ForceRecovery.main(new String[] {"RCMIR", "RCGRP", "RCSUB", "rcdev1"});

        assertEquals("patient1 2", staged(1));
        assertEquals(null, mirror("SELECT NAME FROM APP.PATIENTS WHERE ID=1"));
        assertEquals("8", mirror("SELECT STATE FROM DSY.SESSIONMONITOR WHERE DEVICE_ID='7_rcdev1'"));
        assertEquals("2", mirror("SELECT STAGE_VERSION FROM DSY.CV001 WHERE CLIENT='7_rcdev1'"));
    }
}
