/*
 * fake turns a map into a proxy for any servlet interface, so the request, response, session and
 * config need no container. The first test reads two length-prefixed names with
 * ProtocolIO.readString in string mode 1. The second starts a loopback HttpServer that reads each
 * body and answers 503, builds a device request byte by byte, runs FilterServlet.init and doPost
 * with the fakes, and checks the reply against the request's first int and last byte.
 */
package com.ibm.mobileservices.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.util.ProtocolIO;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/**
 * The MIDP filter proxy: a device request (message id, device id, session, parameters, config end)
 * is synced against a loopback server that refuses as the unlicensed sync servlet does, and the
 * refusal comes back to the device as ERROR commands in a well-formed reply.
 */
public class FilterServletTest {

    /**
     * Calls are answered by method name: setAttribute, getAttribute and removeAttribute act on the
     * map as a session would, getInitParameter looks up the parameter name, and any other method
     * returns the value stored under its own name, or null. A method with a primitive return type
     * and no entry would throw on that null, so getLocalPort is given 0 below.
     */
    private static Object fake(Class<?> c, Map<String, Object> answers) {
        return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c},
            (p, m, a) -> m.getName().equals("setAttribute") ? answers.put((String) a[0], a[1])
                : m.getName().equals("getAttribute") ? answers.get(a[0])
                : m.getName().equals("removeAttribute") ? answers.remove(a[0])
                : m.getName().equals("getInitParameter") ? answers.get(a[0])
                : answers.get(m.getName()));
    }

    /** A device's table name (string mode 1) ends at its terminator, though its length leaves room for more. */
    @Test
    public void deviceTableNameEndsAtItsTerminator() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Each name is a short length, its bytes and a zero; the first length, 10, exceeds the two
        // characters, yet reading must stop at the zero and leave the stream at the second name.
        d.writeShort(10); d.writeBytes("T1"); d.writeByte(0);
        d.writeShort(3); d.writeBytes("T2"); d.writeByte(0);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        assertEquals("T1", ProtocolIO.readString(in, 1));
        assertEquals("T2", ProtocolIO.readString(in, 1));
    }

    @Test
    public void deviceRequestIsSyncedAndRefusalComesBack() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the servlet's config.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is read in full before the 503 reply, and -1 tells the server to send no
        // response body.
        server.createContext("/", x -> { x.getRequestBody().readAllBytes(); x.sendResponseHeaders(503, -1); x.close(); });
        server.start();
        try {
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(req);
            // DataOutputStream writes big-endian values, and writeUTF puts a two-byte length
            // before each string, so the request bytes follow that framing.
            d.writeInt(0xdeadbabe); d.writeByte(0); d.writeByte(10);
            d.writeByte(0xe1); d.writeShort(4); d.writeInt(1);
            d.writeByte(0xdf); d.writeUTF("dev1");
            d.writeByte(0xe3); d.writeShort(2); d.writeShort(1);
            // User, password and version go out as name and value pairs, each written with the
            // same two marker bytes.
            String[] params = {"user", "nurse1", "password", "nurse1", "version", "9.1.2"};
            for (int i = 0; i < params.length; i += 2) {
                d.writeByte(0xe5); d.writeUTF(params[i]); d.writeByte(0xe6); d.writeUTF(params[i + 1]);
            }
            d.writeByte(0x67); d.writeByte(0x78);
            ByteArrayInputStream in = new ByteArrayInputStream(req.toByteArray());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();

            Map<String, Object> config = new HashMap<String, Object>();
            config.put("host", "127.0.0.1");
            config.put("port", String.valueOf(server.getAddress().getPort()));
            Map<String, Object> session = new HashMap<String, Object>();
            session.put("getId", "s1");
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("getSession", fake(HttpSession.class, session));
            request.put("getInputStream", new ServletInputStream() {
                public int read() { return in.read(); }
                // isFinished turns true once the buffer is drained; isReady is always true because
                // the whole request is already in memory.
                public boolean isFinished() { return in.available() == 0; }
                public boolean isReady() { return true; }
                public void setReadListener(ReadListener l) {}
            });
            // The entry keeps the primitive-returning getLocalPort from returning null through the
            // proxy.
            request.put("getLocalPort", 0);
            Map<String, Object> response = new HashMap<String, Object>();
            response.put("getOutputStream", new ServletOutputStream() {
                public void write(int b) { reply.write(b); }
                public boolean isReady() { return true; }
                public void setWriteListener(WriteListener l) {}
            });

            FilterServlet servlet = new FilterServlet();
            servlet.init((ServletConfig) fake(ServletConfig.class, config));
            servlet.doPost((HttpServletRequest) fake(HttpServletRequest.class, request),
                (HttpServletResponse) fake(HttpServletResponse.class, response));

            DataInputStream r = new DataInputStream(new ByteArrayInputStream(reply.toByteArray()));
            // The reply must begin with the same leading int the request sent.
            assertEquals(0xdeadbabe, r.readInt());
            byte[] rest = new byte[r.available()];
            r.readFully(rest);
            String text = new String(rest, "ISO-8859-1");
            assertTrue(text, text.contains("\u00f1") && text.contains("Communication failed"));
            // The reply's last byte must equal the request's final byte, 0x78.
            assertEquals(0x78, rest[rest.length - 1]);
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }
}
