package com.ibm.db2ess.trace;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Enabling the trace while it is on keeps it on. */
public class AsciiTracerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anEnableWithoutAnEarlierDisableKeepsTracing() throws Exception {
        System.setProperty("DSYGdflt.Trace.Path", tmp.getRoot().getPath());
        AsciiTracer.init("dsy");

        AsciiTracer.traceEnable();

        assertTrue(AsciiTracer.isTraceOn());
    }
}
