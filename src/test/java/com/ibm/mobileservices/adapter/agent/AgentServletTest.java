/*
 * Runs AgentServlet in an embedded Jetty against Derby databases whose procedures are the static
 * methods here. Each test creates its database once in the control folder and registers, through
 * RunXML, an agent user whose group reaches an AgentAdapter subscription. It then posts a WBXML
 * CALL and parses the WBXML reply into a DOM. Replies come back as DATA elements named by field or
 * by parameter position, which the helpers at the end look up.
 */
package com.ibm.mobileservices.adapter.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.dom.Xml4j;
import com.ibm.mobileservices.wbxml.DOM_to_WBXML;
import com.ibm.mobileservices.wbxml.OpaqueHelper;
import com.ibm.mobileservices.wbxml.WBXML_to_DOM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The agent servlet in an embedded Jetty: a WBXML CALL request for a user of a group whose
 * subscription set holds an AgentAdapter custom subscription (database AGENTDB, its procedure and
 * the customizer-encrypted database password). A bad password is refused.
 */
public class AgentServletTest {

    /** The stored procedure of the test database: the items of at least minQty, their count and one result set. */
    public static void rows(int minQty, int[] count, ResultSet[] rs) throws Exception {
        // jdbc:default:connection is the connection of the CALL running this procedure, so the
        // queries see AGENT.ITEMS of the calling database.
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        PreparedStatement s = c.prepareStatement("SELECT NAME, QTY FROM AGENT.ITEMS WHERE QTY >= ? ORDER BY QTY");
        s.setInt(1, minQty);
        // The result set is left open in rs[0], the one dynamic result set handed back to the
        // caller; with minQty 3 it holds only cup with 5.
        rs[0] = s.executeQuery();
        PreparedStatement n = c.prepareStatement("SELECT COUNT(*) FROM AGENT.ITEMS WHERE QTY >= ?");
        n.setInt(1, minQty);
        ResultSet r = n.executeQuery();
        r.next();
        // COUNT(*) always gives one row, so next() needs no check; for minQty 3 the count is 1.
        count[0] = r.getInt(1);
    }

    /** The procedure of the decimal test: gives back its DECIMAL input. */
    public static void echo(BigDecimal in, BigDecimal[] out) {
        // Setting the array element is how a Java procedure fills its OUT parameter.
        out[0] = in;
    }

