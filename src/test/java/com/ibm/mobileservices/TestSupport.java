package com.ibm.mobileservices;

import com.ibm.db2ess.engines.mdsp.rdb.RelMdspEncoder;
import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.xml.builder.WbxmlBuilder;
import com.ibm.logging.Logger;
import com.ibm.mobileservices.xmlscripting.RunXML;
import com.ibm.pvc.ent.us.User;
import com.ibm.pvc.ent.us.UserGroupInfo;
import com.ibm.pvc.ent.us.UserGroupInfoFactory;
import com.ibm.pvc.ent.us.UserGroupInfoWebServiceImplClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.directory.BasicAttributes;

import org.apache.soap.server.http.RPCRouterServlet;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/** What the tests share: the control database, a Jetty on a free loopback port, the user services, SQL and a prepared subscription. */
public class TestSupport {

    public static final String SUB_ID = "21000000000000000000000003";
    public static String router;

    /** The folder of the DB2 stand-in's databases, db2.stub.home (a new temporary one if unset). */
    public static File home() throws Exception {
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
        return new File(System.getProperty("db2.stub.home"));
    }

    /** The control database, made from the shipped DDL in home() if it is not there yet; gives that folder. */
    public static File controlDb() throws Exception {
        File home = home();
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        return home;
    }

    /** The URL of the Derby database of that name in home(), made if it is not there yet. */
    public static String derby(String name) throws Exception {
        String url = "jdbc:derby:" + new File(home(), name).getAbsolutePath();
        DriverManager.getConnection(url + ";create=true").close();
        return url;
    }

