package com.ibm.mobileservices.adapter.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sync web application from src/main/webapp in an embedded Jetty: the sync servlet's start (on
 * its first request) ends in the licence refusal, and the application keeps serving its other servlets.
 */
public class RDbWebAppTest {

    public static Server server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void licenceRefusesSyncServletOthersServe() throws Exception {
        System.setProperty("db2.stub.home", tmp.getRoot().getPath());
        COM.ibm.db2.jdbc.DerbyDriver.main(new String[0]);
        String base = start();
        try {
            HttpURLConnection sync = (HttpURLConnection) new URL(base + "db2erdb").openConnection();
            assertEquals(500, sync.getResponseCode());
            assertTrue(body(sync.getErrorStream()).contains("Invalid SyncServer License."));
            HttpURLConnection tester = (HttpURLConnection) new URL(base + "tester").openConnection();
            assertEquals(200, tester.getResponseCode());
            assertTrue(body(tester.getInputStream()).contains("Servlet is up"));
        } finally {
            server.stop();
        }
    }

    /** Serves the web application of src/main/webapp at /db2e on a free loopback port; gives its URL. */
    public static String start() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext app = new WebAppContext("src/main/webapp", "/db2e");
        app.setParentLoaderPriority(true);
        server.setHandler(app);
        server.start();
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/db2e/";
    }

    private static String body(InputStream in) throws Exception {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
