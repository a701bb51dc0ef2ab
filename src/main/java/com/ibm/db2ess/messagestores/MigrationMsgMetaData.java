/*
 * SAX content handler that collects routing data from a parsed message during migration.
 * startElement reacts to three elements: MDSP_MESSAGE supplies the last-message flag, message id,
 * session and a device id cut from target; DESCRIPTION may set the device id from unique_id;
 * REFRESH turns a subscription name into its id through MetaData. Values set before parsing stay
 * unless an attribute overwrites them, and later elements overwrite earlier ones.
 */
package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.xml.helpers.DefaultWbxmlHandler;

import java.sql.SQLException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MigrationMsgMetaData extends DefaultWbxmlHandler {
  private String devId = null;
  private String subId = null;
  private String sessId = null;
  private String msgId = null;
  private boolean isLastMsg = false;

  public void startElement(String uri, String localName, String qName, Attributes attr) throws
          SAXException {

    String attrName = null;
    String attrVal = null;

    if (localName.equals("MDSP_MESSAGE")) {
      for (int i = 0; i < attr.getLength(); i++) {
        attrName = attr.getLocalName(i).trim();
        attrVal = attr.getValue(i).trim();

        if (attrName.equals("last_message")) {
          // Only the exact text "true", after trimming, sets the flag; any other value clears it.
          setLastMsg(attrVal.equals("true"));
        } else if (attrName.equals("message_id")) {
          setMsgId(attrVal);
        } else if (attrName.equals("session")) {
          setSessId(attrVal);
        } else if (attrName.equals("target")) {
          // The device id is the part after the first underscore, so a target of "X_dev1" gives
          // "dev1". With no underscore, indexOf returns -1 and the whole value is used.
          setDevId(attrVal.substring(attrVal.indexOf('_') + 1));
        }

      } // end for loop
    } else if (localName.equals("DESCRIPTION")) {
      for (int i = 0, j = attr.getLength(); i < j; i++) {
        attrName = attr.getLocalName(i).trim();
        attrVal = attr.getValue(i).trim();

        if (attrName.equals("unique_id"))
          setDevId(attrVal);
      }
    } else if (localName.equals("REFRESH")) {
      for (int i = 0, j = attr.getLength(); i < j; i++) {
        attrName = attr.getLocalName(i).trim();
        attrVal = attr.getValue(i).trim();

        if (attrName.equals("target")) {
          try {
            Sub sub = MetaData.getSubByName(attrVal);

            // An unknown subscription name leaves the subscription id unchanged.
            if (sub != null)
              setSubId(((Domain)sub).getId());
          } catch (SQLException ex) {
            // The database error is wrapped because startElement may only throw SAXException.
            throw new SAXException(ex);
          }
        }
      }
    }
  }

  public String getDevId() {
    return devId;
  }

  public boolean isLastMsg() {
    return isLastMsg;
  }

  public String getMsgId() {
    return msgId;
  }

  public String getSessId() {
    return sessId;
  }

  public String getSubId() {
    return subId;
  }

  public void setDevId(String devId) {
    this.devId = devId;
  }

  public void setLastMsg(boolean lastMsg) {
    isLastMsg = lastMsg;
  }

  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }

  public void setSessId(String sessId) {
    this.sessId = sessId;
  }

  public void setSubId(String subId) {
    this.subId = subId;
  }
}
