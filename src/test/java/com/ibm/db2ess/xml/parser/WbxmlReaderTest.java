/*
 * Checks two rules. ReqInfo reads the session id and the last-message flag out of an encoded
 * message, and a file-system message store counts a set as complete only once a message flagged
 * last is added, moving removed messages to the backups folder. A second test appends one stray
 * byte to a finished message and expects the reader to fail.
 */
package com.ibm.db2ess.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.engines.mdsp.MdspSession;
import com.ibm.db2ess.engines.mdsp.ReqInfo;
import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.xml.tokens.MdspToks;
import com.ibm.mobileservices.TestSupport;
import java.util.EmptyStackException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** The rules the message stores rest on: the last-message flag read from the content, and a stray END. */
public class WbxmlReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aMessageSetIsCompleteOnlyWhenItsLastMessageSaysSo() throws Exception {
        // setInfoFromContent returns true here and takes session "4" and last=false from the
        // content itself, not from any argument.
        ReqInfo info = new ReqInfo(new MdspSession(null));
        assertTrue(info.setInfoFromContent(null, TestSupport.mdspMessage("4", false)));
        assertEquals("4", info.getSessId());
        assertFalse(info.isLastMsg());

        FileSystemStoreFactory factory = new FileSystemStoreFactory();
        factory.baseDir = tmp.newFolder("store");
        factory.backupsDir = tmp.newFolder("dumps");
        MessageStore store = factory.getInstance("IN", "SUB1", "7_dev1", "4");
        store.addMessage(1, false, TestSupport.mdspMessage("4", false));
        assertFalse(store.isMsgSetComplete());
        store.addMessage(2, true, TestSupport.mdspMessage("4", true));
        assertTrue(store.isMsgSetComplete());

        // removeAllMessages returns the number removed, 2, and each removed message leaves one
        // entry in backupsDir.
        assertEquals(2, store.removeAllMessages());
        assertEquals(2, factory.backupsDir.list().length);
        assertTrue(store.isEmpty());
    }

    @Test
    public void anEndWithoutAnOpenElementIsReportedAsEmptyStack() throws Exception {
        byte[] msg = TestSupport.mdspMessage("4", true);
        byte[] extra = java.util.Arrays.copyOf(msg, msg.length + 1);
        // In WBXML a byte of 1 is the END token; every element is already closed, so the reader's
        // element stack is empty and its EmptyStackException arrives wrapped in a SAXException.
        extra[msg.length] = 1;
        WbxmlReader reader = new WbxmlReader();
        reader.addToks(new MdspToks());
        reader.setContentHandler(new DefaultHandler());
        try {
            reader.parse(extra);
            throw new AssertionError("parsed");
        } catch (SAXException ex) {
            assertTrue(ex.getException() instanceof EmptyStackException);
        }
    }
}
