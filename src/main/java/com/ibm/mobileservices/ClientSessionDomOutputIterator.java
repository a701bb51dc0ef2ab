/*
 * Receives DOM documents one at a time, stores each in the client session, marks its root element
 * with a last_message attribute of "true" or "false", and then asks the servlet to build a message
 * set for it. Only the first addDom call is passed to putMsgSet as the first message; every later
 * call passes false.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.mdsp.DomOutputIterator;
import com.ibm.mobileservices.util.LogErrorMgr;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClientSessionDomOutputIterator implements DomOutputIterator {
  ClientSession fClientSession;
  MDSSServlet fServlet;
  boolean fFirstMessage;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public ClientSessionDomOutputIterator(ClientSession cs, MDSSServlet servlet){
    fClientSession = cs;
    fServlet = servlet;
    fFirstMessage = true;
  }
  /**
   * The first child of dom must be an Element, otherwise the cast throws before the message is
   * built.
   */
  public void addDom(Document dom, int messageId, boolean isLastDom){
    // add to DOM vector
    fClientSession.addDOM(dom);
    // mark the last messages
    String lastMessageString = (isLastDom?"true":"false");
    ((Element)dom.getFirstChild()).setAttribute("last_message", lastMessageString);
    try{
      // create message for DOM
      fServlet.putMsgSet(fClientSession, fFirstMessage, messageId, lastMessageString);
    }catch(Exception e){
      // handle exception
      LogErrorMgr.logError(1,
                           1,
                           new Object[] { dom },
                           null,
                           null,
                           e);

    }
    // Cleared even when putMsgSet throws, so a later DOM is never sent as the first message.
    fFirstMessage = false;
  }
}
