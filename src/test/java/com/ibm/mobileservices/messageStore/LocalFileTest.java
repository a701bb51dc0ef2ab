/*
 * The store helper encodes one MDSP_MESSAGE element as WBXML and writes it once per given message
 * number into a LocalFile store rooted in the temporary folder, each test using its own device id.
 * The tests then check the left-over run after a gap in numbers, the remaining message numbers,
 * archiving into a subdirectory, and flushOut called with no subscription.
 */
package com.ibm.mobileservices.messageStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.mobileservices.wbxml.DOM_to_WBXML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The local file message store: the output queue of a device subscription, as putOutMsg writes it. */
public class LocalFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalFile store(String dev, int... msgNos) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element msg = doc.createElement("MDSP_MESSAGE");
		msg.setAttribute("last_message", "false");
		doc.appendChild(msg);
		ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
		// The same bytes are stored for every message number, so the tests tell messages apart
		// only by file name or number.
		new DOM_to_WBXML().write(doc, wbxml, 106);
		LocalFile store = new LocalFile("RDB", new String[] {"RDB"}, tmp.getRoot().getPath());
		// Session 5 and message number no give the file names checked below, for example 5_3 for
		// message 3.
		for (int no : msgNos)
			store.putOutMsg("RDB", "7", dev, "SUB1", 5, no, 0, wbxml.toByteArray());
		return store;
	}

	@Test
	public void leftOverMessagesAfterAGapAreTheTrailingRunInOrder() throws Exception {
		// Numbers 1, 3 and 4 leave a gap after 1, so only the trailing run, 3 and then 4, counts
		// as left over.
		Vector left = store("GAPDEV", 1, 3, 4).determineLeftOverMsgs("RDB", "7", "GAPDEV", "SUB1");
		assertEquals(2, left.size());
		assertEquals("5_3", ((OutputMsgFile) left.elementAt(0)).getMsgFile().getName());
		assertEquals("5_4", ((OutputMsgFile) left.elementAt(1)).getMsgFile().getName());
	}

	@Test
	public void remainingMessageNumbersAreThoseOfTheStoredOutputMessages() throws Exception {
		Vector nos = store("NODEV", 1, 2).getRemainingMsgNumbers("RDB", "7", "NODEV", "SUB1");
		assertEquals(2, nos.size());
		// Checking the sum, 1 + 2 = 3, accepts the two numbers in either order.
		assertEquals(3, ((Integer) nos.elementAt(0)).intValue() + ((Integer) nos.elementAt(1)).intValue());
	}

	@Test
	public void archiveMovesTheQueuedMessagesIntoANewSubdirectory() throws Exception {
		store("ARCDEV", 1).archiveOutMsg("RDB", "7", "ARCDEV", "SUB1");
		// After archiving, the queue directory holds a single entry, the new subdirectory, and the
		// message file 5_1 is inside it.
		File[] queue = new File(tmp.getRoot(), "SyncServer/RDBAdapterQM/RDBSYNC.OUT.7_ARCDEV.SUB1").listFiles();
		assertEquals(1, queue.length);
		assertEquals("5_1", queue[0].list()[0]);
	}

	@Test
	public void flushOutWithoutSubscriptionDeletesTheDeviceQueuesEvenWhenExceptingTheSubscription() throws Exception {
		// With a null subscription, the SUB1 queue directory of FLDEV must be removed whatever the
		// other flags say.
		store("FLDEV", 1).flushOut("RDB", "7", "FLDEV", null, 5, true, false, false, true);
		assertFalse(new File(tmp.getRoot(), "SyncServer/RDBAdapterQM/RDBSYNC.OUT.7_FLDEV.SUB1").exists());
	}
}
