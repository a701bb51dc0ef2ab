/*
 * Decodes a WBXML byte array in one forward pass and reports it as SAX2 events. parse reads the
 * header, which holds the version, public id, charset and string table length. It records where
 * the string table starts, for later STR_T references, and skips over it. It then reads tokens
 * until the buffer ends. All parse state lives in instance fields shared by the helper methods, so
 * one instance can parse only one document at a time. Tags are looked up in the current page's
 * Toks. Attributes use attrToks, which changes only through a page switch inside an attribute list
 * and then stays for later elements.
 */
package com.ibm.db2ess.xml.parser;

import com.ibm.db2ess.utils.MiscUtils;
import com.ibm.db2ess.xml.helpers.DefaultWbxmlHandler;
import com.ibm.db2ess.xml.tokens.Toks;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads a WBXML document and reports it as SAX2 events to a ContentHandler. Tag, attribute name
 * and attribute value tokens are turned into names through the token tables added for each code
 * page. A DefaultWbxmlHandler also receives the header values and the opaque data.
 */
public class WbxmlReader
{
  /**
   * WBXML global tokens. Any other content byte is a tag token whose 0x80 bit means attributes
   * follow and whose 0x40 bit means content follows.
   */
  private static final int SWITCH_PAGE = 0x00;
  private static final int END = 0x01;
  private static final int ENTITY = 0x02;
  private static final int STR_I = 0x03;
  private static final int LITERAL = 0x04;
  private static final int STR_T = 0x83;
  private static final int OPAQUE = 0xC3;

  /**
   * Keyed by the Integer from each Toks' getNameSpaceAsInt. Adding tables for a page that is
   * already present replaces the earlier ones.
   */
  private Map toksByPage = new HashMap();
  private ContentHandler handler = null;

  // parse state
  private byte[] buf;
  private int pos;
  /**
   * Absolute offset in buf of the string table. STR_T offsets are counted from here.
   */
  private int strTblStart;
  private String encoding;
  private Toks toks;
  private Toks attrToks;

  /** Registers the token tables of one code page (the tables' name space number). */
  public void addToks(Toks t)
  {
    toksByPage.put(new Integer(t.getNameSpaceAsInt()), t);
  }

  public void setContentHandler(ContentHandler handler)
  {
    this.handler = handler;
  }

  /**
   * Parses one WBXML document. An END without an open element ends the parse with a SAXException
   * that wraps the EmptyStackException.
   */
  public void parse(byte[] wbxml) throws IOException, SAXException
  {
    buf = wbxml;
    pos = 0;
    int version = readByte();
    int publicId = readMBInt();
    // A public id of 0 means the real id is a string table index. That index is read and dropped,
    // and the handler still receives 0.
    if (publicId == 0)
      readMBInt(); // public id given as a string table index
    int charset = readMBInt();
    encoding = MiscUtils.getEncoding(charset);
    // For an unknown charset, all strings in the document are decoded as UTF-8.
    if (encoding == null)
      encoding = "UTF-8";
    int strTblLen = readMBInt();
    strTblStart = pos;
    pos += strTblLen;
    // Page 0 is the starting page for both tags and attributes. If no tables are registered for
    // page 0, the first tag token fails as unknown.
    toks = (Toks) toksByPage.get(new Integer(0));
    attrToks = toks;

    ContentHandler h = handler;
    // Only a DefaultWbxmlHandler receives the header values and opaque blocks. Any other handler
    // gets only the standard SAX calls.
    DefaultWbxmlHandler wh = (h instanceof DefaultWbxmlHandler) ? (DefaultWbxmlHandler) h : null;
    if (h != null)
      h.startDocument();
    if (wh != null)
      wh.startDocument(version, publicId, charset);

    // Holds the names of open elements that have content, so that END can report the matching
    // name.
    Stack open = new Stack();
    try {
      while (pos < buf.length) {
        int b = readByte();
        switch (b) {
          case SWITCH_PAGE:
            switchPage(readByte());
            break;
          case END:
            // A stray END makes pop throw EmptyStackException, which is turned into a SAXException
            // below.
            String name = (String) open.pop();
            if (h != null)
              h.endElement("", name, name);
            break;
          case ENTITY:
            characters(h, String.valueOf((char) readMBInt()));
            break;
          case STR_I:
            characters(h, readStrI());
            break;
          case STR_T:
            characters(h, readStrT(readMBInt()));
            break;
          case OPAQUE:
            int len = readMBInt();
            if (pos + len > buf.length)
              throw new IOException("Opaque data beyond end of document");
            if (wh != null)
              wh.opaque(buf, pos, len);
            pos += len;
            break;
          default:
            // The low six bits select the tag. For example, 0x5B & 0x3F = 27, which is
            // MDSP_MESSAGE; 0x40 is set, so it is pushed as open, and 0x80 is clear, so no
            // attributes are read.
            int token = b & 0x3F;
            if (token == LITERAL)
              throw new SAXException("Literal tags are not supported");
            String tag = toks == null ? null : toks.getTag(token);
            if (tag == null)
              throw new SAXException("Unknown tag token " + token + " at offset " + (pos - 1));
            AttributesImpl atts = new AttributesImpl();
            if ((b & 0x80) != 0)
              readAttributes(atts);
            if (h != null)
              h.startElement("", tag, tag, atts);
            // An element without content gets its endElement at once, so every startElement still
            // has a matching end.
            if ((b & 0x40) != 0)
              open.push(tag);
            else if (h != null)
              h.endElement("", tag, tag);
        }
      }
    } catch (EmptyStackException ex) {
      throw new SAXException(ex);
    }
    if (h != null)
      h.endDocument();
  }

