/*
 * Turns an MDSP WBXML message back into readable XML text for debugging. debugWbxmlAsXml registers
 * the MDSP token tables with a WbxmlReader. It then parses the message with an anonymous
 * DefaultWbxmlHandler that appends each event to one shared StringBuffer. The handler tracks
 * element depth for indentation and the header charset for decoding opaque data. Text and
 * attribute values go through escape, opaque blocks become CDATA sections, and SAX failures come
 * back to the caller as IOException.
 */
package com.ibm.db2ess.xml.helpers;

import com.ibm.db2ess.utils.MiscUtils;
import com.ibm.db2ess.xml.parser.WbxmlReader;
import com.ibm.db2ess.xml.tokens.MdspToks;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Helpers for looking at WBXML messages.
 */
public class WbxmlUtils
{
  /**
   * Returns the MDSP WBXML message as XML text, for debugging.
   * @param indent one element a line, indented by depth
   * @param showHeader start with a comment holding the WBXML header values
   * @param opaqueAsText show opaque data as text in the document's encoding rather than as hex
   */
  public static String debugWbxmlAsXml(byte[] wbxml, final boolean indent, final boolean showHeader,
                                       final boolean opaqueAsText) throws IOException
  {
    final StringBuffer sb = new StringBuffer();
    WbxmlReader reader = new WbxmlReader();
    // MdspToks reports name space 0, which is the code page the reader starts on.
    reader.addToks(new MdspToks());
    reader.setContentHandler(new DefaultWbxmlHandler() {
      int depth = 0;
      String encoding = null;

      // When indenting, no newline is written before the very first output, and each level of
      // depth adds two spaces.
      private void newLine() {
        if (indent) {
          if (sb.length() > 0) sb.append('\n');
          for (int i = 0; i < depth; i++) sb.append("  ");
        }
      }

      public void startDocument(int version, int publicId, int charset) {
        // The encoding stays null for a charset MiscUtils does not know, and opaque then falls
        // back to UTF-8.
        encoding = MiscUtils.getEncoding(charset);
        if (showHeader)
          sb.append("<!-- WBXML version=").append(version).append(" publicId=").append(publicId)
            .append(" charset=").append(charset).append(" -->");
      }

      public void startElement(String uri, String localName, String qName, Attributes atts) {
        newLine();
        sb.append('<').append(localName);
        for (int i = 0; i < atts.getLength(); i++)
          sb.append(' ').append(atts.getLocalName(i)).append("=\"").append(escape(atts.getValue(i))).append('"');
        sb.append('>');
        // Depth rises after the start tag is written, so children indent one level deeper. For
        // example, A holding B prints "<A>", then "  <B>", then "  </B>", then "</A>".
        depth++;
      }

      public void endElement(String uri, String localName, String qName) {
        // Lowered before the end tag is written, so the end tag lines up with its start tag.
        depth--;
        newLine();
        sb.append("</").append(localName).append('>');
      }

      public void characters(char[] ch, int start, int length) {
        newLine();
        sb.append(escape(new String(ch, start, length)));
      }

      public void opaque(byte[] data, int offset, int len) throws SAXException {
        newLine();
        try {
          // The String constructor that takes a charset name can throw
          // UnsupportedEncodingException, an IOException. It is wrapped here because opaque may
          // throw only SAXException.
          sb.append("<![CDATA[").append(opaqueAsText
            ? new String(data, offset, len, encoding == null ? "UTF-8" : encoding)
            : hex(data, offset, len)).append("]]>");
        } catch (IOException ex) {
          throw new SAXException(ex);
        }
      }
    });
    try {
      reader.parse(wbxml);
    } catch (SAXException ex) {
      // Keeps the SAXException as the cause, so a parse failure in the reader is still visible to
      // the caller.
      IOException ioe = new IOException(ex.getMessage());
      ioe.initCause(ex);
      throw ioe;
    }
    return sb.toString();
  }

  private static String hex(byte[] data, int offset, int len)
  {
    StringBuffer sb = new StringBuffer(len * 2);
    // Two lowercase hex digits per byte, high nibble first. The masks strip sign extension: byte
    // 0xAF gives (b >> 4) & 0xF = 10, which is 'a', and b & 0xF = 15, which is 'f', so the result
    // is "af".
    for (int i = offset; i < offset + len; i++)
      sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
    return sb.toString();
  }

  private static String escape(String s)
  {
    // The ampersand is replaced first. Otherwise the ampersands of the entities added next would
    // be escaped a second time.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
