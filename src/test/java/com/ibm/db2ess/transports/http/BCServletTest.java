package com.ibm.db2ess.transports.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.engines.mdsp.tools.ForceRecoveryTest;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import javax.servlet.Servlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Test;

/** BCServlet answers phase 7 itself and starts its sync servlet the way the container would, so the licence check refuses the other phases. */
public class BCServletTest {

    static Server server;

    /** Serves the servlet at /db2e/path in a Jetty on a free loopback port; gives its URL. */
    public static String start(Class<? extends Servlet> servlet, String path) throws Exception {
        ForceRecoveryTest.controlDb();
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/db2e");
        ctx.addServlet(servlet, path);
        server.setHandler(ctx);
        server.start();
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/db2e";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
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

    @Test
    public void phase7GivesDeviceIdAndOtherPhasesMeetTheLicenceCheck() throws Exception {
        String base = start(BCServlet.class, "/bc");

        HttpURLConnection c = call(base + "/bc?MO=7", "POST", new byte[0]);
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getHeaderField(BCServlet.HTTPHEADER_DEVID).matches("[A-Za-z0-9_@]{20}"));

        for (int i = 0; i < 2; i++) {
            c = call(base + "/bc?MO=1", "POST", new byte[0]);
            assertEquals(500, c.getResponseCode());
            assertNull(c.getHeaderField(BCServlet.HTTPHEADER_DEVID));
            assertTrue(text(c).contains("Invalid SyncServer License."));
        }
        assertEquals(200, call(base + "/bc?MO=7", "POST", new byte[0]).getResponseCode());
    }
}
