/*
 * Lays out an old-style output queue directory with two message files for session 9 under a
 * temporary install directory. It runs MessageStoreMigration on it and then opens the new output
 * store for that subscription, device and session. DSYINSTDIR in the shared default properties
 * points at the temp folder only during the run and is restored in finally, so later users of the
 * properties see the original value.
 */
package com.ibm.db2ess.messagestores;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.utils.PropertiesLoader;
import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Output messages of the old file queues move into the new store, numbered on from the old message numbers. */
public class MessageStoreMigrationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movesOldOutputQueuesIntoTheStore() throws Exception {
        TestSupport.prepare("rcmig", "rcdev4", 4);
        // The directory name carries the device name given to prepare and TestSupport.SUB_ID,
        // which the store lookup below uses again.
        File queue = new File(tmp.getRoot(), "Server/MESSAGES/RDbAdapterQM/RDBSYNC.OUT.7_rcdev4." + TestSupport.SUB_ID);
        queue.mkdirs();
        // Both files belong to session 9; only the second is built with the flag set to true.
        Files.write(new File(queue, "9_0").toPath(), TestSupport.mdspMessage("9", false));
        Files.write(new File(queue, "9_1").toPath(), TestSupport.mdspMessage("9", true));
        Properties idflt = PropertiesLoader.getInstance("/com/ibm/mobileservices/DSYIdflt.properties");
        String instDir = idflt.getProperty("DSYINSTDIR");
        idflt.setProperty("DSYINSTDIR", tmp.getRoot().getPath());
        try {
            MessageStoreMigration.main(new String[] {"8.1.0", new File(tmp.getRoot(), "msm.log").getPath()});
        } finally {
            idflt.setProperty("DSYINSTDIR", instDir);
        }

        // The old files 9_0 and 9_1 become two stored messages, and the store's highest message
        // number is 2.
        MessageStore out = MessageStoreRepository.getOutputStore(TestSupport.SUB_ID, "rcdev4", "9");
        assertEquals(2, out.numberOfMessages());
        assertEquals(2, out.maxMessageNumber());
    }
}
