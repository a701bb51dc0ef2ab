package com.ibm.db2ess.messagestores.utils;

import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.xml.builder.WbxmlBuilder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** With the file-system store, -msgdumps rebuilds the store tree from the dump files and -xml shows its messages as XML. */
public class MessageStoreUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An MDSP message as the encoders write it: header attributes, then a REFRESH_RESULT with an opaque block. */
    public static byte[] mdspMessage(String session, boolean last) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WbxmlBuilder b = new WbxmlBuilder(out, "UTF-8");
        b.startDocument(1, 1, 106, 0);
        b.startTag(27, 0);
        b.addAttribute(36, session);
        b.addAttribute(37, last ? 168 : 169);
        b.startTag(32, 0);
        b.addAttribute(29, "NURSEDB");
        b.startTag(42, 0);
        b.addAttribute(21, "PATIENTS");
        b.writeOpaque(new byte[] {1, 2, (byte) 0xAB});
        b.endTag();
        b.endTag();
        b.endTag();
        b.endDocument();
        return out.toByteArray();
    }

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
        assertTrue(text, text.contains("<RELATION_DATA_BLOCK name=\"PATIENTS\">\n      <![CDATA[0102ab]]>"));
    }
}
