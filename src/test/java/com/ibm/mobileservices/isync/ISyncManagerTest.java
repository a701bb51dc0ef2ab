/*
 * A loopback HttpServer on a free port stands in for the sync server. By default it answers every
 * request with 503 and no body, and answerSync swaps in a handler that answers 200. sync(p,
 * events) builds an isync:db2j URL to that port, gets a provider from ISyncManager, and opens a
 * config store in the temporary folder. It then records every event code the driver reports and
 * returns the sync result. The no-argument sync expects an ISyncException and returns the recorded
 * events, and requests keeps what answerSync handled, so tests can check the last query and
 * cookie.
 */
package com.ibm.mobileservices.isync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library's example: the provider found by URL syncs against a loopback server that answers as
 * the sync servlet without a licence (503); the refusal comes back as events and an ISyncException.
 * Some cases let the server answer as a syncing server with an empty configuration instead.
 */
public class ISyncManagerTest {

    /**
     * Each test gets a fresh folder, which holds the config store, the syncstate file and the
     * trace.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. A new server is started for each test and
        // stopped in stopServer.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // A length of -1 sends the status with no body.
            x.sendResponseHeaders(503, -1);
            x.close();
        });
        server.start();
        // Loads the db2j provider class before any test asks ISyncManager for a provider by URL.
        Class.forName("com.ibm.mobileservices.isync.db2j.DB2jISyncProvider");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<Integer> sync() throws Exception {
        List<Integer> events = new ArrayList<Integer>();
        try {
            sync(new Properties(), events);
            fail("sync against a refusing server succeeded");
        } catch (ISyncException expected) {
        }
        return events;
    }

    /**
     * The store must report no subscription sets before syncing. The finally block closes it even
     * when sync throws, and the driver's return value is handed back.
     */
    private int sync(Properties p, List<Integer> events) throws Exception {
        String url = "isync:db2j:http://127.0.0.1:" + server.getAddress().getPort() + "/";
        p.setProperty("isync.user", "nurse1");
        p.setProperty("isync.password", "nurse1");
        ISyncService service = ISyncManager.getISyncProvider(url).createSyncService(url, p);
        ISyncConfigStore store = service.getConfigStore(tmp.getRoot().getPath());
        assertEquals(0, store.getSubscriptionSets().length);
        // Each event's code is appended to events, and the listener returns RTNCB_DEFAULT for all
        // of them.
        store.getSyncDriver().setSyncListener(e -> { events.add(e.getEventCode()); return ISync.RTNCB_DEFAULT; });
        try {
            return store.getSyncDriver().sync();
        } finally {
            store.close();
        }
    }

    /**
     * The handler runs on server threads while the test reads the list, which is why a
     * copy-on-write list is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    /** From now on the server answers 200, with an empty configuration in phase 2 (gzipped if asked);
     * with basic login it first asks for it, then sets a session cookie. Requests are kept as query TAB cookie. */
    private void answerSync(boolean gzip, boolean basic) {
        // Removing the 503 context first lets the new handler take the same "/" path.
        server.removeContext("/");
        server.createContext("/", x -> {
            // getFirst gives null when no Cookie header was sent, so such a request is recorded
            // ending in "\tnull".
            requests.add(x.getRequestURI().getQuery() + "\t" + x.getRequestHeaders().getFirst("Cookie"));
            // A request without Authorization gets a 401 with a Basic challenge and no body; only
            // requests that carry credentials go on.
            if (basic && x.getRequestHeaders().getFirst("Authorization") == null) {
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"db2e\"");
                x.sendResponseHeaders(401, -1);
                x.close();
                return;
            }
            if (basic)
                x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc123; Path=/");
            // Only a request whose query contains MO=2 gets these fixed bytes, which the method's
            // comment calls an empty configuration. Every other request gets an empty body.
            byte[] body = x.getRequestURI().getQuery().contains("MO=2") ? new byte[] {2, 1, 0, 0, 1} : new byte[0];
            // Only a non-empty body is compressed, and the Content-Encoding header tells the
            // client to expand it.
            if (gzip && body.length > 0) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (GZIPOutputStream g = new GZIPOutputStream(b)) {
                    g.write(body);
                }
                body = b.toByteArray();
                x.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // An empty body is sent as -1 (no body); otherwise the exact compressed or plain
            // length is given.
            x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            x.getResponseBody().write(body);
            x.close();
        });
    }

    @Test
    public void gzippedReplyIsReadLikeAPlainOne() throws Exception {
        answerSync(true, false);
        Properties p = new Properties();
        // The client asks for gzip, and the server then compresses only the non-empty phase 2
        // reply.
        p.setProperty("isync.enable.gzip", "yes");
        assertEquals(0, sync(p, new ArrayList<Integer>()));
    }

    @Test
    public void onlyTheSessionCookieIsSentBack() throws Exception {
        answerSync(false, true);
        assertEquals(0, sync(new Properties(), new ArrayList<Integer>()));
        // The recorded line for the last request must end in TAB plus exactly the session cookie.
        assertTrue(requests.toString(), requests.get(requests.size() - 1).endsWith("\tJSESSIONID=abc123"));
    }

    @Test
    public void syncAfterResumeFindsNoSubscriptionTakesANewSessionNumber() throws Exception {
        answerSync(false, false);
        assertEquals(0, sync(new Properties(), new ArrayList<Integer>()));
        try (DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(tmp.getRoot(), "syncstate")))) {
            // Writes the syncstate file in the order the comment lists: writeUTF for the name,
            // then four ints, with 5 as the session number.
            d.writeUTF("GONE"); // subscription, phase, mode, message and session number of the broken sync
            d.writeInt(1);
            d.writeInt(1);
            d.writeInt(1);
            d.writeInt(5);
        }
        assertEquals(0, sync(new Properties(), new ArrayList<Integer>()));
        // The next sync must send session number 6, which is one past the 5 stored for the broken
        // sync.
        assertTrue(requests.toString(), requests.get(requests.size() - 1).contains("&SE=6&"));
    }

    @Test
    public void refusedSyncIsReportedToTheListener() throws Exception {
        List<Integer> events = sync();
        // Both codes must be among the events the listener recorded during the refused sync.
        assertTrue(events.toString(), events.contains(1009) && events.contains(1013));
    }

    @Test
    public void messageTheLibraryWroteIsDumpedToItsTrace() throws Exception {
        // The flag is set before the sync, and PROTO_DEBUG is reset in finally so that later tests
        // write no protocol trace.
        ServletDebug.setFlag("PROTO", 71);
        try {
            sync();
        } finally {
            ServletDebug.PROTO_DEBUG = false;
        }
        // The trace file is read from the same temporary folder the config store uses.
        String trace = new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("trace-isyn")));
        assertTrue(trace, trace.contains("WBXML: XMLVER 1.2 filler lang: 2252") && !trace.contains("WBXMLProtoDump failed"));
    }

    @Test(expected = ISyncException.class)
    public void urlWithoutProviderIsRefused() throws Exception {
        // The URL has no isync: prefix, so no provider may be returned.
        ISyncManager.getISyncProvider("http://127.0.0.1/db2e/db2erdb");
    }
}
