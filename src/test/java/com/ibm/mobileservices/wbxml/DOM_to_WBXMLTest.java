/*
 * Checks the WBXML writer DOM_to_WBXML against the reader WBXML_to_DOM. The cases are round trips
 * in two character sets, reuse of one writer, bytes in the client's format, and message size
 * limits when RdbOutputIterator splits a reply. The read helper parses and then fetches the
 * document from the same parser, so the test can afterwards ask that parser for the MIBenum taken
 * from the header.
 */
package com.ibm.mobileservices.wbxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.mdsp.RdbOutputIterator;

public class DOM_to_WBXMLTest {

	private static Document read(byte[] wbxml, WBXML_to_DOM parser) throws Exception {
		parser.parse(new ByteArrayInputStream(wbxml));
		return parser.getDocument();
	}

	/** A message written by DOM_to_WBXML reads back to the same DOM, opaque data and literals included. */
	@Test
	public void roundTrip() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element msg = doc.createElement("MDSP_MESSAGE");
		msg.setAttribute("version", "1.0");
		msg.setAttribute("message_id", "7");
		msg.setAttribute("custom_attr", "x");
		doc.appendChild(msg);
		Element sync = doc.createElement("SYNCHRONIZE");
		// The value holds a Latin accented letter and a CJK character, so both character sets have
		// to encode text beyond ASCII.
		sync.setAttribute("target", "Sales\u00e9\u4e2d");
		msg.appendChild(sync);
		Element data = doc.createElement("RELATION_DATA_BLOCK");
		data.setAttribute("name", "T1");
		// These bytes include zeros and values that are not valid text, so they survive the round
		// trip only on the opaque data path.
		byte[] bin = {0, 1, 2, (byte) 0xC3, 0, (byte) 0xFF};
		OpaqueHelper.setOpaqueDataForElement(bin, 0, bin.length, data, doc);
		sync.appendChild(data);
		Element text = doc.createElement("OWN_TAG");
		text.appendChild(doc.createTextNode("hello"));
		msg.appendChild(text);
		msg.appendChild(doc.createElement("ATOMIC"));

		// These are IANA MIBenum numbers: 106 is UTF-8 and 1014 is UTF-16LE.
		for (int mib : new int[] {106, 1014}) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new DOM_to_WBXML().write(doc, out, mib);
			WBXML_to_DOM parser = new WBXML_to_DOM();
			Document back = read(out.toByteArray(), parser);
			assertEquals(mib, parser.getMIBEnum());
			// isEqualNode compares names, attributes and children recursively, so the custom
			// attribute, the unknown tag and its text must all come back unchanged.
			assertTrue(doc.getDocumentElement().isEqualNode(back.getDocumentElement()));
			Element backData = (Element) back.getElementsByTagName("RELATION_DATA_BLOCK").item(0);
			assertArrayEquals(bin, OpaqueHelper.getOpaqueDataForElement(backData));
			// The estimator has to predict the exact byte count that was written, not just an
			// upper bound.
			assertEquals(out.size(), new WbxmlSizeEstimator(CharSetHandlerChooser.getCharSetHandler(mib)).estimate(doc));
		}
	}

	/** One writer used for two messages in different character sets: the second holds only its own string table. */
	@Test
	public void aReusedWriterStartsEachMessageWithItsOwnStringTable() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("OWN_TAG"));
		DOM_to_WBXML writer = new DOM_to_WBXML();
		// The output of this first write is thrown away; the call only leaves state from a UTF-8
		// message in the writer.
		writer.write(doc, new ByteArrayOutputStream(), 106);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.write(doc, out, 1014);
		// The second output is read on its own, so it must yield the tag name without referring to
		// anything written only in the first message.
		assertEquals("OWN_TAG", read(out.toByteArray(), new WBXML_to_DOM()).getDocumentElement().getTagName());
	}

	/** Bytes as the client library writes them: UTF-16LE strings with two-byte ends, attribute value tokens. */
	@Test
	public void readsClientFormat() throws Exception {
		byte[] wbxml = {2, 1, (byte) 0x87, 0x76 /* 1014 */, 0,
				(byte) 0xDB, 31, 3, '1', 0, '.', 0, '0', 0, 0, 0, 37, (byte) 0xA8, 1,
				(byte) 0x90, 33, (byte) 0x8C, 21, 3, 'b', 0, 0, 0, 1,
				1};
		WBXML_to_DOM parser = new WBXML_to_DOM();
		Document doc = read(wbxml, parser);
		// The parser reports the character set from the message header.
		assertEquals(1014, parser.getMIBEnum());
		Element msg = doc.getDocumentElement();
		assertEquals("MDSP_MESSAGE", msg.getTagName());
		assertEquals("1.0", msg.getAttribute("version"));
		assertEquals("true", msg.getAttribute("last_message"));
		Element desc = (Element) msg.getFirstChild();
		assertEquals("DESCRIPTION", desc.getTagName());
		assertEquals("user", desc.getAttribute("ID"));
		assertEquals("b", desc.getAttribute("name"));
	}

	/** A reply with an error list, split into several messages, keeps every written message within the maximum size. */
	@Test
	public void splitMessagesWithErrorListFit() throws Exception {
		// max is the size limit passed to the iterator, and each message handed to the callback
		// must not exceed it.
		final int max = 400;
		final java.util.List<Integer> sizes = new java.util.ArrayList<Integer>();
		CumulativeErrorsInfo errors = new CumulativeErrorsInfo();
		errors.addElement("c1", 1, "server.result_assembly", "server.internal_error", "synchronize");
		// The same error is added twice, so the reply carries an error list with more than one
		// entry.
		errors.addElement("c1", 1, "server.result_assembly", "server.internal_error", "synchronize");
		// The iterator calls this for each finished message document. The callback writes the
		// message in UTF-8 and records its size, wrapping IOException because the lambda cannot
		// throw checked exceptions.
		RdbOutputIterator rdbs = new RdbOutputIterator((doc, depth, readOnly) -> {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				new DOM_to_WBXML().write(doc, out, 106);
				sizes.add(out.size());
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}, max, "c1", 1, "dev", "store", 1, CharSetHandlerChooser.getCharSetHandler(106), errors);
		// Eight rows of 60 bytes hold 480 bytes of data alone, which is more than the 400-byte
		// limit, so the reply must be split.
		for (int i = 0; i < 8; i++) {
			rdbs.addRelationalData("T1", "insert", null, new byte[60]);
		}
		// close hands over the last message, which would otherwise never reach the callback.
		rdbs.close();
		assertTrue(sizes.toString(), sizes.size() > 2);
		for (int size : sizes) {
			assertTrue(sizes.toString(), size <= max);
		}
	}
}
