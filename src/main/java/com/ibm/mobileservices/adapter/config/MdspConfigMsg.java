package com.ibm.mobileservices.adapter.config;

import com.ibm.mobileservices.adapter.rdb.AdapterConst;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
*   The MdspConfigMsg object is used by device adapters to wrap
*   the received configuration/setup message.  The message must be
*   received by the remote device before it can be adapted.
*/

public class MdspConfigMsg implements AdapterConst, MdspConst {
  // Instance variables.
  private DSYDatabase dsyDB_ = null; // the single Database instance
  private Element mdspMsgElem_ = null;
  private String target_ = null;
  private boolean isConfigReq_ = true;
  private boolean searchedRefresh_ = false;
  private boolean isRefresh_ = false;
  private String fileSubID_ = null;

  // CopyrightNotice
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

  public MdspConfigMsg() {
    // Get a reference to the single instance of the database.
    DSYUtilities.traceEntry("MdspConfigMsg", "constructor", null);
    // All instances share the single database instance.
    dsyDB_ = DSYDatabase.getSingleInstance();
    DSYUtilities.traceExit("MdspConfigMsg", "constructor", null);
  }


  public String toString() {
    Enumeration e = null;
    StringBuffer sb = new StringBuffer();

    // Add the message properties.
    sb.append("(target=");
    sb.append(getTarget());
    sb.append(", isRefresh=");
    sb.append(isRefresh());
    sb.append(", fileSubID_=");
    sb.append(getFileSubID());
    sb.append(")");
    return sb.toString();
  }


  /**
  *   Initialize this MdspMsg object with the provided information.
  *
  *   @param dom XML Document MDSP configuration message.
  */

  public void init(Document dom) {

    DSYUtilities.traceEntry("MdspConfigMsg", "constructor", null);
    mdspMsgElem_ = dom.getDocumentElement();
    // The root element must carry a target attribute. Without it, getAttributeNode returns null
    // and init throws.
    target_ = mdspMsgElem_.getAttributeNode("target").getValue();
    // Cached lookup results are cleared so one instance can be re-initialised with another
    // document.
    searchedRefresh_ = false;
    isRefresh_ = false;
    fileSubID_ = null;

    // The comparison is exact and case-sensitive.
    if (target_.equals("ConfigAdapter")) {
      isConfigReq_ = true;
    } else {
      isConfigReq_ = false;
    }

    DSYUtilities.traceExit("MdspConfigMsg", ".constructor", null);
  }


  /**
  *   Return the target of this configuration message.
  */

  public String getTarget() {
    return target_;
  }


  /**
  *   Return whether this is a configuration request.
  */

  public boolean isConfigRequest() {
    return isConfigReq_;
  }



  /**
  *   Return whether this is a refresh request.
  */

  public boolean isRefresh() {

    // The result is cached after a successful search. If the search throws, nothing is cached,
    // false is returned, and the next call searches again.
    if (searchedRefresh_ == false) {
      try {
        // getElementsByTagName matches REFRESH at any depth, not only among direct children.
        NodeList children = mdspMsgElem_.getElementsByTagName("REFRESH");

        if ((children != null) && (children.getLength() > 0)) {
          isRefresh_ = true;
        }
        searchedRefresh_ = true;
      }
      catch (Exception ex) {
        DSYUtilities.traceException("MdspConfigMsg", "isRefresh", ex);
        LogErrorMgr.getInstance();
        LogErrorMgr.logError(
          1,
          1,
          null,
          null,
          null,
          ex);
      }
    }

    return isRefresh_;
  }


  /**
  *   Return the subscription identifier (target attribute of the
  *   first DATA_COL in the refresh section).
  */

  public String getFileSubID() {

    // Only FileAdapter targets have a file subscription; every other target returns null. Requires
    // init() first, since target_ is read here.
    if ((fileSubID_ == null) &&
        (target_.equals("FileAdapter"))) {
      try {
        Element tmpElem = null;
        NodeList children = mdspMsgElem_.getElementsByTagName("REFRESH");
        // With no REFRESH or DATA_COL element, item(0) is null. The exception is logged, null is
        // returned, and the lookup is retried on the next call.
        tmpElem = (Element) children.item(0);
        children = tmpElem.getElementsByTagName("DATA_COL");
        tmpElem = (Element) children.item(0);
        fileSubID_ = tmpElem.getAttributeNode("target").getValue();
      }
      catch (Exception ex) {
        DSYUtilities.traceException("MdspConfigMsg", "getFileSubID", ex);
        LogErrorMgr.getInstance();
        LogErrorMgr.logError(
          1,
          1,
          null,
          null,
          null,
          ex);
      }
    }

    return fileSubID_;
  }

} // end class
