package com.ibm.mobileservices.admin.syncmonitor.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.tools.DSYResetTest;
import java.io.InputStream;
import java.net.URL;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Test;

/** The sync monitor's view lists users with their sync state; the status filter keeps only the state asked for; the form's Refresh reaches the monitor. */
public class SyncMonitorViewTest {

    private Server server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void tableOfUsersWithFilter() throws Exception {
        try (Statement s = DSYResetTest.controlDatabase().createStatement()) {
            s.executeUpdate("DELETE FROM DSY.LOG WHERE USERNAME='VIEWUSER'");
            s.executeUpdate("INSERT INTO DSY.LOG (ID, TIMESTAMP, MSGNUM, MSGTEXT, USERNAME) VALUES "
                            + "(DSY.GENERATE_UNIQUE(), TIMESTAMP('2026-01-01 10:00:00'), 'DSYS008I', 'started', 'VIEWUSER')");
        }
        String base = start(SyncMonitorView.class) + SyncMonitorView.class.getName() + "?filter=";
        assertTrue(get(base + "0").contains("<p>VIEWUSER</p>"));
        assertFalse(get(base + "5").contains("<p>VIEWUSER</p>"));
    }

    @Test
    public void refreshReachesTheMonitorUnderTheContextPath() throws Exception {
        String base = start(SyncMonitorForm.class, SyncMonitor.class);
        Matcher refresh = Pattern.compile("location='([^']*)'").matcher(get(base + SyncMonitorForm.class.getName()));
        assertTrue(refresh.find());
        assertTrue(get(new URL(new URL(base), refresh.group(1)) + "?refresh=0&filter=0").contains("<frameset"));
    }

    /** Serves the servlets at /db2e/servlet/CLASSNAME, as web.xml maps them; gives that folder's URL. */
    private String start(Class<?>... servlets) throws Exception {
        server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/db2e");
        for (Class<?> c : servlets)
            ctx.addServlet(c.getName(), "/servlet/" + c.getName());
        server.setHandler(ctx);
        server.start();
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/db2e/servlet/";
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
