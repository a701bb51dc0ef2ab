package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.engines.MetaMsgHandler;
import com.ibm.db2ess.engines.MsgHandler;
import com.ibm.db2ess.utils.MiscUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class converts an MDSP request into MdspHeader objects
 * and forwards the start of REFRESH and SYNCHRONIZE requests
 * to the meta message handler.
 */
public class MetaMdspDecoder extends MdspDecoder
{
  /** Access to the RequestHandler to forward processing */
  private MetaMsgHandler metaHandler = null;
  /** The MDSP header being decoded */
  private MdspHeader mdspHeader = null;

  public static final String copyrightNotice = "Licensed Materials - " +
    "Property of Example (c) Copyright Example Corp. 1999, 2003     " +
    "All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Example Corp.";

  /** 
   * Set the MsgHandler being used by this decoder.  If msgHandler
   * is null, the SAX reader's content handler is set to null.
   */
  public void setMsgHandler(MsgHandler msgHandler) {
	// The handler must be a MetaMsgHandler, or the cast throws ClassCastException; a null handler
	// leaves metaHandler null.
	super.setMsgHandler(msgHandler);
	this.metaHandler = (MetaMsgHandler) msgHandler;
  }
 
  /** 
   * Receive notification of the beginning of the document.  Creates
   * a new MDSP header using the document's character set.
   *
   * @param version The version of the wbxml token table.
   * @param publicId The public identifier indicating which token table is being used.
   * @param charSet The character set of the document.
   * @exception SAXException Any error encountered while processing the content.
   */
  public void startDocument(int version, int publicId, int charSet) throws SAXException {
	// A new header per document, so values from an earlier message do not carry over. startElement
	// relies on this having run first.
	mdspHeader = new MdspHeader();
	mdspHeader.setEncoding(MiscUtils.getEncoding(charSet));	  
  }

  /** 
   * Receive notification of the start of an element.
   * This variation sorts out requests and headers and
   * then it invokes the MsgHandler appropriately.
   *
   * @param uri Empty because we are using WBXML
   * @param localName The WBXML token for this element.
   * @param qName Empty because we are using WBXML
   * @param atts The WBXML attributes for this element.
   * @exception SAXException Any error encountered while processing the content.
   */
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    String attName = null;
    String attVal  = null;
    // Local to one element, so a name counts as the device type only when ID="device" comes before
    // it in the same DESCRIPTION element.
    String id      = null;
    int    attCnt  = 0;

	if (localName.equals("MDSP_MESSAGE")) {
		// Process the header
		attCnt = atts.getLength();
		for(int i = 0; i < attCnt; ++i) {
          // Names and values are trimmed and unknown attributes are ignored. last_message is true
          // only for "true" in any letter case; any other value gives false.
          attName = atts.getLocalName(i).trim();
          attVal  = atts.getValue(i).trim();
          if(attName.equals("client_version"))
            mdspHeader.setDevVersion(attVal);
          else if(attName.equals("max_message_size"))
            mdspHeader.setMaxMsgSize(attVal);
          else if(attName.equals("session"))
            mdspHeader.setSessionId(attVal);
          else if(attName.equals("message_id"))
            mdspHeader.setMsgId(attVal);
          else if(attName.equals("last_message"))
            mdspHeader.setIsLastMsg(attVal.equalsIgnoreCase("true"));
        }
      } else if(localName.equals("DESCRIPTION")) {
        attCnt = atts.getLength();
        for(int i = 0; i < attCnt; ++i) {
          attName = atts.getLocalName(i).trim();
          attVal  = atts.getValue(i).trim();
          if(attName.equals("ID"))
            id = attVal;
          else if(attName.equals("name")) {
            if("device".equals(id))
              mdspHeader.setDevType(attVal);
          }
          else if(attName.equals("unique_id"))
            mdspHeader.setDevId(attVal);
        }
      }
      else if (localName.equals("REFRESH")) {
        //register the header with IRequestHandler
        metaHandler.startMessage(mdspHeader);
        // The handler gets the header here; values decoded later still land in the same object,
        // but after the handler has started with it.
        metaHandler.startRefresh();
      }
      else if (localName.equals("SYNCHRONIZE")) {
        //register the header with IRequestHandler
        metaHandler.startMessage(mdspHeader);
        // As with REFRESH, the header attributes and DESCRIPTION should come before this element
        // to be seen when the handler starts.
        metaHandler.startSynchronize();
      }
  }
}