  private void characters(ContentHandler h, String s) throws SAXException
  {
    if (h != null)
      h.characters(s.toCharArray(), 0, s.length());
  }

  private void switchPage(int page) throws SAXException
  {
    toks = (Toks) toksByPage.get(new Integer(page));
    if (toks == null)
      throw new SAXException("No token tables for code page " + page);
  }

  private void readAttributes(AttributesImpl atts) throws IOException, SAXException
  {
    String name = null;
    StringBuffer value = null;
    while (true) {
      int b = readByte();
      if (b == SWITCH_PAGE) {
        // Saves and restores toks, so a switch inside an attribute list changes only the attribute
        // page.
        Toks tagToks = toks;
        switchPage(readByte());
        attrToks = toks;
        toks = tagToks;
      } else if (b == STR_I) {
        value.append(readStrI());
      } else if (b == STR_T) {
        value.append(readStrT(readMBInt()));
      } else if (b == ENTITY) {
        value.append((char) readMBInt());
      } else if (b == OPAQUE) {
        int len = readMBInt();
        value.append(new String(buf, pos, len, encoding));
        pos += len;
      } else if (b == END || b < 0x80) {
        // END or the start of the next attribute ends the current one
        if (name != null)
          atts.addAttribute("", name, name, "CDATA", value.toString());
        if (b == END)
          return;
        if (b == LITERAL)
          throw new SAXException("Literal attributes are not supported");
        name = attrToks.getAttrName(b);
        if (name == null)
          throw new SAXException("Unknown attribute token " + b);
        value = new StringBuffer();
      } else {
        // Any other byte of 0x80 or more is a value token. Its word is appended to the current
        // attribute's value.
        String v = attrToks.getAttrValue(b);
        if (v == null)
          throw new SAXException("Unknown attribute value token " + b);
        value.append(v);
      }
    }
  }

  private int readByte() throws IOException
  {
    if (pos >= buf.length)
      throw new IOException("Unexpected end of WBXML document");
    return buf[pos++] & 0xFF;
  }

  /**
   * Seven bits per byte with the most significant group first, continuing while the high bit is
   * set. For example, 0x81 0x20 gives (1 << 7) | 0x20 = 160.
   */
  private int readMBInt() throws IOException
  {
    int result = 0;
    int b;
    do {
      b = readByte();
      result = (result << 7) | (b & 0x7F);
    } while ((b & 0x80) != 0);
    return result;
  }

  /** Reads a string ending with a terminator of the document's character width. */
  private String readStrI() throws IOException
  {
    int start = pos;
    // The returned string excludes the terminator. pos then moves past the terminator's full
    // width.
    pos = terminator(start);
    String s = new String(buf, start, pos - start, encoding);
    pos += charWidth();
    return s;
  }

  private String readStrT(int offset) throws IOException
  {
    int start = strTblStart + offset;
    return new String(buf, start, terminator(start) - start, encoding);
  }

  private int charWidth()
  {
    String e = encoding.toUpperCase();
    // Two-byte terminators are used for UTF-16, Unicode and UCS-2 names; every other encoding uses
    // a single zero byte.
    return (e.startsWith("UTF-16") || e.startsWith("UNICODE") || e.startsWith("UCS-2")) ? 2 : 1;
  }

  private int terminator(int start) throws IOException
  {
    int w = charWidth();
    // Steps by the character width from the string start, so with width 2 only a pair of zero
    // bytes at an aligned position ends the string.
    for (int i = start; i + w <= buf.length; i += w) {
      if (buf[i] == 0 && (w == 1 || buf[i + 1] == 0))
        return i;
    }
    throw new IOException("Unterminated string in WBXML document");
  }
}
