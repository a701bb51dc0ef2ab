package com.ibm.db2ess.adapters.rdb;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.engines.mdsp.rdb.RelMdspEncoder;
import com.ibm.db2ess.engines.mdsp.tools.ForceRecovery;
import com.ibm.db2ess.engines.mdsp.tools.ForceRecoveryTest;
import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.repl.Replicate;
import com.ibm.mobileservices.xmlscripting.RunXML;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * A table with a default column (replicated, not subscribed, its value from the user's property
 * :OWNER): the staged upload gets the device's DSY.DV row, so Replicate applies it with that value.
 */
public class RDbAsyncAdapterDefaultValuesTest {

    @Test
    public void uploadedRowGetsTheUsersDefaultValue() throws Exception {
        File home = ForceRecoveryTest.controlDb();
        String mir = "jdbc:derby:" + new File(home, "DVMIR").getAbsolutePath();
        DriverManager.getConnection(mir + ";create=true").close();
        String src = "jdbc:derby:" + new File(home, "DVSRC").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(src + ";create=true", "db2admin", "db2admin"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE DB2ADMIN.ITEMS (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(30), OWNER VARCHAR(20) NOT NULL)");
        }
        String col = "<Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>";
        File script = new File(home, "dv.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddJdbcMaster><Database>" + src + "</Database><Driver>org.apache.derby.jdbc.EmbeddedDriver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password></AddJdbcMaster>"
            + "<AddJdbcMirror><Database>jdbc:db2:DVMIR</Database><Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver>"
            + "<UserId>db2admin</UserId><Password>db2admin</Password><SyncWindow>3600</SyncWindow></AddJdbcMirror>"
            + "<AddJdbcSubscription><Name>DVSUB</Name><SubAdapter>DSYJDBC</SubAdapter><MasterDb>" + src + "</MasterDb>"
            + "<MasterDriver>org.apache.derby.jdbc.EmbeddedDriver</MasterDriver><MirrorDb>jdbc:db2:DVMIR</MirrorDb>"
            + "<MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver>"
            + "<AddTable><SourceSchema>DB2ADMIN</SourceSchema><SourceTable>ITEMS</SourceTable><TargetSchema>DB2ADMIN</TargetSchema>"
            + "<TargetTable>ITEMS</TargetTable><AddColumn><SourceColumn>ID</SourceColumn>" + col + "<AddColumn><SourceColumn>NAME</SourceColumn>" + col
            + "<AddColumn><SourceColumn>OWNER</SourceColumn><Subscribe>N</Subscribe><Replicate>Y</Replicate><ColumnDataFilter>:OWNER</ColumnDataFilter>"
            + "</AddColumn></AddTable></AddJdbcSubscription>"
            + "<AddSubscriptionSet><Name>DVSET</Name><IncludeSubscription><Name>DVSUB</Name></IncludeSubscription></AddSubscriptionSet>"
            + "<AddGroup><Name>DVGRP</Name><Enabled>Y</Enabled><AddDataFilter><Name>:OWNER</Name><Value>nobody</Value></AddDataFilter>"
            + "<IncludeSubscriptionSet><Name>DVSET</Name></IncludeSubscriptionSet></AddGroup>"
            + "<AddUser><Name>dvuser</Name><UserGroup>DVGRP</UserGroup><Password>pw</Password><OverrideDataFilter><Name>:OWNER</Name>"
            + "<Value>alice</Value></OverrideDataFilter><AddDevice><Id>dvdev</Id><Type>DB2J</Type><Enabled>Y</Enabled></AddDevice></AddUser></Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});

        // session 5 of the device left in staging, its stored upload inserting row 2
        String subId = RDbAsyncAdapterTest.query("jdbc:db2:DSYCTLDB", "SELECT ID FROM DSY.SUBSCRIPTIONS WHERE NAME='DVSUB'").toUpperCase();
        try (Connection c = DriverManager.getConnection("jdbc:db2:DVMIR", "u", "p"); Statement s = c.createStatement()) {
            s.execute("INSERT INTO DSY.SESSIONMONITOR(CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, SESSIONNUM, STATE, SWVER) VALUES('dvuser', '11_dvdev', '" + subId + "', 5, 4, 0)");
        }
        MessageStoreRepository.init();
        FileSystemStoreFactory f = (FileSystemStoreFactory) MessageStoreRepository.getFactory();
        f.baseDir = new File(home, "MSGSTORE");
        RelMdspEncoder e = new RelMdspEncoder();
        e.setMessageStore(MessageStoreRepository.getInputStore(subId, "dvdev", "5"));
        e.setEncoding("UTF-8");
        e.setIsRefresh(false);
        e.start();
        e.startDatabase("DVMIR", true);
        e.startTable("ITEMS");
        e.startOperation("insert", false);
        e.startRow();
        e.addInt(2, false, null);
        e.addString("Two", null);
        e.endRow();
        e.endOperation("insert", false);
        e.endTable("ITEMS");
        e.endDatabase(true);
        e.end();

        ForceRecovery.main(new String[] {"DVMIR", "DVGRP", "DVSUB", "dvdev"});
        String dv = "DSY.DV" + RDbAsyncAdapterTest.query(mir, "SELECT SUFFIX FROM DSY.TABLESUFFIX WHERE MIRRORTBLNAME='ITEMS'").trim();
        assertEquals("alice", RDbAsyncAdapterTest.query(mir, "SELECT \"$OWNER\" FROM " + dv + " WHERE CLIENT='11_dvdev'"));

        Replicate.main(new String[] {"jdbc:db2:DVMIR"});
        assertEquals("Two alice", RDbAsyncAdapterTest.query(src, "SELECT NAME || ' ' || OWNER FROM DB2ADMIN.ITEMS WHERE ID=2"));
        assertEquals("Two alice", RDbAsyncAdapterTest.query(mir, "SELECT NAME || ' ' || OWNER FROM DB2ADMIN.ITEMS WHERE ID=2"));
        assertEquals("0", RDbAsyncAdapterTest.query(mir, "SELECT COUNT(*) FROM " + dv));
    }
}
