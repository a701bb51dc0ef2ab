/*
 * Starts BCServlet under /bc through TestSupport.start and posts MO=7, expecting a 20-character
 * device id header. It then posts MO=1 twice, expecting status 500, no device id and the licence
 * message each time. A final MO=7 that still succeeds closes the test.
 */
package com.ibm.db2ess.transports.http;

import static com.ibm.mobileservices.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.net.HttpURLConnection;
import org.junit.Test;

/** BCServlet answers phase 7 itself and starts its sync servlet the way the container would, so the licence check refuses the other phases. */
public class BCServletTest {

    @Test
    public void phase7GivesDeviceIdAndOtherPhasesMeetTheLicenceCheck() throws Exception {
        String base = TestSupport.start(BCServlet.class, "/bc");

        HttpURLConnection c = call(base + "/bc?MO=7", "POST", new byte[0]);
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getHeaderField(BCServlet.HTTPHEADER_DEVID).matches("[A-Za-z0-9_@]{20}"));

        // Two rounds show the refusal repeats; the closing MO=7 shows that failed licence checks
        // leave phase 7 working.
        for (int i = 0; i < 2; i++) {
            c = call(base + "/bc?MO=1", "POST", new byte[0]);
            assertEquals(500, c.getResponseCode());
            assertNull(c.getHeaderField(BCServlet.HTTPHEADER_DEVID));
            assertTrue(TestSupport.text(c).contains("Invalid SyncServer License."));
        }
        assertEquals(200, call(base + "/bc?MO=7", "POST", new byte[0]).getResponseCode());
    }
}
