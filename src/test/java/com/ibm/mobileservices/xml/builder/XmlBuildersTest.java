package com.ibm.mobileservices.xml.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The builders that write MDSP messages (WBXML) and XML text. */
public class XmlBuildersTest {

	/** size() is what MessageBuilder keeps a message within its maximum by, so it counts the string bytes too. */
	@Test
	public void sizeCountsTheBytesOfInlineStrings() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WbxmlBuilder b = new WbxmlBuilder(out, 106);
		b.startDocument(1, 1, 106, 0);
		b.startTag(27, 0);
		b.addAttribute(36, "session 5");
		b.endTag();
		b.endDocument();
		assertEquals(out.size(), b.size());
	}

	@Test
	public void charactersAreWrittenInTheBuildersCharacterSet() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlBuilder(out, 4).write("caf\u00e9".toCharArray()); // ISO-8859-1
		assertArrayEquals(new byte[] {'c', 'a', 'f', (byte) 0xE9}, out.toByteArray());
	}
}
