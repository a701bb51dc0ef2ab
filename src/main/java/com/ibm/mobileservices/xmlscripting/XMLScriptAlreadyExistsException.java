/*
 * Marks, by its type, that a scripted item already exists. XMLScriptException builds the message
 * from the description and node and keeps the cause.
 */
package com.ibm.mobileservices.xmlscripting;

import org.w3c.dom.Node;

public class XMLScriptAlreadyExistsException extends XMLScriptException {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  //node is used to make the message
  public XMLScriptAlreadyExistsException(String desc, Node el, Exception ex) {
    super(desc, el, ex);
  }
}
