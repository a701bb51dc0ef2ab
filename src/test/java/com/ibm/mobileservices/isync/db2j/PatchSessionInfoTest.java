/*
 * Runs PatchSessionInfo in a child JVM with the test's own classpath and the temporary folder as
 * working directory, returning all it printed. The test calls it once with values to write and
 * once with no arguments, and expects the second run to print those values back.
 */
package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PatchSessionInfo rewrites ./sessinfo and prints it back (run in its own folder, as the tool reads ./sessinfo). */
public class PatchSessionInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = PatchSessionInfo.class.getName();
        // Tool arguments follow the four fixed entries: the java binary, -cp, the classpath and
        // the class name.
        System.arraycopy(args, 0, cmd, 4, args.length);
        // redirectErrorStream merges stderr into the captured text, so messages on either stream
        // reach the assertion.
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot stall on a full pipe
        // while the test waits.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }

    @Test
    public void rewrittenSessionInfoIsReadBack() throws Exception {
        run("-deviceId", "DEV42", "-sessionNumber", "17", "-serverGroupId", "G1");
        String out = run();
        assertTrue(out, out.contains("deviceId DEV42") && out.contains("sessionNumber 17") && out.contains("grpid G1"));
    }
}
