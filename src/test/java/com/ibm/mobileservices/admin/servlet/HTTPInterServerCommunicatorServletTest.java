package com.ibm.mobileservices.admin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import org.junit.Test;

/** A serialized request runs a service the control database published (the cache flush); an unknown one is answered with an exception. */
public class HTTPInterServerCommunicatorServletTest {

    @Test
    public void publishedServiceRunsAndUnknownIsRefused() throws Exception {
        String base = TestSupport.start(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator");
        assertEquals(Boolean.TRUE, call(base, "flushCache"));
        assertTrue(call(base, "noSuchService") instanceof HTTPRemoteException);
    }

    @Test
    public void requestWithoutQueryStringIsAnsweredWithAnException() throws Exception {
        String base = TestSupport.start(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator");
        assertTrue(post(base + "/InterServerCommunicator") instanceof HTTPRemoteException);
    }

    @Test
    public void requestReadsOnlyTheParameterClassesOfTheServices() throws Exception {
        String base = TestSupport.start(HTTPInterServerCommunicatorServlet.class, "/InterServerCommunicator");
        Object reply = post(base + "/InterServerCommunicator?ServiceName=noSuchService", "MIRROR", 5, new Date(0));
        assertEquals("Registered Object not found for servicename: noSuchService with params: MIRROR, 5",
            ((HTTPRemoteException) reply).getEnclosedException().getMessage());
    }

    private static Object call(String base, String service) throws Exception {
        return post(base + "/InterServerCommunicator?ServiceName=" + service);
    }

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
