package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.xml.helpers.DefaultWbxmlHandler;
import com.ibm.db2ess.xml.parser.WbxmlReader;
import com.ibm.db2ess.xml.tokens.MdspToks;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * What one device request says about itself: the phase and session from the URL, and the session
 * and last-message flag from the MDSP_MESSAGE header of its content. The request
 * counterpart of com.ibm.mobileservices.DoPostInfo for MdspSession.
 */
public class ReqInfo extends DefaultWbxmlHandler
{
  private int phase = -1;
  private String sessId = null;
  private boolean lastMsg = false;
  private boolean hasHeader = false;

  public ReqInfo(MdspSession session)
  {
    sessId = session.getSessId();
  }

  public int getPhase() { return phase; }

  public String getSessId() { return sessId; }

  public boolean isLastMsg() { return lastMsg; }

  /**
   * Takes the phase and session from the request's MO and SE parameters (when a request is given)
   * and the header values from the WBXML content. Returns false when the content holds no
   * MDSP_MESSAGE header.
   */
  public boolean setInfoFromContent(HttpServletRequest req, byte[] content) throws IOException, SAXException
  {
    if (req != null) {
      String mo = req.getParameter(SyncSession.PARAM_PHASE);
      if (mo != null)
        phase = Integer.parseInt(mo);
      if (req.getParameter(SyncSession.PARAM_SESSID) != null)
        sessId = req.getParameter(SyncSession.PARAM_SESSID);
    }
    if (content == null || content.length == 0)
      return false;
    WbxmlReader reader = new WbxmlReader();
    reader.addToks(new MdspToks());
    reader.setContentHandler(this);
    reader.parse(content);
    return hasHeader;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
  {
    if (!localName.equals(MdspToks.ts_MDSP_MESSAGE))
      return;
    hasHeader = true;
    for (int i = 0; i < atts.getLength(); i++) {
      String name = atts.getLocalName(i).trim();
      String value = atts.getValue(i).trim();
      if (name.equals(MdspToks.as_last_message))
        lastMsg = Boolean.valueOf(value).booleanValue();
      else if (name.equals(MdspToks.as_session))
        sessId = value;
    }
  }
}
