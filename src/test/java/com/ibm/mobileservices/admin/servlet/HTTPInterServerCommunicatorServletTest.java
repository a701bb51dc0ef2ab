package com.ibm.mobileservices.admin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.tools.DSYResetTest;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/** A serialized request runs a service the control database published (the cache flush); an unknown one is answered with an exception. */
public class HTTPInterServerCommunicatorServletTest {

    @Test
    public void publishedServiceRunsAndUnknownIsRefused() throws Exception {
        DSYResetTest.controlDatabase().close();
        Server server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/db2e");
        ctx.addServlet(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator").setInitOrder(1);
        server.setHandler(ctx);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            assertEquals(Boolean.TRUE, call(port, "flushCache"));
            assertTrue(call(port, "noSuchService") instanceof HTTPRemoteException);
        } finally {
            server.stop();
            DSYDatabase.setRunningInServer(false);
        }
    }

    private static Object call(int port, String service) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/db2e/InterServerCommunicator?ServiceName=" + service).openConnection();
        c.setDoOutput(true);
        new ObjectOutputStream(c.getOutputStream()).close();
        try (ObjectInputStream in = new ObjectInputStream(c.getInputStream())) {
            return in.readObject();
        }
    }
}
