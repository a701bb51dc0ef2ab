/*
 * Two tests run DatabaseDump.main with -console and an output file in the working directory, read
 * the HTML, delete the report and its .js companion, then search the page. The first test dumps
 * the control database built by controlDb. The second dumps one scratch table whose binary ids
 * differ in having hex letters.
 */
package com.ibm.db2ess.tools.databasedump;

import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** DatabaseDump writes the control database created from the shipped DDL as HTML. */
public class DatabaseDumpTest {

    @Test
    public void dumpsTheControlTablesWithTheirRows() throws Exception {
        TestSupport.controlDb();
        // The report is written to the working directory under the bare file name.
        File out = new File("DatabaseDumpTest.htm");
        DatabaseDump.main(new String[] {"/output", out.getPath(), "-console"});
        String html = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        // Both files are removed before the checks run, so a failing assertion leaves nothing
        // behind in the working directory.
        out.delete();
        new File(out.getPath() + ".js").delete();
        assertTrue(html.contains("DSY.CONFIG_CHANGES"));
        assertTrue(html.contains("<td>dsyctldb.version<td>8"));
        assertTrue(html.contains("<a name=\"2\">00000000000000000000000002</a>"));
    }

    @Test
    public void dumpsEveryRowWhenAnIdHoldsHexLetters() throws Exception {
        TestSupport.controlDb();
        // The first id contains the letters "ab" while the second holds only digits, so both rows
        // showing means such an id does not stop the dump.
        TestSupport.query("jdbc:db2:DDIDS;create=true", "CREATE TABLE APP.T(ID CHAR(13) FOR BIT DATA NOT NULL, NAME VARCHAR(10))",
            "INSERT INTO APP.T VALUES (X'20261217ab5901595000000000', 'first'), (X'20261217215901595000000001', 'second')");
        File out = new File("DatabaseDumpIdsTest.htm");
        // /database and /table limit the dump to table T of DDIDS instead of the control database.
        DatabaseDump.main(new String[] {"/database", "jdbc:db2:DDIDS", "/table", "T", "/output", out.getPath(), "-console"});
        String html = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        out.delete();
        new File(out.getPath() + ".js").delete();
        assertTrue(html, html.contains("<td>first") && html.contains("<td>second"));
    }
}
