package com.ibm.mobileservices.adapter.rdb;

import static com.ibm.mobileservices.TestSupport.call;
import static com.ibm.mobileservices.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.net.HttpURLConnection;

import org.junit.Test;

/**
 * The sync web application from src/main/webapp in an embedded Jetty: the sync servlet's start (on
 * its first request) ends in the licence refusal, and the application keeps serving its other servlets.
 */
public class RDbWebAppTest {

    @Test
    public void licenceRefusesSyncServletOthersServe() throws Exception {
        String base = TestSupport.webApp();
        HttpURLConnection sync = call(base + "db2erdb", "GET", null);
        assertEquals(500, sync.getResponseCode());
        assertTrue(text(sync).contains("Invalid SyncServer License."));
        HttpURLConnection tester = call(base + "tester", "GET", null);
        assertEquals(200, tester.getResponseCode());
        assertTrue(text(tester).contains("Servlet is up"));
    }
}
