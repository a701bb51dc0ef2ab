package com.ibm.mobileservices.admin.syncmonitor.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.tools.DSYResetTest;
import java.io.InputStream;
import java.net.URL;
import java.sql.Statement;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/** The sync monitor's view lists users with their sync state; the status filter keeps only the state asked for. */
public class SyncMonitorViewTest {

    @Test
    public void tableOfUsersWithFilter() throws Exception {
        try (Statement s = DSYResetTest.controlDatabase().createStatement()) {
            s.executeUpdate("DELETE FROM DSY.LOG WHERE USERNAME='VIEWUSER'");
            s.executeUpdate("INSERT INTO DSY.LOG (ID, TIMESTAMP, MSGNUM, MSGTEXT, USERNAME) VALUES "
                            + "(DSY.GENERATE_UNIQUE(), TIMESTAMP('2026-01-01 10:00:00'), 'DSYS008I', 'started', 'VIEWUSER')");
        }
        Server server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/db2e");
        ctx.addServlet(SyncMonitorView.class, "/SyncMonitorView");
        server.setHandler(ctx);
        server.start();
        try {
            String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/db2e/SyncMonitorView?filter=";
            assertTrue(get(base + "0").contains("<p>VIEWUSER</p>"));
            assertFalse(get(base + "5").contains("<p>VIEWUSER</p>"));
        } finally {
            server.stop();
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