    @Test
    public void callReachesTheDatabaseAndBadPasswordIsRefused() throws Exception {
        File home = TestSupport.controlDb();
        // The database outlives the test in the control folder, so the table and the procedure are
        // made only the first time; the try statement is the body of this if.
        if (!new File(home, "AGENTDB").exists())
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + home + "/AGENTDB;create=true", "agent", "dbpw")) {
            c.createStatement().execute("CREATE TABLE AGENT.ITEMS(NAME VARCHAR(10), QTY INT)");
            c.createStatement().execute("INSERT INTO AGENT.ITEMS VALUES ('pen', 2), ('cup', 5)");
            // PARAMETER STYLE JAVA maps IN MINQTY to the int and OUT N to the int[] of rows, and
            // DYNAMIC RESULT SETS 1 matches its single ResultSet[].
            c.createStatement().execute("CREATE PROCEDURE AGENT.GETROWS(IN MINQTY INTEGER, OUT N INTEGER) PARAMETER STYLE JAVA READS SQL DATA "
                + "LANGUAGE JAVA DYNAMIC RESULT SETS 1 EXTERNAL NAME '" + AgentServletTest.class.getName() + ".rows'");
        }
        subscribe("AGENTDB", "GETROWS", "");

        String url = TestSupport.start(AgentServlet.class, "/agent") + "/agent";
        // User, password, subscription and the decrypted database login pass; the parameter types
        // come from SYSIBM.SYSPROCPARMS: IN 3 is bound, OUT N and the one row of QTY >= 3 come back.
        Element reply = post(url, "pw");
        assertEquals("", errorCode(reply));
        // Parameter 2 is OUT N: one item has a QTY of at least 3.
        assertEquals("1", value(reply, "2"));
        assertEquals("(NAME VARCHAR(10), QTY INTEGER)", value(reply, "TableColumns"));
        // The result rows come as opaque bytes; ISO-8859-1 turns each byte into one char so the
        // names can be searched.
        String rdb = new String(OpaqueHelper.getOpaqueDataForElement(data(reply, "ResultSet")), "ISO-8859-1");
        assertTrue(rdb, rdb.contains("cup") && !rdb.contains("pen"));

        // A wrong user password still answers HTTP 200, as post requires, with the refusal carried
        // in ErrorCode.
        assertEquals("59102", errorCode(post(url, "wrong")));
    }

    @Test
    public void decimalParameterKeepsAllItsDigits() throws Exception {
        File home = TestSupport.controlDb();
        if (!new File(home, "AGENTDEC").exists())
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + home + "/AGENTDEC;create=true", "agent", "dbpw")) {
            c.createStatement().execute("CREATE PROCEDURE AGENT.ECHO(IN V DECIMAL(15,2), OUT W DECIMAL(15,2)) PARAMETER STYLE JAVA NO SQL "
                + "LANGUAGE JAVA EXTERNAL NAME '" + AgentServletTest.class.getName() + ".echo'");
        }
        // Tag D makes the user AGENT_DU that the post below names.
        subscribe("AGENTDEC", "ECHO", "D");

        String url = TestSupport.start(AgentServlet.class, "/agentdec") + "/agentdec";
        // Nine significant digits: a float keeps about seven.
        Element reply = post(url, "AGENTDEC", "CALL ECHO(?, ?)", "AGENT_DU", "pw", "1234567.89");
        assertEquals("", errorCode(reply));
        assertEquals("1234567.89", value(reply, "2"));
    }

    /** The agent user AGENT_<tag>U, whose group's set holds an AgentAdapter subscription to procName in dbName. */
    private static void subscribe(String dbName, String procName, String tag) throws Exception {
        // AgentAdapter is in the default package, which this packaged class cannot name in code,
        // so its encrypt method is found and made accessible by reflection; the stored password is
        // thus in the form the adapter itself produces.
        Method encrypt = Class.forName("AgentAdapter").getDeclaredMethod("encrypt", String.class);
        encrypt.setAccessible(true);
        String pw = (String) encrypt.invoke(Class.forName("AgentAdapter").newInstance(), "dbpw");
        // With tag D the names are AGENT_DSUB, AGENT_DSET, AGENT_DGRP and AGENT_DU; with an empty
        // tag they are AGENT_SUB through AGENT_U.
        String n = "AGENT_" + tag;
        // Each element refers to one added just before it, so the order adapter, subscription,
        // set, group, user matters. The subscription's settings are Base64 of dbname, procname,
        // username and the encrypted password, each ended by a semicolon.
        TestSupport.runXml("<AddAdapter><Name>AgentAdapter</Name><Description>Agent</Description><Signature>AGENT</Signature>"
            + "<ClassName>AgentAdapter</ClassName></AddAdapter>"
            + "<AddCustomSubscription><Name>" + n + "SUB</Name><SubAdapter>AgentAdapter</SubAdapter>"
            + "<Other Encoding=\"Base64\">" + Base64.getEncoder().encodeToString(
                ("dbname=" + dbName + ";procname=" + procName + ";username=agent;password=" + pw + ";").getBytes("UTF-8"))
            + "</Other></AddCustomSubscription>"
            + "<AddSubscriptionSet><Name>" + n + "SET</Name><IncludeSubscription><Name>" + n + "SUB</Name></IncludeSubscription></AddSubscriptionSet>"
            + "<AddGroup><Name>" + n + "GRP</Name><Enabled>Y</Enabled><IncludeSubscriptionSet><Name>" + n + "SET</Name></IncludeSubscriptionSet></AddGroup>"
            + "<AddUser><Name>" + n + "U</Name><UserGroup>" + n + "GRP</UserGroup><Password>pw</Password></AddUser>");
    }

    private static Element post(String url, String password) throws Exception {
        return post(url, "AGENTDB", "CALL GETROWS(?, ?)", "AGENT_U", password, "3");
    }

    private static Element post(String url, String dbName, String sql, String user, String password, String param) throws Exception {
        Document doc = Xml4j.createDocument();
        Element msg = doc.createElement("MDSP_MESSAGE");
        msg.setAttribute("version", "1.0");
        doc.appendChild(msg);
        Element info = doc.createElement("DATA_ELEM");
        info.setAttribute("name", "info");
        msg.appendChild(info);
        // The codepage sent here is the same one used for the WBXML encoding below.
        String[][] values = {{"codepage", "2252"}, {"command", "CALL"}, {"SQL", sql},
            {"dbname", dbName}, {"user", user}, {"password", password}};
        for (String[] v : values) {
            Element d = doc.createElement("DATA");
            d.setAttribute("name", v[0]);
            d.appendChild(doc.createTextNode(v[1]));
            info.appendChild(d);
        }
        Element params = doc.createElement("DATA_ELEM");
        params.setAttribute("name", "params");
        msg.appendChild(params);
        Element minQty = doc.createElement("DATA");
        // Parameters are named by position; only IN parameter 1 is sent, and the OUT one comes
        // back under its own position, 2.
        minQty.setAttribute("name", "1");
        minQty.appendChild(doc.createTextNode(param));
        params.appendChild(minQty);
        ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
        new DOM_to_WBXML().write(doc, wbxml, 2252);

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        // Closing the stream finishes the request body before the response is read.
        try (OutputStream out = con.getOutputStream()) {
            out.write(wbxml.toByteArray());
        }
        assertEquals(200, con.getResponseCode());
        WBXML_to_DOM parser = new WBXML_to_DOM();
        parser.parse(new ByteArrayInputStream(con.getInputStream().readAllBytes()));
        return parser.getDocument().getDocumentElement();
    }

    private static String errorCode(Element reply) {
        Element e = data(reply, "ErrorCode");
        // No ErrorCode element means success and reads as an empty string.
        return e == null ? "" : e.getTextContent();
    }

    private static String value(Element reply, String name) {
        return data(reply, name).getTextContent();
    }

    private static Element data(Element reply, String name) {
        // getElementsByTagName searches all descendants in document order, so the first DATA of
        // that name wins, whichever DATA_ELEM holds it.
        NodeList data = reply.getElementsByTagName("DATA");
        for (int i = 0; i < data.getLength(); i++)
            if (name.equals(((Element) data.item(i)).getAttribute("name")))
                return (Element) data.item(i);
        return null;
    }
}
