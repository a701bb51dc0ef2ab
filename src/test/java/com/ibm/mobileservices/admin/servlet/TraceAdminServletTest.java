package com.ibm.mobileservices.admin.servlet;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.tools.DSYResetTest;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/** The trace administration answers a QUERY request with the trace state it set. */
public class TraceAdminServletTest {

    @Test
    public void enableWithLevelThenDisable() throws Exception {
        DSYResetTest.controlDatabase().close();
        Server server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/db2e");
        ctx.addServlet(TraceAdminServlet.class, "/TraceAdmin/*").setInitParameter("network.latency", "0");
        server.setHandler(ctx);
        server.start();
        try {
            String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/db2e/TraceAdmin/";
            Properties on = get(base + "traceEnable?TL=5&QUERY");
            assertEquals("true", on.getProperty("enabled"));
            assertEquals("5", on.getProperty("level"));
            assertEquals("false", get(base + "traceDisable?QUERY").getProperty("enabled"));
        } finally {
            server.stop();
            DSYDatabase.setRunningInServer(false);
        }
    }

    private static Properties get(String url) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new URL(url).openStream()) {
            p.load(in);
        }
        return p;
    }
}
