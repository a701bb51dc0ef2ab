/*
 * Prepares a subscription and device for session 5, then runs MessageStoreUtils -csv over the
 * file-system store under db2.stub.home and reads one exported file. That file is found by device,
 * subscription, direction and session. It must start with the header lines for subscription name,
 * session, column types and column names, followed by the data row.
 */
package com.ibm.db2ess.messagestores.utils;

import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** -csv writes the rows of each stored message to a file per table and operation, typed by the subscription's columns. */
public class MessageStoreToCSVTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportsStoredRowsAsCsv() throws Exception {
        TestSupport.prepare("rccsv", "rcdev5", 5);
        // The FS store type must be set before main runs, so that the tool reads the store as a
        // directory tree.
        System.setProperty("messagestore.type", "FS");
        File store = new File(System.getProperty("db2.stub.home"), "MSGSTORE");

        MessageStoreUtils.main(new String[] {"-csv", store.getPath(), tmp.getRoot().getPath()});

        File csv = new File(tmp.getRoot(), "rcdev5/" + TestSupport.SUB_ID + "/IN/5/PATIENTS_insert.csv");
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertTrue(text, text.contains("-- SubscriptionName=RCSUB\n-- SessionId=5\n-- \"INTEGER\",\"VARCHAR\"\n-- \"ID\",\"NAME\"\n5,\"patient5\""));
    }
}
