package com.ibm.mobileservices.admin.servlet;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import org.junit.Test;

/** The trace administration answers a QUERY request with the trace state it set. */
public class TraceAdminServletTest {

    @Test
    public void enableWithLevelThenDisable() throws Exception {
        String base = TestSupport.start(TraceAdminServlet.class, "/TraceAdmin/*") + "/TraceAdmin/";
        Properties on = get(base + "traceEnable?TL=5&QUERY");
        assertEquals("true", on.getProperty("enabled"));
        assertEquals("5", on.getProperty("level"));
        assertEquals("false", get(base + "traceDisable?QUERY").getProperty("enabled"));
    }

    /**
     * Loads the reply body as properties; the try block closes the stream.
     */
    private static Properties get(String url) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new URL(url).openStream()) {
            p.load(in);
        }
        return p;
    }
}
