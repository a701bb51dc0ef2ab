/*
 * Maps HTTPInterServerCommunicatorServlet on a test server through TestSupport.start and drives it
 * two ways. post writes each parameter as a serialized object into the request body and reads one
 * serialized object back. HTTPRemoteServiceObject makes the same kind of call from the client side
 * against a given port. The service is named by the ServiceName query parameter, and a failure
 * comes back as an HTTPRemoteException object, so the tests inspect the reply object itself. A
 * stub peer that answers with some other class shows the client refusing a reply no service
 * returns.
 */
package com.ibm.mobileservices.admin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mobileservices.TestSupport;
import com.sun.net.httpserver.HttpServer;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Date;
import org.junit.Test;

/**
 * A serialized request runs a service the control database published (the cache flush); an unknown one is answered with an
 * exception. Requests and replies read only the classes the services exchange.
 */
public class HTTPInterServerCommunicatorServletTest {

    @Test
    public void publishedServiceRunsAndUnknownIsRefused() throws Exception {
        // start returns the base URL of the server; the servlet's mapping is appended to it.
        String base = TestSupport.start(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator");
        assertEquals(Boolean.TRUE, call(base, "flushCache"));
        assertTrue(call(base, "noSuchService") instanceof HTTPRemoteException);
    }

    @Test
    public void requestWithoutQueryStringIsAnsweredWithAnException() throws Exception {
        String base = TestSupport.start(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator");
        // This request carries no ServiceName at all.
        assertTrue(post(base + "/InterServerCommunicator") instanceof HTTPRemoteException);
    }

    @Test
    public void requestReadsOnlyTheParameterClassesOfTheServices() throws Exception {
        String base = TestSupport.start(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator");
        // The expected message names only MIRROR and 5, so the Date written third is not among the
        // parameters the servlet reports.
        Object reply = post(base + "/InterServerCommunicator?ServiceName=noSuchService", "MIRROR", 5, new Date(0));
        assertEquals("Registered Object not found for servicename: noSuchService with params: MIRROR, 5",
            ((HTTPRemoteException) reply).getEnclosedException().getMessage());
    }

    @Test
    public void remoteServiceReadsTheRepliesOfTheServicesAndNoOtherClass() throws Exception {
        String base = TestSupport.start(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator");
        // The same flushCache call, made through the client class; execute returns the
        // deserialized reply.
        assertEquals(Boolean.TRUE, remote(new URL(base).getPort(), "flushCache").execute(new Object[0]));
        try {
            // Through the client, the exception reply is thrown, carrying the message of the
            // enclosed exception.
            remote(new URL(base).getPort(), "noSuchService").execute(new Object[] {"MIRROR", 5});
            fail();
        } catch (Exception e) {
            assertEquals("Registered Object not found for servicename: noSuchService with params: MIRROR, 5", e.getMessage());
        }
        // Port 0 lets the peer take any free loopback port.
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            try (ObjectOutputStream out = new ObjectOutputStream(x.getResponseBody())) {
                // The peer answers every path with a serialized Date, so execute must fail with
                // the read error instead of returning it.
                out.writeObject(new Date(0));
            }
        });
        peer.start();
        try {
            remote(peer.getAddress().getPort(), "flushCache").execute(new Object[0]);
            fail();
        } catch (Exception e) {
            assertEquals("Unable to read response object from stream.", e.getMessage());
        } finally {
            peer.stop(0);
        }
    }

    /**
     * Builds a sync-server descriptor named "peer" for the loopback host and the given port, then
     * binds the named service to it.
     */
    private static HTTPRemoteServiceObject remote(int port, String service) throws Exception {
        return new HTTPRemoteServiceObject(ServerGroupFactory.getSyncServer("peer", "127.0.0.1", port), service);
    }

    private static Object call(String base, String service) throws Exception {
        return post(base + "/InterServerCommunicator?ServiceName=" + service);
    }

    /**
     * setDoOutput turns the request into a POST. The object stream writes its header even when
     * there are no params, so the body is never empty. The stream is closed before getInputStream
     * sends the request and reads the reply.
     */
    private static Object post(String url, Object... params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
            for (Object p : params)
                out.writeObject(p);
        }
        try (ObjectInputStream in = new ObjectInputStream(c.getInputStream())) {
            return in.readObject();
        }
    }
}
