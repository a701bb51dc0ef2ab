package com.ibm.db2ess.perf.events;

import static com.ibm.mobileservices.TestSupport.call;
import static com.ibm.mobileservices.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import org.junit.Test;

/** Once turned on, a snapshot records a connection-pool event per database and one for the sync servlet's thread pool, shown by getEvents after a mark. */
public class EventMonitorServletTest {

    @Test
    public void snapshotEventsAreListed() throws Exception {
        TestSupport.prepare("rcevent", "rcdev8", 8);
        String events = TestSupport.start(EventMonitorServlet.class, "/events/*") + "/events/";
        assertEquals("<?xml version=\"1.0\"?><Root></Root>", text(call(events + "getEvents?type=ALL", "GET", null)).trim());

        call(events + "turnOn", "GET", null);
        call(events + "snapshot?type=CONN_POOL", "GET", null);
        Thread.sleep(500); // the events reach the monitor on the event handler's thread
        call(events + "mark", "GET", null);
        String xml = text(call(events + "getEvents?type=CPOOL", "GET", null));

        assertTrue(xml, xml.contains("<TaskID>CONN_POOL</TaskID><Message></Message><Name>DSYCTLDB</Name>"));
        assertTrue(xml, xml.contains("<Name>RCMIR</Name>"));
    }

    @Test
    public void snapshotListsTheSyncServletsThreadPool() throws Exception {
        String base = TestSupport.webApp();
        String events = base + "EventMonitorServlet/";
        call(events + "turnOn", "GET", null);
        assertEquals(500, call(base + "db2erdb", "POST", new byte[0]).getResponseCode());
        call(events + "snapshot?type=THRD_POOL", "GET", null);
        Thread.sleep(500); // the event reaches the monitor on the event handler's thread
        call(events + "mark", "GET", null);
        String xml = text(call(events + "getEvents?type=TPOOL", "GET", null));
        assertTrue(xml, xml.contains("<TaskID>THRD_POOL</TaskID><Message></Message><Name>DB2eSS</Name>"));
    }
}
