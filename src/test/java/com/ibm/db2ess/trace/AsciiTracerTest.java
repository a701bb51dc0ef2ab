/*
 * The tests run in name order and share the tracer's static state and the class-wide temporary
 * folder. The first traces before any setup, and the next sets up with an unparsable
 * Trace.MaxSize. Later ones change MAXFILESIZE by reflection and reinitialise, and the last fills
 * a file whose folder has been deleted.
 */
package com.ibm.db2ess.trace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Enabling the trace while it is on keeps it on; after a setup that failed on a bad setting, the
 * trace can still be enabled. The tracer is set up once per JVM, so the failed setup runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AsciiTracerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aAnExceptionTracedBeforeSetupIsDropped() {
        // No init has run yet, so tracing an exception here must neither fail nor switch tracing
        // on.
        AsciiTracer.traceException(new Exception("before setup"), null);

        assertFalse(AsciiTracer.isTraceEnabled());
    }

    @Test
    public void aBadMaxSizeStillLetsTheTraceBeEnabled() throws Exception {
        TestSupport.controlDb();
        System.setProperty("DSYGdflt.Trace.Path", tmp.getRoot().getPath());
        // "10MB" is not a plain number, which makes the setup fail on it; the property is cleared
        // in finally so later inits read the default size.
        System.setProperty("DSYGdflt.Trace.MaxSize", "10MB");
        try {
            AsciiTracer.init("dsy");
        } finally {
            System.clearProperty("DSYGdflt.Trace.MaxSize");
        }
        AsciiTracer.setTraceLevel("ALL");
        // Disabling first makes the following enable a real off-to-on change.
        AsciiTracer.traceDisable();

        AsciiTracer.traceEnable();

        assertTrue(AsciiTracer.isTraceEnabled());
    }

    @Test
    public void aMaxSizeSmallerThanTheFileHeaderStillLetsTheTraceBeEnabled() throws Exception {
        // The limit is set directly because the tracer is already set up, and setup is not
        // repeated per test. The original value is restored in finally so the last test runs with
        // the default.
        Field maxSize = AsciiTracer.class.getDeclaredField("MAXFILESIZE");
        maxSize.setAccessible(true);
        long before = maxSize.getLong(null);
        maxSize.setLong(null, 1000); // as read from Trace.MaxSize=1000
        try {
            AsciiTracer.traceDisable();
            AsciiTracer.traceEnable();
        } finally {
            maxSize.setLong(null, before);
        }

        assertTrue(AsciiTracer.isTraceEnabled());
    }

    @Test
    public void anEnableWithoutAnEarlierDisableKeepsTracing() throws Exception {
        System.setProperty("DSYGdflt.Trace.Path", tmp.getRoot().getPath());
        AsciiTracer.init("dsy");

        AsciiTracer.traceEnable();

        assertTrue(AsciiTracer.isTraceOn());
    }

    @Test
    public void bFullFileWhoseNextFileCannotBeOpenedTurnsTheTraceOff() throws Exception {
        System.setProperty("DSYGdflt.Trace.Path", tmp.getRoot().getPath());
        AsciiTracer.init("dsy");
        assertTrue(AsciiTracer.isTraceEnabled());
        // At 10,000,001 characters this single line overflows the file and forces a switch to the
        // next one. Deleting the folder first means that next file cannot be opened.
        char[] line = new char[10000001]; // longer than the default Trace.MaxSize
        Arrays.fill(line, 'x');
        tmp.delete();

        AsciiTracer.writeTraceLine("I", new String(line));

        assertFalse(AsciiTracer.isTraceEnabled());
    }
}
