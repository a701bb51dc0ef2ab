/*
 * Builds a MSGDUMPS folder holding two dumped MDSP messages of one outgoing session. It then runs
 * MsgDumpsUtil.main from that folder to an output folder and checks that each dump is rewritten as
 * XML and WBXML under a device/subscription/direction/session path.
 */
package com.ibm.db2ess.utils;

import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MsgDumpsUtil files each dump under its device, subscription, direction and session, named by its message number. */
public class MsgDumpsUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesEveryMessageOfASessionAsWbxmlAndXml() throws Exception {
        File dumps = tmp.newFolder("MSGDUMPS");
        Files.write(new File(dumps, "7_dev1_SUB1_OUT_5_1.wbxml_1").toPath(), TestSupport.mdspMessage("5", false));
        // Worked case: the dump 7_dev1_SUB1_OUT_5_10.wbxml_2 is expected as
        // 7_dev1/SUB1/OUT/5/10.xml and 10.wbxml, so neither the underscore inside 7_dev1 nor the
        // trailing _2 splits the path.
        Files.write(new File(dumps, "7_dev1_SUB1_OUT_5_10.wbxml_2").toPath(), TestSupport.mdspMessage("5", true));
        File out = new File(tmp.getRoot(), "out");

        MsgDumpsUtil.main(new String[] {dumps.getPath(), out.getPath()});

        File sess = new File(out, "7_dev1/SUB1/OUT/5");
        String first = new String(Files.readAllBytes(new File(sess, "1.xml").toPath()), "UTF-8");
        String tenth = new String(Files.readAllBytes(new File(sess, "10.xml").toPath()), "UTF-8");
        assertTrue(first, first.contains("last_message=\"false\""));
        assertTrue(tenth, tenth.contains("last_message=\"true\""));
        assertTrue(new File(sess, "10.wbxml").isFile());
    }
}
