package com.ibm.db2ess.perf.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.engines.mdsp.tools.ForceRecoveryTest;
import com.ibm.db2ess.transports.http.BCServletTest;
import org.junit.AfterClass;
import org.junit.Test;

/** Once turned on, a snapshot records a connection-pool event per database, shown by getEvents after a mark. */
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
        BCServletTest.call(events + "mark", "GET", null);
        String xml = BCServletTest.text(BCServletTest.call(events + "getEvents?type=CPOOL", "GET", null));

        assertTrue(xml, xml.contains("<TaskID>CONN_POOL</TaskID><Message></Message><Name>DSYCTLDB</Name>"));
        assertTrue(xml, xml.contains("<Name>RCMIR</Name>"));
    }
}
