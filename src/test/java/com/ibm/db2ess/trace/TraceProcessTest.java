/*
 * Two tests write trace files into a temporary folder, run TraceProcess.main with -F naming them
 * and -Ofalse, and read the .new file written beside each trace. The first checks that lines with
 * a leading hex timestamp are rewritten, that other lines are copied unchanged, and that a file
 * outside the pattern gets no output. The second checks that a stale, longer .new file is fully
 * replaced.
 */
package com.ibm.db2ess.trace;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TraceProcess rewrites the hex timestamps of the matching trace files as dates in the trace's time zone. */
public class TraceProcessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesReadableTimestampsNextToTheTrace() throws Exception {
        File trace = new File(tmp.getRoot(), "dsy.1.trace");
        Files.write(trace.toPath(), ("19b27d79b00 Trace.MaxSize=10000000, user.timezone=UTC, x=1\n"
                + "19b27d79fd2 e Foo:doWork[alpha]\nno timestamp here\n").getBytes());
        // other.log does not match dsy.?.trace, so no other.log.new may appear even though its
        // first line has a timestamp.
        Files.write(new File(tmp.getRoot(), "other.log").toPath(), "19b27d79b00 Trace.MaxSize=1\n".getBytes());

        // '?' in the -F pattern matches one character, picking dsy.1.trace from the folder.
        TraceProcess.main(new String[] {"-F" + tmp.getRoot() + File.separator + "dsy.?.trace", "-Ofalse"});

        List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "dsy.1.trace.new").toPath());
        assertEquals("20251216 15:46:40.000 Trace.MaxSize=10000000, user.timezone=UTC, x=1", lines.get(0));
        assertEquals("20251216 15:46:41.234 e Foo:doWork[alpha]", lines.get(1));
        assertEquals("no timestamp here", lines.get(2));
        assertEquals(false, new File(tmp.getRoot(), "other.log.new").exists());
    }

    @Test
    public void aLongerOutputLeftFromAnEarlierRunIsReplaced() throws Exception {
        File trace = new File(tmp.getRoot(), "dsy.2.trace");
        Files.write(trace.toPath(), "19b27d79b00 Trace.MaxSize=10000000, user.timezone=UTC\n".getBytes());
        // Five hundred zero bytes are longer than the one-line result, so any leftover would show
        // up as an extra line.
        Files.write(new File(tmp.getRoot(), "dsy.2.trace.new").toPath(), new byte[500]);

        TraceProcess.main(new String[] {"-F" + trace.getPath(), "-Ofalse"});

        List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "dsy.2.trace.new").toPath());
        assertEquals(1, lines.size());
    }
}
