package com.ibm.db2ess.xml.helpers;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 handler base for WBXML documents read by WbxmlReader. Besides the SAX2 events it receives
 * the WBXML header values and the opaque data blocks; all events are ignored by default.
 */
public class DefaultWbxmlHandler extends DefaultHandler
{
  /**
   * Receives the WBXML header, right after startDocument().
   */
  public void startDocument(int version, int publicId, int charset) throws SAXException
  {
  }

  /**
   * Receives an opaque data block of the current element.
   */
  public void opaque(byte[] data, int offset, int len) throws SAXException
  {
  }
}
