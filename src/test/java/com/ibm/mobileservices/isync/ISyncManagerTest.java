package com.ibm.mobileservices.isync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library's example: the provider found by URL syncs against a loopback server that answers as
 * the sync servlet without a licence (503); the refusal comes back as events and an ISyncException.
 */
public class ISyncManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(503, -1);
            x.close();
        });
        server.start();
        Class.forName("com.ibm.mobileservices.isync.db2j.DB2jISyncProvider");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<Integer> sync() throws Exception {
        String url = "isync:db2j:http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Properties p = new Properties();
        p.setProperty("isync.user", "nurse1");
        p.setProperty("isync.password", "nurse1");
        ISyncService service = ISyncManager.getISyncProvider(url).createSyncService(url, p);
        ISyncConfigStore store = service.getConfigStore(tmp.getRoot().getPath());
        assertEquals(0, store.getSubscriptionSets().length);
        List<Integer> events = new ArrayList<Integer>();
        store.getSyncDriver().setSyncListener(e -> { events.add(e.getEventCode()); return ISync.RTNCB_DEFAULT; });
        try {
            store.getSyncDriver().sync();
            fail("sync against a refusing server succeeded");
        } catch (ISyncException expected) {
        }
        store.close();
        return events;
    }

    @Test
    public void refusedSyncIsReportedToTheListener() throws Exception {
        List<Integer> events = sync();
        assertTrue(events.toString(), events.contains(1009) && events.contains(1013));
    }

    @Test
    public void messageTheLibraryWroteIsDumpedToItsTrace() throws Exception {
        ServletDebug.setFlag("PROTO", 71);
        try {
            sync();
        } finally {
            ServletDebug.PROTO_DEBUG = false;
        }
        String trace = new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("trace-isyn")));
        assertTrue(trace, trace.contains("WBXML: XMLVER 1.2 filler lang: 2252") && !trace.contains("WBXMLProtoDump failed"));
    }

    @Test(expected = ISyncException.class)
    public void urlWithoutProviderIsRefused() throws Exception {
        ISyncManager.getISyncProvider("http://127.0.0.1/db2e/db2erdb");
    }
}
