/*
 * Builds a temporary install directory that holds DSYGdflt.properties, points the Server.InstDir
 * system property at it, and runs DSYTrace.main twice. "1 -c" must write "*" as Trace.Level, and
 * "0" must write "ERROR|CONSOLE". Each read also checks that Trace.Path survived the rewrite.
 */
package com.ibm.mobileservices.admin.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

/** DSYTrace rewrites Trace.Level in the server's DSYGdflt.properties: a 0 selects ERROR, -c drops CONSOLE. */
public class DSYTraceTest {

    @Test
    public void levelAndConsoleAreWritten() throws Exception {
        File home = Files.createTempDirectory("dsytrace").toFile();
        File settings = new File(home, "Server/properties/com/ibm/mobileservices/DSYGdflt.properties");
        settings.getParentFile().mkdirs();
        Files.write(settings.toPath(), "Trace.Path=trace\nTrace.Level=ERROR\n".getBytes());
        // The property is set before main runs and cleared in finally, so later tests do not
        // inherit this directory.
        System.setProperty("Server.InstDir", home.getPath());
        try {
            DSYTrace.main(new String[] {"1", "-c"});
            assertEquals("*", level(settings));
            DSYTrace.main(new String[] {"0"});
            assertEquals("ERROR|CONSOLE", level(settings));
        } finally {
            System.clearProperty("Server.InstDir");
        }
    }

    private static String level(File settings) throws Exception {
        Properties p = new Properties();
        p.load(new java.io.FileInputStream(settings));
        // Each rewrite must keep the keys other than Trace.Level.
        assertEquals("trace", p.getProperty("Trace.Path"));
        return p.getProperty("Trace.Level");
    }
}
