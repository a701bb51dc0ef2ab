/*
 * Wraps the mobileservices WBXML builder so that its callers deal only in IOException. The
 * constructor turns an encoding name into a MIB enum through MiscUtils.getMibEnum and hands it to
 * the wrapped builder. Each write method forwards its arguments unchanged, and any
 * XmlBuilderException it raises becomes an IOException through io. No call order is checked here;
 * the wrapped builder receives the calls exactly as they are made.
 */
package com.ibm.db2ess.xml.builder;

import com.ibm.db2ess.utils.MiscUtils;
import com.ibm.mobileservices.xml.builder.XmlBuilderException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The MDSP encoders' view of the WBXML builder com.ibm.mobileservices.xml.builder.WbxmlBuilder:
 * it takes the encoding by name and reports builder failures as IOException.
 */
public class WbxmlBuilder
{
  /**
   * Created once in the constructor and never replaced, so every call on this wrapper goes to the
   * same builder and output stream.
   */
  private com.ibm.mobileservices.xml.builder.WbxmlBuilder builder;

  public WbxmlBuilder(OutputStream oStream, String encoding)
  {
    builder = new com.ibm.mobileservices.xml.builder.WbxmlBuilder(oStream,
      MiscUtils.getMibEnum(encoding));
  }

  /**
   * Keeps the builder's message as the IOException message and the builder exception as its cause.
   * initCause is used because this IOException constructor takes no cause argument.
   */
  private static IOException io(XmlBuilderException e)
  {
    IOException ioe = new IOException(e.getMessage());
    ioe.initCause(e);
    return ioe;
  }

  public void startDocument(int version, int publicIdentifier, int charsetID, int defaultNS) throws IOException
  {
    try { builder.startDocument(version, publicIdentifier, charsetID, defaultNS); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void startTag(int token, int nameSpace) throws IOException
  {
    try { builder.startTag(token, nameSpace); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void endTag() throws IOException
  {
    try { builder.endTag(); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void addAttribute(int name, String val) throws IOException
  {
    try { builder.addAttribute(name, val); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void addAttribute(int name, int val) throws IOException
  {
    try { builder.addAttribute(name, val); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void checkPending(boolean noChild) throws IOException
  {
    try { builder.checkPending(noChild); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void write(String string) throws IOException
  {
    try { builder.write(string); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void write(byte[] bytes, int offset, int len) throws IOException
  {
    try { builder.write(bytes, offset, len); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void writeOpaque(byte[] bytes) throws IOException
  {
    try { builder.writeOpaque(bytes); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void writeOpaque(byte[] bytes, int offset, int len) throws IOException
  {
    try { builder.writeOpaque(bytes, offset, len); } catch (XmlBuilderException e) { throw io(e); }
  }

  public void endDocument() throws IOException
  {
    try { builder.endDocument(); } catch (XmlBuilderException e) { throw io(e); }
  }

  /**
   * Not wrapped in a try, because the wrapped size() declares no checked XmlBuilderException.
   */
  public int size()
  {
    return builder.size();
  }
}
