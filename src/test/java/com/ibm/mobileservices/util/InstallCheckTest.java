/*
 * Runs InstallCheck.main in this JVM after pointing the db2.stub.home property at a chosen folder,
 * and returns the text of the log file it writes. One folder comes from TestSupport.controlDb, and
 * the other is an empty temporary folder. The property's previous value is put back after each
 * test.
 */
package com.ibm.mobileservices.util;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** InstallCheck on a control database created from the shipped DDL, and on a folder without one. */
public class InstallCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so this records the value that was in force
     * before the test changed it.
     */
    private final String savedHome = System.getProperty("db2.stub.home");

    @After
    public void restoreHome() {
        // System.setProperty rejects a null value, so an unset property has to be cleared instead.
        if (savedHome == null)
            System.clearProperty("db2.stub.home");
        else
            System.setProperty("db2.stub.home", savedHome);
    }

    private String check(File home) throws Exception {
        System.setProperty("db2.stub.home", home.getPath());
        File log = new File(tmp.getRoot(), "installcheck.log");
        InstallCheck.main(new String[] {log.getPath(), "db2admin", "db2admin"});
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    @Test
    public void controlDatabaseCreatedFromTheDdlIsFound() throws Exception {
        assertEquals("Control database creation successful!", check(TestSupport.controlDb()));
    }

    @Test
    public void missingControlDatabaseIsReported() throws Exception {
        // Only the first line is compared, and "\\R" splits on any kind of line break.
        assertEquals("Database does not exist.", check(tmp.newFolder("empty")).split("\\R")[0]);
    }
}
