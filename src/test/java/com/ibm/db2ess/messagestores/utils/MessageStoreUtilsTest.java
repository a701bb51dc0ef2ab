/*
 * Drives MessageStoreUtils.main in its -msgdumps and -xml modes, with the file-system store chosen
 * by a system property and all files under a temporary folder. In the first test -msgdumps turns
 * the dump name 7_dev1_SUB1_IN_12_1.wbxml_... into the store path 7_dev1/SUB1/IN/12/1.wbxml,
 * dropping the part after .wbxml. -xml then writes that message as XML at the matching path. The
 * other two tests give -xml store contents it must get past.
 */
package com.ibm.db2ess.messagestores.utils;

import static com.ibm.mobileservices.TestSupport.mdspMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** With the file-system store, -msgdumps rebuilds the store tree from the dump files and -xml shows its messages as XML. */
public class MessageStoreUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rebuildsTheStoreFromDumpsAndShowsItAsXml() throws Exception {
        System.setProperty("messagestore.type", "FS");
        File dumps = tmp.newFolder("MSGDUMPS");
        Files.write(new File(dumps, "7_dev1_SUB1_IN_12_1.wbxml_1700000000000").toPath(), mdspMessage("12", true));
        File store = new File(tmp.getRoot(), "store");
        File xml = new File(tmp.getRoot(), "xml");

        MessageStoreUtils.main(new String[] {"-msgdumps", dumps.getPath(), store.getPath()});
        MessageStoreUtils.main(new String[] {"-xml", store.getPath(), xml.getPath()});

        assertTrue(new File(store, "7_dev1/SUB1/IN/12/1.wbxml").isFile());
        String text = new String(Files.readAllBytes(new File(xml, "7_dev1/SUB1/IN/12/1.xml").toPath()), "UTF-8");
        assertTrue(text, text.startsWith("<MDSP_MESSAGE session=\"12\" last_message=\"true\">"));
        // The relation data block appears as hex inside CDATA, indented under its element.
        assertTrue(text, text.contains("<RELATION_DATA_BLOCK name=\"PATIENTS\">\n      <![CDATA[0102ab]]>"));
    }

    /**
     * Passes if -xml returns without throwing, even though notes.txt sits where session
     * directories are expected.
     */
    @Test
    public void aPlainFileBesideTheSessionsIsSkipped() throws Exception {
        System.setProperty("messagestore.type", "FS");
        File store = tmp.newFolder("store");
        new File(store, "7_dev1/SUB1/IN").mkdirs();
        Files.write(new File(store, "7_dev1/SUB1/IN/notes.txt").toPath(), new byte[] {1});

        MessageStoreUtils.main(new String[] {"-xml", store.getPath(), new File(tmp.getRoot(), "xml").getPath()});
    }

    /**
     * Two bytes are not a readable message, so -xml must leave the XML file written earlier as it
     * was, without overwriting or deleting it.
     */
    @Test
    public void aMessageThatCannotBeReadKeepsItsEarlierXml() throws Exception {
        System.setProperty("messagestore.type", "FS");
        File store = tmp.newFolder("store");
        new File(store, "7_dev1/SUB1/IN/12").mkdirs();
        Files.write(new File(store, "7_dev1/SUB1/IN/12/1.wbxml").toPath(), new byte[] {1, 2});
        File xml = new File(tmp.getRoot(), "xml/7_dev1/SUB1/IN/12/1.xml");
        xml.getParentFile().mkdirs();
        Files.write(xml.toPath(), "<MDSP_MESSAGE/>".getBytes("UTF-8"));

        MessageStoreUtils.main(new String[] {"-xml", store.getPath(), new File(tmp.getRoot(), "xml").getPath()});

        assertEquals("<MDSP_MESSAGE/>", new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
    }
}
