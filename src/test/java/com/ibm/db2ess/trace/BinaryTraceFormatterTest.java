/*
 * Writes one entry record and one exit record with BinaryTracer to a temporary binary file,
 * converts it with BinaryTraceFormatter.main into a text file, and checks how the two records are
 * printed.
 */
package com.ibm.db2ess.trace;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;

public class BinaryTraceFormatterTest {

    @Test
    public void formatsTheRecordsThatBinaryTracerWrote() throws Exception {
        File dir = Files.createTempDirectory("trace").toFile();
        File bin = new File(dir, "dsytrace.bin");
        File txt = new File(dir, "dsytrace.txt");
        BinaryTracer.open(new FileOutputStream(bin));
        BinaryTracer.traceEntry("mth_doWork", "com.ibm.Foo", new Object[] {"alpha", null});
        BinaryTracer.traceExit(42, "mth_doWork", "com.ibm.Foo");
        BinaryTracer.close();

        BinaryTraceFormatter.main(new String[] {bin.getPath(), txt.getPath()});

        String[] lines = new String(Files.readAllBytes(txt.toPath())).split("\\R");
        // Only line endings are compared, so whatever precedes the e/x marker stays unchecked. The
        // class is shown without its package and the method without its mth_ prefix.
        assertTrue(lines[0], lines[0].endsWith(" e Foo:doWork[><alpha><><null><]"));
        assertTrue(lines[1], lines[1].endsWith(" x Foo:doWork[42]"));
    }
}
