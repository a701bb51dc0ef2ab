/*
 * Runs a unit that throws through a one-thread pool, quiesces the pool, closes the tracer, and
 * checks that the exception text appears in the trace written to a temporary folder.
 */
package com.ibm.db2ess.threadpool;

import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadPoolThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFailingUnitIsTraced() throws Exception {
        TestSupport.controlDb();
        // Set before AsciiTracer.init so the trace lands in the temporary folder; every file there
        // is read because the test does not fix the trace file's name.
        System.setProperty("DSYGdflt.Trace.Path", tmp.getRoot().getPath());
        AsciiTracer.init("dsy");
        ThreadPool pool = ThreadPoolFactory.getInstance("failing", 1);

        pool.run(() -> { throw new IllegalStateException("unit failed"); });
        pool.quiesce();
        AsciiTracer.close();

        String trace = "";
        for (File f : tmp.getRoot().listFiles())
            trace += new String(Files.readAllBytes(f.toPath()));
        assertTrue(trace.contains("IllegalStateException: unit failed"));
    }
}