    /** Runs the statements on the database of the URL; a query last gives the first column of its first row. */
    public static String query(String url, String... sqls) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "db2admin", "db2admin"); Statement s = c.createStatement()) {
            boolean rows = false;
            for (String sql : sqls)
                rows = s.execute(sql);
            ResultSet rs = rows ? s.getResultSet() : null;
            return rs != null && rs.next() ? rs.getString(1) : null;
        }
    }

    /** The rows of the query, each as its columns joined by '=' and ended by ';'. */
    public static String rows(String url, String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        try (Connection c = DriverManager.getConnection(url, "db2admin", "db2admin");
             Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            int n = r.getMetaData().getColumnCount();
            while (r.next())
                for (int i = 1; i <= n; i++)
                    b.append(r.getString(i)).append(i < n ? '=' : ';');
        }
        return b.toString();
    }

    /** Code that a test runs, such as a tool's main. */
    public interface Code {
        void run() throws Exception;
    }

    /** What the code prints on System.out. */
    public static String printed(Code code) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            code.run();
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }

    /** A RunXML script of the elements, in a new file of home(). */
    public static File script(String elements) throws Exception {
        File f = File.createTempFile("script", ".xml", home());
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + elements + "</Root>").getBytes("UTF-8"));
        return f;
    }

    /** RunXML -d of the elements. */
    public static void runXml(String elements) throws Exception {
        RunXML.main(new String[] {"-d", script(elements).getPath()});
    }

    /**
     * RunXML elements of a JDBC subscription of the tables, with its source and its mirror (each with the driver
     * its URL names, login db2admin, a sync window of an hour).
     */
    public static String jdbcSubscription(String name, String src, String mir, String tables) {
        String login = "<UserId>db2admin</UserId><Password>db2admin</Password>";
        return "<AddJdbcMaster><Database>" + src + "</Database><Driver>" + driver(src) + "</Driver>" + login + "</AddJdbcMaster>"
            + "<AddJdbcMirror><Database>" + mir + "</Database><Driver>" + driver(mir) + "</Driver>" + login
            + "<SyncWindow>3600</SyncWindow></AddJdbcMirror><AddJdbcSubscription><Name>" + name + "</Name><SubAdapter>DSYJDBC</SubAdapter>"
            + "<MasterDb>" + src + "</MasterDb><MasterDriver>" + driver(src) + "</MasterDriver><MirrorDb>" + mir + "</MirrorDb>"
            + "<MirrorDriver>" + driver(mir) + "</MirrorDriver>" + tables + "</AddJdbcSubscription>";
    }

    private static String driver(String url) {
        return url.startsWith("jdbc:derby:") ? "org.apache.derby.jdbc.EmbeddedDriver"
            : url.startsWith("jdbc:db2j:") ? "com.ibm.db2j.jdbc.DB2jDriver" : "COM.ibm.db2.jdbc.app.DB2Driver";
    }

    /** The AddTable of source table schema.name, of the same name in the mirror, with the elements. */
    public static String table(String schema, String name, String elements) {
        return "<AddTable><SourceSchema>" + schema + "</SourceSchema><SourceTable>" + name + "</SourceTable><TargetSchema>"
            + schema + "</TargetSchema><TargetTable>" + name + "</TargetTable>" + elements + "</AddTable>";
    }

    /** AddColumn elements of the columns, subscribed and replicated. */
    public static String columns(String... names) {
        StringBuilder b = new StringBuilder();
        for (String name : names)
            b.append("<AddColumn><SourceColumn>").append(name).append("</SourceColumn><Subscribe>Y</Subscribe><Replicate>Y</Replicate></AddColumn>");
        return b.toString();
    }

    /**
     * A JDBC subscription RCSUB (table APP.PATIENTS, mirror RCMIR) of group RCGRP, and for the given
     * user and device a session 5 left in state 4 (staging) whose input store holds one inserted row.
     */
    public static void prepare(String user, String dev, int id) throws Exception {
        String ctl = "jdbc:db2:DSYCTLDB";
        controlDb();
        if (query(ctl, "SELECT COUNT(*) FROM DSY.SUBSCRIPTIONS WHERE NAME='RCSUB'").equals("0")) {
            query(ctl, "INSERT INTO DSY.JDBC_MASTER(ID, DATABASE, DRIVER, USERID, PASSWORD) VALUES(X'21000000000000000000000001', 'jdbc:db2:RCSRC', 'COM.ibm.db2.jdbc.app.DB2Driver', 'u', 'p')",
                "INSERT INTO DSY.JDBC_MIRROR(ID, DATABASE, DRIVER, USERID, PASSWORD) VALUES(X'21000000000000000000000002', 'jdbc:db2:RCMIR', 'COM.ibm.db2.jdbc.app.DB2Driver', 'u', 'p')",
                "INSERT INTO DSY.SUBSCRIPTIONS(ID, NAME, ADAPTER_ID) VALUES(X'" + SUB_ID + "', 'RCSUB', X'00000000000000000000000002')",
                "INSERT INTO DSY.JDBC_SUBSCRIPTIONS(SUBSCRIPTION_ID, JDBC_MASTER_ID, JDBC_MIRROR_ID) VALUES(X'" + SUB_ID + "', X'21000000000000000000000001', X'21000000000000000000000002')",
                "INSERT INTO DSY.REPL_SUB_TABLES(ID, SUBSCRIPTION_ID, SOURCE_SCHEMA, SOURCE_TABLE, TARGET_SCHEMA, TARGET_TABLE) VALUES(X'21000000000000000000000004', X'" + SUB_ID + "', 'APP', 'PATIENTS', 'APP', 'PATIENTS')",
                "INSERT INTO DSY.RDB_SUB_COLUMNS(ID, REPL_SUB_TABLE_ID, SOURCE, TARGET, \"KEY\") VALUES(X'21000000000000000000000008', X'21000000000000000000000004', 'ID', 'ID', 'Y')",
                "INSERT INTO DSY.RDB_SUB_COLUMNS(ID, REPL_SUB_TABLE_ID, SOURCE, TARGET, \"KEY\") VALUES(X'21000000000000000000000009', X'21000000000000000000000004', 'NAME', 'NAME', 'N')",
                "INSERT INTO DSY.APPLICATIONS(ID, NAME) VALUES(X'21000000000000000000000005', 'RCAPP')",
                "INSERT INTO DSY.APPLICATION_SUBS(APPLICATION_ID, SUBSCRIPTION_ID) VALUES(X'21000000000000000000000005', X'" + SUB_ID + "')",
                "INSERT INTO DSY.GROUPS(ID, NAME) VALUES(X'21000000000000000000000006', 'RCGRP')",
                "INSERT INTO DSY.GROUP_APPLICATIONS(GROUP_ID, APPLICATION_ID) VALUES(X'21000000000000000000000006', X'21000000000000000000000005')");
            String patients = "CREATE TABLE APP.PATIENTS(ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20))";
            query(derby("RCSRC"), patients);
            query(derby("RCMIR"), patients,
                "CREATE TABLE DSY.SESSIONMONITOR(CLIENT_NAME VARCHAR(254) NOT NULL, DEVICE_ID VARCHAR(56) NOT NULL, SUBSCRIPTION_ID VARCHAR(26) NOT NULL, SESSIONNUM INTEGER, STATE INTEGER, SWVER INTEGER, PRIMARY KEY(DEVICE_ID, SUBSCRIPTION_ID))",
                "CREATE TABLE DSY.REPLICATIONSTATE(SWVER INT NOT NULL, STATE INTEGER NOT NULL DEFAULT 0, UPDATETIME TIMESTAMP NOT NULL DEFAULT CURRENT TIMESTAMP)",
                "INSERT INTO DSY.REPLICATIONSTATE(SWVER) VALUES(3)",
                "CREATE TABLE DSY.TABLESUFFIX(SCHEMANAME VARCHAR(128) NOT NULL, MIRRORTBLNAME VARCHAR(128) NOT NULL, SUFFIX CHAR(16), PRIMARY KEY(SCHEMANAME, MIRRORTBLNAME))",
                "INSERT INTO DSY.TABLESUFFIX VALUES('APP', 'PATIENTS', '001')",
                "CREATE TABLE DSY.CV001(CLIENT VARCHAR(60) NOT NULL PRIMARY KEY, STAGE_VERSION INT NOT NULL, OUT_VERSION INT NOT NULL)",
                "CREATE TABLE DSY.ST001(CLIENT VARCHAR(60) NOT NULL, OP CHAR(1) NOT NULL, \"$ID\" INTEGER NOT NULL, \"$NAME\" VARCHAR(20), ACCEPT INT NOT NULL DEFAULT -1, SWVER INT NOT NULL, REJECTCODE VARCHAR(40) NOT NULL DEFAULT '', PRIMARY KEY(\"$ID\", SWVER, CLIENT))");
        }
        String cid = "X'210000000000000000000000" + Integer.toHexString(0x10 + id) + "'";
        query(ctl, "INSERT INTO DSY.CLIENTS(ID, GROUP_ID, NAME, PASSWORD) VALUES(" + cid + ", X'21000000000000000000000006', '" + user + "', 'pw')",
            "INSERT INTO DSY.DEVICES(ID, TYPE, CLIENT_ID, VERSION) VALUES('" + dev + "', '7', " + cid + ", '8.1.4')");
        query("jdbc:db2:RCMIR", "INSERT INTO DSY.SESSIONMONITOR VALUES('" + user + "', '7_" + dev + "', '" + SUB_ID + "', 5, 4, 3)");
        upload(SUB_ID, dev, "RCMIR", "PATIENTS", id, "patient" + id);
    }

    /** The name and ACCEPT staged for row id by the device of that id as an insert at the mirror's version 3. */
    public static String staged(int id) throws Exception {
        return query("jdbc:db2:RCMIR", "SELECT \"$NAME\" || ' ' || TRIM(CHAR(ACCEPT)) FROM DSY.ST001 WHERE \"$ID\"=" + id + " AND CLIENT='7_rcdev" + id + "' AND OP='I' AND SWVER=3");
    }

    /** Puts in the input store (MSGSTORE of home()) the device's upload of session 5: the rows, id and name each, inserted into the mirror's table. */
    public static void upload(String subId, String dev, String mirror, String table, Object... rows) throws Exception {
        MessageStoreRepository.init();
        FileSystemStoreFactory f = (FileSystemStoreFactory) MessageStoreRepository.getFactory();
        f.baseDir = new File(home(), "MSGSTORE");
        f.backupsDir = new File(home(), "MSGDUMPS");
        RelMdspEncoder e = new RelMdspEncoder();
        e.setMessageStore(MessageStoreRepository.getInputStore(subId, dev, "5"));
        e.setEncoding("UTF-8");
        e.setIsRefresh(false);
        e.start();
        e.startDatabase(mirror, true);
        e.startTable(table);
        e.startOperation("insert", false);
        for (int i = 0; i < rows.length; i += 2) {
            e.startRow();
            e.addInt((Integer) rows[i], false, null);
            e.addString((String) rows[i + 1], null);
            e.endRow();
        }
        e.endOperation("insert", false);
        e.endTable(table);
        e.endDatabase(true);
        e.end();
    }

    /** An MDSP message as the encoders write it: header attributes, then a REFRESH_RESULT with an opaque block. */
    public static byte[] mdspMessage(String session, boolean last) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WbxmlBuilder b = new WbxmlBuilder(out, "UTF-8");
        b.startDocument(1, 1, 106, 0);
        b.startTag(27, 0);
        b.addAttribute(36, session);
        b.addAttribute(37, last ? 168 : 169);
        b.startTag(32, 0);
        b.addAttribute(29, "NURSEDB");
        b.startTag(42, 0);
        b.addAttribute(21, "PATIENTS");
        b.writeOpaque(new byte[] {1, 2, (byte) 0xAB});
        b.endTag();
        b.endTag();
        b.endTag();
        b.endDocument();
        return out.toByteArray();
    }

    /** Serves the servlets (each class followed by its path) at /db2e, with sessions, in a Jetty, on controlDb(); gives the URL of /db2e. */
    public static String start(Object... servletsAndPaths) throws Exception {
        controlDb();
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/db2e");
        for (int i = 0; i < servletsAndPaths.length; i += 2)
            ctx.addServlet(((Class<?>) servletsAndPaths[i]).getName(), (String) servletsAndPaths[i + 1]);
        return serve(ctx) + "/db2e";
    }

    /** Serves the web application of src/main/webapp at /db2e in a Jetty, on controlDb(); gives its URL. */
    public static String webApp() throws Exception {
        controlDb();
        WebAppContext app = new WebAppContext("src/main/webapp", "/db2e");
        app.setParentLoaderPriority(true);
        return serve(app) + "/db2e/";
    }

    /** The user services: rpcrouter of src/main/webapp in a Jetty, its URL in router. */
    public static void startRouter() throws Exception {
        home();
        // the web application's WEB-INF/jetty-env.xml binds jdbc/WMMDB, as under mvn jetty:run
        WebAppContext ctx = new WebAppContext();
        ctx.setConfigurations(new Configuration[] {new EnvConfiguration()});
        ctx.setContextPath("/soap");
        ctx.setResourceBase(new File("src/main/webapp").getAbsolutePath());
        ctx.addServlet(RPCRouterServlet.class, "/servlet/rpcrouter").setInitParameter("ConfigFile", "WEB-INF/soap.xml");
        router = serve(ctx) + "/soap/servlet/rpcrouter";
    }

    /** startRouter(), named as the router of the DSYLDAP settings, with the administrator's login wpsadmin and the password; gives the settings. */
    public static DSYLDAPProperties ldap(String password) throws Exception {
        startRouter();
        System.setProperty("DSYLDAP.WEBSERVICE_SOAP_ROUTER", router);
        DSYLDAPProperties p = DSYLDAPProperties.getSingleInstance();
        p.loadEnvironmentProperties("DSYLDAP.");
        p.setUsername("wpsadmin");
        p.setPassword(password);
        return p;
    }

    /** Serves the handler in a Jetty on a free loopback port, stopped when the JVM ends; gives the server's URL. */
    private static String serve(Handler handler) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(handler);
        server.setStopAtShutdown(true);
        server.start();
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Sends the request; gives the connection with its answer read. */
    public static HttpURLConnection call(String url, String method, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        c.getResponseCode();
        return c;
    }

    public static String text(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    /** The user services' client, at router. */
    public static UserGroupInfo client() throws Exception {
        UserGroupInfo ugi = new UserGroupInfoFactory().createUserGroupInfo(UserGroupInfoFactory.WEBSERVICE_IMPLEMENTATION, new Logger("test", "test"));
        Properties p = new Properties();
        p.setProperty(UserGroupInfoWebServiceImplClient.WEBSERVICE_SOAP_ROUTER, router);
        ugi.initialize(p);
        return ugi;
    }

    public static User createUser(UserGroupInfo ugi, String uid, String pw) throws Exception {
        BasicAttributes a = new BasicAttributes();
        a.put("uid", uid);
        a.put("userPassword", pw);
        a.put("givenName", "Ann");
        a.put("sn", "Smith");
        return ugi.createUser(a, null);
    }
}
