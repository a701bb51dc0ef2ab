package com.ibm.db2ess.perf.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.engines.mdsp.tools.ForceRecoveryTest;
import com.ibm.db2ess.transports.http.BCServletTest;
import com.ibm.mobileservices.adapter.rdb.RDbWebAppTest;
import org.junit.AfterClass;
import org.junit.Test;

/** Once turned on, a snapshot records a connection-pool event per database and one for the sync servlet's thread pool, shown by getEvents after a mark. */
public class EventMonitorServletTest {

    @AfterClass
    public static void stop() throws Exception {
        BCServletTest.stop();
    }

    @Test
    public void snapshotEventsAreListed() throws Exception {
        ForceRecoveryTest.prepare("rcevent", "rcdev8", 8);
        String events = BCServletTest.start(EventMonitorServlet.class, "/events/*") + "/events/";
        assertEquals("<?xml version=\"1.0\"?><Root></Root>", BCServletTest.text(BCServletTest.call(events + "getEvents?type=ALL", "GET", null)).trim());

        BCServletTest.call(events + "turnOn", "GET", null);
        BCServletTest.call(events + "snapshot?type=CONN_POOL", "GET", null);
        Thread.sleep(500); // the events reach the monitor on the event handler's thread
        BCServletTest.call(events + "mark", "GET", null);
        String xml = BCServletTest.text(BCServletTest.call(events + "getEvents?type=CPOOL", "GET", null));

        assertTrue(xml, xml.contains("<TaskID>CONN_POOL</TaskID><Message></Message><Name>DSYCTLDB</Name>"));
        assertTrue(xml, xml.contains("<Name>RCMIR</Name>"));
    }

    @Test
    public void snapshotListsTheSyncServletsThreadPool() throws Exception {
        ForceRecoveryTest.controlDb();
        String base = RDbWebAppTest.start();
        try {
            String events = base + "EventMonitorServlet/";
            BCServletTest.call(events + "turnOn", "GET", null);
            assertEquals(500, BCServletTest.call(base + "db2erdb", "POST", new byte[0]).getResponseCode());
            BCServletTest.call(events + "snapshot?type=THRD_POOL", "GET", null);
            Thread.sleep(500); // the event reaches the monitor on the event handler's thread
            BCServletTest.call(events + "mark", "GET", null);
            String xml = BCServletTest.text(BCServletTest.call(events + "getEvents?type=TPOOL", "GET", null));
            assertTrue(xml, xml.contains("<TaskID>THRD_POOL</TaskID><Message></Message><Name>DB2eSS</Name>"));
        } finally {
            RDbWebAppTest.server.stop();
        }
    }
}
